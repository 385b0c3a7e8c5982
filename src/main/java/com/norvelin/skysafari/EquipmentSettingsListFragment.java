/*
 * Lists the current user's equipment presets, either telescope presets or camera/imager presets
 * depending on cameraAndImagerSettings, sorted by title in a RecyclerView. onCreateView, onResume
 * and handleDataEvent each rebuild filteredSettings from UserData and then refresh the adapter,
 * which reads that list directly. The data listener is added in onResume and removed in onPause.
 * In stand-alone mode, tapping a row selects that preset and pops back. Otherwise, tapping opens
 * EquipmentSettingsSelectionMenu, whose use, edit and delete actions call back into this fragment
 * after first offering to disconnect a connected scope or camera.
 */
package com.norvelin.skysafari;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.parse.CountCallback;
import com.parse.DeleteCallback;
import com.parse.ParseException;
import com.norvelin.skysafari.scparse.EquipmentSettings;
import com.norvelin.skysafari.scparse.EquipmentSettingsArrayMgr;
import com.norvelin.skysafari.scparse.UserData;
import com.norvelin.skysafari.scparse.UserDataListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Any change to filteredSettings must be followed by adapter.notifyDataSetChanged(), because
 * Adapter indexes that list directly and keeps no copy.
 */
public class EquipmentSettingsListFragment extends CustomTitleFragment implements View.OnClickListener, UserDataListener {
    private Adapter adapter;
    private static final String TAG = "EquipmentSettingsListFragment";
    /**
     * When non-null, onCreateView installs this as the custom title instead of the generic presets
     * title, before loadAndFilterSettings calls setTitle with the count.
     */
    String title;
    /**
     * Set in onCreateView and read by the adapter and click handlers. In stand-alone mode the
     * create button, title bar, row icon and detail text are hidden, and a tap selects the preset
     * instead of opening the action menu.
     */
    boolean standAlone;
    /**
     * Chooses which presets pass the filter, which activity selection is checked and scrolled to,
     * and which creation wizard the create button starts.
     */
    boolean cameraAndImagerSettings;
    /**
     * Assigned only in deleteSettings. onResume calls revert() on it and clears it, so a pending
     * delete target is rolled back when the fragment comes back to the front.
     */
    private EquipmentSettings editingEquipmentSettings;

    private ExtendedFloatingActionButton createNewBtn;
    private RecyclerView mainList;
    private SwipeRefreshLayout swipeLayout;
    /**
     * Rebuilt as a new list on each loadAndFilterSettings call and null until onCreateView first
     * calls it, so the adapter must not be attached earlier.
     */
    private ArrayList<EquipmentSettings> filteredSettings;

    /**
     * Removes the preset through the current user's array manager. The callback runs whether or
     * not the delete failed, so the list is reloaded either way. An alert is shown only when an
     * exception is returned.
     */
    private void deleteSettings(final EquipmentSettings equipmentSettings) {
        if (equipmentSettings == null)
            return;

        editingEquipmentSettings = equipmentSettings;
        EquipmentSettingsArrayMgr mgr = EquipmentSettingsArrayMgr.getArrayMgrForCurrentUser();
        mgr.removeLoadedObject(equipmentSettings, new DeleteCallback() {
            @Override
            public void done(ParseException e) {
                // Broadcasts the equipment data key so other listeners update. This fragment also
                // reloads directly below rather than relying on that event.
                SkySafariActivity.currentInstance.handleDataEvent(EquipmentSettings.getDataUpdateKey());
                loadAndFilterSettings();
                adapter.notifyDataSetChanged();
                mainList.requestLayout();
                if (e != null) {
                    String scopeName = equipmentSettings.titleString();
                    // An untitled preset falls back to the generic name so the error title never
                    // shows an empty name.
                    if (scopeName.length() == 0) {
                        scopeName = getString(R.string.equipsettings_genericName);
                    }
                    String errorTitle = String.format(getString(R.string.scparse_equipment_cantdeletetitle_format), scopeName);
                    Utility.showAlert(getActivity(), errorTitle, e.getMessage(), null);
                }
            }
        });
    }

