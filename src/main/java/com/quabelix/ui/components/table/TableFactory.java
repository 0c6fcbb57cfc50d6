/*
 * Builds AdvancedTable instances whose sort order, visible columns and column widths are kept as
 * Model parameters. These are read back when a table is created and rewritten when the user sorts,
 * adds or removes columns, or releases the mouse on the header. A named table's settings are keyed
 * by its name plus a dot, so several tables keep separate layouts; an unnamed table uses the bare
 * constant. Column order and widths are underscore-joined strings: recordColumns writes them, and
 * arrangeColumns and applyColumnsWidth read them.
 */
package com.quabelix.ui.components.table;

import com.quabelix.model.Model;
import com.quabelix.ui.EventUtils;
import com.quabelix.util.StringUtils;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.function.BiFunction;
import java.util.stream.Stream;

import javax.swing.RowSorter.SortKey;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableColumn;

public final class TableFactory
{
	public static final String ALLOW_COLUMNS_UNSORTED = "AllowColumnsUnsorted";
	public static final String ALLOW_EDIT_COLUMNS = "AllowEditColumns";
	public static final String SHOW_COLUMNS = "ShowColumns";
	public static final String SORTED_COLUMN = "SortedColumn";
	public static final String COLUMNS_WIDTH = "ColumnsWidth";

	private TableFactory()
	{
		// Hide the constructor
	}
	
	public static <T> AdvancedTableModel<T> createAdvancedTableModel(BiFunction<T, Integer, Object> valuesMapper)
	{
		// The anonymous subclass only forwards each cell lookup to the mapper, so the mapper gets
		// the row element and the model column index.
		AdvancedTableModel<T> tableModel = new AdvancedTableModel<>()
		{
			@Override
			protected Object getValue(T elem, int column)
			{
				return valuesMapper.apply(elem, column);
			}
		};
		return tableModel;
	}

	public static <T> AdvancedTable<T> createAdvancedTable(AdvancedTableModel<T> tableModel, Model model)
	{
		return createAdvancedTable(tableModel, model, null);
	}

