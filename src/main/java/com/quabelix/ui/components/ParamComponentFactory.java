package com.quabelix.ui.components;

import com.quabelix.actions.PropertyAction;
import com.quabelix.actions.QuickAction;
import com.quabelix.io.IOUtils;
import com.quabelix.io.JFileChooserUtils;
import com.quabelix.model.Model;
import com.quabelix.ui.ColorUtils;
import com.quabelix.ui.EventUtils;
import com.quabelix.util.StringUtils;

import java.awt.event.ItemEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.SpinnerNumberModel;

import jiconfont.icons.font_awesome.FontAwesome5;
import jiconfont.swing.IconFontSwing;

/**
 * Create components for the parameter panel methods
 *
 */
public final class ParamComponentFactory {

	/**
	 * Static factory methods only.
	 */
	private ParamComponentFactory() { }
	
	/**
	 * Get a check box to be used for a ParamPanel from a parameter or a configuration setting
	 * @param model The model
	 * @param paramSettingKey The name of the setting
	 * @return The check box
	 */
	public static AbstractButton getYesNoComponent(Model model, String paramSettingKey) {
		// Resource keys use the "RadioButton." prefix, although the component is a check box.
		boolean defaultValue = model.getRscBoolean("RadioButton." + paramSettingKey + ".default", false);
		AbstractButton radio = getYesNoComponent(model, "RadioButton." + paramSettingKey + ".text", paramSettingKey, null, defaultValue);
		String tooltip = model.getRscString("RadioButton." + paramSettingKey + ".tooltip");
		if (StringUtils.isNotBlank(tooltip)) {
			radio.setToolTipText(tooltip);
		}
		return radio;
	}

	/**
	 * Get a check box to be used for a boolean parameter
	 * @param model The model
	 * @param titleSettingKey The name of the setting for the check box title
	 * @param paramSettingKey The name of the setting to save the parameter
	 * @param applyMethod the optional method to apply the parameter
	 * @param defaultValue the default value when the setting or the parameter does not exists
	 * @return The check box
	 */
	public static AbstractButton getYesNoComponent(Model model, String titleSettingKey, String paramSettingKey, Consumer<Boolean> applyMethod, boolean defaultValue) {
		JCheckBox radio = new JCheckBox(model.getRscString(titleSettingKey));
		radio.addActionListener(e -> {
			boolean selected = radio.isSelected();
			// A disabled check box still calls applyMethod but never writes the parameter.
			if (radio.isEnabled()) {
				model.setParam(paramSettingKey, String.valueOf(selected));
			}
			if (applyMethod != null) {
				applyMethod.accept(selected);
			}
		});
		// setSelected fires no ActionEvent, so the initial state is not saved back.
		radio.setSelected(model.getBoolParam(paramSettingKey, defaultValue));
		model.getChangeListener().addPropertyChangeListener(paramSettingKey, event -> {
			// A null or non-"true" value counts as false; a non-String value throws
			// ClassCastException.
			boolean yesNoValue = "true".equals((String) event.getNewValue());
			if (yesNoValue != radio.isSelected()) {
				radio.setSelected(yesNoValue);
			}
		});
		return radio;
	}

	/**
	 * Get a nice switch button to be used for boolean values
	 * @param model The model
	 * @param paramSettingKey The name of the setting to save the parameter
	 * @param applyMethod the optional method to apply the parameter
	 * @param defaultValue the default value when the setting or the parameter does not exists
	 * @return The switch button
	 */
	public static AbstractButton getYesNoSwitchComponent(Model model, String paramSettingKey, Consumer<Boolean> applyMethod, boolean defaultValue) {
		JToggleButton button = ComponentFactory.createOnOffButton();
		button.setSelected(model.getBoolParam(paramSettingKey, defaultValue));
		button.addActionListener(e -> {
			boolean selected = button.isSelected();
			// Acts only when the new state differs from the stored one, so a click that matches
			// the stored value neither saves nor calls applyMethod.
			if (selected != model.getBoolParam(paramSettingKey, defaultValue)) {
				if (button.isEnabled()) {
					model.setParam(paramSettingKey, String.valueOf(selected));
				}
				if (applyMethod != null) {
					applyMethod.accept(selected);
				}
			}
		});
		model.getChangeListener().addPropertyChangeListener(paramSettingKey, event -> {
			boolean yesNoValue = "true".equals((String) event.getNewValue());
			if (yesNoValue != button.isSelected()) {
				button.setSelected(yesNoValue);
			}
		});
		return button;
	}

