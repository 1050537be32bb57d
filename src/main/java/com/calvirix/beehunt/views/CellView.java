package com.calvirix.beehunt.views;

import android.content.Context;
import android.widget.ImageView;

import com.calvirix.beehunt.R;

/**
 * A cell of the hex grid. Type "0" is open and still to be covered, "2" is covered, any other
 * type is a cell the bee can't enter. Rows are CELL_WIDTH / 1.3 apart and even rows sit half a
 * cell to the right.
 */
public class CellView extends ImageView {

	public static int CELL_WIDTH;

	private String cellType;
	private int row;
	private int col;
	private int posX;
	private int posY;

	public CellView(Context context, String cellType, int row, int col) {
		super(context);
		this.row = row;
		this.col = col;
		posX = getPosX(row, col, CELL_WIDTH);
		posY = getPosY(row, CELL_WIDTH);
		setCellType(cellType);
	}

	/** Left of the cell at row, col from the grid's corner, for cells cellWidth wide. */
	static int getPosX(int row, int col, int cellWidth) {
		return (col - 1) * cellWidth + ((row % 2 == 0) ? cellWidth / 2 : 0);
	}

	/** Top of a cell in the given row from the grid's corner. */
	static int getPosY(int row, int cellWidth) {
		return (int) ((row - 1) * cellWidth / 1.3);
	}

	public void setCellType(String cellType) {
		this.cellType = cellType;
		if (cellType.equals("0")) {
			setImageResource(R.drawable.empty);
		} else if (cellType.equals("2")) {
			setImageResource(R.drawable.filled);
		} else {
			setImageResource(R.drawable.blocked);
		}
	}

	public boolean isBeeAlowed() {
		return cellType.equals("0");
	}

	public int getRow() {
		return row;
	}

	public int getCol() {
		return col;
	}

	public int getPosX() {
		return posX;
	}

	public int getPosY() {
		return posY;
	}
}
