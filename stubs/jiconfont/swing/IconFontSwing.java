/*
 * Stand-in for jiconfont-swing's IconFontSwing (the served jiconfont-swing 1.0.1 lacks the one-argument calls and
 * buildButton that the framework uses). It draws the real glyph of the icon from the font that the served
 * jiconfont icon jars ship.
 */
package jiconfont.swing;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.UIManager;

import jiconfont.IconCode;
import jiconfont.IconFont;
import jiconfont.icons.font_awesome.FontAwesome;
import jiconfont.icons.google_material_design_icons.GoogleMaterialDesignIcons;

public final class IconFontSwing {

	/** Size of the icons built without a size */
	public static final float DEFAULT_SIZE = 16f;

	private static final Map<String, Font> FONTS = new HashMap<>();

	private IconFontSwing() {}

	/** The glyph in the default size and the label foreground colour */
	public static ImageIcon buildIcon(IconCode iconCode) {
		return buildIcon(iconCode, DEFAULT_SIZE, null);
	}

	/**
	 * @param color null for the label foreground colour of the look and feel
	 */
	public static ImageIcon buildIcon(IconCode iconCode, float size, Color color) {
		Font font = getFont(iconCode.getFontFamily()).deriveFont(size);
		Color paint = color != null ? color : UIManager.getColor("Label.foreground");
		int pixels = Math.max(1, Math.round(size));
		BufferedImage image = new BufferedImage(pixels, pixels, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setFont(font);
		g.setColor(paint != null ? paint : Color.BLACK);
		String glyph = String.valueOf(iconCode.getUnicode());
		int width = g.getFontMetrics().stringWidth(glyph);
		g.drawString(glyph, (pixels - width) / 2f, g.getFontMetrics().getAscent() - (g.getFontMetrics().getHeight() - pixels) / 2f);
		g.dispose();
		return new ImageIcon(image);
	}

	/** A button showing the glyph */
	public static JButton buildButton(IconCode iconCode) {
		return new JButton(buildIcon(iconCode));
	}

	/** The font of a family shipped by the served icon jars */
	static synchronized Font getFont(String fontFamily) {
		return FONTS.computeIfAbsent(fontFamily, family -> {
			IconFont iconFont = family.equals(FontAwesome.getIconFont().getFontFamily()) ? FontAwesome.getIconFont()
					: GoogleMaterialDesignIcons.getIconFont();
			try (InputStream stream = iconFont.getFontInputStream()) {
				return Font.createFont(Font.TRUETYPE_FONT, stream);
			} catch (IOException | FontFormatException e) {
				throw new IllegalStateException("Icon font " + family + " cannot be read", e);
			}
		});
	}
}