	/**
	 * Get a slider to be used for percent parameter
	 * @param model The model
	 * @param paramSettingKey The name of the setting to save the parameter
	 * @param applyMethod the optional method to apply the parameter
	 * @return The slider
	 */
	public static JComponent getPercentComponent(Model model, String paramSettingKey, Consumer<Integer> applyMethod) {
		JSlider slider = new JSlider();
		// A JSlider defaults to a 0 to 100 range, and this value is set before the listener
		// exists, so it is not written back.
		slider.setValue(model.getIntParam(paramSettingKey, 0));
		// Change events also fire while the knob is dragged, so each intermediate value is saved
		// and applied.
		slider.addChangeListener(e -> {
			int sliderValue = slider.getValue();
			model.setParam(paramSettingKey, String.valueOf(sliderValue));
			if (applyMethod != null) {
				applyMethod.accept(sliderValue);
			}
		});
		return slider;
	}

	/**
	 * Get a JSpinner to be used for integer settings or parameters
	 * @param model The model
	 * @param paramSettingKey The name of the setting
	 * @param defaultValue The default value
	 * @return The configured spinner
	 */
	public static JSpinner getNumberComponent(Model model, String paramSettingKey, int defaultValue) {
		JSpinner spinner = new JSpinner();
		int value = model.getIntParam(paramSettingKey, defaultValue);
		int minValue = model.getIntParam(paramSettingKey + ".Min", 0);
		int maxValue = model.getIntParam(paramSettingKey + ".Max", 999);
		int step = model.getIntParam(paramSettingKey + ".Increment", 1);
		// SpinnerNumberModel throws IllegalArgumentException unless min <= value <= max, so a
		// stored value of 1200 with the default max of 999 fails here.
		SpinnerNumberModel spinnerModel = new SpinnerNumberModel(value, minValue, maxValue, step);
		spinner.setModel(spinnerModel);
		spinner.addChangeListener(e -> {
			model.setParam(paramSettingKey, "" + spinner.getValue());
		});
		model.getChangeListener().addPropertyChangeListener(paramSettingKey, event -> {
			// A null or non-numeric value throws NumberFormatException.
			int newValue = Integer.parseInt((String) event.getNewValue());
			// Skips values the spinner already shows, so a change made from this spinner is not
			// pushed back into it.
			if (newValue != spinnerModel.getNumber().intValue()) {
				spinnerModel.setValue(newValue);
			}
		});
		return spinner;
	}

	/**
	 * Get a combo box  that make sures that it is linked to the setting e.g. all change are propagated to the setting
	 * @param model The model
	 * @param paramSettingKey The name of the setting
	 * @param possibleValues The possible values
	 * @return The combo box
	 */
	public static JComboBox<String> getComboBox(Model model, String paramSettingKey, String... possibleValues) {
		JComboBox<String> comboBox = new JComboBox<>();
		for (String value : possibleValues) {
			// Falls back to the raw value when no display text resource exists.
			String text = model.getRscString(paramSettingKey + "." + value + ".text");
			if (text.isEmpty()) {
				comboBox.addItem(value);
			} else {
				comboBox.addItem(text);
			}
		}
		String param = model.getParam(paramSettingKey);
		// An empty or unknown value leaves the combo box on its first item.
		if (!param.isEmpty()) {
			int index = List.of(possibleValues).indexOf(param);
			if (index >= 0 && index < possibleValues.length) {
				comboBox.setSelectedIndex(index);
			}
		}
		EventUtils.onSelect(comboBox, e -> {
			// The selected index maps back to the raw value, not the shown text, which works only
			// because items were added in possibleValues order.
			model.setParam(paramSettingKey, possibleValues.length == 0? e : possibleValues[comboBox.getSelectedIndex()]);
		});
		model.getChangeListener().addPropertyChangeListener(paramSettingKey, event -> {
			String value = (String) event.getNewValue();
			int index = List.of(possibleValues).indexOf(value);
			// An unknown value gives index -1 and leaves the current selection.
			if (comboBox.getSelectedIndex() != index && index >= 0) {
				comboBox.setSelectedIndex(index);
			}
		});
		return comboBox;
	}

