package com.norvelin.skysafari.scparse;

/**
 * Receives the string keys that UserData sends when a user's data changes, for example
 * UserData.DATA_LOAD_FINISHED or the update key of one Parse class
 * (UserData.getDataUpdateKeyForClass).
 */
public interface UserDataListener {
    void handleDataEvent(String dataKey);
}
