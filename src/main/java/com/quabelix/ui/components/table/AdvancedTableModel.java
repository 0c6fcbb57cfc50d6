package com.quabelix.ui.components.table;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * A table model holding its rows and column names: a subclass gives only the value of a column for a row.
 *
 * @param <T> the type of the rows
 */
public abstract class AdvancedTableModel<T> extends AbstractTableModel {

	private final List<T> rows = new ArrayList<>();
	private String[] columnNames = new String[0];

	protected abstract Object getValue(T element, int column);

	public void setColumnNames(String... columnNames) {
		this.columnNames = columnNames;
		fireTableStructureChanged();
	}

	public void addRow(T row) {
		rows.add(row);
		fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
	}

	@Override
	public String getColumnName(int column) {
		return columnNames[column];
	}

	/** The class of the values in the first row, so that numbers sort as numbers */
	@Override
	public Class<?> getColumnClass(int column) {
		Object value = rows.isEmpty() ? null : getValueAt(0, column);
		return value == null ? Object.class : value.getClass();
	}

	@Override
	public int getRowCount() {
		return rows.size();
	}

	@Override
	public int getColumnCount() {
		return columnNames.length;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		return getValue(rows.get(rowIndex), columnIndex);
	}
}
