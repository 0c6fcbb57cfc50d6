package com.quabelix.io;

import com.sun.net.httpserver.HttpsServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import vendorserver.VendorServer;

/**
 * Test support: the vendor stand-in on the example's port (8443), in temporary folders, trusted by this JVM.
 */
public final class VendorStandIn {

	public static Path data;
	private static Path work;
	private static HttpsServer server;

	private VendorStandIn() {}

	/** Start the stand-in, or start it again; it answers version 1.0.0 until the test writes another in data/version.txt */
	public static void start() throws Exception {
		if (work == null) {
			work = Files.createTempDirectory("vendor-work");
			data = Files.createTempDirectory("vendor-data");
			Files.writeString(data.resolve("version.txt"), "1.0.0");
		}
		server = VendorServer.start(8443, work.toFile(), data.toFile());
		System.setProperty("javax.net.ssl.trustStore", work.resolve("truststore.p12").toString());
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
	}

	public static void stop() {
		server.stop(0);
	}

	/** @return what was posted to the stand-in */
	public static String received() throws Exception {
		Path file = work.resolve("received.txt");
		return Files.exists(file) ? Files.readString(file) : "";
	}

	/** Wait (10 s at most) for the condition */
	public static void waitFor(BooleanSupplier condition) throws Exception {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
		}
		if (!condition.getAsBoolean()) {
			throw new AssertionError("Not reached in time");
		}
	}
}
