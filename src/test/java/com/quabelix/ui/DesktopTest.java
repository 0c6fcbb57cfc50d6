/*
 * Runs the Help action with a recording xdg-open script and reads back the URL the script logged.
 * It then checks that explore and setAboutHandler return false without throwing, and that the
 * menus still hold their Settings, Exit and About items.
 */
package com.quabelix.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quabelix.model.Model;
import com.quabelix.ui.components.DesktopUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.Action;
import javax.swing.JMenuBar;

import org.junit.jupiter.api.Test;

/** This Linux machine has no desktop browser, no file manager and no native menu handlers */
class DesktopTest {

	/** @return the file where the xdg-open first on the PATH of the test run (pom.xml) appends the URLs */
	static Path recordingXdgOpen() throws Exception {
		// The script appends its first argument to a file named after the script plus .log, so
		// each call adds one line.
		Path script = Path.of(System.getProperty("user.home"), "bin", "xdg-open");
		Files.createDirectories(script.getParent());
		Files.writeString(script, "#!/bin/sh\necho \"$1\" >> \"$0.log\"\n");
		// Without the executable bit the script could not be run as a command.
		script.toFile().setExecutable(true);
		// Deleting the old log keeps URLs from earlier runs out of the check.
		Files.deleteIfExists(Path.of(script + ".log"));
		return Path.of(script + ".log");
	}

	static String opened(Path log) throws Exception {
		// Polls up to 50 times, 100 ms apart, for about five seconds in all, until the log has
		// content; length is 0 while the file is still missing, and Files.readString then throws.
		for (int i = 0; i < 50 && log.toFile().length() == 0; i++) {
			Thread.sleep(100);
		}
		return Files.readString(log);
	}

	@Test
	void browseWithXdgOpenExploreFailsQuietlyAndTheMenusKeepTheirItems() throws Exception {
		Path opened = recordingXdgOpen();
		Application app = Ui.startApp();
		Model model = app.getModel();
		Action help = model.getActionContext().getAction("Help");
		CompletableFuture<Boolean> performed = new CompletableFuture<>();
		// The action reports its outcome through a performed property, whose new value the test
		// expects to be true.
		help.addPropertyChangeListener(e -> {
			if (e.getPropertyName().equals("performed")) {
				performed.complete((Boolean) e.getNewValue());
			}
		});
		Ui.onEdt(() -> {
			help.actionPerformed(null);
			return null;
		});
		assertTrue(performed.get(10, TimeUnit.SECONDS));
		assertEquals("https://localhost:8443/help.html\n", opened(opened));
		assertFalse(DesktopUtils.explore(new File(System.getProperty("user.home"))));
		assertFalse(DesktopUtils.setAboutHandler(model, help));

		JMenuBar menuBar = app.getMainFrame().getJMenuBar();
		assertNotNull(StartUpScreensTest.menuItem(menuBar.getMenu(0), "Settings..."));
		assertNotNull(StartUpScreensTest.menuItem(menuBar.getMenu(0), "Exit"));
		// About... is expected as the last item of the fourth menu.
		assertEquals("About...", menuBar.getMenu(3).getItem(menuBar.getMenu(3).getItemCount() - 1).getText());
	}
}
