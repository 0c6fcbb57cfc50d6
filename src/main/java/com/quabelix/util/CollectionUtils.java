package com.quabelix.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Collection helpers.
 */
public final class CollectionUtils {

	private CollectionUtils() {}

	/** A list that accepts inserts and removals */
	@SafeVarargs
	public static <T> List<T> toList(T... values) {
		return new ArrayList<>(Arrays.asList(values));
	}

	public static <T, R> List<R> convert(List<T> values, Function<T, R> converter) {
		return values.stream().map(converter).collect(Collectors.toList());
	}

	/** A new array holding the first then the second array */
	public static <T> T[] addToArray(T[] first, T[] second) {
		T[] all = Arrays.copyOf(first, first.length + second.length);
		System.arraycopy(second, 0, all, first.length, second.length);
		return all;
	}
}
