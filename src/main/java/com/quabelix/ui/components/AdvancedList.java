package com.quabelix.ui.components;

import java.util.function.BiFunction;
import java.util.function.Consumer;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;

/**
 * SKELETON: an editable list of texts.
 */
public class AdvancedList extends JList<String> {

	public AdvancedList() {
		super(new DefaultListModel<>());
	}

	public DefaultListModel<String> getListModel() {
		return (DefaultListModel<String>) getModel();
	}

	public void enableEditing(BiFunction<Boolean, String, String> editor, Consumer<AdvancedList> onEdited) {
	}

	public JPanel createListPanel(String label) {
		return new JPanel();
	}
}
