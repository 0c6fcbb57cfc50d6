package com.quabelix.ui;

import java.awt.AWTEvent;

import javax.swing.JComponent;
import javax.swing.JMenuBar;

/**
 * SKELETON: menus hidden from the frame.
 */
public final class MenuUtils {

	private MenuUtils() {}

	public static void registerShortcuts(JComponent component, JMenuBar menuBar, boolean register) {
	}

	public static boolean isShowMenuEvent(AWTEvent event) {
		return false;
	}

	public static void showPopupMenu(AWTEvent event, Application application) {
	}
}
