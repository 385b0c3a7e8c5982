/*
 * Shows the user's sky images as a grid with tabs, a multi-select mode, an import tile, per-image
 * actions and plate-solve progress. Loading starts in refreshPhotos, which runs
 * loadPhotosInBackground on a worker thread. That method resolves each stored image's media URI,
 * starts AstroBin restores and folder (SAF) recovery for images it cannot find, and posts
 * applyLoadedPhotos back to the main thread. applyLoadedPhotos filters by tab into filteredPhotos
 * and hands that list to the adapter's newest-first SortedList. The data-event and plate-solve
 * listeners are registered in onResume and removed in onPause, and the view holders read the
 * fragment's selectMode and calculatedThumbnailSize.
 */
package com.norvelin.skysafari;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Outline;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import com.google.android.material.tabs.TabLayout;
import com.parse.DeleteCallback;
import com.parse.ParseException;
import com.norvelin.skysafari.scparse.SkyObjectImage;
import com.norvelin.skysafari.scparse.SkyObjectImageArrayMgr;
import com.norvelin.skysafari.scparse.UserData;
import com.norvelin.skysafari.scparse.UserDataListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executors;

/**
 * Acts as the user-data listener, the click handler for the toolbar buttons and the plate-solve
 * listener for the images shown.
 */
public class PhotoGalleryFragment extends CustomTitleFragment implements UserDataListener, View.OnClickListener, ImageSolveListener {

    private static final String TAG = "PhotoGalleryFragment";

    /**
     * Relative path under the DCIM folder, written as RELATIVE_PATH on every MediaStore row that
     * saveBitmapToPhoneGallery inserts.
     */
    public static final String GALLERY_RELATIVE_LOCATION = Environment.DIRECTORY_DCIM + File.separator + "Celestron Origin";

    // Tab indices
    private static final int TAB_ALL = 0;
    /**
     * The tab indices double as the scope values that refreshPhotosWithScope compares against
     * mTabLayout.getSelectedTabPosition().
     */
    private static final int TAB_FAVORITES = 1;
    private static final int TAB_DISPLAYED = 2;
    /**
     * TAB_DISPLAYED and TAB_RECENT are both 2. In refreshPhotosWithScope, tab 2 therefore keeps an
     * image if it is displayed, or else if it was captured within the last twelve hours.
     */
    private static final int TAB_RECENT = 2;

    // If cancelling a selection of more than this many items, show confirmation dialog
    private static final int LARGE_SELECTION_THRESHOLD = 5;
    /**
     * Bundle keys used by onSaveInstanceState and onViewStateRestored to carry select mode and the
     * selected images' UUIDs across recreation.
     */
    private static final String STATE_SELECTED_UUIDS = "selected_uuids";
    private static final String STATE_SELECT_MODE = "select_mode";
    public static final String IMG_TITLE_ARG_KEY = "title";
    public static final String IMG_DATE_ARG_KEY = "date";
    public static final String IMG_TIME_ARG_KEY = "time";
    public static final String IMG_BITMAP_ARG_KEY = "bitmap";
    /**
     * The current tab's subset of unfilteredPhotos, limited to models with a media URI. It is
     * cleared and refilled in place, then pushed into the adapter with replaceAll. deleteItem(int)
     * and onViewStateRestored index into it directly.
     */
    private ArrayList<PhotoGalleryModel> filteredPhotos;
    /**
     * Replaced wholesale by applyLoadedPhotos after each background load. refreshPhotos treats an
     * empty list as "nothing loaded yet" and shows the activity indicator.
     */
    private ArrayList<PhotoGalleryModel> unfilteredPhotos;
    private RecyclerView recyclerView;
    private TabLayout mTabLayout;
    /**
     * True while the selection toolbar is shown. The adapter reads it in onBindViewHolder and in
     * its click handlers to switch between opening an image and toggling its check mark.
     */
    private boolean selectMode;
    private PhotoGalleryAdapter photoGalleryAdapter;
    /**
     * Assigned the same view as shareButton in onCreateView. updateUIAfterSelectionsChanged
     * enables and dims the share action through this reference.
     */
    private ImageView shareBtn;
    private SSButton cancelButton;
    private TextView selectedItemsTv;
    private ImageView shareButton;
    private ImageView trashButton;

    private RelativeLayout selectionToolbar;
    private LinearLayout mainToolbar;
    private SSButton selectButton;
    private SSButton plateSolvesButton;

    // Tracks AstroBin hashes being restored to avoid starting duplicate restores
    final Set<String> restoringAstroBinHashes = new HashSet<>();

    // SAF recovery state tracking
    private volatile boolean safRecoveryInProgress = false;
    private volatile boolean safRecoveryAttempted = false;
    private volatile boolean safRecoveryDialogShowing = false;
    /**
     * The recovery candidates from the most recent load, replaced whole by each load.
     * showImportSourceDialog copies this list when the user picks the recovery option.
     */
    private volatile ArrayList<SkyObjectImage> cachedSAFCandidates = new ArrayList<>();

    // Store calculated thumbnail size for reuse
    private int calculatedThumbnailSize = 0;

    /**
     * Picks a column count and a square thumbnail size so that each column falls between 100dp and
     * 160dp with at least two columns, then centres the grid with side padding. Worked example
     * with density 2, a 1080px width, 16px default side padding and 8px spacing: min is 200px and
     * max is 320px, usable width is 1048, the first guess is (1048+8)/(200+8)=5 columns, colSize
     * is (1048-48)/5=200, which is in range, so 5 columns of 200px result.
     */
    private void calculateAndApplyResponsiveLayout() {
        if (recyclerView == null || getActivity() == null) return;
        
        int containerWidth = recyclerView.getWidth();
        // A width of zero means the view has not been measured yet. The layout-change listener
        // calls this again once the width becomes non-zero.
        if (containerWidth <= 0) return; // Not laid out yet
        
        // Minimum and maximum thumbnail sizes
        final float MIN_THUMBNAIL_SIZE_DP = 100f;
        final float MAX_THUMBNAIL_SIZE_DP = 160f;
        final int spacingPx = getResources().getDimensionPixelSize(R.dimen.gallery_spacing);
        
        final float density = getResources().getDisplayMetrics().density;
        final int minThumbnailSizePx = (int) (MIN_THUMBNAIL_SIZE_DP * density);
        final int maxThumbnailSizePx = (int) (MAX_THUMBNAIL_SIZE_DP * density);
        
        // Default side padding, plus 24dp top and 8dp bottom padding
        final int defaultSidePadding = getResources().getDimensionPixelSize(R.dimen.gallery_item_padding);
        final int topPadding = (int) (24 * density);
        final int bottomPadding = (int) (8 * density);
        
        // Account for left/right padding to ensure full rows
        int usableWidth = containerWidth - (defaultSidePadding * 2);
        
        // Calculate button size
        int buttonSize = minThumbnailSizePx; // Default to minimum
        
        // Calculate initial span count
        int spanCount = Math.max(2, (usableWidth + spacingPx) / (minThumbnailSizePx + spacingPx)); // Minimum 2 columns
        
        // Reduce span count until the column size fits between the min and max sizes
        while (spanCount >= 2) {
            // Lowering the column count only widens the columns. If the first candidate is already
            // wider than the maximum, the loop runs down to 1 and the fallback below applies.
            int colSize = (usableWidth - (spacingPx * (spanCount + 1))) / spanCount;
            if (colSize >= minThumbnailSizePx && colSize <= maxThumbnailSizePx) {
                buttonSize = colSize;
                break; // Found a size within our constraints
            }
            spanCount--;
        }
        
        // Never go below 2 columns
        if (spanCount < 2) {
            // Reached when no count of two or more fits the range, for example on a very narrow or
            // a very wide view. The grid is then forced to two columns at the minimum size.
            spanCount = 2;
            buttonSize = minThumbnailSizePx;
        }

        GridLayoutManager currentManager = (GridLayoutManager) recyclerView.getLayoutManager();
        // A missing layout manager counts as a change, so the first call always installs a
        // GridLayoutManager.
        boolean spanChanged = currentManager == null || currentManager.getSpanCount() != spanCount;
        // Compared before the field is overwritten on the next line, which is why the field is
        // stored only after both flags are computed.
        boolean sizeChanged = calculatedThumbnailSize != buttonSize;
        
        // Store calculated values
        calculatedThumbnailSize = buttonSize;
        
        // Detaching the adapter, swapping the manager and reattaching makes the RecyclerView lay
        // every item out again under the new span count. Clearing the recycled pool throws away
        // holders whose containers were sized in their constructors for the old thumbnail size.
        if (spanChanged) {
            // Span count changed - need to recreate layout manager
            Log.d(TAG, String.format("Span count changed: %d -> %d", 
                currentManager != null ? currentManager.getSpanCount() : 0, spanCount));
            
            // Clear any cached views when changing span counts
            recyclerView.getRecycledViewPool().clear();
            
            // Detach adapter before changing layout manager to avoid inconsistency
            recyclerView.setAdapter(null);
            
            // Create new layout manager with updated span count
            GridLayoutManager newManager = new GridLayoutManager(getActivity(), spanCount);
            recyclerView.setLayoutManager(newManager);
            
            // Configure clipping to allow content to scroll under borders
            recyclerView.setClipToPadding(false);
            
            // Padding is handled on the RecyclerView, so remove any item decorations
            while (recyclerView.getItemDecorationCount() > 0) {
                // Always removes index 0 until none are left, since removal shifts the remaining
                // decorations down.
                recyclerView.removeItemDecorationAt(0);
            }
            
            recyclerView.setAdapter(photoGalleryAdapter);
            
            // Re-enable animator
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            
        } else if (sizeChanged) {
            // Only item size changed, not span count
            Log.d(TAG, String.format("Thumbnail size changed: %d (spans=%d)", buttonSize, spanCount));
            
            // Clear cached views to force recreation with new size
            recyclerView.getRecycledViewPool().clear();
            
            // Force layout update by temporarily detaching adapter
            RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
            // Setting the adapter to null and back makes the RecyclerView create fresh holders.
            // Their constructors are the only place that applies calculatedThumbnailSize, so
            // existing holders would keep the old size.
            recyclerView.setAdapter(null);
            recyclerView.setAdapter(adapter);
        }
        
        // Calculate actual side padding to ensure content is centered
        int contentWidth = (spanCount * buttonSize) + (spacingPx * (spanCount + 1));
        // Example continued: 5*200 + 6*8 = 1048, so 32px remain and each side gets max(16, 16) =
        // 16px.
        int remainingSpace = containerWidth - contentWidth;
        
        // Center the content by distributing remaining space equally on both sides,
        // keeping at least the default padding
        int dynamicSidePadding = Math.max(defaultSidePadding, remainingSpace / 2);
        
        // Apply padding at the RecyclerView level, not as item decorations
        // This allows content to scroll under the borders while maintaining proper spacing
        recyclerView.setPadding(
            dynamicSidePadding,        // left
            topPadding + spacingPx,    // top
            dynamicSidePadding,        // right
            bottomPadding + spacingPx  // bottom
        );
        
        // Request a new layout pass after the change
        if (spanChanged || sizeChanged) {
            // Posted so the extra layout and invalidate run after the current layout pass has
            // finished, rather than inside it.
            recyclerView.post(this::requestLayoutOfRecyclerView);
        }
        
        // Log the calculation for debugging
        Log.d(TAG, String.format("Responsive Gallery: width=%d, spans=%d, thumbnailSize=%d, spacing=%d, sidePadding=%d", 
            containerWidth, spanCount, buttonSize, spacingPx, dynamicSidePadding));
    }


