package com.norvelin.skysafari.scparse;

/**
 * Objects that name themselves in the SCParse log.
 */
public interface SCParseObjectLogging {
    String toLogName();
}
