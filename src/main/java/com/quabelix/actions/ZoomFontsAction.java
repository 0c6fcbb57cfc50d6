package com.quabelix.actions;

import com.quabelix.model.Model;
import com.quabelix.ui.Application;

import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

/**
 * Zooms the fonts of the user interface: the ZoomFonts setting adds its points to every font of the look and feel.
 */
public final class ZoomFontsAction {

	/** Points added to the fonts of the current look and feel */
	private static int appliedZoom;
	/** The model whose ZoomFonts setting applies again after a look and feel change */
	private static Model zoomModel;

	private ZoomFontsAction() {}

	/**
	 * Make every font of the look and feel that many points bigger (smaller when negative) than the look and feel
	 * defines it. The components created afterwards, or updated, show it.
	 */
	public static synchronized void zoomFonts(int zoom) {
		UIDefaults defaults = UIManager.getLookAndFeelDefaults();
		// Read every font before changing any, as some fonts derive from others
		Map<Object, Font> fonts = new HashMap<>();
		for (Object key : defaults.keySet().toArray()) {
			Object value = String.valueOf(key).toLowerCase().endsWith("font") ? defaults.get(key) : null;
			if (value instanceof Font) {
				fonts.put(key, (Font) value);
			}
		}
		int change = zoom - appliedZoom;
		fonts.forEach((key, font) -> defaults.put(key, new FontUIResource(font.deriveFont(font.getSize2D() + change))));
		appliedZoom = zoom;
	}

	/** Zoom the fonts by the ZoomFonts setting of the model, now and again each time the look and feel changes */
	public static synchronized void listenToUIChanges(Model model) {
		if (zoomModel == null) {
			UIManager.addPropertyChangeListener(event -> {
				if ("lookAndFeel".equals(event.getPropertyName())) {
					synchronized (ZoomFontsAction.class) {
						appliedZoom = 0;
						zoomFonts(zoomModel.getIntParam(Application.ZOOM_FONTS, 0));
					}
				}
			});
		}
		zoomModel = model;
		zoomFonts(model.getIntParam(Application.ZOOM_FONTS, 0));
	}
}
