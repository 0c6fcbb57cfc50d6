package com.quabelix.ui.components.table;

import com.quabelix.ui.EventUtils;
import com.quabelix.util.StringUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.RowFilter;
import javax.swing.RowSorter.SortKey;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

/**
 * A table with sort, filter and columns to show or hide.
 * The sorted column is written as in SortHeader.getSortedColumn: "0" when unsorted, else the model column
 * index plus one, negative when the order is descending.
 * A column width is "N!" for N fixed pixels, else the per mille of the width left after the fixed columns.
 *
 * @param <T> the type of the rows
 */
public class AdvancedTable<T> extends JTable {

	/** Every column of the model, shown or not, by model index */
	private final TableColumn[] allColumns;
	/** The widths last set, by model index */
	private final Map<Integer, String> columnsWidth = new HashMap<>();
	private TableRowSorter<AdvancedTableModel<T>> sorter;
	private boolean allowEditColumns;

	public AdvancedTable(AdvancedTableModel<T> model) {
		super(model);
		// TableFactory calls sizeColumnsToFit(-2) after a resize, which only this mode spreads over the columns
		setAutoResizeMode(AUTO_RESIZE_ALL_COLUMNS);
		getTableHeader().setDefaultRenderer(new SortHeader(this));
		allColumns = Collections.list(getColumnModel().getColumns()).toArray(TableColumn[]::new);
		EventUtils.onPopupTrigger(getTableHeader(), event -> {
			if (allowEditColumns) {
				JPopupMenu menu = new JPopupMenu();
				for (TableColumn column : allColumns) {
					boolean shown = Collections.list(getColumnModel().getColumns()).contains(column);
					JCheckBoxMenuItem item = new JCheckBoxMenuItem(String.valueOf(column.getHeaderValue()), shown);
					item.addActionListener(e -> {
						if (shown) {
							removeColumn(column);
						} else {
							addColumn(column);
						}
					});
					menu.add(item);
				}
				menu.show(getTableHeader(), event.getX(), event.getY());
			}
		});
	}

	/** Select each row added to the model */
	public void selectRowOnInsert() {
		getModel().addTableModelListener(event -> {
			if (event.getType() == TableModelEvent.INSERT) {
				// Later, once the table and its sorter know the new row
				SwingUtilities.invokeLater(() -> {
					int row = convertRowIndexToView(event.getLastRow());
					if (row >= 0) {
						setRowSelectionInterval(row, row);
						scrollRectToVisible(getCellRect(row, 0, true));
					}
				});
			}
		});
	}

	/**
	 * Sort by a click on a column header, and filter with setFilter.
	 *
	 * @param allowUnsorted true when a click on a column sorted in descending order leaves the table unsorted
	 */
	public void enableSortAndFilter(boolean allowUnsorted) {
		sorter = new TableRowSorter<>((AdvancedTableModel<T>) getModel()) {
			@Override
			public void toggleSortOrder(int column) {
				List<? extends SortKey> keys = getSortKeys();
				if (allowUnsorted && !keys.isEmpty() && keys.get(0).getColumn() == column && keys.get(0).getSortOrder() == SortOrder.DESCENDING) {
					setSortKeys(null);
				} else {
					super.toggleSortOrder(column);
				}
			}
		};
		// One sorted column, as it is saved
		sorter.setMaxSortKeys(1);
		setRowSorter(sorter);
	}

	/** Show only the rows holding the text in a column, ignoring case; all rows when blank */
	public void setFilter(String text) {
		sorter.setRowFilter(StringUtils.isBlank(text) ? null : RowFilter.regexFilter("(?i)" + Pattern.quote(text)));
	}

	/** @param allowEditColumns true to show or hide the columns with the popup menu of the header */
	public void setAllowEditColumns(boolean allowEditColumns) {
		this.allowEditColumns = allowEditColumns;
	}

	/** @param sortedColumn the column to sort, in the format of SortHeader.getSortedColumn; null changes nothing */
	public void sort(String sortedColumn) {
		if (sortedColumn == null || sorter == null) {
			return;
		}
		int column = Integer.parseInt(sortedColumn.trim());
		sorter.setSortKeys(column == 0 ? null : List.of(new SortKey(Math.abs(column) - 1, column > 0 ? SortOrder.ASCENDING : SortOrder.DESCENDING)));
	}

	public void removeAllColumns() {
		while (getColumnCount() > 0) {
			removeColumn(getColumnModel().getColumn(0));
		}
	}

	/** @param modelIndexes the model indexes of the columns to show, in their order; indexes out of the model are skipped */
	public void addColumns(int[] modelIndexes) {
		for (int index : modelIndexes) {
			if (index >= 0 && index < allColumns.length) {
				addColumn(allColumns[index]);
			}
		}
	}

	/** @return the width of each shown column: the width last set, else its per mille of the table */
	public String[] getColumnsWidth() {
		int total = Math.max(1, getColumnModel().getTotalColumnWidth());
		String[] widths = new String[getColumnCount()];
		for (int i = 0; i < widths.length; i++) {
			TableColumn column = getColumnModel().getColumn(i);
			widths[i] = columnsWidth.getOrDefault(column.getModelIndex(), String.valueOf(column.getWidth() * 1000 / total));
		}
		return widths;
	}

	/** @param widths the width of each shown column, "N!" for N fixed pixels, else per mille of the width left */
	public void setColumnsWidth(String[] widths) {
		for (int i = 0; i < Math.min(widths.length, getColumnCount()); i++) {
			columnsWidth.put(getColumnModel().getColumn(i).getModelIndex(), widths[i]);
		}
		applyColumnsWidth();
	}

	/** The widths set stay in force when the table is laid out again, e.g. after a resize, but not while a column is dragged */
	@Override
	public void doLayout() {
		if (getTableHeader() == null || getTableHeader().getResizingColumn() == null) {
			applyColumnsWidth();
		}
		super.doLayout();
	}

	private void applyColumnsWidth() {
		List<TableColumn> columns = Collections.list(getColumnModel().getColumns());
		int available = getWidth();
		for (TableColumn column : columns) {
			String width = columnsWidth.getOrDefault(column.getModelIndex(), "");
			if (width.endsWith("!")) {
				available -= Integer.parseInt(width.substring(0, width.length() - 1));
			}
		}
		available = Math.max(10, available);
		for (TableColumn column : columns) {
			String width = columnsWidth.getOrDefault(column.getModelIndex(), "");
			if (width.endsWith("!")) {
				int pixels = Integer.parseInt(width.substring(0, width.length() - 1));
				column.setMinWidth(pixels);
				column.setMaxWidth(pixels);
				column.setPreferredWidth(pixels);
			} else if (!width.isEmpty()) {
				column.setPreferredWidth(Integer.parseInt(width) * available / 1000);
			}
		}
	}
}
