/*
 * Imports a SkySafari settings or observing-list file that was handed to this activity by a VIEW
 * intent. onCreate passes the intent to handleIntent. For http or https URIs, SettingsDownloader
 * first downloads the file into the cache directory and then calls loadSettings with a file URI;
 * other schemes go to loadSettings directly. loadSettings identifies the type from the file's
 * first characters via getFileType, copies the data into the matching app directory and shows a
 * result dialog, or an alert when the type is unrecognized.
 */
package com.norvelin.skysafari;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImportActivity extends SkyChartCreationActivity {
	private static final String TAG = "ImportActivity";

	/**
	 * Background download of a remote file. progressDialog is created in onPreExecute and
	 * dismissed in onPostExecute, both on the UI thread, so it is set before it is dismissed.
	 */
	private class SettingsDownloader extends AsyncTask<Void, Void, Boolean> {
		private Uri uri;
		private String destination;
		private MaterialProgressDialog progressDialog;

		public SettingsDownloader(Uri uri) {
			super();
			this.uri = uri;
			// The cache file is named after the URI's last path segment, so "/x/my.skyset" becomes
			// "my.skyset". File.getName keeps only the final name part, and a null segment becomes
			// the name "null".
			String name = new File(String.valueOf(uri.getLastPathSegment())).getName();
			destination = new File(getCacheDir(), name).getAbsolutePath();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Runs off the UI thread. onPostExecute treats true as a successful download.
			return Utility.downloadURL(uri.toString(), destination, null);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			progressDialog.dismiss();

			if (result == true) {
				// The local copy is passed as a file URI, so loadSettings takes its file branch
				// and names the import after the downloaded file.
				loadSettings(Uri.fromFile(new File(destination)));
			} else {
				Toast.makeText(ImportActivity.this, getString(R.string.generic_app_unabletodownloadfile),
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = MaterialProgressDialog.show(ImportActivity.this, null,
					getString(R.string.generic_app_downloadingfile), true, false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		}

	}

	/**
	 * Reads up to 100 characters decoded as UTF-8, trims leading whitespace, then matches the
	 * header prefix. An empty stream, an unknown prefix or an IOException gives "". Only the first
	 * read is checked, which may return fewer than 100 characters.
	 */
	private String getFileType(Uri uri) { // guess file type from the start of its contents
		String skytype = "";
		try {
			char[] buf = new char[100];
			int len = 0;

			String encoding = "UTF-8";
			InputStream is = getContentResolver().openInputStream(uri);
			InputStreamReader reader = new InputStreamReader(is, encoding);
			try {

			StringBuilder builder = new StringBuilder();
			len = reader.read(buf);
			if (len > 0) {
				builder.append(buf, 0, len);
				String contents = builder.toString().trim();
				if (contents.startsWith("SkySafariSettingsVersion"))
					skytype = ".skyset";
				else if (contents.startsWith("SkySafariObservingListVersion"))
					skytype = ".skylist";

			}
			} finally {
				reader.close();
				is.close();
			}
		} catch (IOException e) {

		}

		return skytype;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Only VIEW intents start an import.
		if ((intent != null) && (intent.getAction() != null) && (intent.getAction().equals(Intent.ACTION_VIEW))) {
			handleIntent(intent);

		}
	}

	private void handleIntent(Intent intent) {

		String scheme = intent.getScheme();
		Uri fileuri = intent.getData();
		Log.d(TAG, "handleIntent " + fileuri);

		if (scheme.equals("http") || scheme.equals("https")) {
			SettingsDownloader downloader = new SettingsDownloader(fileuri);
			downloader.execute();

		} else {
			loadSettings(fileuri);
		}

	}

	private void loadSettings(final Uri fileUri) {
		String scheme = fileUri.getScheme();
		final String skytype = getFileType(fileUri);

		Log.d(TAG, "loadSettings, uri = " + fileUri + " filetype = " + skytype);

		// The type comes from content, not from the extension, so a settings file with any name is
		// still saved as .skyset.
		if (skytype.equals(".skyset")) {
			// Only content and file schemes are imported. Any other scheme with a recognized type
			// does nothing here.
			if ((scheme != null) && (scheme.equals("content") || scheme.equals("file"))) {

				try {

					Date currentDate = new Date();
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

					String formattedDate = df.format(currentDate);
					// The default name is a label plus a timestamp in "yyyy-MM-dd HH:mm:ss" form,
					// used when the URI carries no usable file name.
					String name = getString(R.string.import_savedSettingsName) + " [" + formattedDate + "]";

					// For file URIs the source file's base name is used. lastIndexOf strips only
					// the last extension, so "trip.v2.skyset" becomes "trip.v2".
					if (scheme.equals("file")) {
						String filepath = fileUri.getPath();
						File file = new File(filepath);

						name = file.getName();
						int offset = name.lastIndexOf(".");

						if (offset >= 0)
							name = name.substring(0, offset);
					}

					// FileOutputStream replaces any existing saved settings file with the same
					// name.
					final String outputPath = Utility.savedSettingsDir().getAbsolutePath() + File.separator + name + ".skyset";

					System.out.println("Saving settings to: " + outputPath);
					// try-with-resources closes both streams. An IOException from opening or
					// copying skips the dialog and shows the toast below.
					try (InputStream input = getContentResolver().openInputStream(fileUri);
					     OutputStream output = new FileOutputStream(outputPath)) {
						Utility.copy(input, output);
					}

					DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// VIEW opens the main activity on the saved copy in ViewSettingsMode.
							// Any other button closes this activity.
							if (whichButton == DialogInterface.BUTTON_POSITIVE) // VIEW
							{
								Intent intent = new Intent(getBaseContext(), SkySafariActivity.class);
								intent.setAction(Intent.ACTION_VIEW);
								intent.setData(Uri.fromFile(new File(outputPath)));
								intent.putExtra("ViewSettingsMode", true);

								startMainActivityAfterWaitingForSkyChart(intent);
							} else
								finish(); // close this activity
						}
					};

					String message = String.format(getString(R.string.import_settingsimportedsuccess), name);

					SSAlertDialogBuilder alertBuilder = new SSAlertDialogBuilder(this);
					alertBuilder.setTitle(R.string.import_settingsimported);
					alertBuilder.setMessage(message);
					alertBuilder.setPositiveButton(R.string.generic_app_view, listener);
					alertBuilder.setNegativeButton(R.string.generic_app_ok, listener);

					alertBuilder.show();

				} catch (IOException e) {
					System.out.println("Unable to import Settings File");
					Toast.makeText(this, R.string.import_unabletoimport, Toast.LENGTH_LONG).show();
				}
			}

		}

		else if (skytype.equals(".skylist")) {
			if ((scheme != null) && (scheme.equals("content") || scheme.equals("file"))) {

				// Observing lists are imported only in the Plus or Pro builds. Other builds get an
				// alert instead.
				if (SkySafariApp.SKY_SAFARI_PLUS || SkySafariApp.SKY_SAFARI_PRO) {
					try {

						Date currentDate = new Date();
						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

						String formattedDate = df.format(currentDate);
						String name = getString(R.string.import_importedlist) + formattedDate + "]";

						if (scheme.equals("file")) {
							String filepath = fileUri.getPath();
							File file = new File(filepath);

							name = file.getName();

							int offset = name.lastIndexOf(".");

							if (offset >= 0)
								name = name.substring(0, offset);
						}

						final String outputPath;
						File dir = Utility.observingListsDirFromActivity(this);
						// The observing-lists directory is created if missing before the copy
						// writes into it.
						if (!dir.exists())
							dir.mkdirs();

						outputPath = dir.getAbsolutePath() + File.separator + name + ".skylist";

						System.out.println("Saving observing list to: " + outputPath);
						try (InputStream input = getContentResolver().openInputStream(fileUri);
						     OutputStream output = new FileOutputStream(outputPath)) {
							Utility.copy(input, output);
						}

						DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// Whichever button is pressed, the activity closes.
								finish(); // close this activity
							}
						};

						String message = String.format(getString(R.string.import_observinglistimportedsuccessfully), name);
						Utility.showAlert(this, getString(R.string.import_observinglistimported), message, listener);

					} catch (IOException e) {

						System.out.println(getString(R.string.import_observinglistunabletoimport));
						Toast.makeText(this, R.string.import_observinglistunabletoimport, Toast.LENGTH_LONG).show();
					}
				} else {
					Utility.showAlert(this, getString(R.string.import_importdata), getString(R.string.import_datanotsupported), null);

				}
			}

		}

		else {
			// Also reached when getFileType could not read the file, since it then returns "".
			Utility.showAlert(this, getString(R.string.import_importdata), getString(R.string.import_unrecognizedfiletype), null);
		}

	}
}
