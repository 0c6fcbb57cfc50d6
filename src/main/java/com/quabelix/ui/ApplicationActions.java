package com.quabelix.ui;

import com.quabelix.actions.ActionFunction;
import com.quabelix.actions.NodeAction;
import com.quabelix.actions.PropertyAction;
import com.quabelix.actions.QuickAction;
import com.quabelix.actions.RepeatAction;
import com.quabelix.actions.ShowDialogAction;
import com.quabelix.io.JFileChooserUtils;
import com.quabelix.io.LogManager;
import com.quabelix.io.URLUtils;
import com.quabelix.model.Model;
import com.quabelix.model.Node;
import com.quabelix.ui.components.AboutPanel;
import com.quabelix.ui.components.ComponentFactory;
import com.quabelix.ui.components.DesktopUtils;
import com.quabelix.ui.components.ParamComponentFactory;
import com.quabelix.ui.components.TipOfTheDayPanel;
import com.quabelix.ui.components.WelcomeVideos;
import com.quabelix.ui.settings.SettingsPanel;
import com.quabelix.util.StringUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionListener;

import jiconfont.swing.IconFactory;
import jiconfont.swing.LazyIcon;

/**
 * Application actions manager
 * 
 * Creates menus and tool and action bars. Also takes care to refresh icons with
 * a repaint color if needed.
 * 
 */
public class ApplicationActions {

	private final Model model;
	private final ActionMap actionMap;
	private Action lastAction;
	private Map<String, String> definedShortcuts;

	public ApplicationActions(Model model) {
		this.model = model;
		this.actionMap = new ActionMap();
		// Keys not found here fall back to the parent model's actions through the ActionMap parent
		// chain.
		if (model.getParent() != null) {
			ActionMap parentActionMap = model.getParent().getActionContext().getActionMap();
			actionMap.setParent(parentActionMap);
		}
	}

	public ActionMap getActionMap() {
		return actionMap;
	}

	/**
	 * Add actions with default name
	 * 
	 * @param actions
	 */
	public void addActions(Action... actions) {
		for (Action action : actions) {
			if (action != null && action.getValue("Default") != null) {
				String defaultName = (String) action.getValue("Default");
				addAction(defaultName, action);
			}
		}
	}

	/**
	 * Add an action to the actions list
	 * 
	 * @param key
	 * @param action
	 */
	public void addAction(String key, Action action) {
		// The first registration wins. ActionMap.get also searches the parent map, so a key
		// defined in the parent model blocks a local one.
		if (actionMap.get(key) == null) {
			actionMap.put(key, action);
		}
	}

	/**
	 * Get the registered action with the given key
	 */
	public Action getAction(String key) {
		Action action = actionMap.get(key);
		return action;
	}

	/**
	 * Get an action associated with a method
	 * 
	 * @param key
	 * @param method
	 * @return
	 */
	public Action getAction(String key, ActionFunction method) {
		// An existing action under this key, here or in the parent map, takes precedence; the
		// function is only used when the key is unmapped.
		Action action = actionMap.get(key);
		if (action == null) {
			action = new QuickAction(model, key, method);
		}
		return action;
	}

	/**
	 * Get the actions associated to methods
	 * 
	 * @param actions
	 */
	public void registerActions(Map<String, ActionFunction> actions) {
		for (Map.Entry<String, ActionFunction> action : actions.entrySet()) {
			getAction(action.getKey(), action.getValue());
		}
	}

	/**
	 * Register all default actions
	 */
	public void registerDefaultActions() {
		getShowDialogAction("Settings", () -> new SettingsPanel(model));
		if (!model.getApp().isApplet()) {
			Action quitAction = getAction("Exit", model.getApp()::exit);
			// Under CheerpJ the exit action is registered but disabled.
			if (UIUtils.IS_CHEERPJ) {
				quitAction.setEnabled(false);
			}
		}
		getBrowseAction("Help");
		getBrowseAction("Homepage");
		// The About and Settings actions use the same keys that createHelpMenu and createFileMenu
		// look up, so those menus reuse these instances.
		getShowDialogAction("About", () -> new AboutPanel(model));
		if (TipOfTheDayPanel.hasTipOfTheDay(model)) {
			getShowDialogAction("ShowTipOfTheDay", () -> new TipOfTheDayPanel(model));
		}
		if (!model.getApp().isPro() && !model.getRscString("Action.ProLink.url").isEmpty()
				&& !model.getApp().isFromStore()) {
			getBrowseAction("ProLink");
		}
		WelcomeVideos.getVideoActions(model);
		new RepeatAction(model);
	}

	/**
	 * Create some actions that use a reflection to find the class method. The
	 * reflection actions must return a boolean and the action name is the name of
	 * the called class method
	 * 
	 * @param names
	 */
	public void createReflectionAction(final Object reference, String... names) {
		for (final String name : names) {
			if (name.isEmpty() || name.equals("<->")) {
				continue;
			}
			getReflectionAction(reference, name);
		}
	}

