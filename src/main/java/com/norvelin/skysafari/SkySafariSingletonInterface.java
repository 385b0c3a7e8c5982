package com.norvelin.skysafari;

import android.app.Application;
import android.content.Context;

/**
 * Lifecycle contract for app singletons. initializeForContext starts a session and
 * terminateForContext ends it.
 */
interface SkySafariSingletonInterface
{
	// initialize the singleton for a session in the given context
	void initializeForContext( Context context );

	// optional application-level initialization; does nothing by default
	default void initializeForApplication( Application theApplication ){};

	// terminate the session
	void terminateForContext();

	// return whether the singleton is initialized
	boolean isInitialized();
}