	public static <T> AdvancedTable<T> createAdvancedTable(AdvancedTableModel<T> tableModel, Model model, String tableName)
	{
		AdvancedTable<T> table = new AdvancedTable<>(tableModel);
		if (tableName != null)
		{
			table.setName(tableName);
		}
		// With auto-creation off, a model change does not rebuild the columns, so the layout set
		// by arrangeColumns stays.
		table.setAutoCreateColumnsFromModel(false);
		table.selectRowOnInsert();
		table.enableSortAndFilter(model.getBoolParam(ALLOW_COLUMNS_UNSORTED, true));
		table.setAllowEditColumns(model.getBoolParam(ALLOW_EDIT_COLUMNS, true));
		// Stored settings are applied before any listener below is attached, so restoring them
		// does not immediately record them again.
		applySortedColumn(model, table);
		arrangeColumns(model, table);
		// Store sort order
		table.getRowSorter().addRowSorterListener(event -> {
			List<? extends SortKey> sortedKeys = event.getSource().getSortKeys();
			if (sortedKeys.isEmpty())
			{
				// With no sort keys, "0" is stored as the sorted column.
				storeParam(model, table, SORTED_COLUMN, "0");
			}
			else
			{
				storeParam(model, table, SORTED_COLUMN, ((SortHeader) table.getTableHeader().getDefaultRenderer()).getSortedColumn());
			}
		});
		// Record columns when there are visibility changes
		table.getColumnModel().addColumnModelListener(new TableColumnModelListener() {
			@Override
			public void columnAdded(TableColumnModelEvent event) {
				recordColumns(model, table);
			}

			@Override
			public void columnRemoved(TableColumnModelEvent event) {
				recordColumns(model, table);
			}

			@Override
			public void columnMoved(TableColumnModelEvent event) {
			}

			@Override
			public void columnMarginChanged(ChangeEvent event) {
			}

			@Override
			public void columnSelectionChanged(ListSelectionEvent event) {
			}
		});
		EventUtils.onResizeWidthFinished(table, event -> table.sizeColumnsToFit(-2), 250);
		// A new table model gets the stored widths and sort reapplied, since both are read from
		// the params again.
		table.addPropertyChangeListener("model", event -> {
			applyColumnsWidth(model, table);
			applySortedColumn(model, table);
		});
		// A mouse release on the header catches column drags and width changes, which the column
		// model listener above ignores.
		table.getTableHeader().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent event) {
				recordColumns(model, table);
			}
		});
		int zoomFonts = model.getIntParam("ZoomFonts", 0);
		if (zoomFonts != 0)
		{
			// The shift doubles the zoom: ZoomFonts 3 adds 6 pixels to the row height, and a
			// negative value shrinks it.
			table.setRowHeight(table.getRowHeight() + (zoomFonts << 1));
		}
		return table;
	}
	
	private static void applySortedColumn(Model model, AdvancedTable<?> table)
	{
		table.sort(getStoredParam(model, table, SORTED_COLUMN));
	}
	
	public static void arrangeColumns(Model model, AdvancedTable<?> table)
	{
		String columnsToShow = getStoredParam(model, table, SHOW_COLUMNS);
		if (columnsToShow == null)
		{
			return;
		}
		// The stored list holds model indexes in display order, e.g. "2_0_1"; if it parses to
		// nothing, the current columns stay but widths are still applied.
		int[] columns = StringUtils.toArray(columnsToShow, "_");
		if (columns.length > 0)
		{
			table.removeAllColumns();
			table.addColumns(columns);
		}
		applyColumnsWidth(model, table);
	}

	private static void applyColumnsWidth(Model model, AdvancedTable<?> table)
	{
		String columnsWidth = getStoredParam(model, table, COLUMNS_WIDTH);
		if (columnsWidth == null)
		{
			return;
		}
		table.setColumnsWidth(StringUtils.toStringArray(columnsWidth, "_"));
	}

	/**
	 * Record the current position and width of each columns visible in the model
	 */
	public static void recordColumns(Model model, AdvancedTable<?> table)
	{
		if (!table.isValid())
		{
			return;
		}
		String columnsWidth[] = table.getColumnsWidth();
		String columnsToShow = "";
		String columnsWidthStr = "";
		int totalWidthAvailable = table.getColumnModel().getTotalColumnWidth();
		// A width ending in "!" is a fixed pixel width, and these are taken out of the total
		// before ratios are computed; the floor of 10 keeps the divisor positive. E.g. total 600
		// with one "100!" column leaves 500.
		totalWidthAvailable = Math.max(10, totalWidthAvailable - Stream.of(columnsWidth).filter(width -> width.endsWith("!")).map(width -> width.substring(0, width.length() - 1)).mapToInt(Integer::parseInt).sum());
		for (int i = 0; i < table.getColumnCount(); i++)
		{
			int columnIndex = table.convertColumnIndexToModel(i);
			if (!columnsToShow.isEmpty())
			{
				columnsToShow += "_";
			}
			if (!columnsWidthStr.isEmpty())
			{
				columnsWidthStr += "_";
			}
			columnsToShow += columnIndex;
			TableColumn column = table.getColumnModel().getColumn(i);
			int width = column.getWidth();
			// A column that was fixed before stays fixed at its current pixel width; the check on
			// length covers columns beyond the old width list.
			if (columnsWidth.length > i && columnsWidth[i].endsWith("!"))
			{
				columnsWidthStr += width + "!";
			}
			else
			{
				// Other widths are stored per mille of the space left: a 250 pixel column out of
				// 500 becomes 500, capped at 1000.
				columnsWidthStr += Math.min(1000, width * 1000 / totalWidthAvailable);
			}
		}
		storeParam(model, table, SHOW_COLUMNS, columnsToShow);
		storeParam(model, table, COLUMNS_WIDTH, columnsWidthStr);
		// The table gets back the same strings that were just stored.
		table.setColumnsWidth(columnsWidthStr.split("_"));
	}
	
	private static String getStoredParam(Model model, AdvancedTable<?> table, String param)
	{
		// Lookup order is the table-prefixed param, then the plain param, then the table-prefixed
		// resource string, then the plain resource; a blank result at the end gives null.
		String value = "";
		if (table.getName() != null)
		{
			value = model.getParam(table.getName() + '.' + param);
		}
		if (StringUtils.isBlank(value))
		{
			value = model.getParam(param);
		}
		if (StringUtils.isBlank(value))
		{
			value = model.getRscString(table.getName() + '.' + param);
		}
		if (StringUtils.isBlank(value))
		{
			value = model.getRscString(param);
		}
		if (StringUtils.isBlank(value))
		{
			return null;
		}
		return value;
	}
	
	private static void storeParam(Model model, AdvancedTable<?> table, String param, Object value)
	{
		if (table.getName() != null)
		{
			model.setParam(table.getName() + '.' + param, String.valueOf(value));
		}
		else
		{
			model.setParam(param, String.valueOf(value));
		}
	}
}
