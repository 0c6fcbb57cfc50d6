/*
 * Tests drive the example application through its Swing interface: how actions read their
 * resources and the user's settings, how menu items, tool bar buttons and shortcuts run actions
 * that Repeat runs again, and how the Change shortcut dialog asks about shortcuts already in use,
 * saves the choice across a restart and removes it. Helpers find menu items, text fields and
 * dialogs, and UI work goes through Ui.onEdt or Ui.later. A test that starts an application stores
 * it in app, so that close can dispose its main frame afterwards.
 */
package com.quabelix.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quabelix.example.ExampleApp;
import com.quabelix.model.Model;
import com.quabelix.ui.Application;
import com.quabelix.ui.Ui;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ActionsTest {

	/**
	 * Set only by the tests that start an application; close reads it.
	 */
	private Application app;

	@AfterEach
	void close() throws Exception {
		// Also called by hand mid-test, to dispose the first application before the restart.
		Ui.onEdt(() -> {
			// Null when the test built only a model and never started an application.
			if (app != null) {
				app.getMainFrame().dispose();
			}
			return null;
		});
	}

	@Test
	void actionReadsItsResourcesWithTheUserSettingsFirst() throws Exception {
		// Each "-Key:value" argument sets a user setting; "<empty>" as the Help accelerator is why
		// Help has no accelerator below.
		Model model = Ui.newApp("-Action.Repeat.enabled:false", "-Action.Help.accelerator:<empty>").getModel();
		model.setParam("Action.About.accelerator", "ctrl R");
		// Registered after the About setting is made, so the registered actions are built with it.
		model.getActionContext().registerDefaultActions();
		Action repeat = model.getActionContext().getAction("Repeat");
		assertEquals("Repeat last action", repeat.getValue(Action.NAME));
		assertEquals("Edit", repeat.getValue(DefaultAction.CATEGORY));
		assertTrue(repeat.getValue(Action.SMALL_ICON) instanceof ImageIcon);
		assertFalse(repeat.isEnabled());
		// ctrl R taken by the user for About is dropped from Repeat; Help has no shortcut
		assertEquals(KeyStroke.getKeyStroke("ctrl R"), model.getActionContext().getAction("About").getValue(Action.ACCELERATOR_KEY));
		assertNull(repeat.getValue(Action.ACCELERATOR_KEY));
		assertNull(model.getActionContext().getAction("Help").getValue(Action.ACCELERATOR_KEY));
		// An action with no resources of its own shows its name, here "Unknown".
		assertEquals("Unknown", new QuickAction(model, "Unknown", () -> true).getValue(Action.NAME));
	}

	/** The menu item of the main menu bar, by the texts of its menus */
	static JMenuItem menuItem(JMenuBar bar, String... texts) {
		// The texts are searched level by level: the first in the bar's components, each later one
		// in the components of the menu matched before, e.g. "View", "Panels", "Tree".
		Component[] components = bar.getComponents();
		JMenuItem item = null;
		for (String text : texts) {
			item = (JMenuItem) Stream.of(components).filter(c -> c instanceof JMenuItem && text.equals(((JMenuItem) c).getText()))
					.findFirst().orElseThrow(() -> new AssertionError("No menu item " + text));
			// A plain item leaves the components unchanged, so it must come last in the texts.
			if (item instanceof JMenu) {
				components = ((JMenu) item).getMenuComponents();
			}
		}
		return item;
	}

	private static JTextField searchField(Application app) {
		// The search field is editable, unlike the shortcut field of the Change shortcut dialog;
		// key presses are sent to it.
		return Ui.find(app.getMainFrame(), JTextField.class, f -> f.isEditable());
	}

	@Test
	void menuItemToolBarButtonAndShortcutRunTheirActionAndRepeatRunsTheLastOneAgain() throws Exception {
		app = Ui.startApp();
		Model model = app.getModel();
		// The action counter is read before each step, so each assertion checks that this step
		// raised it.
		int count = model.getIntParam("Application.ActionCount", 0);
		Ui.doClick(menuItem(app.getMainFrame().getJMenuBar(), "View", "Show details"));
		assertEquals("true", model.getParam("ShowDetails"));
		assertTrue(model.getIntParam("Application.ActionCount", 0) > count);
		count = model.getIntParam("Application.ActionCount", 0);

		Action showDetails = model.getActionContext().getAction("ShowDetails");
		Ui.doClick(Ui.find(app.getMainFrame(), JToggleButton.class, b -> b.getAction() == showDetails));
		assertEquals("false", model.getParam("ShowDetails"));
		assertTrue(model.getIntParam("Application.ActionCount", 0) > count);
		count = model.getIntParam("Application.ActionCount", 0);

		// ctrl R: Repeat performs ShowDetails again, and again, as it stays the last action
		Ui.press(searchField(app), KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK);
		assertEquals("true", model.getParam("ShowDetails"));
		assertTrue(model.getIntParam("Application.ActionCount", 0) > count);
		Ui.press(searchField(app), KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK);
		assertEquals("false", model.getParam("ShowDetails"));
		// Repeat does not become the last action itself, which is why the second ctrl R repeated
		// Show details and not Repeat.
		assertEquals(showDetails, model.getActionContext().getLastAction());

		// A value chosen in a menu is repeated with that value: Tree shown, then hidden again
		Ui.doClick(menuItem(app.getMainFrame().getJMenuBar(), "View", "Panels", "Tree"));
		assertEquals("0", model.getParam("Panels"));
		Ui.press(searchField(app), KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK);
		assertEquals("", model.getParam("Panels"));
	}

	private static Window waitForDialog(String title) throws Exception {
		return Ui.waitForWindow(w -> w instanceof JDialog && title.equals(((JDialog) w).getTitle()));
	}

	/** Open Change shortcut and choose the action of this name in the action chooser */
	private static Window openChangeShortcut(Application app, String actionName) throws Exception {
		// Ui.later keeps the test thread free while the dialog opens, then waitForDialog finds it
		// by title.
		Ui.later(() -> {
			menuItem(app.getMainFrame().getJMenuBar(), "Edit", "Change shortcut...").doClick();
			return null;
		});
		Window dialog = waitForDialog("Change shortcut...");
		// The select button is told apart by the "Default" value of its action.
		AbstractButton select = Ui.find(dialog, AbstractButton.class,
				b -> b.getAction() != null && "SelectAction".equals(b.getAction().getValue("Default")));
		Ui.later(() -> {
			select.doClick();
			return null;
		});
		Window chooser = waitForDialog("Select an action");
		JTree tree = Ui.find(chooser, JTree.class, t -> true);
		// The actions with a category, under their category, sorted
		List<String> categories = new ArrayList<>();
		Ui.onEdt(() -> {
			DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
			// Every leaf holds an Action; its parent's name must be its category, and the leaf
			// named actionName is selected.
			for (DefaultMutableTreeNode leaf = root.getFirstLeaf(); leaf != null; leaf = leaf.getNextLeaf()) {
				Action action = (Action) leaf.getUserObject();
				assertEquals(((DefaultMutableTreeNode) leaf.getParent()).getUserObject(), action.getValue(DefaultAction.CATEGORY));
				if (actionName.equals(action.getValue(Action.NAME))) {
					tree.setSelectionPath(new TreePath(leaf.getPath()));
				}
			}
			// Only the root's direct children are collected, so the list holds category names and
			// no actions.
			Collections.list(root.children()).forEach(node -> categories.add((String) ((DefaultMutableTreeNode) node).getUserObject()));
			return null;
		});
		assertEquals(List.of("Application", "Edit", "File", "Help", "View"), categories);
		Ui.click(chooser, "OK");
		return dialog;
	}

	private static JTextField shortcutField(Window dialog) {
		return Ui.find(dialog, JTextField.class, f -> !f.isEditable());
	}

	/** Press the keys in the shortcut field, answering the question about a shortcut already used */
	private static void pressAndAnswer(Window dialog, int keyCode, int modifiers, String answer) throws Exception {
		JTextField field = shortcutField(dialog);
		Ui.later(() -> {
			// The key press is built by hand with CHAR_UNDEFINED and sent straight to the field,
			// which shows the shortcut of the pressed key and modifiers.
			field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, keyCode,
					KeyEvent.CHAR_UNDEFINED));
			return null;
		});
		// Each call expects the conflict question: "No" keeps the old shortcut, "Yes" takes the
		// new one from Save preferences.
		Ui.click(waitForDialog("Shortcut already used"), answer);
	}

	@Test
	void changedShortcutAskedBeforeTakenSavedAndUsedAfterRestartThenRemoved() throws Exception {
		app = Ui.startApp();
		Window dialog = openChangeShortcut(app, "Repeat last action");
		JTextField field = shortcutField(dialog);
		assertEquals("ctrl R", Ui.onEdt(field::getText));
		// ctrl S belongs to Save preferences: refused, then taken
		pressAndAnswer(dialog, KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK, "No");
		assertEquals("ctrl R", Ui.onEdt(field::getText));
		pressAndAnswer(dialog, KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK, "Yes");
		assertEquals("ctrl S", Ui.onEdt(field::getText));
		Ui.click(dialog, "OK");
		Action repeat = app.getModel().getActionContext().getAction("Repeat");
		// The setting is written some time after OK, so the test polls up to 500 times every 10
		// ms, about 5 seconds, before checking the accelerator.
		for (int i = 0; i < 500 && app.getModel().getParam("Action.Repeat.accelerator").isEmpty(); i++) {
			Thread.sleep(10);
		}
		assertEquals(KeyStroke.getKeyStroke("ctrl S"), repeat.getValue(Action.ACCELERATOR_KEY));
		close();

		// After a restart ctrl S repeats the last action, and Save preferences lost its shortcut
		app = new ExampleApp();
		// The start-up windows are turned off so that no dialog opens over the restarted main
		// frame.
		app.init(new String[] { "-TipOfTheDay.ShowAtStartUp:false", "-WelcomeVideos.ShowAtStartUp:false" });
		Application restarted = Ui.showApp(app);
		Model model = restarted.getModel();
		assertNull(model.getActionContext().getAction("savePreferences").getValue(Action.ACCELERATOR_KEY));
		Ui.doClick(menuItem(restarted.getMainFrame().getJMenuBar(), "View", "Show details"));
		// Show details was just turned on, so repeating it with ctrl S turns it back off.
		Ui.press(searchField(restarted), KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK);
		assertEquals("false", model.getParam("ShowDetails"));

		// Shift+Delete removes the shortcut
		dialog = openChangeShortcut(restarted, "Repeat last action");
		Ui.press(shortcutField(dialog), KeyEvent.VK_DELETE, InputEvent.SHIFT_DOWN_MASK);
		Ui.click(dialog, "OK");
		// "<empty>" is the saved value of a removed shortcut, the same value the first test passes
		// as an argument.
		for (int i = 0; i < 500 && !"<empty>".equals(model.getParam("Action.Repeat.accelerator")); i++) {
			Thread.sleep(10);
		}
		assertEquals("<empty>", model.getParam("Action.Repeat.accelerator"));
		assertNull(menuItem(restarted.getMainFrame().getJMenuBar(), "Edit", "Repeat last action").getAccelerator());
	}
}
