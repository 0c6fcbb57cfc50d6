package com.quabelix.ui.components;

import com.quabelix.ui.EventUtils;

import java.util.function.BiFunction;
import java.util.function.Consumer;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import jiconfont.IconCode;
import jiconfont.icons.font_awesome.FontAwesome;
import jiconfont.swing.IconFontSwing;
import net.miginfocom.swing.MigLayout;

/**
 * A list of texts over a DefaultListModel. Once editing is enabled, its panel adds, edits (a double click too) and
 * removes the texts.
 */
public class AdvancedList extends JList<String> {

	private BiFunction<Boolean, String, String> editor;
	private Consumer<AdvancedList> onEdited;

	public AdvancedList() {
		super(new DefaultListModel<>());
	}

	public DefaultListModel<String> getListModel() {
		return (DefaultListModel<String>) getModel();
	}

	/**
	 * @param editor makes a new text (true) or edits the given one (false); null means cancelled
	 * @param onEdited called after each change of the list
	 */
	public void enableEditing(BiFunction<Boolean, String, String> editor, Consumer<AdvancedList> onEdited) {
		this.editor = editor;
		this.onEdited = onEdited;
		EventUtils.onDoubleClick(this, e -> editText());
	}

	/**
	 * @return the list under its label, with the add, edit and remove buttons when editing is enabled
	 */
	public JPanel createListPanel(String label) {
		JPanel panel = new JPanel(new MigLayout("insets 0, wrap 2", "[grow, fill][]", "[][top]"));
		panel.add(new JLabel(label), "span 2");
		panel.add(new JScrollPane(this), "grow, push");
		if (this.editor != null) {
			JPanel buttons = new JPanel(new MigLayout("insets 0, wrap"));
			buttons.add(createButton("Add", FontAwesome.PLUS, this::addText));
			buttons.add(createButton("Edit", FontAwesome.PENCIL, this::editText));
			buttons.add(createButton("Remove", FontAwesome.TRASH, this::removeText));
			panel.add(buttons);
		}
		return panel;
	}

	private static JButton createButton(String name, IconCode icon, Runnable onClick) {
		JButton button = IconFontSwing.buildButton(icon);
		button.setName(name);
		button.addActionListener(e -> onClick.run());
		return button;
	}

	private void addText() {
		String text = this.editor.apply(true, "");
		if (text != null) {
			getListModel().addElement(text);
			this.onEdited.accept(this);
		}
	}

	private void editText() {
		int index = getSelectedIndex();
		String text = index < 0 ? null : this.editor.apply(false, getListModel().get(index));
		if (text != null) {
			getListModel().set(index, text);
			this.onEdited.accept(this);
		}
	}

	private void removeText() {
		int index = getSelectedIndex();
		if (index >= 0) {
			getListModel().remove(index);
			this.onEdited.accept(this);
		}
	}
}
