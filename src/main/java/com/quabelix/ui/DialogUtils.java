package com.quabelix.ui;

import com.quabelix.io.LogManager;
import com.quabelix.model.Model;
import com.quabelix.ui.components.AdvancedTextField;
import com.quabelix.ui.components.ComponentFactory;
import com.quabelix.ui.components.ParamComponentFactory;
import com.quabelix.ui.components.TextComponentUtils;
import com.quabelix.util.CollectionUtils;
import com.quabelix.util.StringUtils;

import java.awt.Color;
import java.awt.Component;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

public final class DialogUtils {

	/**
	 * Suffixes appended to a message id to form its resource keys.
	 */
	public static final String TYPE = "Window.Type";
	public static final String MESSAGE = "Window.Message";

	private DialogUtils() {}

	public static JOptionPane showMessage(Model model, String messageId, String... values) {
		Component relativeComp = parentOf(model);
		return showMessage(model, relativeComp, messageId, values);
	}

	/**
	 * Show a static message dialog where the user has to click on a button to close it.
	 *
	 * @param model
	 * @param parentComponent
	 * @param messageId
	 * @param values
	 */
	public static JOptionPane showMessage(Model model, Component parentComponent, String messageId, String... values) {
		// Keys are the id plus a suffix: for messageId "Save" the type comes from
		// "Save.Window.Type" and the text from "Save.Window.Message".
		String messageType = model.getRscString(messageId + "." + TYPE);
		String message = model.getRscString(messageId + "." + MESSAGE);
		// The message is a format pattern, and the cast passes values as the varargs array rather
		// than as one argument. Example: "File %s saved" with "a.txt" gives "File a.txt saved".
		message = String.format(message, (Object[]) values);
		JOptionPane pane = null;
		if (message.contains("\n")) {
			pane = new JOptionPane(ComponentFactory.createMultilineLabel(message), messageType(messageType));
		} else {
			pane = new JOptionPane(message, messageType(messageType));
		}
		pane.setName(messageId);
		pane.putClientProperty("Window.RememberPopupsPositionAndSize", Boolean.FALSE);
		String title = model.getRscString(messageId + ".Window.Title");
		// An empty title resource makes the message itself the title; a null title would fail
		// here.
		if (title.isEmpty()) {
			title = message;
		}
		pane.putClientProperty("Window.Title", title);
		// Button sets are chosen by exact type name, while the icon comes from messageType() by
		// suffix.
		if (messageType.equals("YesNoQuestion")) {
			pane.setOptionType(JOptionPane.YES_NO_OPTION);
		}
		if (messageType.equals("YesNoCancelQuestion")) {
			pane.setOptionType(JOptionPane.YES_NO_CANCEL_OPTION);
		}
		if (messageType.equals("YesNoAlwaysNeverQuestion")) {
			String[] options = {
					model.getRscString("Dialog.Yes.text"),
					model.getRscString("Dialog.No.text"),
					model.getRscString("Dialog.Always.text"),
					model.getRscString("Dialog.Never.text"),
			};
			pane.setOptions(options);
			pane.setValue(options[0]);
		}

		JDialog dialog = pane.createDialog(parentComponent, title);
		if (dialog == null) {
			LogManager.logInfo("Warning: Missing dialog type for " + messageId);
		} else {
			WindowUtils.applyWindowProperties(model, dialog, pane, parentComponent);
			dialog.setVisible(true);
		}
		return pane;
	}

	/**
	 * Checks for an exact "Message" first, then matches by suffix, and unrecognised types default
	 * to information. Example: "YesNoCancelQuestion" gives QUESTION_MESSAGE.
	 */
	private static int messageType(String messageType) {
		if (messageType.equals("Message")) {
			return JOptionPane.INFORMATION_MESSAGE;
		}
		if (messageType.endsWith("Question")) {
			return JOptionPane.QUESTION_MESSAGE;
		}
		if (messageType.endsWith("Warning")) {
			return JOptionPane.WARNING_MESSAGE;
		}
		if (messageType.endsWith("Error")) {
			return JOptionPane.ERROR_MESSAGE;
		}
		return JOptionPane.INFORMATION_MESSAGE;
	}

