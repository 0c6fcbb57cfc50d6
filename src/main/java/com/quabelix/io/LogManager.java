/*
 * Collects log entries of the form "timestamp;app;level;message" in one shared in-memory list,
 * echoes them to the console, and appends the ones not yet written to logs.txt in the directory
 * given to setLogsDirectory. logInfo flushes only once more than five hours have passed since the
 * last flush, while logError normally flushes at once. flushToFile remembers the text of the last
 * entry it wrote, so each later flush appends only newer entries; until a directory is set,
 * entries stay in memory only. The show methods log an exception first and then present it in a
 * Swing window, with the stack trace as details.
 */
package com.quabelix.io;

import com.quabelix.model.Model;
import com.quabelix.ui.DialogUtils;
import com.quabelix.ui.UIUtils;
import com.quabelix.ui.WindowUtils;
import com.quabelix.util.DateUtils;
import com.quabelix.util.StringUtils;

import java.awt.BorderLayout;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import jiconfont.icons.font_awesome.FontAwesomeSolid5;
import jiconfont.icons.google_material_design_icons.GoogleMaterialDesignIcons;
import jiconfont.swing.IconFontSwing;

import net.miginfocom.swing.MigLayout;

/**
 * Log manager for Swife applications.
 * 
 * Keeps all the logs in memory until the {@link #flushToFile() flushToFile} method is called or more than 5 hours are reached.
 * 
 * Calling {@link #setLogsDirectory(File)} allow to write logs in logs.txt file.
 *
 */
public class LogManager {
	/**
	 * Its stamps contain a space, which is how getLogEpoch tells them apart from stamps that are
	 * plain epoch milliseconds.
	 */
	public static final DateTimeFormatter LOG_TIME_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");
	/**
	 * Shared by every caller; getLogs hands out this same list, not a copy.
	 */
	private static List<String> logs = Collections.synchronizedList(new ArrayList<>());
	/**
	 * Null until the first entry is written; flushToFile finds where to resume by searching for
	 * this text.
	 */
	private static String lastWrittenLog;
	/**
	 * Starts when the class loads, so the first timed flush from logInfo comes five hours after
	 * that.
	 */
	private static long lastFlushTime = System.currentTimeMillis();
	private static File logsDirectory;

	private LogManager() {
		// Prevent instantiation
	}
	
	/** Full generic log message, automatically flush to file after 5 hours */
	public static void logInfo(String message) {
		// The app name serves both the duplicate check and the entry itself; the check drops this
		// message if either of the last two entries has the same app and message and is less than
		// 1000 ms old.
		String appName = getAppName();
		// Avoid duplicated consecutive infos
		if (isRecentDuplicate(-1, appName, message) || isRecentDuplicate(-2, appName, message))
			return;
		String log = LOG_TIME_FORMATTER.format(LocalDateTime.now()) + ";" + appName + ";info;" + message;
		// The "# " prefix is stripped only from the console output; the stored entry keeps it.
		if (message.startsWith("# ")) {
			System.out.println(message.substring(2));
		} else {
			System.out.println(message);
		}
		logs.add(log);
		// 5 * 60 * 60 * 1000 = 18,000,000 ms, i.e. five hours.
		if ((System.currentTimeMillis() - lastFlushTime) > 5 * 60 * 60 * 1000L) {
			flushToFile();
		}
	}
	
	/**
	 * Index is a negative offset from the end (-1 is the last entry, -2 the one before), and the
	 * method returns false when the list is too short. An entry whose stamp cannot be parsed gets
	 * epoch -1, so its age is huge and it never counts as a duplicate.
	 */
	private static boolean isRecentDuplicate(int index, String appName, String message) {
		if (logs.size() + index < 0 || index >= 0)
			return false;
		String lastLog = logs.get(logs.size() + index);
		if (lastLog.endsWith(";" + appName + ";info;" + message)) {
			long lastLogTime = getLogEpoch(lastLog);
			if ((System.currentTimeMillis() - lastLogTime) < 1000)
				return true;
		}
		return false;
	}
	
	/** Log the error with its stack trace */
	public static void logError(Exception ex) {
		logError(ex, true);
	}
	
