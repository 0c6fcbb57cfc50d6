package com.quabelix.ui.components.table;

import javax.swing.table.AbstractTableModel;

/**
 * SKELETON: a table model holding its rows and column names.
 *
 * @param <T> the type of the rows
 */
public abstract class AdvancedTableModel<T> extends AbstractTableModel {

	protected abstract Object getValue(T element, int column);

	@Override
	public int getRowCount() {
		return 0;
	}

	@Override
	public int getColumnCount() {
		return 0;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		return null;
	}
}
