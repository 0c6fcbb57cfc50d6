/*
 * Drives DialogUtils dialogs as a user would. Each dialog is opened through answer, which waits
 * for the JDialog, hands it to a UserAction that reads or clicks its components, and then collects
 * what the dialog call returned. withResources layers extra resource texts over the example model,
 * so message types, formats and labels can be tested without changing its resource files.
 */
package com.quabelix.ui;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quabelix.model.Model;

import java.awt.Component;
import java.awt.Window;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

class DialogUtilsTest {

	/**
	 * Button labels come from the look and feel, so clicks by text match whatever labels the
	 * dialogs show.
	 */
	private static final String OK = UIManager.getString("OptionPane.okButtonText");
	private static final String CANCEL = UIManager.getString("OptionPane.cancelButtonText");

	/** The model of the example, with a few more resources as an application would define them */
	private static Model withResources(Map<String, String> resources) throws Exception {
		// The anonymous model looks up each key in the map first and otherwise falls back to the
		// original model; getOrDefault computes that fallback on every lookup.
		Model model = Ui.newApp().getModel();
		return new Model(model.getApp()) {
			@Override
			public String getRscString(String key) {
				return resources.getOrDefault(key, model.getRscString(key));
			}
		};
	}

	/** Open the dialog, let the user act in it, and give what the dialog returned */
	private static <T> T answer(Callable<T> dialog, UserAction user) throws Exception {
		// The dialog call only returns once the dialog closes, so it is started through Ui.later
		// and its result is read only after the user action has closed the dialog; ten seconds
		// bounds a dialog that stays open.
		CompletableFuture<T> result = Ui.later(dialog);
		Window window = Ui.waitForWindow(w -> w instanceof JDialog);
		user.act(window);
		return result.get(10, SECONDS);
	}

	private interface UserAction {
		void act(Window dialog) throws Exception;
	}

	private static <T extends Component> T find(Window dialog, Class<T> type) {
		// Accepts any component, so this gives the first one of the type found in the dialog.
		return Ui.find(dialog, type, c -> true);
	}

	private static UserAction clickOn(String button) {
		return dialog -> Ui.click(dialog, button);
	}

	@Test
	void messageAsksWithTheFormattedValueOnTwoLines() throws Exception {
		Model model = Ui.newApp().getModel();
		StringBuilder text = new StringBuilder();
		// The extra argument fills the resource message, and the expected text shows it quoted on
		// the first of two lines; the returned pane gives the clicked option.
		JOptionPane pane = answer(() -> DialogUtils.showMessage(model, "OverwriteShortcut", "Save"), dialog -> {
			text.append(find(dialog, JTextComponent.class).getText());
			assertEquals("Shortcut already used", ((JDialog) dialog).getTitle());
			Ui.click(dialog, UIManager.getString("OptionPane.yesButtonText"));
		});
		assertEquals("This shortcut is used by the action \"Save\".\nDo you want to use it for this action instead?", text.toString());
		assertEquals(JOptionPane.YES_OPTION, pane.getValue());
	}

	@Test
	void messageTypesGiveTheirIconAndButtons() throws Exception {
		// Window.Type picks the icon and buttons and Window.Message the text, with %s replaced by
		// the extra argument, as in Save %s? giving Save a.txt?.
		Model model = withResources(Map.of("Save.Window.Type", "YesNoCancelQuestion", "Save.Window.Message", "Save %s?",
				"Keep.Window.Type", "YesNoAlwaysNeverQuestion", "Keep.Window.Message", "Keep it?",
				"Disk.Window.Type", "DiskWarning", "Disk.Window.Message", "Disk full"));
		JOptionPane save = answer(() -> DialogUtils.showMessage(model, "Save", "a.txt"), clickOn(CANCEL));
		assertEquals(JOptionPane.CANCEL_OPTION, save.getValue());
		assertEquals(JOptionPane.QUESTION_MESSAGE, save.getMessageType());
		assertEquals("Save a.txt?", save.getMessage());
		// For the Always and Never buttons the pane's value is the clicked button's label, not an
		// option constant.
		assertEquals("Always", answer(() -> DialogUtils.showMessage(model, "Keep"), clickOn("Always")).getValue());
		assertEquals("Never", answer(() -> DialogUtils.showMessage(model, "Keep"), clickOn("Never")).getValue());
		JOptionPane warning = answer(() -> DialogUtils.showMessage(model, "Disk"), dialog -> {
			// For this warning type the test expects the message text as the dialog title.
			assertEquals("Disk full", ((JDialog) dialog).getTitle());
			Ui.click(dialog, OK);
		});
		assertEquals(JOptionPane.WARNING_MESSAGE, warning.getMessageType());
		JOptionPane error = answer(() -> DialogUtils.showMessage(model, "SimpleError", "Disk full"), clickOn(OK));
		assertEquals(JOptionPane.ERROR_MESSAGE, error.getMessageType());
		assertEquals(JOptionPane.INFORMATION_MESSAGE, answer(() -> DialogUtils.showMessage(model, "HideMenuMessage"),
				clickOn(OK)).getMessageType());
	}

