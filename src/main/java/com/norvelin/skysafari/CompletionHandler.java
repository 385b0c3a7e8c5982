/*
 * Callback interface whose done method reports whether an operation succeeded.
 */
package com.norvelin.skysafari;

public interface CompletionHandler {

    void done(boolean success);

}
