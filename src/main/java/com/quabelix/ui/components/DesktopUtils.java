package com.quabelix.ui.components;

import com.quabelix.io.LogManager;
import com.quabelix.model.Model;
import com.quabelix.ui.UIUtils;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.URI;

import javax.swing.Action;

/**
 * The desktop of the system: the browser, the file manager and the native About, Quit and Preferences menu items.
 */
public final class DesktopUtils {

	private DesktopUtils() {}

	/**
	 * Open the URL in the browser of the system, on Linux with xdg-open when the desktop cannot browse.
	 *
	 * @return false, logged, when the system has no browser or fails to open it
	 */
	public static boolean browse(String url) {
		try {
			if (isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(new URI(url));
				return true;
			}
			if (UIUtils.IS_LINUX) {
				new ProcessBuilder("xdg-open", url).start();
				return true;
			}
			LogManager.logInfo("No browser to open " + url);
		} catch (Exception e) {
			LogManager.logInfo("The browser failed to open " + url + ": " + e.getMessage());
		}
		return false;
	}

	/**
	 * Show the file in the file manager of the system, or the folder itself.
	 *
	 * @return false, logged, when the system has no file manager or fails to open it
	 */
	public static boolean explore(File file) {
		try {
			if (file.isFile() && isSupported(Desktop.Action.BROWSE_FILE_DIR)) {
				Desktop.getDesktop().browseFileDirectory(file);
				return true;
			}
			if (isSupported(Desktop.Action.OPEN)) {
				Desktop.getDesktop().open(file.isDirectory() ? file : file.getParentFile());
				return true;
			}
			LogManager.logInfo("No file manager to explore " + file);
		} catch (Exception e) {
			LogManager.logInfo("The file manager failed to explore " + file + ": " + e.getMessage());
		}
		return false;
	}

	/**
	 * @return true when the system About menu item runs the action
	 */
	public static boolean setAboutHandler(Model model, Action action) {
		if (!isSupported(Desktop.Action.APP_ABOUT)) {
			return false;
		}
		Desktop.getDesktop().setAboutHandler(e -> perform(action));
		return true;
	}

	/**
	 * @return true when the system Quit menu item runs the action, which ends the application itself
	 */
	public static boolean setQuitHandler(Action action) {
		if (!isSupported(Desktop.Action.APP_QUIT_HANDLER)) {
			return false;
		}
		Desktop.getDesktop().setQuitHandler((e, response) -> {
			perform(action);
			response.cancelQuit();
		});
		return true;
	}

	/**
	 * @return true when the system Preferences menu item runs the action
	 */
	public static boolean setPreferencesHandler(Model model, Action action) {
		if (!isSupported(Desktop.Action.APP_PREFERENCES)) {
			return false;
		}
		Desktop.getDesktop().setPreferencesHandler(e -> perform(action));
		return true;
	}

	private static boolean isSupported(Desktop.Action desktopAction) {
		return Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(desktopAction);
	}

	private static void perform(Action action) {
		action.actionPerformed(new ActionEvent(action, ActionEvent.ACTION_PERFORMED, (String) action.getValue("Default")));
	}
}
