package com.norvelin.skysafari;

/**
 * Told by ElementsDownloader when an orbital elements download has finished.
 */
public interface ElementsDownloaderCallback {

	void elementsDownloadDone();
}
