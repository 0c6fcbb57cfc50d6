package com.quabelix.ui.components;

import javax.swing.JPanel;
import javax.swing.JRootPane;

/**
 * SKELETON: glass pane of an undecorated window.
 */
public class BetterGlassPane extends JPanel {

	public BetterGlassPane(JRootPane rootPane) {
	}
}
