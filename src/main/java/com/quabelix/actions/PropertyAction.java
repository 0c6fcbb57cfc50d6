package com.quabelix.actions;

import com.quabelix.model.Model;
import com.quabelix.util.StringUtils;

import java.awt.event.ActionEvent;
import java.util.List;

/**
 * An action bound to one setting, its resources read under "Action.&lt;key&gt;.".
 * 
 * Without possible values it is a yes/no action: it toggles the setting and its SELECTED_KEY follows the
 * setting. Otherwise the action command of the event (the value or its index) is written to the setting, or
 * toggled in the values joined by "_" for a multiple value action.
 */
public class PropertyAction extends DefaultAction {

	private final String settingKey;

	public PropertyAction(Model model, String settingKey) {
		super(model, settingKey);
		this.settingKey = settingKey;
		if (isYesNo()) {
			putValue(SELECTED_KEY, model.getBoolParam(settingKey));
			model.getChangeListener().addPropertyChangeListener(settingKey,
					event -> putValue(SELECTED_KEY, model.getBoolParam(settingKey)));
		}
	}

	/**
	 * @return the values of the setting, "" for a separator
	 */
	public String[] getPossibleValues() {
		return toArray(getModel().getRscString("Action." + settingKey + ".possibleValues"));
	}

	/**
	 * @return the texts shown for the possible values: the parameter "&lt;key&gt;VisualPossibleValues", else the
	 *         resource, else the values themselves
	 */
	public String[] getVisualPossibleValues() {
		String visualValues = getModel().getParamOrDefault(settingKey + "VisualPossibleValues",
				getModel().getRscString("Action." + settingKey + ".visualPossibleValues"));
		return visualValues.isEmpty() ? getPossibleValues() : toArray(visualValues);
	}

	private static String[] toArray(String values) {
		return values.isEmpty() ? new String[0] : values.split(",", -1);
	}

	public boolean isMultipleValue() {
		return getModel().getRscBoolean("Action." + settingKey + ".multipleValue", false);
	}

	public boolean isSaveIndex() {
		return getModel().getRscBoolean("Action." + settingKey + ".saveIndex", false);
	}

	public boolean isYesNo() {
		return getPossibleValues().length == 0;
	}

	@Override
	protected boolean perform(ActionEvent ae) throws Exception {
		Model model = getModel();
		if (isYesNo()) {
			model.setParam(settingKey, String.valueOf(!model.getBoolParam(settingKey)));
			return true;
		}
		String value = ae.getActionCommand();
		if (value == null) {
			return false;
		}
		if (isMultipleValue()) {
			List<String> values = StringUtils.toList(model.getParam(settingKey), "_", true);
			if (!values.remove(value)) {
				values.add(value);
			}
			value = String.join("_", values);
		}
		model.setParam(settingKey, value);
		return true;
	}
}