    /**
     * Asks the astrometry singleton to stop solving this image's UUID and changes the progress
     * label to "cancelling". The label is found through the UUID tag that onBindViewHolder puts on
     * each item's progress layout, so it changes only while that item is bound. The spinner is
     * hidden later, when the solver reports back through imageSolving.
     */
    private void cancelPlateSolve(@NonNull final PhotoGalleryModel photoGalleryModel) {
        SkyObjectImage skyObjectImage = photoGalleryModel.getSkyObjectImage();
        if (skyObjectImage != null) {
            String uuid = skyObjectImage.getUUID();
            SkySafariAppAstrometry skySafariAppAstrometry = SkySafariAppAstrometry.getInstance();
            skySafariAppAstrometry.cancelPlateSolve(uuid);
            View itemView = this.mainView.findViewWithTag(uuid);
            if (itemView != null) {
                SSTextView progText = itemView.findViewById(R.id.galleryImageSolveProgressText);
                if (progText != null) {
                    progText.setText(R.string.plate_solves_cancelling_solve);
                }
            }
        }
    }

    /**
     * Marks the image as displayed and saves it. onCenterPersisted then closes the gallery and
     * shows the image on the chart only if the save succeeded.
     */
    private void centerInSkyChart(@NonNull final PhotoGalleryModel photoGalleryModel) {
        final SkyObjectImage skyObjectImage = photoGalleryModel.getSkyObjectImage();
        if (skyObjectImage != null) {
            skyObjectImage.setDisplay(true);
            skyObjectImage.persistForUserData(e -> onCenterPersisted(skyObjectImage, e));
        }
    }

    /**
     * Creates a SortedList that show latest first.
     *
     * @param adapter the adapter that that needs to be notified when the sorted lists data changes
     * @return a sorted list
     */
    @NonNull
    private SortedList<PhotoGalleryModel> constructSortedList(@NonNull final PhotoGalleryAdapter adapter) {
        // The callback keeps SortedList positions and adapter positions in step. Every
        // notification is shifted by one while the import tile occupies adapter position 0.
        return new SortedList(PhotoGalleryModel.class, new SortedList.Callback<PhotoGalleryModel>() {

            // Example: with the import tile shown, sorted index 0 maps to adapter position 1.
            // Without the tile the two numbers are equal.
            private int adapterPosition(int sortedListPosition) {
                return sortedListPosition + (adapter.showImportButton ? 1 : 0);
            }

            @Override
            public boolean areContentsTheSame(PhotoGalleryModel oldItem, PhotoGalleryModel newItem) {
                // Delegates to PhotoGalleryModel.equals, which compares unique image IDs only. Two
                // models of the same image therefore count as unchanged here, even if a flag such
                // as favorite differs.
                return oldItem.equals(newItem);
            }

            @Override
            public boolean areItemsTheSame(PhotoGalleryModel item1, PhotoGalleryModel item2) {
                return Objects.equals(item1.getId(), item2.getId());
            }

            @Override
            public int compare(PhotoGalleryModel photoGalleryModel1, PhotoGalleryModel photoGalleryModel2) {
                // An equal UUID returns 0 before any date is looked at, so the same image never
                // gets two slots. A null UUID on both sides also counts as equal here.
                if (Objects.equals(photoGalleryModel1.getId(), photoGalleryModel2.getId())) {
                    return 0;
                }
                // Newest first, via mComparatorDate. When two capture times are the same, the UUID
                // string breaks the tie and a null UUID is treated as "", so an image with id "a"
                // sorts ahead of one with id "b".
                int res = mComparatorDate.compare(photoGalleryModel1, photoGalleryModel2);
                if (res != 0) {
                    return res;
                }
                String id1 = photoGalleryModel1.getId();
                String id2 = photoGalleryModel2.getId();
                return (id1 == null ? "" : id1).compareTo(id2 == null ? "" : id2);
            }

            @Override
            public void onChanged(int position, int count) {
                adapter.notifyItemRangeChanged(adapterPosition(position), count);
            }

            @Override
            public void onInserted(int position, int count) {
                adapter.notifyItemRangeInserted(adapterPosition(position), count);
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
                adapter.notifyItemMoved(adapterPosition(fromPosition), adapterPosition(toPosition));
            }

            @Override
            public void onRemoved(int position, int count) {
                adapter.notifyItemRangeRemoved(adapterPosition(position), count);
            }
        });
    }

    /**
     * Wraps the single model in a list so one image goes through the same confirmation dialog and
     * batch delete as a multi-selection.
     */
    private void deleteItem(@NonNull final PhotoGalleryModel photoGalleryModel) {
        ArrayList<PhotoGalleryModel> toDelete = new ArrayList<>();
        toDelete.add(photoGalleryModel);
        deleteItems(toDelete);
    }

    /**
     * Shows the activity indicator on the main thread, then decodes the full image on a new
     * single-thread executor. loadImageForEditing always posts openImageAdjustments back to the
     * main thread, and that call hides the indicator again even when decoding fails.
     */
    private void editImage(@NonNull final PhotoGalleryModel photoGalleryModel) {
        final SkyObjectImage skyObjectImage = photoGalleryModel.getSkyObjectImage();
        if (skyObjectImage == null) {
            return;
        }

        // Show loader immediately
        if (getActivity() instanceof SkySafariActivity) {
            ((SkySafariActivity) getActivity()).showActivity(true);
        }

        // Load bitmap on background thread
        Executors.newSingleThreadExecutor().execute(() -> {
            loadImageForEditing(skyObjectImage);
        });
    }

    /**
     * Keeps the models whose favorite flag is set, in input order. The input list is left
     * unchanged.
     */
    private List<PhotoGalleryModel> filterFavorites(List<PhotoGalleryModel> photoGalleryList) {
        List<PhotoGalleryModel> filteredList = new ArrayList<>();
        for (PhotoGalleryModel photoGalleryModel : photoGalleryList) {
            if (photoGalleryModel.isFavorite()) {
                filteredList.add(photoGalleryModel);
            }
        }
        return filteredList;
    }

    /**
     * Check if there are any images that have google media IDs but no URIs
     * These are potential SAF recovery candidates
     */
    private boolean hasUnmatchedImages() {
        for (SkyObjectImage skyObjectImage : UserData.currentUserData().getSkyObjectImages()) {
            String googleMediaID = skyObjectImage.getGoogleMediaID();
            if (googleMediaID != null && !googleMediaID.startsWith("content://media/picker/")) {
                if (skyObjectImage.getGoogleMediaUri() == null) {
                    return true;
                }
            }
        }
        return false;
    }

    static void displayImageInSkyChart(SkyObjectImage skyObjectImage) {
        SkySafariActivityUserImages.displaySkyObjectImageInSkyChart(skyObjectImage);
    }

    /**
     * On a save error nothing happens. On success the fragment stack is popped back to its root
     * right away, and the chart display runs 500ms later on the main looper.
     */
    static void onCenterPersisted(SkyObjectImage skyObjectImage, final ParseException e) {
        if (e != null) {
            return;
        }

        final long delayMs = 500L;
        new Handler(Looper.getMainLooper()).postDelayed(() -> displayImageInSkyChart(skyObjectImage), delayMs);
        CommonFragment.popToFragmentNamed(null);
    }

    /**
     * Broadcasts the image update key to every registered user-data listener. This fragment's own
     * handleDataEvent then reloads the gallery if it is still registered.
     */
    static void notifyDataUpdated() {
        // Notify listeners that the image data changed
        UserData.currentUserData().callAllDataListenersWithKey(SkyObjectImage.getDataUpdateKey());
    }

    static void notifyDataUpdatedAfterSafPrompt() {
        // Notify listeners that the image data changed
        UserData.currentUserData().callAllDataListenersWithKey(SkyObjectImage.getDataUpdateKey());
    }

    /**
     * The index must match the order in which showImportSourceDialog adds its first four options:
     * AstroBin, photo library, remote URL, local file. Any other value falls through and does
     * nothing; index 4 is handled before this is called.
     */
    private void launchImportActivity(int which) {
        switch (which) {
            case 0:
                // AstroBin
                ImportFromAstroBinHelperFragment importFragment = new ImportFromAstroBinHelperFragment();
                importFragment.initializeWithRootFragmentName(PhotoGalleryFragment.class.getName());
                CommonFragment.addFragment(importFragment, R.id.mainContentView);
                break;

            case 1:
                // Photo Library
                SkySafariActivity.currentInstance.launchPhotoPicker();
                break;

            case 2:
                // Remote URL
                ImportFromURLHelperFragment urlFragment = new ImportFromURLHelperFragment();
                urlFragment.initializeWithRootFragmentName(PhotoGalleryFragment.class.getName());
                CommonFragment.addFragment(urlFragment, R.id.mainContentView);
                break;

            case 3:
                // Local File
                SkySafariActivity.currentInstance.launchFilePicker();
                break;
        }
    }

    /**
     * Adjusts the number of columns and the side padding so that columns of
     * thumbnail size plus item padding fit the recycler view's width.
     */
    private void recreateGridLayoutManager() {
        // Force a layout pass if needed
        recyclerView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        
        int recyclerViewWidth = recyclerView.getWidth();
        
        int desiredColumnWidthPx = getResources().getDimensionPixelSize(R.dimen.gallery_thumbnail_size) + getResources().getDimensionPixelSize(R.dimen.gallery_item_padding) * 2;

        if (recyclerViewWidth == 0) {
            recyclerViewWidth = recyclerView.getMeasuredWidth();
        }

        int spanCount = recyclerViewWidth / desiredColumnWidthPx;
        // At least one column, even when the view is narrower than a single column.
        spanCount = spanCount < 1 ? 1 : spanCount;

        int adjustedColumnWidth = recyclerViewWidth / spanCount;

        // Calculate spacing to center the grid
        int totalItemWidth = desiredColumnWidthPx * spanCount;
        int extraSpace = recyclerViewWidth - totalItemWidth; // leftover pixels
        int sideSpacing = extraSpace / 2;                   // half on each side

        GridLayoutManager newGridLayoutManager = new GridLayoutManager(getActivity(), spanCount);

        recyclerView.setLayoutManager(newGridLayoutManager);

        recyclerView.setPadding (sideSpacing, 0, sideSpacing, 0);
    }

