package com.quabelix.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quabelix.model.Model;

import java.awt.Robot;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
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
		panel.putClientProperty(WindowUtils.TITLE, panel.getName());
		return Ui.later(() -> WindowUtils.showDialog(model, panel));
	}

	private static void type(int keyCode) throws Exception {
		Robot robot = new Robot();
		robot.waitForIdle();
		Thread.sleep(300);
		robot.keyPress(keyCode);
		robot.keyRelease(keyCode);
	}

	@Test
	void okAndCancelWithButtonsAndKeys() throws Exception {
		Model model = Ui.newApp().getModel();
		CompletableFuture<Boolean> result = show(model, panel("Ask"));
		Ui.click(waitForDialog("Ask"), OK);
		assertTrue(result.get(5, TimeUnit.SECONDS));
		result = show(model, panel("Ask"));
		Ui.click(waitForDialog("Ask"), CANCEL);
		assertFalse(result.get(5, TimeUnit.SECONDS));
		result = show(model, panel("Ask"));
		waitForDialog("Ask");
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
		form.putClientProperty(WindowUtils.FORM_ERRORS, List.of("The name is missing"));
		CompletableFuture<Boolean> result = show(model, form);
		Window dialog = waitForDialog("Form");
		JButton ok = Ui.find(dialog, JButton.class, b -> OK.equals(b.getText()));
		assertFalse(ok.isEnabled());
		assertEquals("The name is missing", ok.getToolTipText());
		type(KeyEvent.VK_ENTER);
		Thread.sleep(300);
		assertFalse(result.isDone());
		Ui.onEdt(() -> {
			form.putClientProperty(WindowUtils.FORM_ERRORS, null);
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
}