	/**
	 * Create a reflection action
	 * 
	 * @param reference The object reference
	 * @param name      The method name
	 * @return the reflection action
	 */
	public Action getReflectionAction(final Object reference, String name) {
		Action action = actionMap.get(name);
		if (action == null) {
			action = getAction(name, () -> {
				try {
					// The method is looked up on every call and must be declared on the runtime
					// class itself, take no arguments and return boolean. Any failure is logged
					// and counts as false.
					Method m = reference.getClass().getDeclaredMethod(name);
					return (boolean) m.invoke(reference);
				} catch (Exception e) {
					LogManager.logError(e);
				}
				return false;
			});
		}
		return action;
	}

	/**
	 * Create an action that will show a dialog panel when trigger
	 * 
	 * @param actionKey
	 * @param dialogPanel
	 * @return
	 */
	public Action getShowDialogAction(String actionKey, Supplier<JPanel> dialogPanel) {
		Action action = actionMap.get(actionKey);
		if (action == null) {
			action = new ShowDialogAction(model, actionKey, dialogPanel);
			actionMap.put(actionKey, action);
		}
		return action;
	}

	/**
	 * Create an action to show a URL in a web browser
	 * 
	 * @param actionKey
	 * @return
	 */
	public Action getBrowseAction(String actionKey) {
		String url = model.getRscString("Action." + actionKey + ".url");
		// On macOS a non-empty ".mac.url" resource replaces the default URL.
		if (UIUtils.IS_MAC_OS && !model.getRscString("Action." + actionKey + ".mac.url").isEmpty()) {
			url = model.getRscString("Action." + actionKey + ".mac.url");
		}
		return getBrowseAction(actionKey, url);
	}

	/**
	 * Create an action to show a URL in a web browser
	 * 
	 * @param actionKey
	 * @param inputUrl
	 * @return
	 */
	public Action getBrowseAction(String actionKey, String inputUrl) {
		Action action = actionMap.get(actionKey);
		if (action == null) {
			// A URL that is not full is treated as a path on the Application.Website host, reached
			// over https.
			final String url = URLUtils.isFullUrl(inputUrl) ? inputUrl
					: "https://" + model.getRscString("Application.Website") + inputUrl;
			ActionFunction actionFunction = () -> DesktopUtils.browse(url);
			action = new QuickAction(model, actionKey, actionFunction);
		}
		return action;
	}

	/**
	 * Create an action to explore the file location on the file system
	 * 
	 * @param location
	 * @return the new action
	 */
	public Action getExploreAction(final File location) {
		// The action is named by the absolute path and is not registered in the action map.
		return new AbstractAction(location.getAbsolutePath()) {

			@Override
			public final void actionPerformed(ActionEvent ae) {
				DesktopUtils.explore(location);
			}
		};
	}

	/**
	 * Get a map of every shortcut defined by an action ("shortcut -> actionName"),
	 * only the ones defined with actionName.accelerator
	 * 
	 * @return every shortcut defined
	 */
	public Map<String, String> getDefinedShortcuts() {
		// The result is cached on the first call, so settings changed afterwards are not seen
		// here.
		if (definedShortcuts != null) {
			return definedShortcuts;
		}
		definedShortcuts = new HashMap<>();
		for (Map.Entry<?, ?> actionShortcut : model.getSettings().entrySet()) {
			// Every settings key and value is cast to String; any other type throws
			// ClassCastException.
			String key = (String) actionShortcut.getKey();
			if (!key.startsWith("Action.") || !key.endsWith(".accelerator")) {
				continue;
			}
			// "Action.Save.accelerator" yields "Save". The map is keyed by shortcut, so two
			// actions with the same shortcut keep only the one iterated last.
			String actionDefinedName = StringUtils.stringBetween(key, "Action.", ".accelerator");
			String shortcut = (String) actionShortcut.getValue();
			definedShortcuts.put(shortcut, actionDefinedName);
		}
		return definedShortcuts;
	}

	/**
	 * Get the action that has the associated shortcut
	 * 
	 * @param shortcut
	 * @return the associated action for the shortcut
	 */
	public Action getActionForShortcut(String shortcut) {
		// keys() lists only this map's own keys, so actions inherited from the parent map are not
		// searched.
		for (Object key : actionMap.keys()) {
			Action action = actionMap.get(key);
			KeyStroke accelerator = (KeyStroke) action.getValue("AcceleratorKey");
			if (accelerator != null && EventUtils.toShortcut(accelerator).equals(shortcut)) {
				return action;
			}
		}
		return null;
	}

	/**
	 * Activate accelerator listeners for any action that has an accelerator.
	 * 
	 * Only bindings were the keystroke is not already defined in the menu bar are
	 * activated.
	 */
	public void activateAcceleratorForDefinedShortcuts() {
		JMenuBar menuBar = model.getApp().getMenuBar();
		List<String> existingShortcuts = new ArrayList<>();
		if (menuBar != null) {
			existingShortcuts.addAll(getMenuShortcuts(menuBar.getSubElements()));
		}
		for (Map.Entry<String, String> actionShortcut : getDefinedShortcuts().entrySet()) {
			// Shortcuts already carried by a menu item are skipped, because the menu bar already
			// reacts to them.
			if (existingShortcuts.contains(actionShortcut.getKey())) {
				continue;
			}
			activateAcceleratorForActions(actionShortcut.getValue());
		}
	}

