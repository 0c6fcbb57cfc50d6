package com.quabelix.ui.components;

import com.quabelix.model.Model;

/**
 * SKELETON: the splash screen shown during the start-up.
 */
public class AppSplashScreen {

	public AppSplashScreen(Model model) {
	}

	public void dispose() {
	}
}
