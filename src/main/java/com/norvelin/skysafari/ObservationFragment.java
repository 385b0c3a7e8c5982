package com.norvelin.skysafari;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.TimePicker;

import com.parse.DeleteCallback;
import com.norvelin.skysafari.scparse.Equipment;
import com.norvelin.skysafari.scparse.ObservingList;
import com.norvelin.skysafari.scparse.ObservingSession;
import com.norvelin.skysafari.scparse.ObservingSite;
import com.norvelin.skysafari.scparse.SkyObjectObservation;
import com.norvelin.skysafari.scparse.SkyObjectObservationArrayMgr;
import com.norvelin.skysafari.scparse.UserData;
import com.norvelin.skysafari.scparse.UserDataListener;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;

/**
 * ObservationFragment handles editing logged observations.
 */

public class ObservationFragment extends CustomTitleFragment
        implements TextWatcher, SessionPickerDelegate, ObservingListPickedListener,
        PopupMenu.OnMenuItemClickListener, View.OnClickListener,
        View.OnFocusChangeListener, EquipmentPickerListener,
        TimePicker.OnTimeChangedListener, DatePicker.OnDateChangedListener,
        AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener,
        UserDataListener {

    // Notifications and Notification keys
    public static final String OBJECT_DELETED = "ObjectDeleted";
    public final static int NOTIFY_OBJECT_DELETED = 1;

    private Settings settings;
    private static final String KEY_CURRENT_OBSERVATION = "currentObservation";
    public static SkyObjectObservation lastObservation;
    private SkyObjectObservation currentObservation;
    /**
     * whether the observation still has to be loaded from SkyObjectObservationArrayMgr
     */
    private boolean currentObservationNeedsReload;

    /**
     * whether the observation must be saved, and whether the list highlighting must be refreshed
     */
    private boolean needsSave, needsHighlight;
    private SkyObjectID skyObjectID;

    /**
     * array of equipment selected to put in observing log, and rendered in equipmentList
     */
    private ArrayList equipmentArray = new ArrayList();
    private ListAdapter listAdapter;

    // Views
    /**
     * adds equipment to List
     */
    private Button addEquipmentBtn;
    /**
     * removes equipment from List
     */
    private Button removeEquipmentBtn;
    /**
     * shows list of equipment
     */
    private ListView equipmentList;
    /**
     * chooses seeing for observation
     */
    private Button seeingBtn;
    /**
     * field for comments
     */
    private EditText commentsTF;
    /**
     * shows info for the observed object
     */
    private Button showInfoBtn;
    /**
     * shows observation on chart
     */
    private Button showObservationBtn;
    /**
     * deletes current observation
     */
    private Button deleteBtn;
    /**
     * picks start time of observation
     */
    private Button startAtBtn;
    /**
     * picks end time of observation
     */
    private Button endAtBtn;
    /**
     * button to select session.
     */
    private Button sessionBtn;
    /**
     * button to clear session
     */
    private Button sessionClearBtn;
    /**
     * button to to set observing list
     */
    private Button observingListBtn;
    /**
     * button to clear observing list.
     */
    private Button observingListClearBtn;
    /**
     * limiting magnitude text field
     */
    private EditText limitingMagnitudeTF;
    /**
     * label for limiting magnitude
     */
    private TextView limitingMagnitudeLabel;
    /**
     * sky quality text field
     */
    private EditText skyQualityTF;
    /**
     * label for sky quality
     */
    private TextView skyQualityLabel;

    // internal state

    // when updating text, sets this to YES so that the observation isn't marked modified
    /**
     * if currently setting limitingMagnitudeTF or skyQualityTF
     */
    private boolean settingText;
    /**
     * if limitingMagnitudeTF or skyQualityTF was edited
     */
    private boolean conditionsTextChanged;
    /**
     * selected equipment row
     */
    private int selectedPosition = -1;

    // Values for popup windows used for pickers
    /**
     * when start of observation button pushed or end, this set. Then pass value to dateTimePopup
     */
    private boolean doingStart;
    /**
     * Julian date of editing in popup window for
     * observation date
     */
    private double editingJD;
    /**
     * pickers of the date and time dialog
     */
    private DatePicker datePicker;
    private TimePicker timePicker;
    private DatePickerDialog.OnDateSetListener dateSetListener;
    private TimePickerDialog.OnTimeSetListener timeSetListener;

    /**
     * if true, hides the delete button
     */
    boolean hideDeleteBtn;

    /**
     * dialog for picking time to the edit fields
     */
    static private final int TIME_DIALOG_ID = 1;
    /**
     * dialog for picking date for edit fields
     */
    static private final int DATE_DIALOG_ID = 0;

    /**
     * passes request number when asking for result
     */
    private static int PICK_EQUIP_REQUEST = 1;

    // Internal constants
    /**
     * max value for seek bars
     */
    private static int SEEK_BAR_MAX = 10000;

    // Limits of sky quality and limiting magnitude
    /**
     * upper limit of sky quality
     */
    private static int SKY_QUALITY_MAX = 23;
    /**
     * lower limit of sky quality
     */
    private static int SKY_QUALITY_MIN = 16;
    /**
     * upper limit of limiting magnitude
     */
    private static int LIMITING_MAG_MAX = 8;
    /**
     * lower limit of limiting magnitude
     */
    private static int LIMITING_MAG_MIN = 2;

    // Initialization

    /**
     * uses arguments at onCreate
     *
     * @param savedState savedState
     */
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        initializeFromArgumentsDuringCreation();
    }

    /**
     * called from onCreate. If the currentObservation was already set, keeps it.
     * Otherwise, gets it from SkyObjectObservationArrayMgr
     *
     * @return true if there are arguments
     */
    private boolean initializeFromArgumentsDuringCreation() {
        Bundle args = getArguments();

        if (args != null) {
            // Keeps an observation already set through initializeWithObservation before onCreate,
            // so it is not replaced by a lookup.
            if (currentObservation == null) {
                initializeObservationFromArguments();
            }
            return true; // use what's in arguments

        } else {
            return false;
        }
    }

    /**
     * Looks up the observation named in the arguments. If it isn't loaded yet, uses an empty
     * observation and listens for user data to finish loading.
     *
     * @return true if the observation didn't need to be reloaded
     */
    private boolean initializeObservationFromArguments() {
        Bundle args = getArguments();

        // Find the observation being edited
        if (args != null && args.containsKey(KEY_CURRENT_OBSERVATION)) {
            String observationID = args.getString(KEY_CURRENT_OBSERVATION);
            // If the observation isn't among the loaded objects yet, an empty observation stands
            // in so the view can still be built. The fragment listens for the observing-list
            // data-complete event and retries in handleDataEvent. When the lookup succeeds, that
            // listener is removed.
            currentObservation = SkyObjectObservationArrayMgr.getArrayMgrForCurrentUser().findWithIdentifierInLoadedobjects(observationID);
            if (currentObservation == null) {
                currentObservationNeedsReload = true;
                currentObservation = new SkyObjectObservation();
                UserData.currentUserData().addFetchedDataListenerForKey(this, ObservingList.getDataCompleteKey());
            } else {
                currentObservationNeedsReload = false;
                UserData.currentUserData().removeFetchedDataListenerForKey(this, ObservingList.getDataCompleteKey());
            }

        } else {
            currentObservationNeedsReload = false;
        }

        // True when the observation was found, or when there was no ID to look up.
        return !currentObservationNeedsReload;
    }

    /**
     * creates main view from observation_edit xml, and sets it's variables to UI views defined in xml
     *
     * @param inflater           inflater description
     * @param container          container description
     * @param savedInstanceState savedInstanceState description
     * @return mainView
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Publishes the observation being edited through a static field shared by every instance,
        // so it always holds whatever observation the most recently created view was built for,
        // which may be the empty placeholder until the real one loads.
        lastObservation = currentObservation;
        mainView = inflater.inflate(R.layout.observation_edit, container, false);
        installCustomTitle(getString(R.string.generic_app_editObservation));

        // Get settings
        settings = SkySafariActivity.currentInstance.settings;

        //Get the skyObjectID and name of skyObject
        skyObjectID = currentObservation.getSkyObjectHashMap().getSkyObjectID();
        // The title uses the catalog name first, then the common name.
        setTitle(SkyObject.nameForObject(SkyChart.getCSkyChartPtr(), skyObjectID, SkyObject.kObjectNameStyleCatalogThenCommon));

        // Find the views
        startAtBtn = (Button) mainView.findViewById(R.id.observationEdit_startedAtBtn);
        endAtBtn = (Button) mainView.findViewById(R.id.observationEdit_endedAtBtn);
        sessionBtn = (Button) mainView.findViewById(R.id.observationEdit_sessionBtn);
        sessionClearBtn = (Button) mainView.findViewById(R.id.observationEdit_sessionClearBtn);
        observingListBtn = (Button) mainView.findViewById(R.id.observationEdit_observingListBtn);
        observingListClearBtn = (Button) mainView.findViewById(R.id.observationEdit_observingListClearBtn);
        seeingBtn = (Button) mainView.findViewById(R.id.observationEdit_seeingBtn);
        commentsTF = (EditText) mainView.findViewById(R.id.observationEdit_commentsTF);

        // Conditions
        limitingMagnitudeTF = (EditText) mainView.findViewById(R.id.observationEdit_limitingMagnitudeTF);
        skyQualityTF = (EditText) mainView.findViewById(R.id.observationEdit_skyQualityTF);
        limitingMagnitudeLabel = (TextView) mainView.findViewById(R.id.observationEdit_limitingMagnitudeLabel);
        skyQualityLabel = (TextView) mainView.findViewById(R.id.observationEdit_skyQualityLabel);

        // Equipment
        addEquipmentBtn = (Button) mainView.findViewById(R.id.observationEdit_addEquipmentBtn);
        removeEquipmentBtn = (Button) mainView.findViewById(R.id.observationEdit_removeEquipmentBtn);

        equipmentList = (ListView) mainView.findViewById(R.id.observationEdit_equipmentList);

        showInfoBtn = (Button) mainView.findViewById(R.id.observationEdit_showInfoBtn);
        showObservationBtn = (Button) mainView.findViewById(R.id.observationEdit_showObservationBtn);

        deleteBtn = (Button) mainView.findViewById(R.id.observationEdit_deleteObsBtn);

        // End of GUI
        // Allow touching of buttons and make fragment its own tuchListener
        startAtBtn.setOnClickListener(this);
        endAtBtn.setOnClickListener(this);
        sessionBtn.setOnClickListener(this);
        sessionClearBtn.setOnClickListener(this);
        observingListBtn.setOnClickListener(this);
        observingListClearBtn.setOnClickListener(this);
        seeingBtn.setOnClickListener(this);
        addEquipmentBtn.setOnClickListener(this);
        removeEquipmentBtn.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);
        showInfoBtn.setOnClickListener(this);
        showObservationBtn.setOnClickListener(this);

        limitingMagnitudeTF.setOnFocusChangeListener(this);
        limitingMagnitudeTF.addTextChangedListener(this);

        skyQualityTF.setOnFocusChangeListener(this);
        skyQualityTF.addTextChangedListener(this);

        // equipment list stuff
        listAdapter = new ListAdapter();
        equipmentList.setAdapter(listAdapter);
        // Single choice mode keeps at most one equipment row checked, matching the single
        // selectedPosition.
        equipmentList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        equipmentList.setOnItemSelectedListener(this);
        equipmentList.setOnItemClickListener(this);
        equipmentList.setDivider(null);

        // Show or hide delete button
        if (hideDeleteBtn) {
            // GONE rather than invisible, so the layout doesn't reserve space for the button.
            deleteBtn.setVisibility(View.GONE);
        }

        // Put the current time in dateTimeBtns
        updateDateTimeBtns();

        // Update the session button
        updateSessionBtn();

        // Update the observing list button
        updateObservingListBtn();

        // update the sceing button
        updateSeeingBtn();

        // update the delete button
        updateDeleteBtn();

        // Update the conditions in the text fields
        updateConditionsTextFields();

        // Initialize the comments view
        settingText = true;
        // The text watcher is attached only after the saved comments are set, so loading them does
        // not count as an edit. Later typing sets needsSave through afterTextChanged.
        commentsTF.setText(currentObservation.getComments());
        settingText = false;
        commentsTF.addTextChangedListener(this);

        return mainView;
    }

    /**
     * Reloads the observation if it wasn't loaded yet, and refreshes the equipment and session
     */
    public void onResume() {
        // Retries the lookup if user data wasn't loaded at creation. This must happen before
        // refreshEquipment reads from the observation.
        if (currentObservationNeedsReload) {
            if (initializeObservationFromArguments()) {
                refreshObservationViews();
            }
        }
        super.onResume();
        refreshEquipment();

        // Update the delete button
        selectedPosition = -1;
        updateDeleteBtn();
        updateSessionBtn();
    }

    /**
     * saves observation with its comments if changed, and stops listening for user data
     */
    public void onPause() {
        super.onPause();
        if (conditionsTextChanged) {
            parseConditionText();
        }
        if (needsSave) {
            // The comments are copied from the field only here, so any save path must read
            // commentsTF first.
            currentObservation.setComments(commentsTF.getText().toString());
            currentObservation.persistForUserData(null);
            needsSave = false;
        }

        if (needsHighlight) {
            ObservingList observingList = currentObservation.getObservingList();
            if (observingList != null) {
                if (SkySafariActivity.isListHighlighted(observingList.getListName())) {
                    SkySafariActivity.currentInstance.refreshHighlightedList();
                    needsHighlight = false;
                }
            }
        }

        // Stops the data-complete callback while paused. onResume retries the lookup itself if it
        // is still needed.
        UserData.currentUserData().removeFetchedDataListenerForKey(this, ObservingList.getDataCompleteKey());
    }

    // Accessors and Mutators

    /**
     * sets observation as passed and stores its id in the arguments
     *
     * @param newObservation newObservation
     */
    public void initializeWithObservation(SkyObjectObservation newObservation) {
        // Stores the observation's unique ID in the arguments so the observation can be looked up
        // again when the fragment is recreated. A null observation leaves any earlier ID in place.
        Bundle args = getArguments();

        if (args == null) {
            args = new Bundle();
        }
        currentObservation = newObservation;
        currentObservationNeedsReload = false;

        if (newObservation != null) {
            args.putString(KEY_CURRENT_OBSERVATION, newObservation.getUniqueId());
        }
        setArguments(args);
    }

    /**
     * Puts the current session name in the session button
     */
    private void updateSessionBtn() {
        String sessionName;
        ObservingSession session;

        session = currentObservation.getSession();
        if (session == null) {
            // A missing session is shown as the localized "none" text.
            sessionName = getActivity().getString(R.string.generic_none);
        } else {
            sessionName = session.getName();
        }

        sessionBtn.setText(sessionName);
    }

    /**
     * Sets the selected session on the observation, and indicates needSave
     */
    public void sessionPicked(ObservingSession session) {
        // The button is not updated here. onResume calls updateSessionBtn when the fragment
        // returns from the picker.
        currentObservation.setSession(session);
        needsSave = true;
    }

    /**
     * Put the current list in the observing list button
     */
    private void updateObservingListBtn() {
        String listName;
        ObservingList observingList;

        observingList = currentObservation.getObservingList();
        if (observingList == null) {
            listName = getActivity().getString(R.string.generic_none);
            observingListBtn.setText(listName);
            return;
        }

        listName = observingList.getTitle();
        observingListBtn.setText(listName);
    }

    /**
     * Sets the ObservingList and checks if list needs highlighting
     *
     * @param observingList list that this obseration is assigned to
     */
    private void setObservingList(ObservingList observingList) {
        currentObservation.setObservingList(observingList);

        // Hilight the observing list if required.
        if (SkySafariActivity.isListHighlighted(observingList.getListName())) {
            SkySafariActivity.currentInstance.refreshHighlightedList();
        }
        needsSave = true;

        // Update the observing list button.
        updateObservingListBtn();
    }

    /**
     * puts the text for the observation's seeing in seeingBtn
     */
    private void updateSeeingBtn() {
        int seeing = currentObservation.getSeeing();
        String seeingString;

        // Start by assuming the seeing is unspecified
        seeingString = getString(R.string.observationEdit_seeingUndefined);

        // Pick one of the specified seeing values
        if (seeing == 1) {
            // Seeing values 1-5 map to the five labels; anything else keeps the undefined text.
            seeingString = getString(R.string.observationEdit_seeingI);
        } else if (seeing == 2) {
            seeingString = getString(R.string.observationEdit_seeingII);
        } else if (seeing == 3) {
            seeingString = getString(R.string.observationEdit_seeingIII);
        } else if (seeing == 4) {
            seeingString = getString(R.string.observationEdit_seeingIV);
        } else if (seeing == 5) {
            seeingString = getString(R.string.observationEdit_seeingV);
        }

        seeingBtn.setText(seeingString);
    }

    /**
     * enables the remove equipment button only when an equipment row is selected
     */
    private void updateDeleteBtn() {
        // -1 means no equipment row is selected.
        removeEquipmentBtn.setEnabled(selectedPosition == -1 ? false : true);
    }

    /**
     * Rebuilds the rows in a fixed order: scopes, eyepieces, binoculars, cameras,
     * barlows/reducers. Row positions index this array. Callers that change the contents call
     * Utility.reloadListView afterwards.
     */
    private void refreshEquipment() {
        equipmentArray.clear();

        // Add items by class. Also this will let us add section headers if we need to.
        if (currentObservation.getScopes().size() > 0) {
            equipmentArray.addAll(currentObservation.getScopes());
        }
        if (currentObservation.getEyepieces().size() > 0) {
            equipmentArray.addAll(currentObservation.getEyepieces());
        }
        if (currentObservation.getBinoculars().size() > 0) {
            equipmentArray.addAll(currentObservation.getBinoculars());
        }
        if (currentObservation.getCameras().size() > 0) {
            equipmentArray.addAll(currentObservation.getCameras());
        }
        if (currentObservation.getBarlowsReducers().size() > 0) {
            equipmentArray.addAll(currentObservation.getBarlowsReducers());
        }

        // Set the height of the list view depending on how many items are in it.
        Utility.setListViewHeightBasedOnItems(equipmentList);
    }

    /**
     * updates limitingMagnitudeTF and skyQualityTF, setting settingText so the change isn't marked as an edit
     */
    private void updateConditionsTextFields() {
        // Guards both setText calls so refreshing the fields does not mark the observation
        // modified.
        settingText = true;

        double limitingMag = currentObservation.getFaintestStar();
        // Values of zero or below are shown as an empty field; others are formatted in the default
        // locale, e.g. 6.47 becomes "6.5" and sky quality 21.3 becomes "21.30". The parser uses
        // the default locale too, so the decimal separator it reads back matches.
        String tempString = limitingMag > 0 ? String.format("%.1f", limitingMag) : "";
        limitingMagnitudeTF.setText(tempString);

        double skyQuality = currentObservation.getSkyQuality();
        tempString = skyQuality > 0 ? String.format("%.2f", skyQuality) : "";
        skyQualityTF.setText(tempString);

        settingText = false;
    }

    /**
     * Parses the limiting magnitude and sky quality text into the observation, then reformats the fields
     */
    private void parseConditionText() {
        NumberFormat formatter = NumberFormat.getInstance();

        // Limiting mag
        String text = limitingMagnitudeTF.getText().toString();
        try {
            // The default-locale NumberFormat parses from the start of the text and ignores
            // trailing characters, so "6.5x" stores 6.5. Empty or non-numeric text throws
            // ParseException and leaves the stored value unchanged. The reformat below then puts
            // the old value back in the field.
            float value = formatter.parse(text).floatValue();
            currentObservation.setFaintestStar(value);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Sky quality
        text = skyQualityTF.getText().toString();
        try {
            // Parsed the same way as the limiting magnitude; unparsable text keeps the old sky
            // quality.
            float value = formatter.parse(text).floatValue();
            currentObservation.setSkyQuality(value);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Clears the flag before reformatting. The setText calls in updateConditionsTextFields run
        // with settingText true, so the rewritten text does not set needsSave or
        // conditionsTextChanged again.
        conditionsTextChanged = false;
        updateConditionsTextFields();
    }

    /**
     * Put the dates in the start and end buttons
     */
    private void updateDateTimeBtns() {
        ObservingSession session;
        ObservingSite site;

        // With no session there is no site, and both times are formatted without one.
        session = currentObservation.getSession();
        site = session == null ? null : session.getSite();
        startAtBtn.setText(Utility.formatLocalDateTime(currentObservation.getBeginJD(), site));
        endAtBtn.setText(Utility.formatLocalDateTime(currentObservation.getEndJD(), site));
    }

    /**
     * shows popupMenu to pick the seeing
     */
    private void handleSeeingBtn() {
        Activity activity;
        PopupMenu popupMenu;

        // All this code happens in a popupMenu
        activity = getActivity();

        // Create the popup menu
        popupMenu = new PopupMenu(activity, seeingBtn);

        // These are expected to be the correct values to be saved in skyObjectObservation
        popupMenu.getMenu().add(0, 0, 0, R.string.observationEdit_seeingUndefined);
        // Item IDs 1-5 here must match the values checked in updateSeeingBtn.
        popupMenu.getMenu().add(0, 1, 0, R.string.observationEdit_seeingI);
        popupMenu.getMenu().add(0, 2, 0, R.string.observationEdit_seeingII);
        popupMenu.getMenu().add(0, 3, 0, R.string.observationEdit_seeingIII);
        popupMenu.getMenu().add(0, 4, 0, R.string.observationEdit_seeingIV);
        popupMenu.getMenu().add(0, 5, 0, R.string.observationEdit_seeingV);
        popupMenu.setOnMenuItemClickListener(this);
        popupMenu.show();
    }

    /**
     * assigns new seeing  and needsSave and updates seeingBtn
     *
     * @param item item description
     * @return false
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        needsSave = true;
        // Menu item IDs 0-5 are stored directly as the seeing value. 0 is undefined, and
        // updateSeeingBtn shows any value outside 1-5 as undefined.
        currentObservation.setSeeing(item.getItemId());
        updateSeeingBtn();
        return false;
    }

    /**
     * Shows a dialog to get start or end observation date and time. Gets local time from result
     */
    private void handleStartOrEndBtns(View theButton) {
        double initialJD;
        int titleID;
        ObservingSite site;
        DateTimeDialogHelper.DateTimeDialogResult dateTimeDialog;


        // Handle when the start or end at button is clicked
        initialJD = 0.0;
        // Only the start and end buttons call this; any other view would open the dialog with JD 0
        // and title 0.
        titleID = 0;

        if (theButton == startAtBtn) {
            initialJD = currentObservation.getBeginJD();
            doingStart = true;
            titleID = R.string.observingSession_pickStartingTime;
        } else if (theButton == endAtBtn) {
            initialJD = currentObservation.getEndJD();
            doingStart = false;
            titleID = R.string.observingSession_pickEndingTime;
        }
        site = currentObservation.getSession() == null ? null : currentObservation.getSession().getSite();
        // Seeds editingJD so a dismissal without changes writes back the same value.
        editingJD = initialJD;

        dateTimeDialog = DateTimeDialogHelper.showDateTimeDialog(getActivity(),
                titleID, initialJD, site,
                this, this, new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        // Runs on every dismissal, including one with no picker change, so it
                        // always writes editingJD back and sets needsSave. editingJD was seeded
                        // with the initial value, so an untouched dialog rewrites the same Julian
                        // date.
                        jdChanged(editingJD);
                    }
                });
        // Keeps both pickers because each change callback reads the other picker's current fields
        // to rebuild the full date and time.
        datePicker = dateTimeDialog.datePicker;
        timePicker = dateTimeDialog.timePicker;
    }

    // Once jd is determined, handles updating a button with time
    private void jdChanged(double jd) {
        // Update the current observation time
        if (doingStart) {
            // Moving the start past the end drags the end along. For example, with begin 2460000.5
            // and end 2460000.6, setting the start to 2460000.7 makes both 2460000.7. Together
            // with the else branch this keeps begin <= end.
            currentObservation.setBeginJD(jd);

            // End time must not be less than start time
            if (currentObservation.getEndJD() < jd) {
                currentObservation.setEndJD(jd);
            }
        } else {
            // Moving the end before the start drags the start back to the same Julian date.
            currentObservation.setEndJD(jd);

            // End time must not be less than start time
            if (currentObservation.getBeginJD() > jd) {
                currentObservation.setBeginJD(jd);
            }
        }
        updateDateTimeBtns();
        needsSave = true;
    }


    // CallbackListener

    /**
     * called from EquipmentPickerListener.equipmentPicked. Adds the equipment to the observation
     * and reloads equipmentList.
     *
     * @param equipment equipment description
     */
    public void equipmentPicked(Equipment equipment) {
        // Adds the equipment to the observation, then rebuilds the rows and redraws the list.
        currentObservation.equipmentAdd(equipment, true);

        refreshEquipment();
        Utility.reloadListView(equipmentList, listAdapter);
    }

    /**
     * text field change handler. Sets needsSave unless the text is being set by code,
     * and sets conditionsTextChanged if a conditions field has focus
     *
     * @param s s description
     */
    public void afterTextChanged(Editable s) {
        if (!settingText) {
            // Only the two conditions fields set conditionsTextChanged, and only while focused.
            // Comment edits only set needsSave.
            if (limitingMagnitudeTF.hasFocus() || skyQualityTF.hasFocus()) {
                conditionsTextChanged = true;
            }
            needsSave = true;
        }
    }

    /**
     * beforeTextChange text field change handler. Does nothing
     *
     * @param s s description
     * @param start start description
     * @param count count description
     * @param after after description
     */

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * text field change handler to update if observer text. Does nothing
     *
     * @param s s description
     * @param start start description
     * @param before before description
     * @param count count description
     */
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * called from UserDataListener when user data is loaded. If currentObservation still
     * needs loading, looks it up again
     *
     * @param notificationKey     String
     */
    public void handleDataEvent(String notificationKey) {
        if (currentObservationNeedsReload) {
            if (initializeObservationFromArguments() && commentsTF != null) {
                refreshObservationViews();
            }
        }
    }

    /**
     * puts the values of the loaded observation in the views, replacing the placeholder values
     */
    private void refreshObservationViews() {
        skyObjectID = currentObservation.getSkyObjectHashMap().getSkyObjectID();
        setTitle(SkyObject.nameForObject(SkyChart.getCSkyChartPtr(), skyObjectID, SkyObject.kObjectNameStyleCatalogThenCommon));
        updateDateTimeBtns();
        updateSessionBtn();
        updateObservingListBtn();
        updateSeeingBtn();
        updateConditionsTextFields();
        settingText = true;
        commentsTF.setText(currentObservation.getComments());
        settingText = false;
        refreshEquipment();
        Utility.reloadListView(equipmentList, listAdapter);
        selectedPosition = -1;
        updateDeleteBtn();
        conditionsTextChanged = false;
        needsSave = false;
    }

    // interface observingListDelegate

    /**
     * called when the observer picks an observing list. If it doesn't already contain the
     * observed object, asks whether to add it to the list. If Yes, adds it and sets the observing list.
     *
     * @param observingList ObservingList
     */
    public void observingListPicked(final ObservingList observingList) {

        // Check if the desired skyObject is in the list, and if not offer to add it
        if (observingList.contains(currentObservation.getSkyObjectHashMap())) {
            // The object is already in the list, so the list is assigned without asking.
            setObservingList(observingList);
        } else {
            String title, message, noButtonText, yesButtonText;
            SSAlertDialogBuilder builder = new SSAlertDialogBuilder(getActivity());

            // One listener serves both buttons; only the positive button adds the object and
            // assigns the list.
            DialogInterface.OnClickListener addToListClickListener =
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int button) {
                            if (button == DialogInterface.BUTTON_POSITIVE) {
                                observingList.addSkyObject(currentObservation.getSkyObjectHashMap(), true);
                                setObservingList(observingList);
                            }
                        }
                    };

            // Get localized strings
            title = observingList.getTitle();
            message = getString(R.string.observationEdit_addObjectToListQuery);
            noButtonText = getString(R.string.generic_app_cancel);
            yesButtonText = getString(R.string.observationEdit_addToList);

            // Set button actions and text
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setNegativeButton(noButtonText, addToListClickListener);
            builder.setPositiveButton(yesButtonText, addToListClickListener);
            builder.show();
        }
    }

    // DateTimeListener

    /**
     * sets editingJD to the newly selected time elements but preserving the date
     *
     * @param tp        TimePicker
     * @param hour      int hour selected
     * @param minute    int minute selected
     */
    public void onTimeChanged(TimePicker tp, int hour, int minute) {
        double gmtOffset;

        // Adjust date to preserve time of day
        gmtOffset = Utility.getAdjustedTimeZone(); // no site
        // Without a session the device time zone is used.
        if (currentObservation.getSession() != null) {
            gmtOffset = Utility.getAdjustedTimeZone(editingJD, currentObservation.getSession().getSite());
        }

        // DatePicker months are 0-11, hence the +1; seconds are always 0. The offset uses the
        // session's site, evaluated at editingJD before this change, when there is a session, and
        // the device time zone otherwise.
        editingJD = AstroLib.AADateTimeToJD(datePicker.getYear(), (short) (datePicker.getMonth() + 1),
                datePicker.getDayOfMonth(), (short) hour, (short) minute, 0, gmtOffset);
    }

    /**
     * sets editingJD to the newly selected date elements but preserving the time
     *
     * @param datePicker   DatePicker
     * @param year         int in year form
     * @param month        int in 0-11 month form
     * @param day          int in day form
     */
    public void onDateChanged(DatePicker datePicker, int year, int month, int day) {
        double gmtOffset;

        // Adjust date to preserve time of day
        gmtOffset = Utility.getAdjustedTimeZone(); // no site
        // Same offset rule as onTimeChanged.
        if (currentObservation.getSession() != null) {
            gmtOffset = Utility.getAdjustedTimeZone(editingJD, currentObservation.getSession().getSite());
        }

        // Same conversion as onTimeChanged, with the month +1 and seconds 0, but takes the time of
        // day from the stored time picker.
        editingJD = AstroLib.AADateTimeToJD(year, (short) (month + 1), day,
                (short) timePicker.getCurrentHour().intValue(), (short) timePicker.getCurrentMinute().intValue(),
                0, gmtOffset);
    }

    /**
     * Adapter for the equipment list
     */
    private class ListAdapter extends BaseAdapter {
        public ListAdapter() {
        }

        /**
         * gets number of rows in the main table. Needed with adapter class
         *
         * @return count
         */
        public int getCount() {
            return equipmentArray.size();
        }

        /**
         * defines how items look
         *
         * @param position position description
         * @return null if item not expected type. Else row inflated
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView;
            String makeText, nameText, mainText;
            Object object = equipmentArray.get(position);
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View row = null;

            // Draw based on class of object
            if (object instanceof java.lang.String) {
                // A String entry is drawn as a heading row rather than an equipment row.
                row = inflater.inflate(R.layout.list_section_heading, null, true);
                textView = (TextView) row.findViewById(R.id.listSection_mainText);
                textView.setTextSize(16);
                textView.setText((String) object);
                return row;
            }

            // Use getDetailText() to get subtext for main text field
            if (object instanceof Equipment) {
                // Rows show make and name as the main text and the detail text below.
                Equipment equipmentObject = (Equipment) object;
                row = inflater.inflate(R.layout.equipment_row, null, true);
                textView = (TextView) row.findViewById(R.id.equipmentRow_mainText);
                makeText = equipmentObject.getMake();
                nameText = equipmentObject.getName();
                // Make and name are joined with a space; an empty make gives the name alone.
                // getMake must not return null.
                if (makeText.length() > 0) {
                    mainText = makeText + " " + nameText;
                } else {
                    mainText = nameText;
                }
                textView.setText(mainText);


                textView = (TextView) row.findViewById(R.id.equipmentRow_subText);
                textView.setText(equipmentObject.getDetailText());
                return row;
            }

            // If we are using a custom view, just return it.
            if (object instanceof View) {
                // A View stored in the array is used as the row itself.
                return (View) object;
            }

            // If this is an unknown type of object, just return null.
            return null;
        }


        // Remaining methods just return appropriate constants.
        // These are needed in android ListView adapter.

        public Object getItem(int position) {
            // Rows are read straight from equipmentArray by position, not through getItem.
            return null;
        }

        public long getItemId(int position) {
            return (long) position;
        }

        public boolean hasStableIds() {
            return false;
        }

        public boolean isEmpty() {
            return false;
        }

        public void registerDataSetObserver(DataSetObserver observer) {
        }

        public void unregisterDataSetObserver(DataSetObserver observer) {
        }

        /**
         * text are all enabled
         *
         * @return true
         */
        public boolean areAllItemsEnabled() {
            return true;
        }

        /**
         * Returns
         *
         * @param position position description
         * @return true if not a string object.
         */
        public boolean isEnabled(int position) {
            // String entries render as section headings and cannot be selected.
            return equipmentArray.get(position) instanceof String ? false : true;
        }

        public int getItemViewType(int position) {
            // -1 is AdapterView.ITEM_VIEW_TYPE_IGNORE, so the ListView does not recycle these
            // rows; getView inflates a fresh row each time.
            return -1;
        }

        public int getViewTypeCount() {
            return 1;
        }
    }

    /**
     * called when clicking an equipment row. Remembers the row and updates the remove button.
     *
     * @param adapter  AdapterView<?>
     * @param view     View
     * @param position int position of the clicked row
     * @param id       long does nothing
     */
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        // A tap records the row so the remove button can act on it.
        selectedPosition = position;
        updateDeleteBtn();
    }

    /**
     * called when selecting an equipment row (for example with the keyboard).
     * Remembers the row and updates the remove button.
     *
     * @param adapter  AdapterView<?>
     * @param view     View
     * @param position index of selected row
     * @param id       long unused
     */
    public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
        // Keyboard or trackball selection is handled the same way as a tap.
        selectedPosition = position;
        updateDeleteBtn();
    }

    /**
     * Clears the selected row and updates the remove button
     *
     * @param adapter AdapterView<?>
     */
    public void onNothingSelected(AdapterView<?> adapter) {
        // Losing the selection disables the remove button.
        selectedPosition = -1;
        updateDeleteBtn();
    }


    // Button handling

    /**
     * If show info button, shows info for the object
     * If showObservationBtn, shows the observation on the chart
     * Else if delete button, it asks whether to delete and if YES, it removes currentObservation
     * Else if startAt or endAt btn, shows the date and time picker
     * Else if session button, presents the ObservingSession picker
     * Else if session clear, clears the session from this observation and sets need save
     * Else if observing list button, presents the observing list picker
     * Else if observing list clear btn, clears the observing list
     * Else if seeing btn, calls handle seeing btn
     * Else if add equipment button, presents the equipment picker
     * Else if remove equipment, removes the selected equipment
     *
     * @param view View
     */
    public void onClick(View view) {
        // Show object info
        if (view == showInfoBtn) {
            // The assignment inside the call also updates the skyObjectID field.
            SkyChart.setSelectedObject(skyObjectID = currentObservation.getSkyObjectHashMap().getSkyObjectID());
            SkySafariActivity.currentInstance.updateSelectedObject();
            SkySafariActivity.currentInstance.showObjectInfo();
        }

        // This starts a new if chain, but view equals at most one button, so only one branch runs.
        // Real-time mode is turned off so the chart stays at the observation's start time rather
        // than jumping to the current time.
        if (view == showObservationBtn) {

            // Set the Julian date to the start of the observation
            SkySafariActivity.currentInstance.setJulianDate(currentObservation.getBeginJD());

            // Make sure we are not in real time mode!
            SkySafariActivity.currentInstance.settings.setRealTime(false);

            // Select and center the skyObject
            SkyChart.setSelectedObject(skyObjectID = currentObservation.getSkyObjectHashMap().getSkyObjectID());
            SkySafariActivity.currentInstance.centerObject(skyObjectID, true);
            CommonFragment.popToFragmentNamed(null);
        }

        // Handle delete.
        else if (view == deleteBtn) {
            DialogInterface.OnClickListener clickListener;
            String title, message, okButtonText, cancelButtonText;

            // Called if the user clicks ok in the delete alert
            clickListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int button) {
                    if (button == DialogInterface.BUTTON_POSITIVE) {
                        ObservingList observingList;
                        SkySafariActivity.currentInstance.showActivity(true);

                        // Need to refresh list highlight?
                        final boolean needsRefresh[] = new boolean[1]; // to get refrence to inside, if neeeded
                        // Captured before deletion, while the observation still refers to its
                        // list. The one-element array lets the callback read the result.
                        observingList = currentObservation.getObservingList();
                        // Highlighting needs a refresh only if the observation had a list and that
                        // list is highlighted.
                        needsRefresh[0] = observingList != null && SkySafariActivity.isListHighlighted(observingList.getListName());

                        // Remove the object and associated tags from the array
                        SkyObjectObservationArrayMgr.getArrayMgrForCurrentUser().
                                removeLoadedObject(currentObservation, new DeleteCallback() {
                                    public void done(com.parse.ParseException e) {
                                        // Hides the busy indicator shown before the delete, on
                                        // success and failure alike.
                                        SkySafariActivity.currentInstance.showActivity(false);
                                        if (e == null) {
                                            if (needsRefresh[0]) {
                                                SkySafariActivity.currentInstance.refreshHighlightedList();
                                            }
                                            // Keeps onPause from persisting the observation that
                                            // was just deleted.
                                            needsSave = false;
                                            CommonFragment.popFragment();
                                        } else {
                                            String title, message;

                                            // Localize messages
                                            title = getString(R.string.observationEdit_deleteObservation);
                                            message = getString(R.string.observationEdit_deleteObservationFailed) +
                                                    "\n\n" + e.getLocalizedMessage();
                                            Utility.showAlert(getActivity(), title, message, null);
                                        }
                                    }
                                });
                    }
                }
            };

            // Get localized strings
            title = getString(R.string.observationEdit_deleteObservation);
            // OK removes the observation after the server delete succeeds. On failure the fragment
            // stays open and an alert shows the error.
            message = getString(R.string.observationEdit_deleteObservationMsg);
            okButtonText = getString(R.string.generic_app_ok);
            cancelButtonText = getString(R.string.generic_app_cancel);

            Utility.showAlertOKCancel(getActivity(), title, message, okButtonText, cancelButtonText, clickListener);
        }

        // Handle the begin and end observation date buttons
        else if (view == startAtBtn || view == endAtBtn) {
            // Shares one handler; doingStart records which end of the range the dialog edits.
            handleStartOrEndBtns(view);
        }

        // Pick the observing session for this observation
        else if (view == sessionBtn) {
            ObservingSessionsFragment observingSessions;

            // Show the session picker
            observingSessions = new ObservingSessionsFragment();
            // Picker mode makes the sessions list report the choice back through sessionPicked.
            observingSessions.pickerMode = true;
            observingSessions.sessionPickerDelegate = this;
            CommonFragment.addFragment(observingSessions, containerResourceID);
        }

        // Clear the observing session of this observation
        else if (view == sessionClearBtn) {
            // Clearing the session also removes the site used to format the start and end times.
            currentObservation.setSession(null);
            needsSave = true;
            updateSessionBtn();
        }

        // Pick the observing list for this observation
        else if (view == observingListBtn) {
            ObservingListsFragment observingLists;

            observingLists = new ObservingListsFragment();
            // Lists that don't contain the object are shown too. Picking one leads to the
            // add-to-list prompt in observingListPicked.
            observingLists.requiredSkyObjectDict = currentObservation.getSkyObjectHashMap();
            observingLists.showListsWithoutObject = true;
            observingLists.listPickedListener = this;
            CommonFragment.addFragment(observingLists, containerResourceID);
        }

        // Clear the observing list for this observation
        else if (view == observingListClearBtn) {
            String listName;
            ObservingList observingList = currentObservation.getObservingList();
            // The old list is read first so its highlighting can be refreshed after it is
            // detached.
            currentObservation.setObservingList(null);
            needsSave = true;
            updateObservingListBtn();

            if (observingList != null) {
                listName = observingList.getListName();

                // If the cleared list is highlighted, refresh the highlighting.
                if (SkySafariActivity.isListHighlighted(listName)) {
                    // The observation was removed from a highlighted list, so the highlighting is
                    // recomputed.
                    SkySafariActivity.currentInstance.refreshHighlightedList();
                }
            }
        } else if (view == seeingBtn) {
            handleSeeingBtn();
        }

        // Manage equipment
        else if (view == addEquipmentBtn) {
            ScopeEquipmentFragment equipmentFragment;

            // Clear any selections in the equipment list
            equipmentList.clearChoices();

            // Choices are cleared before leaving so no stale row stays highlighted when the list
            // is rebuilt.
            equipmentFragment = new ScopeEquipmentFragment();
            equipmentFragment.equipmentPickerListener = this;
            CommonFragment.addFragment(equipmentFragment, containerResourceID);
        } else if (view == removeEquipmentBtn) {
            Equipment equipment;
            // The button is enabled only when selectedPosition is not -1. equipmentArray holds
            // only Equipment, with no heading strings, so the row position indexes it directly.
            equipment = (Equipment) equipmentArray.get(selectedPosition);

            // Equipment already marked deleted is left in the list.
            if (equipment != null && !equipment.getDeleted()) {
                equipmentList.clearChoices();
                currentObservation.equipmentRemove(equipment, true);
                refreshEquipment();
                Utility.reloadListView(equipmentList, listAdapter);

                // Update the delete button as we no longer have a selection.
                selectedPosition = -1;
                // The removed row's index no longer points at a valid item.
                updateDeleteBtn();
            }
        }
    }

    /**
     * parses the conditions text when a conditions field loses focus after being edited
     *
     * @param view     View
     * @param hasFocus whether the view gained focus
     */
    public void onFocusChange(View view, boolean hasFocus) {
        // Conditions text is parsed only when an edited field loses focus, not on every keystroke,
        // so partial input such as "6." is not reformatted while typing.
        if (!hasFocus && conditionsTextChanged) {
            parseConditionText();
        }
    }
}
