package com.quabelix.ui.components.table;

import java.awt.Component;
import java.util.List;

import javax.swing.JTable;
import javax.swing.RowSorter.SortKey;
import javax.swing.SortOrder;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

/**
 * The header renderer showing the sort: an arrow beside the name of the sorted column.
 */
public class SortHeader extends DefaultTableCellRenderer {

	private final JTable table;

	public SortHeader(JTable table) {
		this.table = table;
		setHorizontalAlignment(CENTER);
		setHorizontalTextPosition(LEFT);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, false, false, row, column);
		JTableHeader header = table.getTableHeader();
		setFont(header.getFont());
		setForeground(header.getForeground());
		setBackground(header.getBackground());
		setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		int sortedColumn = Integer.parseInt(getSortedColumn());
		if (Math.abs(sortedColumn) == table.convertColumnIndexToModel(column) + 1) {
			setIcon(UIManager.getIcon(sortedColumn > 0 ? "Table.ascendingSortIcon" : "Table.descendingSortIcon"));
		} else {
			setIcon(null);
		}
		return this;
	}

	/** @return "0" when the table is unsorted, else the model index of the sorted column plus one, negative when descending */
	public String getSortedColumn() {
		List<? extends SortKey> keys = table.getRowSorter() == null ? List.of() : table.getRowSorter().getSortKeys();
		if (keys.isEmpty()) {
			return "0";
		}
		int column = keys.get(0).getColumn() + 1;
		return String.valueOf(keys.get(0).getSortOrder() == SortOrder.DESCENDING ? -column : column);
	}
}
