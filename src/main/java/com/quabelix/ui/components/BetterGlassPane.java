package com.quabelix.ui.components;

import java.awt.Graphics;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.stream.Stream;

import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Glass pane of an undecorated window: it becomes the glass pane of the root pane and carries the drag listeners
 * (WindowUtils.makeDraggable). It takes the mouse only while Shift+Alt is held, a drag is going on or the resize
 * corner is drawn, so the window below works as usual otherwise; the key releases of its window reach its key
 * listeners. It paints the resize corner when its client property "DrawResize" is "true".
 */
public class BetterGlassPane extends JPanel {

	private static final int DRAG_KEYS = InputEvent.SHIFT_DOWN_MASK | InputEvent.ALT_DOWN_MASK;
	private boolean dragKeysDown;
	private final KeyEventDispatcher keyTracker = e -> {
		this.dragKeysDown = (e.getModifiersEx() & DRAG_KEYS) == DRAG_KEYS;
		if (e.getID() == KeyEvent.KEY_RELEASED && SwingUtilities.getRootPane(e.getComponent()) == getRootPane()) {
			Stream.of(getKeyListeners()).forEach(listener -> listener.keyReleased(e));
		}
		return false;
	};

	public BetterGlassPane(JRootPane rootPane) {
		setOpaque(false);
		rootPane.setGlassPane(this);
		setVisible(true);
	}

	@Override
	public void addNotify() {
		super.addNotify();
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(this.keyTracker);
	}

	@Override
	public void removeNotify() {
		KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(this.keyTracker);
		super.removeNotify();
	}

	@Override
	public boolean contains(int x, int y) {
		return super.contains(x, y) && (this.dragKeysDown || getClientProperty("DragInitialPoint") != null
				|| "true".equals(getClientProperty("DrawResize")));
	}

	@Override
	protected void paintComponent(Graphics g) {
		if ("true".equals(getClientProperty("DrawResize"))) {
			g.setColor(UIManager.getColor("Label.foreground"));
			int x = getWidth() - 1;
			int y = getHeight() - 1;
			for (int i = 3; i <= 9; i += 3) {
				g.drawLine(x - i, y, x, y - i);
			}
		}
	}
}
