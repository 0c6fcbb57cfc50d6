/*
 * Lets the user pick a categorised action and press a key combination, then applies that
 * combination as the action's accelerator and stores it in the settings. perform shows a
 * DefineShortcutPanel in a dialog. Inside the panel, the chooser sets the selected action and
 * fills the read-only field with its stored or default shortcut. Each key press in that field then
 * replaces the text. Once the dialog is approved, perform reads the chosen action and the field
 * text back.
 */
package com.quabelix.actions;

import com.quabelix.model.Model;
import com.quabelix.ui.DialogUtils;
import com.quabelix.ui.EventUtils;
import com.quabelix.ui.FontUtils;
import com.quabelix.ui.WindowUtils;
import com.quabelix.ui.components.ActionChooser;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import net.miginfocom.swing.MigLayout;

public class ChangeShortcutAction extends DefaultAction {

	public ChangeShortcutAction(Model model) {
		super(model, "ChangeShortcut");
	}
	
	/**
	 * Returns the dialog's approval result; the accelerator and settings change only when the
	 * dialog was approved and an action was chosen.
	 */
	protected boolean perform(ActionEvent ae) throws Exception {
		DefineShortcutPanel content = new DefineShortcutPanel(getModel());
		boolean ok = WindowUtils.showDialog(this, content);
		if (ok && content.getAction() != null) {
			Action action = content.getAction();
			if (action == null) {
				return false;
			}
			// Same key pattern that DefaultAction.init reads, so the id "ChangeShortcut" gives
			// "Action.ChangeShortcut.accelerator".
			String actionKey = "Action." + action.getValue("Default") + ".accelerator";
			String shortcut = content.getShortcut();
			// Both cases remove the accelerator now, but they are stored differently. A stored
			// "<empty>" keeps the resource default from coming back on the next start, because
			// init finds a non-empty parameter and then skips it. A stored empty string makes init
			// fall back to the resource default.
			if (shortcut.isEmpty() || shortcut.equals("<empty>")) {
				action.putValue(Action.ACCELERATOR_KEY, null);
			} else {
				// KeyStroke.getKeyStroke(String) returns null for text it cannot parse, which also
				// leaves the action without an accelerator.
				action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(shortcut));
			}
			getModel().setParam(actionKey, shortcut);
			getModel().saveSettings();
		}
		return ok;
	}
	
	/**
	 * action stays null until an action is approved in the chooser.
	 */
	final class DefineShortcutPanel extends JPanel {
		private Model model;
		private JLabel actionLabel;
		private Action action;
		private JTextField shortcutField;
		
		public DefineShortcutPanel(Model model) {
			this.model = model;
			setName("DefineShortcut");
			setLayout(new MigLayout());
			
			JLabel actionTextLabel = new JLabel(model.getRscString(this, "Action"));
			actionLabel = new JLabel(model.getRscString(this, "ActionSelect"));
			QuickAction selectAction = new QuickAction(model, "SelectAction", event -> {
				ActionChooser selector = new ActionChooser(model);
				// Offers only actions that have a category value, as set by DefaultAction.init
				// from the ".category" resource.
				selector.setActionFilter(action -> {
					Object category = action.getValue(CATEGORY);
					if (category == null) {
						return false;
					}
					return true;
				});
				selector.putClientProperty("Window.RelativeComponent", actionLabel);
				selector.initUI();
				boolean ok = WindowUtils.showDialog(model, selector);
				if (ok) {
					action = selector.getSelectedAction();
					actionLabel.setText((String)action.getValue(Action.NAME));
					
					// Show the current shortcut
					String actionKey = "Action." + action.getValue("Default") + ".accelerator";
					// The stored parameter takes precedence; the resource default is shown only
					// when no shortcut was stored.
					String shortcut = model.getParam(actionKey);
					if (shortcut.isBlank()) {
						shortcut = model.getRscString(actionKey);
					}
					shortcutField.setText(shortcut);
				}
			});
			JButton selectButton = new JButton(selectAction);
			selectButton.setHideActionText(true);
			
			JLabel shortcutLabel = new JLabel(model.getRscString(this, "Shortcut"));
			shortcutField = new JTextField(model.getRscString(this, "EnterShortcut"));
			// Not editable, so only handleKey changes the text, but still focusable so key presses
			// reach the listener.
			shortcutField.setEditable(false);
			shortcutField.setFocusable(true);
			// Switches to a monospaced face while keeping the field's original style and size.
			Font font = new Font(Font.MONOSPACED, shortcutField.getFont().getStyle(), shortcutField.getFont().getSize());
			shortcutField.setFont(font);
			shortcutField.addKeyListener(new KeyAdapter() {
				public final void keyPressed(KeyEvent ke) {
					handleKey(ke);
				}
			});
			JLabel restartLabel = new JLabel(model.getRscString(this, "Restart"));
			FontUtils.makeItalic(restartLabel);
			
			add(actionTextLabel);
			add(actionLabel, "split 2, growx, pushx");
			add(selectButton, "wrap");
			add(shortcutLabel);
			add(shortcutField, "growx, pushx, wrap");
			add(restartLabel, "span, wrap");
		}
		
		/**
		 * Builds a shortcut from a single key press and writes it into the field, asking first
		 * when another action already owns it.
		 */
		private void handleKey(KeyEvent event) {
			int vk = event.getKeyCode();
			// Ignoring lone modifier presses lets the user hold Ctrl or Shift without the field
			// changing until the main key arrives.
			if (vk == KeyEvent.VK_CONTROL 
					|| vk == KeyEvent.VK_ALT 
					|| vk == KeyEvent.VK_SHIFT 
					|| vk == KeyEvent.VK_META 
					|| vk == KeyEvent.VK_ALT_GRAPH) {
				return;
			}
			// Requires no modifiers at all, so Ctrl+Delete falls through and becomes a normal
			// shortcut.
			if (event.getModifiersEx() == 0 && (vk == KeyEvent.VK_DELETE || vk == KeyEvent.VK_BACK_SPACE)) {
				shortcutField.setText("");
				return;
			}
			// Shift+Delete or Shift+Backspace stores "<empty>", which removes the shortcut.
			if (event.getModifiersEx() == KeyEvent.SHIFT_DOWN_MASK && (vk == KeyEvent.VK_DELETE || vk == KeyEvent.VK_BACK_SPACE)) {
				shortcutField.setText("<empty>");
				return;
			}
			
			KeyStroke keyStroke = KeyStroke.getKeyStroke(vk, event.getModifiersEx());
			String shortcut = EventUtils.toShortcut(keyStroke);
			Action defined = model.getActionContext().getActionForShortcut(shortcut);
			// The owner is compared with the selected action by display name, so re-pressing the
			// selected action's own shortcut asks nothing.
			if (defined != null && !defined.getValue(Action.NAME).equals(actionLabel.getText())) {
				JOptionPane pane = DialogUtils.showMessage(model, "OverwriteShortcut", (String)defined.getValue(Action.NAME));
				// Any answer other than OK, including closing the message, keeps the previous
				// field text.
				if (!Integer.valueOf(JOptionPane.OK_OPTION).equals(pane.getValue())) {
					return;
				}
			}
			shortcutField.setText(shortcut);
		}

		final Action getAction() {
			return action;
		}

		final String getShortcut() {
			return shortcutField.getText();
		}
	}

}