	/**
	 * Return the accelerator for all sub items in the menus
	 * 
	 * @param menus
	 * @return the list of all accelerators
	 */
	private List<String> getMenuShortcuts(MenuElement... menus) {
		List<String> shortcuts = new ArrayList<>();
		if (menus == null) {
			return shortcuts;
		}
		for (MenuElement menu : menus) {
			if (menu instanceof JMenuItem && ((JMenuItem) menu).getAccelerator() != null) {
				shortcuts.add(EventUtils.toShortcut(((JMenuItem) menu).getAccelerator()));
			}
			shortcuts.addAll(getMenuShortcuts(menu.getSubElements()));
		}
		return shortcuts;
	}

	/**
	 * Create a minimal menu bar with Help menu
	 * 
	 * @return
	 */
	public JMenuBar createMinimalMenuBar() {
		JMenuBar menuBar = new JMenuBar();
		JMenu fileMenu = createFileMenu(new String[0]);
		// Even with no names the file menu may hold Settings and Exit; it is left out only when
		// both were taken natively.
		if (fileMenu.getItemCount() > 0) {
			menuBar.add(fileMenu);
		}
		menuBar.add(createHelpMenu(new String[0]));
		repaintIcons(menuBar);
		return menuBar;
	}

	/**
	 * Create a menu using the resource file
	 *
	 * @param defaultName
	 * @param actionNames This paramater is using varags.
	 */
	public JMenu createMenu(String defaultName, String... actionNames) {
		List<Action> actions = new ArrayList<>();
		for (String actionName : actionNames) {
			Action action = getAction(actionName);
			// An empty name with no action adds null, which becomes a separator. Missing non-empty
			// names are logged and skipped.
			if (action == null && !actionName.isEmpty()) {
				LogManager.logInfo("Missing action: " + actionName);
			} else {
				actions.add(action);
			}
		}
		return createMenu(defaultName, actions.toArray(Action[]::new));
	}

	/**
	 * Create a menu using the resource file
	 *
	 * @param defaultName
	 * @param actions     This paramater is using a list or array.
	 * @return
	 */
	public JMenu createMenu(String defaultName, Action... actions) {
		JMenu menu = createResourceMenu(defaultName);
		for (Action action : actions) {
			addMenuAction(menu, action);
		}
		return menu;
	}

	/**
	 * Add an action to a menu
	 * 
	 * @param menu
	 * @param action
	 * @return the new menu item added
	 */
	private JMenuItem addMenuAction(JMenu menu, Action action) {
		JMenuItem menuItem = null;
		if (action == null) {
			menu.addSeparator();
		} else if (action instanceof PropertyAction) {
			menuItem = createMenuItem((PropertyAction) action);
			menu.add(menuItem);
		} else if (action instanceof NodeAction) {
			JMenu subMenu = createMenu((NodeAction) action);
			menuItem = menu.add(subMenu);
		} else {
			// Native menu action
			if (!handleNativeAction(action)) {
				menuItem = menu.add(action);
			}
		}
		addMnemonic(menu, menuItem, action);
		return menuItem;
	}

	/**
	 * Check if the action can be directly handled by Java about, quit or preference
	 * 
	 * @param action
	 * @return
	 */
	private boolean handleNativeAction(Action action) {
		String defaultName = (String) action.getValue("Default");
		if (defaultName == null) {
			return false;
		}
		// Returning true for Exit in an applet leaves the quit action out of the menu altogether.
		if (defaultName.equals("Exit") && model.getApp().isApplet()) {
			return true; // Remove Quit action for an applet without trying to add a native one
		}
		boolean added = false;
		if (UIUtils.IS_MAC_OS && !model.getApp().isApplet() && StringUtils.equalsAny(defaultName, "About", "Exit")) {
			if (defaultName.equals("About")) {
				added = DesktopUtils.setAboutHandler(model, action);
			} else if (defaultName.equals("Exit")) {
				added = DesktopUtils.setQuitHandler(action);
			}
		}
		// Settings is passed to the native preferences handler, but its result is ignored and
		// false is returned, so Settings is also added to the menu.
		if (UIUtils.IS_MAC_OS && !model.getApp().isApplet() && defaultName.equals("Settings")) {
			DesktopUtils.setPreferencesHandler(model, action); // Add this action to the Preference menu
		}
		return added;
	}

	/**
	 * Create a menu using the translation resources
	 * 
	 * @param name Default menu name
	 *
	 * @return the new menu
	 */
	private JMenu createResourceMenu(String name) {
		String translation = model.getRscString("Menu." + name + ".text");
		if (translation.isEmpty()) {
			// No translation for this menu, create a dummy one
			LogManager.logInfo("Missing menu text for " + name);
			translation = name;
		}
		String mnemonic = model.getRscString("Menu." + name + ".mnemonic");
		// The menu name must not be empty when there is no mnemonic resource, or charAt(0) throws.
		// The mnemonic is stored in "Mnemonics" so that items added later pick a different letter.
		char key = mnemonic.isEmpty() ? translation.charAt(0) : mnemonic.charAt(0);
		JMenu menu = new JMenu(translation);
		menu.setMnemonic(key);
		List<Integer> mnemonics = new ArrayList<>();
		mnemonics.add((int) Character.toUpperCase(key)); // Disallow this mnemonic
		menu.putClientProperty("Mnemonics", mnemonics);
		return menu;
	}

