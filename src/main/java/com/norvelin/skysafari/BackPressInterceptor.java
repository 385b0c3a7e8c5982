package com.norvelin.skysafari;

/**
 * Lets an object consume a back press before the default back handling runs.
 */
public interface BackPressInterceptor {
    /**
     *
     * @return True if the back button is handled by this object and shouldn't be used
     * for its regular function. False to allow regular back button functionality.
     */
    public boolean handleBackPress();
}
