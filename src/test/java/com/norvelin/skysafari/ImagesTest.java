package com.norvelin.skysafari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvelin.skysafari.scparse.SkyObjectImage;
import com.norvelin.skysafari.scparse.UserData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The photo gallery, image import, image screens, FITS/TIFF reading, plate solving and chart overlays. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagesTest {

    @Before
    public void pointAstroBinAtStandIn() throws Exception {
        stubs.server.WebServices.start();
        AstroBinApiClient.baseUrl = stubs.server.WebServices.baseUrl() + "/astrobin";
    }

    /** The flavour flags outlive an app in this JVM (the first flavour found is kept): the next test's app finds its own. */
    @org.junit.After
    public void forgetTheFlavour() {
        SkySafariApp.SKY_SAFARI_LITE = SkySafariApp.SKY_SAFARI_PLUS = SkySafariApp.SKY_SAFARI_PRO = false;
        SkySafariApp.ONE_ECLIPSE = SkySafariApp.SKY_PORTAL = SkySafariApp.SKY_BOX = SkySafariApp.CELESTRON_ORIGIN = false;
        SkySafariActivity.originController = null;
    }

    // ---- helpers ----

    /** The dialog on top (the app's dialogs are AppCompat ones). */
    private static androidx.appcompat.app.AlertDialog latestDialog() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("a dialog is shown", dialog instanceof androidx.appcompat.app.AlertDialog && dialog.isShowing());
        return (androidx.appcompat.app.AlertDialog) dialog;
    }

    /** Taps an entry of the list dialog on top. */
    private static void chooseItem(int which) throws InterruptedException {
        ListView list = latestDialog().getListView();
        list.performItemClick(list.getAdapter().getView(which, null, list), which, which);
        AppTestSupport.idle(300);
    }

    /** Taps a button (DialogInterface.BUTTON_*) of the dialog on top. */
    private static void tapButton(int which) throws InterruptedException {
        latestDialog().getButton(which).performClick();
        AppTestSupport.idle(300);
    }

    private static PhotoGalleryFragment openGallery(SkySafariActivity main) throws InterruptedException {
        main.toolbar.handleTapForToolbarItem(SkySafariActivityToolbar.kToolbarPhotoGallery);
        AppTestSupport.idle(500);
        assertTrue(AppTestSupport.topFragment() instanceof PhotoGalleryFragment);
        return (PhotoGalleryFragment) AppTestSupport.topFragment();
    }

    /** Opens the gallery from the toolbar and taps the image's cell. */
    static void openInGallery(SkySafariActivity main, SkyObjectImage image) throws InterruptedException {
        RecyclerView grid = openGallery(main).getView().findViewById(R.id.gridRecyclerView);
        cell(grid, positionOf(grid, image)).performClick();
        AppTestSupport.idle(300);
    }

    /** The gallery cell at this adapter position, once the grid has laid it out. */
    private static View cell(RecyclerView grid, int position) throws InterruptedException {
        if (grid.findViewHolderForAdapterPosition(position) == null) {
            grid.scrollToPosition(position);
        }
        AppTestSupport.waitFor("cell " + position + " is laid out", 3000, () -> grid.findViewHolderForAdapterPosition(position) != null);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The grid of the gallery on top. */
    private static RecyclerView topGrid() {
        return AppTestSupport.topFragment().getView().findViewById(R.id.gridRecyclerView);
    }

    /** Long-presses the gallery cell at this adapter position and picks a context-menu entry. */
    private static void contextMenu(RecyclerView grid, int position, int itemId) throws InterruptedException {
        cell(grid, position).performLongClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertNotNull(menu);
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
        AppTestSupport.idle(300);
    }

    /** Imports an AstroBin image from the stand-in with the app's own controller and persistence. */
    static SkyObjectImage importAstroBin(SkySafariActivity main, String hash) throws InterruptedException {
        PreviewModel[] preview = new PreviewModel[1];
        new AstroBinImportController().startImport(hash, main, new AstroBinImportController.PreviewCallback() {
            @Override public void onSuccess(PreviewModel model) { preview[0] = model; }
            @Override public void onError(ImportError error, String message) { throw new AssertionError(error + " " + message); }
        });
        AppTestSupport.waitFor("the preview", 10000, () -> preview[0] != null);
        SkyObjectImage[] saved = new SkyObjectImage[1];
        new ImagePersistenceManager().importImage(main, preview[0], new ImagePersistenceManager.Callback() {
            @Override public void onSuccess(SkyObjectImage image) { saved[0] = image; }
            @Override public void onError(String error) { throw new AssertionError(error); }
        });
        AppTestSupport.waitFor("the saved image", 10000, () -> saved[0] != null);
        return saved[0];
    }

    /** A PNG the test writes: a gradient of this size. */
    private static File writePng(File dir, String name, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                bitmap.setPixel(x, y, Color.rgb(x * 255 / width, y * 255 / height, 40));
            }
        }
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Answers the picker the app launched last with this document, as Android does. */
    private static void answerPicker(SkySafariActivity main, Uri picked) throws InterruptedException {
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull("the app opened a picker", request);
        main.getActivityResultRegistry().dispatchResult(request.requestCode, Activity.RESULT_OK,
                picked == null ? null : new Intent().setData(picked));
        AppTestSupport.idle(300);
    }

    /** The UUID of the image shown in the gallery cell at this adapter position. */
    private static String galleryImageAt(RecyclerView grid, int position) throws InterruptedException {
        View tagged = cell(grid, position).findViewById(R.id.galleryImageSolveProgressLL);
        return tagged == null ? null : (String) tagged.getTag(); // the import cell shows none
    }

    /** The adapter position of the gallery cell showing this image, or -1. */
    private static int positionOf(RecyclerView grid, SkyObjectImage image) throws InterruptedException {
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            if (image.getUUID().equals(galleryImageAt(grid, i))) {
                return i;
            }
        }
        return -1;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    // ---- jobs ----

    @Test
    public void galleryFavouriteMultiShareShowInChartAndDelete() throws Exception {
        SkySafariActivity main = AppTestSupport.startMainScreen();
        SkyObjectImage image = importAstroBin(main, "ngc224");
        PhotoGalleryFragment gallery = openGallery(main);
        RecyclerView grid = gallery.getView().findViewById(R.id.gridRecyclerView);
        int position = positionOf(grid, image);
        assertTrue(position > 0);

        contextMenu(grid, position, R.id.action_toggle_favorite);
        AppTestSupport.waitFor("the favourite", 3000, image::isFavorite);

        // Select the image and share it.
        gallery.getView().findViewById(R.id.photoGallery_selectBtn).performClick();
        cell(grid, position).performClick();
        gallery.getView().findViewById(R.id.menuGallerySelectionShare).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, streams.size());

        // Show it in the chart: the gallery closes and the image is marked for display.
        contextMenu(grid, position, R.id.action_center_in_sky);
        AppTestSupport.waitFor("the image on the chart", 3000, () -> !(AppTestSupport.topFragment() instanceof PhotoGalleryFragment));
        assertTrue(image.isDisplay());

        // Delete it from a new gallery.
        gallery = openGallery(main);
        RecyclerView grid2 = gallery.getView().findViewById(R.id.gridRecyclerView);
        cell(grid2, 1);
        int cells = grid2.getAdapter().getItemCount();
        contextMenu(grid2, positionOf(grid2, image), R.id.action_delete);
        tapButton(DialogInterface.BUTTON_POSITIVE);
        AppTestSupport.waitFor("the image deleted", 5000, () -> !UserData.currentUserData().getSkyObjectImages().contains(image));
        assertNull(DuplicateDetection.findByHash("ngc224"));
        AppTestSupport.waitFor("the cell removed", 3000, () -> grid2.getAdapter().getItemCount() == cells - 1);
    }

    @Test
    public void astroBinImportFromGalleryAddsTheImage() throws Exception {
        SkySafariActivity main = AppTestSupport.startMainScreen();
        PhotoGalleryFragment gallery = openGallery(main);
        RecyclerView grid = gallery.getView().findViewById(R.id.gridRecyclerView);
        cell(grid, 0).performClick();
        chooseItem(0); // AstroBin
        assertTrue(AppTestSupport.topFragment() instanceof ImportFromAstroBinHelperFragment);
        View helper = AppTestSupport.topFragment().getView();
        ((EditText) helper.findViewById(R.id.astrobin_hash_input)).setText("https://www.astrobin.com/i/m31abc/");
        helper.findViewById(R.id.astrobin_import_button).performClick();
        AppTestSupport.waitFor("the AstroBin import screen", 10000, () -> AppTestSupport.topFragment() instanceof ImportAstroBinImageFragment);
        View preview = AppTestSupport.topFragment().getView();
        assertEquals("Field M31ABC", text(preview, R.id.astrobin_preview_title));
        preview.findViewById(R.id.astrobin_preview_import_button).performClick();
        AppTestSupport.waitFor("the gallery", 10000, () -> AppTestSupport.topFragment() instanceof PhotoGalleryFragment);
        SkyObjectImage image = DuplicateDetection.findByHash("m31abc");
        assertNotNull(image);
        assertTrue("the record's position and scale came with it", image.getWidthRadians() > 0 && image.hasEnoughInfoToBePlacedInTheSky());
        assertTrue("the gallery shows it", positionOf(topGrid(), image) > 0);
    }

    @Test
    public void astroBinImageIsDownloadedAgainFromItsRecord() throws Exception {
        SkySafariActivity main = AppTestSupport.startMainScreen();
        SkyObjectImage image = importAstroBin(main, "rst001");
        String[] result = new String[1];
        new ImagePersistenceManager().restoreImage(main, image, new ImagePersistenceManager.Callback() {
            @Override public void onSuccess(SkyObjectImage restored) { result[0] = "restored"; }
            @Override public void onError(String error) { result[0] = error; }
        });
        AppTestSupport.waitFor("the restore", 10000, () -> result[0] != null);
        assertEquals("restored", result[0]);
        assertFalse("a record with no sky object is not valid", new SkyObjectImage().getSkyObjectIsValid());
    }

    @Test
    public void photoLibraryImportCopiesThePickedImageAndImportsIt() throws Exception {
        SkySafariActivity main = AppTestSupport.startMainScreen();
        File picked = writePng(main.getFilesDir(), "picked.png", 64, 48);
        PhotoGalleryFragment gallery = openGallery(main);
        RecyclerView grid = gallery.getView().findViewById(R.id.gridRecyclerView);
        cell(grid, 0).performClick();
        chooseItem(1); // photo library
        answerPicker(main, Uri.fromFile(picked));
        AppTestSupport.waitFor("the import screen", 5000, () -> AppTestSupport.topFragment() instanceof ImportImageFragment);
        ImportImageFragment confirm = (ImportImageFragment) AppTestSupport.topFragment();
        assertEquals(ImportSourceType.PHOTO_LIBRARY, confirm.sourceType);
        assertTrue("a cached copy is imported", confirm.imageUri.getPath().contains("image_import/import_"));
        AppTestSupport.waitFor("the 64 x 48 image", 5000, () -> "64 x 48".equals(text(confirm.getView(), R.id.size_label)));

        // Import without a target: the image joins the user's images.
        int before = UserData.currentUserData().getSkyObjectImages().size();
        confirm.getView().findViewById(R.id.import_button).performClick();
        tapButton(DialogInterface.BUTTON_NEGATIVE); // import without metadata
        AppTestSupport.waitFor("the imported image", 5000, () -> UserData.currentUserData().getSkyObjectImages().size() == before + 1);
    }

    @Test
    public void fileImportOpensTheConfirmScreenAndCancelledPickerDoesNothing() throws Exception {
        SkySafariActivity main = AppTestSupport.startMainScreen();
        File picked = writePng(main.getFilesDir(), "m42.png", 40, 30);
        PhotoGalleryFragment gallery = openGallery(main);
        RecyclerView grid = gallery.getView().findViewById(R.id.gridRecyclerView);
        cell(grid, 0).performClick();
        chooseItem(3); // local file
        answerPicker(main, null);
        assertTrue("a cancelled picker leaves the gallery", AppTestSupport.topFragment() instanceof PhotoGalleryFragment);

        main.launchFilePicker();
        answerPicker(main, Uri.fromFile(picked));
        AppTestSupport.waitFor("the import screen", 5000, () -> AppTestSupport.topFragment() instanceof ImportImageFragment);
        ImportImageFragment confirm = (ImportImageFragment) AppTestSupport.topFragment();
        assertEquals(ImportSourceType.LOCAL_FILE, confirm.sourceType);
        assertEquals(Uri.fromFile(picked), confirm.imageUri);
        AppTestSupport.waitFor("the 40 x 30 image", 5000, () -> "40 x 30".equals(text(confirm.getView(), R.id.size_label)));
    }

    @Test
    public void urlImportDownloadsTheImageAndOpensTheConfirmScreen() throws Exception {
        SkySafariActivity main = AppTestSupport.startMainScreen();
        PhotoGalleryFragment gallery = openGallery(main);
        RecyclerView grid = gallery.getView().findViewById(R.id.gridRecyclerView);
        cell(grid, 0).performClick();
        chooseItem(2); // remote URL
        assertTrue(AppTestSupport.topFragment() instanceof ImportFromURLHelperFragment);
        View form = AppTestSupport.topFragment().getView();
        ((EditText) form.findViewById(R.id.url_text_field)).setText(stubs.server.WebServices.baseUrl() + "/astrobin/images/m33xyz/hd.png");
        form.findViewById(R.id.import_button).performClick();
        AppTestSupport.waitFor("the import screen", 10000, () -> AppTestSupport.topFragment() instanceof ImportImageFragment);
        ImportImageFragment confirm = (ImportImageFragment) AppTestSupport.topFragment();
        assertEquals(ImportSourceType.REMOTE_URL, confirm.sourceType);
        AppTestSupport.waitFor("the image size", 5000, () -> text(confirm.getView(), R.id.size_label).matches("\\d+ x \\d+"));

        // Again, and the import is abandoned while its progress is still posted to the form.
        CommonFragment.popFragment();
        form = AppTestSupport.topFragment().getView();
        ((EditText) form.findViewById(R.id.url_text_field)).setText(stubs.server.WebServices.baseUrl() + "/astrobin/images/m33xyz/hd.png");
        form.findViewById(R.id.import_button).performClick();
        TextView status = form.findViewById(R.id.url_status_text);
        long end = System.currentTimeMillis() + 10000;
        while (!main.getString(R.string.downloading_image).contentEquals(status.getText()) && System.currentTimeMillis() < end) {
            Thread.sleep(5);
            shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        }
        Thread.sleep(1000); // the download ends, its progress waiting for the main thread
        CommonFragment.popFragment(); // what the warning's Abandon does
        AppTestSupport.idle(300);
        assertTrue(AppTestSupport.topFragment() instanceof PhotoGalleryFragment);
    }

    @Test
    public void deepLinkFileOpensTheImportScreen() throws Exception {
        SkySafariActivity main = AppTestSupport.startMainScreen();
        File shared = writePng(main.getFilesDir(), "shared.png", 32, 32);
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(shared));
        org.robolectric.Robolectric.buildActivity(LocalFileConfirmActivity.class, view).setup();
        Intent forwarded = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SkySafariActivity.class.getName(), forwarded.getComponent().getClassName());
        main.onNewIntent(forwarded);
        AppTestSupport.waitFor("the import screen", 5000, () -> AppTestSupport.topFragment() instanceof ImportImageFragment);
        ImportImageFragment confirm = (ImportImageFragment) AppTestSupport.topFragment();
        assertEquals(Uri.fromFile(shared), confirm.imageUri);
        assertEquals(ImportSourceType.LOCAL_FILE, confirm.sourceType);
    }

    @Test
    public void imageDetailShowsMetadataAndPlateSolvesOnDevice() throws Exception {
        SkySafariActivity main = AppTestSupport.startMainScreen();
        SkyObjectImage image = importAstroBin(main, "ic1805");
        openInGallery(main, image);
        assertTrue(AppTestSupport.topFragment() instanceof ImageDetailFragment);
        View detail = AppTestSupport.topFragment().getView();
        assertTrue("the picture has a height", detail.findViewById(R.id.image_imageView).getHeight() > 0);
        detail.findViewById(R.id.imageDetail_infoBtn).performClick();
        AppTestSupport.idle(300);
        assertTrue(String.valueOf(AppTestSupport.topFragment()), AppTestSupport.topFragment() instanceof ImageMetaDataFragment);

        // Back on the detail, plate-solve the image on the device: the solve starts and ends
        // with the engine stand-in's plain answer (no solution), and the image keeps its place.
        CommonFragment.popFragment();
        AppTestSupport.idle(300);
        assertTrue(AppTestSupport.topFragment() instanceof ImageDetailFragment);
        double ra = image.getCenterRaJ2000();
        AppTestSupport.topFragment().getView().findViewById(R.id.imageDetail_solveBtn).performClick();
        AppTestSupport.idle(300);
        AppTestSupport.waitFor("the end of the solve", 10000, () -> !SkySafariAppAstrometry.getInstance().currentlySolvingImage(image));
        assertEquals(ra, image.getCenterRaJ2000(), 1e-12);
    }

    @Test
    public void imageDetailSharesTheImageAndTogglesItInTheSky() throws Exception {
        SkySafariActivity main = AppTestSupport.startMainScreen();
        SkyObjectImage image = importAstroBin(main, "shr001");
        openInGallery(main, image);
        ImageDetailFragment detailScreen = (ImageDetailFragment) AppTestSupport.topFragment();
        AppTestSupport.waitFor("the image is loaded", 5000, () -> detailScreen.imageBitmap != null);
        View detail = detailScreen.getView();

        // This flavour shares the image itself (no share card) as a PNG, and has no replay video.
        assertEquals(View.GONE, detail.findViewById(R.id.imageDetail_replayBtn).getVisibility());
        // Offline, sharing asks for a connection.
        detail.findViewById(R.id.imageDetail_shareBtn).performClick();
        AppTestSupport.idle(300);
        assertEquals(main.getString(R.string.generic_app_connecttoshare),
                ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
        tapButton(DialogInterface.BUTTON_POSITIVE);
        AppTestSupport.goOnline(main);
        detail.findViewById(R.id.imageDetail_shareBtn).performClick();
        AppTestSupport.waitFor("the share", 5000, () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));

        // The imported image has its place in the sky and is shown there: Clear takes it off, and
        // Display puts it back.
        TextView display = detail.findViewById(R.id.imageDetail_displayInSkyBtn);
        assertTrue(image.isDisplay());
        assertEquals("CLEAR", display.getText().toString());
        display.performClick();
        assertFalse(image.isDisplay());
        assertEquals("DISPLAY", display.getText().toString());
        display.performClick();
        assertTrue(image.isDisplay());
        assertEquals("CLEAR", display.getText().toString());
    }

    @Test
    @org.robolectric.annotation.Config(application = OriginTest.OriginApp.class)
    public void replayOfTheLastStackedCaptureOpensFromTheImageDetailPlaysOnALoopAndShares() throws Exception {
        System.setProperty(SkySafariAppOrigin.PROPERTY_ORIGIN_SERVICES_URL, stubs.server.WebServices.baseUrl() + "/origin");
        SkySafariActivity main = AppTestSupport.startMainScreen();
        SkyObjectImage image = importAstroBin(main, "rpl001");
        // The replay video a stacked capture leaves in the cache. The build has no image pipeline
        // to encode it (SkySafariApp.getImageProcessingPipeline is null), so the test puts the file
        // there and records it as the pipeline's callback would.
        File video = File.createTempFile(image.getUUID() + "_", ".mp4", main.getCacheDir());
        SkySafariActivity.originController.currentStackedMasterReplayVideoPath = video.getAbsolutePath();
        openInGallery(main, image);
        assertTrue(AppTestSupport.topFragment() instanceof ImageDetailFragment);
        View replay = AppTestSupport.topFragment().getView().findViewById(R.id.imageDetail_replayBtn);
        assertEquals(View.VISIBLE, replay.getVisibility());
        replay.performClick();
        AppTestSupport.idle(300);
        assertTrue(AppTestSupport.topFragment() instanceof VideoPlayerFragment);
        VideoPlayerFragment player = (VideoPlayerFragment) AppTestSupport.topFragment();
        assertEquals(main.getString(R.string.origin_settings_advanced_cameraimaging_imagestackingreplay),
                text(player.getView(), R.id.doneTitleBar_title));
        android.widget.VideoView videoView = player.getView().findViewById(R.id.videoPlayer_videoView);
        org.robolectric.shadows.ShadowVideoView shownVideo = shadowOf(videoView);
        assertEquals(video.getAbsolutePath(), shownVideo.getVideoURIString());
        // Once the media player has read the file, it plays it on a loop.
        android.media.MediaPlayer mediaPlayer = new android.media.MediaPlayer();
        shownVideo.getOnPreparedListener().onPrepared(mediaPlayer);
        assertTrue(mediaPlayer.isLooping());
        assertTrue(videoView.isPlaying());

        // Share: offline it asks for a connection; online it sends the video through the app's
        // cached-file provider.
        assertEquals(View.VISIBLE, player.shareBtn.getVisibility());
        player.shareBtn.performClick();
        AppTestSupport.idle(300);
        assertEquals(main.getString(R.string.generic_app_connecttosharevideo),
                ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
        tapButton(DialogInterface.BUTTON_POSITIVE);
        AppTestSupport.goOnline(main);
        player.shareBtn.performClick();
        AppTestSupport.waitFor("the share", 5000, () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("video/*", share.getType());
        assertEquals(Uri.parse("content://" + CachedFileProvider.AUTHORITY + "/" + video.getName()),
                share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void remoteSolveOfAFailedSolveNeedsPremiumAndEndsAsTheServerReports() throws Exception {
        SkySafariActivity main = AppTestSupport.startMainScreen();
        SkyObjectImage image = importAstroBin(main, "rmt001");
        openInGallery(main, image);
        AppTestSupport.topFragment().getView().findViewById(R.id.imageDetail_solveBtn).performClick();
        SkySafariAppAstrometry astrometry = SkySafariAppAstrometry.getInstance();
        AppTestSupport.waitFor("the solve's completion", 10000, () -> Boolean.TRUE.equals(astrometry.imageBeingPlateSolvedObjectForKey(image.getUUID(), "complete")));

        // The gallery's plate-solve list shows the failed on-device solve with a remote-solve button.
        CommonFragment.popFragment();
        AppTestSupport.idle(300);
        AppTestSupport.topFragment().getView().findViewById(R.id.doneTitleBar_plateSolveButton).performClick();
        AppTestSupport.idle(300);
        assertTrue(AppTestSupport.topFragment() instanceof PlateSolvesFragment);
        RecyclerView list = AppTestSupport.topFragment().getView().findViewById(R.id.plateSolves_mainList);
        int row = new ArrayList<>(astrometry.getImageSolveData().keySet()).indexOf(image.getUUID());
        View item = cell(list, row);
        assertEquals(main.getString(R.string.plate_solves_plate_solve_failed), text(item, R.id.plateSolveItem_name));

        // Unpaid, the remote solve asks for premium and sends nothing.
        item.findViewById(R.id.plateSolveItem_solveRemoteButton).performClick();
        AppTestSupport.idle(300);
        tapButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.plate_solves_starpx_premium_message),
                ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
        assertNull(astrometry.imageBeingPlateSolvedObjectForKey(image.getUUID(), SkySafariAppAstrometry.kRemoteImageSolveJobIDKey));
        tapButton(DialogInterface.BUTTON_POSITIVE);

        // Premium (the entitlement a purchase adds): the job is made on the server, the image is
        // uploaded, and the job ends with the server's answer, shown in the row.
        com.norvelin.skysafari.scparse.UserClientInfoArrayMgr clientInfo = com.norvelin.skysafari.scparse.UserClientInfoArrayMgr.getArrayMgrForCurrentUser();
        boolean[] saved = new boolean[1];
        ImageSolveListener[] listener = new ImageSolveListener[1];
        clientInfo.addEntitlement(SubscriptionsFragment.kENTITLEMENT_SkySafariPremium, e -> saved[0] = true);
        try {
            AppTestSupport.waitFor("the saved image", 10000, () -> saved[0]);
            assertTrue(SubscriptionsFragment.hasPremiumSubscription());
            List<String> states = new ArrayList<>();
            astrometry.addImageSolveListener(listener[0] = new ImageSolveListener() {
                @Override public void imageSolving(String id, int step, int steps, String status) { states.add(status); }
                @Override public void imageSolving(String id, Solution solution, Exception e) { states.add(e.getMessage()); }
            });
            item.findViewById(R.id.plateSolveItem_solveRemoteButton).performClick();
            AppTestSupport.idle(300);
            tapButton(DialogInterface.BUTTON_POSITIVE);
            String failure = "No plate solver runs on this server.";
            AppTestSupport.waitFor("the job ends as the server reports it", 20000, () -> list.findViewHolderForAdapterPosition(row) != null
                    && failure.equals(text(list.findViewHolderForAdapterPosition(row).itemView, R.id.plateSolveItem_status)));
            assertEquals(main.getString(R.string.plate_solves_plate_solve_failed), text(cell(list, row), R.id.plateSolveItem_name));
            assertEquals(View.VISIBLE, cell(list, row).findViewById(R.id.plateSolveItem_solveRemoteButton).getVisibility());
            // What the row showed on the way (a poll may repeat a state).
            assertEquals(java.util.Arrays.asList(main.getString(R.string.plate_solves_starpx_starting),
                    main.getString(R.string.plate_solves_starpx_uploading), failure), new ArrayList<>(new java.util.LinkedHashSet<>(states)));
            assertNull("the job is no longer polled", astrometry.imageBeingPlateSolvedObjectForKey(image.getUUID(), SkySafariAppAstrometry.kRemoteImageSolveJobIDKey));
        } finally {
            astrometry.removeImageSolveListener(listener[0]);
            clientInfo.removeEntitlement(SubscriptionsFragment.kENTITLEMENT_SkySafariPremium, null);
        }
    }

    @Test
    public void userImageOverlayTurnsOnUserImagesAndFitsTheField() throws Exception {
        SkySafariActivity main = AppTestSupport.startMainScreen();
        SkyObjectImage image = importAstroBin(main, "sh2155");
        SkyChart.setDrawUserImages(false);
        SkySafariActivityUserImages.displaySkyObjectImageInSkyChart(image);
        AppTestSupport.idle(300);
        assertTrue(SkyChart.getDrawUserImages());
        double side = Math.max(image.getWidthRadians(), image.getHeightRadians());
        assertEquals(Math.max(0.0029088820866564813, Math.min(1.0471975511963334, 1.5 * side)), SkyChart.getFieldAngle(), 1e-9);
    }

    @Test
    public void adjustmentsBrightenAndCropTheKnownImage() throws Exception {
        SkySafariActivity main = AppTestSupport.startMainScreen();
        SkyObjectImage image = importAstroBin(main, "adj001");
        PhotoGalleryFragment gallery = openGallery(main);
        Bitmap grey = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        grey.eraseColor(Color.rgb(100, 100, 100));
        // What the gallery's Edit entry does once the image is loaded.
        gallery.openImageAdjustments(grey, image);
        AppTestSupport.idle(300);
        assertTrue(AppTestSupport.topFragment() instanceof ImageAdjustmentsFragment);
        View adjust = AppTestSupport.topFragment().getView();
        android.widget.ImageView shown = adjust.findViewById(R.id.imageAdjust_imageView);
        com.google.android.material.slider.Slider brightness = adjust.findViewById(R.id.imageAdjust_brightnessSlider);
        brightness.setValue(100);
        // As the slider reports a drag by the user.
        ((com.google.android.material.slider.Slider.OnChangeListener) AppTestSupport.topFragment()).onValueChange(brightness, 100, true);
        AppTestSupport.waitFor("the brighter image is shown", 5000, () -> {
            android.graphics.drawable.Drawable d = shown.getDrawable();
            return d instanceof android.graphics.drawable.BitmapDrawable
                    && Color.red(((android.graphics.drawable.BitmapDrawable) d).getBitmap().getPixel(0, 0)) > 100;
        });

        // The image carries its sky position, which a crop would spoil: the app warns first.
        adjust.findViewById(R.id.imageAdjust_cropBtn).performClick();
        AppTestSupport.idle(300);
        assertTrue(AppTestSupport.topFragment() instanceof ImageAdjustmentsFragment);
        tapButton(DialogInterface.BUTTON_POSITIVE);
        AppTestSupport.idle(500);
        assertTrue(String.valueOf(AppTestSupport.topFragment()), AppTestSupport.topFragment() instanceof CropImageFragment);

        // A square crop of the 20 x 10 image comes back as the image shown.
        View crop = AppTestSupport.topFragment().getView();
        crop.findViewById(R.id.cropBt).performClick();
        PopupMenu ratios = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(ratios).getOnMenuItemClickListener().onMenuItemClick(ratios.getMenu().findItem(2)); // Square
        AppTestSupport.idle(300);
        crop.findViewById(R.id.cropImage_doneBtn).performClick();
        AppTestSupport.idle(300);
        assertTrue(AppTestSupport.topFragment() instanceof ImageAdjustmentsFragment);
        AppTestSupport.waitFor("the square crop is shown", 5000, () -> {
            android.graphics.drawable.Drawable d = shown.getDrawable();
            return d instanceof android.graphics.drawable.BitmapDrawable
                    && ((android.graphics.drawable.BitmapDrawable) d).getBitmap().getWidth() == ((android.graphics.drawable.BitmapDrawable) d).getBitmap().getHeight();
        });
    }

    @Test
    public void storageRecoveryPickerHandsTheChosenFolderOn() throws Exception {
        SkySafariActivity main = AppTestSupport.startMainScreen();
        List<Uri> answers = new ArrayList<>();
        Uri initial = ImagePersistenceManager.buildInitialUri(ImagePersistenceManager.kSkySafariImagesRelativePath);
        main.launchSAFRecoveryPicker(initial, answers::add);
        answerPicker(main, null); // cancelled
        Uri folder = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3APictures");
        main.launchSAFRecoveryPicker(initial, answers::add);
        answerPicker(main, folder);
        assertEquals(java.util.Arrays.asList(null, folder), answers);
    }

    // ---- rules ----

    @Test
    public void urlValidationAcceptsHttpImagesAndRejectsTheRest() throws Exception {
        SkySafariActivity main = AppTestSupport.startMainScreen();
        ImportFromURLHelperFragment helper = new ImportFromURLHelperFragment();
        CommonFragment.addFragment(helper, R.id.mainContentView);
        AppTestSupport.idle(300);
        View form = helper.getView();
        ((EditText) form.findViewById(R.id.url_text_field)).setText("ftp://example.org/m31.jpg");
        form.findViewById(R.id.import_button).performClick();
        assertEquals(main.getString(R.string.error_invalid_url_parse), text(form, R.id.url_status_text));

        // A known image extension passes at once, without a request.
        RemoteImageValidator.ValidationResult[] result = new RemoteImageValidator.ValidationResult[1];
        new RemoteImageValidator().validateImageUrl("https://example.org/dir.v2/m31.PNG?x=1#y", r -> result[0] = r);
        assertTrue(result[0].isValid);
        assertEquals("image/png", result[0].contentType);
        // Without one, the server's content type decides: JSON is refused, a PNG accepted.
        result[0] = null;
        new RemoteImageValidator().validateImageUrl(stubs.server.WebServices.baseUrl() + "/astrobin/api/v1/image/m31abc/", r -> result[0] = r);
        AppTestSupport.waitFor("the result", 5000, () -> result[0] != null);
        assertFalse(result[0].isValid);
        assertTrue(RemoteImageValidator.isAcceptableExtension("FITS"));
        assertFalse(RemoteImageValidator.isAcceptableExtension("gif"));
        assertTrue(RemoteImageValidator.isAcceptableMimeType("IMAGE/JPEG"));
        assertFalse(RemoteImageValidator.isAcceptableMimeType("text/html"));
    }

    @Test
    public void imageTypeIsDetectedByContentAndUnsupportedFilesAreRefused() throws Exception {
        SkySafariActivity main = AppTestSupport.startMainScreen();
        byte[] fitsHeader = String.format("%-80s", "SIMPLE  =                    T").getBytes("US-ASCII");
        assertTrue(FITSUtils.isValidFITSStream(new java.io.BufferedInputStream(new java.io.ByteArrayInputStream(fitsHeader))));
        assertFalse(FITSUtils.isValidFITSStream(new java.io.BufferedInputStream(new java.io.FileInputStream(writePng(main.getFilesDir(), "p.png", 4, 4)))));
        assertFalse("no mark/reset, no peeking", FITSUtils.isValidFITSStream(new java.io.ByteArrayInputStream(fitsHeader) {
            @Override public boolean markSupported() { return false; }
        }));
        assertTrue(FITSUtils.isFITSFile("ngc7000.FTS"));
        assertFalse(FITSUtils.isFITSFile("ngc7000.png"));

        // A picked document that is no image is refused by the confirm screen.
        File notes = new File(main.getFilesDir(), "notes.txt");
        java.nio.file.Files.write(notes.toPath(), "not an image".getBytes());
        main.launchFilePicker();
        answerPicker(main, Uri.fromFile(notes));
        assertFalse(AppTestSupport.topFragment() instanceof ImportImageFragment);
        assertEquals(main.getString(R.string.import_unrecognizedfiletype), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void astroBinDuplicateAndUnknownImageAreReported() throws Exception {
        SkySafariActivity main = AppTestSupport.startMainScreen();
        SkyObjectImage first = importAstroBin(main, "dup123");
        assertEquals(first, DuplicateDetection.findByHash("dup123"));
        assertNull(DuplicateDetection.findByHash(""));
        assertNull(DuplicateDetection.findByHash("other1"));

        ImportFromAstroBinHelperFragment helper = new ImportFromAstroBinHelperFragment();
        helper.initializeWithPrefilledHash("dup123");
        CommonFragment.addFragment(helper, R.id.mainContentView);
        AppTestSupport.idle(300);
        helper.getView().findViewById(R.id.astrobin_import_button).performClick();
        AppTestSupport.waitFor("the AstroBin import screen", 10000, () -> AppTestSupport.topFragment() instanceof ImportAstroBinImageFragment);
        ImportAstroBinImageFragment preview = (ImportAstroBinImageFragment) AppTestSupport.topFragment();
        assertTrue("the image is known as already imported", preview.preview.duplicate);
        assertEquals(first.getUUID(), preview.preview.duplicateUUID);
        assertFalse(preview.getView().findViewById(R.id.astrobin_preview_import_button).isEnabled());
        tapButton(DialogInterface.BUTTON_NEGATIVE);

        // A hash the server does not know, and text that holds none.
        CommonFragment.popFragment();
        AppTestSupport.idle(300);
        EditText input = helper.getView().findViewById(R.id.astrobin_hash_input);
        input.setText("NOSUCH");
        helper.getView().findViewById(R.id.astrobin_import_button).performClick();
        String notFound = main.getString(R.string.astrobin_error_not_found);
        AppTestSupport.waitFor("the not-found status", 10000, () -> notFound.equals(text(helper.getView(), R.id.astrobin_status_text)));
        input.setText("https://example.org/i/abcdef/");
        helper.getView().findViewById(R.id.astrobin_import_button).performClick();
        assertEquals(main.getString(R.string.astrobin_invalid_hash), text(helper.getView(), R.id.astrobin_status_text));
    }

    @Test
    public void astroBinReplaceOfADuplicateClosesThePreview() throws Exception {
        SkySafariActivity main = AppTestSupport.startMainScreen();
        importAstroBin(main, "rep123");
        ImportFromAstroBinHelperFragment helper = new ImportFromAstroBinHelperFragment();
        helper.initializeWithPrefilledHash("rep123");
        CommonFragment.addFragment(helper, R.id.mainContentView);
        AppTestSupport.idle(300);
        helper.getView().findViewById(R.id.astrobin_import_button).performClick();
        AppTestSupport.waitFor("the AstroBin import screen", 10000, () -> AppTestSupport.topFragment() instanceof ImportAstroBinImageFragment);
        tapButton(DialogInterface.BUTTON_POSITIVE);
        AppTestSupport.waitFor("the preview to close", 10000, () -> !(AppTestSupport.topFragment() instanceof ImportAstroBinImageFragment));
    }

    @Test
    public void tiffFromUrlImportsWithThePixelsTheFileHolds() throws Exception {
        SkySafariActivity main = AppTestSupport.startMainScreen();
        mil.nga.tiff.Rasters rasters = new mil.nga.tiff.Rasters(3, 2, 3, mil.nga.tiff.FieldType.BYTE);
        for (int y = 0; y < 2; y++) {
            for (int x = 0; x < 3; x++) {
                rasters.setPixelSample(0, x, y, x * 100);
                rasters.setPixelSample(1, x, y, y * 200);
                rasters.setPixelSample(2, x, y, 50);
            }
        }
        mil.nga.tiff.FileDirectory directory = new mil.nga.tiff.FileDirectory();
        directory.setImageWidth(3);
        directory.setImageHeight(2);
        directory.setBitsPerSample(java.util.Arrays.asList(8, 8, 8));
        directory.setSamplesPerPixel(3);
        directory.setCompression(mil.nga.tiff.util.TiffConstants.COMPRESSION_NO);
        directory.setPhotometricInterpretation(mil.nga.tiff.util.TiffConstants.PHOTOMETRIC_INTERPRETATION_RGB);
        directory.setPlanarConfiguration(mil.nga.tiff.util.TiffConstants.PLANAR_CONFIGURATION_CHUNKY);
        directory.setSampleFormat(java.util.Arrays.asList(1, 1, 1)); // unsigned integers
        directory.setRowsPerStrip(rasters.calculateRowsPerStrip(mil.nga.tiff.util.TiffConstants.PLANAR_CONFIGURATION_CHUNKY));
        directory.setWriteRasters(rasters);
        File served = java.nio.file.Files.createTempDirectory("served").toFile();
        System.setProperty("stubs.server.files", served.getAbsolutePath());
        File tiff = new File(served, "small.tif");
        mil.nga.tiff.TiffWriter.writeTiff(tiff, new mil.nga.tiff.TIFFImage(directory));

        Bitmap bitmap = TiffToBitmapConverter.convert(tiff);
        assertEquals(3, bitmap.getWidth());
        assertEquals(2, bitmap.getHeight());
        assertEquals(Color.rgb(0, 0, 50), bitmap.getPixel(0, 0));
        assertEquals(Color.rgb(200, 200, 50), bitmap.getPixel(2, 1));

        // From a URL: the confirm screen shows the decoded image, and it joins the user's images.
        cell(openGallery(main).getView().findViewById(R.id.gridRecyclerView), 0).performClick();
        chooseItem(2); // remote URL
        View form = AppTestSupport.topFragment().getView();
        ((EditText) form.findViewById(R.id.url_text_field)).setText(stubs.server.WebServices.baseUrl() + "/files/small.tif");
        form.findViewById(R.id.import_button).performClick();
        AppTestSupport.waitFor("the import screen", 10000, () -> AppTestSupport.topFragment() instanceof ImportImageFragment);
        ImportImageFragment confirm = (ImportImageFragment) AppTestSupport.topFragment();
        AppTestSupport.waitFor("the 3 x 2 image", 5000, () -> "3 x 2".equals(text(confirm.getView(), R.id.size_label)));
        int before = UserData.currentUserData().getSkyObjectImages().size();
        confirm.getView().findViewById(R.id.import_button).performClick();
        tapButton(DialogInterface.BUTTON_NEGATIVE); // import without metadata
        AppTestSupport.waitFor("the imported image", 5000, () -> UserData.currentUserData().getSkyObjectImages().size() == before + 1);

        // From the photo library, copied without its name: its first bytes tell it is a TIFF.
        cell(openGallery(main).getView().findViewById(R.id.gridRecyclerView), 0).performClick();
        chooseItem(1); // photo library
        answerPicker(main, Uri.fromFile(tiff));
        AppTestSupport.waitFor("the import screen", 5000, () -> AppTestSupport.topFragment() instanceof ImportImageFragment);
        ImportImageFragment picked = (ImportImageFragment) AppTestSupport.topFragment();
        AppTestSupport.waitFor("the picked 3 x 2 image", 5000, () -> "3 x 2".equals(text(picked.getView(), R.id.size_label)));
        picked.getView().findViewById(R.id.import_button).performClick();
        tapButton(DialogInterface.BUTTON_NEGATIVE); // import without metadata
        AppTestSupport.waitFor("the imported picked image", 5000, () -> UserData.currentUserData().getSkyObjectImages().size() == before + 2);
    }
}
