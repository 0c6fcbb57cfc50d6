package com.quabelix.ui.components;

import com.quabelix.model.Model;
import com.quabelix.ui.Application;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

/**
 * The splash screen shown during the start-up, until disposed: the image file of the resource Application.SplashScreen
 * beside the resources of the application, else a blank placeholder with the application's name. Nothing shows when
 * the application is hidden at start-up.
 */
public class AppSplashScreen {

	private JWindow window;

	public AppSplashScreen(Model model) {
		if (model.getBoolParam(Application.HIDE_AT_START_UP)) {
			return;
		}
		SwingUtilities.invokeLater(() -> {
			window = new JWindow();
			window.getContentPane().add(new JLabel(getImage(model)));
			window.pack();
			window.setLocationRelativeTo(null);
			window.setVisible(true);
		});
	}

	private static ImageIcon getImage(Model model) {
		String name = model.getRscString(Application.APPLICATION_SPLASH_SCREEN).trim();
		URL url = name.isEmpty() ? null : model.getApp().getClass().getResource("resources/" + name);
		if (url != null) {
			return new ImageIcon(url);
		}
		BufferedImage image = new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.setColor(Color.DARK_GRAY);
		g.drawString(model.getRscString(Application.APPLICATION_FULL_NAME), 20, 100);
		g.dispose();
		return new ImageIcon(image);
	}

	public void dispose() {
		SwingUtilities.invokeLater(() -> {
			if (window != null) {
				window.dispose();
			}
		});
	}
}
