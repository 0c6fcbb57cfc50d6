package com.quabelix.io;

import com.quabelix.example.ExampleApp;
import com.quabelix.ui.Ui;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.text.JTextComponent;

/**
 * Test support: the example started by its main in another JVM, as a user starts it, where a window is answered
 * by a click on one of its buttons, or closed.
 */
public final class ExampleRun {

	private ExampleRun() {}

	/**
	 * In the other JVM, while the example starts, for each argument in turn: close the frame with that title, or print
	 * the texts of the window holding that button and click it
	 */
	public static void main(String... args) throws Exception {
		Thread answer = new Thread(() -> {
			try {
				for (String arg : args) {
					Window window = null;
					for (int i = 0; i < 6 && window == null; i++) {
						try {
							window = Ui.waitForWindow(w -> w instanceof Frame && arg.equals(((Frame) w).getTitle())
									|| Ui.find(w, AbstractButton.class, b -> arg.equals(b.getText())) != null);
						} catch (AssertionError e) {
							// Not shown yet
						}
					}
					if (window instanceof Frame) {
						Window frame = window;
						Ui.onEdt(() -> {
							frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
							return null;
						});
						continue;
					}
					List<String> texts = new ArrayList<>();
					Ui.find(window, JLabel.class, label -> texts.add(label.getText()) && false);
					Ui.find(window, JTextComponent.class, text -> texts.add(text.getText()) && false);
					System.out.println("Window: " + texts);
					Ui.click(window, arg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		answer.setDaemon(true);
		answer.start();
		ExampleApp.main();
	}

	/**
	 * @return what the other JVM printed, then "exit:" and its status, or "running" when it did not end in 60 s
	 */
	public static String run(Path home, String... answers) throws Exception {
		String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		List<String> command = new ArrayList<>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Duser.home=" + home, "-Djava.awt.headless=false",
				"-Djavax.net.ssl.trustStore=" + System.getProperty("javax.net.ssl.trustStore"),
				"-Djavax.net.ssl.trustStorePassword=changeit", "-cp", classPath, ExampleRun.class.getName()));
		command.addAll(List.of(answers));
		Process process = new ProcessBuilder(command)
				.redirectErrorStream(true).redirectOutput(home.resolve("run.txt").toFile()).start();
		boolean ended = process.waitFor(60, TimeUnit.SECONDS);
		if (!ended) {
			process.destroyForcibly().waitFor();
		}
		return Files.readString(home.resolve("run.txt")) + (ended ? "exit:" + process.exitValue() : "running");
	}
}
