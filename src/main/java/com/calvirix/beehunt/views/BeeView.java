/*
 * Holds the bee's grid cell and its pixel place. The constructor works out posX and posY from
 * CellView's hex formulas with the static CELL_WIDTH, so that must be set first: row 3, col 3 at
 * width 60 gives 120 and 92. The setters change each value alone and never recompute the place.
 */
package com.calvirix.beehunt.views;

import android.content.Context;
import android.widget.ImageView;

import com.calvirix.beehunt.R;

/**
 * The bee, standing on the cell at row, col.
 */
public class BeeView extends ImageView {

	public static int CELL_WIDTH;

	private int row;
	private int col;
	private int posX;
	private int posY;

	public BeeView(Context context, int row, int col) {
		super(context);
		this.row = row;
		this.col = col;
		posX = CellView.getPosX(row, col, CELL_WIDTH);
		posY = CellView.getPosY(row, CELL_WIDTH);
		setImageResource(R.drawable.bee);
	}

	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public int getCol() {
		return col;
	}

	public void setCol(int col) {
		this.col = col;
	}

	public int getPosX() {
		return posX;
	}

	public void setPosX(int posX) {
		this.posX = posX;
	}

	public int getPosY() {
		return posY;
	}

	public void setPosY(int posY) {
		this.posY = posY;
	}
}
