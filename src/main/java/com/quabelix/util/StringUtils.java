package com.quabelix.util;

import java.awt.Dimension;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Null-safe string helpers used all over the framework.
 */
public final class StringUtils {

	private StringUtils() {}

	public static boolean isBlank(String text) {
		return text == null || text.isBlank();
	}

	public static boolean isNotBlank(String text) {
		return !isBlank(text);
	}

	/** "true", "yes", "on" and "1" are true, anything else (null included) is false */
	public static boolean isTrue(String text) {
		return text != null && Stream.of("true", "yes", "on", "1").anyMatch(text.trim()::equalsIgnoreCase);
	}

	public static boolean containsAny(String text, String... parts) {
		return text != null && Stream.of(parts).anyMatch(text::contains);
	}

	public static boolean endsWithAny(String text, String... suffixes) {
		return text != null && Stream.of(suffixes).anyMatch(text::endsWith);
	}

	public static boolean equalsAny(String text, String... values) {
		return text != null && Stream.of(values).anyMatch(text::equals);
	}

	/** Split on the separator, keeping empty parts, e.g. "a\n\nb" gives [a, "", b] */
	public static List<String> split(String text, char separator) {
		List<String> parts = new ArrayList<>();
		int start = 0;
		for (int i = text.indexOf(separator); i >= 0; i = text.indexOf(separator, start)) {
			parts.add(text.substring(start, i));
			start = i + 1;
		}
		parts.add(text.substring(start));
		return parts;
	}

	/** The text before the first separator, or the whole text when there is none */
	public static String stringBefore(String text, String separator) {
		int index = text.indexOf(separator);
		return index < 0 ? text : text.substring(0, index);
	}

	/** The text after the first separator, or "" when there is none */
	public static String stringAfter(String text, String separator) {
		return stringAfter(text, separator, false);
	}

	/** The text after the first separator; without separator, the whole text if wholeIfMissing else "" */
	public static String stringAfter(String text, String separator, boolean wholeIfMissing) {
		int index = text.indexOf(separator);
		if (index < 0) {
			return wholeIfMissing ? text : "";
		}
		return text.substring(index + separator.length());
	}

	/** The text after the last separator; without separator, the whole text if wholeIfMissing else "" */
	public static String stringAfterLast(String text, String separator, boolean wholeIfMissing) {
		int index = text.lastIndexOf(separator);
		if (index < 0) {
			return wholeIfMissing ? text : "";
		}
		return text.substring(index + separator.length());
	}

	/** The text between the first start and the following end, e.g. "Action.Save.accelerator" gives "Save" */
	public static String stringBetween(String text, String start, String end) {
		String after = stringAfter(text, start);
		int index = after.indexOf(end);
		return index < 0 ? after : after.substring(0, index);
	}

	/**
	 * The parts of a separated text; null gives an empty list.
	 * @param ignoreEmpty drop the empty parts, so "" gives an empty list
	 */
	public static List<String> toList(String text, String separator, boolean ignoreEmpty) {
		if (text == null) {
			return new ArrayList<>();
		}
		return Stream.of(text.split(java.util.regex.Pattern.quote(separator), -1))
				.filter(part -> !ignoreEmpty || !part.isEmpty()).collect(Collectors.toList());
	}

	public static Vector<String> toVector(String text, String separator) {
		return new Vector<>(toList(text, separator, true));
	}

	public static String[] toStringArray(String text, String separator) {
		return toList(text, separator, true).toArray(String[]::new);
	}

	/** The integers of a separated text, e.g. "0_2_1" with "_"; parts that are not numbers are skipped */
	public static List<Integer> toIntList(String text, String separator) {
		List<Integer> values = new ArrayList<>();
		for (String part : toList(text, separator, true)) {
			try {
				values.add(Integer.parseInt(part.trim()));
			} catch (NumberFormatException e) {
				// Not a number
			}
		}
		return values;
	}

	public static int[] toArray(String text, String separator) {
		return toIntList(text, separator).stream().mapToInt(Integer::intValue).toArray();
	}

	/** "x,y" to a point, null when blank or malformed */
	public static Point toPoint(String text) {
		int[] values = toArray(text, ",");
		return isBlank(text) || values.length != 2 ? null : new Point(values[0], values[1]);
	}

	/** "w,h" to a dimension, null when blank or malformed */
	public static Dimension toDimension(String text) {
		int[] values = toArray(text, ",");
		return isBlank(text) || values.length != 2 ? null : new Dimension(values[0], values[1]);
	}

	/** "key=value" parts joined by the separator, the reverse of Bookmark.fromSaveFormat attributes */
	public static String toString(Map<String, String> map, char separator) {
		return map.entrySet().stream().map(entry -> entry.getKey() + "=" + entry.getValue())
				.collect(Collectors.joining(String.valueOf(separator)));
	}
}
