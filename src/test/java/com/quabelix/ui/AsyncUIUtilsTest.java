/*
 * Checks the AsyncUIUtils helpers by having their callbacks complete CompletableFutures that the
 * test thread reads with timed get calls, so a callback that never runs fails the test instead of
 * hanging it. The checks rest on sleeps, so the delays given to the helpers and the waits here
 * must keep their margins.
 */
package com.quabelix.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.junit.jupiter.api.Test;

class AsyncUIUtilsTest {

	@Test
	void backgroundTaskGivesItsResultOrItsError() throws Exception {
		CompletableFuture<String> result = new CompletableFuture<>();
		// The callback appends whether it runs on the event dispatch thread, so the expected text
		// checks both the value and the thread.
		AsyncUIUtils.processInBackground(() -> "done", value -> result.complete(value + " on EDT " + SwingUtilities.isEventDispatchThread()));
		assertEquals("done on EDT true", result.get(5, TimeUnit.SECONDS));

		CompletableFuture<Exception> error = new CompletableFuture<>();
		// With a third argument, the error callback receives the exception the task threw; if the
		// success callback ran instead, the future would hold null and the message check would
		// fail.
		AsyncUIUtils.processInBackground(() -> {
			throw new IOException("unreachable");
		}, value -> error.complete(null), error::complete);
		assertEquals("unreachable", error.get(5, TimeUnit.SECONDS).getMessage());
		assertTrue(error.get() instanceof IOException);
	}

	@Test
	void linkedProgressBarFollowsAndEndsAt100() throws Exception {
		JProgressBar progressBar = new JProgressBar();
		CompletableFuture<Integer> halfWay = new CompletableFuture<>();
		SwingWorker<Void, Void> worker = new SwingWorker<>() {
			@Override
			protected Void doInBackground() throws Exception {
				// The pause after progress 50 lets the bar be read at 50 before the worker ends.
				setProgress(50);
				Thread.sleep(300);
				return null;
			}
		};
		AsyncUIUtils.link(worker, progressBar);
		// This listener is added after link and reads the bar while the same progress event is
		// being handled, and the test expects the bar to be at 50 by then.
		worker.addPropertyChangeListener(event -> {
			if ("progress".equals(event.getPropertyName())) {
				halfWay.complete(progressBar.getValue());
			}
		});
		worker.execute();
		assertEquals(50, halfWay.get(5, TimeUnit.SECONDS));
		worker.get();
		// The end of the task is expected to reach the bar on the event thread after worker.get
		// returns, so the pause leaves time for it; 100 is expected even though the task only
		// reached 50.
		Thread.sleep(200);
		assertEquals(100, (int) Ui.onEdt(progressBar::getValue));
	}

	@Test
	void equalTaskExecutedOnceAfterTheDelay() throws Exception {
		List<String> runs = new CopyOnWriteArrayList<>();
		Runnable task = () -> runs.add("task");
		long start = System.currentTimeMillis();
		Ui.onEdt(() -> {
			// The same Runnable is given twice within one event-thread turn, then a different one:
			// the first two count once, the other runs too, and they run in the order given.
			AsyncUIUtils.executeOnce(200, task);
			AsyncUIUtils.executeOnce(200, task);
			AsyncUIUtils.executeOnce(200, () -> runs.add("other"));
			return null;
		});
		Thread.sleep(100);
		assertTrue(runs.isEmpty());
		Thread.sleep(400);
		assertEquals(List.of("task", "other"), runs);
		assertTrue(System.currentTimeMillis() - start >= 200);
	}

	@Test
	void waitForTheConditionOrTheTimeOut() throws Exception {
		AtomicBoolean ready = new AtomicBoolean();
		CompletableFuture<Long> done = new CompletableFuture<>();
		long start = System.currentTimeMillis();
		// Without a time-out the action waits for the condition: it is still pending after 200 ms
		// and completes once ready is set.
		AsyncUIUtils.waitFor(ready::get, () -> done.complete(System.currentTimeMillis() - start));
		Thread.sleep(200);
		assertTrue(!done.isDone());
		ready.set(true);
		assertTrue(done.get(5, TimeUnit.SECONDS) >= 200);

		CompletableFuture<Long> timedOut = new CompletableFuture<>();
		long start2 = System.currentTimeMillis();
		// A condition that never holds still ends in the action once the 300 ms time-out passes,
		// and the 2000 ms bound checks that it runs not much later.
		AsyncUIUtils.waitFor(() -> false, () -> timedOut.complete(System.currentTimeMillis() - start2), 300);
		long waited = timedOut.get(5, TimeUnit.SECONDS);
		assertTrue(waited >= 300 && waited < 2000, "waited " + waited);
	}

	private static JInternalFrame progressFrame(Application app) throws Exception {
		// Returns the first visible internal frame in the main frame's layered pane; the tests
		// expect null when no progress panel is showing.
		return Ui.onEdt(() -> Ui.find(app.getMainFrame().getLayeredPane(), JInternalFrame.class, frame -> frame.isVisible()));
	}

	@Test
	void progressPanelOnlyForSlowTasksAndItsStopButtonCancels() throws Exception {
		Application app = Ui.startApp();
		CompletableFuture<String> quick = new CompletableFuture<>();
		// The fourth argument is the cancel action; a task that ends at once shows no panel, even
		// 700 ms later.
		AsyncUIUtils.executeWithProgressBar(() -> "quick", quick::complete, quick::completeExceptionally, null, "Quick");
		assertEquals("quick", quick.get(5, TimeUnit.SECONDS));
		Thread.sleep(700);
		assertEquals(null, progressFrame(app));

		CompletableFuture<String> slow = new CompletableFuture<>();
		CompletableFuture<Boolean> stopped = new CompletableFuture<>();
		AsyncUIUtils.executeWithProgressBar(() -> {
			// Ten seconds outlasts every wait in this test, so only the stop button can end the
			// task within it.
			Thread.sleep(10000);
			return "slow";
		}, slow::complete, slow::completeExceptionally, () -> stopped.complete(true), "Slow");
		Thread.sleep(900);
		JInternalFrame frame = progressFrame(app);
		assertEquals("Slow", frame.getTitle());
		Ui.onEdt(() -> {
			Ui.find(frame, JButton.class, button -> true).doClick();
			return null;
		});
		assertTrue(stopped.get(5, TimeUnit.SECONDS));
		Thread.sleep(300);
		// After cancelling, neither the success nor the error callback has run, the panel is gone,
		// and the cancellation is logged with the task title.
		assertTrue(!slow.isDone());
		assertEquals(null, progressFrame(app));
		assertTrue(com.quabelix.io.LogManager.getLogs().stream().anyMatch(log -> log.endsWith(";info;Slow task cancelled.")));

		CompletableFuture<Exception> error = new CompletableFuture<>();
		AsyncUIUtils.executeWithProgressBar(() -> {
			throw new IOException("unreachable");
		}, value -> error.complete(null), error::complete, null, "Failing");
		assertTrue(error.get(5, TimeUnit.SECONDS) instanceof IOException);
	}
}
