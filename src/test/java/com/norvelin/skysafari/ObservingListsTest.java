package com.norvelin.skysafari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.norvelin.skysafari.scparse.ObservingList;
import com.norvelin.skysafari.scparse.ObservingSession;
import com.norvelin.skysafari.scparse.ObservingSite;
import com.norvelin.skysafari.scparse.ObservingStatusStatistics;
import com.norvelin.skysafari.scparse.SCParse;
import com.norvelin.skysafari.scparse.SCParseUser;
import com.norvelin.skysafari.scparse.SkyObjectHashMap;
import com.norvelin.skysafari.scparse.SkyObjectObservation;
import com.norvelin.skysafari.scparse.UserData;
import com.norvelin.skysafari.scparse.UserObservingStatusStatistics;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import org.json.JSONObject;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Observing lists, observations, sessions and sites, reached from the main screen's observe menu
 * and selection menu, kept in the Parse local datastore; sharing and copying shared lists go
 * through the local Parse server.
 */
@RunWith(RobolectricTestRunner.class)
public class ObservingListsTest {

    @BeforeClass
    public static void startParseServer() throws Exception {
        CloudAccountTest.startParseServer();
    }

    private static final SkyObjectID VENUS = new SkyObjectID(1, 0, 2, 2, "Venus", SkyObject.TYPE_PLANET);
    private static final SkyObjectID MARS = new SkyObjectID(1, 0, 4, 4, "Mars", SkyObject.TYPE_PLANET);
    private static final SkyObjectID JUPITER = new SkyObjectID(1, 0, 5, 5, "Jupiter", SkyObject.TYPE_PLANET);

    /**
     * Starts the main screen and removes the user data earlier tests left (the data managers are
     * static, so they outlive one test's app): observations first, then what they refer to.
     * These jobs keep their data on the device: Parse is paused (as while the device is on a
     * telescope's Wi-Fi), so the local datastore alone serves them.
     */
    private static SkySafariActivity startWithNoUserData() throws InterruptedException {
        SCParse.inst().setIsPaused(true);
        SkySafariActivity main = AppTestSupport.startMainScreen();
        UserData data = UserData.currentUserData();
        removeAll(data.getSkyObjectObservations());
        removeAll(data.getObservingLists());
        removeAll(data.getObservingSessions());
        removeAll(data.getObservingSites());
        assertTrue(data.getObservingLists().isEmpty() && data.getObservingSessions().isEmpty());
        return main;
    }

    /** Starts the main screen connected to the local Parse server, with the anonymous user's data loaded. */
    private static SkySafariActivity startOnServer() throws InterruptedException {
        SCParse.inst().setIsPaused(false);
        SkySafariActivity main = CloudAccountTest.startSignedOut();
        CloudAccountTest.loadUserData();
        return main;
    }

    /** The sky object entry of a stored list, as the app writes it (SkyObjectHashMap). */
    private static String skyObjectJson(SkyObjectID soid, int sortOrder) {
        return "{\"file\":\"" + soid.getFile() + "\",\"region\":\"" + soid.getRegion() + "\",\"index\":\"" + soid.getIndex()
                + "\",\"catnum\":\"" + soid.getCatnum() + "\",\"name\":\"" + soid.getName() + "\",\"sortOrder\":\"" + sortOrder + "\"}";
    }

    private static ArrayList<SkyObjectID> objectIDs(ArrayList<SkyObjectHashMap> objects) {
        ArrayList<SkyObjectID> ids = new ArrayList<>();
        for (SkyObjectHashMap o : objects) {
            ids.add(o.getSkyObjectID());
        }
        return ids;
    }

    private static void removeAll(ArrayList<? extends com.norvelin.skysafari.scparse.SCParseObject> objects) throws InterruptedException {
        for (com.norvelin.skysafari.scparse.SCParseObject o : new ArrayList<>(objects)) {
            UserData.currentUserData().removeObject(o, null);
        }
        AppTestSupport.idle(300);
    }

    /** Makes and saves an observing list holding the given objects. */
    private static ObservingList savedList(String title, SkyObjectID... objects) throws InterruptedException {
        ObservingList list = ObservingList.create();
        list.setTitle(title);
        for (SkyObjectID soid : objects) {
            list.addSkyObjectID(soid, false);
        }
        final Boolean[] saved = {null};
        UserData.currentUserData().addObject(list, e -> saved[0] = (e == null));
        AppTestSupport.waitFor("the list saved", 20000, () -> saved[0] != null);
        assertTrue("the list is saved", saved[0]);
        return list;
    }

