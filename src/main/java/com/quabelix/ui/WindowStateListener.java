package com.quabelix.ui;

import com.quabelix.model.Model;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Keeps the location, size and maximized state of a window in the settings, as "&lt;name&gt;.Window.Location" ("x,y"),
 * "&lt;name&gt;.Window.Size" ("w,h") and "&lt;name&gt;.Window.Maximized", which WindowUtils.applyWindowProperties reads
 * back. It leaves the window once closed.
 */
public class WindowStateListener extends WindowAdapter implements ComponentListener {

	private final Model model;
	private final String prefix;
	private final Window window;
	private final boolean remember;

	/**
	 * @param name     the name of the window's panel, null for none
	 * @param remember false to keep nothing
	 */
	public WindowStateListener(Model model, String name, Window window, boolean remember) {
		this.model = model;
		this.prefix = name == null ? "" : name + ".";
		this.window = window;
		this.remember = remember;
	}

	@Override
	public void componentMoved(ComponentEvent e) {
		keepState();
	}

	@Override
	public void componentResized(ComponentEvent e) {
		keepState();
	}

	private void keepState() {
		boolean iconified = window instanceof Frame && (((Frame) window).getExtendedState() & Frame.ICONIFIED) != 0;
		// Neither an icon nor the whole screen is a place to reopen at
		if (!remember || !window.isShowing() || iconified || window.getGraphicsConfiguration().getDevice().getFullScreenWindow() == window) {
			return;
		}
		boolean maximized = WindowUtils.isMaximized(window);
		model.setParam(prefix + WindowUtils.MAXIMIZED, String.valueOf(maximized));
		// The bounds before maximizing stay, for when the window is restored
		if (!maximized) {
			model.setParam(prefix + WindowUtils.LOCATION, window.getX() + "," + window.getY());
			model.setParam(prefix + WindowUtils.SIZE, window.getWidth() + "," + window.getHeight());
		}
	}

	@Override
	public void componentShown(ComponentEvent e) {
		// Nothing to keep
	}

	@Override
	public void componentHidden(ComponentEvent e) {
		// Nothing to keep
	}

	@Override
	public void windowClosed(WindowEvent e) {
		window.removeComponentListener(this);
		window.removeWindowListener(this);
	}
}
