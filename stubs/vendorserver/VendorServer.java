/*
 * Stand-in for the vendor's web server, which cannot be had here: it serves on this machine's loopback only, for
 * the example's runs and the tests. It answers what com.quabelix.io.ConnectionManager, LicenseManager and the About
 * box ask:
 *   GET  /version.txt  the latest version, from <dataDir>/version.txt
 *   GET  /changes.txt  the changes, from <dataDir>/changes.txt
 *   POST /data         anonymous data and error reports, recorded in <workDir>/received.txt
 *   POST /check        the application check, recorded too; answers "blocked" for the installations listed in
 *                      <dataDir>/blocked.txt, else "ok"
 *   POST /license      the licence key check; refuses every key ("invalid")
 * Its certificate (CN=localhost) is made with the JDK's keytool when missing: <workDir>/keystore.p12, trusted by
 * <workDir>/truststore.p12 (password changeit).
 * Start: java vendorserver.VendorServer <port> <workDir> <dataDir>
 */
package vendorserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class VendorServer {

	private static final String PASSWORD = "changeit";

	private VendorServer() {}

	public static void main(String... args) throws Exception {
		start(Integer.parseInt(args[0]), new File(args[1]), new File(args[2]));
		System.out.println("Vendor stand-in on https://localhost:" + args[0] + ", trust store "
				+ new File(args[1], "truststore.p12").getAbsolutePath());
	}

	/** Start serving; stop it with stop(0) */
	public static HttpsServer start(int port, File workDir, File dataDir) throws Exception {
		workDir.mkdirs();
		File keyStoreFile = new File(workDir, "keystore.p12");
		if (!keyStoreFile.exists()) {
			makeCertificate(workDir);
		}
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream input = new FileInputStream(keyStoreFile)) {
			keyStore.load(input, PASSWORD.toCharArray());
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keyStore, PASSWORD.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keyManagers.getKeyManagers(), null, null);

		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/version.txt", exchange -> answer(exchange, read(dataDir, "version.txt")));
		server.createContext("/changes.txt", exchange -> answer(exchange, read(dataDir, "changes.txt")));
		server.createContext("/data", exchange -> {
			record(exchange, workDir);
			answer(exchange, "ok");
		});
		server.createContext("/check", exchange -> {
			String installation = record(exchange, workDir).lines().filter(line -> line.startsWith("installation:"))
					.findFirst().orElse("installation:").substring("installation:".length());
			boolean blocked = read(dataDir, "blocked.txt").lines().map(String::trim).anyMatch(installation::equals);
			answer(exchange, blocked && !installation.isEmpty() ? "blocked" : "ok");
		});
		server.createContext("/license", exchange -> {
			exchange.getRequestBody().readAllBytes();
			answer(exchange, "invalid");
		});
		server.start();
		return server;
	}

	private static String read(File dataDir, String name) throws IOException {
		File file = new File(dataDir, name);
		return file.isFile() ? Files.readString(file.toPath()) : "";
	}

	/** Append the posted text to received.txt, after a line naming the time and the path */
	private static synchronized String record(HttpExchange exchange, File workDir) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String entry = "--- " + LocalDateTime.now() + " " + exchange.getRequestURI().getPath() + "\n" + body + "\n";
		Files.writeString(new File(workDir, "received.txt").toPath(), entry, StandardOpenOption.CREATE,
				StandardOpenOption.APPEND);
		return body;
	}

	private static void answer(HttpExchange exchange, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream output = exchange.getResponseBody()) {
			output.write(bytes);
		}
	}

	private static void makeCertificate(File workDir) throws Exception {
		String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
		new File(workDir, "truststore.p12").delete();
		keytool(workDir, keytool, "-genkeypair", "-alias", "localhost", "-keyalg", "RSA", "-keysize", "2048",
				"-validity", "3650", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-keystore", "keystore.p12");
		keytool(workDir, keytool, "-exportcert", "-alias", "localhost", "-keystore", "keystore.p12", "-file", "localhost.cer");
		keytool(workDir, keytool, "-importcert", "-noprompt", "-alias", "localhost", "-file", "localhost.cer",
				"-keystore", "truststore.p12");
	}

	private static void keytool(File workDir, String... command) throws Exception {
		String[] withStore = Stream.concat(Stream.of(command), Stream.of("-storetype", "PKCS12", "-storepass", PASSWORD))
				.toArray(String[]::new);
		Process process = new ProcessBuilder(withStore).directory(workDir).inheritIO().start();
		if (process.waitFor() != 0) {
			throw new IOException("keytool failed: " + String.join(" ", command));
		}
	}
}