	/**
	 * Add a unique mnemonic to a menu item
	 * 
	 * @param menu
	 * @param menuItem
	 * @param action
	 */
	private static void addMnemonic(JMenu menu, JMenuItem menuItem, Action action) {
		if (menuItem == null) {
			return;
		}
		@SuppressWarnings("unchecked")
		List<Integer> mnemonics = (List<Integer>) menu.getClientProperty("Mnemonics");
		if (mnemonics == null) {
			mnemonics = new ArrayList<>();
			menu.putClientProperty("Mnemonics", mnemonics);
		}
		// An action that defines its own mnemonic keeps it; it is only recorded so later items
		// avoid it.
		if (action != null && action.getValue(Action.MNEMONIC_KEY) != null) {
			int actionMnemonic = (Integer) action.getValue(Action.MNEMONIC_KEY);
			mnemonics.add(actionMnemonic);
			return;
		}
		String menuText = menuItem.getText();
		if (menuText.isBlank()) {
			return;
		}
		// Takes the first non-space character not yet used in this menu. The comparison is in upper
		// case, as setMnemonic maps 'f' and 'F' to the same key. For a menu with mnemonic 'F', "Find"
		// gets 'i' and then "Format" gets 'o'.
		for (char c : menuText.toCharArray()) {
			if (c != ' ' && !mnemonics.contains((int) Character.toUpperCase(c))) {
				menuItem.setMnemonic(c);
				mnemonics.add((int) Character.toUpperCase(c));
				break;
			}
		}
	}

	public void repaintIcons(final MenuElement menu) {
		boolean menuBar = menu instanceof JMenuBar;
		Color repaintColorMenuIcon = LookAndFeelManager.getRepaintMenuIconColor(model, menuBar);
		repaintMenuIcons(menu, repaintColorMenuIcon);
	}

	/**
	 * Repaint icon for the menu
	 *
	 * @param menu
	 * @param repaintColorMenuIcon
	 */
	private void repaintMenuIcons(MenuElement menu, Color repaintColorMenuIcon) {
		if (repaintColorMenuIcon == null) {
			return;
		}
		for (MenuElement menuElement : menu.getSubElements()) {
			// The classes are compared exactly because JMenu is itself a JMenuItem. A JMenu's sub
			// element is its JPopupMenu, so both must be walked to reach the items. A JMenu
			// subclass is treated as an item and only its own icon is replaced.
			if (menuElement.getClass().equals(JMenu.class) || menuElement.getClass().equals(JPopupMenu.class)) {
				repaintMenuIcons(menuElement, repaintColorMenuIcon);
			} else if (menuElement instanceof JMenuItem) {
				JMenuItem menuItem = (JMenuItem) menuElement;
				repaintMenuItemIcon(menuItem, repaintColorMenuIcon);
			}
		}
	}

	/**
	 * Create menu item icon depending the color
	 * 
	 * @param menuItem
	 * @param replacementColor
	 */
	private void repaintMenuItemIcon(JMenuItem menuItem, Color replacementColor) {
		ImageIcon newIcon = createActionIcon(menuItem.getAction(), replacementColor);
		if (newIcon != null) {
			menuItem.setIcon(newIcon);
		}
	}

	public void repaintIcons(final JToolBar toolBar) {
		Color repaintColorToolBarIcon = LookAndFeelManager.getRepaintToolBarIconColor();
		if (repaintColorToolBarIcon == null) {
			return;
		}
		for (Component component : toolBar.getComponents()) {
			if (!(component instanceof JButton)) {
				continue;
			} else if (((JButton) component).getAction() == null) {
				continue;
			}
			ImageIcon icon = createActionIcon(((JButton) component).getAction(), repaintColorToolBarIcon);
			if (icon != null) {
				((JButton) component).setIcon(icon);
			}
		}
	}

	/**
	 * Create font action icon with a color
	 * 
	 * @param action
	 * @param color
	 * @return the new icon
	 */
	private ImageIcon createActionIcon(Action action, Color color) {
		if (action == null || color == null) {
			return null;
		}
		String icon = model.getRscString("Action." + action.getValue("Default") + ".icon");
		// Only font icons are recoloured. Empty names, image files and icons that already carry a
		// colour ("|#" or ";#") keep their icon, and null is returned.
		if (!icon.isEmpty() && !icon.contains("|#") && !icon.contains(";#")
				&& !StringUtils.endsWithAny(icon, ".gif", ".jpg", ".png")) {
			// Font icons get the colour appended to each comma-separated part. With icon "A,B" and
			// colour text C, the resource becomes "A,B|C" and then "A|C,B|C". An icon that already
			// has a "|" option takes ";" instead, e.g. "A|20" becomes "A|20;C".
			String resource = icon + (icon.contains("|") ? ";" : "|") + ColorUtils.colorToString(color);
			// The icon size follows the font zoom, e.g. ZoomFonts 2 gives 18.
			int size = model.getIntParam("ZoomFonts", 0) + 16;
			ImageIcon fontIcon = IconFactory.buildLazyFontIcon(
					resource.replace(",", "|" + ColorUtils.colorToString(color) + ","), size);
			return fontIcon;
		}
		return null;
	}

