package com.quabelix.ui.components;

import com.quabelix.model.Model;

import java.io.File;

import javax.swing.Action;

/**
 * SKELETON: the desktop of the system: browser, file manager, native handlers.
 */
public final class DesktopUtils {

	private DesktopUtils() {}

	public static boolean browse(String url) {
		return false;
	}

	public static boolean explore(File file) {
		return false;
	}

	public static boolean setAboutHandler(Model model, Action action) {
		return false;
	}

	public static boolean setQuitHandler(Action action) {
		return false;
	}

	public static boolean setPreferencesHandler(Model model, Action action) {
		return false;
	}
}