    /** Makes an observation of an object with the given times and session, and saves it. */
    private static SkyObjectObservation savedObservation(SkyObjectID soid, double beginJD, double endJD,
                                                         ObservingSession session) throws InterruptedException {
        SkyObjectObservation o = SkyObjectObservation.createObservation(SkyObjectHashMap.createWithSkyObjectID(soid), session, null, beginJD);
        o.setEndJD(endJD);
        UserData.currentUserData().addObject(o, null);
        AppTestSupport.idle(200);
        return o;
    }

    private static ObservingSession savedSession(String name, double startJD) throws InterruptedException {
        ObservingSession session = ObservingSession.create();
        session.setName(name);
        session.setStartJD(startJD);
        session.setEndJD(startJD + 0.1);
        UserData.currentUserData().addObject(session, null);
        AppTestSupport.idle(200);
        return session;
    }

    /** The rows a list screen shows, as it keeps them. */
    @SuppressWarnings("unchecked")
    private static <T> ArrayList<T> shownRows(Object fragment, String field) throws Exception {
        java.lang.reflect.Field f = fragment.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return (ArrayList<T>) f.get(fragment);
    }

    /** Leaves the top screen as its back button does. */
    private static void popTo(SkySafariActivity main) throws InterruptedException {
        CommonFragment.popFragment();
        AppTestSupport.idle(300);
    }

    /** Item ids of the current-list button's menu (SkySafariActivity.handleListBtn). */
    private static final int SHOW_CURRENT_LIST = 0;
    private static final int SELECT_NEXT_OBJECT = 2;
    private static final int CENTER_NEXT_OBJECT = 6;
    private static final int MAKE_INTO_LIST = 8;

    /** Picks an item of the current-list button's menu. */
    private static void chooseListMenuItem(SkySafariActivity main, int itemId) throws InterruptedException {
        assertTrue(main.onMenuItemClick(new org.robolectric.fakes.RoboMenuItem(itemId)));
        AppTestSupport.idle(100);
    }

