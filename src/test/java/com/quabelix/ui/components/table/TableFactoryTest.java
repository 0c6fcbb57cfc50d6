/*
 * Tests tables built by TableFactory whose state is stored in a Model under keys prefixed with the
 * table name, such as "Files.SortedColumn", "Files.ShowColumns" and "Files.ColumnsWidth".
 * showTable builds a three-column model that reads Object[] rows by index, creates the table
 * against that Model, adds four rows and shows it in a 600x300 frame. Header actions are mouse
 * events dispatched straight to the JTableHeader, and values are read back in view order. The
 * first test restores sort, columns and widths in a second model after saving; the second test
 * covers fixed widths and the settings that restrict sorting and column editing.
 */
package com.quabelix.ui.components.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quabelix.example.ExampleApp;
import com.quabelix.model.Model;
import com.quabelix.ui.Application;
import com.quabelix.ui.Ui;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import org.junit.jupiter.api.Test;

/** Tables of TableFactory: sort, filter, columns and widths kept in the settings */
class TableFactoryTest {

	private static AdvancedTable<Object[]> showTable(Model model, String name) throws Exception {
		return Ui.onEdt(() -> {
			// Each cell is read from the row array at the column's model index.
			AdvancedTableModel<Object[]> tableModel = TableFactory.createAdvancedTableModel((row, column) -> row[column]);
			tableModel.setColumnNames("Name", "Size", "Kind");
			// The table is created before the rows are added, so the rows arrive through the table
			// model's events.
			AdvancedTable<Object[]> table = TableFactory.createAdvancedTable(tableModel, model, name);
			tableModel.addRow(new Object[] { "alpha", 9, "text" });
			tableModel.addRow(new Object[] { "beta", 10, "image" });
			tableModel.addRow(new Object[] { "gamma", 100, "text" });
			tableModel.addRow(new Object[] { "delta", 2, "folder" });
			JFrame frame = new JFrame();
			frame.add(new JScrollPane(table));
			frame.setSize(600, 300);
			frame.setVisible(true);
			// validate lays out the header, so header rectangles have their widths before the
			// tests compute click positions.
			frame.validate();
			return table;
		});
	}

	private static void mouse(AdvancedTable<?> table, int id, int x, boolean popupTrigger) throws Exception {
		Ui.onEdt(() -> {
			JTableHeader header = table.getTableHeader();
			// A popup trigger uses button 3. Drags carry BUTTON1_DOWN_MASK so they read as
			// left-button drags. y = 5 falls inside the header.
			int button = popupTrigger ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1;
			int modifiers = id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.BUTTON1_DOWN_MASK : 0;
			header.dispatchEvent(new MouseEvent(header, id, System.currentTimeMillis(), modifiers, x, 5, 1, popupTrigger, button));
			return null;
		});
	}

	private static void clickHeader(AdvancedTable<?> table, int viewColumn) throws Exception {
		Rectangle rect = Ui.onEdt(() -> table.getTableHeader().getHeaderRect(viewColumn));
		// Clicking at the centre of the header keeps away from the column borders, where a press
		// starts a resize.
		mouse(table, MouseEvent.MOUSE_CLICKED, rect.x + rect.width / 2, false);
	}

	private static List<Object> column(AdvancedTable<?> table, int modelColumn) throws Exception {
		return Ui.onEdt(() -> {
			List<Object> values = new ArrayList<>();
			for (int row = 0; row < table.getRowCount(); row++) {
				// convertRowIndexToModel maps each view row to its model row, so values come out
				// in the shown sorted and filtered order.
				values.add(table.getModel().getValueAt(table.convertRowIndexToModel(row), modelColumn));
			}
			return values;
		});
	}

	private static List<Integer> widths(AdvancedTable<?> table) throws Exception {
		return Ui.onEdt(() -> {
			List<Integer> widths = new ArrayList<>();
			for (int i = 0; i < table.getColumnCount(); i++) {
				widths.add(table.getColumnModel().getColumn(i).getWidth());
			}
			return widths;
		});
	}

	private static void close(AdvancedTable<?> table) throws Exception {
		Ui.onEdt(() -> {
			SwingUtilities.getWindowAncestor(table).dispose();
			return null;
		});
	}

