package com.quabelix.ui;

import com.quabelix.io.IOUtils;
import com.quabelix.io.LogManager;
import com.quabelix.model.VectorProperties;
import com.quabelix.util.StringUtils;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.util.function.Supplier;
import java.util.stream.Stream;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * Operating system flags and window helpers.
 */
public final class UIUtils {

	public static final boolean IS_MAC_OS = System.getProperty("os.name").toLowerCase().startsWith("mac");
	public static final boolean IS_WINDOWS = System.getProperty("os.name").toLowerCase().startsWith("windows");
	public static final boolean IS_LINUX = System.getProperty("os.name").toLowerCase().startsWith("linux");
	/** Running in a browser under CheerpJ, whose Java reports its maker as vendor */
	public static final boolean IS_CHEERPJ = System.getProperty("java.vendor", "").startsWith("Leaning Technologies");

	private UIUtils() {}

	/**
	 * Scale the whole user interface by the UiScale argument, else by the UiScale setting, e.g. 1.5. It must be called
	 * before AWT starts.
	 *
	 * @param appClass the application class, whose simple name names the settings file
	 * @param args     the start-up arguments in the "-name:value" format
	 */
	public static void defineUiScale(Class<?> appClass, String[] args) {
		String scale = getArgument(args, Application.UI_SCALE);
		if (scale == null) {
			// The model does not exist yet: read the settings file where the model finds it
			String name = appClass.getSimpleName();
			String settingFile = getArgument(args, "SettingFile");
			File directory = "true".equals(getArgument(args, "Portable")) ? IOUtils.getAppDirectory()
					: new File(System.getProperty("user.home"), "." + name);
			File file = settingFile != null ? new File(settingFile) : new File(directory, name + ".ini");
			VectorProperties settings = new VectorProperties();
			if (file.isFile()) {
				try {
					settings.load(file);
				} catch (IOException e) {
					LogManager.logError(e);
				}
			}
			scale = settings.getProperty(Application.UI_SCALE);
		}
		if (StringUtils.isNotBlank(scale)) {
			System.setProperty("sun.java2d.uiScale", scale.trim());
		}
	}

	/** @return the value of the last "-name:value" argument ("true" for "-name"), null when missing */
	private static String getArgument(String[] args, String name) {
		return Stream.of(args).filter(arg -> arg.equals("-" + name) || arg.startsWith("-" + name + ":"))
				.map(arg -> arg.contains(":") ? StringUtils.stringAfter(arg, ":") : "true").reduce((first, last) -> last)
				.orElse(null);
	}

	/** @return true when a screen is scaled, its pixels smaller than the user interface's */
	public static boolean hasHiDpi() {
		return !GraphicsEnvironment.isHeadless() && Stream.of(GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices())
				.anyMatch(device -> device.getDefaultConfiguration().getDefaultTransform().getScaleX() > 1);
	}

	/**
	 * Show the panel in a frame of its own, centred on the screen. When the panel's client property "Exit" is true,
	 * closing the frame ends the program.
	 *
	 * @param title the title of the frame
	 * @param panel gives the panel, called on the Swing thread
	 */
	public static void showInWindow(String title, Supplier<JComponent> panel) {
		Runnable show = () -> {
			JComponent content = panel.get();
			JFrame frame = new JFrame(title);
			frame.setDefaultCloseOperation(Boolean.TRUE.equals(content.getClientProperty("Exit")) ? JFrame.EXIT_ON_CLOSE : JFrame.DISPOSE_ON_CLOSE);
			frame.getContentPane().add(content);
			frame.pack();
			// Long texts, such as stack traces, are scrolled in a window that fits the screen
			frame.setSize(new Dimension(Math.min(frame.getWidth(), 800), Math.min(frame.getHeight(), 600)));
			frame.setLocationRelativeTo(null);
			frame.setVisible(true);
		};
		if (SwingUtilities.isEventDispatchThread()) {
			show.run();
		} else {
			try {
				SwingUtilities.invokeAndWait(show);
			} catch (Exception e) {
				LogManager.logError(e);
			}
		}
	}

	/**
	 * Show the panel in an internal frame centred over the window of the root pane, titled by the panel's client
	 * property "Window.Title". Disposing the internal frame removes it.
	 *
	 * @return the internal frame, shown
	 */
	public static JInternalFrame showInternalFrame(JComponent panel, JRootPane rootPane) {
		JInternalFrame frame = new JInternalFrame((String) panel.getClientProperty(WindowUtils.TITLE));
		frame.getContentPane().add(panel);
		frame.pack();
		JLayeredPane layeredPane = rootPane.getLayeredPane();
		frame.setLocation((layeredPane.getWidth() - frame.getWidth()) / 2, (layeredPane.getHeight() - frame.getHeight()) / 2);
		layeredPane.add(frame, JLayeredPane.MODAL_LAYER);
		frame.addInternalFrameListener(new InternalFrameAdapter() {
			@Override
			public void internalFrameClosed(InternalFrameEvent e) {
				layeredPane.remove(frame);
			}
		});
		frame.setVisible(true);
		return frame;
	}
}