	/**
	 * Create a standard file menu
	 * 
	 * @param actionNames The names of the actions to be added to the file menu
	 */
	public JMenu createFileMenu(String... actionNames) {
		Action[] actions = new Action[actionNames.length];
		for (int i = 0; i < actionNames.length; i++) {
			actions[i] = getAction(actionNames[i]);
		}
		return createFileMenu(actions);
	}

	/**
	 * Create a standard file menu
	 * 
	 * @param actions The actions to be added to the file menu
	 */
	public JMenu createFileMenu(Action... actions) {
		JMenu fileMenu = createMenu("File", actions);

		// Add settings (only if the system preference are not handled)
		Action settingAction = getShowDialogAction("Settings", () -> new SettingsPanel(model));
		// Settings and Exit go into the menu only when no native handler takes them. The separator
		// is added only if the menu already has items, so it never opens the menu.
		boolean handled = DesktopUtils.setPreferencesHandler(model, settingAction);
		if (!handled) {
			if (fileMenu.getItemCount() > 0) {
				fileMenu.addSeparator();
			}
			fileMenu.add(settingAction);
		}

		// Add quit action (only if system quit is not handled)
		if (!model.getApp().isApplet()) {
			Action quitAction = getAction("Exit", model.getApp()::exit);
			if (UIUtils.IS_CHEERPJ) {
				quitAction.setEnabled(false);
			}
			handled = DesktopUtils.setQuitHandler(quitAction);
			if (!handled) {
				if (fileMenu.getItemCount() > 0) {
					fileMenu.addSeparator();
				}
				fileMenu.add(quitAction);
			}
		}
		return fileMenu;
	}

	/**
	 * Load application parameters
	 *
	 */
	public boolean loadPreferences() throws IOException {
		File file = null;
		JFileChooser chooser = JFileChooserUtils.showFileChooser(model, true, false, new String[] { "ini" },
				"Preferences (*.ini)", new File(System.getProperty("user.dir")));
		if (chooser != null) {
			file = chooser.getSelectedFile();
			model.loadSettings(file);
		}
		// Returns true once a file was chosen and loaded; a cancelled chooser loads nothing.
		return chooser != null;
	}

	/**
	 * Save application parameters
	 */
	public boolean savePreferences() throws IOException {
		File file = JFileChooserUtils.showSaveDialog(model, new String[] { "ini" }, "Preferences (*.ini)",
				new File(System.getProperty("user.dir")));
		if (file != null) {
			model.saveSettings(file);
		}
		return file != null;
	}

	/**
	 * Create a standard help menu with some default actions (with extra actions if
	 * any provided and/or about at the end)
	 * 
	 * @param actionNames The names of the actions to be added to the help menu
	 * 
	 * @return the help menu
	 */
	public JMenu createHelpMenu(String... actionNames) {
		Action[] actions = new Action[actionNames.length];
		for (int i = 0; i < actionNames.length; i++) {
			actions[i] = getAction(actionNames[i]);
		}
		return createHelpMenu(actions);
	}

	/**
	 * Create a standard help menu with some default actions (with extra actions if
	 * any provided and/or about at the end)
	 * 
	 * @param actions The action to be added to the help menu
	 * 
	 * @return the help menu
	 */
	public JMenu createHelpMenu(Action... actions) {
		// The order is fixed: Help, Homepage, ProLink, tip of the day, videos, caller actions,
		// then About last. Unlike registerDefaultActions, ProLink does not check isFromStore here.
		JMenu helpMenu = createResourceMenu("Help");
		Action helpAction = getBrowseAction("Help");
		helpMenu.add(helpAction);
		Action homepageAction = getBrowseAction("Homepage");
		helpMenu.add(homepageAction);
		if (!model.getApp().isPro() && !model.getRscString("Action.ProLink.url").isEmpty()) {
			helpMenu.add(getBrowseAction("ProLink"));
		}
		if (TipOfTheDayPanel.hasTipOfTheDay(model)) {
			helpMenu.add(getShowDialogAction("ShowTipOfTheDay", () -> new TipOfTheDayPanel(model)));
		}
		List<Action> videoActions = WelcomeVideos.getVideoActions(model);
		// A single video is added inline; two or more go into a "Videos" submenu.
		if (videoActions.size() == 1) {
			helpMenu.add(videoActions.get(0));
		} else if (videoActions.size() > 1) {
			JMenu videoMenu = createMenu("Videos", videoActions.toArray(Action[]::new));
			helpMenu.add(videoMenu);
		}
		for (Action action : actions) {
			// A null entry from the caller becomes a separator.
			if (action == null) {
				helpMenu.addSeparator();
			} else {
				helpMenu.add(action);
			}
		}

		// Add show About panel (if About is not handled natively)
		Action aboutAction = getShowDialogAction("About", () -> new AboutPanel(model));
		boolean handled = DesktopUtils.setAboutHandler(model, aboutAction);
		if (!handled) {
			helpMenu.add(aboutAction);
		}
		return helpMenu;
	}

