package com.norvelin.skysafari;

/**
 * Categorizes the types of errors that can occur during an AstroBin import.
 */
public enum ImportError {
    /**
     * Every value except DUPLICATE and UNKNOWN gets its own user message.
     */
    NETWORK,
    HTTP_STATUS,
    PARSE,
    MISSING_FIELDS,
    DUPLICATE,
    IMAGE_DOWNLOAD,
    /** Unexpected or unclassified failure. */
    UNKNOWN
}
