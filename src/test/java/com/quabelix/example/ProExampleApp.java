package com.quabelix.example;

/**
 * Test support: the example as its pro edition.
 */
public class ProExampleApp extends ExampleApp {

	public ProExampleApp() {
		isPro = true;
	}
}
