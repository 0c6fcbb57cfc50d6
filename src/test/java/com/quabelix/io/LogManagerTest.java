package com.quabelix.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quabelix.model.Model;
import com.quabelix.ui.Ui;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;

import org.junit.jupiter.api.Test;

class LogManagerTest {

	private static long count(List<String> logs, String part) {
		return logs.stream().filter(log -> log.contains(part)).count();
	}

	@Test
	void logsGoToMemoryAndToTheLogFileOnce() throws Exception {
		Model model = Ui.newApp().getModel();
		File logFile = new File(IOUtils.getDataDirectory(model), "logs.txt");
		LogManager.logInfo("first info");
		LogManager.logInfo("first info");
		LogManager.logInfo("other info");
		LogManager.logInfo("first info");
		assertEquals(1, count(LogManager.getLogs(), "first info"), "a repeated info within a second is dropped");
		LogManager.flushToFile();
		LogManager.logInfo("second info");
		LogManager.flushToFile();
		LogManager.flushToFile();
		List<String> lines = Files.readAllLines(logFile.toPath());
		assertEquals(1, count(lines, ";info;first info"));
		assertEquals(1, count(lines, ";info;second info"));
		assertTrue(lines.get(lines.size() - 1).matches("\\d{4}-\\d\\d-\\d\\d [0-9:.]+;ExampleApp;info;second info"));
	}

	@Test
	void sameErrorKeptTenTimesAtMost() throws Exception {
		Ui.newApp();
		for (int i = 0; i < 12; i++) {
			LogManager.logError(new IllegalStateException("always the same"));
		}
		assertEquals(10, count(LogManager.getLogs(), ";error;java.lang.IllegalStateException: always the same"));
		assertEquals(10, count(LogManager.getAllLogs(), "always the same"));
	}

	@Test
	void allLogsSinceATime() throws Exception {
		Ui.newApp();
		LogManager.logInfo("before");
		Thread.sleep(20);
		long since = System.currentTimeMillis();
		Thread.sleep(20);
		LogManager.logInfo("after");
		List<String> logs = LogManager.getAllLogs(since);
		assertEquals(0, count(logs, "before"));
		assertEquals(1, count(logs, "after"));
		assertTrue(count(LogManager.getAllLogs(0), "before") > 0);
	}

	@Test
	void errorDialogShowsTheMessageAndTheDetailsOnDemand() throws Exception {
		Model model = Ui.newApp().getModel();
		CompletableFuture<Object> closed = Ui.later(() -> {
			LogManager.showError(model, new IllegalArgumentException("# Wrong input"));
			return null;
		});
		Window dialog = Ui.waitForWindow(w -> w instanceof JDialog && "Error".equals(((JDialog) w).getTitle()));
		assertTrue(Ui.find(dialog, JLabel.class, label -> "Wrong input".equals(label.getText())) != null);
		JScrollPane details = Ui.find(dialog, JScrollPane.class, pane -> pane.getViewport().getView() instanceof JTextArea);
		assertTrue(!details.isVisible());
		JToggleButton showMore = Ui.find(dialog, JToggleButton.class, button -> true);
		Ui.onEdt(() -> {
			showMore.doClick();
			return null;
		});
		assertTrue(details.isVisible());
		assertTrue(((JTextArea) details.getViewport().getView()).getText().contains("IllegalArgumentException: # Wrong input"));
		Ui.click(dialog, "Close");
		closed.get(5, TimeUnit.SECONDS);
		assertTrue(count(LogManager.getLogs(), ";error;java.lang.IllegalArgumentException: # Wrong input") > 0);
	}

	@Test
	void simpleErrorShowsTheMessageOfTheCause() throws Exception {
		Model model = Ui.newApp().getModel();
		CompletableFuture<Object> closed = Ui.later(() -> {
			LogManager.showSimpleError(model, new RuntimeException(new IOException("Disk full")));
			return null;
		});
		Window dialog = Ui.waitForWindow(w -> w instanceof JDialog && "Error".equals(((JDialog) w).getTitle()));
		JOptionPane pane = Ui.find(dialog, JOptionPane.class, p -> true);
		assertEquals("java.io.IOException: Disk full", pane.getMessage());
		assertEquals(JOptionPane.ERROR_MESSAGE, pane.getMessageType());
		Ui.click(dialog, javax.swing.UIManager.getString("OptionPane.okButtonText"));
		closed.get(5, TimeUnit.SECONDS);
	}
}
