package com.quabelix.io;

import com.quabelix.ui.Application;

import java.util.function.Consumer;

/**
 * SKELETON: screenshots of the main window.
 */
public final class IOImage {

	private IOImage() {}

	public static void takeLookAndFeelScreenshots(Class<?> appClass, boolean zoomed, Consumer<Application> show) throws Exception {
	}
}
