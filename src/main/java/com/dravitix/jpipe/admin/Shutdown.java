package com.dravitix.jpipe.admin;

import com.dravitix.jpipe.js.Engine;

import org.mozilla.javascript.Context;

public class Shutdown {
	/**
	 * An operation to shutdown the engine in an orderly fashion.
	 */	
	public static void shutdown() {
		Engine engine = Startup.getEngine();
		if (engine == null)
			return;
		// Exits the Rhino Context associated with the calling thread.
		Context.exit();
	}	
}
