/*
 * Starts the example application either in this JVM through the Ui helpers or in a child JVM
 * through its main, then checks what the shell shows and stores: the main frame and its bars, the
 * look and feel, saved settings, start-up failures, applet mode, screenshots and the hidden menu.
 * Settings live in a data directory under user.home, and the child JVM gets the same user.home so
 * both sides use the same files. The polling helpers test a condition on the event thread every 10
 * ms for up to 3000 rounds, then assert it once more, so a timeout fails on that condition.
 */
package com.quabelix.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.formdev.flatlaf.FlatDarkLaf;
import com.formdev.flatlaf.FlatLightLaf;
import com.quabelix.example.ExampleApp;
import com.quabelix.io.IOImage;
import com.quabelix.io.LogManager;
import com.quabelix.model.Model;
import com.quabelix.ui.components.AdvancedTextField;
import com.quabelix.ui.components.AppSplashScreen;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.JWindow;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The application shell started as the example starts: main frame, look and feel, start-up parameters and failures,
 * exit, applet mode, screenshots, hidden menu.
 */
class ApplicationShellTest {

	/**
	 * Data directory of the example: Ui.deleteDataDirectory removes this same path, and the tests
	 * read settings, error settings and screenshots from it.
	 */
	private static final File DATA = new File(System.getProperty("user.home"), ".ExampleApp");

	/**
	 * JUnit builds a new instance for each test method, so this starts null and only the tests
	 * that assign it are exited afterwards.
	 */
	private Application app;

	@AfterEach
	void exit() throws Exception {
		// Skips applications that never got a main frame, such as a start that failed or was
		// refused.
		if (app != null && app.getMainFrame() != null) {
			Ui.onEdt(app::exit);
		}
	}

	@Test
	void startShowsTheFrameWithItsLookAndFeelBarsAndPanel() throws Exception {
		// startApp returns only once the main frame is showing, so the checks below see a finished
		// frame.
		app = Ui.startApp();
		JFrame frame = app.getMainFrame();
		assertTrue(frame instanceof MainFrame);
		assertTrue(UIManager.getLookAndFeel() instanceof FlatLightLaf);
		assertEquals("Quabelix Example", frame.getTitle());
		assertEquals(128, frame.getIconImages().get(0).getWidth(null));
		// With DO_NOTHING_ON_CLOSE, closing the window is left to the application's own handling,
		// which the next test relies on to save the settings.
		assertEquals(JFrame.DO_NOTHING_ON_CLOSE, frame.getDefaultCloseOperation());
		assertSame(app.menuBar, frame.getJMenuBar());
		assertEquals("File", frame.getJMenuBar().getMenu(0).getText());
		assertSame(frame.getContentPane(), app.toolBar.getParent());
		assertSame(frame.getContentPane(), app.getUserInterface().getParent());
		assertNotNull(Ui.find(frame.getContentPane(), AdvancedTextField.class, field -> true));
		// startApp empties the data directory first, so this start is counted as the first one.
		assertEquals(1, app.getModel().getIntParam(Application.APPLICATION_OPENED_COUNT, 0));
	}

	@Test
	void closingTheWindowSavesTheSettingsAndTheNextStartReopensItWhereItWas() throws Exception {
		app = Ui.startApp();
		Model model = app.getModel();
		JFrame frame = app.getMainFrame();
		Ui.onEdt(() -> {
			frame.setBounds(120, 90, 640, 420);
			return null;
		});
		// Polled until the model holds the new bounds, stored as "width,height" and "x,y".
		waitUntil(() -> model.getParam("ExamplePanel.Window.Size").equals("640,420")
				&& model.getParam("ExamplePanel.Window.Location").equals("120,90"));
		Ui.onEdt(() -> {
			// A WINDOW_CLOSING event acts like the user closing the window; the frame must end up
			// disposed and the settings file written.
			frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
			return null;
		});
		assertFalse(frame.isDisplayable());
		String settings = Files.readString(new File(DATA, "ExampleApp.ini").toPath());
		assertTrue(settings.contains("Application.Version=1.0.0"), settings);
		assertTrue(settings.contains("Application.OpenedTime="), settings);
		assertTrue(settings.contains("ExamplePanel.Window.Maximized=false"), settings);

		// Started without startApp, which would delete the data directory and lose the saved
		// bounds; the same two arguments keep the tip and video windows from showing.
		app = new ExampleApp();
		app.init(new String[] { "-TipOfTheDay.ShowAtStartUp:false", "-WelcomeVideos.ShowAtStartUp:false" });
		Ui.showApp(app);
		assertEquals(new Rectangle(120, 90, 640, 420), Ui.onEdt(app.getMainFrame()::getBounds));
	}

