package com.norvelin.skysafari;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.BasicResponseHandler;

	// This class checks for new announcement text on startup
	// It downloads the announcement URL and then compares the current
	// content of that URL with what it was the last time the app was used.
	// If the content has changed, we put up a standardized alert dialog with
	// the new content.
	
	class AnnouncementChecker extends AsyncTask<Void, Void, Boolean>{

		private static final String LAST_ANNOUNCEMENT_KEY = "LastAnnouncement";
		/** The announcement file: a setting (system property skysafari.announcement.URL) pointing at this machine. */
		static String ANNOUNCEMENT_URL = System.getProperty("skysafari.announcement.URL", "http://127.0.0.1:8080/skydata/announcement");
		private static final boolean TESTING = false;
		
		private Activity activity;

		private String announcementStr = null;
		private String announcementTitle = "";
		private String announcementBody = "";
        private String announcementURL = null;
		
		public AnnouncementChecker(Activity a) {
			activity = a;
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			
			// AndroidHttpClient must be closed; the finally block does so on every path.
			AndroidHttpClient httpclient = AndroidHttpClient.newInstance("SkySafari");
	        
			try{  
				
			try { 
				HttpClientParams.setRedirecting(httpclient.getParams(), true);

				// execute the request; the handler returns the content as a string
				announcementStr = httpclient.execute(new HttpGet(urlStr), new BasicResponseHandler());
				
				// extract title and body
				
				if (announcementStr != null)  {
					// Trimmed here, and the stored copy is trimmed before comparing, so whitespace
					// alone never counts as a change.
					announcementStr = announcementStr.trim();
					if (announcementStr.length() <= 0){
						announcementStr = null;
					}else{
						
						try{
							
						  // Line one is the title, line two the body, and an optional line three
						  // the URL. StringTokenizer skips empty lines. A missing token leaves the
						  // later fields at their defaults ("" or null).
						  StringTokenizer tokens = new StringTokenizer(announcementStr.replace("\r", ""));
						  
						  announcementTitle = tokens.nextToken("\n");
						  announcementBody = tokens.nextToken("\n");
						  announcementURL = tokens.nextToken("\n");
						  
						}catch(NoSuchElementException e){ // token not found ...
							 
						}
					}
				}
				
			} catch (HttpResponseException e) {
			} catch (ClientProtocolException e){
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		
			} finally{
			
			httpclient.close();
			
			}
			
			// True for any non-blank text, even text that did not split into a title and body.
			return (announcementStr != null);
			
		} // AnnouncementChecker.doInBackground


		@Override
		protected void onPreExecute() {
            // no pre-processing
		}
		
		@Override
		protected void onPostExecute(Boolean success) {
				
			
			if (success && announcementStr != null)  {
			
			    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

			    // has the currently stored announcement been seen?
			    announcementStr = announcementStr.replace("\r\n", "\n");  // remove carriage returns
			    // Both the stored and the compared text have CRLF turned into LF, so line endings
			    // alone never trigger a dialog.
			    String prevAnnouncement = prefs.getString(LAST_ANNOUNCEMENT_KEY, "");
				if (!prevAnnouncement.trim().equals(announcementStr))  { // both will be trimmed
			
					// if not the same, store the current announcementStr
					SharedPreferences.Editor prefsEditor = prefs.edit();
					// Stored before the dialog is shown, so each announcement appears at most
					// once.
					prefsEditor.putString(LAST_ANNOUNCEMENT_KEY, announcementStr);
					prefsEditor.commit();

				    // A title and body are both required; single-line text is stored but never
				    // shown.
				    if (announcementTitle != null && announcementTitle.length() > 0 && announcementBody != null && announcementBody.length() > 0)  {
					    
						DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
			
		    					// Only the positive (View) button opens the link; Cancel and OK
		    					// just close the dialog.
		    					if (announcementURL != null && which == DialogInterface.BUTTON_POSITIVE)  {
		     						
		    						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(announcementURL));
		    						activity.startActivity(intent);
		    					}
		    				}
						};

						SSAlertDialogBuilder builder = new SSAlertDialogBuilder(activity);
						builder.setTitle(announcementTitle);
						builder.setMessage(announcementBody);
		    			if (announcementURL != null)  {
		   	  	   			builder.setNegativeButton(R.string.generic_app_cancel, listener);
		   	  	   			builder.setPositiveButton(R.string.generic_app_view, listener);
		    	   		}else{
		     	   			builder.setPositiveButton(R.string.generic_app_ok, listener);
		    	   		}
		      			builder.show();
				    }
				}
			}
		}

		
		/**
		 * Must hold the announcement address before execute(); only doInBackground reads it.
		 */
		String urlStr;
	};
