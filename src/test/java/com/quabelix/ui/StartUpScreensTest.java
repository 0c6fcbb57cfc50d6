/*
 * Checks the screens shown around start-up: the welcome videos on a first start and the tip of the
 * day afterwards, the Help menu entries that reopen them, the help file written on request, and a
 * message that shows only once. menuItem and waitForButton have package access and are also used
 * by SettingsAndPreferencesTest.
 */
package com.quabelix.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quabelix.example.ExampleApp;
import com.quabelix.model.Model;
import com.quabelix.ui.components.LinkButton;
import com.quabelix.ui.components.MessagingSystem;
import com.quabelix.ui.components.TipOfTheDayPanel;
import com.quabelix.ui.components.WelcomeVideos;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;

class StartUpScreensTest {

	/** The menu item with this text, found in the menus and their sub menus */
	static JMenuItem menuItem(MenuElement menu, String text) {
		// Recurses through getSubElements depth first, so items inside a menu's popup and inside
		// sub menus are reached. The first match in that order is returned, and null means no
		// match.
		for (MenuElement element : menu.getSubElements()) {
			if (element instanceof JMenuItem && text.equals(((JMenuItem) element).getText())) {
				return (JMenuItem) element;
			}
			JMenuItem found = menuItem(element, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static Window waitForButton(String text) throws Exception {
		// Polls the showing windows for a button with exactly this text. If several windows have
		// such a button, the first one found is returned.
		return Ui.waitForWindow(w -> Ui.find(w, AbstractButton.class, b -> text.equals(b.getText())) != null);
	}

	private static String tipText(Window window) {
		// The tip is the first label whose text is HTML.
		return Ui.find(window, JLabel.class, label -> label.getText().startsWith("<html>")).getText();
	}

	@Test
	void welcomeVideosShowAtTheFirstStartOnlyThenTheTipOfTheDay() throws Exception {
		// Ui.startApp is not used here because it turns both screens off. The data directory is
		// cleared by hand so that this counts as a first start.
		Ui.deleteDataDirectory();
		Application first = new ExampleApp();
		first.init(new String[0]);
		Ui.showApp(first);
		Window videos = waitForButton("Getting started");
		assertNotNull(Ui.find(videos, LinkButton.class, b -> b.getText().equals("Settings and shortcuts")));
		Ui.click(videos, "OK");
		// The data directory is kept between the two applications, so the second start is not a
		// first start.
		Ui.onEdt(first::exit);

		Application second = new ExampleApp();
		second.init(new String[0]);
		Ui.showApp(second);
		Window tip = waitForButton("Show a tip at start-up");
		assertTrue(tipText(tip).contains("Type a search"));
		// Next tip moves from the search tip to the Ctrl+R tip.
		Ui.click(tip, "Next tip");
		assertTrue(tipText(tip).contains("Ctrl+R repeats"));
		// Clicking this option turns the tip off, so shouldShowTipOfTheDay returns false after OK.
		Ui.click(tip, "Show a tip at start-up");
		Ui.click(tip, "OK");
		assertFalse(TipOfTheDayPanel.shouldShowTipOfTheDay(second.getModel()));
		// The welcome videos stay off after they have shown once.
		assertFalse(WelcomeVideos.shouldShowWelcomeVideos(second.getModel()));
		Ui.onEdt(second::exit);
	}

	@Test
	void helpMenuShowsTheTipsAndTheVideos() throws Exception {
		Application app = Ui.startApp();
		// Help is the fourth menu of the bar.
		JMenu help = app.getMainFrame().getJMenuBar().getMenu(3);
		JMenuItem videos = menuItem(help, "Videos");
		// Videos is a sub menu with two entries, the first of which is Getting started.
		assertEquals(2, ((JMenu) videos).getItemCount());
		assertEquals("Getting started", ((JMenu) videos).getItem(0).getText());
		Ui.later(() -> {
			menuItem(help, "Tip of the day...").doClick();
			return null;
		});
		Window tip = waitForButton("Show a tip at start-up");
		assertTrue(tipText(tip).contains("Type a search"));
		// Cancel still advances the tip: reopening the dialog shows the next one.
		Ui.click(tip, "Cancel");
		Ui.later(() -> {
			menuItem(help, "Tip of the day...").doClick();
			return null;
		});
		Window nextTip = waitForButton("Show a tip at start-up");
		assertTrue(tipText(nextTip).contains("Ctrl+R repeats"));
		Ui.click(nextTip, "OK");
	}

	@Test
	void helpGeneratorWritesTheRegisteredActionsWhenAsked() throws Exception {
		// The flag makes start-up write help.md into the data directory, listing the actions by
		// menu with their shortcuts.
		Ui.startApp("-GenerateHelp:true");
		File file = new File(System.getProperty("user.home"), ".ExampleApp/help.md");
		String help = Files.readString(file.toPath());
		assertTrue(help.startsWith("# Quabelix Example"));
		assertTrue(help.contains("## File\n"));
		assertTrue(help.contains("| Save preferences... | ctrl S |"));

		// Ui.startApp clears the data directory, so a file present afterwards could only come from
		// a start without the flag.
		Ui.startApp();
		assertFalse(file.exists());
	}

	@Test
	void startUpMessageShowsOnce() throws Exception {
		Model model = Ui.startApp().getModel();
		Ui.later(() -> {
			// Ui.later is used because the message dialog blocks the event task that shows it.
			MessagingSystem.showMessage(model, "HideMenuMessage");
			return null;
		});
		Window message = Ui.waitForWindow(w -> Ui.find(w, JLabel.class, l -> l.getText().startsWith("The menu bar is hidden")) != null);
		// The OK text comes from the look and feel's option pane strings.
		Ui.click(message, Ui.onEdt(() -> UIManager.getString("OptionPane.okButtonText")));
		Ui.later(() -> {
			MessagingSystem.showMessage(model, "HideMenuMessage");
			// The second call must finish within 5 seconds. A message shown again would block it,
			// and the wait would time out.
			return null;
		}).get(5, TimeUnit.SECONDS);
	}
}
