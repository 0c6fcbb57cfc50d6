package com.quabelix.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.quabelix.model.Model;
import com.quabelix.ui.components.DesktopUtils;

import java.io.File;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.Action;
import javax.swing.JMenuBar;

import org.junit.jupiter.api.Test;

/** This machine has no browser, no file manager and no native menu handlers */
class DesktopTest {

	@Test
	void browseAndExploreFailQuietlyAndTheMenusKeepTheirItems() throws Exception {
		Application app = Ui.startApp();
		Model model = app.getModel();
		Action help = model.getActionContext().getAction("Help");
		CompletableFuture<Boolean> performed = new CompletableFuture<>();
		help.addPropertyChangeListener(e -> {
			if (e.getPropertyName().equals("performed")) {
				performed.complete((Boolean) e.getNewValue());
			}
		});
		Ui.onEdt(() -> {
			help.actionPerformed(null);
			return null;
		});
		assertFalse(performed.get(10, TimeUnit.SECONDS));
		assertFalse(DesktopUtils.explore(new File(System.getProperty("user.home"))));
		assertFalse(DesktopUtils.setAboutHandler(model, help));

		JMenuBar menuBar = app.getMainFrame().getJMenuBar();
		assertNotNull(StartUpScreensTest.menuItem(menuBar.getMenu(0), "Settings..."));
		assertNotNull(StartUpScreensTest.menuItem(menuBar.getMenu(0), "Exit"));
		assertEquals("About...", menuBar.getMenu(3).getItem(menuBar.getMenu(3).getItemCount() - 1).getText());
	}
}
