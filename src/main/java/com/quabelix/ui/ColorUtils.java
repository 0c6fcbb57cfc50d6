package com.quabelix.ui;

import com.quabelix.ui.components.JGradientTextField;

import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import jiconfont.icons.google_material_design_icons.GoogleMaterialDesignIcons;
import jiconfont.swing.IconFontSwing;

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

	/**
	 * A button that opens a colour chooser on the colour of the field, and writes the chosen colour in the field
	 *
	 * @param alpha whether a transparency can be chosen
	 */
	public static JButton createColorChooserButton(JGradientTextField field, boolean alpha) {
		JButton button = IconFontSwing.buildButton(GoogleMaterialDesignIcons.PALETTE);
		button.addActionListener(e -> {
			Color[] colors = field.getColors();
			Color color = JColorChooser.showDialog(field, "Choose a colour", colors.length == 0 ? Color.WHITE : colors[0], alpha);
			if (color != null) {
				field.setText(colorToString(alpha ? color : withTransparency(color, 255)));
			}
		});
		return button;
	}

	/**
	 * A button that opens two colour choosers, for the start and the end of the gradient, and writes the chosen
	 * gradient in the field
	 */
	public static JButton createGradientChooserButton(JGradientTextField field) {
		JButton button = IconFontSwing.buildButton(GoogleMaterialDesignIcons.GRADIENT);
		button.addActionListener(e -> {
			Color[] colors = field.getColors();
			JColorChooser start = new JColorChooser(colors.length == 0 ? Color.WHITE : colors[0]);
			JColorChooser end = new JColorChooser(colors.length == 0 ? Color.BLACK : colors[colors.length - 1]);
			JPanel choosers = new JPanel(new GridLayout(1, 2));
			choosers.add(start);
			choosers.add(end);
			if (JOptionPane.showConfirmDialog(field, choosers, "Choose a gradient", JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
				field.setText(colorToString(start.getColor()) + JGradientTextField.GRADIENT_SEPARATOR + colorToString(end.getColor()));
			}
		});
		return button;
	}
}
