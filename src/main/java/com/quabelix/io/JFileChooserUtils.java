package com.quabelix.io;

import com.quabelix.model.Model;

import java.io.File;

import javax.swing.JFileChooser;

/**
 * SKELETON: open and save dialogs.
 */
public final class JFileChooserUtils {

	private JFileChooserUtils() {}

	public static JFileChooser showFileChooser(Model model, boolean open, boolean directories, String[] extensions, String description, File folder) {
		return null;
	}

	public static File showSaveDialog(Model model, String[] extensions, String description, File folder) {
		return null;
	}
}
