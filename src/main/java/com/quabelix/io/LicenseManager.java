package com.quabelix.io;

import com.quabelix.model.Model;
import com.quabelix.model.VectorProperties;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Licence terms, trial and free edition limits. Its records (acceptance, first start, processed count, installation,
 * block) are kept in license.ini in the user's folder of the application, apart from the settings, which a parameter
 * (SettingFile, Portable) or a start-up error replaces.
 */
public class LicenseManager {

	static final String BLOCKED = "License.Blocked";
	private static final String ACCEPTED = "License.Accepted";
	private static final String INSTALL_TIME = "License.InstallTime";
	private static final String KEY = "License.Key";
	private static final String PROCESSED = "License.Processed";
	private static final long DAY = 24 * 60 * 60 * 1000L;
	private static final Map<Model, LicenseManager> MANAGERS = new WeakHashMap<>();

	private final Model model;
	private final File recordsFile;
	private final VectorProperties records = new VectorProperties();

	private LicenseManager(Model model) {
		this.model = model;
		recordsFile = new File(new File(System.getProperty("user.home"), "." + model.getName()), "license.ini");
		try {
			if (recordsFile.exists()) {
				records.load(recordsFile);
			}
		} catch (IOException e) {
			LogManager.logError(e);
		}
		if (getRecord(INSTALL_TIME).isEmpty()) { // First start
			setRecord(INSTALL_TIME, String.valueOf(System.currentTimeMillis()));
		}
	}

	/** @return the one licence manager of the model */
	public static synchronized LicenseManager getLicenseManager(Model model) {
		return MANAGERS.computeIfAbsent(model, LicenseManager::new);
	}

	/** @return true when the last application check marked this installation as blocked */
	public static boolean isInfringingCodeOfConduct() {
		return Model.FIRST_MODEL != null && getLicenseManager(Model.FIRST_MODEL).getRecord(BLOCKED).equals("true");
	}

	/** @return the number of items the free edition may process (Application.FreeProcessedLimit), 0 for no limit */
	public static int getFreeProcessedLimit() {
		return getFreeProcessedLimit(Model.FIRST_MODEL);
	}

	private static int getFreeProcessedLimit(Model model) {
		return model == null || model.getApp().isPro() ? 0 : model.getRscInt("Application.FreeProcessedLimit", 0);
	}

	/**
	 * Show the licence terms (license.txt of the application) when they were not accepted yet, at the first start;
	 * the terms of each edition are accepted once.
	 *
	 * @return false when the user refuses the terms
	 */
	public boolean showLicense(boolean isPro) {
		String accepted = ACCEPTED + (isPro ? ".Pro" : "");
		InputStream terms = getRecord(accepted).equals("true") ? null
				: IOUtils.getInputStream("license.txt", model.getApp().getClass());
		if (terms == null) {
			return true;
		}
		JTextArea textArea = new JTextArea(IOUtils.readFully(terms));
		textArea.setEditable(false);
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		JScrollPane scrollPane = new JScrollPane(textArea);
		scrollPane.setPreferredSize(new Dimension(500, 300));
		String accept = model.getRscString("ShowLicense.Accept.text");
		String refuse = model.getRscString("ShowLicense.Refuse.text");
		int answer = JOptionPane.showOptionDialog(null, scrollPane, model.getRscString("ShowLicense.Title.text"),
				JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null, new String[] { accept, refuse }, accept);
		if (answer != 0) {
			return false;
		}
		setRecord(accepted, "true");
		return true;
	}

	/** @return true when the key stored in the settings is accepted by the vendor's licence service */
	public boolean isLicenseKeyValid() {
		String key = model.getSettings().getProperty(KEY, "").trim();
		try {
			return !key.isEmpty() && new ConnectionManager(model).post("/license", key).equals("valid");
		} catch (IOException e) {
			LogManager.logInfo("Licence key not checked: " + e);
			return false;
		}
	}

	/** @return true within the days after the first start */
	public boolean isFreeOnInstallation(int days) {
		try {
			long age = System.currentTimeMillis() - Long.parseLong(getRecord(INSTALL_TIME));
			return age >= 0 && age < days * DAY;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * @param count true to count one more processed item when the limit is not reached yet
	 * @return true when the free edition has processed as many items as its limit
	 */
	public boolean isLimitReached(boolean count) {
		int limit = getFreeProcessedLimit(model);
		int processed = getRecord(PROCESSED).isEmpty() ? 0 : Integer.parseInt(getRecord(PROCESSED));
		boolean reached = limit > 0 && processed >= limit;
		if (count && !reached) {
			setRecord(PROCESSED, String.valueOf(processed + 1));
		}
		return reached;
	}

	/** @return true when the updates are covered: always for the free edition, with a valid key for pro */
	public boolean canUpdate() {
		return !model.getApp().isPro() || isLicenseKeyValid();
	}

	String getRecord(String key) {
		return records.getProperty(key, "").trim();
	}

	synchronized void setRecord(String key, String value) {
		records.setProperty(key, value);
		try {
			records.save(recordsFile);
		} catch (IOException e) {
			LogManager.logError(e);
		}
	}
}
