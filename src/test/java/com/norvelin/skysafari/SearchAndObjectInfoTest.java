package com.norvelin.skysafari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.chip.ChipGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubs.server.WebServices;

/** Search, object lists and their settings, the planner, object info and its viewers. */
@RunWith(RobolectricTestRunner.class)
public class SearchAndObjectInfoTest {

    /**
     * Each test is a new start of the app, but the engine stand-in's state lives as long as the
     * JVM: drop the chart and the selection of the test before, as a new process has none.
     */
    @Before
    public void newProcess() {
        SkyChart.setCSkyChartPtr(0);
        SkyChart.setSelectedObject(new SkyObjectID());
    }

    // Objects as a chart tap selects them: file, region, index, catalogue number, name, type.
    private static SkyObjectID galaxy() {
        return new SkyObjectID(4, 7, 31, 31, "M 31", SkyObject.TYPE_GALAXY);
    }

    private static SkyObjectID moon() {
        return new SkyObjectID(1, 0, 10, 301, "Moon", SkyObject.TYPE_MOON);
    }

    private static SkyObjectID planet() {
        return new SkyObjectID(1, 0, 4, 4, "Mars", SkyObject.TYPE_PLANET);
    }

    /** Selects the object as a tap on the chart does, and opens its info from the toolbar. */
    private static ObjectInfoFragment showInfoFor(SkySafariActivity main, SkyObjectID id) throws Exception {
        SkyChart.setSelectedObject(id);
        main.updateSelectedObject();
        main.toolbar.handleTapForToolbarItem(SkySafariActivityToolbar.kToolbarInfo);
        AppTestSupport.idle(300);
        assertTrue(AppTestSupport.topFragment() instanceof ObjectInfoFragment);
        return (ObjectInfoFragment) AppTestSupport.topFragment();
    }

    private static SearchFragment openSearch(SkySafariActivity main) throws Exception {
        main.toolbar.handleTapForToolbarItem(SkySafariActivityToolbar.kToolbarSearch);
        AppTestSupport.idle(300);
        assertTrue(AppTestSupport.topFragment() instanceof SearchFragment);
        return (SearchFragment) AppTestSupport.topFragment();
    }

