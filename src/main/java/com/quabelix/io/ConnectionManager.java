package com.quabelix.io;

import com.quabelix.model.Model;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;

/**
 * Talks to the vendor's web server at "https://" + Application.Website: latest version, anonymous data, error
 * reports, application check and licence keys. Everything runs off the event thread with time-outs; a failure is
 * logged and nothing else.
 */
public class ConnectionManager {

	/** Licence record holding the random identifier of this installation, sent with the application check */
	static final String INSTALLATION = "License.Installation";

	private final Model model;

	public ConnectionManager(Model model) {
		this.model = model;
	}

	/**
	 * Ask the latest version after the delay, then call back on the event thread with null when no answer came,
	 * "" when the running version is the latest, else the newer version.
	 */
	public void checkForUpdate(int delay, Consumer<String> onAnswer) {
		inBackground(() -> {
			String answer = null;
			try {
				Thread.sleep(delay);
				String latest = URLUtils.readUrl(getUrl("/version.txt")).trim();
				answer = isNewer(latest, model.getRscString("Application.Version")) ? latest : "";
			} finally {
				String newVersion = answer;
				SwingUtilities.invokeLater(() -> onAnswer.accept(newVersion));
			}
			return null;
		});
	}

	/** Send the anonymous start-up data and keep whether the server marks this installation as blocked */
	public static void initApplicationCheck(Model model) {
		ConnectionManager connectionManager = new ConnectionManager(model);
		inBackground(() -> {
			String answer = connectionManager.post("/check", connectionManager.getAnonymousData(false));
			LicenseManager.getLicenseManager(model).setRecord(LicenseManager.BLOCKED, String.valueOf(answer.equals("blocked")));
			return null;
		});
	}

	/** Post the application infos, with the logs of this run after a start-up error */
	public void sendAnonymousData(boolean startUpError) {
		inBackground(() -> post("/data", getAnonymousData(startUpError)));
	}

	/** Post one log line, such as an error report */
	public void sendData(String log) {
		inBackground(() -> post("/data", log));
	}

	private String getAnonymousData(boolean startUpError) {
		LicenseManager licenseManager = LicenseManager.getLicenseManager(model);
		String installation = licenseManager.getRecord(INSTALLATION);
		if (installation.isEmpty()) {
			installation = UUID.randomUUID().toString();
			licenseManager.setRecord(INSTALLATION, installation);
		}
		String data = "installation:" + installation + "\n" + LogManager.getAppInfos(model);
		return startUpError ? data + "\n" + String.join("\n", new ArrayList<>(LogManager.getLogs())) : data;
	}

	/** @return the trimmed answer of the server to the posted text */
	String post(String path, String body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) getUrl(path).openConnection();
		connection.setConnectTimeout(URLUtils.TIMEOUT);
		connection.setReadTimeout(URLUtils.TIMEOUT);
		connection.setDoOutput(true);
		try (OutputStream output = connection.getOutputStream()) {
			output.write(body.getBytes(StandardCharsets.UTF_8));
		}
		return IOUtils.readFully(connection.getInputStream()).trim();
	}

	private URL getUrl(String path) throws IOException {
		return new URL("https://" + model.getRscString("Application.Website") + path);
	}

	/** @return true when the dotted version is above the current one, e.g. "1.10" above "1.9.2" */
	private static boolean isNewer(String version, String current) {
		String[] parts = version.split("\\.");
		String[] currentParts = current.split("\\.");
		for (int i = 0; i < Math.max(parts.length, currentParts.length); i++) {
			int difference = (i < parts.length ? Integer.parseInt(parts[i]) : 0)
					- (i < currentParts.length ? Integer.parseInt(currentParts[i]) : 0);
			if (difference != 0) {
				return difference > 0;
			}
		}
		return false;
	}

	private static void inBackground(Callable<?> task) {
		Thread thread = new Thread(() -> {
			try {
				task.call();
			} catch (Exception e) {
				LogManager.logInfo("Vendor server not reached: " + e);
			}
		}, "ConnectionManager");
		thread.setDaemon(true);
		thread.start();
	}
}
