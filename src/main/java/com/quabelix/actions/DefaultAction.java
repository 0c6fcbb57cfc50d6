package com.quabelix.actions;

import com.quabelix.io.LogManager;
import com.quabelix.model.Model;
import com.quabelix.ui.UIUtils;
import com.quabelix.util.StringUtils;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * Default Action to use as often as possible. It gives an initialization of all standard parameters
 * and required methods.
 */
public abstract class DefaultAction extends AbstractAction {
	
	public static final String CATEGORY = "Category";
	
	private final Model model;
	private long startTime;
	private ActionEvent currentEvent;
	private long lastMenuTime = -1;
	private String lastCommand;

	/**
	 * Instantiate a default action. The action registers itself to the action context.
	 * 
	 * @param model is the model to search the default values
	 * @param id is the action identifier such as MenuFile or Configure
	 */
	public DefaultAction(Model model, String id) {
		// A null or empty id is derived from the class name, e.g. ChangeShortcutAction gives
		// "ChangeShortcut".
		this.model = model;
		if (id == null || id.isEmpty()) {
			// Use class name, remove Action at the end
			String className = getClass().getSimpleName();
			if (className.endsWith("Action")) {
				id = className.substring(0, className.length() - "Action".length());
			} else {
				id = className;
			}
		}
		// Values are initialized before the action registers with the action context.
		init(id);
		if (model != null) {
			model.getActionContext().addAction(id, this);
		}
	}
	
	public Model getModel() {
		return model;
	}

