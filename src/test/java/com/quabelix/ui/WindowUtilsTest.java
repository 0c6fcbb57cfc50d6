/*
 * Checks WindowUtils.showDialog: OK and Cancel by button and by key, the client properties a panel
 * sets to control its dialog (title, modality, form errors, extra actions), remembered bounds, the
 * undecorated and always-on-top modes, and the help key. Each dialog is opened with Ui.later so
 * the test thread can act while it shows, and the future holds showDialog's result. The key tests
 * use java.awt.Robot, which types into whichever window has focus.
 */
package com.quabelix.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quabelix.actions.QuickAction;
import com.quabelix.model.Model;
import com.quabelix.ui.components.BetterGlassPane;

import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;

class WindowUtilsTest {

	/**
	 * Taken from the look and feel, so the expected button texts follow its locale.
	 */
	private static final String OK = UIManager.getString("OptionPane.okButtonText");
	private static final String CANCEL = UIManager.getString("OptionPane.cancelButtonText");

	private static JPanel panel(String name) {
		JPanel panel = new JPanel();
		panel.setName(name);
		panel.add(new JLabel("Content of " + name));
		return panel;
	}

	private static Window waitForDialog(String title) throws Exception {
		return Ui.waitForWindow(w -> w instanceof JDialog && title.equals(((JDialog) w).getTitle()));
	}

	private static CompletableFuture<Boolean> show(Model model, JPanel panel) {
		// The panel's name also becomes the dialog title, which waitForDialog looks for.
		panel.putClientProperty(WindowUtils.TITLE, panel.getName());
		return Ui.later(() -> WindowUtils.showDialog(model, panel));
	}

	/**
	 * Robot sends real key events to the focused window. The sleeps give the dialog time to gain
	 * focus before the keys and to handle them afterwards. Modifiers are pressed in order and
	 * released in the same order after the key.
	 */
	private static void type(int keyCode, int... modifiers) throws Exception {
		Robot robot = new Robot();
		robot.waitForIdle();
		Thread.sleep(300);
		for (int modifier : modifiers) {
			robot.keyPress(modifier);
		}
		robot.keyPress(keyCode);
		robot.keyRelease(keyCode);
		for (int modifier : modifiers) {
			robot.keyRelease(modifier);
		}
		robot.waitForIdle();
		Thread.sleep(200);
	}

	/** Show a dialog that does not wait for its closing */
	private static JDialog showModeless(Model model, String name) throws Exception {
		JPanel form = panel(name);
		// With MODAL false, showDialog returns at once, so the future completes while the dialog
		// stays open.
		form.putClientProperty(WindowUtils.MODAL, false);
		show(model, form).get(5, TimeUnit.SECONDS);
		return (JDialog) waitForDialog(name);
	}

	@Test
	void okAndCancelWithButtonsAndKeys() throws Exception {
		// newApp initialises a model without showing the main frame.
		Model model = Ui.newApp().getModel();
		CompletableFuture<Boolean> result = show(model, panel("Ask"));
		Ui.click(waitForDialog("Ask"), OK);
		assertTrue(result.get(5, TimeUnit.SECONDS));
		result = show(model, panel("Ask"));
		Ui.click(waitForDialog("Ask"), CANCEL);
		assertFalse(result.get(5, TimeUnit.SECONDS));
		result = show(model, panel("Ask"));
		waitForDialog("Ask");
		// Enter acts as OK, and Escape below acts as Cancel.
		type(KeyEvent.VK_ENTER);
		assertTrue(result.get(5, TimeUnit.SECONDS));
		result = show(model, panel("Ask"));
		waitForDialog("Ask");
		type(KeyEvent.VK_ESCAPE);
		assertFalse(result.get(5, TimeUnit.SECONDS));
	}

	@Test
	void formErrorsDisableOk() throws Exception {
		Model model = Ui.newApp().getModel();
		JPanel form = panel("Form");
		// The listed errors disable OK and become its tooltip, so Enter then does nothing.
		form.putClientProperty(WindowUtils.FORM_ERRORS, List.of("The name is missing"));
		CompletableFuture<Boolean> result = show(model, form);
		Window dialog = waitForDialog("Form");
		JButton ok = Ui.find(dialog, JButton.class, b -> OK.equals(b.getText()));
		assertFalse(ok.isEnabled());
		assertEquals("The name is missing", ok.getToolTipText());
		type(KeyEvent.VK_ENTER);
		// Gives the dialog time to react to Enter before checking that it stayed open.
		Thread.sleep(300);
		assertFalse(result.isDone());
		Ui.onEdt(() -> {
			form.putClientProperty(WindowUtils.FORM_ERRORS, null);
			// Clearing the errors alone does not re-enable OK; the VALID_FORM property change
			// makes the dialog check the form again.
			form.firePropertyChange(WindowUtils.VALID_FORM, false, true);
			return null;
		});
		assertTrue(ok.isEnabled());
		Ui.click(dialog, OK);
		assertTrue(result.get(5, TimeUnit.SECONDS));
	}

