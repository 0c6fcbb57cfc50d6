package com.quabelix.ui;

import com.quabelix.io.LogManager;
import com.quabelix.model.Model;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.KeyboardFocusManager;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.SwingWorker.StateValue;
import javax.swing.Timer;

import jiconfont.icons.google_material_design_icons.GoogleMaterialDesignIcons;
import jiconfont.swing.IconFontSwing;

/**
 * Class to help to build and manage asynchronous tasks and events for the UI. <br>
 * For instance to execute tasks in a SwingWorker, to link a progress bar, to wait for done and update the UI.
 */
public final class AsyncUIUtils {

	private AsyncUIUtils() {}

	/**
	 * Link the progress bar with the SwingWorker: update the progress and the message while running and
	 * set 100% at the end. A listener is added the SwingWorker.
	 *
	 * @param worker
	 * @param progressBar
	 */
	public static void link(SwingWorker worker, JProgressBar progressBar) {
		PropertyChangeListener changeListener = new PropertyChangeListener() {
			// Once done has set 100%, later progress events are ignored so a late one cannot move
			// the bar back from 100.
			private boolean finished = false;

			@Override
			public final void propertyChange(PropertyChangeEvent pce) {
				if ("progress".equals(pce.getPropertyName())) {
					final int progress = (Integer) pce.getNewValue();
					if (!finished) {
						progressBar.setValue(progress);
					}
				} else if ("message".equals(pce.getPropertyName())) {
					String text = (String) pce.getNewValue();
					progressBar.setString(text);
				} else if ("done".equals(pce.getPropertyName()) ||
					("state".equals(pce.getPropertyName()) && worker.getState() == SwingWorker.StateValue.DONE)) {
					finished = true;
					progressBar.setString("");
					progressBar.setValue(100);
				}
			}
		};
		worker.addPropertyChangeListener(changeListener);
	}

	/**
	 * Returns the value of a SwingWorker. It returns <code>null</code> if it has not finished, was
	 * cancelled or an exception occurred.
	 *
	 * @param worker
	 * @return the value or null
	 */
	public static <T> T getValue(SwingWorker<T, ?> worker) {
		// isDone() is also true for a cancelled worker, whose get() would throw.
		if (!worker.isDone() || worker.isCancelled()) {
			return null;
		}
		try {
			return worker.get();
		} catch (Exception e) {
			LogManager.logError(e);
		}
		return null;
	}

	/**
	 * Run the task when the worker is done.
	 *
	 * @param worker
	 * @param whenDone
	 */
	public static <T> void whenDone(SwingWorker<T, ?> worker, Consumer<T> whenDone) {
		// A worker that is already DONE fires no more state changes, so the consumer runs at once.
		// A null result, a cancellation or a failure never reaches the consumer.
		if (worker.getState() == SwingWorker.StateValue.DONE) {
			T value;
			if ((value = getValue(worker)) != null)
				whenDone.accept(value);
			return;
		}

		worker.getPropertyChangeSupport().addPropertyChangeListener("state", (PropertyChangeEvent event) -> {
			T value;
			if (worker.getState() == SwingWorker.StateValue.DONE
					&& (value = getValue(worker)) != null) {
				whenDone.accept(value);
			}
		});
	}

	/**
	 * Execute the background task and the consumer task when done.
	 *
	 * @param backgroundTask
	 * @param whenDone
	 * @return the SwingWorker
	 */
	public static <T> SwingWorker<T, ?> processInBackground(SupplierWithException<T> backgroundTask,
			Consumer<T> whenDone) {
		SwingWorker<T, Object> worker = new SwingWorker<T, Object>() {
			@Override
			protected T doInBackground() throws Exception {
				return backgroundTask.get();
			}
		};
		// The listener is registered before execute() so the transition to DONE cannot be missed.
		whenDone(worker, whenDone);
		worker.execute();
		return worker;
	}

	/**
	 * Execute the background task and the consumer task when done or when an error occurred.
	 *
	 * @param backgroundTask
	 * @param whenDone
	 * @param onError
	 * @return the SwingWorker
	 */
	public static <T> SwingWorker<T, ?> processInBackground(SupplierWithException<T> backgroundTask,
			Consumer<T> whenDone, Consumer<Exception> onError) {
		SwingWorker<T, Object> worker = new SwingWorker<T, Object>() {
			@Override
			protected T doInBackground() throws Exception {
				return backgroundTask.get();
			}

			@Override
			protected void done() {
				try {
					T value = get();
					whenDone.accept(value);
				} catch (Exception e) {
					notifyError(e, onError);
				}
			}
		};
		worker.execute();
		return worker;
	}

	private static void notifyError(Exception e, Consumer<Exception> consumer) {
		// Unwraps the task's own exception from the ExecutionException thrown by get(). If the
		// cause is an Error, the wrapper itself is passed. A cancellation arrives as a
		// CancellationException.
		if (e instanceof ExecutionException && e.getCause() instanceof Exception) {
			consumer.accept((Exception) e.getCause());
		} else {
			consumer.accept(e);
		}
	}

