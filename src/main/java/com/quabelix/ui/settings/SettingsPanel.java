package com.quabelix.ui.settings;

import com.quabelix.model.Model;

import javax.swing.JPanel;

/**
 * SKELETON: the Settings dialog.
 */
public class SettingsPanel extends JPanel {

	public SettingsPanel(Model model) {
	}
}
