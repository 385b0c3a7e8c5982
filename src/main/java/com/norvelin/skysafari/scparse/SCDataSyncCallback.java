package com.norvelin.skysafari.scparse;

import java.util.Date;
import java.util.List;

/**
 * Completion of an array manager's sync with the server: the merged objects, the number of new and
 * of changed objects pulled down, the latest updatedAt seen and the error, if any.
 */
public interface SCDataSyncCallback<T> {
    void done(List<T> latestObjects, int objectsAdded, int objectsUpdated, Date latestUpdatedAt, Exception ex);
}
