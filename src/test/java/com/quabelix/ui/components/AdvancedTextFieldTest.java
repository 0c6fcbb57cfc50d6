/*
 * Tests that drive the example application's search field and two fields built directly on a
 * Model, checking the typed history, bookmarks, remembered last value and a field bound to a
 * regular-expression setting. Most tests start the app, find the field named "Search" in its main
 * frame, and change it on the event dispatch thread through Ui.onEdt, sending shortcuts with
 * Ui.press. The app field is shared between a test and close, which runs after each test and
 * disposes the main frame. The restart test calls close itself and then replaces app, so the
 * after-each step disposes the second frame. Popup contents are read by searching every window for
 * a showing JPopupMenu.
 */
package com.quabelix.ui.components;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.quabelix.example.ExampleApp;
import com.quabelix.model.Model;
import com.quabelix.ui.Application;
import com.quabelix.ui.Ui;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class AdvancedTextFieldTest {

	/**
	 * Stays null in tests that build a field on a bare Model, so close has nothing to dispose.
	 */
	private Application app;

	@AfterEach
	void close() throws Exception {
		if (app != null) {
			Ui.onEdt(() -> {
				app.getMainFrame().dispose();
				return null;
			});
		}
	}

	/** The search field of the example (history, bookmarks and last value), started with empty settings */
	private AdvancedTextField startSearchField() throws Exception {
		// Stored in app before the field is looked up, so close disposes the frame even if the
		// lookup fails.
		app = Ui.startApp();
		return searchField();
	}

	private AdvancedTextField searchField() {
		// The name filter picks the field named "Search"; the same name is the suffix of its
		// setting keys, such as "TextField.History>Search".
		return Ui.find(app.getMainFrame(), AdvancedTextField.class, f -> "Search".equals(f.getName()));
	}

	/** Type the text in place of the field's text, then press Enter */
	static void type(AdvancedTextField field, String text) throws Exception {
		Ui.onEdt(() -> {
			// selectAll followed by replaceSelection swaps the whole text in one edit, and
			// postActionEvent fires the field's action listeners as Enter would; the tests rely on
			// this to record the text in the history.
			field.selectAll();
			field.replaceSelection(text);
			field.postActionEvent();
			return null;
		});
	}

	/** The texts of the items of the popup menu shown, which is then closed */
	private static List<String> popupItems() throws Exception {
		// Every window is searched because Swing may show a popup in its own window or inside the
		// frame; the first showing popup wins, and null leads to the assertion failure below.
		JPopupMenu popup = (JPopupMenu) Ui.onEdt(() -> Stream.of(Window.getWindows())
				.map(w -> Ui.find(w, JPopupMenu.class, JPopupMenu::isShowing)).filter(Objects::nonNull).findFirst().orElse(null));
		assertNotNull(popup, "No popup menu shown");
		return Ui.onEdt(() -> {
			// The popup is hidden before its items are read, so the next shortcut opens a fresh
			// one. Only JMenuItem children are kept, which drops separators.
			popup.setVisible(false);
			return Stream.of(popup.getComponents()).filter(c -> c instanceof JMenuItem)
					.map(c -> ((JMenuItem) c).getText()).collect(Collectors.toList());
		});
	}

	@Test
	void searchFieldKeepsItsHistoryAndLastValueAcrossRestarts() throws Exception {
		AdvancedTextField field = startSearchField();
		type(field, "first");
		type(field, "second");
		Ui.press(field, KeyEvent.VK_H, InputEvent.CTRL_DOWN_MASK);
		// Ctrl+H lists the history newest first: typing "first" then "second" gives ["second",
		// "first"].
		assertEquals(List.of("second", "first"), popupItems());
		Ui.onEdt(() -> {
			// The settings are saved explicitly before the frame is closed, because the restarted
			// app reads only what was written here.
			app.getModel().saveSettings();
			return null;
		});
		// This disposes the first frame. app is replaced below, so the after-each close disposes
		// the second one.
		close();

		app = new ExampleApp();
		// Both arguments set start-up options to false before Ui.showApp shows the frame.
		app.init(new String[] {"-TipOfTheDay.ShowAtStartUp:false", "-WelcomeVideos.ShowAtStartUp:false"});
		Ui.showApp(app);
		AdvancedTextField restarted = searchField();
		// The last value, "second", is restored as the text.
		assertEquals("second", restarted.getText());
		Ui.press(restarted, KeyEvent.VK_H, InputEvent.CTRL_DOWN_MASK);
		assertEquals(List.of("second", "first"), popupItems());
		// Ctrl+Up from the restored "second" steps to the previous entry, "first".
		Ui.press(restarted, KeyEvent.VK_UP, InputEvent.CTRL_DOWN_MASK);
		assertEquals("first", restarted.getText());
	}

	@Test
	void historyIsBrowsedWithCtrlUpAndDown() throws Exception {
		AdvancedTextField field = startSearchField();
		type(field, "oldest");
		type(field, "older");
		type(field, "newest");
		// Ctrl+Up moves one entry older from the current "newest", giving "older", then "oldest";
		// Ctrl+Down moves one entry newer, back to "older".
		Ui.press(field, KeyEvent.VK_UP, InputEvent.CTRL_DOWN_MASK);
		assertEquals("older", field.getText());
		Ui.press(field, KeyEvent.VK_UP, InputEvent.CTRL_DOWN_MASK);
		assertEquals("oldest", field.getText());
		Ui.press(field, KeyEvent.VK_DOWN, InputEvent.CTRL_DOWN_MASK);
		assertEquals("older", field.getText());
	}

	@Test
	void bookmarksAreAddedFromTheirPopupAndShownAboveTheHistory() throws Exception {
		AdvancedTextField field = startSearchField();
		// Before the caret has ever moved
		app.getModel().setParam("TextField.History>Search", "searched");
		// The history was written straight into the setting, and the popup lists it even though
		// nothing has been typed.
		Ui.press(field, KeyEvent.VK_H, InputEvent.CTRL_DOWN_MASK);
		assertEquals(List.of("searched"), popupItems());
		type(field, "searched");
		type(field, "kept");
		// Ctrl+B opens the bookmark popup, whose "Add to the bookmarks" item stores the current
		// text, "kept".
		Ui.press(field, KeyEvent.VK_B, InputEvent.CTRL_DOWN_MASK);
		JPopupMenu popup = (JPopupMenu) Ui.onEdt(() -> Stream.of(Window.getWindows())
				.map(w -> Ui.find(w, JPopupMenu.class, JPopupMenu::isShowing)).filter(Objects::nonNull).findFirst().get());
		Ui.click(popup, "Add to the bookmarks");
		assertEquals("kept", app.getModel().getParam("TextField.Bookmarks>Search"));

		Ui.press(field, KeyEvent.VK_CONTEXT_MENU, 0);
		// The context-menu key shows the add item, then the bookmarks ("kept"), then the history
		// newest first ("kept", "searched"), so "kept" appears once as a bookmark and once as a
		// history entry.
		assertEquals(List.of("Add to the bookmarks", "kept", "kept", "searched"), popupItems());
	}

	@Test
	void defaultValueDoesNotReplaceTheLastValue() throws Exception {
		Model example = Ui.newApp().getModel();
		// Only the default-value resource key is overridden; every other key comes from the
		// example model.
		Model model = new Model(example.getApp()) {
			@Override
			public String getRscString(String key) {
				return key.equals("TextField.Search.DefaultValue") ? "default" : example.getRscString(key);
			}
		};
		// "¦" separates history entries, newest first: "last", then "before".
		model.setParam("TextField.History>Search", "last¦before");
		AdvancedTextField field = Ui.onEdt(() -> new AdvancedTextField(model, "Search"));
		assertEquals("last", field.getText());
		// Showing the remembered value leaves the history unchanged; the default "default" is
		// neither shown nor added.
		assertEquals("last¦before", model.getParam("TextField.History>Search"));
	}

	@Test
	void fieldLinkedToItsSettingTurnsRedOnAnInvalidRegularExpression() throws Exception {
		Model example = Ui.newApp().getModel();
		Model model = new Model(example.getApp()) {
			@Override
			public String getRscString(String key) {
				// Both flags are true, so the field reads and writes the "Filter" setting and
				// checks its text as a regular expression.
				return key.equals("TextField.Filter.IsParam") || key.equals("TextField.Filter.IsRegExp") ? "true"
						: example.getRscString(key);
			}
		};
		// The setting is written before the field is built, so the field starts with "a.*".
		model.setParam("Filter", "a.*");
		AdvancedTextField field = Ui.onEdt(() -> new AdvancedTextField(model, "Filter"));
		assertEquals("a.*", field.getText());
		Color normal = field.getForeground();
		Ui.onEdt(() -> {
			field.setText("[a-");
			return null;
		});
		// Each setText is written to the setting at once, even invalid text; "[a-" leaves a
		// character class unclosed, so the text turns red.
		assertEquals("[a-", model.getParam("Filter"));
		assertEquals(Color.RED, field.getForeground());
		Ui.onEdt(() -> {
			field.setText("");
			return null;
		});
		// Empty text removes the property instead of storing "", and the foreground goes back to
		// the colour captured before.
		assertNull(model.getSettings().getProperty("Filter"));
		assertEquals(normal, field.getForeground());
	}
}
