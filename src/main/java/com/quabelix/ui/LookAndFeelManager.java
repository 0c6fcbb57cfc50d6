package com.quabelix.ui;

import com.formdev.flatlaf.FlatDarculaLaf;
import com.formdev.flatlaf.FlatDarkLaf;
import com.formdev.flatlaf.FlatIntelliJLaf;
import com.formdev.flatlaf.FlatLaf;
import com.formdev.flatlaf.FlatLightLaf;
import com.formdev.flatlaf.IntelliJTheme;
import com.formdev.flatlaf.themes.FlatMacDarkLaf;
import com.formdev.flatlaf.themes.FlatMacLightLaf;
import com.quabelix.actions.DefaultAction;
import com.quabelix.io.IOUtils;
import com.quabelix.model.Model;

import java.awt.Color;
import java.awt.Image;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.UIManager;

/**
 * The look and feel of the application: FlatLaf's look and feels and IntelliJ themes, or any installed one.
 */
public final class LookAndFeelManager {

	private static boolean installed;

	private LookAndFeelManager() {}

	/** Add FlatLaf's look and feels to the installed ones, which the settings offer */
	public static synchronized void installLookAndFeels() {
		if (!installed) {
			installed = true;
			FlatLightLaf.installLafInfo();
			FlatDarkLaf.installLafInfo();
			FlatIntelliJLaf.installLafInfo();
			FlatDarculaLaf.installLafInfo();
			FlatMacLightLaf.installLafInfo();
			FlatMacDarkLaf.installLafInfo();
		}
	}

	/**
	 * Apply the IntelliJ theme file of the FlatIntelliJ.Theme.json parameter (a file, or a resource beside the
	 * application) when it is set, else the look and feel class of the LookAndFeel parameter (by default the resource
	 * Application.LookAndFeel, else FlatLaf's light one). The open windows are updated.
	 *
	 * @throws IllegalStateException when the look and feel cannot be applied
	 */
	public static void defineLookAndFeel(Model model) {
		installLookAndFeels();
		String theme = model.getParam(Application.FLAT_INTELLIJ_THEME_JSON).trim();
		String className = model.getParamOrDefault(Application.LOOK_AND_FEEL, model.getRscString(Application.APPLICATION_LOOK_AND_FEEL)).trim();
		if (className.isEmpty()) {
			className = FlatLightLaf.class.getName();
		}
		try {
			if (theme.isEmpty()) {
				UIManager.setLookAndFeel(className);
			} else {
				try (InputStream stream = new File(theme).isFile() ? new FileInputStream(theme) : IOUtils.getInputStream(theme, model.getApp().getClass())) {
					UIManager.setLookAndFeel(IntelliJTheme.createLaf(stream));
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("The look and feel " + (theme.isEmpty() ? className : theme) + " cannot be applied", e);
		}
		FlatLaf.updateUI();
	}

	public static boolean isFlatLnf() {
		return UIManager.getLookAndFeel() instanceof FlatLaf;
	}

	/** @return true for a look and feel made from an IntelliJ theme file */
	public static boolean isIntelliJLnF() {
		return UIManager.getLookAndFeel() instanceof IntelliJTheme.ThemeLaf;
	}

	/**
	 * @return the colour of the menu items, when the font icons, drawn in the colour of the labels, must be drawn again
	 *         in it; null otherwise
	 */
	public static Color getRepaintMenuIconColor(Model model, boolean menuBar) {
		return getColorIfNotLabel("MenuItem.foreground");
	}

	/** @return the colour of the buttons when it is not the one of the labels, else null: no repaint */
	public static Color getRepaintToolBarIconColor() {
		return getColorIfNotLabel("Button.foreground");
	}

	private static Color getColorIfNotLabel(String key) {
		Color color = UIManager.getColor(key);
		return color == null || color.equals(UIManager.getColor("Label.foreground")) ? null : color;
	}

	/** @return the image of the action's icon for the window it opens, null when it is no image icon */
	public static Image getWindowIconImage(DefaultAction action) {
		Object icon = action.getValue(Action.SMALL_ICON);
		return icon instanceof ImageIcon ? ((ImageIcon) icon).getImage() : null;
	}
}
