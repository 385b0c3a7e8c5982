/*
 * Shows a bitmap with save and delete buttons: delete pops the fragment, while save writes the
 * displayed image to the photo gallery on a background thread, then returns to the main thread to
 * hide the activity indicator, report success or failure in an alert, and pop the fragment.
 */
package com.norvelin.skysafari;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SaveDeleteImageFragment extends ImageFragment implements View.OnClickListener {

    View deleteBtn;
    View saveBtn;

    /**
     * Displayed by refreshImageView; nothing in this class assigns it.
     */
    Bitmap rawImage;

    @Override
    public void onClick(View v) {
        // Both buttons share this fragment as listener, so the clicked view is matched by
        // identity.
        if(v == saveBtn) {
            saveImageTapped();
        }
        else if(v == deleteBtn) {
            trashImageTapped();
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mainView = inflater.inflate(R.layout.save_delete_image, container, false);

        initializeImageView();

        deleteBtn = mainView.findViewById(R.id.saveDeleteImage_deleteBtn);
        deleteBtn.setOnClickListener(this);

        saveBtn = mainView.findViewById(R.id.saveDeleteImage_saveBtn);
        saveBtn.setOnClickListener(this);

        return mainView;
	}

    @Override
    void refreshImageView() {
        setImage(rawImage);
    }

    @Override
    void refreshButtons() {

    }

    void trashImageTapped() {
        CommonFragment.popFragment();
    }

    void saveImageTapped() {

        // The indicator is shown before the work starts and hidden only in the posted main-thread
        // callback.
        SkySafariActivity.currentInstance.showActivity(true);

        ExecutorService executorService = Executors.newSingleThreadExecutor();
        // getImageBitmap and the gallery write both run on the worker thread, keeping the UI
        // thread free during the save.
        executorService.execute(() -> {
            // save the image in background thread
            boolean success = new BitmapWithMetadata(getImageBitmap(), null, true).saveToPhotoGallery("");

            // Alerts and fragment changes touch views, so they are posted to the main looper
            // rather than run on the worker.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {
                // show success or fail message in main thread
                SkySafariActivity.currentInstance.showActivity(false);
                if(success) {
                    Utility.showAlert(SkySafariActivity.currentInstance,
                            SkySafariActivity.currentInstance.getString(R.string.origin_snapshot_image_saved),
                            SkySafariActivity.currentInstance.getString(R.string.origin_snapshot_image_saved_to_the_android_photo_gallery), null);
                } else {
                    Utility.showAlert(SkySafariActivity.currentInstance,
                            SkySafariActivity.currentInstance.getString(R.string.origin_snapshot_error_saving_image),
                            SkySafariActivity.currentInstance.getString(R.string.origin_snapshot_could_not_save_image), null);
                }

                // pop the fragment whether or not the image was saved
                CommonFragment.popFragment();
            });
        });
        // shutdown lets the queued save finish and then lets the worker thread end; each tap
        // creates a fresh executor.
        executorService.shutdown();
    }
}
