/*
 * Builds a small framework application whose panel holds a search field, a unit combo box and a
 * yes/no component, each bound to a model setting by its key. Both getMenuBar and getToolBar get
 * their actions through registerActions, which fills the model's action context on the first call
 * only. The menus and the tool bar then name those actions by id. main passes the start-up
 * arguments to startUpApplication.
 */
package com.quabelix.example;

import com.quabelix.actions.ChangeShortcutAction;
import com.quabelix.actions.TreeNodeEditorAction;
import com.quabelix.model.Model;
import com.quabelix.ui.Application;
import com.quabelix.ui.ApplicationActions;
import com.quabelix.ui.components.AdvancedTextField;
import com.quabelix.ui.components.BookmarkEditor;
import com.quabelix.ui.components.DesktopUtils;
import com.quabelix.ui.components.ParamComponentFactory;

import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JToolBar;

import net.miginfocom.swing.MigLayout;

/**
 * A short application that starts the framework and reaches its jobs.
 */
public class ExampleApp extends Application {

	/**
	 * Set by the first registerActions call, so the registrations run once even though the menu
	 * bar and the tool bar both ask for the actions, in either order.
	 */
	private boolean actionsRegistered;

	public static void main(String... args) {
		startUpApplication(args);
	}

	@Override
	protected JPanel createUserInterface() {
		Model model = getModel();
		// Two columns per row: a label, then a field that grows and fills the width; the yes/no
		// component spans the whole row.
		JPanel panel = new JPanel(new MigLayout("wrap 2", "[][grow,fill]"));
		panel.setName("ExamplePanel");
		panel.add(new JLabel(model.getRscString("ExamplePanel.Search.text")));
		panel.add(new AdvancedTextField(model, "Search"));
		panel.add(new JLabel(model.getRscString("ExamplePanel.Unit.text")));
		panel.add(ParamComponentFactory.getComboBox(model, "Unit", "mm", "cm", "in"));
		panel.add(ParamComponentFactory.getYesNoComponent(model, "ShowDetails"), "span");
		return panel;
	}

	@Override
	public JMenuBar getMenuBar() {
		// Registers the actions before any menu names them, since the menu bar may be asked for
		// before the tool bar.
		ApplicationActions actions = registerActions();
		JMenuBar bar = new JMenuBar();
		bar.add(actions.createFileMenu("loadPreferences", "savePreferences"));
		bar.add(actions.createMenu("Edit", "Repeat", "", "ChangeShortcut", "FavoritesEditor", "BookmarksEditor"));
		bar.add(actions.createMenu("View", "ShowDetails", "Unit", "Panels"));
		bar.add(actions.createHelpMenu(new String[0]));
		return bar;
	}

	@Override
	public JToolBar getToolBar() {
		return registerActions().createToolBar("savePreferences", "", "Repeat", "ShowDetails", "Unit", "<->", "[Help|About]");
	}

	private ApplicationActions registerActions() {
		Model model = getModel();
		ApplicationActions actions = model.getActionContext();
		if (!actionsRegistered) {
			// Set before the registrations, so a later call returns the same context without
			// registering anything again.
			actionsRegistered = true;
			actions.registerDefaultActions();
			actions.createReflectionAction(actions, "loadPreferences", "savePreferences");
			new ChangeShortcutAction(model);
			new TreeNodeEditorAction(model, "Favorites");
			// Choosing a bookmark opens its value with DesktopUtils.browse.
			BookmarkEditor.createTreeNodeEditorAction(model, "Bookmarks", bookmark -> DesktopUtils.browse(bookmark.getValue()));
			// The returned actions are not kept; these calls run before the View menu and the tool
			// bar list ShowDetails, Unit and Panels.
			actions.getPropertyAction("ShowDetails");
			actions.getPropertyAction("Unit");
			actions.getPropertyAction("Panels");
		}
		return actions;
	}
}