	/**
	 * Accept or cancel the questions.
	 *
	 * @param relativeComp
	 * @param title
	 * @param comps can be String, JComponent and Action
	 * @return true if accepted, false if denied
	 */
	public static boolean showOkCancelDialog(Component relativeComp, String title, Object... comps) {
		JPanel panel = new JPanel(new MigLayout());
		for (Object c : comps) {
			if (c instanceof JComponent) {
				panel.add((JComponent) c, "wrap");
			} else if (c instanceof String) {
				panel.add(new JLabel((String) c), "wrap");
			} else if (c instanceof Action) {
				panel.add(new JButton((Action) c), "wrap");
			}
		}
		// Closing the dialog counts as cancel.
		int result = JOptionPane.showConfirmDialog(relativeComp, panel, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
		if (result == JOptionPane.OK_OPTION) {
			return true;
		}
		return false;
	}

	/**
	 * Show a single input text dialog. A header label is displayed with some text (from the model
	 * resources) and a text field is below the header. The default relative component is the
	 * main frame root component.
	 *
	 * @param model
	 * @param inputId header and input component Id
	 * @param validation to check the user input
	 * @param extraButtons optional buttons
	 * @return String value
	 */
	public static String showInputDialog(Model model, String inputId, Function<String, String> validation, Action... extraButtons) {
		Component relativeComp = parentOf(model);
		return showInputDialog(model, relativeComp, inputId, validation, extraButtons);
	}

	/**
	 * @see #showInputDialog(Model, String, Function, Action...)
	 */
	public static String showInputDialog(Model model, Component relativeComp,
			String inputId, Function<String, String> validation, Action... extraButtons) {
		return showInputDialog(model, relativeComp, inputId, validation, extraButtons, new String[0]);
	}

	/**
	 * @see #showInputDialog(Model, String, Function, Action...)
	 */
	public static String showInputDialog(Model model, Component relativeComp,
			String inputId, Function<String, String> validation, Action[] extraButtons, String[] headerValues) {
		String headerText = model.getRscString(inputId + ".Header.text");
		headerText = String.format(headerText, (Object[]) headerValues);
		JLabel header = new JLabel(headerText);
		AdvancedTextField input = new AdvancedTextField(model, inputId);
		Color foreground = input.getForeground();
		String toolTip = input.getToolTipText();
		JPanel panel = new JPanel(new MigLayout("insets n n 0 n"));
		panel.setName(inputId);
		panel.add(header, "wrap");
		panel.add(input, "gapbottom 0, pushx, growx, wrap");
		panel.putClientProperty("Window.DefaultFocus", input);
		if (validation != null) {
			// The validator returns the resource id of an error message; an empty string means
			// valid, and it must not return null. Without validation no listener is linked, and
			// the starting state below is not updated while typing.
			TextComponentUtils.link(input, s -> {
				String msgId = validation.apply(s);
				if (msgId.isEmpty()) {
					input.setForeground(foreground);
					// Empty text keeps the form invalid even if the validator accepts it. The
					// error list then holds one empty entry.
					boolean isFormCorrect = !s.isEmpty();
					panel.putClientProperty("Window.FormErrors", isFormCorrect ? null : List.of(""));
					// firePropertyChange fires nothing when the old and new values are equal, so
					// the old value is passed as the opposite of the new one to always notify.
					panel.firePropertyChange("Window.ValidForm", !isFormCorrect, isFormCorrect);
					input.setToolTipText(toolTip);
				} else {
					input.setForeground(Color.RED);
					String message = model.getRscString(msgId);
					input.setToolTipText(message);
					panel.putClientProperty("Window.FormErrors", List.of(message));
					panel.firePropertyChange("Window.ValidForm", true, false);
				}
			});
		}
		TextComponentUtils.acceptOnEnter(input, panel);
		// Sets the starting state before any edit, so a prefilled valid value can be approved at
		// once. As in the text-area dialog, an invalid start holds a form error when there is a
		// validation.
		boolean isValid = !input.getText().isEmpty() && (validation == null || validation.apply(input.getText()).isEmpty());
		if (!isValid && validation != null) {
			String msgId = validation.apply(input.getText());
			panel.putClientProperty("Window.FormErrors", List.of(msgId.isEmpty() ? "" : model.getRscString(msgId)));
		}
		panel.putClientProperty("Window.ValidForm", isValid);
		// List.of rejects null elements, so extraButtons must not contain null.
		panel.putClientProperty("Window.ExtraActions", List.of(extraButtons));
		panel.putClientProperty("Window.RelativeComponent", relativeComp);
		WindowUtils.showDialog(model, panel);
		if (WindowUtils.isApproved(panel)) {
			return input.getText();
		}
		// Null tells the caller the dialog was not approved.
		return null;
	}

	/**
	 * Show a textarea input dialog. The header is defined in "<InputId>.Header.text" in the resource file.
	 * The tooltip is defined in
	 * "TextArea.<InputId>.Tooltip" in the parameters file. The value is defined in
	 * "TextArea.<InputId>.DefaultValue" in the parameters file. The default relative component is the
	 * main frame root component.
	 *
	 * @param model
	 * @param inputId
	 * @param validation
	 * @param extraButtons
	 * @return the list of entered values
	 */
	public static List<String> showTextAreaDialog(Model model, String inputId,
			Function<String, String> validation, Action... extraButtons) {
		Component relativeComp = parentOf(model);
		return showTextAreaDialog(model, relativeComp, inputId, validation, extraButtons, new String[0]);
	}

	/**
	 * @see #showTextAreaDialog(Model, String, Function, Action...)
	 */
	public static List<String> showTextAreaDialog(Model model, Component relativeComp,
			String inputId, Function<String, String> validation, Action... extraButtons) {
		return showTextAreaDialog(model, relativeComp, inputId, validation, extraButtons, new String[0]);
	}

	/**
	 * @see #showTextAreaDialog(Model, String, Function, Action...)
	 */
	public static List<String> showTextAreaDialog(Model model, Component relativeComp,
			String inputId, Function<String, String> validation, Action[] extraButtons, String[] headerValues) {
		String headerText = model.getRscString(inputId + ".Header.text");
		headerText = String.format(headerText, (Object[]) headerValues);
		JLabel header = new JLabel(headerText);
		JTextArea textArea = new JTextArea(5, 20);
		if (!model.getParam("TextArea." + inputId + ".Tooltip").isEmpty()) {
			textArea.setToolTipText(model.getParam("TextArea." + inputId + ".Tooltip"));
		}
		if (!model.getParam("TextArea." + inputId + ".DefaultValue").isEmpty()) {
			textArea.setText(model.getParam("TextArea." + inputId + ".DefaultValue"));
		}
		Color foreground = textArea.getForeground();
		String toolTip = textArea.getToolTipText();
		JPanel panel = new JPanel(new MigLayout());
		panel.setName(inputId);
		panel.add(header, "wrap");
		panel.add(new JScrollPane(textArea), "push, grow, wrap");
		panel.putClientProperty("Window.DefaultFocus", textArea);
		TextComponentUtils.link(textArea, s -> {
			// Here validation is optional and the listener is always linked.
			String msgId = (validation == null) ? "" : validation.apply(s);
			if (msgId.isEmpty()) {
				textArea.setForeground(foreground);
				// The parameter "TextArea.<id>.EmptyAllowed" lets empty text pass while editing.
				boolean isFormCorrect = !s.isEmpty() || model.getBoolParam("TextArea." + inputId + ".EmptyAllowed");
				panel.putClientProperty("Window.FormErrors", isFormCorrect ? null : List.of(""));
				panel.firePropertyChange("Window.ValidForm", !isFormCorrect, isFormCorrect);
				textArea.setToolTipText(toolTip);
			} else {
				textArea.setForeground(Color.RED);
				String message = model.getRscString(msgId);
				textArea.setToolTipText(message);
				panel.putClientProperty("Window.FormErrors", List.of(message));
				panel.firePropertyChange("Window.ValidForm", true, false);
			}
		});
		TextComponentUtils.acceptOnEnter(textArea, panel);
		boolean isValid = (!textArea.getText().isEmpty() || model.getBoolParam("TextArea." + inputId + ".EmptyAllowed")) && (validation == null || validation.apply(textArea.getText()).isEmpty());
		if (!isValid) {
			// The error text is resolved only when the validator named one; otherwise the entry
			// stays empty.
			String msgId = (validation == null) ? "" : validation.apply(textArea.getText());
			msgId = msgId.isEmpty() ? "" : model.getRscString(msgId);
			panel.putClientProperty("Window.FormErrors", List.of(msgId));
		}
		panel.putClientProperty("Window.ValidForm", isValid);
		panel.putClientProperty("Window.ExtraActions", List.of(extraButtons));
		panel.putClientProperty("Window.RelativeComponent", relativeComp);
		WindowUtils.showDialog(model, panel);
		if (WindowUtils.isApproved(panel)) {
			return StringUtils.split(textArea.getText(), '\n');
		}
		// When the dialog is not approved the result is an empty list, never null.
		return Collections.emptyList();
	}

	/**
	 * Show a dialog where a unique checkbox allows to set a boolean. The header text and the checkbox
	 * tooltip are kept in the resource file. The checkbox value is a parameter. The default relative
	 * component is the main frame.
	 *
	 * @param model
	 * @param checkBoxId
	 * @return true if the checkbox is selected, false otherwise and null if the user cancel the action
	 */
	public static Boolean showCheckboxDialog(Model model, String checkBoxId) {
		// Unlike the other defaults, this uses the main frame itself rather than its root pane.
		Component relativeComp = model.getApp().getMainFrame();
		return showCheckboxDialog(model, relativeComp, checkBoxId);
	}

	/**
	 * Show a checkbox dialog. The header text and the checkbox tooltip are kept in the resource file.
	 * The checkbox value is a parameter.
	 *
	 * @param model
	 * @param relativeComp the component to set the location of the popup
	 * @param checkBoxId
	 * @return true if the checkbox is selected, false otherwise and null if the user cancel the action
	 */
	public static Boolean showCheckboxDialog(Model model, Component relativeComp, String checkBoxId) {
		String headerText = model.getRscString(checkBoxId + ".Header.text");
		JLabel header = new JLabel(headerText);
		AbstractButton checkBox = ParamComponentFactory.getYesNoComponent(model, checkBoxId);
		JPanel panel = new JPanel(new MigLayout("insets n n 0 n"));
		panel.setName(checkBoxId);
		panel.add(header, "wrap");
		panel.add(checkBox, "gapbottom 0, pushx, growx, wrap");
		panel.putClientProperty("Window.DefaultFocus", checkBox);
		panel.putClientProperty("Window.RelativeComponent", relativeComp);
		WindowUtils.showDialog(model, panel);
		if (WindowUtils.isApproved(panel)) {
			return checkBox.isSelected();
		}
		// Null for a cancelled dialog, so the Boolean has three states.
		return null;
	}

	/**
	 * Show a combo box dialog. A header label is displayed with some text (from the model
	 * resources). \n
	 * The default relative component is the main frame root component.
	 *
	 * @param model
	 * @param comboBoxId combo box Id
	 * @param values the possible values in the Combo box
	 * @return the selected value in string
	 */
	public static String showComboBoxDialog(Model model, String comboBoxId, List<String> values) {
		Component relativeComp = parentOf(model);
		return showComboBoxDialog(model, relativeComp, comboBoxId, values);
	}

	/**
	 * @see #showComboBoxDialog(Model, String, List)
	 */
	public static String showComboBoxDialog(Model model, Component relativeComp,
			String comboBoxId, List<String> values) {
		String headerText = model.getRscString(comboBoxId + ".Header.text");
		JLabel label = new JLabel(headerText);
		// Each value is shown by its "<value>.text" resource, or as itself when that resource is
		// blank. For "csv" the label comes from "csv.text".
		List<String> displayedValues = CollectionUtils.convert(values, value -> {
			String text = model.getRscString(value + ".text");
			return StringUtils.isBlank(text) ? value : text;
		});
		JComboBox<String> comboBox = new JComboBox<>(displayedValues.toArray(new String[0]));
		JPanel panel = new JPanel(new MigLayout("insets n n 0 n"));
		panel.setName(comboBoxId);
		panel.add(label, "wrap");
		panel.add(comboBox, "gapbottom 0, pushx, growx, wrap");
		panel.putClientProperty("Window.DefaultFocus", comboBox);
		panel.putClientProperty("Window.RelativeComponent", relativeComp);
		WindowUtils.showDialog(model, panel);
		if (WindowUtils.isApproved(panel)) {
			// The selected index maps back to the raw value, so the displayed values must keep the
			// order of values. An empty list gives index -1, which get() rejects.
			return values.get(comboBox.getSelectedIndex());
		}
		return null;
	}

	/**
	 * Without a main frame this returns null, and Swing then places the dialog relative to no
	 * window.
	 */
	private static Component parentOf(Model model) {
		JFrame mainFrame = model.getApp().getMainFrame();
		if (mainFrame == null) {
			return null;
		}
		return mainFrame.getRootPane();
	}
}
