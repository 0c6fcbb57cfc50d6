/*
 * Draws a button as link text: no border, fill, focus ring or margin, a hand cursor and the
 * look-and-feel link colour, blue when there is none. A listener on the button model re-derives
 * the font after each model change, underlined while the mouse is over it or while
 * alwaysUnderlined is set.
 */
package com.quabelix.ui.components;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Insets;
import java.awt.font.TextAttribute;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.UIManager;

/**
 * A button that looks like a link: link coloured text without border, underlined while the mouse is over it.
 */
public class LinkButton extends JButton {

	private boolean alwaysUnderlined;

	public LinkButton(Action action) {
		super(action);
		setBorderPainted(false);
		setContentAreaFilled(false);
		setFocusPainted(false);
		setMargin(new Insets(0, 0, 0, 0));
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		Color linkColor = UIManager.getColor("Component.linkColor");
		setForeground(linkColor == null ? Color.BLUE : linkColor);
		getModel().addChangeListener(e -> underline(this.alwaysUnderlined || getModel().isRollover()));
	}

	public LinkButton(String text, Action action) {
		this(action);
		setText(text);
	}

	public void setAlwaysUnderlined(boolean alwaysUnderlined) {
		this.alwaysUnderlined = alwaysUnderlined;
		underline(alwaysUnderlined || getModel().isRollover());
	}

	private void underline(boolean underlined) {
		// -1 stands for no underline, so the derived font loses the underline.
		Object underline = underlined ? TextAttribute.UNDERLINE_ON : -1;
		// The font is only derived when the attribute changes, since press, arm and rollover
		// changes fire the listener again and again.
		if (!underline.equals(getFont().getAttributes().get(TextAttribute.UNDERLINE))) {
			setFont(getFont().deriveFont(Map.of(TextAttribute.UNDERLINE, underline)));
		}
	}
}
