package com.quabelix.io;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * URL helpers.
 */
public final class URLUtils {

	/** Time-out in milliseconds to connect and to read */
	public static final int TIMEOUT = 5000;

	private URLUtils() {}

	/** @return true for a URL with a scheme such as "https://host/page" or "mailto:name@host" */
	public static boolean isFullUrl(String url) {
		return url != null && (url.matches("[a-zA-Z][a-zA-Z0-9+.-]*://.+") || url.startsWith("mailto:"));
	}

	/** @return the content of the URL as UTF-8 text */
	public static String readUrl(URL url) throws IOException {
		URLConnection connection = url.openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		return IOUtils.readFully(connection.getInputStream());
	}
}
