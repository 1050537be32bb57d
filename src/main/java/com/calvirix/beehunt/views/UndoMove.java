package com.calvirix.beehunt.views;

import java.util.Vector;

/**
 * One move of the bee: the cells it covered, nearest first, and the cell it started from.
 */
public class UndoMove {

	private Vector<CellView> vecCoveredCells;
	private CellView startCell;

	public Vector<CellView> getVecCoveredCells() {
		return vecCoveredCells;
	}

	public void setVecCoveredCells(Vector<CellView> vecCoveredCells) {
		this.vecCoveredCells = vecCoveredCells;
	}

	public CellView getStartCell() {
		return startCell;
	}

	public void setStartCell(CellView startCell) {
		this.startCell = startCell;
	}
}
