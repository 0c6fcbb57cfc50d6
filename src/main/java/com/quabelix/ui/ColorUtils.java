package com.quabelix.ui;

import com.quabelix.ui.components.JGradientTextField;

import java.awt.Color;

import javax.swing.JButton;

/**
 * Colour helpers.
 */
public final class ColorUtils {

	/** A fully transparent colour */
	public static final Color TRANSPARENT = new Color(0, 0, 0, 0);

	private ColorUtils() {}

	/** @return "#rrggbb", or "#rrggbbaa" for a colour that is not opaque */
	public static String colorToString(Color color) {
		String text = String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
		return color.getAlpha() == 255 ? text : text + String.format("%02x", color.getAlpha());
	}

	/** @return the same colour with the alpha (0 transparent to 255 opaque) */
	public static Color withTransparency(Color color, int alpha) {
		return new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
	}

	/** SKELETON */
	public static JButton createColorChooserButton(JGradientTextField field, boolean alpha) {
		return new JButton();
	}

	/** SKELETON */
	public static JButton createGradientChooserButton(JGradientTextField field) {
		return new JButton();
	}
}
