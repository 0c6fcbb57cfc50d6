package com.quabelix.io;

import com.formdev.flatlaf.FlatLaf;
import com.quabelix.ui.Application;
import com.quabelix.ui.LookAndFeelManager;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.Consumer;

import javax.imageio.ImageIO;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UIManager.LookAndFeelInfo;

/**
 * Screenshots of the main window.
 */
public final class IOImage {

	private IOImage() {}

	/**
	 * Start the application once for each installed look and feel, and write a PNG of its main window,
	 * "Screenshot-&lt;look and feel&gt;.png", in its data directory. Each started application exits afterwards.
	 *
	 * @param appClass the application class, with a constructor without arguments
	 * @param zoomed   true for FlatLaf's look and feels (themes) only, drawn at twice their size
	 * @param show     shows the interface of the initialised application
	 */
	public static void takeLookAndFeelScreenshots(Class<?> appClass, boolean zoomed, Consumer<Application> show) throws Exception {
		LookAndFeelManager.installLookAndFeels();
		for (LookAndFeelInfo lookAndFeel : UIManager.getInstalledLookAndFeels()) {
			if (zoomed && !FlatLaf.class.isAssignableFrom(Class.forName(lookAndFeel.getClassName()))) {
				continue;
			}
			Application app = (Application) appClass.getDeclaredConstructor().newInstance();
			// The windows that the start-up may open over the main window stay closed
			app.init(new String[] { "-" + Application.LOOK_AND_FEEL + ":" + lookAndFeel.getClassName(), "-" + Application.HIDE_AT_START_UP + ":false",
					"-TipOfTheDay.ShowAtStartUp:false", "-WelcomeVideos.ShowAtStartUp:false" });
			show.accept(app);
			File file = new File(IOUtils.getDataDirectory(app.getModel()), "Screenshot-" + lookAndFeel.getName().replaceAll("\\W", "") + ".png");
			SwingUtilities.invokeAndWait(() -> {
				JRootPane rootPane = app.getMainFrame().getRootPane();
				int scale = zoomed ? 2 : 1;
				BufferedImage image = new BufferedImage(rootPane.getWidth() * scale, rootPane.getHeight() * scale, BufferedImage.TYPE_INT_RGB);
				Graphics2D g = image.createGraphics();
				g.scale(scale, scale);
				rootPane.printAll(g);
				g.dispose();
				try {
					ImageIO.write(image, "png", file);
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
				app.exit();
			});
			LogManager.logInfo("Screenshot written: " + file);
		}
	}
}
