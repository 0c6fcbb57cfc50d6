package com.quabelix.ui;

import java.util.function.Supplier;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JRootPane;

/**
 * SKELETON: operating system flags and window helpers.
 */
public final class UIUtils {

	public static final boolean IS_MAC_OS = System.getProperty("os.name").toLowerCase().startsWith("mac");
	public static final boolean IS_WINDOWS = System.getProperty("os.name").toLowerCase().startsWith("windows");
	public static final boolean IS_LINUX = System.getProperty("os.name").toLowerCase().startsWith("linux");
	public static final boolean IS_CHEERPJ = false;

	private UIUtils() {}

	public static void defineUiScale(Class<?> appClass, String[] args) {
	}

	public static boolean hasHiDpi() {
		return false;
	}

	public static void showInWindow(String title, Supplier<JComponent> panel) {
	}

	public static JInternalFrame showInternalFrame(JComponent panel, JRootPane rootPane) {
		return null;
	}
}