	@Test
	void okCancelDialogTellsWhichButtonWasClicked() throws Exception {
		JTextField field = new JTextField("value");
		// Extra components passed after the message are shown in the dialog; OK gives true, Cancel
		// gives false, and a null model is accepted.
		assertTrue(answer(() -> DialogUtils.showOkCancelDialog(null, "Confirm", "Text", field), dialog -> {
			assertTrue(Ui.onEdt(field::isShowing));
			Ui.click(dialog, OK);
		}));
		assertFalse(answer(() -> DialogUtils.showOkCancelDialog(null, "Confirm", "Text"), clickOn(CANCEL)));
	}

	@Test
	void inputDialogReturnsTheValidTextAndNothingOnCancel() throws Exception {
		Model model = withResources(Map.of("Name.TooShort", "At least 3 letters"));
		// The validator returns a resource key for an error or an empty string when the text is
		// valid, and the key's text becomes the field's tool tip.
		String name = answer(() -> DialogUtils.showInputDialog(model, "Name", s -> s.length() < 3 ? "Name.TooShort" : ""), dialog -> {
			JTextField input = find(dialog, JTextField.class);
			AbstractButton ok = Ui.find(dialog, AbstractButton.class, b -> OK.equals(b.getText()));
			Ui.onEdt(() -> {
				// Empty text fails the length check, so OK starts disabled, and Enter in the field
				// leaves the dialog open.
				assertFalse(ok.isEnabled());
				input.postActionEvent();
				assertTrue(dialog.isShowing());
				input.setText("ab");
				assertFalse(ok.isEnabled());
				assertEquals("At least 3 letters", input.getToolTipText());
				input.setText("abc");
				assertTrue(ok.isEnabled());
				return null;
			});
			Ui.click(dialog, OK);
		});
		assertEquals("abc", name);
		// Cancel gives null even after text was typed, and a null validator is accepted.
		assertNull(answer(() -> DialogUtils.showInputDialog(model, "Name", null), dialog -> {
			Ui.onEdt(() -> {
				find(dialog, JTextField.class).setText("typed");
				return null;
			});
			Ui.click(dialog, CANCEL);
		}));
	}

	@Test
	void textAreaDialogReturnsTheLinesAndAllowsEmptyTextWhenSetSo() throws Exception {
		Model model = Ui.newApp().getModel();
		model.setParam("TextArea.Notes.DefaultValue", "first\nsecond");
		// The DefaultValue parameter is split into lines, and Cancel gives an empty list rather
		// than null.
		assertEquals(List.of("first", "second"), answer(() -> DialogUtils.showTextAreaDialog(model, "Notes", null), clickOn(OK)));
		assertEquals(List.of(), answer(() -> DialogUtils.showTextAreaDialog(model, "Notes", null), clickOn(CANCEL)));

		model.getSettings().remove("TextArea.Notes.DefaultValue");
		// With no default text, OK is still enabled once EmptyAllowed is true.
		model.setParam("TextArea.Notes.EmptyAllowed", "true");
		answer(() -> DialogUtils.showTextAreaDialog(model, "Notes", null), dialog -> {
			assertTrue(Ui.find(dialog, AbstractButton.class, b -> OK.equals(b.getText())).isEnabled());
			Ui.click(dialog, OK);
		});
	}

	@Test
	void checkBoxAndComboBoxDialogsReturnTheChoiceAndNullOnCancel() throws Exception {
		Model model = withResources(Map.of("in.text", "inches"));
		assertTrue(answer(() -> DialogUtils.showCheckboxDialog(model, "ShowDetails"), dialog -> {
			// Clicking the label toggles the check box; OK returns true and also stores true under
			// the dialog's parameter.
			Ui.click(dialog, "Show the details");
			Ui.click(dialog, OK);
		}));
		assertEquals("true", model.getParam("ShowDetails"));
		assertNull(answer(() -> DialogUtils.showCheckboxDialog(model, "ShowDetails"), clickOn(CANCEL)));

		List<String> units = List.of("mm", "cm", "in");
		// Items are displayed through their .text resources, as in inches for in, but the dialog
		// returns the raw value; Cancel gives null.
		assertEquals("in", answer(() -> DialogUtils.showComboBoxDialog(model, "Unit", units), dialog -> {
			JComboBox<?> combo = find(dialog, JComboBox.class);
			assertEquals("inches", combo.getItemAt(2));
			Ui.onEdt(() -> {
				combo.setSelectedIndex(2);
				return null;
			});
			Ui.click(dialog, OK);
		}));
		assertNull(answer(() -> DialogUtils.showComboBoxDialog(model, "Unit", units), clickOn(CANCEL)));
	}
}
