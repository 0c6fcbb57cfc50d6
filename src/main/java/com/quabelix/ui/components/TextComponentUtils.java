package com.quabelix.ui.components;

import com.quabelix.io.LogManager;
import com.quabelix.model.Node;
import com.quabelix.ui.EventUtils;
import com.quabelix.ui.FontUtils;
import com.quabelix.ui.WindowUtils;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.JTextComponent;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

/**
 * Static helpers that wire listeners, filters, key bindings and popup menus onto Swing text
 * components.
 */
public final class TextComponentUtils {
	
	private TextComponentUtils() {}

	/**
	 * Add a listener that sends back the text component value from a document listener
	 * as well as getting called when the user presses Enter in JTextField
	 * 
	 * @param textComponent the JTextComponent to link
	 * @param textListener a consumer for setting the text value
	 */
	public static void link(JTextComponent textComponent, Consumer<String> textListener) {
		DocumentListener listener = createTextChangeListener(textListener);
		textComponent.getDocument().addDocumentListener(listener);
		// A JTextField notifies the consumer on every document change and again on Enter, so the
		// same text can arrive twice.
		if (textComponent instanceof JTextField) {
			((JTextField) textComponent).addActionListener(ae -> textListener.accept(textComponent.getText()));
		}
	}
	
	/**
	 * Create a DocumentListener to be notified when the document changes
	 * @param textListener a consumer for setting the text value
	 * @return the new document listener
	 */
	public static DocumentListener createTextChangeListener(Consumer<String> textListener) {
		return new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent de) {
				notifyWithText(de, textListener);
			}

			@Override
			public void removeUpdate(DocumentEvent de) {
				notifyWithText(de, textListener);
			}