	public Action getPropertyAction(String propertyName) {
		Action action = actionMap.get(propertyName);
		if (action == null) {
			action = new PropertyAction(model, propertyName);
			actionMap.put(propertyName, action);
		}
		return action;
	}

	public JMenuItem createMenuItem(PropertyAction action) {
		if (action.isYesNo()) {
			return new JCheckBoxMenuItem(action);
		} else {
			return ParamComponentFactory.createMenu(model, action);
		}
	}

	public JMenuBar createMenuBar(Node<Action> menuNodes) {
		JMenuBar menuBar = new JMenuBar();
		// Only Node elements become menus; anything else is logged and dropped.
		for (Object element : menuNodes.getElements()) {
			if (element instanceof Node) {
				menuBar.add(createMenu((Node<Action>) element));
			} else {
				LogManager.logInfo("Invalid menu bar menu: " + element);
			}
		}
		return menuBar;
	}

	public JMenu createMenu(NodeAction nodeAction) {
		JMenu menu = new JMenu((String) nodeAction.getValue(Action.NAME));
		Icon icon = (Icon) nodeAction.getValue(Action.SMALL_ICON);
		if (icon != null) {
			menu.setIcon(icon);
		}
		Node<Action> nodes = nodeAction.getActions();
		addNodeElements(menu, nodes);
		// The menu is rebuilt whenever the property named after the node changes. Each call adds
		// another listener.
		PropertyChangeListener pcl = event -> {
			menu.removeAll();
			addNodeElements(menu, nodeAction.getActions());
		};
		model.getChangeListener().addPropertyChangeListener(nodes.getName(), pcl);
		return menu;
	}

	public JMenu createMenu(Node<Action> node) {
		JMenu menu = createResourceMenu(node.getName());
		addNodeElements(menu, node);
		return menu;
	}

	private void addNodeElements(JMenu menu, Node<Action> nodes) {
		for (Object element : nodes.getElements()) {
			if (element == null) {
				menu.addSeparator();
			} else if (element instanceof Node) {
				addMnemonic(menu, menu.add(createMenu((Node<Action>) element)), null);
			} else {
				addMenuAction(menu, ((Action) element));
			}
		}
	}

	/**
	 * Create a standard tool bar from a list of actions identified with their ids.
	 * 
	 * Use an empty id to insert a separator in the toolbar and "<->" for a glue.
	 * You can create a drop down button with [action1|action2] format
	 * 
	 * @param ids the list of actions to be registered in the toolbar
	 * 
	 * @return the new created tool bar
	 */
	public JToolBar createToolBar(Object... ids) {
		return createToolBarWithText(false, ids);
	}

	/**
	 * Create a toolbar with buttons with text or not
	 * 
	 * @param showText is there text on buttons or not
	 * @param ids      the list of actions to be registered in the toolbar
	 * @return
	 */
	public JToolBar createToolBarWithText(boolean showText, Object... ids) {
		JToolBar toolbar = new JToolBar();
		toolbar.setOpaque(false);
		if (model.getBoolParam("HideAtTitleBar") && !model.getApp().isApplet()) {
			// 70 pixels are kept free at the start for the window buttons when the toolbar sits in
			// the title bar, and the toolbar must not be dragged away from there.
			toolbar.add(Box.createHorizontalStrut(70)); // Leave space for MacOS buttons
			toolbar.setFloatable(false);
		}
		addToToolBar(toolbar, showText, ids);
		repaintIcons(toolbar);
		return toolbar;
	}

	/**
	 * Add a set of IDs ("Action.xxx.name" or action name) to a toolbar
	 * 
	 * @param toolBar
	 * @param showText
	 * @param ids
	 */
	@SuppressWarnings("null")
	public void addToToolBar(JToolBar toolBar, boolean showText, Object... ids) {
		toolBar.invalidate();
		for (Object id : ids) {
			// The checks run in order: null or "" gives a separator, "<->" gives glue, then the
			// dropdown pattern, then a plain action. Ids of any other type are silently ignored.
			if (id == null || "".equals(id)) {
				toolBar.addSeparator();
			} else if ("<->".equals(id)) {
				toolBar.add(Box.createHorizontalGlue());
			} else if (id instanceof String && ((String) id).matches("\\[.+\\|.+\\]")) {
				addComponentToToolBar(toolBar, createButtonWithDropdown((String) id));
			} else if (id instanceof String || id instanceof Action) {
				Action action;
				if (id instanceof Action) {
					action = (Action) id;
				} else {
					action = actionMap.get(id);
				}
				if (action == null) {
					LogManager.logInfo("Tool bar action not found: " + id);
					continue;
				}

				AbstractButton button;
				JComponent component;
				if (action instanceof NodeAction) {
					button = createButtonWithDropdown((NodeAction) action);
					toolBar.add(button);
				} else if (action instanceof PropertyAction) {
					PropertyAction propAction = (PropertyAction) action;
					if (propAction.isYesNo()) {
						button = createButton(propAction);
						toolBar.add(button);
					} else {
						component = ParamComponentFactory.createButtonWithDropdown(propAction);
						toolBar.add(component);
						// The first child of the dropdown component is taken as its button.
						button = (AbstractButton) component.getComponent(0);
					}
				} else {
					button = toolBar.add(action);
				}
				if (showText) {
					button.setHideActionText(false);
					button.setToolTipText((String) action.getValue(Action.SHORT_DESCRIPTION));
				} else {
					if (LookAndFeelManager.isIntelliJLnF()) {
						ComponentFactory.decorateIntelliJButton(button);
					}
					button.setToolTipText((String) action.getValue(Action.NAME));
				}
				// The shortcut is appended to the tooltip, e.g. "Save [ctrl S]", or stands alone
				// as "[ctrl S]" when there is no tooltip.
				String shortcutText = getShortcutText(action);
				if (StringUtils.isNotBlank(shortcutText)) {
					if (StringUtils.isBlank(button.getToolTipText())) {
						button.setToolTipText("[" + shortcutText + "]");
					} else {
						button.setToolTipText(button.getToolTipText() + " [" + shortcutText + "]");
					}
				}
				if (model.getBoolParam("Window.Transparent")) {
					// An alpha of 1 keeps the background almost invisible on a transparent window.
					button.setBackground(new Color(255, 255, 255, 1));
				}
				// Toolbar buttons never keep a mnemonic from their action.
				button.setMnemonic(0);
				toolBar.addSeparator(new Dimension(2, 0));
			} else if (id instanceof JComponent) {
				addComponentToToolBar(toolBar, (JComponent) id);
			}
		}
		toolBar.revalidate();
	}

