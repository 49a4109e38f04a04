/*
 * Makes the running Application reachable through a static getter.
 */
package com.fenvonix.gelinparttime.application;

import com.fenvonix.gelinparttime.Hepler.ApplicationController;

/**
 * The app's one Application (named in the manifest). It is ApplicationController under the name
 * the newer screens use, and getInstance() hands it to code that has no Context at hand.
 */
public class GeLinApp extends ApplicationController {
	private static GeLinApp instance;

	public static GeLinApp getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		// Set before super.onCreate so that code run from the parent's onCreate can already call
		// getInstance(); before this point getInstance returns null.
		instance = this;
		super.onCreate();
	}
}
