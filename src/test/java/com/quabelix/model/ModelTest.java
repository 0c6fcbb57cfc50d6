package com.quabelix.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quabelix.example.ExampleApp;
import com.quabelix.io.IOUtils;
import com.quabelix.io.LogManager;
import com.quabelix.ui.Application;
import com.quabelix.ui.Ui;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ModelTest {

	/** A second start of the example: a new application whose model reads the saved settings */
	private static Model restart(String... args) {
		Application app = new ExampleApp();
		app.getModel().init(args);
		return app.getModel();
	}

	@Test
	void settingSavedAndReadBackAfterRestart() throws Exception {
		Model model = Ui.newApp().getModel();
		List<String> changes = new ArrayList<>();
		model.getChangeListener().addPropertyChangeListener("Unit", event -> changes.add((String) event.getNewValue()));
		model.setParam("Unit", "cm");
		model.saveSettings();
		assertEquals(List.of("cm"), changes);
		assertEquals("cm", restart().getParam("Unit"));
		assertEquals("", restart().getParam("Missing"));
	}

	@Test
	void argumentOverridesSettingForTheRunOnly() throws Exception {
		Model model = Ui.newApp().getModel();
		model.setParam("HideMenu", "false");
		model.saveSettings();
		Model withArgument = restart("-HideMenu:true");
		assertTrue(withArgument.getBoolParam("HideMenu"));
		withArgument.saveSettings();
		assertFalse(restart().getBoolParam("HideMenu"));
	}

	@Test
	void startsWithItsResourcesTheDefaultsAndItsDataDirectory() throws Exception {
		Model model = Ui.newApp().getModel();
		assertEquals("Quabelix Example", model.getRscString("Application.FullName"));
		assertEquals("Close", model.getRscString("Action.Close.text"));
		assertEquals("", model.getRscString("No.Such.Key"));
		File dataDirectory = IOUtils.getDataDirectory(model);
		assertEquals(new File(dataDirectory, "ExampleApp.ini"), model.getDefaultSettingFile());
		model.saveSettings();
		LogManager.logInfo("Written in the data directory");
		LogManager.flushToFile();
		assertTrue(model.getDefaultSettingFile().isFile());
		assertTrue(Files.readString(new File(dataDirectory, "logs.txt").toPath()).contains("Written in the data directory"));
	}

	@Test
	void commaNodeRoundTripKeepsLineOrderAndSubNodes() throws Exception {
		VectorProperties props = new VectorProperties();
		props.setProperty("first", "1");
		props.setProperty("root", "info,other");
		props.setProperty("root>info", "x");
		props.setProperty("root>other", "y");
		props.setProperty("last", "2");
		Node<String> root = Node.propertiesToNode(props::getProperty, "root");
		root.updateProperties(props);
		Node<String> readAgain = Node.propertiesToNode(props::getProperty, "root");
		assertEquals(root, readAgain);
		assertEquals("x", readAgain.getSubNode("info", false).getElements().get(0));
		assertEquals(List.of("first", "root", "root>info", "root>other", "last"), props.keysInOrder());
		// A removed sub-node loses its key, the other keys stay
		root.removeNode("other");
		root.updateProperties(props);
		assertEquals(List.of("first", "root", "root>info", "last"), props.keysInOrder());
	}

	@Test
	void numberedNodeRoundTripThroughTheModel() throws Exception {
		Model model = Ui.newApp().getModel();
		Node<String> menu = new Node<>("Menu");
		menu.addElement("a,b");
		Node<String> sub = new Node<>("sub");
		sub.addElement("c");
		menu.addNode(sub);
		menu.addNode(new Node<>("empty"));
		model.setParamNode(menu, true);
		model.saveSettings();
		assertEquals(menu, restart().getParamNode("Menu", true));
		menu.removeElement("a,b");
		model.setParamNode(menu, true);
		assertEquals(menu, model.getParamNode("Menu", true));
	}

	@Test
	void bookmarksKeepCommasAndAttributes() throws Exception {
		Model model = Ui.newApp().getModel();
		Node<Bookmark> bookmarks = new Node<>("Bookmarks");
		Bookmark bookmark = new Bookmark("Mail, home", "mailto:a@b.example?subject=x,y");
		bookmark.setAttribute("filter", "a,b");
		bookmarks.addElement(bookmark);
		Bookmark.saveBookmarks(model, bookmarks);
		model.saveSettings();
		Bookmark read = Bookmark.getBookmarks(restart(), "Bookmarks", value -> value).getSubElements().get(0);
		assertEquals("Mail, home", read.getName());
		assertEquals("mailto:a@b.example?subject=x,y", read.getRawValue());
		assertEquals(Map.of("filter", "a,b"), read.getAttributes());
	}

	@Test
	void historyStepsBackAndForth() {
		History history = new History("TextField.History>Search", List.of("newest", "older"), 3);
		assertEquals("newest", history.getHistoryValue(1));
		assertEquals("older", history.getHistoryValue(1));
		assertEquals("older", history.getHistoryValue(1));
		assertEquals("newest", history.getHistoryValue(-1));
		history.addHistory("added");
		history.addHistory("more");
		assertEquals("more", history.getHistoryValue(1));
		assertEquals("added", history.getHistoryValue(1));
		assertEquals("newest", history.getHistoryValue(1));
		assertEquals("newest", history.getHistoryValue(1));
	}
}
