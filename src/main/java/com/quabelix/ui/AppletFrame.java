package com.quabelix.ui;

import javax.swing.JFrame;

/**
 * SKELETON: holds the interface of the applet.
 */
public class AppletFrame extends JFrame {

	public AppletFrame(Application applet) {
	}
}
