/*
 * Drives two NodeTree editing dialogs through their real Swing actions, against one application
 * started once for the class. Each test then checks what the dialogs wrote to the default settings
 * file and to the model. A dialog is opened with perform, whose future completes only when the
 * modal dialog closes, and is steered by clicking buttons and answering the input dialogs they
 * open. Clicks that open a modal window go through Ui.later, while field edits go through
 * Ui.onEdt. Saved state is checked by loading the settings file afresh, so the assertions see what
 * was written to disk.
 */
package com.quabelix.ui.components.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quabelix.model.Bookmark;
import com.quabelix.model.Model;
import com.quabelix.model.VectorProperties;
import com.quabelix.ui.Application;
import com.quabelix.ui.Ui;
import com.quabelix.ui.components.BookmarkEditor;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.UIManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The tree editors of a parameter node and of bookmarks, run from the actions of the example */
class NodeTreeEditorsTest {

	/**
	 * Shared by both tests, so whatever one test writes to the settings file stays there for the
	 * other.
	 */
	private static Application app;
	private static Model model;

	@BeforeAll
	static void start() throws Exception {
		app = Ui.startApp();
		model = app.getModel();
	}

	/** Perform the action, whose modal dialog holds a NodeTree; the future ends when the dialog is closed */
	private static CompletableFuture<Object> perform(Action action) {
		// The main frame is the event source, so the modal dialog opened by the action has that
		// frame as its parent.
		return Ui.later(() -> {
			action.actionPerformed(new ActionEvent(app.getMainFrame(), ActionEvent.ACTION_PERFORMED, ""));
			return null;
		});
	}

	private static Window waitForNodeTree() throws Exception {
		return Ui.waitForWindow(w -> Ui.find(w, NodeTree.class, t -> true) != null);
	}

	/** Click a button of the tree dialog and answer the text dialog it opens */
	private static void clickAndAnswer(Window dialog, String button, String answer) throws Exception {
		Ui.later(() -> {
			Ui.find(dialog, AbstractButton.class, b -> button.equals(b.getText())).doClick();
			return null;
		});
		// The tree dialog is excluded so that only the newly opened input window can match.
		Window input = Ui.waitForWindow(w -> w != dialog && Ui.find(w, JOptionPane.class, p -> true) != null);
		Ui.onEdt(() -> {
			Ui.find(input, JTextField.class, f -> true).setText(answer);
			return null;
		});
		// The OK button is found by the look and feel's own label, so the lookup follows its
		// localised text.
		Ui.click(input, UIManager.getString("OptionPane.okButtonText"));
	}

	private static void select(Window dialog, String text) throws Exception {
		Ui.onEdt(() -> {
			JTree tree = Ui.find(dialog, JTree.class, t -> true);
			// The row count is read again on each pass because it grows as rows expand, so nested
			// folders such as Work are opened too.
			for (int row = 0; row < tree.getRowCount(); row++) {
				tree.expandRow(row);
			}
			// If several rows carry the text, the last one ends up selected.
			for (int row = 0; row < tree.getRowCount(); row++) {
				if (text.equals(tree.getPathForRow(row).getLastPathComponent().toString())) {
					tree.setSelectionRow(row);
				}
			}
			return null;
		});
	}

	private static VectorProperties savedSettings() throws Exception {
		VectorProperties settings = new VectorProperties();
		settings.load(model.getDefaultSettingFile());
		return settings;
	}

	@Test
	void parameterNodeEditorAddsEditsMovesRemovesAndSaves() throws Exception {
		Action action = model.getActionContext().getAction("FavoritesEditor");
		CompletableFuture<Object> done = perform(action);
		Window dialog = waitForNodeTree();
		clickAndAnswer(dialog, "Add", "alpha");
		clickAndAnswer(dialog, "Add", "beta");
		clickAndAnswer(dialog, "Add folder", "Work");
		// Added in the selected folder
		clickAndAnswer(dialog, "Add", "gamma");
		clickAndAnswer(dialog, "Add", "delta");
		// Renaming alpha to first and moving it down puts it after beta, giving the root order
		// beta, first, Work.
		select(dialog, "alpha");
		clickAndAnswer(dialog, "Edit", "first");
		Ui.click(dialog, "Move down");
		// Removing gamma leaves delta as the only entry in Work, so moving it up changes nothing.
		select(dialog, "gamma");
		Ui.click(dialog, "Remove");
		select(dialog, "delta");
		// The first of its folder stays in place
		Ui.click(dialog, "Move up");
		Ui.click(dialog, "OK");
		done.get(10, TimeUnit.SECONDS);

		VectorProperties saved = savedSettings();
		// Root entries are stored under Favorites>index and folder entries under
		// Favorites>Work>index, with the folder name at root index 2.
		assertEquals(List.of("beta", "first", "Work", "delta"),
				List.of(saved.getProperty("Favorites>0"), saved.getProperty("Favorites>1"), saved.getProperty("Favorites>2"), saved.getProperty("Favorites>Work>0")));
		assertEquals(null, saved.getProperty("Favorites>Work>1"));
		assertEquals("delta", model.getParamNode("Favorites", true).getSubNode("Work", false).getElements().get(0));

		// A cancelled dialog saves nothing
		done = perform(action);
		dialog = waitForNodeTree();
		select(dialog, "beta");
		Ui.click(dialog, "Remove");
		clickAndAnswer(dialog, "Add", "omega");
		Ui.click(dialog, "Cancel");
		done.get(10, TimeUnit.SECONDS);
		// The file reloaded after Cancel must equal the one saved before, and the model must still
		// hold the earlier root elements.
		assertEquals(saved, savedSettings());
		assertEquals(List.of("beta", "first", "delta"), model.getParamNode("Favorites", true).getSubElements());
	}

