package com.quabelix.ui.components;

import javax.swing.Action;
import javax.swing.JButton;

/**
 * SKELETON: a button that looks like a link.
 */
public class LinkButton extends JButton {

	public LinkButton(Action action) {
		super(action);
	}

	public LinkButton(String text, Action action) {
		super(action);
		setText(text);
	}

	public void setAlwaysUnderlined(boolean alwaysUnderlined) {
	}
}
