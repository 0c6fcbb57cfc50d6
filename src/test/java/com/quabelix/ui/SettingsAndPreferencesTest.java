/*
 * Drives the settings dialog and the save and load preference actions of the example as a user
 * would, from a thread other than the event thread. Dialogs are opened with Ui.later, because a
 * modal dialog blocks the event task that opens it. They are then found with Ui.waitForWindow and
 * operated through Ui.onEdt. chooseFile combines these steps for file actions: it learns the
 * action's result from a performed property change once the chooser closes.
 */
package com.quabelix.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.formdev.flatlaf.FlatDarkLaf;
import com.quabelix.model.Model;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;

class SettingsAndPreferencesTest {

	/** Perform the action, choose the file in its chooser (cancel when null), and give the result of the action */
	private static boolean chooseFile(Action action, File file) throws Exception {
		// Completed by the listener below. The listener is registered before the action runs, so
		// the property change cannot be missed.
		CompletableFuture<Boolean> performed = new CompletableFuture<>();
		action.addPropertyChangeListener(e -> {
			if (e.getPropertyName().equals("performed")) {
				performed.complete((Boolean) e.getNewValue());
			}
		});
		// invokeLater is used instead of invokeAndWait because the modal chooser would block this
		// thread until it closed, and then nothing could press its buttons.
		Ui.later(() -> {
			action.actionPerformed(null);
			return null;
		});
		// The dialog is the showing window that contains a JFileChooser.
		Window dialog = Ui.waitForWindow(w -> Ui.find(w, JFileChooser.class, c -> true) != null);
		Ui.onEdt(() -> {
			JFileChooser chooser = Ui.find(dialog, JFileChooser.class, c -> true);
			if (file == null) {
				chooser.cancelSelection();
			} else {
				chooser.setSelectedFile(file);
				chooser.approveSelection();
			}
			return null;
		});
		// Waits 10 seconds at most. If the action never reports, a TimeoutException is thrown
		// instead of a result.
		return performed.get(10, TimeUnit.SECONDS);
	}

	private static void waitUntil(Callable<Boolean> condition) throws Exception {
		// Polls the condition on the event thread every 20 ms, at most 500 times (about 10
		// seconds). The final assert makes a condition that was never met fail the test.
		for (int i = 0; i < 500 && !Ui.onEdt(condition); i++) {
			Thread.sleep(20);
		}
		assertTrue(Ui.onEdt(condition));
	}

	private static void select(Window dialog, String item) throws Exception {
		Ui.onEdt(() -> {
			// The combo box is found because its model holds the item, so one helper serves both
			// the look and feel list and the font size list. The cast expects a
			// DefaultComboBoxModel.
			Ui.find(dialog, JComboBox.class, c -> ((DefaultComboBoxModel<?>) c.getModel()).getIndexOf(item) >= 0).setSelectedItem(item);
			return null;
		});
	}

	@Test
	void settingsDialogAppliesItsChangesToTheApplication() throws Exception {
		Application app = Ui.startApp();
		JFrame frame = app.getMainFrame();
		Ui.later(() -> {
			// menuItem from StartUpScreensTest also searches sub menus.
			StartUpScreensTest.menuItem(frame.getJMenuBar(), "Settings...").doClick();
			return null;
		});
		Window dialog = StartUpScreensTest.waitForButton("Hide the tool bar");
		Ui.click(dialog, "Hide the tool bar");
		// The click takes effect before OK is pressed: the frame's tool bar is already hidden.
		assertFalse(Ui.onEdt(() -> Ui.find(frame.getContentPane(), JToolBar.class, t -> true).isVisible()));

		JPanel panel = app.getUserInterface();
		// The font size is read before any change, so it can be compared after the size step of 2.
		int fontSize = UIManager.getFont("Label.font").getSize();
		select(dialog, FlatDarkLaf.class.getName());
		// A new look and feel is expected to rebuild the user interface, so the panel instance
		// changes. Polling allows the switch to finish after the selection returns.
		waitUntil(() -> UIManager.getLookAndFeel() instanceof FlatDarkLaf && app.getUserInterface() != panel);
		select(dialog, "2");
		// Choosing "2" is expected to raise the label font by two points over the size read
		// earlier.
		waitUntil(() -> UIManager.getFont("Label.font").getSize() == fontSize + 2);
		Ui.click(dialog, "OK");
	}

	@Test
	void preferencesRoundTripThroughAnIniFile() throws Exception {
		Model model = Ui.startApp().getModel();
		// A fresh, empty folder, so the file count below shows that a cancelled save writes
		// nothing.
		File folder = Files.createTempDirectory("preferences").toFile();
		Action save = model.getActionContext().getAction("savePreferences");
		Action load = model.getActionContext().getAction("loadPreferences");

		// Cancelling the chooser makes the action report false.
		assertFalse(chooseFile(save, null));
		assertEquals(0, folder.list().length);

		Ui.onEdt(() -> {
			model.setParam("Unit", "cm");
			return null;
		});
		// The name mine has no extension, so .ini is added to it. other.INI already has its
		// extension in upper case and is kept as it is named.
		assertTrue(chooseFile(save, new File(folder, "mine")));
		assertTrue(Files.readString(new File(folder, "mine.ini").toPath()).contains("Unit=cm"));
		assertTrue(chooseFile(save, new File(folder, "other.INI")));
		assertTrue(new File(folder, "other.INI").exists());

		Ui.onEdt(() -> {
			model.setParam("Unit", "in");
			return null;
		});
		// Loading mine.ini restores cm over the in set just before. The unit combo box then shows
		// the long name of that unit.
		assertTrue(chooseFile(load, new File(folder, "mine.ini")));
		assertEquals("cm", model.getParam("Unit"));
		JPanel panel = model.getApp().getUserInterface();
		assertEquals("centimetres", Ui.onEdt(() -> Ui.find(panel, JComboBox.class, c -> true).getSelectedItem()));
	}
}
