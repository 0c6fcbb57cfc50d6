package com.quabelix.actions;

/**
 * The function run by a QuickAction.
 */
@FunctionalInterface
public interface ActionFunction {

	/** @return true if the action succeeded */
	boolean execute() throws Exception;
}