	@Test
	void helpPrintsTheParametersWithoutStarting() throws Exception {
		// Runs in a child JVM because -help prints and exits instead of starting; stderr is merged
		// into the output that is read.
		Process process = startExample("-help");
		assertTrue(process.waitFor(30, TimeUnit.SECONDS));
		assertEquals(0, process.exitValue());
		assertTrue(new String(process.getInputStream().readAllBytes()).startsWith("Possible parameters (-<param name>:<value>) :"));
	}

	@Test
	void zoomedFontsStayZoomedWhenRefreshUIAppliesAnotherLookAndFeel() throws Exception {
		// Baseline label font size under the light look and feel; -ZoomFonts:2 is expected to add
		// two points, so 13 would become 15.
		float size = Ui.onEdt(() -> {
			UIManager.setLookAndFeel(new FlatLightLaf());
			return UIManager.getFont("Label.font").getSize2D();
		});
		app = Ui.startApp("-ZoomFonts:2");
		assertEquals(size + 2, Ui.find(app.getUserInterface(), JLabel.class, label -> true).getFont().getSize2D());

		// Kept to prove that refreshUI builds a new menu bar and a new interface rather than
		// reusing them.
		Object oldMenuBar = app.menuBar;
		Object oldInterface = app.getUserInterface();
		int hideMenuListeners = app.getModel().getChangeListener().getPropertyChangeListeners(Application.HIDE_MENU).length;
		Ui.onEdt(() -> {
			// The parameter is set before defineLookAndFeel reads the model, and refreshUI runs
			// last so the rebuilt components get the dark look and feel.
			app.getModel().setParam(Application.LOOK_AND_FEEL, FlatDarkLaf.class.getName());
			LookAndFeelManager.defineLookAndFeel(app.getModel());
			app.refreshUI();
			return null;
		});
		assertTrue(UIManager.getLookAndFeel() instanceof FlatDarkLaf);
		assertNotEquals(oldInterface, app.getUserInterface());
		assertNotEquals(oldMenuBar, app.menuBar);
		assertSame(app.menuBar, app.getMainFrame().getJMenuBar());
		assertSame(app.getMainFrame().getContentPane(), app.toolBar.getParent());
		assertEquals(size + 2, Ui.find(app.getUserInterface(), JLabel.class, label -> true).getFont().getSize2D());
		assertEquals(UIManager.getColor("Panel.background"), app.getUserInterface().getBackground());
		// The listeners of the hidden menu are replaced, not added again
		assertEquals(hideMenuListeners, app.getModel().getChangeListener().getPropertyChangeListeners(Application.HIDE_MENU).length);
	}

	@Test
	void anIntelliJThemeFileGivesTheLookAndFeel() throws Exception {
		// Written beside the data directory, not inside it, so the directory deletion in startApp
		// leaves the theme file in place.
		File theme = new File(DATA.getParentFile(), "shell-test.theme.json");
		Files.writeString(theme.toPath(), "{\"name\": \"Shell test\", \"author\": \"Test\", \"dark\": true, \"ui\": {\"Panel\": {\"background\": \"#203040\"}}}");
		app = Ui.startApp("-FlatIntelliJ.Theme.json:" + theme);
		assertTrue(LookAndFeelManager.isIntelliJLnF());
		// Only the low 24 bits are compared because getRGB also carries the alpha byte; the
		// expected value is the theme's Panel background.
		assertEquals(0x203040, app.getUserInterface().getBackground().getRGB() & 0xffffff);
	}

