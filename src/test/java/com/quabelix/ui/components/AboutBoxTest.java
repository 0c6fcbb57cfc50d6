/*
 * Checks the about panel of the example: which tabs it shows, the update check and the what's-new
 * list, both read from VendorStandIn's data folder, the toggles between application and framework
 * texts, and the log messages under System Info. One application is started for the class with
 * opened and action counts high enough to show the More applications tab. checkForUpdate writes
 * the version before a panel is built, then waits until that panel's update label changes.
 */
package com.quabelix.ui.components;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quabelix.io.ConnectionManager;
import com.quabelix.io.LogManager;
import com.quabelix.io.VendorStandIn;
import com.quabelix.model.Model;
import com.quabelix.ui.Application;
import com.quabelix.ui.Ui;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AboutBoxTest {

	private static Application app;

	@BeforeAll
	static void startExample() throws Exception {
		VendorStandIn.start();
		// 6 starts and 11 actions are one above the limits that the first test checks.
		app = Ui.startApp("-Application.OpenedCount:6", "-Application.ActionCount:11");
	}

	@AfterAll
	static void stopStandIn() {
		VendorStandIn.stop();
	}

	private static List<String> tabs(AboutPanel panel) {
		// The titles come from the first tabbed pane found in the panel.
		JTabbedPane tabbedPane = Ui.find(panel, JTabbedPane.class, pane -> true);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < tabbedPane.getTabCount(); i++) {
			titles.add(tabbedPane.getTitleAt(i));
		}
		return titles;
	}

	private static JTextArea area(AboutPanel panel, String start) throws Exception {
		return Ui.onEdt(() -> Ui.find(panel, JTextArea.class, area -> area.getText().startsWith(start)));
	}

	/** @return the text of the update check once the answer came */
	private static String checkForUpdate(String standInVersion) throws Exception {
		// Written before the panel is built, because the new panel starts its check with the label
		// showing "Checking for updates...".
		Files.writeString(VendorStandIn.data.resolve("version.txt"), standInVersion + "\n");
		AboutPanel panel = Ui.onEdt(() -> new AboutPanel(app.getModel()));
		JLabel label = Ui.onEdt(() -> Ui.find(panel, JLabel.class, l -> "Checking for updates...".equals(l.getText())));
		VendorStandIn.waitFor(() -> !label.getText().equals("Checking for updates..."));
		return label.getText();
	}

	@Test
	void aboutBoxOpensWithEveryTabTheExampleEnables() throws Exception {
		Ui.later(() -> {
			// Performed with Ui.later so that a blocking dialog cannot hold up the test thread.
			app.getModel().getActionContext().getAction("About").actionPerformed(new ActionEvent(app, 0, "About"));
			return null;
		});
		Window window = Ui.waitForWindow(w -> Ui.find(w, AboutPanel.class, panel -> true) != null);
		AboutPanel panel = Ui.find(window, AboutPanel.class, p -> true);
		assertEquals(List.of("About", "Changes", "Contributions", "More applications", "Licences", "System Info"), tabs(panel));
		Ui.click(window, "Close");
		// More applications shows past 5 starts and 10 actions only
		Model model = app.getModel();
		// Each new panel reads the counts again; 5 starts or 10 actions are enough to hide More
		// applications.
		model.setParam("Application.OpenedCount", "5");
		assertFalse(tabs(Ui.onEdt(() -> new AboutPanel(model))).contains("More applications"));
		model.setParam("Application.OpenedCount", "6");
		model.setParam("Application.ActionCount", "10");
		assertFalse(tabs(Ui.onEdt(() -> new AboutPanel(model))).contains("More applications"));
	}

	@Test
	void updateCheckTellsANewVersionTheLatestOrNoUpdate() throws Exception {
		assertEquals("A new version is available: 1.1.0", checkForUpdate("1.1.0"));
		// An equal version and an older version both give the latest-version text.
		assertEquals("You are using the latest version.", checkForUpdate("1.0.0"));
		assertEquals("You are using the latest version.", checkForUpdate("0.9.9"));
		// With VendorStandIn stopped, the check ends with no information instead of failing, and a
		// post only writes a log entry.
		VendorStandIn.stop();
		try {
			assertEquals("No update information available.", checkForUpdate("1.1.0"));
			// A failed post is logged and nothing else
			new ConnectionManager(app.getModel()).sendData("report");
			VendorStandIn.waitFor(() -> LogManager.getLogs().stream().anyMatch(log -> log.contains("Vendor server not reached")));
		} finally {
			// Restarted in finally, so the later tests find it running even after a failed
			// assertion.
			VendorStandIn.start();
		}
	}

	@Test
	void whatsNewListsOnlyTheChangesNewerThanTheRunningVersion() throws Exception {
		Files.writeString(VendorStandIn.data.resolve("changes.txt"),
				"Version 1.1.0:\n- Export to CSV\nVersion 1.0.0:\n- First version\n");
		// Sets the version file to 1.1.0 before the panel is built.
		checkForUpdate("1.1.0");
		AboutPanel panel = Ui.onEdt(() -> new AboutPanel(app.getModel()));
		Ui.click(panel, "What's new?");
		VendorStandIn.waitFor(() -> Ui.find(panel, JTextArea.class, area -> area.getText().startsWith("What's new")) != null);
		String whatsNew = area(panel, "What's new").getText();
		assertTrue(whatsNew.contains("Version 1.1.0:\n- Export to CSV"), whatsNew);
		assertFalse(whatsNew.contains("First version"), whatsNew);
	}

	@Test
	void changesAndLicencesToggleBetweenTheApplicationAndTheFramework() throws Exception {
		AboutPanel panel = Ui.onEdt(() -> new AboutPanel(app.getModel()));
		// The changes area opens on the example's own changes, and the two buttons switch its
		// text.
		JTextArea changes = area(panel, "Version 1.0.0:\n- First version of the example");
		Ui.click(panel, "Show the framework changes");
		assertTrue(changes.getText().contains("First version of the framework"));
		Ui.click(panel, "Show the changes of Quabelix Example");
		assertTrue(changes.getText().contains("First version of the example"));

		// The licences area opens on the example's licence and switches to the third-party list
		// and back.
		JTextArea licences = area(panel, "Quabelix Example licence");
		Ui.click(panel, "Show the third-party licences");
		assertTrue(licences.getText().startsWith("Third-Party libraries licenses:"));
		assertTrue(licences.getText().contains("FlatLaf"));
		assertTrue(licences.getText().contains("MemoryMonitor:"));
		Ui.click(panel, "Show the licence of Quabelix Example");
		assertTrue(licences.getText().startsWith("ExampleApp:\n==========\nQuabelix Example licence"));
	}

	@Test
	void systemInfoShowsTheMessagesOfTheLogs() throws Exception {
		LogManager.logInfo("# Marked message");
		AboutPanel panel = Ui.onEdt(() -> new AboutPanel(app.getModel()));
		JTextArea logs = Ui.onEdt(() -> Ui.find(panel, JTextArea.class, area -> area.getText().contains("Marked message")));
		// The leading # is gone from the shown text: one whole line equals "Marked message".
		assertTrue(List.of(logs.getText().split("\n")).contains("Marked message"), logs.getText());
	}
}