    private static void clickRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static String latestAlertMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("an alert is shown", dialog);
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        return message.getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void searchFromTheToolbarListsCataloguesAndAnswersNameSearches() throws Exception {
        SkySafariActivity main = AppTestSupport.startMainScreen();
        SearchFragment search = openSearch(main);

        // The lists to browse, under their section heading: history first.
        ListView lists = search.getView().findViewById(R.id.search_mainList);
        String[] titles = ObjectListMgr.getTitlesOfLists();
        assertEquals(titles.length + 1, lists.getAdapter().getCount());
        assertFalse("the heading is no row to pick", lists.getAdapter().isEnabled(0));
        assertEquals(main.getString(R.string.searchfrag_history),
                text(lists.getAdapter().getView(1, null, lists), R.id.simpleDisclosureRowWithIcon_mainText));

        // The search key and a second tap bring back the same screen rather than another copy.
        assertTrue(main.onSearchRequested());
        AppTestSupport.idle(100);
        assertSame(search, AppTestSupport.topFragment());

        // Nothing typed: the user is asked for a name, and nothing is searched.
        Button searchBtn = search.getView().findViewById(R.id.search_searchBtn);
        searchBtn.performClick();
        assertEquals(main.getString(R.string.searchfrag_searchenterobjectname), latestAlertMessage());
        ShadowDialog.getLatestDialog().dismiss();

        // A name the catalogue (here the engine stand-in) does not know: "no results".
        EditText field = search.getView().findViewById(R.id.search_searchTF);
        field.setText("NGC 9999");
        search.onEditorAction(field, 0, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(main.getString(R.string.searchfrag_noresultsfound), latestAlertMessage());
        assertSame(search, AppTestSupport.topFragment());
        // The keyboard's search key, which sends its action without a key event, searches too.
        ShadowDialog.getLatestDialog().dismiss();
        field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        assertEquals(main.getString(R.string.searchfrag_noresultsfound), latestAlertMessage());

        // A catalogue list with no objects says so and stays on the search screen.
        int planets = java.util.Arrays.asList(titles).indexOf(ObjectListMgr.kPlanetList) + 1;
        clickRow(lists, planets);
        AppTestSupport.idle(100);
        assertEquals(main.getString(R.string.searchfrag_noobjectstodisplay), ShadowToast.getTextOfLatestToast());
        assertSame(search, AppTestSupport.topFragment());
    }

    @Test
    public void historyListPicksAnObjectAndItsSettingsSortAndFilter() throws Exception {
        SkySafariActivity main = AppTestSupport.startMainScreen();
        // Viewing an object's info puts it in the history.
        showInfoFor(main, galaxy());
        CommonFragment.popFragment();
        SkyChart.setSelectedObject(new SkyObjectID());
        main.updateSelectedObject();

        SearchFragment search = openSearch(main);
        ListView lists = search.getView().findViewById(R.id.search_mainList);
        clickRow(lists, 1);
        AppTestSupport.idle(300);
        assertTrue(AppTestSupport.topFragment() instanceof ObjectListFragment);
        ObjectListFragment history = (ObjectListFragment) AppTestSupport.topFragment();
        assertEquals(main.getString(R.string.searchfrag_history), text(history.getView(), R.id.doneTitleBar_title));

        // Row 0 is the list's settings row, then the objects by name.
        ListView rows = history.getView().findViewById(R.id.objectList_mainList);
        assertTrue(rows.getAdapter().getCount() >= 2);
        assertEquals("M 31", text(rows.getAdapter().getView(1, null, rows), R.id.objectListRow_mainText));

        // List settings: sort by magnitude; on return the list says how it is sorted.
        history.filterBtn.performClick();
        AppTestSupport.idle(300);
        assertTrue(AppTestSupport.topFragment() instanceof ListSettingsFragment);
        View settings = AppTestSupport.topFragment().getView();
        settings.findViewById(R.id.listSettings_visualMagnitudeRB).performClick();
        CommonFragment.popFragment();
        AppTestSupport.idle(300);
        assertSame(history, AppTestSupport.topFragment());
        assertEquals(4, history.objectList.sortType);
        View settingsRow = rows.getAdapter().getView(0, null, rows);
        assertEquals("( " + main.getString(R.string.generic_app_sortedby) + " "
                        + main.getString(R.string.sortby_visualmagnitude) + " )",
                text(settingsRow, R.id.objectList_settingsRow_subText));

        // Picking the object selects it in the chart and opens its info.
        clickRow(rows, 1);
        AppTestSupport.idle(300);
        assertTrue(AppTestSupport.topFragment() instanceof ObjectInfoFragment);
        assertEquals(galaxy(), SkyChart.getSelectedObjectID());
    }

    @Test
    public void listSettingsVisibleTonightFilterKeepsOnlyObjectsUpTonight() throws Exception {
        SkySafariActivity main = AppTestSupport.startMainScreen();
        showInfoFor(main, planet());
        CommonFragment.popFragment();
        SearchFragment search = openSearch(main);
        clickRow(search.getView().findViewById(R.id.search_mainList), 1);
        AppTestSupport.idle(300);
        ObjectListFragment history = (ObjectListFragment) AppTestSupport.topFragment();
        ListView rows = history.getView().findViewById(R.id.objectList_mainList);
        int before = rows.getAdapter().getCount();
        assertTrue(before >= 2);

        history.filterBtn.performClick();
        AppTestSupport.idle(300);
        View settings = AppTestSupport.topFragment().getView();
        settings.findViewById(R.id.listSettings_visibleTonightCB).performClick();
        CommonFragment.popFragment();
        AppTestSupport.idle(300);

        // The engine stand-in sees nothing above the horizon tonight: only the settings row stays,
        // and it names the filter.
        assertEquals(1, rows.getAdapter().getCount());
        String sub = text(rows.getAdapter().getView(0, null, rows), R.id.objectList_settingsRow_subText);
        assertTrue(sub, sub.contains(main.getString(R.string.generic_app_visibletonight)));
        // The list's own objects are kept: only the view is filtered.
        assertEquals(before - 1, history.objectList.count);

        // Reopened, the settings show the filter on, and one tap clears it.
        history.filterBtn.performClick();
        AppTestSupport.idle(300);
        android.widget.CheckBox tonight = AppTestSupport.topFragment().getView().findViewById(R.id.listSettings_visibleTonightCB);
        assertTrue(tonight.isChecked());
        tonight.performClick();
        CommonFragment.popFragment();
        AppTestSupport.idle(300);
        assertEquals(before, rows.getAdapter().getCount());
    }

    @Test
    public void historyKeepsEachObjectOnceMostRecentFirstAtMostFiftyAndIsSaved() throws Exception {
        AppTestSupport.startMainScreen();
        for (int i = 1; i <= ObjectListMgr.MAX_HISTORY_IDS + 5; i++) {
            ObjectListMgr.addSkyObjectIDToHistory(new SkyObjectID(4, 0, i, i, "NGC " + i, SkyObject.TYPE_GALAXY));
        }
        ObjectListMgr.loadIndividualListTitles();
        ObjectList history = ObjectListMgr.getList(ObjectListMgr.kHistoryList, SkySafariActivity.currentInstance.settings);
        assertTrue(history.isHistory);
        assertEquals(ObjectListMgr.MAX_HISTORY_IDS, history.count);
        assertEquals(55, history.skyObjectIDs[0].index);
        assertEquals("the oldest ones are dropped", 6, history.skyObjectIDs[history.count - 1].index);

        // Seeing an object again moves it to the front; nothing is repeated or lost.
        ObjectListMgr.addSkyObjectIDToHistory(new SkyObjectID(4, 0, 30, 30, "NGC 30", SkyObject.TYPE_GALAXY));
        history = ObjectListMgr.getList(ObjectListMgr.kHistoryList, SkySafariActivity.currentInstance.settings);
        assertEquals(ObjectListMgr.MAX_HISTORY_IDS, history.count);
        assertEquals(30, history.skyObjectIDs[0].index);
        assertEquals(55, history.skyObjectIDs[1].index);
        assertEquals(6, history.skyObjectIDs[history.count - 1].index);
        int seen = 0;
        for (int i = 0; i < history.count; i++) {
            if (history.skyObjectIDs[i].index == 30) {
                seen++;
            }
        }
        assertEquals(1, seen);

        // Kept in History.txt among the user's documents, and read back as it was saved.
        ObjectListMgr.saveHistory();
        File file = new File(Utility.getDocsDir(), ObjectListMgr.HISTORY_FILE_NAME);
        String saved = new String(java.nio.file.Files.readAllBytes(file.toPath()), java.nio.charset.StandardCharsets.UTF_8);
        assertTrue(saved, saved.startsWith(ObjectListMgr.HISTORY_VERSION_KEY + "=3.0"));
        assertTrue(saved, saved.contains("name=NGC 30"));
        ObjectListMgr.addSkyObjectIDToHistory(new SkyObjectID(4, 0, 99, 99, "NGC 99", SkyObject.TYPE_GALAXY));
        ObjectListMgr.loadHistory();
        history = ObjectListMgr.getList(ObjectListMgr.kHistoryList, SkySafariActivity.currentInstance.settings);
        assertEquals(ObjectListMgr.MAX_HISTORY_IDS, history.count);
        assertEquals(new SkyObjectID(4, 0, 30, 30, "NGC 30", SkyObject.TYPE_GALAXY), history.skyObjectIDs[0]);
        assertEquals("NGC 30", history.skyObjectIDs[0].name);
        assertEquals(SkyObject.TYPE_GALAXY, history.skyObjectIDs[0].type);
        assertEquals(6, history.skyObjectIDs[history.count - 1].index);
    }

    @Test
    public void plannerFromTheObserveMenuSearchesTheCheckedTypes() throws Exception {
        SkySafariActivity main = AppTestSupport.startMainScreen();
        SkySafariActivity.showPlanner(main);
        AppTestSupport.idle(300);
        assertTrue(AppTestSupport.topFragment() instanceof PlannerFragment);
        PlannerFragment planner = (PlannerFragment) AppTestSupport.topFragment();
        View view = planner.getView();
        ChipGroup types = view.findViewById(R.id.planner_typesChipGroup);
        assertEquals(15, types.getChildCount());

        // No type checked: the planner asks for one.
        view.findViewById(R.id.planner_doSearchBtn).performClick();
        AppTestSupport.idle(500);
        assertEquals(main.getString(R.string.plannerfrag_searchalert_mes), latestAlertMessage());
        ShadowDialog.getLatestDialog().dismiss();

        // All types: the results open as a list of the objects found (none, from the stand-in).
        view.findViewById(R.id.planner_selectAllBtn).performClick();
        assertEquals(15, types.getCheckedChipIds().size());
        view.findViewById(R.id.planner_doSearchBtn).performClick();
        for (int i = 0; i < 40 && !(AppTestSupport.topFragment() instanceof ObjectListFragment); i++) {
            AppTestSupport.idle(50);
        }
        assertTrue(AppTestSupport.topFragment() instanceof ObjectListFragment);
        ObjectListFragment results = (ObjectListFragment) AppTestSupport.topFragment();
        assertEquals(String.format(main.getString(R.string.objectlist_numFound), 0),
                text(results.getView(), R.id.doneTitleBar_title));
        assertFalse("the search is over", main.chartView.dontFreeRegions);
    }

    @Test
    public void plannersRangeStartsFromTonightsDarkHours() throws Exception {
        SkySafariActivity main = AppTestSupport.startMainScreen();
        SkySafariActivity.showPlanner(main);
        AppTestSupport.idle(300);
        PlannerFragment planner = (PlannerFragment) AppTestSupport.topFragment();
        // London on 21 December 2024 (UT): astronomical dusk at 17:58, dawn next day at 06:00.
        main.settings.setRealTime(false);
        SkyChart.setLocation(AstroLib.DEG_TO_RAD(-0.13), AstroLib.DEG_TO_RAD(51.51), 0);
        SkyChart.setTimeZone(0);
        SkyChart.setLocalTimeFormat("%H:%M:%S");
        SkyChart.setJulianDate(2460666.0);
        View timeRow = planner.getView().findViewById(R.id.planner_selectedTimeframeRow);
        timeRow.performClick();
        AppTestSupport.idle(300);
        AppTestSupport.topFragment().getView().findViewById(R.id.planner_time_settings_specificRangeRB).performClick();
        CommonFragment.popFragment();
        AppTestSupport.idle(300);
        assertEquals(SkyChart.formatLocalDateTime(SkyChart.getLocalDateFormat(), 2460666.0) + " 17:58 - 06:00",
                text(timeRow, R.id.ssviewholder_item_detail_text));
    }

    @Test
    public void plannerTimeAndPlaceAreUsedAsSetAndTheChartGetsItsPlaceBack() throws Exception {
        SkySafariActivity main = AppTestSupport.startMainScreen();
        SkySafariActivity.showPlanner(main);
        AppTestSupport.idle(300);
        PlannerFragment planner = (PlannerFragment) AppTestSupport.topFragment();
        View view = planner.getView();
        View timeRow = view.findViewById(R.id.planner_selectedTimeframeRow);
        View placeRow = view.findViewById(R.id.planner_selectedLocationRow);
        assertEquals(main.getString(R.string.generic_app_visibletonight), text(timeRow, R.id.ssviewholder_item_detail_text));
        assertEquals(main.getString(R.string.generic_app_currentlocation), text(placeRow, R.id.ssviewholder_item_detail_text));

        // Time: any date.
        timeRow.performClick();
        AppTestSupport.idle(300);
        assertTrue(AppTestSupport.topFragment() instanceof PlannerTimeSettingsFragment);
        AppTestSupport.topFragment().getView().findViewById(R.id.planner_time_settings_anyRB).performClick();
        CommonFragment.popFragment();
        AppTestSupport.idle(300);
        assertFalse(planner.useTonightAsDateRange);
        assertTrue(Double.isInfinite(planner.beginJD) && Double.isInfinite(planner.endJD));
        assertEquals(main.getString(R.string.planner_time_settings_onanydate), text(timeRow, R.id.ssviewholder_item_detail_text));

        // Place: any location, then back to the current one.
        placeRow.performClick();
        AppTestSupport.idle(300);
        assertTrue(AppTestSupport.topFragment() instanceof PlannerLocationSettingsFragment);
        View places = AppTestSupport.topFragment().getView();
        places.findViewById(R.id.planner_location_settings_anyRB).performClick();
        assertNull(planner.siteForPlanner);
        assertEquals(main.getString(R.string.generic_app_anylocation), text(placeRow, R.id.ssviewholder_item_detail_text));
        places.findViewById(R.id.planner_location_settings_currentRB).performClick();
        CommonFragment.popFragment();
        AppTestSupport.idle(300);
        assertNotNull(planner.siteForPlanner);
        assertEquals(main.getString(R.string.generic_app_currentlocation), text(placeRow, R.id.ssviewholder_item_detail_text));

        // A site elsewhere moves the chart only while the search runs.
        double lon = SkyChart.getLongitude(), lat = SkyChart.getLatitude();
        com.norvelin.skysafari.scparse.ObservingSite elsewhere = com.norvelin.skysafari.scparse.ObservingSite.create();
        elsewhere.init(-33.9, 18.4, "Cape Town");
        planner.setSiteForPlanner(elsewhere);
        assertEquals("Cape Town", text(placeRow, R.id.ssviewholder_item_detail_text));

        // A search there: the chart is back at its own place afterwards.
        view.findViewById(R.id.planner_selectAllBtn).performClick();
        view.findViewById(R.id.planner_doSearchBtn).performClick();
        for (int i = 0; i < 40 && !(AppTestSupport.topFragment() instanceof ObjectListFragment); i++) {
            AppTestSupport.idle(50);
        }
        assertTrue(AppTestSupport.topFragment() instanceof ObjectListFragment);
        assertEquals(lon, SkyChart.getLongitude(), 1e-9);
        assertEquals(lat, SkyChart.getLatitude(), 1e-9);
    }

    @Test
    public void objectInfoFromTheToolbarShowsItsPagesAndNeedsASelection() throws Exception {
        SkySafariActivity main = AppTestSupport.startMainScreen();
        // Nothing selected: there is no info to show.
        SkyChart.setSelectedObject(new SkyObjectID());
        main.toolbar.handleTapForToolbarItem(SkySafariActivityToolbar.kToolbarInfo);
        AppTestSupport.idle(200);
        assertNull(AppTestSupport.topFragment());

        ObjectInfoFragment info = showInfoFor(main, galaxy());
        ViewPager pages = info.getView().findViewById(R.id.objectInfo_viewPager);
        // A generated description (no bundled one) and the data table.
        assertTrue(info.hasDescription());
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals(1, pages.getCurrentItem());
        Fragment data = ((androidx.legacy.app.FragmentStatePagerAdapter) pages.getAdapter()).getItem(1);
        assertTrue(data instanceof ObjectInfoDataFragment);
        Fragment description = ((androidx.legacy.app.FragmentStatePagerAdapter) pages.getAdapter()).getItem(0);
        assertTrue(description instanceof ObjectInfoDescriptionFragment);
        assertTrue(new File(main.getCacheDir(), "Info.html").exists());

        // The description's links: an image opens the image viewer when the data holds it; here
        // it does not, and the user is told so. Other links load in place.
        ObjectInfoDescriptionFragment shown = null;
        for (Fragment f : info.getChildFragmentManager().getFragments()) {
            if (f instanceof ObjectInfoDescriptionFragment) {
                shown = (ObjectInfoDescriptionFragment) f;
            }
        }
        assertNotNull("the description page is built beside the data page", shown);
        android.webkit.WebView web = shown.getView().findViewById(R.id.objectInfoDescription_descriptionWebView);
        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(client instanceof ObjectDescriptionWebViewClient);
        assertTrue(client.shouldOverrideUrlLoading(web, "file:///skysafaridata/SkyInfo/images/M31.jpg"));
        assertEquals(main.getString(R.string.objdesc_imageunavailabledesc), latestAlertMessage());
        assertTrue(AppTestSupport.topFragment() instanceof ObjectInfoFragment);
        assertFalse(client.shouldOverrideUrlLoading(web, "file:///skysafaridata/SkyInfo/EN/DeepSky/M31.html"));
    }

    @Test
    public void infoMoreMenuOffersWhatTheObjectKindAllows() throws Exception {
        SkySafariActivity main = AppTestSupport.startMainScreen();
        // A galaxy has a sky survey image, no surface features.
        View menu = openMoreMenu(showInfoFor(main, galaxy()));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.objectInfo_showDSSImageBtn).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.objectInfo_surfaceFeaturesBtn).getVisibility());
        dismissPopups();
        CommonFragment.popFragment();

        // The Moon has surface features and no survey image.
        menu = openMoreMenu(showInfoFor(main, moon()));
        assertEquals(View.GONE, menu.findViewById(R.id.objectInfo_showDSSImageBtn).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.objectInfo_surfaceFeaturesBtn).getVisibility());
        dismissPopups();
        CommonFragment.popFragment();

        // A planet has neither.
        menu = openMoreMenu(showInfoFor(main, planet()));
        assertEquals(View.GONE, menu.findViewById(R.id.objectInfo_showDSSImageBtn).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.objectInfo_surfaceFeaturesBtn).getVisibility());
        dismissPopups();

        // Directories of bundled info per kind.
        assertEquals("DeepSky", ObjectInfoFragment.directoryForObject(SkyDatabase.getSkyObject(galaxy()), false));
        assertEquals("ShortSolarSystem", ObjectInfoFragment.directoryForObject(SkyDatabase.getSkyObject(moon()), true));
        assertEquals("Satellites", ObjectInfoFragment.directoryForObject(SkyDatabase.getSkyObject(
                new SkyObjectID(1, 0, 900, 25544, "ISS", SkyObject.TYPE_SATELLITE)), false));
    }

    private static View openMoreMenu(ObjectInfoFragment info) throws Exception {
        info.getView().findViewById(R.id.objectInfo_moreBtn).performClick();
        AppTestSupport.idle(100);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    private static void dismissPopups() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null) {
            popup.dismiss();
        }
    }

    @Test
    public void dssViewerDownloadsTheObjectsFieldFromTheSurveyServer() throws Exception {
        SkySafariActivity main = AppTestSupport.startMainScreen();
        DSSViewerFragment.DSS_BASE_URL = WebServices.start() + "/dss";
        ObjectInfoFragment info = showInfoFor(main, galaxy());
        View menu = openMoreMenu(info);
        menu.findViewById(R.id.objectInfo_showDSSImageBtn).performClick();
        AppTestSupport.idle(300);
        assertTrue(AppTestSupport.topFragment() instanceof DSSViewerFragment);
        DSSViewerFragment viewer = (DSSViewerFragment) AppTestSupport.topFragment();
        View view = viewer.getView();

        File cache = new File(main.getCacheDir(), DSSViewerFragment.DSS_CACHE_NAME);
        Button download = view.findViewById(R.id.dssViewer_downloadBtn);
        for (int i = 0; i < 400 && !download.isEnabled(); i++) {
            AppTestSupport.idle(50);
        }
        assertTrue("the download has finished", download.isEnabled());
        String[] files = cache.list();
        assertNotNull(files);
        assertEquals(1, files.length);
        assertTrue(files[0], files[0].startsWith("M_31_") && files[0].endsWith(".gif"));
        BitmapDrawable shown = (BitmapDrawable) ((android.widget.ImageView) view.findViewById(R.id.dssViewer_imageView)).getDrawable();
        assertNotNull("the image is shown", shown);
        assertTrue("the picture has a height", view.findViewById(R.id.dssViewer_imageView).getHeight() > 0);
        // The survey server draws 10 pixels a minute of arc: the image is the field the viewer asked for.
        Bitmap bitmap = shown.getBitmap();
        int fieldWidth = Integer.parseInt(files[0].substring("M_31_".length(), files[0].indexOf('x')));
        assertEquals(10 * fieldWidth, bitmap.getWidth());
        String fov = text(view, R.id.dssViewer_fovLabel);
        assertTrue(fov, fov.startsWith("Field: " + fieldWidth + ".00' x "));

        // Leaving while a reload runs: the failed download then finds the viewer closed.
        DSSViewerFragment.DSS_BASE_URL = "http://127.0.0.1:1/dss";
        download.performClick();
        CommonFragment.popFragment();
        Dialog progress = ShadowDialog.getLatestDialog();
        AppTestSupport.waitFor("the failed download", 10000, () -> !progress.isShowing());
    }

    @Test
    public void galaxyViewFromTheSelectionMenuAndTheInfoScreen() throws Exception {
        SkySafariActivity main = AppTestSupport.startMainScreen();
        SkyChart.setSelectedObject(galaxy());
        main.showInGalaxyView();
        AppTestSupport.idle(300);
        assertTrue(AppTestSupport.topFragment() instanceof GalaxyViewFragment);
        View view = AppTestSupport.topFragment().getView();
        assertEquals(main.getString(R.string.galaxyview_title), text(view, R.id.doneTitleBar_title));
        assertTrue(view.findViewById(R.id.galaxyView_faceOnView) instanceof GalaxyView);
        assertTrue(view.findViewById(R.id.galaxyView_edgeOnView) instanceof GalaxyView);

        // From the info screen's button too.
        CommonFragment.popFragment();
        ObjectInfoFragment info = showInfoFor(main, galaxy());
        info.getView().findViewById(R.id.objectInfo_galaxyViewBtn).performClick();
        AppTestSupport.idle(300);
        assertTrue(AppTestSupport.topFragment() instanceof GalaxyViewFragment);
    }
}