	/**
	 * Get a button with the status of the property action
	 * 
	 * @param propertyAction
	 * @return the new button
	 */
	public AbstractButton createButton(PropertyAction propertyAction) {
		JToggleButton button = new JToggleButton(propertyAction);
		button.setBorderPainted(true);
		Action action = button.getAction();

		// Use a border to display the selected status
		Border border = BorderFactory.createLoweredBevelBorder();
		// The unselected border comes from a fresh toggle button, so it matches the current look
		// and feel.
		Border otherBorder = new JToggleButton().getBorder();
		button.setBorder(Boolean.TRUE.equals(action.getValue(Action.SELECTED_KEY)) ? border : otherBorder);
		applyIntelliJToggleColors(button);
		// The border and colours follow SELECTED_KEY changes on the action, so any button sharing
		// the action updates as well.
		action.addPropertyChangeListener(event -> {
			if (event.getPropertyName().equals(Action.SELECTED_KEY)) {
				button.setBorder(((boolean) event.getNewValue()) ? border : otherBorder);
				applyIntelliJToggleColors(button);
			}
		});
		button.setHorizontalTextPosition(SwingConstants.CENTER);
		button.setVerticalTextPosition(SwingConstants.BOTTOM);
		button.setHideActionText(true);
		return button;
	}

	/**
	 * Set the component inside the tool bar
	 * 
	 * @param toolBar
	 * @param component
	 */
	private static void addComponentToToolBar(JToolBar toolBar, JComponent component) {
		if (component instanceof JPanel) {
			// A panel is unwrapped: its JButton children are moved into the toolbar, and its other
			// children are not added.
			for (Component c : ((JPanel) component).getComponents()) {
				if (c instanceof JButton) {
					toolBar.add(c);
				}
			}
		} else {
			component.setAlignmentY(Component.CENTER_ALIGNMENT);
			toolBar.add(component);
		}
		toolBar.addSeparator(new Dimension(2, 0));
	}

	/**
	 * Create a standard status bar with all buttons evenly distributed where the
	 * tool bar is hidden
	 * 
	 * @param ids of action
	 * 
	 * @return the new created status bar
	 */
	public JToolBar createStatusBar(String... ids) {
		JToolBar statusBar = new JToolBar();
		statusBar.invalidate();
		statusBar.setOpaque(false);
		statusBar.setFloatable(false);
		// One row with one column per id; with a non-zero row count GridLayout ignores the column
		// count, so missing actions only leave fewer buttons.
		statusBar.setLayout(new GridLayout(1, ids.length, 0, 0));
		for (String id : ids) {
			Action action = actionMap.get(id);
			if (action == null) {
				LogManager.logInfo("Status bar action not found: " + id);
			} else {
				JButton button = new JButton(action);
				// Status bar buttons show text only.
				button.setIcon(null);
				button.setMnemonic(0);
				String shortcutText = getShortcutText(action);
				if (StringUtils.isNotBlank(shortcutText)) {
					button.setToolTipText(shortcutText);
				}
				statusBar.add(button);
			}
		}
		statusBar.revalidate();
		return statusBar;
	}

	/**
	 * Get the shortcut text of an action
	 * 
	 * @param action
	 * @return the shortcut text of an empty string
	 */
	private static String getShortcutText(Action action) {
		KeyStroke keyStroke = (KeyStroke) action.getValue(Action.ACCELERATOR_KEY);
		if (keyStroke == null) {
			return "";
		}
		// KeyStroke.toString gives e.g. "ctrl pressed S", shown as "ctrl S".
		return keyStroke.toString().replace("pressed ", "");
	}

