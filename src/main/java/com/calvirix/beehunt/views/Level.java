/*
 * Holds one level's values, each set and read on its own. No field is derived from another, so
 * whoever fills it must keep totalCells, numOfRows and numOfColumns in step with gridInfo. The
 * setters store the given array and list themselves, so later changes by the caller show through
 * the getters.
 */
package com.calvirix.beehunt.views;

import java.util.ArrayList;

/**
 * One level as read from tbl_game_level. Rows and columns are 1-based; hint directions are the
 * codes 1 to 6 (Left, Right, TopLeft, TopRight, BottomLeft, BottomRight).
 */
public class Level {

	private int levelNumber;
	private String[][] gridInfo;
	private int totalCells;
	private int numOfRows;
	private int numOfColumns;
	private int beeRow;
	private int beeColumn;
	private ArrayList<Integer> hintDirections;

	public void setLevelNumber(int levelNumber) {
		this.levelNumber = levelNumber;
	}

	public String[][] getGridInfo() {
		return gridInfo;
	}

	public void setGridInfo(String[][] gridInfo) {
		this.gridInfo = gridInfo;
	}

	public int getTotalCells() {
		return totalCells;
	}

	public void setTotalCells(int totalCells) {
		this.totalCells = totalCells;
	}

	public int getNumOfRows() {
		return numOfRows;
	}

	public void setNumOfRows(int numOfRows) {
		this.numOfRows = numOfRows;
	}

	public int getNumOfColumns() {
		return numOfColumns;
	}

	public void setNumOfColumns(int numOfColumns) {
		this.numOfColumns = numOfColumns;
	}

	public int getBeeRow() {
		return beeRow;
	}

	public void setBeeRow(int beeRow) {
		this.beeRow = beeRow;
	}

	/**
	 * Returns beeColumn, the value given to setBeeColumn.
	 */
	public int getBeeColum() {
		return beeColumn;
	}

	public void setBeeColumn(int beeColumn) {
		this.beeColumn = beeColumn;
	}

	/**
	 * Tests walk this list in order to play the hint, one arrow tap per code.
	 */
	public ArrayList<Integer> getHintDirections() {
		return hintDirections;
	}

	public void setHintDirections(ArrayList<Integer> hintDirections) {
		this.hintDirections = hintDirections;
	}
}
