package com.quabelix.ui;

import com.quabelix.example.ExampleApp;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/**
 * Test support: drives the Swing windows of the framework as a user would.
 */
public final class Ui {

	private Ui() {}

	/** A new example application with empty settings (its data directory is removed), initialised with the args */
	public static Application newApp(String... args) throws Exception {
		deleteDataDirectory();
		Application app = new ExampleApp();
		app.getModel().init(args);
		return app;
	}

	/**
	 * Start the example as startUpApplication does, with empty settings: init, then showInterface, accepting the
	 * licence terms in their window when it shows. The tip of the day and the welcome videos are not shown.
	 *
	 * @return the application once its main frame shows
	 */
	public static Application startApp(String... args) throws Exception {
		deleteDataDirectory();
		Application app = new ExampleApp();
		String[] allArgs = Stream.concat(Stream.of("-TipOfTheDay.ShowAtStartUp:false", "-WelcomeVideos.ShowAtStartUp:false"),
				Stream.of(args)).toArray(String[]::new);
		app.init(allArgs);
		return showApp(app);
	}

	/** Show the interface of an initialised application, accepting the licence terms when asked */
	public static Application showApp(Application app) throws Exception {
		new Thread(app::showInterface, "start-up").start();
		String accept = app.getModel().getRscString("ShowLicense.Accept.text");
		for (int i = 0; i < 3000; i++) {
			if (onEdt(() -> app.getMainFrame() != null && app.getMainFrame().isShowing())) {
				return app;
			}
			Window licence = onEdt(() -> Stream.of(Window.getWindows()).filter(w -> w.isShowing()
					&& find(w, AbstractButton.class, b -> accept.equals(b.getText())) != null).findFirst().orElse(null));
			if (licence != null && !accept.isEmpty()) {
				click(licence, accept);
			}
			Thread.sleep(10);
		}
		throw new AssertionError("The main frame did not show");
	}

	/** Remove the data directory of the example (settings and logs) */
	public static void deleteDataDirectory() throws Exception {
		Path directory = new File(System.getProperty("user.home"), ".ExampleApp").toPath();
		if (Files.exists(directory)) {
			try (Stream<Path> files = Files.walk(directory)) {
				files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
	}

	/** Run on the event thread and wait for the result */
	public static <T> T onEdt(Callable<T> task) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> error = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(task.call());
			} catch (Exception e) {
				error.set(e);
			}
		});
		if (error.get() != null) {
			throw error.get();
		}
		return result.get();
	}

	/** Run on the event thread without waiting, e.g. to open a modal dialog; the future gives the result */
	public static <T> CompletableFuture<T> later(Callable<T> task) {
		CompletableFuture<T> future = new CompletableFuture<>();
		SwingUtilities.invokeLater(() -> {
			try {
				future.complete(task.call());
			} catch (Throwable e) {
				future.completeExceptionally(e);
			}
		});
		return future;
	}

	/** Wait (10 s at most) for a showing window that matches */
	public static Window waitForWindow(Predicate<Window> condition) throws Exception {
		for (int i = 0; i < 1000; i++) {
			Window window = onEdt(() -> Stream.of(Window.getWindows()).filter(w -> w.isShowing() && condition.test(w))
					.findFirst().orElse(null));
			if (window != null) {
				return window;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("No window shown");
	}

	/** Find the first component of the type that matches, depth first */
	public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> condition) {
		for (Component component : root.getComponents()) {
			if (type.isInstance(component) && condition.test(type.cast(component))) {
				return type.cast(component);
			}
			if (component instanceof Container) {
				T found = find((Container) component, type, condition);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Press the key on the component, as the keyboard does */
	public static void press(Component component, int keyCode, int modifiers) throws Exception {
		onEdt(() -> {
			component.dispatchEvent(new KeyEvent(component, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, keyCode,
					KeyEvent.CHAR_UNDEFINED));
			return null;
		});
	}

	/** Click the button */
	public static void doClick(AbstractButton button) throws Exception {
		onEdt(() -> {
			button.doClick();
			return null;
		});
	}

	/** Click the button with this text inside the window */
	public static void click(Container root, String text) throws Exception {
		AbstractButton button = find(root, AbstractButton.class, b -> text.equals(b.getText()));
		if (button == null) {
			throw new AssertionError("No button " + text);
		}
		doClick(button);
	}
}
