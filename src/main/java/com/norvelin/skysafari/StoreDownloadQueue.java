/*
 * Runs on-demand data downloads on a two-thread pool, one task per key, and reports each key's
 * state and progress through shared maps and one listener that is always called on the main
 * thread. enqueueDownload skips keys that are active or already downloaded, checks free space,
 * registers a fresh cancel flag, marks the key QUEUED and submits executeDownload. That task
 * streams the file to a temporary name with downloadWithProgress, then either extracts the zip
 * into the target or renames the file, and ends FINISHED or FAILED with an alert. cancelDownload
 * sets the key's current flag, which the worker checks between reads, and resets the state to IDLE
 * at once.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class StoreDownloadQueue {
	private static final String TAG = "StoreDownloadQueue";
	/**
	 * Created lazily by getInstance, which is synchronized so that concurrent first calls still
	 * build a single queue.
	 */
	private static StoreDownloadQueue instance;

	/**
	 * With two worker threads at most two downloads run at once, and further tasks wait in the
	 * executor while their keys show QUEUED.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(2);
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * A key missing from stateMap reads as IDLE, and one missing from progressMap reads as 0.
	 */
	private final ConcurrentHashMap<String, DownloadState> stateMap = new ConcurrentHashMap<>();
	private final ConcurrentHashMap<String, Float> progressMap = new ConcurrentHashMap<>();
	/**
	 * Holds the flag of the latest enqueued download for each key, and executeDownload removes the
	 * entry only while it is still its own flag object.
	 */
	private final ConcurrentHashMap<String, AtomicBoolean> cancelMap = new ConcurrentHashMap<>();

	public interface DownloadProgressListener {
		void onStateChanged(String downloadKey, DownloadState state);
		void onProgressChanged(String downloadKey, float progress);
	}

	/**
	 * There is a single listener slot, so setListener replaces any earlier listener.
	 */
	private DownloadProgressListener listener;

	private StoreDownloadQueue() {}

	public static synchronized StoreDownloadQueue getInstance() {
		if (instance == null) {
			instance = new StoreDownloadQueue();
		}
		return instance;
	}

	public void setListener(DownloadProgressListener listener) {
		this.listener = listener;
	}

	public DownloadProgressListener getListener() {
		return listener;
	}

	public DownloadState getState(String downloadKey) {
		DownloadState state = stateMap.get(downloadKey);
		return state != null ? state : DownloadState.IDLE;
	}

	public float getProgress(String downloadKey) {
		Float progress = progressMap.get(downloadKey);
		return progress != null ? progress : 0f;
	}

	/**
	 * FINISHED, FAILED and IDLE count as inactive, so a failed or cancelled key can be enqueued
	 * again.
	 */
	public boolean isActive(String downloadKey) {
		DownloadState state = getState(downloadKey);
		return state == DownloadState.QUEUED
				|| state == DownloadState.DOWNLOADING
				|| state == DownloadState.EXTRACTING;
	}

	public void enqueueDownload(String downloadKey) {
		// Enqueuing a key that is running or already downloaded does nothing.
		if (isActive(downloadKey) || OnDemandDataManager.isDownloaded(downloadKey)) {
			return;
		}

		OnDemandDataEntry entry = OnDemandDataManager.getEntry(downloadKey);
		if (entry == null) {
			return;
		}

		// A size of zero or less skips the space check, and the alert shows whole MiB rounded
		// down, so 314572800 bytes shows as 300.
		long size = OnDemandDataManager.getDownloadSizeForKey(downloadKey);
		if (size > 0) {
			StatFs statFs = new StatFs(Utility.getExternalFilesDirFromActivity(SkySafariActivity.currentInstance).getPath());
			if (size > statFs.getAvailableBytes()) {
				Utility.showAlert(
						SkySafariActivity.currentInstance,
						SkySafariActivity.currentInstance.getString(R.string.generic_app_downloadproblem),
						String.format(SkySafariActivity.currentInstance.getString(R.string.generic_app_notenoughspacemessage), size / (1024L * 1024L)),
						null
				);
				return;
			}
		}

		// The new flag replaces any older one in the map, while an older task that is still
		// winding down after a cancel keeps its own flag object.
		AtomicBoolean cancelled = new AtomicBoolean(false);
		cancelMap.put(downloadKey, cancelled);

		setState(downloadKey, DownloadState.QUEUED);
		setProgress(downloadKey, 0f);

		executor.submit(() -> executeDownload(downloadKey, entry, cancelled));
	}

	private void executeDownload(String downloadKey, OnDemandDataEntry entry, AtomicBoolean cancelled) {
		PowerManager.WakeLock wakeLock = null;
		try {
			PowerManager pm = (PowerManager) SkySafariActivity.currentInstance.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SkySafari:Download:" + downloadKey);
			// The one-hour timeout releases the wake lock even if the task never reaches its
			// finally block.
			wakeLock.acquire(60 * 60 * 1000L);

			// Cancelled while still queued: cancelDownload has set IDLE, and the download never starts.
			if (cancelled.get()) {
				return;
			}
			setState(downloadKey, DownloadState.DOWNLOADING);

			String downloadURL = OnDemandDataManager.getDownloadURL(downloadKey);
			String targetName = OnDemandDataManager.getTargetDownloadInDocs(downloadKey);
			// Temporary name used while the file is being downloaded
			String tmpTargetName;
			// For example, "stars.skydat" becomes "stars.download", "pack.zip" becomes
			// "pack.download", and a compressed entry named "Maps" becomes "Maps.download.zip".
			if (targetName.endsWith(".skydat")) {
				tmpTargetName = targetName.replace(".skydat", ".download");
			} else if (targetName.endsWith(".zip")) {
				tmpTargetName = targetName.replace(".zip", ".download");
			} else if (entry.isCompressed()) {
				tmpTargetName = targetName + ".download.zip";
			} else {
				tmpTargetName = targetName + ".download";
			}

			File targetFile = new File(Utility.getDocsDir(), targetName);
			File targetFileTmp = new File(Utility.getDocsDir(), tmpTargetName);

			// Old copies are removed first, so a previous target or partial download cannot mix
			// with the new data.
			StoreDataDownloader.deleteRecursive(targetFile);
			targetFileTmp.delete();
			targetFileTmp.getParentFile().mkdirs();

			boolean downloadSuccessful = downloadWithProgress(downloadURL, targetFileTmp.getAbsolutePath(), downloadKey, cancelled);

			// No state is set here, because cancelDownload has already set IDLE, and no failure
			// alert is shown. The temporary file is left to a new download of the key, if one has
			// started and writes it.
			if (cancelled.get()) {
				if (cancelMap.get(downloadKey) == cancelled) targetFileTmp.delete();
				return;
			}

			if (!downloadSuccessful) {
				targetFileTmp.delete();
				setState(downloadKey, DownloadState.FAILED);
				notifyFailure(downloadKey);
				return;
			}

			// Compressed Apollo mission data is not extracted; it takes the else branch and is
			// moved to the target name as it is.
			if (entry.isCompressed() && !OnDemandDataManager.isApolloMissions(downloadKey)) {
				setState(downloadKey, DownloadState.EXTRACTING);
				setProgress(downloadKey, 0f);
				File outputDir = new File(Utility.getDocsDir(), targetName);
				try {
					StoreDataDownloader.extractZip(targetFileTmp, outputDir);
				} catch (IOException e) {
					Log.e(TAG, "Zip extraction failed for " + downloadKey, e);
					targetFileTmp.delete();
					StoreDataDownloader.deleteRecursive(outputDir);
					setState(downloadKey, DownloadState.FAILED);
					notifyFailure(downloadKey);
					return;
				}
				targetFileTmp.delete();
			} else {
				targetFileTmp.renameTo(targetFile);
			}

			if (!OnDemandDataManager.isApolloMissions(downloadKey)) {
				// Only these two keys need the catalogs read again, and the read is queued to run
				// on the renderer's GL thread under its mutex.
				boolean reloadGaiaStars = downloadKey.equals("GAIAStars");
				boolean reloadPgcGalaxies = downloadKey.equals("PGCGalaxies");
				if (reloadGaiaStars || reloadPgcGalaxies) {
					SkySafariActivity.currentInstance.chartView.renderer.addGLThreadMutexProtectedRunnable(() -> {
						SkyChart.readOptionalCatalogs(reloadGaiaStars, reloadPgcGalaxies);
					});
				}
			}

			setState(downloadKey, DownloadState.FINISHED);
			setProgress(downloadKey, 1f);
			notifySuccess(downloadKey, entry);

		} catch (Exception e) {
			Log.e(TAG, "Download failed for " + downloadKey, e);
			setState(downloadKey, DownloadState.FAILED);
			notifyFailure(downloadKey);
		} finally {
			// Removing the flag means a later cancelDownload for this key only resets the state to
			// IDLE. A new download's flag for the key stays.
			cancelMap.remove(downloadKey, cancelled);
			if (wakeLock != null && wakeLock.isHeld()) {
				wakeLock.release();
			}
		}
	}

	/**
	 * Returns true only when the stream reaches its end without a cancel, and false on a cancel or
	 * on any exception. Progress is posted at most about once per second, and the first chunk
	 * always posts because lastUpdateTime starts at 0. For example, 50 MB of a 200 MB body gives
	 * 0.25; when the length is unknown (-1), only the final 1 is posted.
	 */
	private boolean downloadWithProgress(String urlUntyped, String outputFile, String downloadKey, AtomicBoolean cancelled) {
		try {
			// setFollowRedirects is static, so it applies to every HttpURLConnection later opened
			// in the process.
			HttpURLConnection.setFollowRedirects(true);
			URL url = new URL(urlUntyped);
			URLConnection connection = url.openConnection();

			if (connection instanceof HttpURLConnection) {
				((HttpURLConnection) connection).setInstanceFollowRedirects(true);
			}

			long totalSize = connection.getContentLength();
			InputStream input = new BufferedInputStream(connection.getInputStream(), 256 * 1024);
			OutputStream output = new FileOutputStream(outputFile);

			byte[] data = new byte[256 * 1024];
			long total = 0;
			long lastUpdateTime = 0;
			int count;

			// The flag is checked before each read, so a cancel takes effect after the chunk
			// currently being read.
			while (!cancelled.get() && (count = input.read(data, 0, data.length)) != -1) {
				total += count;
				output.write(data, 0, count);
				long now = System.currentTimeMillis();
				if (now - lastUpdateTime > 1000) {
					if (totalSize > 0) {
						setProgress(downloadKey, (float) total / (float) totalSize);
					}
					lastUpdateTime = now;
				}
			}

			input.close();
			output.flush();
			output.close();

			// After a cancel, the partial file is closed and left for the caller to delete.
			if (cancelled.get()) {
				return false;
			}

			setProgress(downloadKey, 1f);
			return true;
		} catch (Exception e) {
			Log.e(TAG, "Download error for " + downloadKey, e);
			return false;
		}
	}

	/**
	 * For a key with no flag, such as one that has finished or was never enqueued, only the state
	 * is reset to IDLE.
	 */
	public void cancelDownload(String downloadKey) {
		AtomicBoolean cancelled = cancelMap.get(downloadKey);
		if (cancelled != null) {
			cancelled.set(true);
		}
		setState(downloadKey, DownloadState.IDLE);
	}

	/**
	 * The map is written before the post, so getState on any thread sees the new state before the
	 * listener runs, and the listener is read at delivery time.
	 */
	private void setState(String downloadKey, DownloadState state) {
		stateMap.put(downloadKey, state);
		mainHandler.post(() -> {
			DownloadProgressListener listener = this.listener;
			if (listener != null) {
				listener.onStateChanged(downloadKey, state);
			}
		});
	}

	private void setProgress(String downloadKey, float progress) {
		progressMap.put(downloadKey, progress);
		mainHandler.post(() -> {
			DownloadProgressListener listener = this.listener;
			if (listener != null) {
				listener.onProgressChanged(downloadKey, progress);
			}
		});
	}

	/**
	 * The alert is skipped if no activity instance exists when the post runs on the main thread.
	 */
	private void notifySuccess(String downloadKey, OnDemandDataEntry entry) {
		mainHandler.post(() -> {
			if (SkySafariActivity.currentInstance != null) {
				Utility.showAlert(
						SkySafariActivity.currentInstance,
						String.format(SkySafariActivity.currentInstance.getString(R.string.store_download_success_title), entry.getTitle()),
						SkySafariActivity.currentInstance.getString(R.string.store_download_success_message),
						null
				);
			}
		});
	}

	private void notifyFailure(String downloadKey) {
		mainHandler.post(() -> {
			if (SkySafariActivity.currentInstance != null) {
				Utility.showAlert(
						SkySafariActivity.currentInstance,
						SkySafariActivity.currentInstance.getString(R.string.generic_app_downloadfailure),
						SkySafariActivity.currentInstance.getString(R.string.generic_app_unabletodownloadfile),
						null
				);
			}
		});
	}

	/**
	 * A download moves QUEUED, DOWNLOADING, optionally EXTRACTING, then FINISHED or FAILED, while
	 * IDLE is the default and the state after a cancel.
	 */
	public enum DownloadState {
		IDLE,
		QUEUED,
		DOWNLOADING,
		EXTRACTING,
		FINISHED,
		FAILED
	}
}
