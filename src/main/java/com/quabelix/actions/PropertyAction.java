package com.quabelix.actions;

import com.quabelix.model.Model;

import java.awt.event.ActionEvent;

/**
 * SKELETON: an action bound to one setting.
 */
public class PropertyAction extends DefaultAction {

	public PropertyAction(Model model, String settingKey) {
		super(model, settingKey);
	}

	public String[] getPossibleValues() {
		return new String[0];
	}

	public String[] getVisualPossibleValues() {
		return new String[0];
	}

	public boolean isMultipleValue() {
		return false;
	}

	public boolean isSaveIndex() {
		return false;
	}

	public boolean isYesNo() {
		return true;
	}

	@Override
	protected boolean perform(ActionEvent ae) throws Exception {
		return false;
	}
}
