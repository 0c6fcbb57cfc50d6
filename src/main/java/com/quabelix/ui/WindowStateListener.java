package com.quabelix.ui;

import com.quabelix.model.Model;

import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

/**
 * SKELETON: keeps the location, size and maximized state of a window in the settings.
 */
public class WindowStateListener extends ComponentAdapter implements WindowListener {

	public WindowStateListener(Model model, String name, Window window, boolean remember) {
	}

	@Override
	public void windowOpened(WindowEvent e) {
	}

	@Override
	public void windowClosing(WindowEvent e) {
	}

	@Override
	public void windowClosed(WindowEvent e) {
	}

	@Override
	public void windowIconified(WindowEvent e) {
	}

	@Override
	public void windowDeiconified(WindowEvent e) {
	}

	@Override
	public void windowActivated(WindowEvent e) {
	}

	@Override
	public void windowDeactivated(WindowEvent e) {
	}
}