	protected void init(String actionId) {
		putValue("Default", actionId);
		// Without a model, or for ids starting with "ActionHelp", only the name is set, equal to
		// the id.
		if (model == null || actionId.startsWith("ActionHelp")) {
			putValue(Action.NAME, actionId);
			return;
		}
		// Look for defined values
		String actionKey;
		actionKey = "Action." + actionId + ".text";
		String text = model.getRscString(actionKey).trim();
		if (text.isEmpty()) {
			LogManager.logInfo("Missing text for action " + actionId + ".");
			text = actionId;
		} else if (text.equals("_")) {
			text = "";
		}
		putValue(Action.NAME, text);
		// mnemonic
		actionKey = "Action." + actionId + ".mnemonic";
		String mnemonic = model.getRscString(actionKey);
		if (!mnemonic.isEmpty()) {
			// The first character of the resource is used as the mnemonic key code.
			putValue(Action.MNEMONIC_KEY, (int)mnemonic.charAt(0));
		}
		// icon
		actionKey = "Action." + actionId + ".icon";
		ImageIcon smallIcon = model.getRscIcon(actionKey, 16);
		if (smallIcon != null) {
			putValue(Action.SMALL_ICON, smallIcon);
		}
		// accelerator = shortcut
		actionKey = "Action." + actionId + ".accelerator";
		// A user parameter wins and is not checked for conflicts. A resource default is dropped if
		// another action already owns it.
		String accelerator = model.getParam(actionKey).trim();
		if (accelerator.isEmpty() && !(accelerator = model.getRscString(actionKey).trim()).isEmpty()) {
			// Ensure that no other action already uses this shortcut
			String definedAction = model.getActionContext().getDefinedShortcuts().get(accelerator);
			if (definedAction != null && !definedAction.equals(actionId)) {
				accelerator = "";
			}
		}
		// On macOS, use meta instead of ctrl as standard
		if (UIUtils.IS_MAC_OS) {
			// This also rewrites user parameters, e.g. "ctrl S" becomes "meta S".
			accelerator = accelerator.replace("ctrl", "meta");
		}
		// Specific shortcut for Mac OS
		if (UIUtils.IS_MAC_OS && !model.getRscString("Action." + actionId + ".accelerator.mac").isEmpty()) {
			// A macOS-specific resource replaces any other accelerator, including one set by the
			// user.
			accelerator = model.getRscString("Action." + actionId + ".accelerator.mac").trim();
		}
		// "<empty>" marks an explicit absence of shortcut.
		if (!accelerator.isEmpty() && !accelerator.equals("<empty>")) {
			putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(accelerator));
		}
		// Descriptions
		actionKey = "Action." + actionId + ".shortDescription";
		String description = model.getRscString(actionKey);
		if (!description.isEmpty()) {
			putValue(Action.SHORT_DESCRIPTION, description);
		}
		actionKey = "Action." + actionId + ".longDescription";
		description = model.getRscString(actionKey);
		if (!description.isEmpty()) {
			putValue(Action.LONG_DESCRIPTION, description);
		}
		// Enabled
		actionKey = "Action." + actionId + ".enabled";
		// Actions are enabled unless the parameter says otherwise.
		setEnabled(model.getBoolParam(actionKey, true));
		// Category
		actionKey = "Action." + actionId + ".category";
		String category = model.getRscString(actionKey).trim();
		if (!category.isEmpty()) {
			putValue(CATEGORY, category);
		}
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		// lastMenuTime is set in afterAction. A second menu event for the last action within 50 ms
		// is dropped.
		if (UIUtils.IS_MAC_OS
				&& model != null
				&& equals(model.getActionContext().getLastAction())
				&& ae.getSource() instanceof JMenuItem
				&& System.currentTimeMillis() - lastMenuTime < 50) {
			// On macOS, ignore a repeated menu event for the same action
			return;
		}
		this.currentEvent = ae;
		try {
			if (beforeAction(ae)) {
				boolean ok = perform(ae);
				afterAction(ae, ok);
			}
		} catch (Exception e) {
			LogManager.logInfo("Action " + actionName() + " failed.");
			LogManager.logError(e);
		}
		// AsyncAction keeps the event so getActionEvent still returns it after this method
		// returns.
		if (!(this instanceof AsyncAction)) {
			currentEvent = null;
		}
	}

	/** 
	 * Method called before the action is performed.
	 * 
	 * @param ae is the original action event
	 * @return true if the action can be processed, false if the action has been aborted
	 */
	protected boolean beforeAction(ActionEvent ae) {
		startTime = System.currentTimeMillis();
		firePropertyChange("performing", false, true);
		return true;
	}

	/** 
	 * Method called when the action is performed.
	 * 
	 * @param ae is the original action event
	 * @return true if the action has succeed, false otherwise
	 * @throws Exception when an error occured about the action
	 */
	protected abstract boolean perform(ActionEvent ae) throws Exception;

	/** 
	 * Method called after the action is performed.
	 * 
	 * @param ae is the original action event
	 * @param ok indicates if the action has succeed to test if it failed, cancelled or succeeded
	 */
	protected void afterAction(ActionEvent ae, boolean ok) {
		long time = System.currentTimeMillis() - startTime;
		LogManager.logInfo("Action " + actionName() + (ok ? "" : " not") + " performed in " + time + " ms");
		if (model != null) {
			Model app = model;
			// The action count and last action are stored on the root model, shared by all child
			// models.
			while (app.getParent() != null) {
				app = app.getParent();
			}
			int count = app.getIntParam("Application.ActionCount", 0);
			count++;
			app.setParam("Application.ActionCount", count + "");
			app.getActionContext().setLastAction(this);
			lastCommand = ae == null ? null : ae.getActionCommand();
			if (UIUtils.IS_MAC_OS && ae != null && ae.getSource() instanceof JMenuItem) {
				lastMenuTime = System.currentTimeMillis();
			}
		}
		// Fire event
		firePropertyChange("performed", !ok, ok);
	}
	
	private String actionName() {
		String name = (String)getValue("Default");
		if (name == null) {
			name = getClass().getSimpleName();
		}
		return name;
	}
	
	/** 
	 * @return the event processed by this action
	 */
	public ActionEvent getActionEvent() {
		return currentEvent;
	}
	
	/**
	 * @return the action command of the event this action was last performed with
	 */
	public String getLastCommand() {
		return lastCommand;
	}

	/**
	 * Ease how to know if an action value is defined, is not null and is not false
	 * 
	 * @param key is the action value key
	 * @return true if the value defined in the action and is not false
	 */
	protected boolean isTrue(String key) {
		Object value = getValue(key);
		if (value instanceof Boolean) {
			return (boolean)value;
		} else {
			// A value that is neither Boolean nor String throws ClassCastException.
			String stringValue = (String)value;
			return StringUtils.isTrue(stringValue);
		}
	}
	
	/**
	 * Ease how to know if an action value is defined or not, a simple getValue(key) != null
	 * 
	 * @param <T> is the type of the returned action value
	 * @param key is the action value key
	 * @param defaultValue is the default value if not defined earlier
	 * @return the action value, or defaultValue if the value is not defined
	 */
	@SuppressWarnings("unchecked")
	protected <T> T getValue(String key, T defaultValue) {
		Object value = getValue(key);
		if (value != null) {
			return (T)value;
		}
		return defaultValue;
	}
	
	@Override
	public String toString() {
		return (String)getValue(Action.NAME);
	}

	/**
	 * @param subKey is the sub key of the text
	 * @return the text resource for the action identifier, the sub key and ".text". 
	 *         For GotoUrl and header, the method returns the value for GotoUrl.header.text
	 */
	public String getText(String subKey) {
		return getModel().getRscString(getValue("Default") + "." + subKey + ".text");
	}
	
}
