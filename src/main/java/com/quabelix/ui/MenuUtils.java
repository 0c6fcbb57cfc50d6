package com.quabelix.ui;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Menus hidden from the frame (HideMenu): the shortcuts of their items still work, and the Alt key, pressed and
 * released alone, shows the menus in a popup.
 */
public final class MenuUtils {

	/** True while the Alt key is down with no other key or mouse button pressed since */
	private static boolean altAlone;

	private MenuUtils() {}

	/**
	 * Bind the shortcut of each item of the menu bar to the component, in its window, so it works while the menu bar is
	 * hidden; or remove these bindings.
	 *
	 * @param register true to bind, false to remove
	 */
	public static void registerShortcuts(JComponent component, JMenuBar menuBar, boolean register) {
		for (JMenuItem item : getItemsWithShortcut(menuBar)) {
			KeyStroke shortcut = item.getAccelerator();
			String command = "HiddenMenu " + shortcut;
			if (register) {
				EventUtils.addShortcut(component, JComponent.WHEN_IN_FOCUSED_WINDOW, shortcut.getKeyCode(), shortcut.getModifiers(), command,
						event -> item.doClick(0));
			} else {
				EventUtils.removeShortcuts(component, command);
			}
		}
	}

	private static List<JMenuItem> getItemsWithShortcut(MenuElement menu) {
		List<JMenuItem> items = new ArrayList<>();
		for (MenuElement element : menu.getSubElements()) {
			if (element instanceof JMenuItem && ((JMenuItem) element).getAccelerator() != null) {
				items.add((JMenuItem) element);
			}
			items.addAll(getItemsWithShortcut(element));
		}
		return items;
	}

	/** @return true when the Alt key is released with no other key or mouse button pressed since it was pressed */
	public static boolean isShowMenuEvent(AWTEvent event) {
		if (event.getID() == MouseEvent.MOUSE_PRESSED) {
			altAlone = false;
		} else if (event instanceof KeyEvent && ((KeyEvent) event).getKeyCode() == KeyEvent.VK_ALT) {
			boolean released = event.getID() == KeyEvent.KEY_RELEASED;
			boolean show = released && altAlone;
			altAlone = !released;
			return show;
		} else if (event.getID() == KeyEvent.KEY_PRESSED) {
			altAlone = false;
		}
		return false;
	}

	/**
	 * Show the menus of the application in a popup at the top of its main window, when the event comes from it. They
	 * are back in the menu bar once the popup closes.
	 */
	public static void showPopupMenu(AWTEvent event, Application application) {
		JMenuBar menuBar = application.menuBar;
		JFrame frame = application.getMainFrame();
		if (menuBar == null || frame == null || !(event.getSource() instanceof Component)
				|| !SwingUtilities.isDescendingFrom((Component) event.getSource(), frame.getRootPane())) {
			return;
		}
		Component[] menus = menuBar.getComponents();
		JPopupMenu popup = new JPopupMenu();
		for (Component menu : menus) {
			popup.add(menu);
		}
		popup.addPopupMenuListener(new PopupMenuListener() {
			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				// Nothing to do
			}

			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				for (Component menu : menus) {
					menuBar.add(menu);
				}
			}

			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {
				// Nothing to do
			}
		});
		popup.show(frame.getRootPane(), 0, 0);
	}
}