	/**
	 * Get a list of radio buttons for a parameter that is stored on the setting
	 * @param model The model
	 * @param paramSettingKey The name of the setting
	 * @param possibleValues The possible values
	 * @return The list of radio buttons
	 */
	public static List<JRadioButton> getRadioButtons(Model model, String paramSettingKey, String... possibleValues) {
		List<JRadioButton> radioButtons = new ArrayList<>();
		ButtonGroup buttonGroup = new ButtonGroup();
		String value = model.getParam(paramSettingKey);
		// An empty possibleValues with no stored value throws ArrayIndexOutOfBoundsException.
		if (value.isEmpty()) {
			value = possibleValues[0];
		}
		for (String possibleValue : possibleValues) {
			String text = model.getRscString(paramSettingKey + "." + possibleValue + ".text");
			JRadioButton radio = new JRadioButton(text);
			String description = model.getRscString(paramSettingKey + "." + possibleValue + ".description");
			if (!description.isEmpty()) {
				radio.setToolTipText(description);
			}
			radio.addItemListener(e -> {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					model.setParam(paramSettingKey, possibleValue);
				}
			});
			// Because the item listener is already attached, this initial selection fires SELECTED
			// and writes the value back, so an empty parameter gets stored as the first possible
			// value while the buttons are built.
			radio.setSelected(value.equals(possibleValue));
			buttonGroup.add(radio);
			radioButtons.add(radio);
		}
		return radioButtons;
	}

	/**
	 * Get an advanced text field to be used for the input  for parameters
	 * @param model The model
	 * @param paramSettingKey The name of the setting to save the parameter
	 * @param defaultValue the default value when the setting or the parameter does not exists
	 * @return The text field
	 */
	public static AdvancedTextField getInputComponent(Model model, String paramSettingKey, String defaultValue) {
		AdvancedTextField field = new AdvancedTextField(model, paramSettingKey);
		String columns = model.getRscString("TextField." + paramSettingKey + ".Columns");
		// Without a Columns resource, the width is the default length plus 2, e.g. "8080" gives 6
		// columns.
		if (columns.isEmpty()) {
			field.setColumns(defaultValue.length() + 2);
		}
		if (field.getText().isEmpty()) {
			field.setText(defaultValue);
		}
		String isParam = model.getRscString("TextField." + paramSettingKey + ".IsParam");
		// Only when no IsParam resource exists is the field filled from the parameter and linked
		// to it.
		if (isParam.isEmpty()) {
			field.setText(model.getParamOrDefault(paramSettingKey, defaultValue));
			TextComponentUtils.link(field, value -> model.setParam(paramSettingKey, value));
		}
		return field;
	}

	/**
	 * Get a password field to be used for password parameters
	 * @param model The model
	 * @param paramSettingKey The name of the setting to save the parameter
	 * @return The password field
	 */
	public static JPasswordField getPasswordComponent(Model model, String paramSettingKey) {
		JPasswordField passwordField = new JPasswordField(20);			
		passwordField.setText(model.getParam(paramSettingKey));
		TextComponentUtils.link(passwordField, value -> {
			// Clearing the field removes the key instead of storing an empty password.
			if (value.isEmpty()) {
				model.getSettings().remove(paramSettingKey);
			} else {
				model.setParam(paramSettingKey, value);
			}
		});
		return passwordField;
	}

	/**
	 * Get a directory chooser panel to be used for the directory chooser parameters
	 * @param model The model
	 * @param paramSettingKey The name of the setting to save the parameter
	 * @return The chooser panel
	 */
	public static JPanel getChooseDirectoryPanel(Model model, String paramSettingKey) {
		return getChooseFilePanel(model, paramSettingKey, new String[0]);
	}

	/**
	 * Get a file chooser panel to be used for the file chooser parameters
	 * @param model The model
	 * @param paramSettingKey The name of the setting to save the parameter
	 * @param allowedExtensions Extensions of files that can be chosen e.g. "jar"
	 * @return The chooser panel
	 */
	public static JPanel getChooseFilePanel(Model model, String paramSettingKey, String[] allowedExtensions) {
		JPanel panel = new JPanel();
		String label = model.getRscString(paramSettingKey + ".label");
		if (label.isEmpty()) {
			// Falls back to a label resource keyed on the part of the key given by
			// StringUtils.stringAfter.
			label = model.getRscString(StringUtils.stringAfter(paramSettingKey, ".", true) + ".label");
		}
		if (!label.isEmpty()) {
			panel.add(new JLabel(label));
		}
		AdvancedTextField textField= new AdvancedTextField(model, paramSettingKey);
		String isParam = model.getRscString("TextField." + paramSettingKey + ".IsParam");
		if (isParam.isEmpty()) {
			textField.setText(model.getParam(paramSettingKey));
			TextComponentUtils.link(textField, value -> model.setParam(paramSettingKey, value));
		}
		panel.add(textField);
		JButton chooseFileButton = IconFontSwing.buildButton(FontAwesome5.FOLDER_OPEN);
		// The label is reassigned above, so the lambda needs this final copy.
		String labelCopy = label;
		chooseFileButton.addActionListener(e -> {
			File folder = null;
			// Only an extension list of exactly "ini" starts the chooser in the data directory;
			// otherwise the folder stays null.
			if (allowedExtensions.length == 1 && allowedExtensions[0].equals("ini")) {
				folder = IOUtils.getDataDirectory(model);
			}
			JFileChooser fileChooser = JFileChooserUtils.showFileChooser(model, true, false, allowedExtensions, labelCopy, folder);
			// A null chooser means nothing was chosen, and the field stays unchanged.
			if (fileChooser != null) {
				textField.setText(fileChooser.getSelectedFile().getAbsolutePath());
			}
		});
		panel.add(chooseFileButton);
		return panel;
	}
	
	/**
	 * Create a menu for a given property action
	 * @param model the model of the application
	 * @param action the property action
	 * @return the menu
	 */
	public static JMenu createMenu(Model model, PropertyAction action) {
		JMenu menu = new JMenu(action);
		fillMenu(menu, model, action);
		// The whole menu is rebuilt when the visual possible values for this setting change.
		model.getChangeListener().addPropertyChangeListener(action.getValue("Default") + "VisualPossibleValues", e -> {
			menu.removeAll();
			fillMenu(menu, model, action);
		});
		return menu;
	}
	
	private static void fillMenu(JMenu menu, Model model, PropertyAction action) {
		String settingKey = (String) action.getValue("Default");
		String paramValue = model.getParam(settingKey);
		// Counts only real items, not separators, so saved indexes skip separators: for values
		// "a", "", "b", item "b" gets index 1 while i is 2.
		int index = 0;
		ButtonGroup group = new ButtonGroup();
		for (int i = 0; i < action.getPossibleValues().length; i++) {
			String actionValue = action.getPossibleValues()[i];
			String visualActionValue = action.getVisualPossibleValues()[i];
			// An empty possible value stands for a separator and takes no index.
			if (actionValue.isEmpty()) {
				menu.addSeparator();
				continue;
			}
			JMenuItem menuItem;
			boolean selected;
			if (action.isMultipleValue()) {
				menuItem  = new JCheckBoxMenuItem(visualActionValue);
				if (action.isSaveIndex()) {
					// Multiple selections are stored joined by "_", e.g. "0_2" for the first and
					// third items.
					selected = StringUtils.toIntList(paramValue, "_").contains(index);
				} else {
					selected = StringUtils.toVector(paramValue, "_").contains(actionValue);
				}
			} else {
				menuItem  = new JRadioButtonMenuItem(visualActionValue);
				if (action.isSaveIndex()) {
					selected = index == model.getIntParam(settingKey, 0);
				} else {
					selected = actionValue.equals(paramValue);
				}
				group.add(menuItem);
			}
			// The action command carries the index or the value, matching what is saved.
			menuItem.setActionCommand(action.isSaveIndex()? index + "" : actionValue);
			menuItem.setSelected(selected);
			menuItem.addActionListener(action);
			// A final copy for the listener lambda, since index keeps changing.
			int itemIndex = index;
			model.getChangeListener().addPropertyChangeListener(settingKey, e -> {
				String newValue = (String) e.getNewValue();
				boolean sel;
				if (action.isMultipleValue()) {
					if (action.isSaveIndex()) {
						sel = StringUtils.toIntList(newValue, "_").contains(itemIndex);
					} else {
						sel = StringUtils.toVector(newValue, "_").contains(actionValue);
					}
				} else {
					if (action.isSaveIndex()) {
						// Reads the stored parameter instead of the event value.
						sel = itemIndex == model.getIntParam(settingKey, 0);
					} else {
						sel = actionValue.equals(newValue);
					}
				}
				menuItem.setSelected(sel);
			});
			index++;
			menu.add(menuItem);
		}		
	}

	/**
	 * Create a button with dropdown for a given property action
	 * @param action the property action
	 * @return the button
	 */
	public static JComponent createButtonWithDropdown(PropertyAction action) {
		Model model = action.getModel();
		String settingKey = (String) action.getValue("Default");
		String paramValue = model.getParam(settingKey);
		int index = 0;
		List<Action> actions = new ArrayList<Action>();
		for (int i = 0; i < action.getPossibleValues().length; i++) {
			String actionValue = action.getPossibleValues()[i];
			String visualActionValue = action.getVisualPossibleValues()[i];
			// Separators are skipped here too, so indexes match those in fillMenu.
			if (actionValue.isEmpty()) {
				continue;
			}
			Action a = new QuickAction(model, settingKey + actionValue, action);
			a.putValue(Action.NAME, visualActionValue);
			boolean active;
			if (action.isSaveIndex()) {
				active = index == model.getIntParam(settingKey, 0);
			} else {
				active = actionValue.equals(paramValue);
			}
			// Only the active entry gets "DropdownActive"; the others do not have the key.
			if (active) {
				a.putValue("DropdownActive", active);
			}
			a.putValue(Action.ACTION_COMMAND_KEY, action.isSaveIndex()? index + "" : actionValue);
			actions.add(a);
			index++;
		}
		JComponent dropdown = ComponentFactory.createButtonWithDropdown(actions);
		// The button follows the setting, by the value or index of its entries, as the menu of
		// fillMenu does
		model.getChangeListener().addPropertyChangeListener(settingKey, e -> actions.stream()
				.filter(a -> a.getValue(Action.ACTION_COMMAND_KEY).equals(e.getNewValue())).findFirst()
				.ifPresent(((AbstractButton) dropdown.getComponent(0))::setAction));
		return dropdown;
	}

	/**
	 * Create a form component depending on the action type
	 * @param action the property action
	 * @return a check box for yes/no actions, otherwise null
	 */
	public static JComponent createFormComponent(PropertyAction action) {
		String paramSettingKey = (String) action.getValue("Default");
		// Only yes/no actions get a component; callers must handle null.
		if (action.isYesNo()) {
			AbstractButton yesNo = getYesNoComponent(action.getModel(), "Action." + paramSettingKey + ".text", paramSettingKey, null, false);
			// setSelected fires no ActionEvent, so unchecking a disabled box leaves the stored
			// parameter as it is.
			if (!action.isEnabled()) {
				yesNo.setEnabled(false);
				yesNo.setSelected(false);
			}
			return yesNo;
		}
		return null;
	}

	/**
	 * Get a panel to choose a color - stored on the setting
	 * @param model The model
	 * @param settingKey The name of the setting to save the color
	 * @return The panel containing a label, a field and a color chooser button
	 */
	public static JPanel createChooseColorPanel(Model model, String settingKey) {
		return createChooseGradientPanel(model, settingKey, false, false);
	}
	
	/**
	 * Get a panel to choose a color or a gradient - stored on the setting
	 * @param model The model
	 * @param settingKey The name of the setting to save the color
	 * @param gradient If to allow a gradient to be chosen
	 * @param alpha If to allow an alpha value
	 * @return The panel containing a label, a field and a color chooser button
	 */
	public static JPanel createChooseGradientPanel(Model model, String settingKey, boolean gradient, boolean alpha) {
		String color = model.getParam(settingKey);
		// Falls back to the default color resource when nothing is stored.
		if (color.isEmpty()) {
			color = model.getRscString(settingKey + ".default");
		}
		JPanel panel = new JPanel();
		String label = model.getRscString(settingKey + ".label");
		if (label.isEmpty()) {
			label = model.getRscString(StringUtils.stringAfter(settingKey, ".", true) + ".label");
		}
		if (!label.isEmpty()) {
			panel.add(new JLabel(label));
		}
		int columns = model.getRscInt(settingKey + ".columns", 10);
		JGradientTextField field = new JGradientTextField(columns);
		field.setText(color);
		panel.add(field);
		TextComponentUtils.link(field, value -> model.setParam(settingKey, value));
		panel.add(ColorUtils.createColorChooserButton(field, alpha));
		if (gradient) {
			panel.add(ColorUtils.createGradientChooserButton(field));
		}
		return panel;
	}
	
	/**
	 * Get an editable list panel whose items are stored on the setting separated by '¦'
	 * @param model The model
	 * @param settingKey The name of the setting to save the list
	 * @return The list panel
	 */
	public static JPanel createListPanel(Model model, String settingKey) {
		AdvancedList list = new AdvancedList();
		// Items are stored as one string separated by "¦".
		List<String> listValues = StringUtils.toList(model.getParam(settingKey), "¦", true);
		list.getListModel().addAll(listValues);
		list.enableEditing(TextComponentUtils.createTextEditor(list), listToEdit -> handleListItemEdited(model, settingKey, listToEdit));

		String label = model.getRscString(settingKey + ".label");
		if (label.isEmpty()) {
			label = model.getRscString(StringUtils.stringAfter(settingKey, ".", true) + ".label");
		}
		return list.createListPanel(label);
	}

	private static void handleListItemEdited(Model model, String settingKey, AdvancedList list) {
		String newString = Collections.list(list.getListModel().elements())
				.stream()
				.collect(Collectors.joining("¦"));
		// An empty list removes the key instead of storing an empty string.
		if (newString.isEmpty()) {
			model.getSettings().remove(settingKey);
		} else {
			model.setParam(settingKey, newString);
		}
	}

}
