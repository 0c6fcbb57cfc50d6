package com.quabelix.io;

import com.quabelix.model.Model;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * Files and folders of the application.
 */
public final class IOUtils {

	private IOUtils() {}

	/** @return the folder holding the application: the folder of its jar, or its classes folder */
	public static File getAppDirectory() {
		try {
			File location = new File(IOUtils.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			return location.isFile() ? location.getParentFile() : location;
		} catch (Exception e) {
			return new File(System.getProperty("user.dir"));
		}
	}

	/** @return the folder of the settings and logs: beside the application when Portable, else ".name" in the user home */
	public static File getDataDirectory(Model model) {
		File directory = model.getBoolParam("Portable") ? getAppDirectory()
				: new File(System.getProperty("user.home"), "." + model.getName());
		directory.mkdirs();
		return directory;
	}

	/**
	 * @param name  a file of the application folder, or a resource beside the class (or from the root with "/")
	 * @return the stream, or null when absent
	 */
	public static InputStream getInputStream(String name, Class<?> javaClass) {
		File file = new File(getAppDirectory(), name);
		try {
			if (file.isFile()) {
				return new FileInputStream(file);
			}
		} catch (IOException e) {
			LogManager.logError(e);
		}
		InputStream stream = javaClass.getResourceAsStream(name);
		return stream != null ? stream : javaClass.getResourceAsStream("/" + name);
	}

	/** @return the whole stream as UTF-8 text; the stream is closed */
	public static String readFully(InputStream stream) {
		try (InputStream input = stream) {
			return new String(input.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