	@Test
	void aStartUpFailureMovesTheSettingsAsideForGood() throws Exception {
		Ui.deleteDataDirectory();
		DATA.mkdirs();
		// A look and feel class that cannot be loaded makes the child's start fail.
		Files.writeString(new File(DATA, "ExampleApp.ini").toPath(), "LookAndFeel=com.example.MissingLaf\n");
		Process process = startExample();
		File errorSettings = new File(DATA, "ExampleApp_error.ini");
		// The child keeps running with its error window open, so the test waits for the error copy
		// of the settings instead of for the process to end.
		waitUntil(errorSettings::exists);
		// Ended as when the user closes the error window: the shutdown hook runs
		process.destroy();
		assertTrue(process.waitFor(30, TimeUnit.SECONDS));
		assertTrue(Files.readString(errorSettings.toPath()).contains("LookAndFeel=com.example.MissingLaf"));
		File settings = new File(DATA, "ExampleApp.ini");
		// The original settings must be gone or free of the bad value, so the next start does not
		// fail the same way.
		assertFalse(settings.exists() && Files.readString(settings.toPath()).contains("MissingLaf"));
	}

	@Test
	void theStartUpErrorWindowShowsTheDetailsAndEndsTheProgramWhenClosed() throws Exception {
		Ui.newApp();
		// The error window is found from the returned panel through its window ancestor.
		JComponent panel = LogManager.showStartUpError(new IllegalStateException("Broken settings"), "Start-up failed");
		JFrame window = (JFrame) SwingUtilities.getWindowAncestor(panel);
		try {
			assertTrue(window.isShowing());
			assertEquals("Start-up Error", window.getTitle());
			assertNotNull(Ui.find(panel, JLabel.class, label -> "Start-up failed".equals(label.getText())));
			assertTrue(Ui.find(panel, JTextArea.class, text -> true).getText().contains("Broken settings"));
			assertEquals(JFrame.EXIT_ON_CLOSE, window.getDefaultCloseOperation());
		} finally {
			// Disposed in finally rather than closed, because a window-closing event would trigger
			// EXIT_ON_CLOSE and end the test JVM.
			Ui.onEdt(() -> {
				window.dispose();
				return null;
			});
		}
	}

	@Test
	void anAppletShowsItsInterfaceOnlyFromAnAllowedDocumentBaseWithItsTermsAccepted() throws Exception {
		// A document base outside the allowed ones gets a message label instead of the interface,
		// and no main frame.
		Application refused = startApplet("https://elsewhere.example/page/");
		waitUntil(() -> Ui.find(refused.getContentPane(), JLabel.class, label -> true) != null);
		JLabel message = Ui.onEdt(() -> Ui.find(refused.getContentPane(), JLabel.class, label -> true));
		assertTrue(message.getText().startsWith("Please contact Acme Software"), message.getText());
		assertEquals(null, refused.getMainFrame());

		// A file base is allowed, but refusing the licence terms leaves both the main frame and
		// the interface null.
		Application refusing = startApplet("file:/opt/applet/");
		Ui.click(StartUpScreensTest.waitForButton("I refuse"), "I refuse");
		assertEquals(null, Ui.onEdt(refusing::getMainFrame));
		assertEquals(null, refusing.getUserInterface());

		// With the terms accepted, the main frame is an AppletFrame kept invisible, while the
		// interface and menu bar sit in the applet itself.
		Application allowed = startApplet("file:/opt/applet/");
		waitUntilAcceptingTheLicence(() -> allowed.getUserInterface() != null && allowed.getUserInterface().isShowing());
		assertTrue(allowed.getMainFrame() instanceof AppletFrame);
		assertFalse(allowed.getMainFrame().isVisible());
		assertSame(allowed.getContentPane(), allowed.getUserInterface().getParent());
		assertSame(allowed.menuBar, allowed.getJMenuBar());
	}

