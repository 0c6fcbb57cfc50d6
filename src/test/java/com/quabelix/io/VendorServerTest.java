package com.quabelix.io;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quabelix.ui.Application;
import com.quabelix.ui.Ui;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class VendorServerTest {

	private static Application app;

	@BeforeAll
	static void startExample() throws Exception {
		VendorStandIn.start();
		app = Ui.startApp();
	}

	@AfterAll
	static void stopStandIn() {
		VendorStandIn.stop();
	}

	private static boolean received(String text) {
		try {
			return VendorStandIn.received().contains(text);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	void startUpDataArrivesAndABlockedInstallationIsRefusedAtItsNextStart() throws Exception {
		VendorStandIn.waitFor(() -> received("name:Quabelix Example,version:1.0.0,pro:false"));
		LicenseManager licence = LicenseManager.getLicenseManager(app.getModel());
		String installation = licence.getRecord("License.Installation");
		assertTrue(received("installation:" + installation + "\n"));
		// The answer to the start-up check is kept: not blocked
		VendorStandIn.waitFor(() -> licence.getRecord("License.Blocked").equals("false"));
		assertFalse(LicenseManager.isInfringingCodeOfConduct());

		Files.writeString(VendorStandIn.data.resolve("blocked.txt"), "another-installation\n" + installation + "\n");
		ConnectionManager.initApplicationCheck(app.getModel());
		VendorStandIn.waitFor(LicenseManager::isInfringingCodeOfConduct);
		app.getModel().saveSettings();
		String run = ExampleRun.run(Path.of(System.getProperty("user.home")), "OK");
		assertTrue(run.contains("This software is no longer available for this installation."), run);
		assertTrue(run.endsWith("exit:0"), run);
	}

	@Test
	void errorReportsAndStartUpErrorsArriveWithTheirLogs() throws Exception {
		String log = LogManager.LOG_TIME_FORMATTER.format(LocalDateTime.now()) + ";ExampleApp;error;java.io.IOException: disk full";
		new ConnectionManager(app.getModel()).sendData(log);
		VendorStandIn.waitFor(() -> received("/data\n" + log + "\n"));

		LogManager.logInfo("Opening the last file");
		new ConnectionManager(app.getModel()).sendAnonymousData(true);
		VendorStandIn.waitFor(() -> received(";info;Opening the last file"));
		assertTrue(received("installation:"));
	}
}
