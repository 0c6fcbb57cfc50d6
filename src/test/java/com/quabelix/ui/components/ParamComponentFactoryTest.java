/*
 * Tests the components of ParamComponentFactory that are bound to settings of a fresh model. Each
 * test builds a component on the event dispatch thread, changes it as a user would, and reads back
 * what model.getParam returns. Several also change the setting through setElsewhere and check that
 * the component follows. Buttons that open dialogs are driven by inDialogOpenedBy: it clicks
 * without waiting, finds the JDialog, acts in it, then waits up to about five seconds for it to
 * close. The model is replaced before each test, so no setting carries over.
 */
package com.quabelix.ui.components;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quabelix.actions.PropertyAction;
import com.quabelix.model.Model;
import com.quabelix.ui.Ui;

import java.awt.Color;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.UIManager;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ParamComponentFactoryTest {

	private Model model;

	@BeforeEach
	void start() throws Exception {
		model = Ui.newApp().getModel();
	}

	/** A change of the setting made elsewhere in the program */
	private void setElsewhere(String key, String value) throws Exception {
		// The change runs on the event dispatch thread, so listeners that update the bound
		// component have finished before the next assertion reads it.
		Ui.onEdt(() -> {
			model.setParam(key, value);
			return null;
		});
	}

	/** Click the button, then act in the dialog that it opens, which must close */
	private static void inDialogOpenedBy(AbstractButton button, DialogAction action) throws Exception {
		// Ui.later is used instead of Ui.onEdt so the test thread does not wait for doClick to
		// return, which can block while the dialog it opened is showing.
		Ui.later(() -> {
			button.doClick();
			return null;
		});
		Window dialog = Ui.waitForWindow(w -> w instanceof JDialog);
		action.act(dialog);
		// The loop allows at most 500 tries of 10 ms and ends as soon as the dialog is hidden.
		for (int i = 0; i < 500 && Ui.onEdt(dialog::isShowing); i++) {
			Thread.sleep(10);
		}
		assertFalse(Ui.onEdt(dialog::isShowing));
	}

	/**
	 * A separate interface is needed because the actions throw checked exceptions, which a plain
	 * Consumer does not allow.
	 */
	private interface DialogAction {
		void act(Window dialog) throws Exception;
	}

	private static <T extends JComponent> T find(Container root, Class<T> type) {
		// Returns the first component of the type found under root.
		return Ui.find(root, type, c -> true);
	}

	@Test
	void checkBoxAndSwitchWriteTheSettingAndFollowIt() throws Exception {
		AbstractButton checkBox = Ui.onEdt(() -> ParamComponentFactory.getYesNoComponent(model, "ShowDetails"));
		// The text comes from the resources for "ShowDetails", not from the key itself.
		assertEquals("Show the details", checkBox.getText());
		Ui.doClick(checkBox);
		assertEquals("true", model.getParam("ShowDetails"));
		setElsewhere("ShowDetails", "false");
		assertFalse(checkBox.isSelected());

		List<Boolean> applied = new ArrayList<>();
		// applied collects each boolean that the switch reports when it is changed.
		AbstractButton onOff = Ui.onEdt(() -> ParamComponentFactory.getYesNoSwitchComponent(model, "Dark", applied::add, false));
		Ui.doClick(onOff);
		assertEquals("true", model.getParam("Dark"));
		assertEquals(List.of(true), applied);
		setElsewhere("Dark", "false");
		assertFalse(onOff.isSelected());
	}

	@Test
	void sliderAndSpinnerWriteTheirNumber() throws Exception {
		List<Integer> applied = new ArrayList<>();
		JSlider slider = (JSlider) Ui.onEdt(() -> ParamComponentFactory.getPercentComponent(model, "Opacity", applied::add));
		Ui.onEdt(() -> {
			// Moving the slider to 40 writes "40" and passes 40 to the callback.
			slider.setValue(40);
			return null;
		});
		assertEquals("40", model.getParam("Opacity"));
		assertEquals(List.of(40), applied);

		// "Count.Max" is set before the spinner is built, which starts at the default 5; its next
		// value 6 is written as "6".
		model.setParam("Count.Max", "20");
		JSpinner spinner = Ui.onEdt(() -> ParamComponentFactory.getNumberComponent(model, "Count", 5));
		assertEquals(5, spinner.getValue());
		Ui.onEdt(() -> {
			spinner.setValue(spinner.getNextValue());
			return null;
		});
		assertEquals("6", model.getParam("Count"));
		setElsewhere("Count", "12");
		// A value of 12 written elsewhere, under the maximum of 20, shows in the spinner as an
		// Integer.
		assertEquals(12, spinner.getValue());
	}

	@Test
	void comboBoxAndRadioButtonsWriteTheValueNotItsText() throws Exception {
		JComboBox<String> combo = Ui.onEdt(() -> ParamComponentFactory.getComboBox(model, "Unit", "mm", "cm", "in"));
		// Index 2 displays "inches" while its value is "in".
		assertEquals("inches", combo.getItemAt(2));
		Ui.onEdt(() -> {
			combo.setSelectedIndex(2);
			return null;
		});
		assertEquals("in", model.getParam("Unit"));
		setElsewhere("Unit", "cm");
		// The setting "cm" selects index 1, the position of "cm" among the values.
		assertEquals(1, combo.getSelectedIndex());

		List<JRadioButton> radios = Ui.onEdt(() -> ParamComponentFactory.getRadioButtons(model, "Unit", "mm", "cm", "in"));
		// The radio buttons are built after the setting became "cm", so the second one starts
		// selected. Clicking the first writes "mm", and the combo box bound to the same key
		// follows to index 0.
		assertTrue(radios.get(1).isSelected());
		Ui.doClick(radios.get(0));
		assertEquals("mm", model.getParam("Unit"));
		assertEquals(0, combo.getSelectedIndex());
	}

	@Test
	void textAndPasswordFieldsWriteWhatIsTyped() throws Exception {
		AdvancedTextField port = Ui.onEdt(() -> ParamComponentFactory.getInputComponent(model, "Port", "8080"));
		assertEquals("8080", port.getText());
		// The column count derives from the default "8080"; here it is 6.
		assertEquals(6, port.getColumns());
		Ui.onEdt(() -> {
			port.selectAll();
			// The setting is written on each document change, without Enter.
			port.replaceSelection("9090");
			return null;
		});
		assertEquals("9090", model.getParam("Port"));

		JPasswordField password = Ui.onEdt(() -> ParamComponentFactory.getPasswordComponent(model, "Password"));
		Ui.onEdt(() -> {
			// replaceSelection inserts at the caret of the empty field, just as typing would.
			password.replaceSelection("secret");
			return null;
		});
		assertEquals("secret", model.getParam("Password"));
		Ui.onEdt(() -> {
			password.setText("");
			return null;
		});
		// An empty password removes the property instead of storing "".
		assertNull(model.getSettings().getProperty("Password"));
	}

	@Test
	void fileAndFolderChoosersWriteTheChosenPath() throws Exception {
		// The chooser is given an existing file with the extension listed in the filter, deleted
		// when the JVM exits.
		File file = File.createTempFile("chosen", ".ini");
		file.deleteOnExit();
		Container panel = Ui.onEdt(() -> ParamComponentFactory.getChooseFilePanel(model, "Preferences", new String[] {"ini"}));
		// Approving the selection closes the dialog and writes the absolute path, which the
		// panel's text field also shows.
		inDialogOpenedBy(find(panel, JButton.class), dialog -> Ui.onEdt(() -> {
			JFileChooser chooser = find(dialog, JFileChooser.class);
			chooser.setSelectedFile(file);
			chooser.approveSelection();
			return null;
		}));
		assertEquals(file.getAbsolutePath(), model.getParam("Preferences"));
		assertEquals(file.getAbsolutePath(), find(panel, JTextField.class).getText());

		Container folderPanel = Ui.onEdt(() -> ParamComponentFactory.getChooseDirectoryPanel(model, "Folder"));
		inDialogOpenedBy(find(folderPanel, JButton.class), dialog -> Ui.onEdt(() -> {
			// After the cancel, getParam still returns "" for the folder, so no path was written.
			find(dialog, JFileChooser.class).cancelSelection();
			return null;
		}));
		assertEquals("", model.getParam("Folder"));
	}

	@Test
	void colourAndGradientChoosersWriteTheChosenColours() throws Exception {
		// Button texts come from UIManager, so the clicks match whatever the look and feel labels
		// them.
		String ok = UIManager.getString("ColorChooser.okText");
		Container panel = Ui.onEdt(() -> ParamComponentFactory.createChooseGradientPanel(model, "Background", true, true));
		// The first JButton in the panel opens a single colour chooser; the panel's last component
		// opens the dialog with two choosers.
		List<JButton> buttons = Ui.onEdt(() -> List.of(Ui.find(panel, JButton.class, b -> true),
				(JButton) panel.getComponent(panel.getComponentCount() - 1)));
		inDialogOpenedBy(buttons.get(0), dialog -> {
			Ui.onEdt(() -> {
				find(dialog, JColorChooser.class).setColor(new Color(255, 0, 0, 128));
				return null;
			});
			Ui.click(dialog, ok);
		});
		// Red with alpha 128 is written as #rrggbbaa: ff, 00, 00, 80.
		assertEquals("#ff000080", model.getParam("Background"));

		inDialogOpenedBy(buttons.get(1), dialog -> {
			Ui.onEdt(() -> {
				JColorChooser start = find(dialog, JColorChooser.class);
				((JColorChooser) start.getParent().getComponent(1)).setColor(Color.BLUE);
				return null;
			});
			Ui.click(dialog, UIManager.getString("OptionPane.okButtonText"));
		});
		// Two colours are joined by a comma; opaque blue is written without an alpha part, as
		// "#0000ff".
		assertEquals("#ff000080,#0000ff", model.getParam("Background"));
		JGradientTextField field = find(panel, JGradientTextField.class);
		assertEquals(List.of(new Color(255, 0, 0, 128), Color.BLUE), List.of(field.getColors()));

		// Cancelling the single colour dialog leaves the stored gradient unchanged.
		inDialogOpenedBy(buttons.get(0), dialog -> Ui.click(dialog, UIManager.getString("ColorChooser.cancelText")));
		assertEquals("#ff000080,#0000ff", model.getParam("Background"));
	}

	@Test
	void editableListWritesItsItemsAndRemovesTheSettingWhenEmpty() throws Exception {
		// "¦" separates the list items.
		model.setParam("Servers", "alpha¦beta");
		Container panel = Ui.onEdt(() -> ParamComponentFactory.createListPanel(model, "Servers"));
		JList<?> list = find(panel, JList.class);
		// The buttons are found by their component names; an added item goes to the end of the
		// list.
		inDialogOpenedBy(Ui.find(panel, JButton.class, b -> "Add".equals(b.getName())), dialog -> {
			Ui.onEdt(() -> {
				find(dialog, JTextField.class).setText("gamma");
				return null;
			});
			Ui.click(dialog, UIManager.getString("OptionPane.okButtonText"));
		});
		assertEquals("alpha¦beta¦gamma", model.getParam("Servers"));

		Ui.onEdt(() -> {
			list.setSelectedIndex(0);
			return null;
		});
		inDialogOpenedBy(Ui.find(panel, JButton.class, b -> "Edit".equals(b.getName())), dialog -> {
			// The edit dialog opens filled with the selected item; Cancel leaves the setting as it
			// was.
			assertEquals("alpha", Ui.onEdt(() -> find(dialog, JTextField.class).getText()));
			Ui.click(dialog, UIManager.getString("OptionPane.cancelButtonText"));
		});
		assertEquals("alpha¦beta¦gamma", model.getParam("Servers"));

		AbstractButton remove = Ui.find(panel, JButton.class, b -> "Remove".equals(b.getName()));
		// Removing index 0 three times empties the three-item list, which removes the setting.
		for (int i = 0; i < 3; i++) {
			Ui.onEdt(() -> {
				list.setSelectedIndex(0);
				remove.doClick();
				return null;
			});
		}
		assertNull(model.getSettings().getProperty("Servers"));
	}

	@Test
	void formComponentOfAYesNoActionIsItsCheckBox() throws Exception {
		PropertyAction action = (PropertyAction) Ui.onEdt(() -> model.getActionContext().getPropertyAction("ShowDetails"));
		AbstractButton checkBox = (AbstractButton) Ui.onEdt(() -> ParamComponentFactory.createFormComponent(action));
		// The form check box takes "Show details" from the action, unlike the "Show the details"
		// given by getYesNoComponent for the same key.
		assertEquals("Show details", checkBox.getText());
		Ui.doClick(checkBox);
		assertEquals("true", model.getParam("ShowDetails"));
		// For the "Unit" action, which is not a yes/no action, no form component is made.
		assertNull(Ui.onEdt(() -> ParamComponentFactory.createFormComponent((PropertyAction) model.getActionContext().getPropertyAction("Unit"))));
	}
}
