package com.quabelix.ui.components;

import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * SKELETON: factory of common components.
 */
public final class ComponentFactory {

	private ComponentFactory() {}

	public static JPanel createHeader(String title, String description) {
		return new JPanel();
	}

	public static JComponent createMultilineLabel(String text) {
		return new JLabel(text);
	}

	public static JToggleButton createOnOffButton() {
		return new JToggleButton();
	}

	public static JComponent createSelectableLabel(String text) {
		return new JLabel(text);
	}

	public static JComponent createSeparator(String title) {
		return new JLabel(title);
	}

	public static JComponent createButtonWithDropdown(List<Action> actions) {
		return new JPanel();
	}

	public static void decorateIntelliJButton(AbstractButton button) {
	}
}
