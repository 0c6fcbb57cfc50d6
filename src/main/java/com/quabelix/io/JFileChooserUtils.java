package com.quabelix.io;

import com.quabelix.model.Model;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Open and save dialogs.
 */
public final class JFileChooserUtils {

	private JFileChooserUtils() {}

	/**
	 * Show an open or save dialog.
	 *
	 * @param open        true for an open dialog, false for a save dialog
	 * @param multiSelection true to allow choosing several files
	 * @param extensions  the extensions of the files shown, e.g. "ini"; all files and folders when empty
	 * @param description the description of the extensions filter
	 * @param folder      the folder shown first, the current one when null
	 * @return the chooser holding the selected file, or null when cancelled
	 */
	public static JFileChooser showFileChooser(Model model, boolean open, boolean multiSelection, String[] extensions, String description, File folder) {
		JFileChooser chooser = new JFileChooser(folder);
		chooser.setMultiSelectionEnabled(multiSelection);
		if (extensions.length > 0) {
			chooser.setFileFilter(new FileNameExtensionFilter(description, extensions));
		} else {
			// The folder chooser of ParamComponentFactory gives no extension
			chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		}
		Component parent = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
		if (parent == null) {
			parent = model.getApp().getMainFrame();
		}
		int result = open ? chooser.showOpenDialog(parent) : chooser.showSaveDialog(parent);
		return result == JFileChooser.APPROVE_OPTION ? chooser : null;
	}

	/**
	 * Show a save dialog.
	 *
	 * @return the chosen file, with the first extension added when it has none of them, or null when cancelled
	 */
	public static File showSaveDialog(Model model, String[] extensions, String description, File folder) {
		JFileChooser chooser = showFileChooser(model, false, false, extensions, description, folder);
		if (chooser == null) {
			return null;
		}
		File file = chooser.getSelectedFile();
		if (extensions.length > 0 && !new FileNameExtensionFilter(description, extensions).accept(file)) {
			file = new File(file.getPath() + "." + extensions[0]);
		}
		return file;
	}
}
