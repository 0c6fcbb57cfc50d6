package com.quabelix.ui;

import com.quabelix.model.Model;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

/**
 * SKELETON: the main window of the application.
 */
public class MainFrame extends JFrame {

	private final Model model;

	public MainFrame(Model model) {
		this.model = model;
	}

	public void showApplication() {
		pack();
		setVisible(true);
	}

	public Model getModel() {
		return model;
	}

	public static ImageIcon getIcon(Model model, int size) {
		return null;
	}
}
