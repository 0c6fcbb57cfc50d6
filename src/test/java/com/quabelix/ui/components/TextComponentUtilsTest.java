/*
 * Tests TextComponentUtils helpers on plain Swing text components and a panel: length limit,
 * regular-expression filter, clearing on Escape, text listeners, undo and redo shortcuts, hidden
 * typing, popup menus built from a Node tree, and text editor dialogs. The last test checks Enter
 * handling in DialogUtils dialogs. Tests that send keys place the component in a frame through
 * show; the frame is stored in frame so the after-each step disposes it. Dialog tests call the
 * blocking editor through Ui.later, wait for the JDialog, act in it, then read the result from the
 * future within ten seconds.
 */
package com.quabelix.ui.components;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.quabelix.model.Model;
import com.quabelix.model.Node;
import com.quabelix.ui.DialogUtils;
import com.quabelix.ui.Ui;

import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiFunction;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class TextComponentUtilsTest {

	/**
	 * Set only by show; stays null in tests that show nothing.
	 */
	private JFrame frame;

	@AfterEach
	void close() throws Exception {
		if (frame != null) {
			Ui.onEdt(() -> {
				frame.dispose();
				return null;
			});
		}
	}

	/** Show the component in a window, as keys reach only a showing component */
	private <T extends JComponent> T show(T component) throws Exception {
		Ui.onEdt(() -> {
			frame = new JFrame();
			frame.add(component);
			frame.pack();
			frame.setVisible(true);
			return null;
		});
		return component;
	}

	private static void typeText(JTextComponent component, String text) throws Exception {
		Ui.onEdt(() -> {
			// Inserts at the caret in place of any selection, as typing does, so document filters
			// see it.
			component.replaceSelection(text);
			return null;
		});
	}

	private static void typeKey(JPanel panel, int keyCode, char keyChar) throws Exception {
		Ui.onEdt(() -> {
			// Only a KEY_PRESSED event is sent, carrying both the key code and the character, and
			// it goes straight to the panel.
			panel.dispatchEvent(new KeyEvent(panel, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, keyCode, keyChar));
			return null;
		});
	}

	@Test
	void lengthLimitedFieldIsClearedBySetTextAndEscape() throws Exception {
		JTextField field = show(new JTextField(10));
		TextComponentUtils.setMaxLength(field, 5);
		TextComponentUtils.clearOnEscape(field);
		List<String> linked = new ArrayList<>();
		TextComponentUtils.link(field, linked::add);
		// The seven characters are cut to the limit of five, leaving "abcde".
		field.setText("abcdefg");
		assertEquals("abcde", field.getText());
		Ui.press(field, KeyEvent.VK_ESCAPE, 0);
		assertEquals("", field.getText());
		field.setText("abc");
		// A null text leaves the field empty.
		field.setText(null);
		assertEquals("", field.getText());
		// One entry per change: "abcde", then "" from Escape, then "abc", then "" from
		// setText(null).
		assertEquals(List.of("abcde", "", "abc", ""), linked);
		// A text already longer than the limit takes no more characters
		JTextField longer = new JTextField("abcdefgh");
		TextComponentUtils.setMaxLength(longer, 5);
		typeText(longer, "x");
		assertEquals("abcdefgh", longer.getText());
	}

	@Test
	void regularExpressionFilterRefusesTextThatDoesNotMatch() throws Exception {
		JTextField field = new JTextField();
		// The whole text must match zero to three digits: "12" is taken, "a" is refused, "3" gives
		// "123", and "4" would make four digits, so it is refused.
		TextComponentUtils.setRegExp(field, "\\d{0,3}");
		typeText(field, "12");
		typeText(field, "a");
		typeText(field, "3");
		typeText(field, "4");
		assertEquals("123", field.getText());
	}

	@Test
	void undoAndRedoWithTheirShortcuts() throws Exception {
		JTextField field = show(new JTextField(10));
		TextComponentUtils.addUndoRedoCapability(field);
		typeText(field, "one");
		typeText(field, " two");
		// The menu shortcut mask is Ctrl on most platforms and Command on macOS.
		int menuKey = Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
		// Undo removes " two" in one step, because that was one replaceSelection; redo puts it
		// back.
		Ui.press(field, KeyEvent.VK_Z, menuKey);
		assertEquals("one", field.getText());
		Ui.press(field, KeyEvent.VK_Y, menuKey);
		assertEquals("one two", field.getText());
	}

	@Test
	void hiddenTypingGivesTheTypedTextOnEnterOrAtEachKey() throws Exception {
		JPanel panel = show(new JPanel());
		List<String> texts = new ArrayList<>();
		TextComponentUtils.addHiddenTypeListeners(panel, texts::add);
		// The Ctrl+E binding is run directly with a null event. Characters then collect until
		// Enter: "a", "b", Delete removing "b", then "c", so Enter reports "ac". The "d" typed
		// afterwards is not reported.
		Ui.onEdt(() -> panel.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_DOWN_MASK)))
				.actionPerformed(null);
		typeKey(panel, KeyEvent.VK_A, 'a');
		typeKey(panel, KeyEvent.VK_B, 'b');
		typeKey(panel, KeyEvent.VK_DELETE, (char) 127);
		typeKey(panel, KeyEvent.VK_C, 'c');
		typeKey(panel, KeyEvent.VK_ENTER, '\n');
		typeKey(panel, KeyEvent.VK_D, 'd');
		assertEquals(List.of("ac"), texts);

		// With Ctrl+Shift+E the text is reported as keys arrive: "x" is added, nothing is added
		// when Backspace removes it, "y" is added, and Escape adds nothing.
		Ui.onEdt(() -> panel.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_E,
				InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK))).actionPerformed(null);
		typeKey(panel, KeyEvent.VK_X, 'x');
		typeKey(panel, KeyEvent.VK_BACK_SPACE, '\b');
		typeKey(panel, KeyEvent.VK_Y, 'y');
		typeKey(panel, KeyEvent.VK_ESCAPE, (char) 27);
		assertEquals(List.of("ac", "x", "y"), texts);
	}

	@Test
	void popupMenuFromANodeSetsTheChosenText() throws Exception {
		JTextField field = new JTextField("b");
		Node<String> values = new Node<>("Values");
		values.addElement("a");
		values.addElement("b");
		Node<String> more = new Node<>("More");
		more.addElement("c");
		values.addNode(more);
		// Elements come first, so "a" and "b" sit at indexes 0 and 1 and the sub-node "More"
		// becomes the menu at index 2. Clicking its "c" replaces the field's "b".
		JPopupMenu popup = TextComponentUtils.createPopupMenu(field, values);
		JMenu sub = (JMenu) popup.getComponent(2);
		assertEquals("More", sub.getText());
		((JMenuItem) sub.getMenuComponent(0)).doClick();
		assertEquals("c", field.getText());
	}

	@Test
	void textEditorsGiveTheEnteredValueAndNullOnCancel() throws Exception {
		BiFunction<Boolean, String, String> editor = TextComponentUtils.createTextEditor(null);
		// The editor blocks while its dialog is open, so it runs through Ui.later, and the test
		// answers the dialog.
		CompletableFuture<String> edited = Ui.later(() -> editor.apply(false, "old"));
		JDialog dialog = (JDialog) Ui.waitForWindow(w -> w instanceof JDialog);
		assertEquals("Edit value", dialog.getTitle());
		Ui.onEdt(() -> {
			Ui.find(dialog, JTextField.class, f -> true).setText("new");
			return null;
		});
		Ui.click(dialog, UIManager.getString("OptionPane.okButtonText"));
		// OK returns the text typed in the field.
		assertEquals("new", edited.get(10, SECONDS));

		BiFunction<Boolean, String, String> areaEditor = TextComponentUtils.createTextAreaEditor(null);
		CompletableFuture<String> area = Ui.later(() -> areaEditor.apply(true, "line 1\nline 2"));
		// With true, the area editor shows a Yes button, which returns the text unchanged; Cancel
		// returns null.
		Ui.click(Ui.waitForWindow(w -> w instanceof JDialog), UIManager.getString("OptionPane.yesButtonText"));
		assertEquals("line 1\nline 2", area.get(10, SECONDS));
		CompletableFuture<String> cancelled = Ui.later(() -> areaEditor.apply(true, "text"));
		Ui.click(Ui.waitForWindow(w -> w instanceof JDialog), UIManager.getString("OptionPane.cancelButtonText"));
		assertNull(cancelled.get(10, SECONDS));
	}

	@Test
	void enterAcceptsTheInputDialogAndCtrlEnterTheTextAreaDialog() throws Exception {
		Model model = Ui.newApp().getModel();
		CompletableFuture<String> input = Ui.later(() -> DialogUtils.showInputDialog(model, "Name", null));
		JDialog dialog = (JDialog) Ui.waitForWindow(w -> w instanceof JDialog);
		Ui.onEdt(() -> {
			JTextField field = Ui.find(dialog, JTextField.class, f -> true);
			field.setText("typed");
			// An action event on the field, as Enter gives, accepts the dialog with the field's
			// text.
			field.postActionEvent();
			return null;
		});
		assertEquals("typed", input.get(10, SECONDS));

		CompletableFuture<List<String>> lines = Ui.later(() -> DialogUtils.showTextAreaDialog(model, "Notes", null));
		// Only an editable JTextArea is taken, which is the input area.
		JTextArea area = Ui.find(Ui.waitForWindow(w -> w instanceof JDialog), JTextArea.class, a -> a.isEditable());
		Ui.onEdt(() -> {
			area.setText("a\nb");
			return null;
		});
		// Ctrl+Enter accepts the dialog, and the text is split at "\n" into one string per line.
		Ui.press(area, KeyEvent.VK_ENTER, InputEvent.CTRL_DOWN_MASK);
		assertEquals(List.of("a", "b"), lines.get(10, SECONDS));
	}
}
