package com.quabelix.util;

import com.quabelix.io.LogManager;

import java.util.function.Consumer;

/**
 * A consumer whose body may throw: the exception is logged.
 *
 * @param <T> the type of the consumed value
 */
@FunctionalInterface
public interface UnsafeConsumer<T> extends Consumer<T> {

	void acceptUnsafe(T value) throws Exception;

	@Override
	default void accept(T value) {
		try {
			acceptUnsafe(value);
		} catch (Exception e) {
			LogManager.logError(e);
		}
	}
}
