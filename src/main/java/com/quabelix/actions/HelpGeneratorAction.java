package com.quabelix.actions;

import com.quabelix.model.Model;

/**
 * SKELETON: writes the help of the registered actions.
 */
public final class HelpGeneratorAction {

	private HelpGeneratorAction() {}

	public static boolean shouldGenerateHelp(Model model) {
		return false;
	}

	public static void generateHelp(Model model) {
	}
}