	/** Log the error, with the full stack trace or only its first line */
	public static synchronized void logError(Exception ex, boolean includeStackTrace) {
		String message = getErrorMessage(ex);
		if (message != null && message.startsWith("# ")) {
			message = message.substring(2);
		}
		System.err.println("Error: "+message);
		ex.printStackTrace();
		// With includeStackTrace false, only the first trace line is kept, e.g.
		// "java.io.IOException: disk full".
		String stackTrace = getStackTrace(ex);
		if (!includeStackTrace)
			stackTrace = StringUtils.stringBefore(stackTrace, "\n");
		// Escaping newlines as literal \n keeps each entry on one line, both in the list and in
		// logs.txt.
		String log = stackTrace.replace("\r", "").replace("\n", "\\n");
		int count = 0;
		// Scans from the start, stopping at 10 matching entries or once the index passes 1000, so
		// an error already logged ten times near the start is not stored again.
		LOG_FOR: for (int i = 0; i < logs.size(); i++) {
			if (logs.get(i).contains(log)) {
				count++;
			}
			if (count == 10 || i > 1000)
				break LOG_FOR;
		}
		if (count < 10) {
			// No more than 10 times the same error
			String appName = getAppName();
			String timedLog = LOG_TIME_FORMATTER.format(LocalDateTime.now()) + ";" + appName + ";error;" + log;
			logs.add(timedLog);
		}
		// A failing write in flushToFile calls logError, whose trace mentions flushToFile;
		// skipping the flush here stops that failure from recursing.
		if (!log.contains("flushToFile")) {
			flushToFile();
		}
	}
	
