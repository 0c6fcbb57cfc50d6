package com.quabelix.ui;

import java.awt.Font;

import javax.swing.JComponent;

/**
 * Font changes of a component.
 */
public final class FontUtils {

	private FontUtils() {}

	public static void makeBold(JComponent component) {
		component.setFont(component.getFont().deriveFont(component.getFont().getStyle() | Font.BOLD));
	}

	public static void makeItalic(JComponent component) {
		component.setFont(component.getFont().deriveFont(component.getFont().getStyle() | Font.ITALIC));
	}

	/** @param factor the new size relative to the current one, e.g. 1.5f */
	public static void resizeFont(JComponent component, float factor) {
		component.setFont(component.getFont().deriveFont(component.getFont().getSize2D() * factor));
	}
}