			@Override
			public void changedUpdate(DocumentEvent de) {
				notifyWithText(de, textListener);
			}
		};
	}
	
	/**
	 * The consumer is always called. If reading the document fails, it gets an empty string.
	 */
	private static void notifyWithText(DocumentEvent event, Consumer<String> consumer) {
		String text = "";
		try {
			text = event.getDocument().getText(0, event.getDocument().getLength());
		} catch (Exception e) {
			LogManager.logInfo("Invalid getText: " + e.getMessage());
		}
		consumer.accept(text);
	}
	
	/**
	 * Add ctrl/Cmd + Z & ctrl/Cmd + Y for undo/redo capability to the text component.
	 * 
	 * @param textComponent the JTextComponent where to add the Undo/Redo capability
	 */
	public static void addUndoRedoCapability(JTextComponent textComponent) {
		// The menu shortcut mask is Ctrl on most platforms and Cmd on macOS.
		int keyMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
		KeyStroke undoKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_Z, keyMask);
		KeyStroke redoKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_Y, keyMask);
		// Each call creates its own UndoManager, which records every edit made to the document
		// from this point on.
		UndoManager undoManager = new UndoManager();
		textComponent.getDocument().addUndoableEditListener(e -> undoManager.addEdit(e.getEdit()));
		textComponent.getInputMap(JComponent.WHEN_FOCUSED).put(undoKeyStroke, "undoKeyStroke");
		textComponent.getActionMap().put("undoKeyStroke", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					undoManager.undo();
				} catch (CannotUndoException ex) {
					// Nothing to do with it
				}
			}
		});
		textComponent.getInputMap(JComponent.WHEN_FOCUSED).put(redoKeyStroke, "redoKeyStroke");
		textComponent.getActionMap().put("redoKeyStroke", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					undoManager.redo();
				} catch (CannotRedoException ex) {
					// Nothing to do with it
				}
			}
		});
	}
	
	/**
	 * Set the maximum length for the text component
	 * 
	 * @param textComponent
	 * @param maxLength
	 */
	public static void setMaxLength(JTextComponent textComponent, int maxLength) {
		// Documents that are not an AbstractDocument are left unchanged, with no error. A document
		// holds a single filter, so this replaces any filter set earlier, including one from
		// setRegExp.
		if (!(textComponent.getDocument() instanceof AbstractDocument)) {
			return;
		}
		// The constructor throws IllegalArgumentException when maxLength is zero or negative.
		DocumentFilter filter = new MaxLengthFilter(maxLength);
		((AbstractDocument) textComponent.getDocument()).setDocumentFilter(filter);
	}
	
	/**
	 * Remove content on Escape. If no content, nothing happen
	 * @param textComponent the text component to add remove on escape
	 */
	public static void clearOnEscape(JTextComponent textComponent) {
		// The event is consumed only when text was cleared, so an Escape on an empty component
		// still reaches other listeners.
		EventUtils.onKeyTyped(textComponent, KeyEvent.VK_ESCAPE, 0, ke -> {
			if (!textComponent.getText().isEmpty()) {
				textComponent.setText("");
				ke.consume();
			}
		});
	}
	
	/**
	 * Allow only value matching the regular expression to be entered in the text component
	 * 
	 * @param textComponent
	 * @param regexp
	 */
	public static void setRegExp(JTextComponent textComponent, String regexp) {
		// A document holds a single filter, so this replaces any filter set earlier, including one
		// from setMaxLength.
		if (!(textComponent.getDocument() instanceof AbstractDocument)) {
			return;
		}
		DocumentFilter filter = new RegExpFilter(regexp);
		((AbstractDocument) textComponent.getDocument()).setDocumentFilter(filter);
	}
	
	/**
	 * Create a text editor. The boolean argument tells if it is a new value or an edition,
	 * the string argument is the default value.
	 * 
	 * @param parent the parent component
	 * @return a new value
	 */
	public static BiFunction<Boolean, String, String> createTextEditor(Component parent) {
		return (isNew, defaultValue) -> {
			// Returns null when the dialog is cancelled. A null default value is shown as an empty
			// field.
			return (String) JOptionPane.showInputDialog(parent, isNew ? "New value" : "Edit value", isNew ? "New value" : "Edit value", JOptionPane.INFORMATION_MESSAGE, null, null, defaultValue == null ? "" : defaultValue);
		};
	}
	
	/**
	 * Create a text area editor. The boolean argument tells if it is a new value or an edition,
	 * the string argument is the default value.
	 * 
	 * @param parent the parent component
	 * @return a new value
	 */
	public static BiFunction<Boolean, String, String> createTextAreaEditor(Component parent) {
		return (isNew, defaultValue) -> {
			JTextArea txtArea = new JTextArea(defaultValue);
			// Moving the caret to the start makes the scroll pane show the beginning of a long
			// text.
			txtArea.setCaretPosition(0);
			JScrollPane scroll = new JScrollPane(txtArea);
			int answer = JOptionPane.showOptionDialog(parent, scroll, isNew ? "New value" : "Edit value", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, null, null);
			// Only Yes returns the text. No, Cancel or closing the dialog all return null.
			if (answer == JOptionPane.YES_OPTION) {
				return txtArea.getText();
			}
			return null;
		};
	}
	
	public static JPopupMenu createPopupMenu(JTextComponent textComponent, Node<String> values) {
		JPopupMenu popupMenu = new JPopupMenu();
		List<JMenuItem> menuItems = createMenuItems(textComponent, values);
		menuItems.forEach(popupMenu::add);
		return popupMenu;
	}
	
	/**
	 * String children become items that set the text, and the item matching the current text is
	 * shown in bold. Node children become submenus, built recursively. Children of any other type
	 * are skipped.
	 */
	private static List<JMenuItem> createMenuItems(JTextComponent textComponent, Node<String> values) {
		List<JMenuItem> menuItems = new ArrayList<>();
		values.forEach(obj -> {
    		if (obj instanceof String) {
    			String value = (String) obj;
    			JMenuItem jmi = new JMenuItem(value);
    			jmi.addActionListener(ae -> textComponent.setText(value));
    			if (textComponent.getText().equals(value)) {
    				FontUtils.makeBold(jmi);
    			}
    			menuItems.add(jmi);
    		} else if (obj instanceof Node) {
    			String name = ((Node<String>) obj).getName();
    			JMenu menu = new JMenu(name);
    			List<JMenuItem> subMenuItems = createMenuItems(textComponent, (Node<String>) obj);
    			subMenuItems.forEach(menu::add);
    			menuItems.add(menu);
    		}
    	});
		return menuItems;
	}
	
	/**
	 * Add a hidden edition keystroke (Ctrl + E) and a live edition keystroke (Ctrl + Shift + E) to the component.
	 * Callback will be executed on key pressed with the typed text as an argument,
	 * on Enter or, for live edition, on each key.
	 * Enter or Escape stops the edition.
	 * 
	 * @param component to modify
	 * @param onTextChanged the result of the edition as a String
	 */
	public static void addHiddenTypeListeners(JComponent component, Consumer<String> onTextChanged) {
		EventUtils.addShortcut(component, JComponent.WHEN_IN_FOCUSED_WINDOW, KeyEvent.VK_E, KeyEvent.CTRL_DOWN_MASK, "HiddenEdit", e -> replaceHiddenTypeListener(component, onTextChanged, false));
		EventUtils.addShortcut(component, JComponent.WHEN_IN_FOCUSED_WINDOW, KeyEvent.VK_E, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK, "HiddenLiveEdit", e -> replaceHiddenTypeListener(component, onTextChanged, true));
	}
	
	/**
	 * At most one hidden listener is kept per component, so pressing the shortcut again restarts
	 * typing with an empty buffer.
	 */
	private static void replaceHiddenTypeListener(JComponent component, Consumer<String> onTextChanged, boolean liveEdit) {
		// Remove previous listeners
		for (KeyListener listener: component.getKeyListeners()) {
			if (listener instanceof HiddenTypeKeyListener) {
				component.removeKeyListener(listener);
			}
		}
		component.addKeyListener(new HiddenTypeKeyListener(component, onTextChanged, liveEdit));
	}
	
	public static void acceptOnEnter(JTextField textComponent, JPanel jpPanel) {
		textComponent.addActionListener(ae -> WindowUtils.acceptWindow(jpPanel));
	}
	
	/**
	 * Same as acceptOnEnter(JTextField) but for JTextArea, with Ctrl + Enter
	 * 
	 * @param textComponent
	 * @param jpPanel
	 */
	public static void acceptOnEnter(JTextArea textComponent, JPanel jpPanel) {
		// A plain Enter inserts a newline in a text area, so accepting needs Ctrl.
		EventUtils.onKeyTyped(textComponent, KeyEvent.VK_ENTER, KeyEvent.CTRL_DOWN_MASK, ke -> WindowUtils.acceptWindow(jpPanel));
	}
	
	/**
	 * Beeps only the first time input is truncated for the life of this filter instance.
	 */
	private static final class MaxLengthFilter extends DocumentFilter {
		private int maxLength;
		private boolean beeped = false;
		
		public MaxLengthFilter(int limit) {
			if (limit <= 0) {
				throw new IllegalArgumentException("Limit can not be <= 0");
			}
			maxLength = limit;
		}
		
		@Override
		public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
			int documentLength = fb.getDocument().getLength();
			text = text == null ? "" : text;
			// Space left is maxLength minus the length after the replaced range is removed. For
			// example, with length 8, limit 10, 2 characters selected and "abcde" typed: 8 + 5 -
			// 10 - 2 = 1, so "abcd" is inserted and the result is 10 long.
			int overLimit = (documentLength + text.length()) - maxLength - length;
			if (overLimit > 0) {
				text = text.substring(0, Math.max(0, text.length() - overLimit));
				if (!beeped) {
					beeped = true;
					Toolkit.getDefaultToolkit().beep();
				}
			}
			// A fully truncated insert that removes nothing is dropped.
			if (text.length() > 0 || length > 0) {
				super.replace(fb, offset, length, text, attrs);
			}
		}
	}
	
	/**
	 * Collects typed characters without showing them and hands the whole buffer to the consumer,
	 * on Enter, or on every key in live mode.
	 */
	private static final class HiddenTypeKeyListener extends KeyAdapter {
		
		private JComponent component;
		private Consumer<String> consumer;
		private boolean liveEdit;
		private List<Character> typedChars = new ArrayList<>();
		
		private HiddenTypeKeyListener(JComponent component, Consumer<String> consumer, boolean liveEdit) {
			this.component = component;
			this.consumer = consumer;
			this.liveEdit = liveEdit;
		}
		
		@Override
		public void keyPressed(KeyEvent ke) {
			char keychar = ke.getKeyChar();
			int keycode = ke.getKeyCode();
			// After Enter or Esc, remove the listener
			if (keycode == KeyEvent.VK_ESCAPE || keycode == KeyEvent.VK_ENTER) {
				component.removeKeyListener(this);
			}
			// Delete types the character 0x7f, above ' ', so the key codes are tested first. CHAR_UNDEFINED is
			// above ' ' too, so it must be excluded explicitly. Control characters fall below ' '.
			if (keycode == KeyEvent.VK_DELETE || keycode == KeyEvent.VK_BACK_SPACE) {
				if (!typedChars.isEmpty()) {
					typedChars.remove(typedChars.size() - 1);
				}
			} else if (keychar >= ' ' && keychar != KeyEvent.CHAR_UNDEFINED) {
				typedChars.add(keychar);
			}
			String text = typedChars.stream().map(String::valueOf).collect(Collectors.joining(""));
			// Escape never delivers text. Blank text is never delivered.
			if (!text.isBlank() && keycode != KeyEvent.VK_ESCAPE && (keycode == KeyEvent.VK_ENTER || liveEdit)) {
				consumer.accept(text);
			}
		}
	};
	
	private static final class RegExpFilter extends DocumentFilter {
		
		private Pattern pattern;

		public RegExpFilter(String regexp) {
			pattern = Pattern.compile(regexp);
		}
		
		@Override
		public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
			int documentLength = fb.getDocument().getLength();
			String oldText = fb.getDocument().getText(0, documentLength);
			// Builds the text as it would be after the edit and requires the whole of it to match.
			// For example, with "\\d{0,3}" and "12", typing "3" is accepted, but a fourth digit
			// beeps.
			String newValue = oldText.substring(0, offset) + (text == null ? "" : text) + oldText.substring(offset + length);
			if (pattern.matcher(newValue).matches()) {
				super.replace(fb, offset, length, text, attrs);
			} else {
				Toolkit.getDefaultToolkit().beep();
			}
		}
		
	}
}