    private static void clickDialogButton(int which) throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("a dialog is shown", dialog);
        Button button = ((AlertDialog) dialog).getButton(which);
        button.performClick();
        AppTestSupport.idle(500);
    }

    @Test
    public void observeMenuCreatesRenamesAndDeletesAList() throws Exception {
        SkySafariActivity main = startWithNoUserData();
        SkySafariActivity.showObservingLists(main);              // Observe menu > Observing Lists
        AppTestSupport.idle(300);
        ObservingListsFragment listsFragment = (ObservingListsFragment) AppTestSupport.topFragment();

        // The create button asks: create a new list, import one from the repository, or cancel.
        listsFragment.getView().findViewById(R.id.observingLists_createNewBtn).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        AppTestSupport.idle(300);
        ArrayList<ObservingList> lists = UserData.currentUserData().getObservingLists();
        assertEquals(1, lists.size());
        ObservingList list = lists.get(0);
        assertEquals(main.getString(R.string.observingListsFrag_untitledList), list.getTitle());
        ObservingListFragment listFragment = (ObservingListFragment) AppTestSupport.topFragment();
        TextView nameTF = listFragment.getView().findViewById(R.id.observingList_nameTF);

        // A name emptied in the editor is kept; the list's menu then shows a generic title.
        listFragment.editBtn.performClick();
        nameTF.setText("");
        listFragment.editBtn.performClick();
        assertEquals("", list.getTitle());
        listFragment.getView().findViewById(R.id.observingList_moreButton).performClick();
        TextView menuTitle = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals(main.getString(R.string.list_menu_observing_list_title), menuTitle.getText().toString());

        // Sharing needs the list's copy on the server; a list kept only on this device can't be
        // shared and the user is told so.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        TextView shareMessage = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(String.format(main.getString(R.string.listSettings_emailListDoesntExistMsg), list.getTitle()),
                shareMessage.getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        // Rename: the name field is saved when the list is left.
        nameTF.setText("Galaxies in Leo");
        popTo(main);
        assertEquals("Galaxies in Leo", list.getTitle());
        assertSame(listsFragment, AppTestSupport.topFragment());

        // Delete, confirmed: a highlighted list stops being highlighted.
        main.setHighlightedList(list.getListName());
        assertTrue(SkySafariActivity.isListHighlighted(list.getListName()));
        listsFragment.deleteItem(0);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(UserData.currentUserData().getObservingLists().isEmpty());
        assertNull(SkySafariActivity.getHighlightedList());

        // Import opens the repository of shared lists (served by the Parse server; none offline).
        listsFragment.getView().findViewById(R.id.observingLists_createNewBtn).performClick();
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(AppTestSupport.topFragment() instanceof StaticObservingListsFragment);
        assertEquals(0, ((StaticObservingListsFragment) AppTestSupport.topFragment()).getListAdapter().getCount());
    }

    @Test
    public void selectionMenuAddsSelectedObjectToPickedList() throws Exception {
        SkySafariActivity main = startWithNoUserData();
        ObservingList planets = savedList("Planets", MARS);
        SkyChart.setSelectedObject(VENUS);

        main.addToObservingList();
        AppTestSupport.idle(300);
        ObservingListsFragment picker = (ObservingListsFragment) AppTestSupport.topFragment();
        assertSame(main, picker.listPickedListener);
        // Row 0: lists holding Venus (none), row 1: lists without it, row 2: "Planets".
        assertEquals(3, picker.getListAdapter().getCount());
        picker.onItemClick(null, null, 2, 2);
        AppTestSupport.idle(500);

        assertTrue(planets.contains(SkyObjectHashMap.createWithSkyObjectID(VENUS)));
        assertEquals(2, planets.getSkyObjectsList().size());
        assertFalse("the picker closes", AppTestSupport.topFragment() instanceof ObservingListsFragment);

        // Picking the list again does not add Venus twice.
        main.observingListPicked(planets);
        AppTestSupport.idle(300);
        assertEquals(2, planets.getSkyObjectsList().size());
    }

    @Test
    public void highlightedListFollowsItsEditsAndUnknownNamesAreRefused() throws Exception {
        SkySafariActivity main = startWithNoUserData();
        ObservingList list = savedList("Tonight", VENUS, MARS);

        final Boolean[] loaded = {null};
        main.setHighlightedListWithBlock(list.getListName(), ok -> loaded[0] = ok);
        assertEquals(Boolean.TRUE, loaded[0]);
        assertEquals(list.getListName(), SkySafariActivity.getHighlightedList());
        assertTrue(main.isLiveSkyObservingListHighlighted());
        assertSame(list, ObservingListsMgr.getHighLightedList());

        // Next object cycles through the list, from the first again after the last.
        SkyChart.setSelectedObject(VENUS);
        chooseListMenuItem(main, SELECT_NEXT_OBJECT);
        assertEquals(MARS, SkyChart.getSelectedObjectID());
        chooseListMenuItem(main, SELECT_NEXT_OBJECT);
        assertEquals(VENUS, SkyChart.getSelectedObjectID());

        // An object added to the list is highlighted once the list is refreshed.
        list.addSkyObjectID(JUPITER, false);
        main.refreshHighlightedList();
        SkyChart.setSelectedObject(MARS);
        chooseListMenuItem(main, SELECT_NEXT_OBJECT);
        assertEquals(JUPITER, SkyChart.getSelectedObjectID());

        // The current-list menu opens the list in its editor.
        chooseListMenuItem(main, SHOW_CURRENT_LIST);
        AppTestSupport.idle(300);
        assertTrue(AppTestSupport.topFragment() instanceof ObservingListFragment);

        // A name no list has is refused and clears the highlight.
        main.setHighlightedListWithBlock("No such list", ok -> loaded[0] = ok);
        assertEquals(Boolean.FALSE, loaded[0]);
        assertNull(SkySafariActivity.getHighlightedList());
        assertFalse(SkySafariActivity.isListHighlighted(list.getListName()));
        assertFalse(SkySafariActivity.isListHighlighted(null));

        // A built-in list can be highlighted too.
        String tonightsBest = ObjectListMgr.getTitlesOfLists()[0];
        main.setHighlightedListWithBlock(tonightsBest, ok -> loaded[0] = ok);
        assertEquals(Boolean.TRUE, loaded[0]);
        assertTrue(SkySafariActivity.isListHighlighted(tonightsBest));
        assertNull(ObservingListsMgr.getHighLightedList());
        main.setHighlightedList(null);
        assertNull(SkySafariActivity.getHighlightedList());
    }

    @Test
    public void oldStyleListIsImportedWhenTheListsAreShown() throws Exception {
        SkySafariActivity main = startWithNoUserData();
        File dir = Utility.observingListsDir();
        dir.mkdirs();
        File file = new File(dir, "Messier Marathon" + ObservingListsMgr.OBSERVING_LIST_EXT);
        OldStyleObservingList written = new OldStyleObservingList();
        written.sortType = SkyDatabase.kSortByMagnitude;
        written.list.add(VENUS);
        written.list.add(MARS);
        written.updateDefaultOrder();
        OldStyleObservingList.saveObservingListToCSettingsFile(written, file);

        // The .skylist file reads back alike (the objects are written by the sky engine).
        OldStyleObservingList read = OldStyleObservingList.readObservingListFromCSettingsFile(file);
        assertEquals(written.sortType, read.sortType);
        assertEquals(file.getName(), read.filename);

        // Files are imported once the user data has loaded: here after a pull to refresh, when
        // the lists are shown again.
        SkySafariActivity.showObservingLists(main);
        AppTestSupport.idle(300);
        ((ObservingListsFragment) AppTestSupport.topFragment()).refresh(false);
        AppTestSupport.idle(1500);
        assertTrue(UserData.currentUserData().isLoaded());
        popTo(main);
        SkySafariActivity.showObservingLists(main);
        AppTestSupport.idle(800);
        ArrayList<ObservingList> lists = UserData.currentUserData().getObservingLists();
        assertEquals(1, lists.size());
        assertEquals("Messier Marathon", lists.get(0).getTitle());
        assertEquals(read.list.size(), lists.get(0).getSkyObjectsList().size());
        assertFalse("the imported file is removed", file.exists());
    }

    @Test
    public void observationOfSelectedObjectJoinsSessionAndHighlightedList() throws Exception {
        SkySafariActivity main = startWithNoUserData();
        ObservingList list = savedList("Planets", VENUS);
        main.setHighlightedList(list.getListName());
        SkyChart.setSelectedObject(VENUS);

        main.createNewObservation();
        AppTestSupport.idle(1000);
        assertTrue(AppTestSupport.topFragment() instanceof ObservationFragment);
        ArrayList<SkyObjectObservation> observations = UserData.currentUserData().getSkyObjectObservations();
        assertEquals(1, observations.size());
        SkyObjectObservation first = observations.get(0);
        assertSame("the highlighted list holds Venus", list, first.getObservingList());
        ObservingSession session = first.getSession();
        assertNotNull("a new session is made for the observation", session);
        assertSame(session, main.mostRecentSession());

        // A second observation the same night joins the same session; Mars is not in the list.
        SkyChart.setSelectedObject(MARS);
        main.createNewObservation();
        AppTestSupport.idle(1000);
        observations = UserData.currentUserData().getSkyObjectObservations();
        assertEquals(2, observations.size());
        assertEquals(1, UserData.currentUserData().getObservingSessions().size());
        for (SkyObjectObservation o : observations) {
            assertSame(session, o.getSession());
        }

        // The object's observations, from the selection menu.
        main.showObservationsForSelectedObject();
        AppTestSupport.idle(300);
        assertTrue(AppTestSupport.topFragment() instanceof ObservationsFragment);
    }

    @Test
    public void sitesAreAddedAndOneIsPickedForANewSession() throws Exception {
        SkySafariActivity main = startWithNoUserData();
        SkySafariActivity.showObservingSites(main);              // Observe menu > Sites
        AppTestSupport.idle(300);
        ObservingSitesFragment sites = (ObservingSitesFragment) AppTestSupport.topFragment();
        sites.getView().findViewById(R.id.locationGroupDetailsList_createNewBtn).performClick();
        AppTestSupport.idle(800);
        assertEquals(1, UserData.currentUserData().getObservingSites().size());
        ObservingSite site = UserData.currentUserData().getObservingSites().get(0);
        assertEquals(main.getString(R.string.setloc_untitledSite), site.getName());
        assertTrue("the new site opens for editing", AppTestSupport.topFragment() instanceof SettingsLocationFragment);
        site.setLocation(new com.parse.ParseGeoPoint(51.48, 0.0));   // edited to a place away from the chart's
        popTo(main);
        assertTrue("the sites list shows the user's site", shownRows(sites, "observingSites").contains(site));
        popTo(main);

        // Observe menu > Sessions: a new session opens in its summary, with a site made at the
        // chart's place; its editor picks the other site.
        SkySafariActivity.showSessions(main);
        AppTestSupport.idle(300);
        AppTestSupport.topFragment().getView().findViewById(R.id.sessions_createNewBtn).performClick();
        AppTestSupport.idle(1000);
        assertEquals(1, UserData.currentUserData().getObservingSessions().size());
        ObservingSession session = UserData.currentUserData().getObservingSessions().get(0);
        assertEquals(main.getString(R.string.generic_untitledSessionName), session.getName());
        ObservingSessionSummaryFragment summary = (ObservingSessionSummaryFragment) AppTestSupport.topFragment();
        summary.getView().findViewById(R.id.session_summary_summary).performClick();
        AppTestSupport.idle(300);
        ObservingSessionFragment editor = (ObservingSessionFragment) AppTestSupport.topFragment();
        assertEquals(2, UserData.currentUserData().getObservingSites().size());
        assertFalse(session.getSite() == site);

        editor.getView().findViewById(R.id.session_siteButton).performClick();
        AppTestSupport.idle(300);
        ObservingSitesFragment picker = (ObservingSitesFragment) AppTestSupport.topFragment();
        assertSame(editor, picker.observingSitePickedListener);
        ArrayList<ObservingSite> shown = shownRows(picker, "observingSites");
        picker.onItemClick(null, null, shown.indexOf(site), 0);
        AppTestSupport.idle(300);
        assertSame(editor, AppTestSupport.topFragment());
        assertSame(site, session.getSite());
    }

    @Test
    public void observationIsEditedGivenASessionAndDeleted() throws Exception {
        SkySafariActivity main = startWithNoUserData();
        ObservingSession earlier = savedSession("Star party", 2400000.5);
        SkyChart.setSelectedObject(VENUS);
        main.createNewObservation();
        AppTestSupport.idle(1000);
        ObservationFragment editor = (ObservationFragment) AppTestSupport.topFragment();
        SkyObjectObservation observation = UserData.currentUserData().getSkyObjectObservations().get(0);
        assertNotNull(observation.getSession());
        assertFalse("an old session is not reused", observation.getSession() == earlier);

        TextView comments = editor.getView().findViewById(R.id.observationEdit_commentsTF);
        comments.setText("Phase clearly visible");
        editor.getView().findViewById(R.id.observationEdit_sessionClearBtn).performClick();
        assertNull(observation.getSession());
        editor.getView().findViewById(R.id.observationEdit_sessionBtn).performClick();
        AppTestSupport.idle(300);
        ObservingSessionsFragment picker = (ObservingSessionsFragment) AppTestSupport.topFragment();
        assertTrue(picker.pickerMode);
        picker.handleSessionClicked(earlier);
        AppTestSupport.idle(300);
        assertSame(editor, AppTestSupport.topFragment());
        assertSame(earlier, observation.getSession());

        popTo(main);
        assertEquals("Phase clearly visible", observation.getComments());

        main.showObservationsForSelectedObject();
        AppTestSupport.idle(300);
        ObservationsFragment observations = (ObservationsFragment) AppTestSupport.topFragment();
        assertEquals(1, shownRows(observations, "observations").size());
        assertTrue(observations.deleteItem(0));
        AppTestSupport.idle(500);
        assertTrue(UserData.currentUserData().getSkyObjectObservations().isEmpty());
        assertFalse("a row past the end is refused", observations.deleteItem(0));
    }

    @Test
    public void observationsAreSortedAndFilteredAsTheFiltersScreenSets() throws Exception {
        SkySafariActivity main = startWithNoUserData();
        ObservingSession session = savedSession("Dark site", 2460000.5);
        SkyObjectObservation venus = savedObservation(VENUS, 2460000.6, 2460000.95, session);
        SkyObjectObservation mars = savedObservation(MARS, 2460000.8, 2460000.85, null);
        SkyObjectObservation jupiter = savedObservation(JUPITER, 2460000.7, 2460000.9, session);

        SkySafariActivity.showObservations(main);                // Observe menu > Observations
        AppTestSupport.idle(300);
        ObservationsFragment observations = (ObservationsFragment) AppTestSupport.topFragment();
        // Latest start first, all observations.
        assertEquals(java.util.Arrays.asList(mars, jupiter, venus), shownRows(observations, "observations"));

        observations.filterBtn.performClick();
        AppTestSupport.idle(300);
        android.view.View filters = AppTestSupport.topFragment().getView();
        filters.findViewById(R.id.observations_filter_settings_byEndDateRB).performClick();
        filters.findViewById(R.id.observations_filter_only_with_session_CB).performClick();
        popTo(main);
        assertEquals(java.util.Arrays.asList(venus, jupiter), shownRows(observations, "observations"));

        observations.filterBtn.performClick();
        AppTestSupport.idle(300);
        AppTestSupport.topFragment().getView().findViewById(R.id.observations_filter_settings_byNameRB).performClick();
        popTo(main);
        assertEquals(java.util.Arrays.asList(jupiter, venus), shownRows(observations, "observations"));

        // Reset: start date, every observation.
        observations.filterBtn.performClick();
        AppTestSupport.idle(300);
        ((CustomTitleFragment) AppTestSupport.topFragment()).resetBtn.performClick();
        popTo(main);
        assertEquals(java.util.Arrays.asList(mars, jupiter, venus), shownRows(observations, "observations"));
    }

    @Test
    public void sessionsAreSortedFilteredAndSummarised() throws Exception {
        SkySafariActivity main = startWithNoUserData();
        ObservingSession spring = savedSession("Spring", 2460000.5);
        ObservingSession summer = savedSession("Summer", 2460100.5);
        ObservingSession autumn = savedSession("Autumn", 2460200.5);
        savedObservation(VENUS, 2460000.6, 2460000.6, spring);
        savedObservation(MARS, 2460000.7, 2460000.7, spring);
        savedObservation(JUPITER, 2460200.6, 2460200.6, autumn);

        SkySafariActivity.showSessions(main);                    // Observe menu > Sessions
        AppTestSupport.idle(300);
        ObservingSessionsFragment sessions = (ObservingSessionsFragment) AppTestSupport.topFragment();
        assertEquals(java.util.Arrays.asList(autumn, summer, spring), shownRows(sessions, "filteredObservingSessions"));

        sessions.filterBtn.performClick();
        AppTestSupport.idle(300);
        android.view.View filters = AppTestSupport.topFragment().getView();
        assertTrue(AppTestSupport.topFragment() instanceof ObservingSessionsFilterSettingsFragment);
        filters.findViewById(R.id.sessions_filter_settings_byNumberObservationsRB).performClick();
        filters.findViewById(R.id.sessions_filter_only_with_observations_CB).performClick();
        popTo(main);
        assertEquals(java.util.Arrays.asList(spring, autumn), shownRows(sessions, "filteredObservingSessions"));

        sessions.onItemClick(null, null, 0, 0);
        AppTestSupport.idle(300);
        ObservingSessionSummaryFragment summary = (ObservingSessionSummaryFragment) AppTestSupport.topFragment();
        TextView name = summary.getView().findViewById(R.id.sessionSummary_mainText);
        assertEquals("Spring", name.getText().toString());
    }

    @Test
    public void sessionsFilteredByTypedTextKeepTheirSortOrder() throws Exception {
        SkySafariActivity main = startWithNoUserData();
        ObservingSession summer = savedSession("Summer", 2460100.5);
        ObservingSession autumn = savedSession("Autumn", 2460200.5);
        SkySafariActivity.showSessions(main);                    // Observe menu > Sessions
        AppTestSupport.idle(300);
        ObservingSessionsFragment sessions = (ObservingSessionsFragment) AppTestSupport.topFragment();
        ((TextView) sessions.getView().findViewById(R.id.sessions_filterTF)).setText("u");
        assertEquals(java.util.Arrays.asList(autumn, summer), shownRows(sessions, "filteredObservingSessions"));
    }

    @Test
    public void siteChosenFromTheLocationListMovesTheChart() throws Exception {
        SkySafariActivity main = startWithNoUserData();
        ObservingSite site = ObservingSite.create();
        site.init(34.22, -118.06, "Mount Wilson");
        UserData.currentUserData().addObject(site, null);
        AppTestSupport.idle(300);

        // Settings > Location > choose from list: the first group is the user's sites.
        SettingsLocationGroupsFragment groups = new SettingsLocationGroupsFragment();
        CommonFragment.addFragment(groups, R.id.mainContentView);
        AppTestSupport.idle(300);
        groups.onItemClick(null, null, 0, 0);
        AppTestSupport.idle(300);
        ObservingSitesFragment sites = (ObservingSitesFragment) AppTestSupport.topFragment();
        assertFalse("picking, not managing", sites.standAlone);
        ArrayList<ObservingSite> shown = shownRows(sites, "observingSites");
        sites.onItemClick(null, null, shown.indexOf(site), 0);
        AppTestSupport.idle(300);
        assertEquals("Mount Wilson", main.settings.getLocationName());
    }

    @Test
    public void oneSkyListIsHighlightedAndMadeIntoAnObservingList() throws Exception {
        SkySafariActivity main = startWithNoUserData();
        // The OneSky statistics as the server hands them: its objects, most observed first.
        ObservingStatusStatistics statistics = new ObservingStatusStatistics();
        statistics.addSkyObjectID(JUPITER, false);
        statistics.addSkyObjectID(VENUS, false);
        SCParseUser.currentUser().getUserObservingStatusStatistics().observingStatusStatistics = statistics;

        main.setHighlightedList(UserObservingStatusStatistics.OBSERVING_STATUS_STATS_LIST_NAME);
        assertTrue(SkySafariActivity.isOneSkyListHighlighted());
        assertFalse(main.isLiveSkyObservingListHighlighted());
        SkyChart.setSelectedObject(JUPITER);
        chooseListMenuItem(main, CENTER_NEXT_OBJECT);
        assertEquals(VENUS, SkyChart.getSelectedObjectID());

        chooseListMenuItem(main, MAKE_INTO_LIST);
        AppTestSupport.idle(800);
        ArrayList<ObservingList> lists = UserData.currentUserData().getObservingLists();
        assertEquals(1, lists.size());
        assertEquals(main.getString(R.string.skysafari_onesky), lists.get(0).getTitle());
        assertEquals(2, lists.get(0).getSkyObjectsList().size());
        assertEquals(JUPITER, lists.get(0).getSkyObjectsList().get(0).getSkyObjectID());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(String.format(main.getString(R.string.objectlist_observinglistcreated), lists.get(0).getTitle()),
                message.getText().toString());
    }

    @Test
    public void listFilterShowsObservedOrUnobservedObjectsAndAFilteredListRefusesEdits() throws Exception {
        // The filter is kept per list by its server id, so the list is saved on the server.
        SkySafariActivity main = startOnServer();
        removeAll(UserData.currentUserData().getSkyObjectObservations());
        ObservingList list = savedList("Planets", VENUS, MARS, JUPITER);
        SkyObjectObservation mars = SkyObjectObservation.createObservation(list.getSkyObjectsList().get(1), null, list, 2460000.6);
        UserData.currentUserData().addObject(mars, null);
        savedObservation(JUPITER, 2460000.7, 2460000.7, null);   // seen, though not for this list

        SkySafariActivity.showObservingLists(main);              // Observe menu > Observing Lists
        AppTestSupport.idle(300);
        ObservingListsFragment lists = (ObservingListsFragment) AppTestSupport.topFragment();
        int row = ObservingListsTest.<ObservingList>shownRows(lists, "observingLists").indexOf(list);
        lists.onItemClick(null, null, row, row);
        AppTestSupport.idle(300);
        ObservingListFragment listFragment = (ObservingListFragment) AppTestSupport.topFragment();
        int[] filters = {R.id.listSettings_observingListShowObservedInThisListRB,
                R.id.listSettings_observingListShowUnobservedInThisListRB, R.id.listSettings_observingListShowObservedInAnyListRB};
        Object[] shown = {java.util.Arrays.asList(MARS), java.util.Arrays.asList(VENUS, JUPITER), java.util.Arrays.asList(VENUS)};
        for (int i = 0; i < filters.length; i++) {
            listFragment.filterBtn.performClick();
            AppTestSupport.idle(300);
            AppTestSupport.topFragment().getView().findViewById(filters[i]).performClick();
            popTo(main);
            assertEquals(shown[i], objectIDs(shownRows(listFragment, "sortedSkyObjects")));
        }

        // Edits work on the shown objects, so a filtered list can't be edited.
        listFragment.editBtn.performClick();
        assertEquals(main.getString(R.string.observingList_editChangeWhileFiltered),
                CloudAccountTest.answerAlert(DialogInterface.BUTTON_POSITIVE));
        assertFalse(listFragment.editBtn.isChecked());
    }

    @Test
    public void listSharedFromItsMenuIsWrittenAsSkylistAndReadsBackAlike() throws Exception {
        SkySafariActivity main = startOnServer();
        SkySafariActivity.showObservingLists(main);              // Observe menu > Observing Lists
        AppTestSupport.idle(300);
        AppTestSupport.topFragment().getView().findViewById(R.id.observingLists_createNewBtn).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        AppTestSupport.waitFor("the new list", 20000, () -> AppTestSupport.topFragment() instanceof ObservingListFragment);
        ObservingListFragment listFragment = (ObservingListFragment) AppTestSupport.topFragment();
        ObservingList list = UserData.currentUserData().getObservingLists().get(0);
        assertNotNull("the list is saved on the server", list.getObjectId());
        list.setTitle("Evening planets");
        list.addSkyObjectID(VENUS, false);
        list.addSkyObjectID(MARS, false);
        boolean[] saved = {false};
        list.persistForUserData(e -> saved[0] = (e == null));
        AppTestSupport.waitFor("the objects saved", 20000, () -> saved[0]);

        // Share: the server exports the list, the app writes it to its cache and offers it.
        listFragment.getView().findViewById(R.id.observingList_moreButton).performClick();
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        android.content.Intent[] chooser = {null};
        AppTestSupport.waitFor("the share chooser", 20000,
                () -> (chooser[0] = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity()) != null);
        android.content.Intent share = chooser[0].getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        assertEquals("application/x-skysafari_list", share.getType());
        android.net.Uri stream = share.getParcelableExtra(android.content.Intent.EXTRA_STREAM);
        assertEquals(CachedFileProvider.AUTHORITY, stream.getAuthority());
        assertEquals("Evening planets.skylist", stream.getLastPathSegment());

        // The file the other app receives reads back as the same list.
        File received = new File(main.getCacheDir(), "received.skylist");
        try (java.io.InputStream in = main.getContentResolver().openInputStream(stream)) {
            java.nio.file.Files.copy(in, received.toPath());
        }
        OldStyleObservingList read = OldStyleObservingList.readObservingListFromCSettingsFile(received);
        assertEquals(java.util.Arrays.asList(VENUS, MARS), read.list);
        assertEquals(java.util.Arrays.asList("Venus", "Mars"),
                java.util.Arrays.asList(read.list.get(0).getName(), read.list.get(1).getName()));

        // A list gone from the server can't be exported: the server's message is shown.
        AppTestSupport.parseServerRequest("DELETE", "classes/ObservingList/" + list.getObjectId(), null);
        listFragment.getView().findViewById(R.id.observingList_moreButton).performClick();
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        String error = CloudAccountTest.answerAlert(DialogInterface.BUTTON_POSITIVE);
        assertTrue(error, error.toLowerCase().contains("not found"));
        assertNull(org.robolectric.Shadows.shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void sharedListIsCopiedFromTheRepositoryFolderIntoTheUsersLists() throws Exception {
        String group = "Planet tours " + System.nanoTime();
        String title = "Evening planets " + System.nanoTime();
        String groupId = AppTestSupport.parseServerRequest("POST", "classes/StaticObservingList",
                "{\"title\":\"" + group + "\",\"isAGroup\":true}").getString("objectId");
        String listId = AppTestSupport.parseServerRequest("POST", "classes/StaticObservingList", "{\"title\":\"" + title
                + "\",\"listDescription\":\"Bright planets\",\"isAGroup\":false,\"parentGroupName\":\"" + group
                + "\",\"skyObjects\":{\"m\":" + skyObjectJson(MARS, 1) + ",\"v\":" + skyObjectJson(VENUS, 0) + "}}").getString("objectId");
        try {
            SkySafariActivity main = startOnServer();
            SkySafariActivity.showObservingLists(main);          // Observe menu > Observing Lists > import
            AppTestSupport.idle(300);
            AppTestSupport.topFragment().getView().findViewById(R.id.observingLists_createNewBtn).performClick();
            clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
            StaticObservingListsFragment repository = (StaticObservingListsFragment) AppTestSupport.topFragment();
            AppTestSupport.waitFor("the shared lists", 20000, () -> rowIndex(repository, group) >= 0);
            assertTrue("lists in a folder show only in it", rowIndex(repository, title) < 0);

            repository.onItemClick(null, null, rowIndex(repository, group), 0);
            AppTestSupport.idle(300);
            assertEquals(1, repository.getListAdapter().getCount());
            repository.onItemClick(null, null, rowIndex(repository, title), 0);
            assertEquals(String.format(main.getString(R.string.import_observinglistimportedsuccessfullyshort), title),
                    CloudAccountTest.answerAlert(DialogInterface.BUTTON_POSITIVE));
            ObservingList copy = UserData.currentUserData().getObservingLists().get(0);
            assertEquals(title, copy.getTitle());
            assertEquals("Bright planets", copy.getDescription());
            assertEquals(java.util.Arrays.asList(VENUS, MARS), objectIDs(copy.getSkyObjectsList()));

            // A list removed from the repository after it was listed can't be copied.
            AppTestSupport.parseServerRequest("DELETE", "classes/StaticObservingList/" + listId, null);
            repository.onItemClick(null, null, rowIndex(repository, title), 0);
            assertEquals(main.getString(R.string.import_observinglistunabletoimport),
                    CloudAccountTest.answerAlert(DialogInterface.BUTTON_POSITIVE));
        } finally {
            AppTestSupport.parseServerRequest("DELETE", "classes/StaticObservingList/" + groupId, null);
        }
    }

    /** The row of the repository screen showing this title, or -1. */
    private static int rowIndex(StaticObservingListsFragment repository, String title) {
        android.widget.BaseAdapter adapter = repository.getListAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView text = adapter.getView(i, null, null).findViewById(R.id.staticObservingListsRow_mainText);
            if (title.contentEquals(text.getText())) return i;
        }
        return -1;
    }
}
