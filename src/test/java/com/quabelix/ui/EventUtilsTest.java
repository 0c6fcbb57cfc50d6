/*
 * Checks the EventUtils listener helpers on real Swing components. The test thread builds
 * components, shows them in small frames, sends synthetic mouse and key events or changes state
 * through Ui.onEdt, and then compares the names that the handlers added to a shared event list.
 * Focus, click and timing checks wait with bounded polling loops or sleeps.
 */
package com.quabelix.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class EventUtilsTest {

	/**
	 * Handlers add entries on the event thread while the test thread reads them, so the list must
	 * take concurrent access.
	 */
	private final List<String> events = new CopyOnWriteArrayList<>();

	private static void click(JPanel panel, int clickCount, boolean popupTrigger) throws Exception {
		Ui.onEdt(() -> {
			long now = System.currentTimeMillis();
			// Sends a synthetic MOUSE_CLICKED event at (5, 5) with the given click count and popup
			// flag, dispatched on the event thread.
			panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, now, 0, 5, 5, clickCount, popupTrigger, MouseEvent.BUTTON1));
			return null;
		});
	}

	private static JFrame showInFrame(JComponent component) throws Exception {
		return Ui.onEdt(() -> {
			JFrame frame = new JFrame();
			frame.add(component);
			frame.setSize(200, 100);
			frame.setVisible(true);
			return frame;
		});
	}

	/** Show the component in a frame and give the focus to the field */
	private static JFrame showFocused(JComponent component, JTextField field) throws Exception {
		JFrame frame = showInFrame(component);
		// Focus is only requested, not granted at once, so the request repeats up to 200 times, 20
		// ms apart, until the field has focus.
		for (int i = 0; i < 200 && !field.hasFocus(); i++) {
			Ui.onEdt(() -> field.requestFocusInWindow());
			Thread.sleep(20);
		}
		return frame;
	}

	@Test
	void shortcutsAddedAndRemoved() throws Exception {
		JTextField field = new JTextField(5);
		JPanel panel = new JPanel();
		panel.add(field);
		JFrame frame = showFocused(panel, field);
		EventUtils.addShortcut(field, KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK, "save", e -> events.add("save"));
		// The panel's binding uses WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so F5 pressed in the
		// focused field still reaches it.
		EventUtils.addShortcut(panel, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, KeyEvent.VK_F5, 0, "refresh", e -> events.add("refresh"));
		Ui.press(field, KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK);
		Ui.press(field, KeyEvent.VK_F5, 0);
		// Plain S without Ctrl must trigger neither shortcut.
		Ui.press(field, KeyEvent.VK_S, 0);
		assertEquals(List.of("save", "refresh"), events);
		// Removing shortcuts by their names stops both bindings, so the count stays at 2.
		EventUtils.removeShortcuts(panel, "refresh");
		EventUtils.removeShortcuts(field, "save");
		Ui.press(field, KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK);
		Ui.press(field, KeyEvent.VK_F5, 0);
		assertEquals(2, events.size());
		Ui.onEdt(() -> {
			frame.dispose();
			return null;
		});
	}

	@Test
	void singleClickOnlyWithoutSecondClick() throws Exception {
		JPanel panel = new JPanel();
		EventUtils.onSingleClick(panel, e -> events.add("single"));
		EventUtils.onDoubleClick(panel, e -> events.add("double"));
		// A single click followed by a double click gives only the double-click event; after the
		// lone click later on, one second is enough for the single-click event to fire.
		click(panel, 1, false);
		click(panel, 2, false);
		Thread.sleep(1000);
		assertEquals(List.of("double"), events);
		click(panel, 1, false);
		Thread.sleep(1000);
		assertEquals(List.of("double", "single"), events);
	}

	@Test
	void popupTriggerFromMouseAndMenuKey() throws Exception {
		JTextField field = new JTextField(5);
		List<Point> points = new CopyOnWriteArrayList<>();
		EventUtils.onPopupTrigger(field, e -> points.add(e.getPoint()));
		JFrame frame = showFocused(field, field);
		Ui.onEdt(() -> {
			// The shifted press and the Ctrl context-menu key are expected to be ignored; the
			// plain press gives its own point, and the plain menu key gives (10, 10).
			field.dispatchEvent(new MouseEvent(field, MouseEvent.MOUSE_PRESSED, 0, 0, 30, 4, 1, true, MouseEvent.BUTTON3));
			field.dispatchEvent(new MouseEvent(field, MouseEvent.MOUSE_PRESSED, 0, InputEvent.SHIFT_DOWN_MASK, 30, 4, 1, true, MouseEvent.BUTTON3));
			return null;
		});
		Ui.press(field, KeyEvent.VK_CONTEXT_MENU, 0);
		Ui.press(field, KeyEvent.VK_CONTEXT_MENU, InputEvent.CTRL_DOWN_MASK);
		assertEquals(List.of(new Point(30, 4), new Point(10, 10)), points);
		Ui.onEdt(() -> {
			frame.dispose();
			return null;
		});
	}

	@Test
	void resizeAndMoveFinishedOnceAfterTheDelay() throws Exception {
		JPanel panel = new JPanel(new java.awt.BorderLayout());
		JPanel inner = new JPanel();
		panel.add(inner);
		JFrame frame = showInFrame(panel);
		// The pause lets the events from showing the frame pass before the handlers are added.
		Thread.sleep(300);
		// One component each: the helpers of one component share its time stamp
		EventUtils.onResizeFinished(panel, e -> events.add("resized"), 200);
		EventUtils.onMoveFinished(inner, e -> events.add("moved"), 200);
		Thread.sleep(300);
		for (int i = 1; i <= 5; i++) {
			int step = i;
			Ui.onEdt(() -> {
				// Five size and location changes 30 ms apart, each gap shorter than the 200 ms
				// delay, are expected to end in one event per handler.
				frame.setSize(200 + step * 10, 100);
				frame.setLocation(step * 10, step * 10);
				return null;
			});
			Thread.sleep(30);
		}
		Thread.sleep(800);
		assertEquals(1, events.stream().filter("resized"::equals).count());
		assertEquals(1, events.stream().filter("moved"::equals).count());
		Ui.onEdt(() -> {
			frame.dispose();
			return null;
		});
	}

	@Test
	void valueChangedOnRadioComboAndSpinner() throws Exception {
		JRadioButton radio = new JRadioButton();
		JComboBox<String> combo = new JComboBox<>(new String[] { "a", "b" });
		JSpinner spinner = new JSpinner();
		EventUtils.onValueChanged(e -> events.add(e.getSource().getClass().getSimpleName()), radio, combo, spinner);
		Ui.onEdt(() -> {
			radio.setSelected(true);
			// Selecting and then deselecting the radio button adds only one entry.
			radio.setSelected(false);
			combo.setSelectedIndex(1);
			spinner.setValue(3);
			return null;
		});
		// An empty second run on the event thread lets events posted during the first run be
		// handled before the list is read.
		Ui.onEdt(() -> null);
		assertEquals(List.of("JRadioButton", "JComboBox", "JSpinner"), events);
	}

	@Test
	void focusChanges() throws Exception {
		JTextField first = new JTextField(5);
		JTextField second = new JTextField(5);
		JPanel panel = new JPanel();
		panel.add(first);
		panel.add(second);
		EventUtils.onFocusChanged(first, focused -> events.add("first " + focused));
		EventUtils.onFocusGained(second, () -> events.add("second gained"));
		EventUtils.onComponentExit(e -> events.add("exit"), first);
		JFrame frame = showInFrame(panel);
		Ui.onEdt(() -> first.requestFocusInWindow());
		Ui.waitForWindow(w -> w == frame);
		for (int i = 0; i < 100 && !first.hasFocus(); i++) {
			Thread.sleep(20);
		}
		Ui.onEdt(() -> second.requestFocusInWindow());
		// Waits up to about two seconds for four entries; containsAll is used because the order of
		// the focus events can vary.
		for (int i = 0; i < 100 && events.size() < 4; i++) {
			Thread.sleep(20);
		}
		assertTrue(events.containsAll(List.of("first true", "first false", "exit", "second gained")), events.toString());
		Ui.onEdt(() -> {
			frame.dispose();
			return null;
		});
	}
}
