package com.quabelix.ui.components.table;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * SKELETON: the header renderer showing the sort.
 */
public class SortHeader extends DefaultTableCellRenderer {

	public String getSortedColumn() {
		return "0";
	}
}
