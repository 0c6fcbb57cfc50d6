package com.quabelix.ui;

import javax.swing.JFrame;
import javax.swing.JRootPane;

/**
 * The frame of an application running as an applet. It is never shown: its root pane, and so its content pane and
 * menu bar, is the applet's, where the interface is laid out.
 */
public class AppletFrame extends JFrame {

	private final Application applet;

	public AppletFrame(Application applet) {
		this.applet = applet;
	}

	@Override
	public JRootPane getRootPane() {
		// The frame's own root pane only while JFrame builds it
		return applet == null ? super.getRootPane() : applet.getRootPane();
	}
}
