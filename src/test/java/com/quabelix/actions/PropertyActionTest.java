package com.quabelix.actions;

import static com.quabelix.actions.ActionsTest.menuItem;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quabelix.model.Model;
import com.quabelix.ui.Application;
import com.quabelix.ui.Ui;

import java.awt.Container;
import java.awt.Window;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PropertyActionTest {

	private Application app;
	private Model model;
	private JMenuBar bar;

	@BeforeEach
	void start() throws Exception {
		app = Ui.startApp();
		model = app.getModel();
		bar = app.getMainFrame().getJMenuBar();
	}

	@AfterEach
	void close() throws Exception {
		Ui.onEdt(() -> {
			app.getMainFrame().dispose();
			return null;
		});
	}

	private static boolean selected(AbstractButton button) throws Exception {
		return Ui.onEdt(button::isSelected);
	}

	@Test
	void yesNoMenuItemAndToggleFollowTheSettingChangedElsewhere() throws Exception {
		JMenuItem item = menuItem(bar, "View", "Show details");
		JToggleButton toggle = Ui.find(app.getMainFrame(), JToggleButton.class,
				b -> b.getAction() == model.getActionContext().getAction("ShowDetails"));
		Ui.doClick(Ui.find(app.getMainFrame(), JCheckBox.class, b -> "Show the details".equals(b.getText())));
		assertEquals("true", model.getParam("ShowDetails"));
		assertTrue(selected(item));
		assertTrue(selected(toggle));
		Ui.onEdt(() -> {
			model.setParam("ShowDetails", "false");
			return null;
		});
		assertFalse(selected(item));
		assertFalse(selected(toggle));
	}

	/** Open the dropdown of the button and click its entry */
	private static void clickDropdownEntry(Container root, String buttonText, String entry) throws Exception {
		AbstractButton button = Ui.find(root, AbstractButton.class,
				b -> buttonText.equals(b.getText()) && b.getClientProperty("DropdownActions") != null);
		AbstractButton arrow = (AbstractButton) button.getParent().getComponent(1);
		Ui.doClick(arrow);
		JMenuItem item = Ui.onEdt(() -> Stream.of(Window.getWindows())
				.map(w -> Ui.find(w, JMenuItem.class, i -> i.isShowing() && entry.equals(i.getText())))
				.filter(i -> i != null).findFirst().orElseThrow(() -> new AssertionError("No entry " + entry)));
		Ui.doClick(item);
	}

	@Test
	void singleValueByValueFromMenuAndDropdown() throws Exception {
		Ui.doClick(menuItem(bar, "View", "Unit", "centimetres"));
		assertEquals("cm", model.getParam("Unit"));
		// The tool bar button shows the unit chosen in the menu
		clickDropdownEntry(app.getMainFrame(), "centimetres", "inches");
		assertEquals("in", model.getParam("Unit"));
		assertTrue(selected(menuItem(bar, "View", "Unit", "inches")));
		assertFalse(selected(menuItem(bar, "View", "Unit", "centimetres")));

		// The visual values changed at run time rebuild the menu, the separator kept
		Ui.onEdt(() -> {
			model.setParam("UnitVisualPossibleValues", "mm,cm,,in");
			return null;
		});
		JMenu unit = (JMenu) menuItem(bar, "View", "Unit");
		assertEquals(List.of("mm", "cm", "-", "in"), Stream.of(unit.getMenuComponents())
				.map(c -> c instanceof JMenuItem ? ((JMenuItem) c).getText() : "-").collect(Collectors.toList()));
	}

	@Test
	void multipleValuesByIndexFromMenuAndDropdown() throws Exception {
		Ui.doClick(menuItem(bar, "View", "Panels", "Tree"));
		Ui.doClick(menuItem(bar, "View", "Panels", "Preview"));
		assertEquals("0_2", model.getParam("Panels"));
		Ui.doClick(menuItem(bar, "View", "Panels", "Tree"));
		assertEquals("2", model.getParam("Panels"));
		assertFalse(selected(menuItem(bar, "View", "Panels", "Tree")));
		assertTrue(selected(menuItem(bar, "View", "Panels", "Preview")));

		JToolBar toolBar = Ui.onEdt(() -> {
			JToolBar panels = model.getActionContext().createToolBar("Panels");
			app.getUserInterface().add(panels);
			app.getUserInterface().revalidate();
			return panels;
		});
		clickDropdownEntry(toolBar, "Preview", "List");
		assertEquals("2_1", model.getParam("Panels"));
		assertTrue(selected(menuItem(bar, "View", "Panels", "List")));
	}
}
