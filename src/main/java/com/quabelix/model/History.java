package com.quabelix.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Values entered before, newest first, with a position to step back (older) and forth (newer).
 * The key names the setting the values are stored under, which the caller keeps up to date.
 */
public class History {

	private final List<String> values;
	private final int max;
	private int position = -1;

	public History(String key, List<String> values, int max) {
		this.values = new ArrayList<>(values);
		this.max = max;
	}

	/**
	 * Put the value first, without duplicate, and go back to the newest position. The value reached by stepping is
	 * recorded by its field when shown: it keeps its place so the steps go on from it.
	 */
	public void addHistory(String value) {
		if (position >= 0 && values.get(position).equals(value)) {
			return;
		}
		values.remove(value);
		values.add(0, value);
		while (values.size() > max) {
			values.remove(values.size() - 1);
		}
		position = -1;
	}

	/**
	 * @param step 1 steps to an older value, -1 to a newer one
	 * @return the value at the new position, kept within the history
	 */
	public String getHistoryValue(int step) {
		if (values.isEmpty()) {
			return "";
		}
		position = Math.max(0, Math.min(values.size() - 1, position + step));
		return values.get(position);
	}
}