    /**
     * Keeps only imager presets in camera mode and only non-imager presets otherwise. For example,
     * with 3 scope presets and 2 camera presets, camera mode keeps 2 and the title is formatted
     * with 2.
     */
    private void loadAndFilterSettings() {
        ArrayList<EquipmentSettings> equipmentSettings = UserData.currentUserData().getEquipmentSettings();
        filteredSettings = new ArrayList<>();

        for (EquipmentSettings settings : equipmentSettings) {
            if (cameraAndImagerSettings) {
                if (settings.isImagerSettings()) {
                    filteredSettings.add(settings);
                }
            } else {
                if (!settings.isImagerSettings()) {
                    filteredSettings.add(settings);
                }
            }
        }

        if (cameraAndImagerSettings)
            setTitle(String.format(getString(R.string.equipsettingslist_cameraPresetsTitle), filteredSettings.size()));
        else
            setTitle(String.format(getString(R.string.equipsettingslist_scopePresetsTitle), filteredSettings.size()));

        // Sorting runs after the title is set; the count in the title does not depend on order.
        sortEquipmentSettingsList();
    }

    /**
     * Sorts in place, so adapter positions and getIndexOfItemForEquipmentSettings follow title
     * order.
     */
    private void sortEquipmentSettingsList() {
        Collections.sort(filteredSettings, new SortByName());
    }