    /**
     * Recreates the grid layout manager after a short delay
     */
    private void recreateGridLayoutManagerAfterDelay() {
        // The 10ms delay lets a pending layout pass run first, so the width read inside
        // recreateGridLayoutManager is current.
        if(recyclerView != null) {
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    recreateGridLayoutManager();
                }
            }, 10);
        }
    }

    /**
     * Recreates the grid layout manager once a global layout gives the recycler view a width
     */
    private void recreateGridLayoutManagerOnLayoutChange() {
        // The listener stays attached through any layout that reports a zero width. It removes
        // itself on the first pass with a positive width, so the grid is rebuilt only once.
        if (recyclerView != null) {
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The field can be null again if the view has been torn down by the
                            // time a global layout fires.
                            if (recyclerView == null) {
                                return;
                            }
                            int width = recyclerView.getWidth();
                            if (width > 0) {
                                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                recreateGridLayoutManager();
                            } else {
                                Log.d(TAG, "Can't layout recyclerView yet because it's width is 0");
                            }
                        }
                    }
            );
        }
    }

    /**
     * Called from creation, resume, data events, deletes and restores. Each call starts its own
     * single-thread executor, so loads can overlap; each one posts its own applyLoadedPhotos. The
     * selection toolbar is updated right away, before the load finishes.
     */
    private void refreshPhotos(@Nullable final CompletionHandler completionHandler) {
        // Show activity indicator only when the unfiltered photos haven't yet been populated
        if (unfilteredPhotos == null || unfilteredPhotos.isEmpty()) {
            // Only the first load, or a load after everything was removed, shows the indicator.
            // applyLoadedPhotos hides it again.
            SkySafariActivity.currentInstance.showActivity(true);
        }

        // Execute the image load on a background thread
        Executors.newSingleThreadExecutor().execute(() -> loadPhotosInBackground(completionHandler));
        updateUIAfterSelectionsChanged();
    }

    private void refreshPhotosWithCurrentScopeAndSearchString() {
        // Falls back to the All tab when the tab layout is not there.
        refreshPhotosWithScope (mTabLayout == null ? TAB_ALL : mTabLayout.getSelectedTabPosition());
    }

    /**
     * Requires unfilteredPhotos to be non-null. The scope picks models by flag or capture time,
     * and a second pass drops any model without a media URI, so filteredPhotos never holds an
     * image the grid cannot show.
     */
    private void refreshPhotosWithScope(int scope) {
        List<PhotoGalleryModel> tempFilteredPhotos = new ArrayList<>();

        if (scope != TAB_ALL) {
            // The cutoff is computed once per call, so every model is compared against the same
            // instant.
            ZonedDateTime twelveHoursAgo = ZonedDateTime.now().minusHours(12);
            for (PhotoGalleryModel photoGalleryModel : unfilteredPhotos) {
                if (scope == TAB_FAVORITES && photoGalleryModel.isFavorite()) {
                    tempFilteredPhotos.add(photoGalleryModel);
                } else if (scope == TAB_DISPLAYED && photoGalleryModel.isDisplayed()) {
                    // Show displayed images in the "Displayed" tab
                    tempFilteredPhotos.add(photoGalleryModel);
                } else if (scope == TAB_RECENT && photoGalleryModel.getDate().isAfter(twelveHoursAgo)) {
                    // Keep recent filter for images captured in last 12 hours
                    tempFilteredPhotos.add(photoGalleryModel);
                }
            }
        } else {
            tempFilteredPhotos.addAll(unfilteredPhotos);
        }

        // Cleared in place rather than reassigned, so every holder of this list reference sees the
        // new contents.
        filteredPhotos.clear();

        for (PhotoGalleryModel photoGalleryModel : tempFilteredPhotos) {
            if (photoGalleryModel.getGoogleMediaUri() != null) {
                filteredPhotos.add(photoGalleryModel);
            }
        }
    }
    /**
     * Creates a MediaStore image row under GALLERY_RELATIVE_LOCATION, then writes the bitmap into
     * it at quality 95. Any IOException, including a null row URI, a null output stream or a
     * failed compress, deletes the row again when one was created and rethrows. On success the new
     * content URI is returned.
     */
    public static Uri saveBitmapToPhoneGallery (Context context, Bitmap bitmapImage, Bitmap.CompressFormat compressFormat, String mimeType, String displayName) throws IOException {
        Uri uri = null;
        try {
            // Insert a new MediaStore record under the gallery's relative path
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
            values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
            values.put(MediaStore.Images.Media.RELATIVE_PATH, GALLERY_RELATIVE_LOCATION);

            ContentResolver resolver = context.getContentResolver();
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            // insert returns null when the provider refuses the row. Turning that into an
            // IOException sends it through the same cleanup-and-rethrow path.
            if (uri == null) {
                throw new IOException("Failed to create new MediaStore record");
            }

            // The output stream is closed by try-with-resources before the catch block runs, both
            // on success and on failure.
            try (OutputStream out = resolver.openOutputStream(uri)) {
                if (out != null) {
                    if (!bitmapImage.compress(compressFormat, 95, out)) {
                        throw new IOException("Failed to save bitmap");
                    }
                } else {
                    throw new IOException("Failed to open output stream");
                }
            }
        } catch (IOException e) {
            if (uri != null) {
                // Clean up if something goes wrong
                context.getContentResolver().delete(uri, null, null);
            }
            throw e;
        }

        return uri;
    }

    /**
     * The tag lookup finds the progress layout that onBindViewHolder tagged with this UUID. Null
     * or empty UUIDs return early, because the view tree may hold untagged views. Showing it also
     * resets the label to "plate solving", replacing a "cancelling" label left from an earlier
     * cancel.
     */
    private void setPlateSolveActivityVisibilityForImage(String uuid, boolean visible) {
        if (uuid == null || uuid.isEmpty()) {
            return;
        }
        View solveActivityView = mainView.findViewWithTag(uuid);
        if (solveActivityView != null) {
            solveActivityView.setVisibility(visible ? View.VISIBLE : View.GONE);
            SSTextView progText = solveActivityView.findViewById(R.id.galleryImageSolveProgressText);
            if (visible) {
                if (progText != null) {
                    progText.setText(R.string.plate_solving);
                }
            }
        }
    }

    private void shareItem(@NonNull final PhotoGalleryModel photoGalleryModel) {
        ArrayList<PhotoGalleryModel> toShare = new ArrayList<>();
        toShare.add(photoGalleryModel);
        shareItems(toShare);
    }

    /**
     * Builds the long-press menu from the image's current state. position is a SortedList index,
     * not an adapter position, and the favorite and display handlers add one for the import tile
     * themselves. A null model or a model without an image shows no menu.
     */
    private void showContextMenuForImage(View anchorView, @Nullable final PhotoGalleryModel photoGalleryModel, final int position) {
        if (photoGalleryModel == null || photoGalleryModel.getSkyObjectImage() == null) {
            return;
        }

        final SkyObjectImage skyObjectImage = photoGalleryModel.getSkyObjectImage();
        PopupMenu popupMenu = new PopupMenu(getContext(), anchorView);
        popupMenu.inflate(R.menu.photo_gallery_context_menu);

        // Update menu item text based on current state
        MenuItem favoriteItem = popupMenu.getMenu().findItem(R.id.action_toggle_favorite);
        // The favorite entry is titled for the action it will perform, so a favorite image offers
        // "un-favorite".
        if (skyObjectImage.isFavorite()) {
            favoriteItem.setTitle(R.string.photo_gallery_un_favorite);
        } else {
            favoriteItem.setTitle(R.string.photo_gallery_favorite);
        }

        MenuItem displayItem = popupMenu.getMenu().findItem(R.id.action_toggle_display);
        MenuItem centerItem = popupMenu.getMenu().findItem(R.id.action_center_in_sky);
        MenuItem plateSolveItem = popupMenu.getMenu().findItem(R.id.action_plate_solve);
        MenuItem cancelPlateSolveItem = popupMenu.getMenu().findItem(R.id.action_cancel_plate_solve);

        // Hide display and center options if image has no angular size
        if (skyObjectImage.getWidthRadians() > 0.0 && skyObjectImage.getHeightRadians() > 0.0) {
            // Update display menu item text
            if (skyObjectImage.isDisplay()) {
                displayItem.setTitle(R.string.photo_gallery_dont_display_in_sky);
            } else {
                displayItem.setTitle(R.string.photo_gallery_display_in_sky);
            }
            displayItem.setVisible(true);

            // Show center option when image import or camera control is supported
            boolean showCenter = SkySafariApp.DOES_IMAGE_IMPORT || SkySafariApp.DOES_CAMERA_CONTROL;
            centerItem.setVisible(showCenter);

            // Hide plate solve options for images that already have an angular size
            plateSolveItem.setVisible(false);
            cancelPlateSolveItem.setVisible(false);
        } else {
            // Hide display and center options for images without angular size
            displayItem.setVisible(false);
            centerItem.setVisible(false);

            // Show plate solve options only if image import is supported
            if (SkySafariApp.DOES_IMAGE_IMPORT) {
                // While this image is being solved, the menu offers cancel instead of solve, so
                // only one of the two is ever visible.
                boolean isCurrentlySolving = SkySafariAppAstrometry.getInstance().currentlySolvingImage(photoGalleryModel.skyObjectImage);
                plateSolveItem.setVisible(!isCurrentlySolving);
                cancelPlateSolveItem.setVisible(isCurrentlySolving);
            } else {
                plateSolveItem.setVisible(false);
                cancelPlateSolveItem.setVisible(false);
            }
        }

        // Every listed menu ID is consumed and returns true. Unknown IDs return false so the popup
        // handles them itself.
        popupMenu.setOnMenuItemClickListener(item -> {
            int itemId = item.getItemId();

            if (itemId == R.id.action_toggle_favorite) {
                toggleFavorite(photoGalleryModel, position);
                return true;
            } else if (itemId == R.id.action_toggle_display) {
                toggleDisplay(photoGalleryModel, position);
                return true;
            } else if (itemId == R.id.action_center_in_sky) {
                centerInSkyChart(photoGalleryModel);
                return true;
            } else if (itemId == R.id.action_plate_solve) {
                startPlateSolve(photoGalleryModel);
                return true;
            } else if (itemId == R.id.action_cancel_plate_solve) {
                cancelPlateSolve(photoGalleryModel);
                return true;
            } else if (itemId == R.id.action_share) {
                shareItem(photoGalleryModel);
                return true;
            } else if (itemId == R.id.action_view) {
                viewImage(photoGalleryModel);
                return true;
            } else if (itemId == R.id.action_edit) {
                editImage(photoGalleryModel);
                return true;
            } else if (itemId == R.id.action_delete) {
                deleteItem(photoGalleryModel);
                return true;
            }

            return false;
        });

        popupMenu.show();
    }

    /**
     * Does nothing when import is unsupported, and shows the premium warning in the lite build
     * without a subscription. The recovery option is appended fifth only when unmatched MediaStore
     * images exist and the user has not been prompted before.
     */
    private void showImportSourceDialog() {
        if (!SkySafariApp.DOES_IMAGE_IMPORT) {
            return;
        }
        if (SkySafariApp.SKY_SAFARI_LITE && !SubscriptionsFragment.hasPremiumSubscription()) {
            UtilityPremium.showPremiumContentWarning();
            return;
        }

        // Computed once while building the dialog. The click handler uses this captured value, so
        // the option's index stays valid even if the state changes while the dialog is open.
        boolean shouldRecover = hasUnmatchedImages() && !ImagePersistenceManager.hasBeenPromptedForSAFRecovery(getActivity());
        ArrayList<String> options = new ArrayList<>();
        options.add(getString(R.string.import_source_astrobin));
        options.add(getString(R.string.import_source_photo_library));
        options.add(getString(R.string.import_source_remote_url));
        options.add(getString(R.string.import_source_local_file));
        if (shouldRecover) {
            options.add(getString(R.string.image_recovery_import_option));
        }

        final CharSequence[] items = options.toArray(new CharSequence[0]);

        SSAlertDialogBuilder showMenuBuilder = new SSAlertDialogBuilder(getContext())
                .setTitle(R.string.import_source_dialog_title)
                .setItems(items, (dialog, which) -> {

                    Log.d(TAG, "Import source selected: " + items[which]);

                    // SAF recovery option is the last item
                    if (shouldRecover && which == 4) {
                        // Show the SAF recovery dialog with cached candidates
                        showSAFRecoveryDialog(new ArrayList<>(cachedSAFCandidates));
                        return;
                    }

                    launchImportActivity(which);
                });

        showMenuBuilder.show();
    }

    /**
     * Whatever way the dialog closes, the showing flag is cleared, so the background load can
     * prompt again later. A missing activity clears it at once. Only Skip marks the user as
     * prompted; dismissing the dialog by cancel does not.
     */
    private void showSAFRecoveryDialog(List<SkyObjectImage> candidates) {
        if (getActivity() == null) {
            safRecoveryDialogShowing = false;
            return;
        }

        SSAlertDialogBuilder showMenuBuilder = new SSAlertDialogBuilder(getActivity());
        showMenuBuilder.setTitle(R.string.image_recovery_title);
        showMenuBuilder.setMessage(R.string.image_recovery_message);
        showMenuBuilder.setPositiveButton(R.string.image_recovery_select_folder, (dialog, which) -> {
            safRecoveryDialogShowing = false;
            // Clearing attempted lets a later background load run an automatic recovery again with
            // a persisted folder. In-progress is set before the picker opens, so a load running
            // meanwhile starts no second recovery.
            safRecoveryAttempted = false;
            Uri initialUri = ImagePersistenceManager.buildInitialUri(ImagePersistenceManager.kSkySafariImagesRelativePath);

            // Mark recovery as in progress
            safRecoveryInProgress = true;

            // A null tree URI means the picker was dismissed. In-progress is then cleared here,
            // because no recovery will run to clear it.
            SkySafariActivity.currentInstance.launchSAFRecoveryPicker(initialUri, treeUri -> {
                if (treeUri != null) {
                    // Start recovery on background thread
                    Executors.newSingleThreadExecutor().execute(() -> {
                        recoverFromSafTreeInBackground(treeUri, candidates);
                    });
                } else {
                    // User cancelled picker
                    safRecoveryInProgress = false;
                }
            });

        });
        showMenuBuilder.setNegativeButton(R.string.image_recovery_skip, (dialog, which) -> {
            safRecoveryDialogShowing = false; // Reset flag when user skips
            ImagePersistenceManager.setPromptedForSAFRecovery(getActivity());
        });
        showMenuBuilder.setOnCancelListener(dialog -> safRecoveryDialogShowing = false); // Reset flag when dialog is cancelled
        showMenuBuilder.show();
    }

    /**
     * Shows the spinner on the bound item before the solve starts, so progress is visible before
     * the first solver callback arrives.
     */
    private void startPlateSolve(@NonNull final PhotoGalleryModel photoGalleryModel) {
        SkyObjectImage skyObjectImage = photoGalleryModel.getSkyObjectImage();
        if (skyObjectImage == null) {
            return;
        }
        setPlateSolveActivityVisibilityForImage(photoGalleryModel.getUUID(), true);
        SkySafariAppAstrometry skySafariAppAstrometry = SkySafariAppAstrometry.getInstance();
        skySafariAppAstrometry.solveSkyObjectImage(skyObjectImage);
    }

    /**
     * Flips the flag locally and saves it. The item's badge and the chart are updated only in
     * onDisplayPersisted, after the save reports success.
     */
    private void toggleDisplay(@NonNull final PhotoGalleryModel photoGalleryModel, final int position) {
        final SkyObjectImage skyObjectImage = photoGalleryModel.getSkyObjectImage();
        if (skyObjectImage == null) {
            return;
        }

        // Toggle display state
        skyObjectImage.setDisplay(!skyObjectImage.isDisplay());

        // Save to backend and update UI after save completes
        skyObjectImage.persistForUserData(e -> onDisplayPersisted(position, skyObjectImage, e));
    }

    /**
     * Saved with saveEventually, so the badge is updated at once without waiting for the server.
     * The data index is shifted by one for the import tile to find the bound holder. An item
     * scrolled off screen has no holder and is refreshed at its next bind.
     */
    private void toggleFavorite(@NonNull final PhotoGalleryModel photoGalleryModel, final int position) {
        SkyObjectImage skyObjectImage = photoGalleryModel.getSkyObjectImage();
        if (skyObjectImage != null) {
            // Toggle favorite state
            skyObjectImage.setFavorite(!skyObjectImage.isFavorite());

            // Save to backend
            skyObjectImage.saveEventually();

            // Update the favorite mark on the item
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(photoGalleryAdapter.showImportButton ? position + 1 : position);
            if (viewHolder instanceof PhotoGalleryAdapter.GalleryViewHolder) {
                PhotoGalleryAdapter.GalleryViewHolder gvh = (PhotoGalleryAdapter.GalleryViewHolder) viewHolder;
                if (skyObjectImage.isFavorite()) {
                    gvh.showFavoriteBadge();
                } else {
                    gvh.hideFavoriteBadge();
                }
            }

            // Only remove from current view if we're on the Favorites tab
            if (mTabLayout.getSelectedTabPosition() == TAB_FAVORITES) {
                refreshPhotosWithCurrentScopeAndSearchString();
                photoGalleryAdapter.replaceAll(filteredPhotos);
            }
        }
    }

    /**
     * Asks the solver whether this UUID is being solved right now and shows or hides the item's
     * spinner to match.
     */
    private void updatePlateSolveActivityForImage(String uuid) {
        boolean currentlySolvingImageID = SkySafariAppAstrometry.getInstance().currentlySolvingImageWithID(uuid);
        setPlateSolveActivityVisibilityForImage(uuid, currentlySolvingImageID);
    }

    /**
     * Opens the detail screen on top of the gallery in the main content area. Models without an
     * image are ignored.
     */
    private void viewImage(@NonNull final PhotoGalleryModel photoGalleryModel) {
        SkyObjectImage skyObjectImage = photoGalleryModel.getSkyObjectImage();
        if (skyObjectImage == null) {
            return;
        }

        ImageDetailFragment imageDetailFragment = new ImageDetailFragment();
        imageDetailFragment.initializeWithSkyObjectImage(skyObjectImage);
        CommonFragment.addFragment(imageDetailFragment, R.id.mainContentView);
    }

    /**
     * pos indexes filteredPhotos, not the adapter, so callers must not count the import tile.
     * Unlike deleteItems there is no confirmation. Images already flagged deleted are skipped. The
     * method returns true in every case, before the delete callback runs.
     */
    public boolean deleteItem(int pos) {

        final PhotoGalleryModel photoGalleryModel = filteredPhotos.get(pos);

        SkyObjectImage skyObjectImage = photoGalleryModel.getSkyObjectImage();
        if (!skyObjectImage.getDeleted()) {
            // Display activity indicator while waiting for callback
            SkySafariActivity.currentInstance.showActivity(true);
            UserData.currentUserData().removeObject(skyObjectImage, new DeleteCallback() {
                @Override
                public void done(@Nullable ParseException e) {
                    // Remove activity indicator
                    SkySafariActivity.currentInstance.showActivity(false);

                    // Refresh photo gallery
                    if (e == null) {
                        // On success the whole gallery reloads instead of removing one item, so
                        // filteredPhotos and the adapter are rebuilt from user data.
                        refreshPhotos(null);
                    } else {
                        String title = getString(R.string.photogallery_delete_image_title);
                        String message = getString(R.string.photogallery_unable_to_delete_image);
                        message += "\n\n" + e.getLocalizedMessage();
                        Utility.showAlert(PhotoGalleryFragment.this.getActivity(), title, message, null);
                    }
                }
            });
        }

        return true;
    }

    /**
     * The images are collected before the dialog opens and are removed only on the positive
     * button. On success the models leave the SortedList at once, select mode is closed, and a
     * full reload follows. On failure a singular or plural title is shown with the error text.
     */
    void deleteItems(final ArrayList<PhotoGalleryModel> photoGalleryModelList) {
        ArrayList<SkyObjectImage> skyObjectImages = new ArrayList<>();
        for (PhotoGalleryModel photoGalleryModel : photoGalleryModelList) {
            skyObjectImages.add(photoGalleryModel.skyObjectImage);
        }
        String message;
        if (photoGalleryModelList.size() == 1) {
            message = getString(R.string.photogallery_delete_this_photo);
        } else {
            // The format string takes the count, for example 3 for three selected photos.
            message = String.format(getString(R.string.photogallery_delete_these_n_photos), photoGalleryModelList.size());
        }
        Utility.showAlertOKCancel(getContext(), message, null, getString(R.string.generic_app_delete), getString(R.string.generic_app_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (i == DialogInterface.BUTTON_POSITIVE) {
                            SkySafariActivity.currentInstance.showActivity(true);
                            UserData.currentUserData().removeObjects(skyObjectImages, new DeleteCallback() {
                                @Override
                                public void done(@Nullable ParseException e) {
                                    SkySafariActivity.currentInstance.showActivity(false);
                                    if (e == null) {
                                        // Removed from the adapter straight away so the grid
                                        // updates before the background reload finishes.
                                        photoGalleryAdapter.remove(photoGalleryModelList);
                                        if (selectMode) {
                                            toggleSelectMode();
                                        }
                                        // Update gallery
                                        refreshPhotos(null);
                                    } else {
                                        String title = getString(R.string.imagedetail_unable_to_delete_image);
                                        if (photoGalleryModelList.size() > 1) {
                                            title = getString(R.string.photo_gallery_unable_to_delete_images);
                                        }
                                        Utility.showAlert(PhotoGalleryFragment.this.getActivity(), title, e.getLocalizedMessage(), null);
                                    }
                                }
                            });
                        }
                    }
                });
    }

    void deleteSelectedItems() {
        ArrayList<PhotoGalleryModel> photoGalleryModelList = photoGalleryAdapter.getSelectedItemList();

        deleteItems(photoGalleryModelList);
    }

    /**
     * Returns true whenever select mode is on, so the caller treats the back press as handled even
     * while the confirmation dialog stays open. Only the dialog's positive button leaves select
     * mode for a large selection. Outside select mode it returns false.
     */
    public boolean handleBackPressed() {
        if (selectMode) {
            int selectionCount = numberOfSelections();
            if (selectionCount > LARGE_SELECTION_THRESHOLD) {
                // Show confirmation dialog for large selections
                String title = getString(R.string.photogallery_cancel_selection_title);
                String message = String.format(getString(R.string.photogallery_cancel_selection_message), selectionCount);

                Utility.showAlertOKCancel(getContext(), title, message,
                        getString(R.string.generic_app_cancel_selection),
                        getString(R.string.generic_app_keep_selection),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (i == DialogInterface.BUTTON_POSITIVE) {
                                    toggleSelectMode();
                                }
                            }
                        });
                return true;
            } else {
                // Small selection - cancel without confirmation
                toggleSelectMode();
                return true;
            }
        }
        return false; // Back press not handled here
    }

    @Override
    public void handleDataEvent(String dataKey) {
        // Only the image update key triggers a reload; other keys are ignored.
        if (dataKey.equals(SkyObjectImage.getDataUpdateKey())) {
            refreshPhotos(null);
        }
    }

    /**
     * Progress callback: runs the interface's default handling, then syncs the item's spinner with
     * the solver state.
     */
    @Override
    public void imageSolving(String identifier, int numerator, int denominator, String errorMessage) {
        ImageSolveListener.super.imageSolving(identifier, numerator, denominator, errorMessage);
        updatePlateSolveActivityForImage(identifier);
    }

    /**
     * Completion callback. It does nothing once the fragment is detached. The image name is looked
     * up among the loaded objects only for the report. A failed solve may show the index-files
     * alert instead of a report. The grid is then re-filtered, because a solve can change angular
     * size and display state.
     */
    @Override
    public void imageSolving(String identifier, ImageSolveListener.Solution solution, Exception error) {
        if (!this.isAdded() || getActivity() == null) {
            return;
        }
        SkyObjectImage skyObjectImage = SkyObjectImageArrayMgr.getArrayMgrForCurrentUser().findWithIdentifierInLoadedobjects(identifier);
        String skyObjectImageName = null;
        if (skyObjectImage != null) {
            skyObjectImageName = skyObjectImage.getTargetName();
        }
        SkySafariAppAstrometry skySafariAppAstrometry = SkySafariAppAstrometry.getInstance();
        if (solution != null && solution.solved) {
            skySafariAppAstrometry.reportSolution(getActivity(), solution, error, skyObjectImageName);
        } else {
            // When the alert is shown it replaces the failure report, so the user sees only one
            // dialog.
            if (skySafariAppAstrometry.showAdditionalIndexFilesAlertIfNeeded(getActivity(), null)) {
                // An alert has already been shown. Nothing more to do with this solution.
            } else {
                skySafariAppAstrometry.reportSolution(getActivity(), solution, error, skyObjectImageName);
            }
        }

        updatePlateSolveActivityForImage(identifier);

        // Re-filter the photo gallery
        refreshPhotosWithCurrentScopeAndSearchString();
        photoGalleryAdapter.replaceAll(filteredPhotos);
    }

    /**
     * Posted from the responsive layout code, so it runs after the RecyclerView has taken the new
     * manager, padding or adapter.
     */
    void requestLayoutOfRecyclerView() {
        recyclerView.requestLayout();
        recyclerView.invalidate();
    }

    /**
     * Runs on the main thread after the background decode. The loader is always hidden first, so a
     * failed decode does not leave it showing. A null bitmap shows a toast instead of opening the
     * editor.
     */
    void openImageAdjustments(Bitmap loadedBitmap, SkyObjectImage skyObjectImage) {
        // Hide loader
        if (getActivity() instanceof SkySafariActivity) {
            ((SkySafariActivity) getActivity()).showActivity(false);
        }

        // Check if bitmap loaded successfully
        if (loadedBitmap == null) {
            Toast.makeText(getContext(), "Unable to load image for editing", Toast.LENGTH_SHORT).show();
            return;
        }

        ImageAdjustmentsFragment imageAdjustmentsFragment = new ImageAdjustmentsFragment();
        imageAdjustmentsFragment.skyObjectImage = skyObjectImage;
        imageAdjustmentsFragment.imageBitmap = loadedBitmap;
        imageAdjustmentsFragment.rootFragmentName = PhotoGalleryFragment.class.getName();
        CommonFragment.addFragment(imageAdjustmentsFragment, R.id.mainContentView);
    }

    /**
     * Runs on a worker thread. Any failure, including a missing URI, a permission error or a
     * decode error, leaves the bitmap null. The result is always posted to openImageAdjustments on
     * the main thread.
     */
    void loadImageForEditing(SkyObjectImage skyObjectImage) {
        Bitmap loadedBitmap = null;
        try {
            Uri mediaUri = skyObjectImage.getGoogleMediaUri();
            if (mediaUri != null) {
                // Try to load the image
                ContentResolver contentResolver = getContext().getContentResolver();

                // Request persistent permission for photo picker URIs
                if (mediaUri.toString().startsWith("content://media/picker/")) {
                    try {
                        contentResolver.takePersistableUriPermission(mediaUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } catch (SecurityException e) {
                        Log.w(TAG, "Could not take persistent permission: " + e.getMessage());
                    }
                }

                InputStream inputStream = contentResolver.openInputStream(mediaUri);
                if (inputStream != null) {
                    try {
                        // Decodes the full-size image, not the thumbnail, and the stream is closed
                        // in finally even when decoding throws.
                        loadedBitmap = BitmapFactory.decodeStream(inputStream);
                    } finally {
                        inputStream.close();
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error loading image for edit: ", e);
        }


        final Bitmap loadedBitmapForFinalization = loadedBitmap;
        new Handler(Looper.getMainLooper()).post(() -> openImageAdjustments(loadedBitmapForFinalization, skyObjectImage));
    }

    /**
     * Reacts only to width changes, and only to a positive width. A height change, for example
     * when the toolbars switch, does not recompute the grid.
     */
    void onRecyclerLayoutChanged(View v, int left, int top, int right, int bottom,
            int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int width = right - left;
        int oldWidth = oldRight - oldLeft;

        // If width changed, recalculate layout
        if (width != oldWidth && width > 0) {
            calculateAndApplyResponsiveLayout();
        }
    }

    /**
     * Completion for a recovery started from the persisted folder. The in-progress flag is always
     * cleared. Only a non-zero recovered count marks the user as prompted and posts a data update,
     * which reloads the gallery.
     */
    void onSafRecoveryFinished(Context context, int recoveredCount, int failedCount) {
        safRecoveryInProgress = false;
        if (recoveredCount > 0) {
            ImagePersistenceManager.setPromptedForSAFRecovery(context);
            new Handler(Looper.getMainLooper()).post(PhotoGalleryFragment::notifyDataUpdated);
        }
    }

    /**
     * Used by the background load when a folder was granted earlier. Recovery runs with that
     * folder, with no dialog or picker.
     */
    void recoverFromSafTree(Context context, Uri treeUri, ArrayList<SkyObjectImage> candidates) {
        ImagePersistenceManager imagePersistenceManager = new ImagePersistenceManager();
        imagePersistenceManager.recoverImagesFromSAFTree(context, treeUri, candidates, (recoveredCount, failedCount) -> {
            onSafRecoveryFinished(context, recoveredCount, failedCount);
        });
    }

    void showSafRecoveryDialogFor(ArrayList<SkyObjectImage> candidates) {
        showSAFRecoveryDialog(candidates);
    }

    /**
     * Main-thread half of a load. The new list replaces unfilteredPhotos, is filtered for the
     * current tab, and is merged into the adapter. The completion handler, when given, is always
     * called with true.
     */
    void applyLoadedPhotos(ArrayList<PhotoGalleryModel> photoGalleryModels, CompletionHandler completionHandler) {
        // Remove activity indicator
        SkySafariActivity.currentInstance.showActivity(false);

        // Add image to photo gallery
        unfilteredPhotos = photoGalleryModels;
        refreshPhotosWithCurrentScopeAndSearchString();

        photoGalleryAdapter.replaceAll(filteredPhotos);

        if (completionHandler != null) {
            completionHandler.done(true);
        }
    }

    /**
     * Runs off the main thread. It splits the stored images into photo-picker and MediaStore
     * images, resolves the MediaStore ones with one query, starts restores and folder recovery for
     * those still unresolved, and builds one model per unique UUID that has a URI. With no stored
     * images, an empty list is posted.
     */
    void loadPhotosInBackground(@Nullable final CompletionHandler completionHandler) {
        final ArrayList<PhotoGalleryModel> photoGalleryModels = new ArrayList<>();
        ArrayList<SkyObjectImage> loadedObjects = UserData.currentUserData().getSkyObjectImages();
        Log.i(TAG, "=== refreshPhotos: loadedObjects count=" + loadedObjects.size() + " ===");
        for (SkyObjectImage o : loadedObjects) {
            Log.i(TAG, "  loadedObjects item: uuid=" + o.getUUID() + " mediaID=" + o.getGoogleMediaID());
        }
        if (loadedObjects.size() > 0) {
            // Separate images by source
            ArrayList<SkyObjectImage> mediaStoreImages = new ArrayList<SkyObjectImage>();
            ArrayList<SkyObjectImage> photoPickerImages = new ArrayList<SkyObjectImage>();

            for (SkyObjectImage skyObjectImage : loadedObjects) {
                String googleMediaID = skyObjectImage.getGoogleMediaID();
                // Images with a null media ID go into neither group, get no URI here, and so never
                // reach the gallery.
                if (googleMediaID != null) {
                    // A picker ID is itself a content URI, so it is parsed directly without any
                    // query.
                    if (googleMediaID.startsWith("content://media/picker/")) {
                        photoPickerImages.add(skyObjectImage);
                        skyObjectImage.setGoogleMediaUri(Uri.parse(googleMediaID));
                        Log.d(TAG, "Photo picker image: " + skyObjectImage.getUUID());
                    } else {
                        mediaStoreImages.add(skyObjectImage);
                        Log.d(TAG, "MediaStore image: " + skyObjectImage.getUUID());
                    }
                }
            }
            Log.i(TAG, "MediaStore images: " + mediaStoreImages.size());
            Log.i(TAG, "Photo picker images: " + photoPickerImages.size());

            // Query MediaStore for traditional images
            ContentResolver contentResolver = SkySafariActivity.currentActivity.getContentResolver();
            String[] projection = new String[]{MediaStore.Images.Media._ID};
            // Built as an IN clause with one "?" per ID. Example: three IDs give "_id IN (?,?,?)"
            // after the trailing comma is removed below.
            String selection = MediaStore.Images.Media._ID + " IN (";
            ArrayList<String> selectionArgs = new ArrayList<>();

            for (SkyObjectImage skyObjectImage : mediaStoreImages) {
                String uuid = skyObjectImage.getGoogleMediaDocumentID();
                // Null or empty document IDs add no placeholder, so they cannot produce an empty
                // IN clause.
                if (uuid != null && uuid.length() > 0) {
                    selectionArgs.add(uuid);
                    selection += "?,";
                }
            }

            Log.i(TAG, "Will query MediaStore for: " + selectionArgs.size() + " images");

            // Only query if we have MediaStore images
            if (selectionArgs.size() > 0) {
                // Build the query
                selection = selection.substring(0, selection.length() - 1) + ")";
                String[] queryArgs = selectionArgs.toArray(new String[selectionArgs.size()]);
                ArrayList<Uri> imageUriList = new ArrayList<Uri>();
                Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, queryArgs, null);
                try {
                    if (null != cursor) {
                        if (cursor.moveToFirst()) {
                            int idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                            do {
                                long id = cursor.getLong(idIndex);
                                Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                                if (uri != null) {
                                    imageUriList.add(uri);
                                }
                            } while (cursor.moveToNext());
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                Log.i(TAG, "MediaStore query returned: " + imageUriList.size() + " URIs");

                // Map each MediaStore ID (the URI's last path segment) to its URI
                HashMap<String, Uri> idToUri = new HashMap<>();
                for (Uri uri : imageUriList) {
                    String lastPathSegment = uri.getLastPathSegment();
                    if (lastPathSegment != null) {
                        idToUri.put(lastPathSegment, uri);
                    }
                }

                // Assign the URI for each MediaStore Image
                for (SkyObjectImage skyObjectImage : mediaStoreImages) {
                    String docId = skyObjectImage.getGoogleMediaDocumentID();
                    if (docId != null) {
                        Uri uri = idToUri.get(docId);
                        if (uri != null) {
                            skyObjectImage.setGoogleMediaUri(uri);
                        } else {
                            Log.w(TAG, "No MediaStore match for uuid=" + skyObjectImage.getUUID() + " docId=" + docId);
                        }
                    }
                }
            }

            // Check for missing URIs and potential SAF candidates
            ArrayList<SkyObjectImage> mediaStoreMissingImagesSaf = new ArrayList<>();
            for (SkyObjectImage skyObjectImage : mediaStoreImages) {
                if (skyObjectImage.getGoogleMediaUri() == null) {
                    mediaStoreMissingImagesSaf.add(skyObjectImage);
                }
            }

            // Try AstroBin restore for images missing their URI
            for (SkyObjectImage sbi : mediaStoreImages) {
                if (sbi.getGoogleMediaUri() != null) continue;
                Map<String, Object> meta = sbi.getImageMetadata();
                if (meta == null) continue;
                Object hashObj = meta.get("astroBinImageHash");
                if (!(hashObj instanceof String)) continue;
                String imgHash = (String) hashObj;
                if (imgHash.isEmpty()) continue;
                // Only kick off one restore per hash
                synchronized (restoringAstroBinHashes) {
                    // add returns false when the hash is already present, so concurrent or
                    // repeated loads do not start a second restore of the same image.
                    if (!restoringAstroBinHashes.add(imgHash)) continue;
                }
                final String hashForRestore = imgHash;
                Log.i(TAG, "[Restore] Queuing auto-restore for AstroBin hash=" + imgHash);
                ImagePersistenceManager ipm = new ImagePersistenceManager();
                ipm.restoreImage(SkySafariActivity.currentActivity, sbi, new ImagePersistenceManager.Callback() {
                    @Override public void onSuccess(SkyObjectImage restored) {
                        Log.i(TAG, "[Restore] Auto-restore succeeded for hash=" + hashForRestore + " – refreshing gallery");
                        new Handler(Looper.getMainLooper()).post(() -> refreshPhotos(null));
                    }
                    @Override public void onError(String error) {
                        Log.w(TAG, "[Restore] Auto-restore failed for hash=" + hashForRestore);
                    }
                });
            }

            // If there are missing images with Mediastore IDs ONLY, try a SAF recovery
            if (!safRecoveryInProgress && !safRecoveryAttempted) {
                ArrayList<SkyObjectImage> safCandidates = new ArrayList<>();
                for (SkyObjectImage skyObjectImage : mediaStoreImages) {
                    if (skyObjectImage.getGoogleMediaUri() != null) {
                        continue;
                    }
                    safCandidates.add(skyObjectImage);
                }
                cachedSAFCandidates = safCandidates; // Cache candidates for the import dialog
                if (!safCandidates.isEmpty()) {
                    final AppActivity activity = SkySafariActivity.currentActivity;
                    Uri persistedTree = ImagePersistenceManager.getPersistedSAFTreeUri(activity);
                    // With a previously granted folder, recovery starts at once. Attempted is set
                    // so the following reload, triggered when recovery ends, does not start it
                    // again.
                    if (persistedTree != null) {
                        safRecoveryInProgress = true;
                        safRecoveryAttempted = true;
                        Executors.newSingleThreadExecutor().execute(() -> {
                            recoverFromSafTree(activity, persistedTree, safCandidates);
                        });
                    } else if (!safRecoveryDialogShowing && !ImagePersistenceManager.hasBeenPromptedForSAFRecovery(activity)) {
                        safRecoveryDialogShowing = true;
                        new Handler(Looper.getMainLooper()).post(() -> {
                            showSafRecoveryDialogFor(safCandidates);
                        });
                    }
                }
            }

            // Filter out duplicate SkyObjectImage entries by UUID
            Set<String> seenIds = new HashSet<>();
            for (SkyObjectImage skyObjectImage : loadedObjects) {
                String id = skyObjectImage.getUUID();
                if (id != null) {
                    if (!seenIds.add(id)) {
                        Log.w(TAG, "Skipping duplicate SkyObjectImage UUID: " + id);
                        continue;
                    }
                }
                if (skyObjectImage.getGoogleMediaUri() != null) {
                    photoGalleryModels.add(new PhotoGalleryModel(skyObjectImage));
                    Log.d(TAG, "Added to gallery: " + id);
                } else {
                    Log.w(TAG, "Skipped (no URI): " + skyObjectImage.getUUID());
                }
            }
            Log.i(TAG, "Total gallery models created: " + photoGalleryModels.size());
        }

        // After build PhotoGalleryModels, move back to the main thread
        final ArrayList<PhotoGalleryModel> photoGalleryModelsFinal = photoGalleryModels;
        // The model list is final and is handed over whole, so the main thread never sees it while
        // it is still being built.
        new Handler(Looper.getMainLooper()).post(() -> {
            applyLoadedPhotos(photoGalleryModelsFinal, completionHandler);
        });
    }

    /**
     * Used by the recovery dialog after the user picks a folder. Unlike the persisted-folder path,
     * the activity comes from the static current-activity field.
     */
    void recoverFromSafTreeInBackground(Uri treeUri, List<SkyObjectImage> candidates) {
        ImagePersistenceManager imagePersistenceManager = new ImagePersistenceManager();
        imagePersistenceManager.recoverImagesFromSAFTree(SkySafariActivity.currentActivity, treeUri, candidates, (recoveredCount, failedCount) -> {
            onSafRecoveryCompleted(recoveredCount, failedCount);
        });
    }

    /**
     * Always posts a data update, even when nothing was recovered, so the gallery reloads after
     * every user-started recovery. Only a successful one marks the user as prompted.
     */
    void onSafRecoveryCompleted(int recoveredCount, int failedCount) {
        safRecoveryInProgress = false;
        if (recoveredCount > 0) {
            ImagePersistenceManager.setPromptedForSAFRecovery(SkySafariActivity.currentActivity);
        }
        new Handler(Looper.getMainLooper()).post(PhotoGalleryFragment::notifyDataUpdatedAfterSafPrompt);
    }

    /**
     * Runs only after a successful save. The mark icon switches between the pin and the crossed
     * pin and stays visible in both cases. The chart's displayed images are then rebuilt from the
     * stored data.
     */
    void onDisplayPersisted(final int position, final SkyObjectImage skyObjectImage, final ParseException e) {
        // Update UI after server confirms the save
        if (e == null) {
            // Update the display mark icon on this specific item
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(photoGalleryAdapter.showImportButton ? position + 1 : position);
            if (viewHolder instanceof PhotoGalleryAdapter.GalleryViewHolder) {
                PhotoGalleryAdapter.GalleryViewHolder gvh = (PhotoGalleryAdapter.GalleryViewHolder) viewHolder;
                if (skyObjectImage.isDisplay()) {
                    gvh.getImageDisplayMark().setImageResource(R.drawable.mappin_circle);
                    gvh.showDisplayBadge();
                } else {
                    gvh.getImageDisplayMark().setImageResource(R.drawable.mappin_slash_circle);
                    gvh.showDisplayBadge();
                }
            }

            // Update the SkySafari map display
            SkySafariActivityUserImages.updateDisplayedUserImagesFromSCParseData();
        }
    }

    int numberOfSelections() {
        return photoGalleryAdapter.getNumberOfSelections();
    }

    /**
     * Dispatches on which view was clicked. Select and cancel both toggle select mode, which is
     * how either toolbar reaches the other.
     */
    public void onClick(View view) {
        if (view == selectButton || view == cancelButton) {
            toggleSelectMode();
        } else if (view == trashButton) {
            deleteSelectedItems();
        } else if (view == shareButton) {
            shareSelectedItems();
        } else if (view == plateSolvesButton) {
            PlateSolvesFragment plateSolvesFragment = new PlateSolvesFragment();
            CommonFragment.addFragment(plateSolvesFragment, R.id.mainContentView);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Force recalculation of responsive layout
        if (recyclerView != null) {
            // Post to ensure the layout has been updated before we query dimensions
            recyclerView.post(this::calculateAndApplyResponsiveLayout);
        }
    }

    /**
     * Inflates the layout and wires the tabs, toolbars and grid, then starts the first load. The
     * share, trash and label views must be assigned before refreshPhotos, because it calls
     * updateUIAfterSelectionsChanged synchronously.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        this.mainView = inflater.inflate(R.layout.photo_gallery_fragment, container, false);

        installCustomTitle(getString(R.string.photogallery_title));

        // Plate solve button
        plateSolvesButton = mainView.findViewById(R.id.doneTitleBar_plateSolveButton);
        // The plate solves button exists only when image import is supported. Otherwise it is
        // hidden and gets no click listener.
        if (plateSolvesButton != null) {
            if (SkySafariApp.DOES_IMAGE_IMPORT) {
                plateSolvesButton.setVisibility(View.VISIBLE);
                plateSolvesButton.setOnClickListener(this);
            } else {
                plateSolvesButton.setVisibility(View.GONE);
            }
        }

        // Populate photos
        this.filteredPhotos = new ArrayList<>();
        this.unfilteredPhotos = new ArrayList<>();
        // The adapter copies this list into its SortedList. Later contents are pushed through
        // replaceAll, not through this reference.
        this.photoGalleryAdapter = new PhotoGalleryAdapter(getActivity(), this.filteredPhotos);
        this.photoGalleryAdapter.setShowImportButton(SkySafariApp.DOES_IMAGE_IMPORT);

        mTabLayout = mainView.findViewById(R.id.tabLayout);
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Leaving select mode first clears all check marks, so a selection does not carry
                // over to a tab where some of its items are hidden.
                if (selectMode) { // if in select mode, leave select mode
                    toggleSelectMode();
                }
                
                // Show import button only on "All" tab (position 0)
                photoGalleryAdapter.setShowImportButton(SkySafariApp.DOES_IMAGE_IMPORT && tab.getPosition() == 0);
                
                refreshPhotosWithCurrentScopeAndSearchString();
                photoGalleryAdapter.replaceAll(filteredPhotos);
                recyclerView.scrollToPosition(0);
            }
            @Override public void onTabUnselected(TabLayout.Tab tab) {}
            @Override public void onTabReselected(TabLayout.Tab tab) {}
        });
        recyclerView = (RecyclerView) mainView.findViewById(R.id.gridRecyclerView);

        // Set up layout change listener for dynamic recalculation
        recyclerView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            onRecyclerLayoutChanged(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
        });
        // Posted so the first sizing runs after the view has been laid out and has a width. The
        // layout-change listener handles later width changes.
        recyclerView.post(this::calculateAndApplyResponsiveLayout);

        // Initialize toolbars
        mainToolbar = mainView.findViewById(R.id.photoGallery_mainToolbar);
        mainToolbar.setVisibility(View.VISIBLE);
        // The main toolbar starts visible and the selection toolbar hidden, which matches
        // selectMode being false.
        selectButton = mainView.findViewById(R.id.photoGallery_selectBtn);
        selectButton.setOnClickListener(this);

        selectionToolbar = mainView.findViewById(R.id.photoGallery_selectionToolbar);
        selectionToolbar.setVisibility(View.GONE);
        cancelButton = mainView.findViewById(R.id.photoGallery_cancelBtn);
        cancelButton.setOnClickListener(this);
        selectedItemsTv = mainView.findViewById(R.id.bottomPanelSelectionDesc);
        shareButton = mainView.findViewById(R.id.menuGallerySelectionShare);
        shareButton.setOnClickListener(this);
        shareBtn = shareButton;
        trashButton = mainView.findViewById(R.id.menuGallerySelectionDelete);
        trashButton.setOnClickListener(this);


        selectMode = false;
        recyclerView = (RecyclerView) mainView.findViewById(R.id.gridRecyclerView);

        recyclerView.setClipToPadding(false);

        // Attached with the initial manager from the layout. calculateAndApplyResponsiveLayout
        // replaces it once a width is known.
        recyclerView.setAdapter(photoGalleryAdapter);
        // Add item animator for better visual feedback during selection mode changes
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Load images
        refreshPhotos(null);

        return mainView;
    }

    @Override
    public void onPause() {
        // Unregisters both listeners, so no data events or solver callbacks reach the fragment
        // while it is paused.
        super.onPause();

        // Remove as a data listener
        UserData.currentUserData().removeFetchedDataListenerForKey(this, SkyObjectImage.getDataUpdateKey());

        if (SkySafariApp.DOES_IMAGE_IMPORT) {
            SkySafariAppAstrometry.getInstance().removeImageSolveListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Force a user data event to display changes in any of the plate solve images
        handleDataEvent(SkyObjectImage.getDataUpdateKey());

        // Listen for user data events (to display changes in plate solves)
        UserData.currentUserData().addFetchedDataListenerForKey(this, SkyObjectImage.getDataUpdateKey());

        if (SkySafariApp.DOES_IMAGE_IMPORT) {
            SkySafariAppAstrometry.getInstance().addImageSolveListener(this);
        }

        // Rebinds every item so spinners and badges match the solver's current state.
        photoGalleryAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save selection state
        outState.putBoolean(STATE_SELECT_MODE, selectMode);

        // Save selected item UUIDs
        if (selectMode) {
            ArrayList<String> selectedIds = new ArrayList<>();
            // Get selected items from the adapter
            ArrayList<PhotoGalleryModel> selectedItems = photoGalleryAdapter.getSelectedItemList();
            for (PhotoGalleryModel model : selectedItems) {
                if (model.getSkyObjectImage() != null && model.getSkyObjectImage().getUUID() != null) {
                    selectedIds.add(model.getSkyObjectImage().getUUID());
                }
            }
            outState.putStringArrayList(STATE_SELECTED_UUIDS, selectedIds);
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            // Restore selection state
            boolean wasInSelectMode = savedInstanceState.getBoolean(STATE_SELECT_MODE, false);
            ArrayList<String> selectedIds = savedInstanceState.getStringArrayList(STATE_SELECTED_UUIDS);

            if (wasInSelectMode && selectedIds != null && !selectedIds.isEmpty()) {
                // Re-establish select mode
                selectMode = true;

                // Update toolbar visibility
                selectionToolbar.setVisibility(View.VISIBLE);
                mainToolbar.setVisibility(View.GONE);

                // Re-select items that were selected before
                for (int i = 0; i < filteredPhotos.size(); i++) {
                    PhotoGalleryModel model = filteredPhotos.get(i);
                    if (model.getSkyObjectImage() != null &&
                            selectedIds.contains(model.getSkyObjectImage().getUUID())) {
                        // The flag lives on the model, and onBindViewHolder reads it together with
                        // selectMode to draw the check marks after the notify below.
                        model.setSelected(true);
                    }
                }

                // Notify adapter to update the UI
                photoGalleryAdapter.notifyDataSetChanged();

                // Update the selection count display
                updateUIAfterSelectionsChanged();
            }
        }
    }

    /**
     * Orders later capture times first: if item 1 is before item 2 it returns 1, placing item 1
     * after. For example, an image taken at 21:00 sorts ahead of one taken at 20:00. A null date
     * on the first item returns -1 even when both are null; otherwise a null second date returns
     * 1.
     */
    private final Comparator<PhotoGalleryModel> mComparatorDate = (PhotoGalleryModel photoGalleryModel1, PhotoGalleryModel photoGalleryModel2) -> {
        if (photoGalleryModel1.getDate() == null) {
            return -1;
        } else if (photoGalleryModel2.getDate() == null) {
            return 1;
        }

        if (photoGalleryModel1.getDate().equals(photoGalleryModel2.getDate())) {
            return 0;
        } else if (photoGalleryModel1.getDate().isBefore(photoGalleryModel2.getDate())) {
            return 1;
        }

        return -1;
    };

    /**
     * Shares only the models that have a media URI. With none, nothing is launched and select mode
     * stays on. Otherwise ACTION_SEND_MULTIPLE is used even for one image, and select mode is left
     * after the chooser starts.
     */
    void shareItems(final ArrayList<PhotoGalleryModel> photoGalleryModelList) {
        ArrayList<Uri> imageUris = new ArrayList<>();

        // Get URIs for the images to share
        for (PhotoGalleryModel item : photoGalleryModelList) {
            if (item.getGoogleMediaUri() != null)
                imageUris.add(item.getGoogleMediaUri());
        }
        if (!imageUris.isEmpty()) {
            // Create share intent
            Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);

            // Set subject for the share intent
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, String.format(getString(R.string.photogallery_share_images_subject), SkySafariApp.appName()));

            shareIntent.setType("image/*");
            SkySafariActivity.currentInstance.startActivity(Intent.createChooser(shareIntent, getString(R.string.image_share_via)));

            if (selectMode) {
                toggleSelectMode();
            }
        }
    }

    void shareSelectedItems() {
        ArrayList<PhotoGalleryModel> photoGalleryModelList = photoGalleryAdapter.getSelectedItemList();

        shareItems(photoGalleryModelList);
    }

    /**
     * On leaving select mode every model in the SortedList is unselected, so hidden holders do not
     * keep stale flags. The adapter then rebinds to show or hide check marks, and the toolbars
     * swap.
     */
    void toggleSelectMode() {
        selectMode = !selectMode;

        if (!selectMode) {
            // Clear selection when exiting select mode
            SortedList<PhotoGalleryModel> photoGalleryModelList = photoGalleryAdapter.getSortedList();
            for (int i = 0; i < photoGalleryModelList.size(); i++) {
                PhotoGalleryModel photoGalleryModel = photoGalleryModelList.get(i);
                if (photoGalleryModel != null) {
                    photoGalleryModel.setSelected(false);
                }
            }
        }

        photoGalleryAdapter.setSelecting(selectMode, recyclerView);

        selectionToolbar.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        mainToolbar.setVisibility(selectMode ? View.GONE : View.VISIBLE);

        // Update initial UI state after toggling select mode
        updateUIAfterSelectionsChanged();
    }

    /**
     * Share and delete are enabled and fully opaque only with at least one selection, and dimmed
     * to half opacity otherwise. The label has distinct texts for none, one, and several;
     * "several" formats the count.
     */
    void updateUIAfterSelectionsChanged() {
        int numberSelected = numberOfSelections();

        boolean can_share_or_delete = numberSelected > 0;

        // Enable/disable share and trash buttons
        shareBtn.setEnabled(can_share_or_delete);
        trashButton.setEnabled(can_share_or_delete);

        // Dim icons when disabled
        shareBtn.setAlpha(can_share_or_delete ? 1f : 0.5f);
        trashButton.setAlpha(can_share_or_delete ? 1f : 0.5f);

        // Update selection description text
        if (numberSelected == 0) {
            selectedItemsTv.setText(R.string.photogallery_bottom_panel_action_select);
        } else if (numberSelected == 1) {
            selectedItemsTv.setText(getString(R.string.photogallery_1_image_selected));
        } else {
            selectedItemsTv.setText(String.format(getString(R.string.photogallery_n_images_selected), numberSelected));
        }
    }

    /**
     * An inner class, so it reads the fragment's selectMode and calculatedThumbnailSize and calls
     * its menu and dialog methods. When showImportButton is true, adapter position 0 is the import
     * tile and every image is at its SortedList index plus one.
     */
    public class PhotoGalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int VIEW_TYPE_IMPORT_BUTTON = 0;
        private static final int VIEW_TYPE_IMAGE = 1;
        private static final int IMPORT_BUTTON_POSITION = 0;

        private Context context;
        private LayoutInflater inflater;
        private SortedList<PhotoGalleryModel> mSortedList;
        /**
         * Read directly by the SortedList callbacks and by the fragment when mapping data
         * positions to adapter positions.
         */
        private boolean showImportButton = true;  // Show import button only on "All" tab

        public PhotoGalleryAdapter(Context context, ArrayList<PhotoGalleryModel> dataList) {
            this.inflater = LayoutInflater.from(context);
            this.context = context;
            // The sorted list must exist before add is called, because add inserts through it and
            // triggers its notifications.
            this.mSortedList = constructSortedList(this);
            if (dataList != null && dataList.size() > 0) {
                add(dataList);
            }
        }

        public void add(PhotoGalleryModel photoGalleryModel) {
            mSortedList.add(photoGalleryModel);
        }

        public void add(List<PhotoGalleryModel> photoGalleryModelList) {
            mSortedList.addAll(photoGalleryModelList);
        }

        @Override
        public int getItemCount() {
            // Add 1 for the import button if showImportButton is true
            return mSortedList.size() + (showImportButton ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            if (showImportButton && position == IMPORT_BUTTON_POSITION) {
                return VIEW_TYPE_IMPORT_BUTTON;
            }
            return VIEW_TYPE_IMAGE;
        }

        /**
         * Counts the selection flags across the whole SortedList, not only the bound holders, so
         * items scrolled off screen are included.
         */
        public int getNumberOfSelections() {
            int count = 0;
            for (int i = 0; i < mSortedList.size(); i++) {
                PhotoGalleryModel item = mSortedList.get(i);
                if (item.isSelected()) {
                    count++;
                }
            }
            return count;
        }

        public ArrayList<PhotoGalleryModel> getSelectedItemList() {
            ArrayList<PhotoGalleryModel> selectedItemList = new ArrayList<PhotoGalleryModel>();

            for (int i = 0; i < mSortedList.size(); i++) {
                PhotoGalleryModel item = mSortedList.get(i);
                if (item.isSelected()) {
                    selectedItemList.add(item);
                }
            }

            return selectedItemList;
        }

        public SortedList<PhotoGalleryModel> getSortedList() {
            return mSortedList;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The import tile has nothing to bind.
            if (holder instanceof ImportButtonViewHolder) {
                // Import button doesn't need to bind any data
                return;
            }
            
            GalleryViewHolder galleryHolder = (GalleryViewHolder) holder;
            
            // Adjust position for data access
            int dataPosition = showImportButton ? position - 1 : position;
            PhotoGalleryModel data = mSortedList.get(dataPosition);

            String skyObjectImageName = data.getTargetName();
            if (skyObjectImageName == null || skyObjectImageName.isEmpty()) {
                skyObjectImageName = "";
            }
            
            galleryHolder.getImageImg().setImageBitmap(data.getBitmap());
            galleryHolder.getImageImgName().setText(skyObjectImageName);
            galleryHolder.getImageImgDate().setText(data.getDateStr());
            galleryHolder.getImageImgTime().setText(data.getTimeStr());
            galleryHolder.getImageImg().setVisibility(View.VISIBLE);
            galleryHolder.getImageImgName().setVisibility(View.VISIBLE);
            galleryHolder.getImageImgDate().setVisibility(View.VISIBLE);
            galleryHolder.getImageImgTime().setVisibility(View.VISIBLE);

            SkyObjectImage skyObjectImage = data.getSkyObjectImage();
            if (skyObjectImage != null) {
                // Handle display mark - only show for images with an angular size
                if (skyObjectImage.getWidthRadians() > 0.0 && skyObjectImage.getHeightRadians() > 0.0) {
                    if (skyObjectImage.isDisplay()) {
                        galleryHolder.getImageDisplayMark().setImageResource(R.drawable.mappin_circle);
                        galleryHolder.getImageDisplayMark().setVisibility(View.VISIBLE);
                    } else {
                        galleryHolder.getImageDisplayMark().setImageResource(R.drawable.mappin_slash_circle);
                        galleryHolder.getImageDisplayMark().setVisibility(View.VISIBLE);
                    }
                } else {
                    // Hide display mark for images without an angular size
                    galleryHolder.getImageDisplayMark().setVisibility(View.GONE);
                }

                // Tag the plate solve layout with this object's UUID (so that UI can look up users of this layout with this UUID)
                galleryHolder.mImageSolveProgressLL.setTag(skyObjectImage.getUUID());

                // Plate solve activity, if image is being plate solved
                if (SkySafariApp.DOES_IMAGE_IMPORT && SkySafariAppAstrometry.getInstance().currentlySolvingImageWithID(skyObjectImage.getUUID())) {
                    galleryHolder.mImageSolveProgressLL.setVisibility(View.VISIBLE);
                } else {
                    galleryHolder.mImageSolveProgressLL.setVisibility(View.GONE);
                }
            } else {
                // Hide display mark if no SkyObjectImage
                galleryHolder.getImageDisplayMark().setVisibility(View.GONE);
                // Ensure the plate solve activity is hidden
                galleryHolder.mImageSolveProgressLL.setVisibility(View.GONE);
                galleryHolder.mImageSolveProgressLL.setTag(null);
            }

            // Two separate favorite views are kept in step: this one and the mark below.
            // toggleFavorite updates only the mark until the next bind.
            if (skyObjectImage != null && skyObjectImage.isFavorite()) {
                galleryHolder.getImageFavorite().setVisibility(View.VISIBLE);
            } else {
                galleryHolder.getImageFavorite().setVisibility(View.GONE);
            }

            // Set favorite mark visibility based on favorite status
            if (skyObjectImage != null && skyObjectImage.isFavorite()) {
                galleryHolder.getImageFavoriteMark().setVisibility(View.VISIBLE);
            } else {
                galleryHolder.getImageFavoriteMark().setVisibility(View.GONE);
            }

            // Setup check marks
            if (selectMode) {
                galleryHolder.getImageImgCheck().setVisibility(View.VISIBLE);
                galleryHolder.setSelected(data.isSelected());
                galleryHolder.getImageImgCheck().setImageResource(data.isSelected() ? R.drawable.v7_checkbox_checked_background : R.drawable.v7_checkbox_unchecked_background);
            } else {
                galleryHolder.getImageImgCheck().setVisibility(View.GONE);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The view type decides the layout: the tile layout for the import button and the
            // gallery item layout for everything else.
            if (viewType == VIEW_TYPE_IMPORT_BUTTON) {
                View view = inflater.inflate(R.layout.gallery_import_button_item, parent, false);
                return new ImportButtonViewHolder(view);
            } else {
                View view = inflater.inflate(R.layout.gallery_item, parent, false);
                return new GalleryViewHolder(view);
            }
        }

        public void remove(PhotoGalleryModel photoGalleryModel) {
            mSortedList.remove(photoGalleryModel);
        }

        /**
         * Batching merges the removals into one set of adapter notifications.
         */
        public void remove(List<PhotoGalleryModel> photoGalleryModelList) {
            mSortedList.beginBatchedUpdates();

            for (PhotoGalleryModel model : photoGalleryModelList) {
                mSortedList.remove(model);
            }

            mSortedList.endBatchedUpdates();
        }

        /**
         * Brings the SortedList to match the given list. The backward loop removes items the new
         * list does not contain (contains uses equals, so unique IDs), and going backward keeps
         * the remaining indices valid. addAll then inserts new items and merges existing ones. The
         * whole change is batched into one set of notifications.
         */
        public void replaceAll(List<PhotoGalleryModel> photoGalleryModelList) {
            Log.i("PhotoGallery", "=== replaceAll: incoming models=" + photoGalleryModelList.size() + " existing sortedList=" + mSortedList.size() + " ===");
            for (PhotoGalleryModel m : photoGalleryModelList) {
                Log.i("PhotoGallery", "  model in: uuid=" + m.getId());
            }
            mSortedList.beginBatchedUpdates();
            for (int i = mSortedList.size() - 1; i >= 0; i--) {
                final PhotoGalleryModel photoGalleryModel = mSortedList.get(i);
                if (!photoGalleryModelList.contains(photoGalleryModel)) {
                    Log.i("PhotoGallery", "  removing from sortedList: uuid=" + photoGalleryModel.getId());
                    mSortedList.remove(photoGalleryModel);
                }
            }

            mSortedList.addAll(photoGalleryModelList);
            mSortedList.endBatchedUpdates();
            Log.i("PhotoGallery", "=== replaceAll done: sortedList size=" + mSortedList.size() + " ===");
        }

        /**
         * Clears every model's selection on exit, then rebinds all items so check marks appear or
         * disappear. The RecyclerView argument is not read.
         */
        void setSelecting(boolean selecting, RecyclerView recyclerView) {
            if (!selecting) {
                // Clear selection for ALL items when exiting select mode
                for (int i = 0; i < mSortedList.size(); i++) {
                    PhotoGalleryModel photoGalleryModel = mSortedList.get(i);
                    if (photoGalleryModel != null) {
                        photoGalleryModel.setSelected(false);
                    }
                }
            }
            notifyDataSetChanged();
        }
        
        public void setShowImportButton(boolean show) {
            // Notifies only on a real change, so reselecting the same tab causes no full rebind.
            if (this.showImportButton != show) {
                this.showImportButton = show;
                notifyDataSetChanged();
            }
        }

        // ViewHolder for the import button
        class ImportButtonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public ImportButtonViewHolder(View view) {
                super(view);
                view.setOnClickListener(this);
                
                // Set the button container size to match calculated thumbnail size
                if (calculatedThumbnailSize > 0) {
                    View buttonContainer = view.findViewById(R.id.galleryImportButtonContainer);
                    if (buttonContainer != null) {
                        ViewGroup.LayoutParams params = buttonContainer.getLayoutParams();
                        params.width = calculatedThumbnailSize;
                        params.height = calculatedThumbnailSize;
                        buttonContainer.setLayoutParams(params);
                    }
                }
            }

            @Override
            public void onClick(View view) {
                // The import tile does nothing in select mode, so a tap there cannot open the
                // dialog during a selection.
                if (!selectMode) {
                    showImportSourceDialog();
                }
            }
        }
        
        // ViewHolder for gallery items
        class GalleryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

            private ImageView mImageDisplayMark;
            private ImageView mImageFavorite;
            private ImageView mImageFavoriteMark;
            private ImageView mImageImg;

            private ImageView mImageImgCheck;
            private RelativeLayout mImageImgContainer;

            private TextView mImageImgDate;

            private TextView mImageImgName;

            private TextView mImageImgTime;
            private View mImageSolveProgressLL;

            public GalleryViewHolder(View view) {
                super(view);

                view.setOnClickListener((View.OnClickListener) this);
                view.setOnLongClickListener((View.OnLongClickListener) this);
                
                // Find the inner container (RelativeLayout) instead of the ImageView
                mImageImgContainer = (RelativeLayout) view.findViewById(R.id.galleryImageImgContainer);
                mImageImg = ((ImageView) view.findViewById(R.id.galleryImageImg));
                mImageImgName = ((TextView) view.findViewById(R.id.galleryImageImgName));
                mImageImgDate = ((TextView) view.findViewById(R.id.galleryImageImgDate));
                mImageImgTime = ((TextView) view.findViewById(R.id.galleryImageImgTime));
                mImageImgCheck = ((ImageView) view.findViewById(R.id.galleryImageImgCheck));
                mImageDisplayMark = ((ImageView) view.findViewById(R.id.galleryImageDisplayMark));
                mImageFavorite = ((ImageView) view.findViewById(R.id.galleryImageFavorite));
                mImageFavoriteMark = ((ImageView) view.findViewById(R.id.galleryImageFavoriteMark));
                mImageSolveProgressLL = view.findViewById(R.id.galleryImageSolveProgressLL);
                
                // Set the container size to match calculated thumbnail size
                if (calculatedThumbnailSize > 0) {
                    ViewGroup.LayoutParams params = mImageImgContainer.getLayoutParams();
                    params.width = calculatedThumbnailSize;
                    params.height = calculatedThumbnailSize;
                    mImageImgContainer.setLayoutParams(params);
                }
                
                // Apply rounded corners to the container
                final float cornerRadius = view.getResources().getDimension(R.dimen.gallery_item_corner_radius);
                mImageImgContainer.setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        // The outline reads the view's size each time it is computed, so the
                        // rounded corners follow any later resize of the container.
                        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
                    }
                });
                mImageImgContainer.setClipToOutline(true);
            }

            public ImageView getImageDisplayMark() {
                return mImageDisplayMark;
            }

            public ImageView getImageFavorite() {
                return mImageFavorite;
            }

            public ImageView getImageFavoriteMark() {
                return mImageFavoriteMark;
            }

            public ImageView getImageImg() {
                return mImageImg;
            }

            public ImageView getImageImgCheck() {
                return mImageImgCheck;
            }

            public TextView getImageImgDate() {
                return mImageImgDate;
            }

            public TextView getImageImgName() {
                return mImageImgName;
            }

            public TextView getImageImgTime() {
                return mImageImgTime;
            }

            public void hideDisplayBadge() {
                if (mImageDisplayMark != null) {
                    mImageDisplayMark.setVisibility(View.GONE);
                }
            }

            public void hideFavoriteBadge() {
                if (mImageFavoriteMark != null) {
                    mImageFavoriteMark.setVisibility(View.GONE);
                }
            }

            /**
             * Maps the adapter position back to a SortedList index. NO_POSITION and other
             * out-of-range values give false.
             */
            public boolean isSelected() {
                int position = getAbsoluteAdapterPosition();
                // Account for import button when converting adapter position to data position
                if (showImportButton) {
                    position = position - 1;
                }
                if (position >= 0 && position < mSortedList.size()) {
                    PhotoGalleryModel photoGalleryModel = mSortedList.get(position);
                    if (photoGalleryModel != null) {
                        return photoGalleryModel.isSelected();
                    }
                }
                return false;
            }

            public void onClick(View view) {
                if (!selectMode) {
                    int position = getAbsoluteAdapterPosition();
                    // Account for import button when converting adapter position to data position
                    if (showImportButton) {
                        position = position - 1;
                    }
                    // The range check guards against a holder being clicked while its position is
                    // unknown or its item has been removed.
                    if (position >= 0 && position < mSortedList.size()) {
                        PhotoGalleryModel photoGalleryModel = mSortedList.get(position);
                        ImageDetailFragment imageDetailFragment = new ImageDetailFragment();
                        imageDetailFragment.initializeWithSkyObjectImage(photoGalleryModel.getSkyObjectImage());
                        CommonFragment.addFragment(imageDetailFragment, R.id.mainContentView);
                    }
                } else {
                    // Reads the current flag through the model, not the view, and flips it.
                    setSelected(!this.isSelected());
                }
            }

            public boolean onLongClick(View v) {
                if (selectMode) {
                    // Returning false in select mode leaves the long press unconsumed, so a normal
                    // tap still toggles selection.
                    return false;
                }

                int position = getAbsoluteAdapterPosition();
                // Account for import button when converting adapter position to data position
                if (showImportButton) {
                    position = position - 1;
                }
                if (position >= 0 && position < mSortedList.size()) {
                    PhotoGalleryModel photoGalleryModel = mSortedList.get(position);
                    // Passes the SortedList index, which is the position convention the menu
                    // handlers expect.
                    showContextMenuForImage(v, photoGalleryModel, position);
                    v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    return true;
                }
                return false;
            }

            public void setImageImg(ImageView imageImg) {
                mImageImg = imageImg;
            }

            public void setImageImgCheck(ImageView imageImgCheck) {
                mImageImgCheck = imageImgCheck;
            }

            public void setImageImgDate(TextView imageImgDate) {
                mImageImgDate = imageImgDate;
            }

            public void setImageImgName(TextView imageImgName) {
                mImageImgName = imageImgName;
            }

            public void setImageImgTime(TextView imageImgTime) {
                mImageImgTime = imageImgTime;
            }

            public void setIsSelecting(boolean isSelecting) {
                mImageImgCheck.setVisibility(isSelecting ? View.VISIBLE : View.GONE);
            }

            /**
             * Writes the flag to the model so it survives recycling, updates the check icon, and
             * gives haptic feedback. The selection toolbar is refreshed even when the position is
             * out of range.
             */
            public void setSelected(boolean isSelected) {
                int position = getAbsoluteAdapterPosition();
                // Account for import button when converting adapter position to data position
                if (showImportButton) {
                    position = position - 1;
                }
                if (position >= 0 && position < mSortedList.size()) {
                    PhotoGalleryModel photoGalleryModel = mSortedList.get(position);
                    if (photoGalleryModel != null) {
                        photoGalleryModel.setSelected(isSelected);
                        if (isSelected) {
                            mImageImgCheck.setImageResource(R.drawable.v7_checkbox_checked_background);
                        } else {
                            mImageImgCheck.setImageResource(R.drawable.v7_checkbox_unchecked_background);
                        }
                        itemView.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);
                    }
                }
                updateUIAfterSelectionsChanged();
            }

            public void showDisplayBadge() {
                if (mImageDisplayMark != null) {
                    mImageDisplayMark.setVisibility(View.VISIBLE);
                }
            }

            public void showFavoriteBadge() {
                if (mImageFavoriteMark != null) {
                    mImageFavoriteMark.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Wraps one stored image for the grid and holds its selection flag. Every getter reads
     * straight through to the wrapped image, so there is no cached copy to go stale. A new model
     * is built on every load.
     */
    private class PhotoGalleryModel {

        private boolean mIsSelected;
        private String googleMediaId;
        private SkyObjectImage skyObjectImage;

        public PhotoGalleryModel(SkyObjectImage skyObjectImage) {
            this.skyObjectImage = skyObjectImage;
        }

        @Override
        public boolean equals(@Nullable Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            PhotoGalleryModel that = (PhotoGalleryModel) o;
            // Equality is decided by the image's unique ID. The SortedList callbacks and
            // replaceAll's contains depend on this.
            return this.skyObjectImage.matchesId(that.skyObjectImage.getUniqueId());
        }

        public Bitmap getBitmap() {
            return skyObjectImage.getThumbnailAsBitmap();
        }

        public ZonedDateTime getDate() {
            return skyObjectImage.getImageCapturedDate();
        }

        public String getDateStr() {
            // Formats the capture date with the localized date pattern; getTimeStr uses the time
            // pattern on the same value.
            return skyObjectImage.getImageCapturedDateStr(SkyObjectImageFragment.getLocalizedDatePattern());
        }

        public Uri getGoogleMediaUri() {
            return skyObjectImage.getGoogleMediaUri();
        }

        public String getId() {
            return skyObjectImage.getUUID();
        }

        public SkyObjectImage getSkyObjectImage() {
            return skyObjectImage;
        }

        public String getTargetName() {
            return skyObjectImage.getTargetName();
        }

        public String getTimeStr() {
            return skyObjectImage.getImageCapturedDateStr(SkyObjectImageFragment.getLocalizedTimePattern());
        }

        public String getUUID() {
            return skyObjectImage.getUUID();
        }

        @Override
        public int hashCode() {
            // Hashes the unique ID and the name, so equal models with the same name hash alike.
            return Objects.hash(skyObjectImage.getUniqueId(), skyObjectImage.getName());
        }

        public Boolean isDisplayed() {
            return skyObjectImage.isDisplay();
        }

        /**
         * Returns a boxed Boolean from the image. Callers unbox it in conditions.
         */
        public Boolean isFavorite() {
            return skyObjectImage.isFavorite();
        }

        public boolean isSelected() {
            return mIsSelected;
        }

        public void setSelected(boolean selected) {
            mIsSelected = selected;
        }
    }
}
