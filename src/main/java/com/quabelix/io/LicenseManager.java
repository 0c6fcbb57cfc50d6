package com.quabelix.io;

import com.quabelix.model.Model;

/**
 * SKELETON: licence terms, trial and free edition limits.
 */
public class LicenseManager {

	private final Model model;

	private LicenseManager(Model model) {
		this.model = model;
	}

	public static LicenseManager getLicenseManager(Model model) {
		return new LicenseManager(model);
	}

	public static boolean isInfringingCodeOfConduct() {
		return false;
	}

	public static int getFreeProcessedLimit() {
		return 0;
	}

	public boolean showLicense(boolean isPro) {
		return true;
	}

	public boolean isLicenseKeyValid() {
		return false;
	}

	public boolean isFreeOnInstallation(int days) {
		return false;
	}

	public boolean isLimitReached(boolean count) {
		return false;
	}

	public boolean canUpdate() {
		return true;
	}
}