    @Override
    public void adjustFragmentPositionOnScreen() {
        super.adjustFragmentPositionOnScreen();

        // In stand-alone mode, shrink the main view to fit the list and keep its bottom edge in place.
        if (standAlone && mainView != null) {
            if (mainList != null) {
                ViewGroup.LayoutParams layoutParams = mainView.getLayoutParams();
                if (layoutParams != null) {
                    // Measures the list at its current exact width with unconstrained height to
                    // get the natural height of its content.
                    mainList.measure(View.MeasureSpec.makeMeasureSpec(mainList.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
                    int mainList_height = mainList.getMeasuredHeight();

                    Log.d("EquipmentSettingsListFragment", "mainList height = " + mainList_height + " mainView height = " + layoutParams.height);
                    // Adds one row's height on top of the measured list. For example, a list of
                    // 300 px with 60 px rows gives 360. If mainView is 500 px tall, it becomes 360
                    // px and moves down by 140 px. A calculated height equal to or larger than the
                    // current height leaves the view unchanged, so it only ever shrinks.
                    int calculatedHeight = mainList_height + (mainList.getChildCount() > 0 ? mainList.getChildAt(0).getHeight() : 0);
                    if (calculatedHeight < layoutParams.height) {
                        float newYpos = mainView.getY() + (layoutParams.height - calculatedHeight);
                        layoutParams.height = calculatedHeight;
                        mainView.setLayoutParams(layoutParams);
                        mainView.setY(newYpos);
                    }
                }
            }
        }

        // Put the selected item into view.
        if (mainList != null && SkySafariActivity.currentInstance != null) {
            // The scope selection is the default; camera mode replaces it with the camera
            // selection.
            EquipmentSettings selectedSettings = SkySafariActivity.currentInstance.getSelectedScopeSettings();
            if (cameraAndImagerSettings) {
                selectedSettings = SkySafariActivity.currentInstance.getSelectedCameraSettings();
            }

            if (selectedSettings != null) {
                // Returns -1 when the selected preset is not in the filtered list, for example a
                // scope selected while showing camera presets; in that case no scrolling happens.
                int selectedIndex = adapter.getIndexOfItemForEquipmentSettings(selectedSettings.getUniqueId());
                if (selectedIndex >= 0) {
                    mainList.scrollToPosition(selectedIndex);
                }
            }
        }
    }

    /**
     * Compares titles case-insensitively. Collections.sort is stable, so presets with equal titles
     * keep their loaded order.
     */
    private static class SortByName implements Comparator<EquipmentSettings> {
        public int compare(EquipmentSettings object1, EquipmentSettings object2) {

            return object1.titleString().compareToIgnoreCase(object2.titleString());
        }
    }

    /**
     * Picks the edit screen by preset kind. Alpaca, INDI or imager presets get a 3-step Wi-Fi
     * device wizard. StarSense Explorer presets get the unlock screen with no wizard. All others
     * get a 5-step scope-type wizard. A null preset adds nothing.
     */
    public void editSettings(EquipmentSettings es) {
        EquipmentSettingsEditFragmentBase editFrag = null;
        int editFragTotalSteps = 0;  // wizard type fragment, total number of steps
        if (es != null) {
            if (es.isAlpacaSettings() || es.isINDISettings() || es.isImagerSettings()) {
                editFrag = new WifiDeviceConfigurationFragment();
                editFragTotalSteps = 3;
            } else if (es.isStarSenseExplorerSettings()) {
                SkyBoxUnlockFragment skyBoxFrag = new SkyBoxUnlockFragment();
                skyBoxFrag.equipmentSettings = es;
                addFragment(skyBoxFrag, containerResourceID);
                return; // early return, not wizard
            } else {
                editFrag = new ScopeTypeFragment();
                editFragTotalSteps = 5;
            }
        }

        if (editFrag != null) {
            editFrag.initializeWithEquipmentSettings(es, false);
            // Editing enters the wizard at step 2, for example step 2 of 3 for a Wi-Fi device,
            // with editing turned on.
            editFrag.initializeWithWizardStepNumberAndMax(2, editFragTotalSteps);
            editFrag.initializeWithEditing(true);
            addFragment(editFrag, containerResourceID);
        }
    }

    /**
     * Ignores every key except the equipment settings update key.
     */
    @Override
    public void handleDataEvent(String dateKey) {
        if (dateKey.equals(EquipmentSettings.getDataUpdateKey())) {
            loadAndFilterSettings();
            adapter.notifyDataSetChanged();
            mainList.requestLayout();
        }
    }

    /**
     * Only the create button is handled. A default preset is created and marked as editing, then
     * passed to a 5-step wizard at step 1 with editing off. In camera mode its device type is
     * first set to "camera" and the imager wizard is used; otherwise the scope wizard is used.
     */
    @Override
    public void onClick(View v) {
        if (v == createNewBtn) {
            EquipmentSettings newSettings = EquipmentSettings.createDefaultEquipmentSettings();
            newSettings.editing = true;
            if (cameraAndImagerSettings) {
                newSettings.setDeviceType("camera");
                ImagerConfigurationFragment imagerCamFrag = new ImagerConfigurationFragment();
                imagerCamFrag.initializeWithEquipmentSettings(newSettings, true);
                imagerCamFrag.initializeWithWizardStepNumberAndMax(1, 5);
                imagerCamFrag.initializeWithEditing(false);
                addFragment(imagerCamFrag, containerResourceID);
            } else {
                ScopeConfigurationFragment scopeConfigFrag = new ScopeConfigurationFragment();
                scopeConfigFrag.initializeWithEquipmentSettings(newSettings, true);
                scopeConfigFrag.initializeWithWizardStepNumberAndMax(1, 5);
                scopeConfigFrag.initializeWithEditing(false);
                addFragment(scopeConfigFrag, containerResourceID);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Sets the help page name for this screen.
        helpFilename = "Scope Presets.html";
        standAlone = (popOutButton != null); // stand-alone when the pop out button is present

        mainView = inflater.inflate(R.layout.equipmentsettings_list, container, false);

        swipeLayout = mainView.findViewById(R.id.swipeRefresh);
        // Swipe-to-refresh passes false so the callback stops the swipe spinner instead of the
        // activity-wide indicator.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh(false);
            }
        });

        if (title != null) {
            installCustomTitle(title);
        } else {
            installCustomTitle(getString(R.string.equipsettingslist_presetsTitleNoNumber));
        }

        // Hides the done title bar in stand-alone mode when the layout contains one.
        if (standAlone) {
            View customTitleBar = mainView.findViewById(R.id.doneTitleBar);
            if (customTitleBar != null) {
                customTitleBar.setVisibility(View.GONE);
            }
        }

        // Must run before the adapter is created so filteredSettings is non-null when getItemCount
        // is first called.
        loadAndFilterSettings();
        mainList = mainView.findViewById(R.id.equipmentSettingsList_mainList);
        createNewBtn = mainView.findViewById(R.id.sessions_createNewBtn);
        createNewBtn.setOnClickListener(this);
        createNewBtn.setVisibility(standAlone ? View.GONE : View.VISIBLE);

        mainList.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new Adapter();
        mainList.setAdapter(adapter);
        // Over-scroll effects are turned off for the list.
        mainList.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);

        return mainView;
    }


    /**
     * Serves rows straight from the outer filteredSettings, so its item count always matches the
     * latest loaded list.
     */
    private class Adapter extends RecyclerView.Adapter<SSViewHolder> {

