package com.quabelix.ui.components;

import com.quabelix.model.Model;

import javax.swing.JPanel;

/**
 * SKELETON: the tip of the day.
 */
public class TipOfTheDayPanel extends JPanel {

	public TipOfTheDayPanel(Model model) {
	}

	public static boolean hasTipOfTheDay(Model model) {
		return false;
	}

	public static boolean shouldShowTipOfTheDay(Model model) {
		return false;
	}
}
