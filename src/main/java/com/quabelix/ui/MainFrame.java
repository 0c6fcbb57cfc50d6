package com.quabelix.ui;

import com.quabelix.model.Model;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.WindowConstants;

/**
 * The main window of the application: its title and icons come from the resources, its size and place are kept in
 * the settings, and closing it exits the application.
 */
public class MainFrame extends JFrame {

	private final Model model;

	public MainFrame(Model model) {
		this.model = model;
		// Largest first
		setIconImages(Stream.of(128, 64, 32, 16).map(size -> getIcon(model, size)).filter(Objects::nonNull)
				.map(ImageIcon::getImage).collect(Collectors.toList()));
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				model.getApp().exit();
			}
		});
	}

	/**
	 * Show the frame where and as it was left, from the settings of its content pane's name, else at its preferred size
	 * in the middle of the screen; over the whole screen when the Fullscreen parameter is set.
	 */
	public void showApplication() {
		WindowUtils.applyWindowProperties(model, this, (JComponent) getContentPane(), null);
		if (getTitle().isEmpty()) {
			String title = model.getRscString(Application.APPLICATION_FULL_NAME);
			if (model.getBoolParam(Application.SHOW_SETTING_IN_TITLE)) {
				title += " - " + model.getDefaultSettingFile().getName();
			}
			setTitle(title);
		}
		// Closing exits the application through the window listener
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		if (model.getBoolParam(Application.FULLSCREEN)) {
			getGraphicsConfiguration().getDevice().setFullScreenWindow(this);
		} else {
			setVisible(true);
		}
	}

	public Model getModel() {
		return model;
	}

	/** @return the icon of the resource Application.Icons (a font icon or an image file) in that size, null when none */
	public static ImageIcon getIcon(Model model, int size) {
		return model.getRscIcon(Application.APPLICATION_ICONS, size);
	}
}
