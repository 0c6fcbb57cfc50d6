package com.quabelix.ui.components;

import com.quabelix.model.Model;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JPanel;

/**
 * SKELETON: the welcome videos.
 */
public class WelcomeVideos extends JPanel {

	public WelcomeVideos(Model model) {
	}

	public static List<Action> getVideoActions(Model model) {
		return new ArrayList<>();
	}

	public static boolean shouldShowWelcomeVideos(Model model) {
		return false;
	}
}
