package com.quabelix.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quabelix.model.Model;
import com.quabelix.ui.Ui;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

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
}