	@Test
	void extraActionsAsButtons() throws Exception {
		Model model = Ui.newApp().getModel();
		JPanel form = panel("Extra");
		StringBuilder performed = new StringBuilder();
		// Each extra action gets a button beside the usual ones. Running it does not close the
		// dialog, since Cancel can still be clicked afterwards.
		form.putClientProperty(WindowUtils.EXTRA_ACTIONS, List.of(new AbstractAction("Reset") {
			@Override
			public void actionPerformed(ActionEvent e) {
				performed.append("reset");
			}
		}));
		CompletableFuture<Boolean> result = show(model, form);
		Window dialog = waitForDialog("Extra");
		Ui.click(dialog, "Reset");
		assertEquals("reset", performed.toString());
		assertNotNull(Ui.find(dialog, JButton.class, b -> CANCEL.equals(b.getText())));
		Ui.click(dialog, CANCEL);
		assertFalse(result.get(5, TimeUnit.SECONDS));
	}

	@Test
	void namedDialogReopensWhereItWasLeft() throws Exception {
		Model model = Ui.newApp().getModel();
		JDialog dialog = showModeless(model, "Remembered");
		Rectangle bounds = new Rectangle(120, 140, 420, 260);
		Ui.onEdt(() -> {
			dialog.setBounds(bounds);
			return null;
		});
		// Gives the dialog time to record its new bounds before it closes.
		Thread.sleep(300);
		Ui.click(dialog, CANCEL);
		// The location is stored as "x,y" under the panel name followed by .Window.Location. The
		// full bounds come back when a dialog with the same name opens again.
		assertEquals("120,140", model.getParam("Remembered.Window.Location"));
		assertEquals(bounds, showModeless(model, "Remembered").getBounds());
	}

	@Test
	void undecoratedModeAndAlwaysOnTopWithTheirShortcuts() throws Exception {
		Model model = Ui.newApp().getModel();
		// Set before showing, so the dialog opens undecorated and with a BetterGlassPane.
		model.setParam("Floating.Window.Undecorated", "true");
		JDialog dialog = showModeless(model, "Floating");
		assertTrue(dialog.isUndecorated());
		assertTrue(dialog.getGlassPane() instanceof BetterGlassPane);
		// Shift+F12 turns always-on-top on, and Ctrl+Shift+F12 switches the window back to
		// decorated.
		type(KeyEvent.VK_F12, KeyEvent.VK_SHIFT);
		assertTrue(dialog.isAlwaysOnTop());
		type(KeyEvent.VK_F12, KeyEvent.VK_CONTROL, KeyEvent.VK_SHIFT);
		assertFalse(dialog.isUndecorated());
		Ui.click(dialog, CANCEL);
	}

	@Test
	void actionHelpKeyOpensTheHelpOfTheAction() throws Exception {
		// The path returned here records what gets opened, and DesktopTest.opened reads that
		// record back.
		Path opened = DesktopTest.recordingXdgOpen();
		Model model = Ui.newApp().getModel();
		QuickAction repeat = new QuickAction(model, "Repeat", event -> {});
		JPanel form = panel("Helped");
		// Given an action instead of a model, the dialog takes the action's name as its title.
		CompletableFuture<Boolean> result = Ui.later(() -> WindowUtils.showDialog(repeat, form));
		Window dialog = waitForDialog((String) repeat.getValue(javax.swing.Action.NAME));
		// Ctrl+Shift+F1 opens the help page of the action, whose address ends in the action name.
		type(KeyEvent.VK_F1, KeyEvent.VK_CONTROL, KeyEvent.VK_SHIFT);
		assertEquals("https://localhost:8443/help/edit/Repeat.html\n", DesktopTest.opened(opened));
		Ui.click(dialog, CANCEL);
		assertFalse(result.get(5, TimeUnit.SECONDS));
	}
}