	/**
	 * Create a button with dropdown actions or menus
	 * 
	 * @param actionsText (dropdown list in [] with | as separator)
	 * @return the new button
	 */
	public JComponent createButtonWithDropdown(String actionsText) {
		// The outer brackets are removed before splitting, e.g. "[Copy|Paste]" gives Copy and
		// Paste. Unknown ids are logged and dropped.
		String[] ids = actionsText.substring(1, actionsText.length() - 1).split("\\|");
		List<Action> actions = Stream.of(ids).map(id -> {
			Action action = actionMap.get(id);
			if (action == null) {
				LogManager.logInfo("Dropdown action not found: " + id);
			}
			return action;
		}).filter(Objects::nonNull).collect(Collectors.toList());
		return ComponentFactory.createButtonWithDropdown(actions);
	}

	/**
	 * Create a button with a drop down menu attached to an action
	 * 
	 * @param dropdownAction
	 * @return the new button
	 */
	public JButton createButtonWithDropdown(NodeAction dropdownAction) {
		JButton button = new JButton(dropdownAction);
		JPopupMenu menu = new JPopupMenu();
		// The popup is built once. Elements that are neither Node nor Action, including nulls, are
		// skipped, so no separators appear.
		for (Object element : dropdownAction.getActions().getElements()) {
			if (element instanceof Node) {
				menu.add(createMenu((Node<Action>) element));
			} else if (element instanceof Action) {
				menu.add((Action) element);
			}
		}
		// Show the popup menu below the button
		button.addActionListener(event -> menu.show(button, 0, button.getHeight()));
		return button;
	}

	/**
	 * Apply colors for toggle selected/not selected from the IntelliJ Lnf
	 * 
	 * @param button
	 */
	private static void applyIntelliJToggleColors(AbstractButton button) {
		if (LookAndFeelManager.isIntelliJLnF()) {
			boolean selected = button.isSelected();
			// A missing UIManager colour leaves the current colour unchanged.
			Color fg = UIManager.getColor("ToggleButton." + (selected ? "on" : "off") + "Foreground");
			if (fg != null) {
				button.setForeground(fg);
			}
			Color bg = UIManager.getColor("ToggleButton." + (selected ? "on" : "off") + "Background");
			if (bg != null) {
				button.setBackground(bg);
			}
		}
	}

	/**
	 * Register some actions in the application UI to allow their shortcuts to be
	 * activated without a menu
	 * 
	 * @param actionNames
	 */
	public void activateAcceleratorForActions(String... actionNames) {
		for (String actionName : actionNames) {
			Action action = getAction(actionName);
			if (action == null) {
				continue;
			}
			KeyStroke actionShortcut = (KeyStroke) action.getValue(Action.ACCELERATOR_KEY);
			if (actionShortcut != null) {
				JPanel userInterface = model.getApp().getUserInterface();
				InputMap inputMap;
				// WHEN_IN_FOCUSED_WINDOW lets the shortcut fire wherever focus is in the window.
				// The action name is the binding key in both maps.
				inputMap = userInterface.getInputMap(JPanel.WHEN_IN_FOCUSED_WINDOW);
				inputMap.put(actionShortcut, actionName);
				userInterface.getActionMap().put(actionName, action);
			}
		}
	}

	/**
	 * Loop over every icon and refresh the ones that are lazy icons which will
	 * refresh them if needed (and resized depending the configuration)
	 */
	public void refreshIcons() {
		// allKeys includes the parent map's keys, so inherited icons are refreshed too.
		for (Object key : actionMap.allKeys()) {
			Action action = actionMap.get(key);
			Object icon = action.getValue(Action.SMALL_ICON);
			if (icon instanceof LazyIcon) {
				((LazyIcon) icon).invalidate();
			}
		}
	}

	/**
	 * Enable the actions when the tree has a selection
	 * 
	 * @param tree    the tree to listen for selection
	 * @param actions the actions to enable when selection available
	 */
	public void enableWhenTreeSelected(JTree tree, Action... actions) {
		// State changes only on selection events; the actions' initial enabled state is not set
		// here.
		Consumer<Action> enableIfTreeSelected = action -> action.setEnabled(!tree.isSelectionEmpty());
		tree.addTreeSelectionListener(event -> List.of(actions).forEach(enableIfTreeSelected));
	}

	/**
	 * Enable the actions when the list has a selection
	 * 
	 * @param list    the list to listen for selection
	 * @param actions the actions to enable when selection available
	 */
	public void enableWhenListSelected(@SuppressWarnings("rawtypes") JList list, Action... actions) {
		Consumer<Action> enableIfListSelected = action -> action.setEnabled(!list.isSelectionEmpty());
		list.addListSelectionListener(event -> List.of(actions).forEach(enableIfListSelected));
	}

	/**
	 * Enable the actions when the table has a selection
	 * 
	 * @param table   the table to listen for selection
	 * @param actions the actions to enable when selection available
	 */
	public void enableWhenTableSelected(JTable table, Action... actions) {
		Consumer<Action> enableIfSelected = action -> action.setEnabled(table.getSelectedRowCount() > 0);
		ListSelectionListener listener = event -> List.of(actions).forEach(enableIfSelected);
		table.getSelectionModel().addListSelectionListener(listener);
	}

	/**
	 * Get the last action performed
	 */
	public Action getLastAction() {
		return lastAction;
	}

	/**
	 * Flag an action as the last action
	 */
	public void setLastAction(Action action) {
		this.lastAction = action;
	}
}
