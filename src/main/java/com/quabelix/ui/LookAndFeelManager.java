package com.quabelix.ui;

import com.quabelix.actions.DefaultAction;
import com.quabelix.model.Model;

import java.awt.Color;
import java.awt.Image;

/**
 * SKELETON: the look and feel of the application.
 */
public final class LookAndFeelManager {

	private LookAndFeelManager() {}

	public static void defineLookAndFeel(Model model) {
	}

	public static boolean isFlatLnf() {
		return false;
	}

	public static boolean isIntelliJLnF() {
		return false;
	}

	public static Color getRepaintMenuIconColor(Model model, boolean menuBar) {
		return null;
	}

	public static Color getRepaintToolBarIconColor() {
		return null;
	}

	public static Image getWindowIconImage(DefaultAction action) {
		return null;
	}
}