        @Override
        public SSViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return SSViewHolder.create(parent, R.layout.scparseobject_viewholder);
        }

        /**
         * Linear search that returns the position of the first preset with a matching unique id,
         * or -1 if none matches.
         */
        public int getIndexOfItemForEquipmentSettings(String uniqueID) {
            for (int i = 0; i < filteredSettings.size(); i++) {
                EquipmentSettings es = filteredSettings.get(i);
                if (es.getUniqueId().equals(uniqueID)) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public void onBindViewHolder(final SSViewHolder holder, int position) {

            final EquipmentSettings equipmentSettings = filteredSettings.get(position);
            // The checkmark compares against the camera selection in camera mode and the scope
            // selection otherwise, matched by unique id rather than by object identity.
            EquipmentSettings currentlySelectedSettings = SkySafariActivity.currentInstance.getSelectedScopeSettings();
            if (cameraAndImagerSettings) {
                currentlySelectedSettings = SkySafariActivity.currentInstance.getSelectedCameraSettings();
            }

            if (currentlySelectedSettings != null && equipmentSettings.getUniqueId().equals(currentlySelectedSettings.getUniqueId())) {
                holder.rightIcon.setVisibility(View.VISIBLE);
            } else {
                holder.rightIcon.setVisibility(View.GONE);
            }
            // The row icon is chosen by the edit base class from the preset's kind.
            int iconResource = EquipmentSettingsEditFragmentBase.equipmentSettingsImage(equipmentSettings);
            holder.icon.setImageResource(iconResource);
            holder.text.setText(equipmentSettings.titleString());
            holder.detailText.setText(equipmentSettings.commDescriptionString());

            // In stand-alone mode only the title is shown
            holder.icon.setVisibility(standAlone ? View.GONE : View.VISIBLE);
            holder.detailText.setVisibility(standAlone ? View.GONE : View.VISIBLE);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the position at click time rather than bind time, and ignores clicks
                    // on rows that are unbound or past the end of a list that has since shrunk.
                    int position = holder.getBindingAdapterPosition();
                    if (position == RecyclerView.NO_POSITION || position >= filteredSettings.size())
                        return;

                    // In stand-alone mode the preset is stored as the camera or scope selection
                    // based on its own kind, then popToFragmentNamed(null) is called. Otherwise
                    // the action menu is given the preset at the current position and this
                    // fragment as its callback target.
                    if (standAlone) {
                        /// Selected from menu view
                        if (equipmentSettings.isImagerSettings()) {
                            SkySafariActivity.currentInstance.setSelectedCameraSettings(equipmentSettings);
                        } else {
                            SkySafariActivity.currentInstance.setSelectedScopeSettings(equipmentSettings);
                        }
                        CommonFragment.popToFragmentNamed(null);
                    } else {
                        /// Manage presets mode, show additional details
                        EquipmentSettingsSelectionMenu menu = new EquipmentSettingsSelectionMenu();
                        menu.setEquipmentSettings(filteredSettings.get(position));
                        menu.setEquipmentSettingsListFragment(EquipmentSettingsListFragment.this);
                        menu.show(((FragmentActivity) getActivity()).getSupportFragmentManager(), EquipmentSettingsSelectionMenu.TAG);
                    }
                    Log.d(TAG, "clicked an item");
                }
            });
        }

        @Override
        public int getItemCount() {
            return filteredSettings.size();
        }
    }

    /**
     * Paired with the registration in onResume, so data events reach this fragment only while it
     * is resumed.
     */
    @Override
    public void onPause() {
        super.onPause();
        UserData.currentUserData().removeFetchedDataListenerForKey(this, EquipmentSettings.getDataUpdateKey());
    }

    /**
     * Reverts a preset left from deleteSettings, reloads the list to pick up changes made while
     * paused, and only then starts listening for further updates.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (editingEquipmentSettings != null) {
            editingEquipmentSettings.revert();
            editingEquipmentSettings = null;
        }
        loadAndFilterSettings();
        adapter.notifyDataSetChanged();
        mainList.requestLayout();
        UserData.currentUserData().addFetchedDataListenerForKey(this, EquipmentSettings.getDataUpdateKey());
    }

    /**
     * With fullyLoading true, the activity's progress indicator is shown until the load finishes.
     * Otherwise only the swipe spinner is stopped. The callback ignores both the count and any
     * error.
     */
    public void refresh(final boolean fullyLoading) {
        if (fullyLoading) {
            SkySafariActivity.currentInstance.showActivity(true);
        }

        UserData.loadCurrentUserData(false, new CountCallback() {
            @Override
            public void done(int i, ParseException e) {
                if (fullyLoading) {
                    SkySafariActivity.currentInstance.showActivity(false);
                } else {
                    swipeLayout.setRefreshing(false);
                }

            }
        });
    }

    /**
     * Shows a confirm/cancel alert whose positive button reads as disconnect. messageKey is shown
     * as the message text. onClickListener receives the button pressed.
     */
    void showDisconnectAlertWithMessage(String messageKey, DialogInterface.OnClickListener onClickListener) {
        String title = getString(R.string.equipsettings_disconnectAlertTitle);
        String message = messageKey;
        String cancelTitle = getString(R.string.generic_app_cancel);
        String deleteTitle = getString(R.string.scope_disconnect);
        Utility.showAlertOKCancel(getActivity(), title, message, deleteTitle, cancelTitle, onClickListener);
    }

    /**
     * Bottom sheet of use, edit and delete actions for one preset. setEquipmentSettings and
     * setEquipmentSettingsListFragment must both be called before it is shown, because
     * onViewCreated and handleMenuItem dereference those fields.
     */
    public static class EquipmentSettingsSelectionMenu extends SSBottomSheetDialogFragment implements View.OnClickListener {

        public final static String TAG = "EquipmentSettingsSelectionMenu";

        private EquipmentSettings equipmentSettings;
        private EquipmentSettingsListFragment listFragment;

        /**
         * If a scope preset is acted on while a telescope is open, or an imager preset while the
         * camera is connected, a disconnect confirmation is shown first. On confirm, it
         * disconnects and calls itself again with the same id, so the action runs once the device
         * reports closed. If the device still reports open, the alert appears again.
         */
        void handleMenuItem(final int menuItemId) {
            if (!equipmentSettings.isImagerSettings() && Telescope.isTelescopeOpen()) {
                int disconnectMessageStringID = -1;
                // The alert message is chosen per action: use, edit or delete.
                if (menuItemId == R.id.equipmentSettingsListSelectedMenuUsePreset) {
                    disconnectMessageStringID = R.string.equipsettings_disconnectAlertMsgForUse;
                } else if (menuItemId == R.id.equipmentSettingsListSelectedMenuEditPreset) {
                    disconnectMessageStringID = R.string.equipsettings_disconnectAlertMsgForEdit;
                } else if (menuItemId == R.id.equipmentSettingsListSelectedMenuDeletePreset) {
                    disconnectMessageStringID = R.string.equipsettings_disconnectAlertMsgForDelete;
                }
                String disconnectMessageKey = getString(disconnectMessageStringID);
                listFragment.showDisconnectAlertWithMessage(disconnectMessageKey, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            SkySafariActivity.scopeControl.disconnectScope();
                            handleMenuItem(menuItemId);
                        }
                    }
                });
            } else if (equipmentSettings.isImagerSettings() && SkySafariActivity.getCameraControl().isConnected()) {
                int disconnectCameraMessageStringID = -1;
                if (menuItemId == R.id.equipmentSettingsListSelectedMenuUsePreset) {
                    disconnectCameraMessageStringID = R.string.equipsettings_disconnectCameraAlertMsgForUse;
                } else if (menuItemId == R.id.equipmentSettingsListSelectedMenuEditPreset) {
                    disconnectCameraMessageStringID = R.string.equipsettings_disconnectCameraAlertMsgForEdit;
                } else if (menuItemId == R.id.equipmentSettingsListSelectedMenuDeletePreset) {
                    disconnectCameraMessageStringID = R.string.equipsettings_disconnectCameraAlertMsgForDelete;
                }
                String disconnectMessageKey = getString(disconnectCameraMessageStringID);
                listFragment.showDisconnectAlertWithMessage(disconnectMessageKey, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            SkySafariActivity.getCameraControl().disconnectCamera();
                            handleMenuItem(menuItemId);
                        }
                    }
                });
            } else {
                // No device is in the way, so the action is dispatched directly. Use selects the
                // preset, edit opens editSettings, and delete calls deleteSettings.
                if (menuItemId == R.id.equipmentSettingsListSelectedMenuUsePreset) {
                    /// Act as if selected directly from the list
                    if (equipmentSettings.isStarSenseExplorerSettings()) {
                        // StarSense Explorer presets are selected only after the asynchronous
                        // device compatibility check passes. The StarSense controller is created
                        // and initialized on first use. A failed check changes nothing.
                        SkyBoxDeviceCompatibility.SkyBoxDeviceCompatibilityCallback compatibilityCallback = new SkyBoxDeviceCompatibility.SkyBoxDeviceCompatibilityCallback() {
                            @Override
                            public void done(boolean passed) {
                                if (passed) {
                                    if (SkySafariActivity.currentInstance.starSenseController == null) {
                                        SkySafariActivity.currentInstance.starSenseController = new SkySafariActivityStarSense();
                                        SkySafariActivity.currentInstance.starSenseController.onCreate(SkySafariActivity.currentInstance);
                                    }
                                    SkySafariActivity.currentInstance.setSelectedScopeSettings(equipmentSettings);
                                    // Rebinds rows so the checkmark moves to the newly selected
                                    // preset.
                                    listFragment.adapter.notifyDataSetChanged();
                                }
                            }
                        };
                        SkyBoxDeviceCompatibility.deviceCompatibilityCheckStart(SkySafariActivity.currentInstance, compatibilityCallback);
                    } else if (equipmentSettings.isImagerSettings()) {
                        // Imager presets update the camera selection; other presets update the
                        // scope selection.
                        SkySafariActivity.currentInstance.setSelectedCameraSettings(equipmentSettings);
                        listFragment.adapter.notifyDataSetChanged();
                    } else {
                        SkySafariActivity.currentInstance.setSelectedScopeSettings(equipmentSettings);
                        listFragment.adapter.notifyDataSetChanged();
                    }
                } else if (menuItemId == R.id.equipmentSettingsListSelectedMenuEditPreset) {
                    listFragment.editSettings(equipmentSettings);
                } else if (menuItemId == R.id.equipmentSettingsListSelectedMenuDeletePreset) {
                    listFragment.deleteSettings(equipmentSettings);
                }
            }
        }

        /**
         * Dismisses immediately after dispatching, even when handleMenuItem has only shown a
         * disconnect alert or started an asynchronous check. Those continue through the list
         * fragment and the activity.
         */
        @Override
        public void onClick(View v) {
            if (equipmentSettings == null)
                return;

            handleMenuItem(v.getId());

            dismiss();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Applies the app's dialog coloring to the sheet's dialog.
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            Utility.colorizeDialog(dialog);
            return dialog;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // The inflated layout supplies the title, subtitle and three action rows used in
            // onViewCreated.
            View view = inflater.inflate(R.layout.equipment_settings_list_actions, container, false);

            return view;
        }

        /**
         * Fills the header from the preset and routes all three action rows to onClick. Their view
         * ids are the same ids handleMenuItem compares against.
         */
        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            TextView title = view.findViewById(R.id.equipmentSettingsListSelectedMenuTitle);
            title.setText(equipmentSettings.titleString());

            TextView subTitle = view.findViewById(R.id.equipmentSettingsListSelectedMenuSubtitle);
            subTitle.setText(equipmentSettings.commDescriptionString());

            View usePreset = view.findViewById(R.id.equipmentSettingsListSelectedMenuUsePreset);
            usePreset.setOnClickListener(this);

            View editPreset = view.findViewById(R.id.equipmentSettingsListSelectedMenuEditPreset);
            editPreset.setOnClickListener(this);

            View deletePreset = view.findViewById(R.id.equipmentSettingsListSelectedMenuDeletePreset);
            deletePreset.setOnClickListener(this);
        }

        /**
         * Must be called before show(); onViewCreated reads this preset without a null check.
         */
        void setEquipmentSettings(EquipmentSettings newEquipmentSettings) {
            equipmentSettings = newEquipmentSettings;
        }

        /**
         * Gives the menu its callback target for disconnect alerts, editing, deleting and
         * refreshing the adapter.
         */
        void setEquipmentSettingsListFragment(EquipmentSettingsListFragment newListFragment) {
            listFragment = newListFragment;
        }
    }

}
