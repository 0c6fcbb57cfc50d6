package com.quabelix.ui.components.table;

import javax.swing.JTable;

/**
 * SKELETON: a table with sort, filter and columns to show or hide.
 *
 * @param <T> the type of the rows
 */
public class AdvancedTable<T> extends JTable {

	public AdvancedTable(AdvancedTableModel<T> model) {
		super(model);
	}

	public void selectRowOnInsert() {
	}

	public void enableSortAndFilter(boolean allowUnsorted) {
	}

	public void setAllowEditColumns(boolean allowEditColumns) {
	}

	public void sort(String sortedColumn) {
	}

	public void removeAllColumns() {
	}

	public void addColumns(int[] modelIndexes) {
	}

	public String[] getColumnsWidth() {
		return new String[0];
	}

	public void setColumnsWidth(String[] widths) {
	}
}
