/*
 * Checks how ApplicationActions builds Swing menus, menu bars, tool bars and status bars from
 * action names, Node trees and NodeActions, and how a reflection action calls a method by its
 * name. One example application is started for the whole class in start, and its main frame is
 * disposed in close, so all tests share the same Model and action context. Each builder call runs
 * on the event thread through Ui.onEdt. The helpers texts and mnemonics flatten a built menu into
 * lists that the assertions compare.
 */
package com.quabelix.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quabelix.actions.NodeAction;
import com.quabelix.actions.QuickAction;
import com.quabelix.model.Model;
import com.quabelix.model.Node;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MenusAndBarsTest {

	/**
	 * Shared by all tests of the class and set once in start, which JUnit runs before any test.
	 */
	private static Application app;
	private static Model model;
	private static ApplicationActions actions;

	@BeforeAll
	static void start() throws Exception {
		// Ui.startApp clears the example's data directory and adds arguments that turn off the tip
		// of the day and the welcome videos, so no start-up dialog stays open. It returns only
		// once the main frame shows.
		app = Ui.startApp();
		model = app.getModel();
		// The action context looks actions up by name and holds the builders used below.
		actions = model.getActionContext();
	}

	@AfterAll
	static void close() throws Exception {
		// Disposing through Ui.onEdt waits on invokeAndWait, so close returns only after the frame
		// is disposed.
		Ui.onEdt(() -> {
			app.getMainFrame().dispose();
			return null;
		});
	}

	/** The texts of the menu, "-" for a separator */
	private static List<String> texts(JMenu menu) {
		// getMenuComponents also holds separators, which are not JMenuItems and so map to "-". A
		// sub menu is a JMenu, which extends JMenuItem, so it gives its own text.
		return Stream.of(menu.getMenuComponents())
				.map(c -> c instanceof JMenuItem ? ((JMenuItem) c).getText() : "-").collect(Collectors.toList());
	}

	/**
	 * The menu's own mnemonic comes first, then one per item in order. Separators are skipped, so
	 * the Edit menu below gives five entries: the menu, three actions and the View sub menu.
	 */
	private static List<Integer> mnemonics(JMenu menu) {
		// List.of is immutable, so it is copied into an ArrayList before the items are added.
		List<Integer> mnemonics = new ArrayList<>(List.of(menu.getMnemonic()));
		Stream.of(menu.getMenuComponents()).filter(c -> c instanceof JMenuItem)
				.forEach(c -> mnemonics.add(((JMenuItem) c).getMnemonic()));
		return mnemonics;
	}

	@Test
	void menuBarFromNodesWithSubMenusSeparatorsAndUniqueMnemonics() throws Exception {
		Node<Action> root = new Node<>("Root");
		Node<Action> edit = new Node<>("Edit");
		edit.addElement(actions.getAction("Repeat"));
		// A null element becomes the separator that texts shows as "-".
		edit.addElement(null);
		edit.addElement(actions.getAction("FavoritesEditor"));
		edit.addElement(actions.getAction("BookmarksEditor"));
		Node<Action> view = new Node<>("View");
		view.addElement(actions.getAction("ShowDetails"));
		// The View node nested in Edit becomes a sub menu placed after Edit's own actions, as the
		// expected texts show.
		edit.addNode(view);
		root.addNode(edit);
		// Root gives no menu of its own; its one child node Edit becomes the only top-level menu,
		// hence a count of 1.
		JMenuBar bar = Ui.onEdt(() -> actions.createMenuBar(root));
		assertEquals(1, bar.getMenuCount());
		JMenu menu = bar.getMenu(0);
		assertEquals(List.of("Repeat last action", "-", "Edit favourites...", "Edit bookmarks...", "View"), texts(menu));
		// Edit takes E, so the items take R, then d and i of "Edit ..."; View takes V
		assertEquals(List.of((int) 'E', (int) 'R', (int) 'D', (int) 'I', (int) 'V'), mnemonics(menu));
		// 'a' and 'A' are the same key: "Save as..." takes A, so "Add" takes D
		JMenu file = Ui.onEdt(() -> actions.createMenu("File", new QuickAction("Save", null),
				new QuickAction("Save as...", null), new QuickAction("Add", null)));
		assertEquals(List.of((int) 'F', (int) 'S', (int) 'A', (int) 'D'), mnemonics(file));
	}

	@Test
	void menuByNamesWithSeparatorAndMissingAction() throws Exception {
		// An empty name gives a separator. An unknown name such as Missing is dropped without an
		// error, which leaves three entries.
		JMenu menu = Ui.onEdt(() -> actions.createMenu("Edit", "Repeat", "", "Missing", "ChangeShortcut"));
		assertEquals("Edit", menu.getText());
		assertEquals(List.of("Repeat last action", "-", "Change shortcut..."), texts(menu));
	}

	@Test
	void minimalMenuBarHasFileAndHelpMenus() throws Exception {
		JMenuBar bar = Ui.onEdt(actions::createMinimalMenuBar);
		// The first menu is File, with Settings, a separator and Exit.
		assertEquals(List.of("Settings...", "-", "Exit"), texts(bar.getMenu(0)));
		List<String> help = texts(bar.getMenu(1));
		// Only the first two entries and the last entry of Help are checked, so the entries
		// between them may vary.
		assertEquals(List.of("Help", "Home page"), help.subList(0, 2));
		assertEquals("About...", help.get(help.size() - 1));
	}

	@Test
	void toolBarWithSeparatorGlueDropdownAndShortcutTooltips() throws Exception {
		// In the tool bar specification, "" gives a separator, "<->" gives glue, and
		// "[Help|About]" gives one dropdown button carrying both actions. Missing gives nothing.
		JToolBar toolBar = Ui.onEdt(() -> actions.createToolBar("Repeat", "", "Missing", "<->", "[Help|About]"));
		List<Component> components = List.of(toolBar.getComponents());
		JButton repeat = (JButton) components.get(0);
		assertEquals(actions.getAction("Repeat"), repeat.getAction());
		// The tooltip appends the action's shortcut in brackets to its name.
		assertEquals("Repeat last action [ctrl R]", repeat.getToolTipText());
		assertTrue(components.stream().anyMatch(c -> c instanceof Box.Filler));
		// Separators sized 2 by 0 are left out of the count. Of the rest, exactly one must exist:
		// the one asked for by the empty name.
		assertEquals(1, components.stream().filter(c -> c instanceof JToolBar.Separator
				&& !new Dimension(2, 0).equals(((JToolBar.Separator) c).getSeparatorSize())).count());
		// The dropdown is found by its DropdownActions client property. That property holds the
		// actions in the order they are listed between the brackets.
		AbstractButton dropdown = (AbstractButton) components.stream()
				.filter(c -> c instanceof AbstractButton && ((AbstractButton) c).getClientProperty("DropdownActions") != null)
				.findFirst().orElseThrow();
		assertEquals(List.of(actions.getAction("Help"), actions.getAction("About")), dropdown.getClientProperty("DropdownActions"));
	}

	@Test
	void statusBarButtonsShowTextOnly() throws Exception {
		JToolBar statusBar = Ui.onEdt(() -> actions.createStatusBar("Repeat", "Missing", "ChangeShortcut"));
		// Missing is dropped, so two buttons remain.
		assertEquals(2, statusBar.getComponentCount());
		JButton repeat = (JButton) statusBar.getComponent(0);
		assertEquals("Repeat last action", repeat.getText());
		// Status bar buttons show the action name instead of an icon, and their tooltip holds only
		// the shortcut.
		assertNull(repeat.getIcon());
		assertEquals("ctrl R", repeat.getToolTipText());
	}

	@Test
	void nodeActionOpensItsActionsInAPopupAndASubMenu() throws Exception {
		Node<Action> node = new Node<>("Tools");
		node.addElement(actions.getAction("Repeat"));
		node.addElement(actions.getAction("ChangeShortcut"));
		// NodeAction wraps the node so that one control can offer all of the node's actions.
		NodeAction nodeAction = new NodeAction(model, node);
		JToolBar toolBar = Ui.onEdt(() -> {
			JToolBar bar = actions.createToolBar(nodeAction);
			// The tool bar is added to the showing user interface and revalidated, because a Swing
			// popup can only open under an invoker that is showing.
			app.getUserInterface().add(bar);
			app.getUserInterface().revalidate();
			return bar;
		});
		JButton button = (JButton) toolBar.getComponent(0);
		Ui.onEdt(() -> {
			button.doClick();
			return null;
		});
		// The popup may sit in its own window or inside a window of the frame, so each window's
		// tree is searched for a showing JPopupMenu.
		JPopupMenu popup = Ui.onEdt(() -> Stream.of(Window.getWindows())
				.map(w -> Ui.find(w, JPopupMenu.class, p -> p.isShowing()))
				.filter(p -> p != null).findFirst().orElse(null));
		assertNotNull(popup);
		assertEquals(List.of("Repeat last action", "Change shortcut..."),
				Stream.of(popup.getComponents()).map(c -> ((JMenuItem) c).getText()).collect(Collectors.toList()));
		// In a menu, the same NodeAction becomes a sub menu that holds the node's actions.
		JMenu menu = Ui.onEdt(() -> actions.createMenu("Edit", nodeAction));
		JMenu subMenu = (JMenu) menu.getMenuComponent(0);
		assertEquals(List.of("Repeat last action", "Change shortcut..."), texts(subMenu));
	}

	/** The reference of reflection actions */
	public static class Reference {
		/**
		 * Counts the calls of ping, so the test sees that the reflection action reached this
		 * instance.
		 */
		public int calls;

		public boolean ping() {
			calls++;
			return true;
		}
	}

	@Test
	void reflectionActionCallsTheMethodOfItsName() throws Exception {
		Reference reference = new Reference();
		// Registers an action under the name ping, which getAction finds below.
		actions.createReflectionAction(reference, "ping", "", "<->");
		Ui.onEdt(() -> {
			// Performing the action must call ping once and record it as the context's last
			// action.
			actions.getAction("ping").actionPerformed(new ActionEvent(reference, ActionEvent.ACTION_PERFORMED, "ping"));
			return null;
		});
		assertEquals(1, reference.calls);
		assertEquals(actions.getAction("ping"), actions.getLastAction());
	}
}