	/** Write logs to file in log directory */
	public static void flushToFile() {
		// If lastWrittenLog is no longer in the list, lastIndexOf gives -1 and firstIndex becomes
		// 0. Example: five entries with lastWrittenLog at index 2 means indexes 3 and 4 are
		// written.
		int lastIndex = lastWrittenLog == null ? 0 : logs.lastIndexOf(lastWrittenLog);
		int firstIndex = lastIndex + (lastWrittenLog == null ? 0 : 1);
		// Returns without resetting lastFlushTime when there is nothing new or no directory is
		// set.
		if (firstIndex >= logs.size() || logsDirectory == null)
			return;
		lastFlushTime = System.currentTimeMillis();
		File file = new File(logsDirectory, "logs.txt");
		// Opened in append mode as UTF-8, so earlier runs' entries are kept.
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(file, StandardCharsets.UTF_8, true))) {
			// Append anything new
			for (int i = firstIndex; i < logs.size(); i++) {
				String log = logs.get(i);
				writer.write(log+"\n");
				// Update last flushed log if anything has been saved
				lastWrittenLog = log;
			}
			writer.flush();
		} catch (IOException e) {
			logError(e);
		}
	}
	
	/** Set the logs directory where log file will be created */
	public static void setLogsDirectory(File logsDirectory) {
		LogManager.logsDirectory = logsDirectory;
	}
	
	/** Return the logs kept in memory */
	public static List<String> getLogs() {
		// The live list, which later log calls keep changing.
		return logs;
	}
	
	/** All logs from logs file */
	public static List<String> getAllLogs() {
		// Flushing first makes the file hold every in-memory entry before it is read.
		flushToFile();
		// With no directory set, File treats "logs.txt" as relative to the working directory.
		File file = new File(logsDirectory, "logs.txt");
		if (file.exists()) {
			try {
				return Files.readAllLines(file.toPath());
			} catch (Exception e) {
				logError(e);
			}
		}
		// Falls back to the in-memory list when the file is missing or cannot be read.
		return logs;
	}
	
	/** All logs from logs file */
	public static List<String> getAllLogs(long since) {
		// Zero means no filtering at all.
		if (since == 0) {
			return getAllLogs();
		}
		// Entries whose stamp cannot be parsed get epoch -1, so any positive since excludes them.
		return getAllLogs().stream().filter(log -> getLogEpoch(log) > since).collect(Collectors.toList());
	}
	
	/**
	 * Prefers the first model's app name, then the logs directory name, then the app directory
	 * name.
	 */
	private static String getAppName() {
		if (Model.FIRST_MODEL != null) {
			return Model.FIRST_MODEL.getApp().getName();
		}
		if (logsDirectory == null) {
			return IOUtils.getAppDirectory().getName();
		}
		return logsDirectory.getName();
	}
	
	/**
	 * The stamp is the text before the first ';'; a missing ';' or a bad format ends in the catch
	 * and yields -1.
	 */
	private static long getLogEpoch(String log) {
		try {
			String stamp = log.substring(0, log.indexOf(";"));
			if (stamp.contains(" ")) {
				return DateUtils.toEpoch(LocalDateTime.parse(stamp, LOG_TIME_FORMATTER));
			} else {
				return Long.parseLong(stamp);
			}
		} catch (Exception e) {
			return -1;
		}
	}
	
	/** Show error during start-up. Return the showed panel. */
	public static JComponent showStartUpError(Exception ex, String message) {
		// The error is logged and anonymous data is sent before any UI is built.
		logError(ex);
		ConnectionManager connectionManager = new ConnectionManager(Model.FIRST_MODEL);
		connectionManager.sendAnonymousData(true);
		JPanel panel = new JPanel(new BorderLayout(5, 5));
		panel.setBorder(new EmptyBorder(5, 5, 5, 5));
		JLabel messageLabel = new JLabel();
		if (message == null)
			messageLabel.setText("Error: " + getErrorMessage(ex));
		else
			messageLabel.setText(message);
		panel.add(messageLabel, BorderLayout.NORTH);
		String errorDetails = "Error details:\n\n"
				+ ex.getClass().getName() + "\n"
				+ ex.getMessage() + "\n"
				+ getStackTrace(ex) + "\n"
				+ "Please contact support@vendor.example with this text if you still see this error after restarting the software.\n\n"
				+ "Info system: " + System.getProperty("os.name") + "; Java " + System.getProperty("java.version");
		if (Model.FIRST_MODEL != null) {
			errorDetails += "\nSoftware: " 
					+ Model.FIRST_MODEL.getRscString("Application.FullName") + " " + Model.FIRST_MODEL.getRscString("Application.Version");
			// "Exit" is true unless the app runs as an applet, and is set only when a first model
			// exists.
			panel.putClientProperty("Exit", !Model.FIRST_MODEL.getApp().isApplet()); // Exit when not running as applet
		}

		JTextArea details = new JTextArea(errorDetails);
		details.setEditable(false);
		JScrollPane scrollPane = new JScrollPane(details);
		panel.add(scrollPane, BorderLayout.CENTER);

		UIUtils.showInWindow("Start-up Error", () -> panel);
		return panel;
	}
	
	/** Show a message popup as an error */
	public static void showSimpleError(Model model, Exception ex) {
		logError(ex);
		DialogUtils.showMessage(model, "SimpleError", getErrorMessage(ex));
	}
	
	/** Show a message popup as an error */
	public static void showError(Exception ex) {
		showError(Model.FIRST_MODEL, ex);
	}
	
	/** Show a message popup as an error */
	public static void showError(Model model, Exception ex) {
		String windowTitle = model.getRscString("Error.Window.Title");
		String infoString = getErrorMessage(ex);
		logError(ex);

		// The "nogrid" layout lets the rows below use wrap and tags instead of fixed cells.
		JPanel panel = new JPanel(new MigLayout("nogrid"));
		panel.setName("Error");
		panel.putClientProperty("Window.Title", windowTitle);
		panel.putClientProperty("Window.Pack", true);

		JToggleButton showMore = new JToggleButton(IconFontSwing.buildIcon(FontAwesomeSolid5.ANGLE_DOUBLE_DOWN));
		showMore.setToolTipText(model.getRscString("Error.ShowMore.text"));
		showMore.setSelectedIcon(IconFontSwing.buildIcon(FontAwesomeSolid5.ANGLE_DOUBLE_UP));

		JTextArea textArea = new JTextArea(getStackTrace(ex), 10, 40);
		textArea.setEditable(false);
		JScrollPane scrollArea = new JScrollPane(textArea);
		// The trace stays hidden until the toggle is selected; hidemode 2 below gives it zero size
		// while hidden.
		scrollArea.setVisible(false);
		// The window is repacked so it grows or shrinks with the details area.
		showMore.addActionListener(event -> {
			scrollArea.setVisible(showMore.isSelected());
			panel.revalidate();
			SwingUtilities.windowForComponent(panel).pack();
		});

		JButton sendError = IconFontSwing.buildButton(GoogleMaterialDesignIcons.SEND);
		sendError.setToolTipText(model.getRscString("Error.SendError.tooltip"));
		sendError.addActionListener(event -> {
			// Builds an entry in the same format as logError, with the full trace, and sends it
			// directly rather than reading the in-memory list.
			String log = getStackTrace(ex).replace("\r", "").replace("\n", "\\n");
			log = LOG_TIME_FORMATTER.format(LocalDateTime.now()) + ";" + model.getApp().getName() + ";error;" + log;
			ConnectionManager connectionManager = new ConnectionManager(model);
			connectionManager.sendData(log);
		});
		
		JButton closeError = new JButton(model.getRscString("Error.Close.text"));
		closeError.addActionListener(event -> WindowUtils.closeWindow(closeError));

		if (infoString.startsWith("# "))
			infoString = infoString.substring(2);
		panel.add(new JLabel(infoString), "growx, pushx");
		panel.add(showMore, "wrap");
		panel.add(scrollArea, "grow, push, wrap, hidemode 2");
		// The send button appears only for applet or store builds.
		if (model.getApp().isApplet() || model.getApp().isFromStore()) {
			panel.add(sendError, "tag help");
		}
		panel.add(closeError, "tag ok");
		panel.putClientProperty("Window.OKCancelButtons", false);

		WindowUtils.showDialog(model, panel);
	}

	private static String getErrorMessage(Exception ex) {
		// Walks down causes while the message is blank, e.g. a message-less RuntimeException
		// wrapping IOException("disk full") gives "disk full". A cause that is not an Exception
		// stops the walk.
		while (StringUtils.isBlank(ex.getMessage()) && ex.getCause() instanceof Exception) {
			ex = (Exception) ex.getCause();
		}
		String message = ex.getMessage();
		if (StringUtils.isBlank(message)) {
			// Without any message, the simple class name is used instead, e.g.
			// "NullPointerException".
			message = ex.getClass().getSimpleName();
		}
		return message;
	}

	public static String getStackTrace(Throwable exception) {
		StringWriter stringWriter = new StringWriter();
		exception.printStackTrace(new PrintWriter(stringWriter));
		return stringWriter.toString();
	}

	/** Return basic infos about the software and its environment */
	public static String getAppInfos(Model model) {
		// Comma-separated key:value pairs; applet is also reported true when running under
		// CheerpJ.
		return "name:" + model.getRscString("Application.FullName") +
				",version:" + model.getRscString("Application.Version") +
				",pro:" + model.getApp().isPro() +
				",applet:" + (model.getApp().isApplet() || UIUtils.IS_CHEERPJ) +
				",fromStore:" + model.getApp().isFromStore() +
				",os:" + System.getProperty("os.name") + "(" + System.getProperty("os.version") + ")" +
				",portable:" + model.getBoolParam("Portable") +
				",java:" + System.getProperty("java.version") +
				",skin:" + UIManager.getLookAndFeel().getName() +
				",openTime:" + model.getIntParam("Application.OpenedTime", 0) +
				",openCount:" + model.getIntParam("Application.OpenedCount", 0) +
				",actionCount:" + model.getIntParam("Application.ActionCount", 0) +
				",visibleTime:" + model.getIntParam("Application.VisibleTime", 0) +
				",buildDate:" + getLastModifiedDate(model.getApp().getClass().getResource("resources/" + model.getName() + ".properties"));
	}
	
	private static String getLastModifiedDate(URL resourceURL) {
		try {
			URLConnection connection = resourceURL.openConnection();
			long lastModified = connection.getLastModified();
			// A last-modified time of zero, or any exception such as a null resource URL, yields
			// "unknown".
			if (lastModified == 0) {
				return "unknown";
			}
			return DateUtils.toDateTime(lastModified).toLocalDate().toString();
		} catch (Exception e) {
			return "unknown";
		}
	}
}
