package com.quabelix.actions;

import com.quabelix.model.Model;

/**
 * SKELETON: zooms the fonts of the user interface.
 */
public final class ZoomFontsAction {

	private ZoomFontsAction() {}

	public static void zoomFonts(int zoom) {
	}

	public static void listenToUIChanges(Model model) {
	}
}
