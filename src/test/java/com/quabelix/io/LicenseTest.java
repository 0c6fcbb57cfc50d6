package com.quabelix.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quabelix.example.ExampleApp;
import com.quabelix.example.ProExampleApp;
import com.quabelix.ui.Application;
import com.quabelix.ui.Ui;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LicenseTest {

	private static final String[] NO_START_UP_SCREENS = { "-TipOfTheDay.ShowAtStartUp:false", "-WelcomeVideos.ShowAtStartUp:false" };

	@BeforeAll
	static void startStandIn() throws Exception {
		VendorStandIn.start();
	}

	@AfterAll
	static void stopStandIn() {
		VendorStandIn.stop();
	}

	@Test
	void termsAreAskedAtTheFirstStartOnly() throws Exception {
		AtomicInteger termsShown = new AtomicInteger();
		AWTEventListener listener = event -> {
			if (event.getID() == WindowEvent.WINDOW_OPENED
					&& Ui.find((Window) event.getSource(), AbstractButton.class, b -> "I accept".equals(b.getText())) != null) {
				termsShown.incrementAndGet();
			}
		};
		Toolkit.getDefaultToolkit().addAWTEventListener(listener, AWTEvent.WINDOW_EVENT_MASK);
		Application first = Ui.startApp();
		Ui.onEdt(first::exit);
		assertEquals(1, termsShown.get());
		Application second = new ExampleApp();
		second.init(NO_START_UP_SCREENS);
		Ui.onEdt(Ui.showApp(second)::exit);
		assertEquals(1, termsShown.get());
		Toolkit.getDefaultToolkit().removeAWTEventListener(listener);
	}

	@Test
	void refusingTheTermsEndsTheProgramAsExitDoesAfterAcceptingThem() throws Exception {
		Path home = Files.createTempDirectory("refusing-home");
		String run = ExampleRun.run(home, "I refuse");
		assertTrue(run.contains("Quabelix Example licence"), run);
		assertTrue(run.endsWith("exit:0"), run);
		assertFalse(Files.readString(home.resolve(".ExampleApp/license.ini")).contains("License.Accepted"));
		// Accepted, the welcome videos closed, then the main window: no window is left to keep the program running
		run = ExampleRun.run(Files.createTempDirectory("accepting-home"), "I accept", "OK", "Quabelix Example");
		assertTrue(run.endsWith("exit:0"), run);
	}

	@Test
	void proFallsBackToTheFreeEditionAndItsLimitAfterItsTrial() throws Exception {
		Ui.deleteDataDirectory();
		new File(System.getProperty("user.home"), ".ProExampleApp/ProExampleApp.ini").delete();
		new File(System.getProperty("user.home"), ".ProExampleApp/license.ini").delete();
		Application pro = Ui.showApp(initPro());
		LicenseManager licence = LicenseManager.getLicenseManager(pro.getModel());
		assertTrue(pro.isPro());
		assertFalse(licence.canUpdate());
		assertFalse(licence.isLimitReached(false));
		// 31 days later, with a key that the vendor refuses
		Ui.onEdt(() -> {
			LicenseManager.getLicenseManager(pro.getModel()).setRecord("License.InstallTime", String.valueOf(System.currentTimeMillis() - 31 * 24 * 3600 * 1000L));
			pro.getModel().setParam("License.Key", "ANY-KEY");
			return pro.exit();
		});

		Application free = Ui.showApp(initPro());
		licence = LicenseManager.getLicenseManager(free.getModel());
		assertFalse(free.isPro());
		assertFalse(licence.isLicenseKeyValid());
		assertTrue(licence.canUpdate());
		assertFalse(licence.isLimitReached(true));
		assertFalse(licence.isLimitReached(true));
		assertTrue(licence.isLimitReached(true));
		assertTrue(licence.isLimitReached(false));
		assertEquals("2", licence.getRecord("License.Processed"));
		licence.setRecord("License.InstallTime", String.valueOf(System.currentTimeMillis() + 365 * 24 * 3600 * 1000L));
		assertFalse(licence.isFreeOnInstallation(30));
		Ui.onEdt(free::exit);
	}

	private static Application initPro() {
		Application app = new ProExampleApp();
		app.init(NO_START_UP_SCREENS);
		return app;
	}
}