	@Test
	void bookmarkTreeEditorRefusesEmptyFieldsSavesAndOpens() throws Exception {
		List<Bookmark> opened = new CopyOnWriteArrayList<>();
		Action action = BookmarkEditor.createTreeNodeEditorAction(model, "Sites", opened::add);
		CompletableFuture<Object> done = perform(action);
		Window dialog = waitForNodeTree();
		// Each site is added through a BookmarkEditor whose OK button stays disabled until both
		// fields hold text.
		for (String[] site : new String[][] { { "Home", "http://localhost/" }, { "Help", "http://localhost/help" } }) {
			Ui.later(() -> {
				Ui.find(dialog, AbstractButton.class, b -> "Add".equals(b.getText())).doClick();
				return null;
			});
			Window editor = Ui.waitForWindow(w -> Ui.find(w, BookmarkEditor.class, e -> true) != null);
			AbstractButton ok = Ui.find(editor, AbstractButton.class, b -> "OK".equals(b.getText()));
			JTextField name = Ui.find(editor, JTextField.class, f -> true);
			// The value field is taken as the first text field that is not the name field.
			JTextField value = Ui.find(editor, JTextField.class, f -> f != name);
			assertFalse(ok.isEnabled());
			Ui.onEdt(() -> {
				name.setText(site[0]);
				return null;
			});
			// A name without a value is refused
			assertFalse(ok.isEnabled());
			Ui.onEdt(() -> {
				value.setText(site[1]);
				return null;
			});
			assertTrue(ok.isEnabled());
			Ui.click(editor, "OK");
		}
		// Moving Help up places it at index 0, and the Enter key that follows opens it, so it is
		// the first entry in opened.
		select(dialog, "Help");
		Ui.click(dialog, "Move up");
		// Enter on an element opens it
		Ui.onEdt(() -> {
			JTree tree = Ui.find(dialog, JTree.class, t -> true);
			tree.dispatchEvent(new KeyEvent(tree, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
			return null;
		});
		Ui.click(dialog, "OK");
		done.get(10, TimeUnit.SECONDS);

		assertEquals("Help", opened.get(0).getName());
		VectorProperties saved = savedSettings();
		assertTrue(saved.getProperty("Sites>0").startsWith("http://localhost/help\u00A6Help\u00A6"));
		assertTrue(saved.getProperty("Sites>1").startsWith("http://localhost/\u00A6Home\u00A6"));
		assertEquals("Home", Bookmark.getBookmarks(model, "Sites", null).getElements().get(1).toString());

		// Checking the box of an empty attribute sets it
		Bookmark tagged = new Bookmark("Tagged", "http://localhost/tagged");
		// With an empty value the attribute starts as an unchecked box, and checking it must store
		// "true".
		tagged.setAttribute("favorite", "");
		// editBookmark is called through Ui.later because it opens a modal editor, and its result
		// comes back once OK is clicked.
		CompletableFuture<Boolean> edited = Ui.later(() -> BookmarkEditor.editBookmark(model, null, tagged));
		Window editor = Ui.waitForWindow(w -> Ui.find(w, BookmarkEditor.class, e -> true) != null);
		Ui.onEdt(() -> {
			Ui.find(editor, JCheckBox.class, box -> true).setSelected(true);
			return null;
		});
		Ui.click(editor, "OK");
		assertTrue(edited.get(10, TimeUnit.SECONDS));
		assertEquals("true", tagged.getAttribute("favorite"));
	}
}