	@Test
	void sortsFiltersHidesAColumnAndFindsThemAgainAfterARestart() throws Exception {
		Application app = Ui.newApp();
		Model model = app.getModel();
		AdvancedTable<Object[]> table = showTable(model, "Files");
		assertEquals(List.of("alpha", "beta", "gamma", "delta"), column(table, 0));
		// The last row added is selected
		Thread.sleep(100);
		assertEquals(3, (int) Ui.onEdt(table::getSelectedRow));

		// Sizes sort as numbers: ascending, descending, unsorted, then again
		clickHeader(table, 1);
		// Sizes sort as numbers, so 9 comes before 10. The setting stores the model column plus
		// one (Size is column 1, so "2"), negative when descending and "0" when unsorted.
		assertEquals(List.of(2, 9, 10, 100), column(table, 1));
		assertEquals("2", model.getParam("Files.SortedColumn"));
		clickHeader(table, 1);
		assertEquals(List.of(100, 10, 9, 2), column(table, 1));
		assertEquals("-2", model.getParam("Files.SortedColumn"));
		clickHeader(table, 1);
		// Unsorted order is insertion order: 9, 10, 100, 2.
		assertEquals(List.of(9, 10, 100, 2), column(table, 1));
		assertEquals("0", model.getParam("Files.SortedColumn"));
		// Two more clicks end in descending order, which the restarted table is expected to show.
		clickHeader(table, 1);
		clickHeader(table, 1);

		Ui.onEdt(() -> {
			// "TEXT" matches the Kind "text" regardless of case, and the rows keep the descending
			// Size order: gamma (100), then alpha (9).
			table.setFilter("TEXT");
			return null;
		});
		assertEquals(List.of("gamma", "alpha"), column(table, 0));
		Ui.onEdt(() -> {
			table.setFilter("");
			return null;
		});
		assertEquals(4, (int) Ui.onEdt(table::getRowCount));

		// Hide the column Kind with the popup menu of the header
		mouse(table, MouseEvent.MOUSE_PRESSED, 10, true);
		JCheckBoxMenuItem kind = Ui.find(Ui.waitForWindow(w -> Ui.find(w, JCheckBoxMenuItem.class, i -> "Kind".equals(i.getText())) != null),
				JCheckBoxMenuItem.class, i -> "Kind".equals(i.getText()));
		assertTrue(kind.isSelected());
		Ui.onEdt(() -> {
			kind.doClick();
			return null;
		});
		assertEquals(2, (int) Ui.onEdt(table::getColumnCount));
		// Visible model columns are joined by "_", so hiding column 2 leaves "0_1".
		assertEquals("0_1", model.getParam("Files.ShowColumns"));

		// Drag the border between Name and Size to the right
		int border = Ui.onEdt(() -> table.getTableHeader().getHeaderRect(0).width) - 1;
		mouse(table, MouseEvent.MOUSE_PRESSED, border, false);
		mouse(table, MouseEvent.MOUSE_DRAGGED, border + 150, false);
		mouse(table, MouseEvent.MOUSE_RELEASED, border + 150, false);
		List<Integer> widths = widths(table);
		assertTrue(widths.get(0) > widths.get(1) + 100, widths.toString());
		// Saved before closing, so the new model below reads these settings.
		model.saveSettings();
		close(table);

		// A new model reads the saved settings
		Model restarted = new ExampleApp().getModel();
		restarted.init(new String[0]);
		AdvancedTable<Object[]> again = showTable(restarted, "Files");
		// Only Name and Size return, in descending Size order, with each width within 2 pixels of
		// the saved one.
		assertEquals(List.of("Name", "Size"), Ui.onEdt(() -> List.of(again.getColumnName(0), again.getColumnName(1))));
		assertEquals(List.of(100, 10, 9, 2), column(again, 1));
		List<Integer> restoredWidths = widths(again);
		for (int i = 0; i < 2; i++) {
			assertTrue(Math.abs(widths.get(i) - restoredWidths.get(i)) <= 2, widths + " " + restoredWidths);
		}
		close(again);
	}

	@Test
	void fixedWidthsKeepTheirPixelsAndSettingsCanForbidUnsortedAndColumnEditing() throws Exception {
		// The two arguments set the options that forbid the unsorted state and column editing.
		Application app = Ui.newApp("-AllowColumnsUnsorted:false", "-AllowEditColumns:false");
		Model model = app.getModel();
		model.setParam("Fixed.ShowColumns", "0_1_2");
		// "!" marks the first width as fixed pixels; 750 and 250 share the rest 3:1. For a table
		// 580 pixels wide the rest is 480, giving 360 and 120.
		model.setParam("Fixed.ColumnsWidth", "100!_750_250");
		AdvancedTable<Object[]> table = showTable(model, "Fixed");
		List<Integer> widths = widths(table);
		assertEquals(100, widths.get(0));
		int rest = Ui.onEdt(table::getWidth) - 100;
		assertTrue(Math.abs(widths.get(1) - rest * 3 / 4) <= 2, widths.toString());
		assertTrue(Math.abs(widths.get(2) - rest / 4) <= 2, widths.toString());
		// A header release stores the widths again, and the fixed part is still written as
		// "100!_".
		mouse(table, MouseEvent.MOUSE_RELEASED, 10, false);
		assertTrue(model.getParam("Fixed.ColumnsWidth").startsWith("100!_"), model.getParam("Fixed.ColumnsWidth"));

		// A third click sorts in ascending order again, never unsorted
		for (int i = 0; i < 3; i++) {
			clickHeader(table, 0);
		}
		assertEquals("1", model.getParam("Fixed.SortedColumn"));
		// No popup menu
		mouse(table, MouseEvent.MOUSE_PRESSED, 10, true);
		Thread.sleep(200);
		assertEquals(null, Ui.onEdt(() -> Ui.find(SwingUtilities.getWindowAncestor(table), JCheckBoxMenuItem.class, i -> true)));
		close(table);
	}
}
