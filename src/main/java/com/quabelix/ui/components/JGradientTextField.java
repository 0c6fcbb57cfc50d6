package com.quabelix.ui.components;

import javax.swing.JTextField;

/**
 * SKELETON: a text field holding a colour or a gradient.
 */
public class JGradientTextField extends JTextField {

	public JGradientTextField(int columns) {
		super(columns);
	}
}
