package com.quabelix.model;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Properties that keep their keys in line order, as they are read from and written to a file.
 */
public class VectorProperties extends Properties {

	private final List<Object> lines = new ArrayList<>();

	@Override
	public synchronized Object put(Object key, Object value) {
		Object old = super.put(key, value);
		if (old == null) {
			lines.add(key);
		}
		return old;
	}

	@Override
	public synchronized Object remove(Object key) {
		lines.remove(key);
		return super.remove(key);
	}

	@Override
	public synchronized void clear() {
		lines.clear();
		super.clear();
	}

	/** @return the line of the key, or -1 when it is missing */
	public int indexOf(String key) {
		return lines.indexOf(key);
	}

	public int getLineCount() {
		return lines.size();
	}

	/**
	 * Set a value: an existing key keeps its line, a new key is inserted at the line (at the end when past it).
	 */
	public synchronized void setPropertyAt(String key, String value, int line) {
		if (super.put(key, value) == null) {
			lines.add(Math.max(0, Math.min(line, lines.size())), key);
		}
	}

	/** @return the keys in line order */
	public synchronized List<String> keysInOrder() {
		return lines.stream().map(String::valueOf).collect(java.util.stream.Collectors.toList());
	}

	public void load(File file) throws IOException {
		try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
			load(reader);
		}
	}

	/** Write one "key=value" line per key, in line order, in UTF-8 */
	public void save(File file) throws IOException {
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
			for (String key : keysInOrder()) {
				Object value = get(key);
				if (value != null) {
					writer.write(escape(key, true) + "=" + escape(value.toString(), false) + "\n");
				}
			}
		}
	}

	private static String escape(String text, boolean isKey) {
		StringBuilder escaped = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '\\': escaped.append("\\\\"); break;
			case '\n': escaped.append("\\n"); break;
			case '\r': escaped.append("\\r"); break;
			case '\t': escaped.append("\\t"); break;
			case '\f': escaped.append("\\f"); break;
			case '=': case ':': case '#': case '!':
				escaped.append(isKey || i == 0 ? "\\" + c : String.valueOf(c));
				break;
			case ' ':
				escaped.append(isKey || i == 0 ? "\\ " : " ");
				break;
			default:
				escaped.append(c);
			}
		}
		return escaped.toString();
	}
}
