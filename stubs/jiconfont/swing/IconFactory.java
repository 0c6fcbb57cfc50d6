/*
 * Stand-in for the icon factory of jiconfont-swing, which no registry serves. It builds icons from a resource text
 * with the glyphs of the served Font Awesome and Google Material Design icon fonts.
 */
package jiconfont.swing;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.stream.Stream;

import javax.swing.ImageIcon;

import jiconfont.IconCode;
import jiconfont.icons.font_awesome.FontAwesome;
import jiconfont.icons.google_material_design_icons.GoogleMaterialDesignIcons;

public final class IconFactory {

	private IconFactory() {}

	/**
	 * @param resource layers joined by ",", drawn over each other, each "NAME" of a served icon code with options
	 *                 after "|" separated by ";": a colour "#rrggbb" or "#rrggbbaa", or a size in pixels,
	 *                 e.g. "FOLDER|#ff0000,ADD|10"
	 * @param size     the size of the icon in pixels, and of each layer without its own size
	 * @return the icon, drawn when first painted, or null when a name is no icon code
	 */
	public static ImageIcon buildLazyFontIcon(String resource, int size) {
		String[] layers = resource.split(",");
		for (String layer : layers) {
			if (findIconCode(layer.split("\\|")[0].trim()) == null) {
				return null;
			}
		}
		return new LazyIcon(() -> buildImage(layers, size));
	}

	private static Image buildImage(String[] layers, int size) {
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		for (String layer : layers) {
			String[] parts = layer.split("\\|", 2);
			Color color = null;
			int layerSize = size;
			for (String option : parts.length > 1 ? parts[1].split(";") : new String[0]) {
				option = option.trim();
				if (option.startsWith("#")) {
					color = toColor(option);
				} else if (!option.isEmpty()) {
					layerSize = Integer.parseInt(option);
				}
			}
			ImageIcon icon = IconFontSwing.buildIcon(findIconCode(parts[0].trim()), layerSize, color);
			g.drawImage(icon.getImage(), (size - layerSize) / 2, (size - layerSize) / 2, null);
		}
		g.dispose();
		return image;
	}

	private static IconCode findIconCode(String name) {
		return Stream.concat(Stream.of(FontAwesome.values()), Stream.of(GoogleMaterialDesignIcons.values()))
				.filter(code -> code.name().equals(name)).findFirst().orElse(null);
	}

	/** "#rrggbb" or "#rrggbbaa" */
	private static Color toColor(String text) {
		long value = Long.parseLong(text.substring(1), 16);
		if (text.length() > 7) {
			return new Color((int) (value >> 24) & 0xff, (int) (value >> 16) & 0xff, (int) (value >> 8) & 0xff, (int) value & 0xff);
		}
		return new Color((int) value);
	}
}
