package com.calvirix.beehunt.views;

import android.content.Context;
import android.widget.ImageView;

import com.calvirix.beehunt.R;

/**
 * An arrow standing on the cell at row, col. Directions 1 to 6 are Left, Right, TopLeft,
 * TopRight, BottomLeft and BottomRight.
 */
public class Arrow extends ImageView {

	public static int CELL_WIDTH;

	private static final int[] ARROW_IMAGES = { R.drawable.arrow_left, R.drawable.arrow_right,
			R.drawable.arrow_top_left, R.drawable.arrow_top_right, R.drawable.arrow_bottom_left,
			R.drawable.arrow_bottom_right };

	private int direction;
	private int posX;
	private int posY;

	public Arrow(Context context, int direction, int row, int col) {
		super(context);
		this.direction = direction;
		posX = CellView.getPosX(row, col, CELL_WIDTH);
		posY = CellView.getPosY(row, CELL_WIDTH);
		setImageResource(ARROW_IMAGES[direction - 1]);
	}

	public int getDirection() {
		return direction;
	}

	public int getPosX() {
		return posX;
	}

	public int getPosY() {
		return posY;
	}
}
