/*
 * Downloads the solar system data file for the app's edition in the background and applies it to
 * the sky chart. doInBackground builds the URL with getDownloadURL, saves to the path from
 * getTargetFile, then either updates the chart data under ChartView.skyDataLock or rebuilds the
 * sky database. onPostExecute then marks orbital elements up to date, may show a size and count
 * alert, and notifies the static callback.
 */
package com.norvelin.skysafari;

import android.os.AsyncTask;

import java.io.File;
import java.text.NumberFormat;

public class ElementsDownloader extends AsyncTask<Void, Void, Boolean> {
	private static String USER_DEFINED_SATS_FILENAME = "User Defined Satellites.txt";
	
	private MutableInt numObjects;
	private int numBytes;
	private boolean shouldShowResults;
	/**
	 * Shared across instances; true only while doInBackground runs, and reset on both of its
	 * exits.
	 */
	public static boolean updatingOrbitData;

	/**
	 * Static, so one registered callback serves whichever download finishes next.
	 */
	static private ElementsDownloaderCallback callback;
	
	public ElementsDownloader(boolean shouldShowResults) {
		this.shouldShowResults = shouldShowResults;
	}

	static public ElementsDownloaderCallback getCallback() {
		return callback;
	}
	
	static public void setCallback(ElementsDownloaderCallback callback) {
		ElementsDownloader.callback = callback;
	}

	/**
	 * The base comes from the system property when set. With SKY_SAFARI_PRO true and no property,
	 * the result is the default base + "/SkyDataV6/pro/SolarSystem.skydat".
	 */
	static public String getDownloadURL() {
		String root = System.getProperty("skysafari.skydata.baseURL", "http://127.0.0.1:8080/skydata") + "/SkyDataV6/", dataFilename;
		
		if (SkySafariApp.SKY_SAFARI_PRO)
			root += "pro/";
		else if (SkySafariApp.SKY_SAFARI_PLUS || SkySafariApp.CELESTRON_ORIGIN)
			root += "plus/";
		else
			root += "basic/";
		
		dataFilename = "SolarSystem.skydat";
		
		return root + dataFilename;
	}
	
	
	/**
	 * Returns null when no external files directory is available; otherwise creates the SkyData
	 * folder if needed.
	 */
	static public File getTargetFile() {
		File skyDataDirectory, targetFile;
        skyDataDirectory = Utility.getExternalFilesDirFromActivity(SkySafariApp.getInstance());
        if (skyDataDirectory == null)
        	return null;
        skyDataDirectory = new File(skyDataDirectory, "SkyData");
        skyDataDirectory.mkdirs();
        
        targetFile = new File(skyDataDirectory, "SolarSystem.skydat");
        
        return targetFile;
	}
	        
	@Override
	protected Boolean doInBackground(Void... params) {
		updatingOrbitData = true;
		numObjects = new MutableInt();
		
	    File targetFile = getTargetFile();
	    if (targetFile == null) {
	    	updatingOrbitData = false;
	    	return false;
	    }
	    
		boolean downloaded = Utility.downloadURL(getDownloadURL(), targetFile.getAbsolutePath(), null);
		if (downloaded) {
			numBytes = (int) targetFile.length();
			
	        // The chart lock is held only around the data update and released in finally, even if
	        // the update throws.
	        if (SkySafariApp.getInstance().isSkyChartDatabaseComplete()) {
	            ChartView.skyDataLock.lock();
	            try {
	               	SkyChart.updateSolarSystemData(numBytes, numObjects, targetFile.getAbsolutePath());
	            } finally {
	            	ChartView.skyDataLock.unlock();        	
	            }
	    	} else {
	    		// The callback is deferred until the database has been rebuilt
	    		final ElementsDownloaderCallback postRecreationCallback = getCallback();
	    		// Clearing the static callback keeps onPostExecute from calling it before the
	    		// rebuild ends.
	    		callback = null;
	    		
	    		SkySafariApp.getInstance().recreateSkyDatabase(new SkyChart.OnSkyDatabaseCompleteListener() {
	    			@Override
	    			public void onSkyDatabaseComplete() {
	    				if (postRecreationCallback != null)
	    					postRecreationCallback.elementsDownloadDone();
	    				if (SkySafariActivity.currentInstance != null)
	    	                SkySafariActivity.currentInstance.settings.readFromDefaults();
	    				SkySafariActivity.NotificationMgr.setUpLocalNotificationsAfterDelay();
	    			}
	    		});
	    	}
	        
	        System.out.printf("Updated %s solar system objects \n", numObjects.value);
		}
		updatingOrbitData = false;

		return downloaded;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (SkySafariActivity.currentInstance != null && result.booleanValue() == true)
			SkySafariActivity.currentInstance.markOrbitalElementsUpToDate();
		if (SkySafariActivity.currentInstance != null && shouldShowResults) {
			NumberFormat numberFormat = NumberFormat.getNumberInstance();
			
			String message = String.format(SkySafariApp.retrieveString(R.string.elementsdown_dataupdatedformat),
					numberFormat.format(numBytes), numberFormat.format(numObjects.value));
			Utility.showAlert(SkySafariActivity.currentInstance, SkySafariApp.retrieveString(R.string.elementsdown_updatedresults),
								message, null);
		}
		if (callback != null)
			callback.elementsDownloadDone();
		SkySafariActivity.NotificationMgr.setUpLocalNotificationsAfterDelay();
	}

	@Override
	protected void onPreExecute() {
	}

}