	/**
	 * Execute a task and whenDone tasks when done or if an error occurred and display a progress bar
	 * while running the job in background if this is slow.
	 *
	 * @param backgroundTask
	 * @param whenDone
	 * @param onError
	 * @param onStop
	 * @param title
	 * @return the SwingWorker
	 */
	public static <T> SwingWorker<T, ?> executeWithProgressBar(SupplierWithException<T> backgroundTask,
			Consumer<T> whenDone, Consumer<Exception> onError, Runnable onStop, String title) {
		ProgressPanel progressPanel = new ProgressPanel(onStop);
		SwingWorker<T, Object> worker = new SwingWorker<T, Object>() {
			@Override
			protected T doInBackground() throws Exception {
				return backgroundTask.get();
			}

			@Override
			protected void done() {
				// Closes the panel before the consumers run. If the panel is not shown yet this
				// does nothing, and show() disposes the frame itself.
				progressPanel.close();
				try {
					T value = get();
					whenDone.accept(value);
				} catch (CancellationException | InterruptedException e) {
					LogManager.logInfo(title + " task cancelled.");
				} catch (Exception e) {
					notifyError(e, onError);
				}
			}
		};
		worker.execute();

		// show progress bar if the processing time is slow
		Runnable runnable = () -> {
			try {
				// Tasks finishing within 500 ms never show the panel. The state is checked again
				// in show() because it can change before the event thread runs it.
				Thread.sleep(500);
				if (worker.getState() == StateValue.STARTED) {
					SwingUtilities.invokeLater(() -> progressPanel.show(title, worker));
				}
			} catch (Exception e) {
				LogManager.logError(e);
			}
		};
		String threadName = "Thread progress bar " + title;
		new Thread(runnable, threadName).start();
		return worker;
	}

	/**
	 * Like Supplier, but lets the background task throw checked exceptions, which reach get()
	 * wrapped in an ExecutionException.
	 */
	public interface SupplierWithException<T> {
		T get() throws Exception;
	}

	/*
	 * Progress bar with stop button
	 */
	private static final class ProgressPanel extends JPanel {
		private Runnable onStop;
		private JButton stopButton;
		private JInternalFrame frame;

		ProgressPanel(Runnable onStop) {
			this.onStop = onStop;
		}

		final void show(String title, SwingWorker worker) {
			Component oldFocusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
			JProgressBar progressBar = new JProgressBar();
			progressBar.setIndeterminate(true);
			stopButton = IconFontSwing.buildButton(GoogleMaterialDesignIcons.STOP);
			if (onStop != null) {
				stopButton.addActionListener(event -> onStop.run());
			}
			stopButton.setFocusable(false);
			setLayout(new FlowLayout(FlowLayout.LEADING));
			add(progressBar);
			add(stopButton);
			setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			// Stop always cancels with interrupt, whether or not onStop is given. done() then logs
			// the cancellation instead of calling onError.
			stopButton.addActionListener(event -> worker.cancel(true));

			putClientProperty("Window.Title", title);
			if (worker.getState() == StateValue.STARTED) {
				JRootPane rootPane = Model.FIRST_MODEL.getApp().getMainFrame().getRootPane();
				frame = UIUtils.showInternalFrame(this, rootPane);
				// Gives focus back to the component that had it before the frame opened.
				if (oldFocusOwner != null) {
					oldFocusOwner.requestFocus();
				}
				// done() might be called before internal frame is opened
				if (worker.getState() == StateValue.DONE) {
					frame.dispose();
				}
			}
		}

		final void close() {
			if (frame != null) {
				frame.dispose();
			}
		}
	}

	/*
	 * Execute an event once with specific delay.
	 */
	private static List<Runnable> pendingRunnables = new ArrayList<>();

	public static void executeOnce(int delay, Runnable event) {
		// A repeated request for an equal Runnable is dropped while its timer is pending. The list
		// is not synchronized, and the Timer action runs on the event thread.
		if (pendingRunnables.contains(event)) {
			return;
		}
		pendingRunnables.add(event);

		Timer timer = new Timer(delay, e -> {
			// The event is removed before it runs so it may schedule itself again.
			pendingRunnables.remove(event);
			event.run();
		});
		timer.setRepeats(false);
		timer.start();
	}

	// Wait for the given condition to be true without blocking the caller thread and then run the callback.
	public static void waitFor(Supplier<Boolean> condition, Runnable onTrue) {
		waitFor(condition, onTrue, 0L);
	}

	public static void waitFor(Supplier<Boolean> condition, Runnable onTrue, long timeout) {
		long start = System.currentTimeMillis();
		SwingWorker worker = new SwingWorker<Void, Void>() {
			@Override
			protected Void doInBackground() throws Exception {
				// Polls every 10 ms. A timeout of 0 or less waits without limit. onTrue runs on
				// the event thread even when the timeout elapsed or the condition threw.
				while (!condition.get()) {
					Thread.sleep(10);
					if (timeout > 0 && System.currentTimeMillis() - start > timeout) {
						break;
					}
				}
				return null;
			}

			@Override
			protected void done() {
				onTrue.run();
			}
		};
		worker.execute();
	}

}
