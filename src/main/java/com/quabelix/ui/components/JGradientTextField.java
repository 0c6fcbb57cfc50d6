package com.quabelix.ui.components;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.JTextField;

/**
 * A text field holding a colour ("#rrggbb" or "#rrggbbaa" as ColorUtils.colorToString writes it) or a gradient (two
 * such colours joined by GRADIENT_SEPARATOR). The colour or the gradient is shown in a swatch at the end of the field.
 */
public class JGradientTextField extends JTextField {

	public static final String GRADIENT_SEPARATOR = ",";
	private static final int SWATCH_WIDTH = 24;

	public JGradientTextField(int columns) {
		super(columns);
		TextComponentUtils.link(this, text -> repaint());
	}

	/**
	 * @return the colour, or the two colours of the gradient, written in the field; none when the text is no colour
	 */
	public Color[] getColors() {
		String[] texts = getText().trim().split(GRADIENT_SEPARATOR);
		Color[] colors = new Color[texts.length];
		for (int i = 0; i < texts.length; i++) {
			colors[i] = toColor(texts[i].trim());
			if (colors[i] == null || texts.length > 2) {
				return new Color[0];
			}
		}
		return colors;
	}

	/**
	 * @return the colour of "#rrggbb" or "#rrggbbaa", or null
	 */
	public static Color toColor(String text) {
		if (!text.matches("#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})")) {
			return null;
		}
		int rgb = Integer.parseInt(text.substring(1, 7), 16);
		int alpha = text.length() == 9 ? Integer.parseInt(text.substring(7), 16) : 255;
		return new Color(rgb >> 16, rgb >> 8 & 0xff, rgb & 0xff, alpha);
	}

	@Override
	public Insets getInsets() {
		Insets insets = (Insets) super.getInsets().clone();
		insets.right += SWATCH_WIDTH;
		return insets;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Color[] colors = getColors();
		if (colors.length > 0) {
			Insets insets = getInsets();
			int x = getWidth() - insets.right + 2;
			int width = SWATCH_WIDTH - 4;
			int height = getHeight() - insets.top - insets.bottom;
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setPaint(colors.length == 1 ? colors[0] : new GradientPaint(x, 0, colors[0], x + width, 0, colors[1]));
			g2.fillRect(x, insets.top, width, height);
			g2.dispose();
		}
	}
}