	@Test
	void screenshotsShowTheMainWindowInEachLookAndFeel() throws Exception {
		Ui.deleteDataDirectory();
		// The callback shows each started application through showApp; its checked exceptions are
		// wrapped because the callback cannot throw them.
		IOImage.takeLookAndFeelScreenshots(ExampleApp.class, false, started -> {
			try {
				Ui.showApp(started);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		for (UIManager.LookAndFeelInfo lookAndFeel : UIManager.getInstalledLookAndFeels()) {
			assertTrue(screenshot(lookAndFeel.getName()).exists(), lookAndFeel.getName());
		}
		// Mean channel sum per pixel: the dark screenshot must be darker than the light one.
		assertTrue(brightness(screenshot(new FlatDarkLaf().getName())) < brightness(screenshot(new FlatLightLaf().getName())));
		// No MainFrame may remain showing once the screenshots are taken.
		assertFalse(Ui.onEdt(() -> Stream.of(Window.getWindows()).anyMatch(w -> w instanceof MainFrame && w.isShowing())));
	}

	@Test
	void aHiddenMenuKeepsItsShortcutsAndShowsAsAPopupOnAlt() throws Exception {
		// startApp runs on another thread because a "Menu hidden" dialog appears during the start
		// and this thread has to click its OK button.
		CompletableFuture<Application> started = CompletableFuture.supplyAsync(() -> {
			try {
				return Ui.startApp("-HideMenu:true", "-HideToolBar:true");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		Ui.click(Ui.waitForWindow(w -> w instanceof Dialog && "Menu hidden".equals(((Dialog) w).getTitle())), UIManager.getString("OptionPane.okButtonText"));
		app = started.get(30, TimeUnit.SECONDS);
		assertEquals(null, app.getMainFrame().getJMenuBar());
		assertFalse(app.toolBar.isVisible());
		AdvancedTextField field = Ui.find(app.getUserInterface(), AdvancedTextField.class, f -> true);

		// Ctrl+R must still reach its action with the menu bar removed, which raises the action
		// count to 1.
		press(field, KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK);
		assertEquals(1, app.getModel().getIntParam(Application.APPLICATION_ACTION_COUNT, 0));

		// Alt pressed and released alone opens the menus as one popup whose first item is the File
		// menu.
		press(field, KeyEvent.VK_ALT, InputEvent.ALT_DOWN_MASK);
		MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
		assertTrue(path.length == 1 && path[0] instanceof JPopupMenu);
		assertEquals("File", ((JMenu) ((JPopupMenu) path[0]).getComponent(0)).getText());
		Ui.onEdt(() -> {
			// Clears the selection so the popup is closed before the next check.
			MenuSelectionManager.defaultManager().clearSelectedPath();
			return null;
		});
		assertEquals(4, app.menuBar.getMenuCount());

		// Alt used with another key shows nothing
		Ui.onEdt(() -> {
			redispatch(field, KeyEvent.KEY_PRESSED, KeyEvent.VK_ALT, InputEvent.ALT_DOWN_MASK);
			redispatch(field, KeyEvent.KEY_PRESSED, KeyEvent.VK_F, InputEvent.ALT_DOWN_MASK);
			redispatch(field, KeyEvent.KEY_RELEASED, KeyEvent.VK_ALT, 0);
			return null;
		});
		assertEquals(0, MenuSelectionManager.defaultManager().getSelectedPath().length);
	}

	@Test
	void theSplashScreenShowsUntilDisposed() throws Exception {
		// Windows already present are recorded so the splash window can be told apart from them.
		List<Window> shown = Ui.onEdt(() -> List.of(Window.getWindows()));
		AppSplashScreen splash = new AppSplashScreen(Ui.newApp().getModel());
		Window window = Ui.waitForWindow(w -> w instanceof JWindow && !shown.contains(w));
		assertEquals(400, Ui.find((JWindow) window, JLabel.class, label -> true).getIcon().getIconWidth());
		splash.dispose();
		waitUntil(() -> !window.isShowing());
	}

	@Test
	void theUiScaleComesFromTheArgumentElseFromTheSettings() throws Exception {
		try {
			// An argument sets the scale property directly.
			UIUtils.defineUiScale(ExampleApp.class, new String[] { "-UiScale:2" });
			assertEquals("2", System.getProperty("sun.java2d.uiScale"));
			Ui.deleteDataDirectory();
			DATA.mkdirs();
			Files.writeString(new File(DATA, "ExampleApp.ini").toPath(), "UiScale=1.5\n");
			// Without a UiScale argument, the value comes from the settings file written just
			// above.
			UIUtils.defineUiScale(ExampleApp.class, new String[] { "-Portable:false" });
			assertEquals("1.5", System.getProperty("sun.java2d.uiScale"));
		} finally {
			// Cleared so later tests in this JVM do not inherit the scale.
			System.clearProperty("sun.java2d.uiScale");
		}
	}

	/** The example started by its main in another JVM, with the same home */
	private static Process startExample(String... args) throws Exception {
		// The Surefire test class path is preferred because it lists the test classes and stubs;
		// java.class.path is the fallback.
		String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		// Command: the java binary of the running JDK, the same user.home, the class path, the
		// main class, then the arguments.
		return new ProcessBuilder(Stream.concat(Stream.of(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Duser.home=" + System.getProperty("user.home"), "-cp", classPath, ExampleApp.class.getName()), Stream.of(args))
				.toArray(String[]::new)).redirectErrorStream(true).start();
	}

	private static Application startApplet(String base) throws Exception {
		// Each applet starts from empty settings.
		Ui.deleteDataDirectory();
		Application applet = new ExampleApp();
		URL url = new URL(base);
		// Document and code base are both the given URL; there are no parameters and no applet
		// context.
		applet.setStub(new AppletStub() {
			@Override
			public boolean isActive() {
				return true;
			}

			@Override
			public URL getDocumentBase() {
				return url;
			}

			@Override
			public URL getCodeBase() {
				return url;
			}

			@Override
			public String getParameter(String name) {
				return null;
			}

			@Override
			public AppletContext getAppletContext() {
				return null;
			}

			@Override
			public void appletResize(int width, int height) {
				// The page keeps its size
			}
		});
		// The applet is put in a visible frame so it has a showing parent, like a page would give
		// it.
		Ui.onEdt(() -> {
			JFrame page = new JFrame(base);
			page.add(applet);
			page.setSize(600, 400);
			page.setVisible(true);
			return null;
		});
		// start runs on its own thread so the test can drive the licence and message windows while
		// it runs.
		new Thread(applet::start, "applet").start();
		return applet;
	}

	private static void waitUntilAcceptingTheLicence(BooleanSupplier condition) throws Exception {
		String accept = Model.FIRST_MODEL.getRscString("ShowLicense.Accept.text");
		// Same polling as waitUntil, but each round it also clicks the accept button of any
		// showing window that has one.
		for (int i = 0; i < 3000 && !Ui.onEdt(condition::getAsBoolean); i++) {
			Window licence = Ui.onEdt(() -> Stream.of(Window.getWindows()).filter(w -> w.isShowing()
					&& Ui.find(w, AbstractButton.class, b -> accept.equals(b.getText())) != null).findFirst().orElse(null));
			if (licence != null) {
				Ui.click(licence, accept);
			}
			Thread.sleep(10);
		}
		assertTrue(Ui.onEdt(condition::getAsBoolean));
	}

	private static void waitUntil(BooleanSupplier condition) throws Exception {
		for (int i = 0; i < 3000 && !Ui.onEdt(condition::getAsBoolean); i++) {
			Thread.sleep(10);
		}
		assertTrue(Ui.onEdt(condition::getAsBoolean));
	}

	/** Press and release the key on the component, as the keyboard does */
	private static void press(Component component, int keyCode, int modifiers) throws Exception {
		Ui.onEdt(() -> {
			redispatch(component, KeyEvent.KEY_PRESSED, keyCode, modifiers);
			// The Alt release carries no modifier, as a keyboard reports it once Alt is up.
			redispatch(component, KeyEvent.KEY_RELEASED, keyCode, keyCode == KeyEvent.VK_ALT ? 0 : modifiers);
			return null;
		});
	}

	private static void redispatch(Component component, int id, int keyCode, int modifiers) {
		// redispatchEvent delivers the event to this component itself, so the component does not
		// need to hold the focus.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().redispatchEvent(component,
				new KeyEvent(component, id, System.currentTimeMillis(), modifiers, keyCode, KeyEvent.CHAR_UNDEFINED));
	}

	private static File screenshot(String lookAndFeelName) {
		// Non-word characters are removed from the name, so "Flat Light" gives
		// "Screenshot-FlatLight.png".
		return new File(DATA, "Screenshot-" + lookAndFeelName.replaceAll("\\W", "") + ".png");
	}

	private static double brightness(File png) throws Exception {
		BufferedImage image = ImageIO.read(png);
		long sum = 0;
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				int rgb = image.getRGB(x, y);
				// Sum of the red, green and blue bytes, from 0 to 765 per pixel; a long keeps
				// large images from overflowing.
				sum += ((rgb >> 16) & 0xff) + ((rgb >> 8) & 0xff) + (rgb & 0xff);
			}
		}
		// Mean over all pixels, so images of different sizes compare fairly.
		return (double) sum / (image.getWidth() * image.getHeight());
	}
}
