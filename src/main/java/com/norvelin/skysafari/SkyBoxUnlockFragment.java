/*
 * Lets the user choose a telescope model, type an unlock code and an email address, and have a
 * server check the code before all three are stored in the default shared preferences.
 * onCreateView fills the spinner and fields from stored values, and the spinner callbacks keep
 * telescopeModelIndex current. onClick hands the inputs to the UnlockCodeChecker task, which sends
 * them as query parameters of an HTTP GET and turns the JSON reply into a status. On a valid
 * status the stored values are updated and, outside the SkyBox build, the attached
 * EquipmentSettings are renamed and either added or saved before returning to the equipment list.
 * onStop stores the chosen model whether or not an unlock happened.
 */
package com.norvelin.skysafari;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.parse.ParseException;
import com.parse.SaveCallback;
import com.norvelin.skysafari.scparse.EquipmentSettings;
import com.norvelin.skysafari.scparse.EquipmentSettingsArrayMgr;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

// Users pick a telescope model and enter an unlock code and their email address.  When they tap
// Unlock, we send the code, telescope and email address to the server via HTTP.

// The server will send a reply indicating whether the unlock code is valid.  If so, unlock the
// app, save the code, email and telescope, and tell them what to do next.  If not, tell why it's
// invalid.

public class SkyBoxUnlockFragment extends CustomTitleFragment implements View.OnClickListener, TextWatcher, AdapterView.OnItemSelectedListener {
    private static final String TAG = "SkyBoxUnlockFragment";
    /**
     * Preference keys for the stored unlock code, telescope model and email; all three are written
     * together after a valid reply, and the static helpers and onCreateView read them.
     */
    private static final String SKY_BOX_UNLOCK_KEY = "SkyBoxUnlockCode";
    private static final String SKY_BOX_SCOPE_MODEL_KEY = "SkyBoxScopeModel";
    private static final String SKY_BOX_EMAIL_KEY = "SkyBoxEmail";

    /**
     * The base comes from the skysafari.unlock.baseURL system property when it is set, with
     * "/unlockcode" always appended; the UnlockCodeChecker constructor splits this string back
     * into scheme, authority and path.
     */
    private static final String SKYBOX_UNLOCK_URL = System.getProperty("skysafari.unlock.baseURL", "http://127.0.0.1:8080/unlock") + "/unlockcode";
    /**
     * Query parameter names for the GET request; their values are the raw text of the code field,
     * the spinner label and the email field.
     */
    private static final String SKYBOX_UNLOCK_KEY_CODE = "code";
    private static final String SKYBOX_UNLOCK_KEY_EMAIL = "email";
    private static final String SKYBOX_UNLOCK_KEY_TELESCOPE = "telescope";
    /**
     * Name of the integer field in the reply that doInBackground reads.
     */
    private static final String SKYBOX_UNLOCK_RESPONSE_STATUS = "status";

    private static final int SKYBOX_UNLOCK_CODE_MIN_LENGTH = 8;

    /**
     * The only length limit the code enforces, both for sending a code and for treating a stored
     * code as unlocked; with a value of 1, any non-empty code passes.
     */
    private static final int SKYBOX_UNLOCK_CODE_MIN_LENGTH_AFTER_SNAFU = 1;

    /**
     * Status values the server replies with; doInBackground also returns kDatabaseError for every
     * transport or parse failure, and onPostExecute compares the raw integer against each
     * responseCode.
     */
    private static enum SkyBoxUnlockResponseCode {
        kInvalid(0),
        kValid(1),
        kMaxUsesExceeded(2),
        kDatabaseError(3);

        private final int responseCode;
        SkyBoxUnlockResponseCode(int code) {
            responseCode = code;
        }
    }

    private EditText codeEditText;
    private EditText emailEditText;
    private Spinner telescopeSpinner;
    private Button unlockBtn;
    private Button skipBtn;
    /**
     * Position 0 holds the choose-a-model prompt and positions 1 onward hold the SkyBox models in
     * SkyBox index order, so a model's position is its SkyBox index plus one.
     */
    ArrayAdapter<CharSequence> telescopeAdapter;
    /**
     * Spinner position of the current choice; 0 means the prompt, which onClick refuses and onStop
     * does not store.
     */
    private int telescopeModelIndex = 0;

    /**
     * Code stored when the view was built, or "" when there is none; afterTextChanged compares the
     * field against it.
     */
    private String currentUnlockCode;

    // Set when the unlock is reached from the equipment settings.
    public EquipmentSettings equipmentSettings;

    // Returns the stored SkyBox scope model, or outside SkyBox the selected StarSense scope's name;
    // "" if there is none.
    public static String getSkyBoxTelescopeModel() {
        // Without a current activity there are no preferences to read, so "" is returned.
        if (SkySafariActivity.currentInstance != null) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
            String skyBoxScopeModel = sharedPreferences.getString(SKY_BOX_SCOPE_MODEL_KEY, "");
            // Outside the SkyBox build, the selected scope settings' name replaces the stored
            // model, but only for StarSense Explorer settings with a non-empty name.
            if (!SkySafariApp.SKY_BOX) {
                EquipmentSettings es = SkySafariActivity.currentInstance.getSelectedScopeSettings();
                if (es != null
                        && es.isStarSenseExplorerSettings()
                        && es.getName() != null
                        && es.getName().length() > 0) {
                    skyBoxScopeModel = es.getName();
                }
            }
            return skyBoxScopeModel;
        }
        return "";
    }

    /**
     * Uses SkySafariActivity.currentInstance as the context; a missing key gives null and counts
     * as locked.
     */
    public static boolean isUnlocked() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
        String unlockCode = sharedPreferences.getString(SKY_BOX_UNLOCK_KEY, null);
        return (unlockCode != null && unlockCode.length() >= SKYBOX_UNLOCK_CODE_MIN_LENGTH_AFTER_SNAFU);
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // If the user enters text that matches the unlock code we're already using, don't
        // enable the Unlock btn.
        boolean enteredCodeMatchesCurrentCode =
                (currentUnlockCode.length() > 0 && (codeEditText.getText().toString().compareTo(currentUnlockCode) == 0));
        // Example: with "ABCD1234" stored, typing exactly "ABCD1234" disables Unlock and any other
        // text enables it; with nothing stored the button is always enabled.
        unlockBtn.setEnabled(!enteredCodeMatchesCurrentCode);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        // required by TextWatcher
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden for every button, before the tap is dispatched.
        Utility.hideKeyboard(this);
        if (view == unlockBtn) {
            // Position 0 is the prompt; the upper bound guards against an index outside the
            // adapter's range.
            if (telescopeModelIndex == 0 || telescopeModelIndex >= telescopeAdapter.getCount()) {
                Utility.showAlert(getActivity(), getString(R.string.skyBox_noScopeSelectedTitle), getString(R.string.skyBox_noScopeSelectedMsg), null);
                return;
            }
            String telescopeModel = telescopeAdapter.getItem(telescopeModelIndex).toString();
            String unlockCode = codeEditText.getText().toString();
            // An empty code field makes the tap do nothing, with no alert; the email is sent as
            // typed, even when it is empty.
            if (unlockCode.length() >= SKYBOX_UNLOCK_CODE_MIN_LENGTH_AFTER_SNAFU) {
                Log.d(TAG, "Unlocking with telescope " + telescopeModel);
                // The check runs off the main thread, and its result arrives in onPostExecute,
                // possibly after the user has left the screen.
                new UnlockCodeChecker(this, unlockCode, telescopeModel, emailEditText.getText().toString()).execute();
            }
        } else if (view == skipBtn) {
            // Only reachable in the SkyBox build, since the other branch of onCreateView hides
            // this button.
            popFragment();
        } else if (view == nextBtn) {
            // nextBtn is shown only outside the SkyBox build and is enabled once a code is stored
            // or verified.
            addFragment(new SkyBoxMenuFragment(), containerResourceID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // "" rather than null, so afterTextChanged and the length checks below can run when no
        // code is stored.
        currentUnlockCode = sharedPreferences.getString(SKY_BOX_UNLOCK_KEY, "");

        mainView = inflater.inflate(R.layout.skybox_unlock, container, false);
        installCustomTitle("");
        doneBtn.setVisibility(View.GONE);

        // nextBtn comes from the custom title and is visible only when the non-SkyBox branch below
        // shows it.
        nextBtn.setOnClickListener(this);

        String unlockText = getString(R.string.skyBox_unlockText);
        TextView unlockTextView = (TextView) mainView.findViewById(R.id.skyBoxUnlock_msgText);
        if (unlockTextView != null)
            unlockTextView.setText(unlockText);

        unlockBtn = (Button) mainView.findViewById(R.id.skyBoxUnlock_unlockButton);
        unlockBtn.setOnClickListener(this);

        skipBtn = (Button) mainView.findViewById(R.id.skyBoxUnlock_dontUnlockButton);
        skipBtn.setOnClickListener(this);
        // With a stored code the skip button reads as Done, since leaving no longer skips the
        // unlock.
        if (currentUnlockCode.length() > 0)
            skipBtn.setText(R.string.generic_app_done);

        codeEditText = (EditText) mainView.findViewById(R.id.skyBoxUnlock_codeEditText);
        // The listener is added before setText, so afterTextChanged runs once with the stored code
        // and disables Unlock whenever a code is already stored.
        codeEditText.addTextChangedListener(this);
        codeEditText.setText(currentUnlockCode);
        // Places the cursor after the stored code.
        codeEditText.setSelection(codeEditText.getText().length());
        codeEditText.requestFocus();

        emailEditText = (EditText) mainView.findViewById(R.id.skyBoxUnlock_emailEditText);
        String lastEmailTypedIn = sharedPreferences.getString(SKY_BOX_EMAIL_KEY, "");
        emailEditText.setText(lastEmailTypedIn);

        telescopeSpinner = (Spinner) mainView.findViewById(R.id.skyBoxUnlock_telescopeSpinner);
        telescopeSpinner.setOnItemSelectedListener(this);
        telescopeAdapter = new ArrayAdapter<>(SkySafariActivity.currentInstance, android.R.layout.simple_spinner_item);
        // Added first so the prompt takes position 0.
        telescopeAdapter.add(getString(R.string.skyBox_chooseScopeModelItem));

        int numSkyBoxModels = SkyBox.getNumSkyBoxModels();
        for (int i = 0; i < numSkyBoxModels; i++) {
            SkyBoxModelInfo skyBoxModelInfo = new SkyBoxModelInfo();
            SkyBox.getSkyBoxModelInfoAtIndex(i, skyBoxModelInfo);
            telescopeAdapter.add(skyBoxModelInfo.model);
        }

        telescopeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        telescopeSpinner.setAdapter(telescopeAdapter);

        // Preselect the stored scope model, or the scope coming from the equipment settings.
        String skyBoxScopeModel = sharedPreferences.getString(SKY_BOX_SCOPE_MODEL_KEY, "");
        // In this branch Unlock is enabled again after the setText call above may have disabled
        // it, Skip is replaced by Next, and Next is usable only when a code is already stored.
        if (!SkySafariApp.SKY_BOX) {
            // When the equipment settings are already in the list, use their name
            // and label the button for saving.
            if (equipmentSettings != null
                    && EquipmentSettingsArrayMgr.getArrayMgrForCurrentUser().getLoadedObjects().contains(equipmentSettings)) {
                // Only settings already loaded for the current user count as being edited; new
                // settings keep the stored model and the plain Unlock label.
                skyBoxScopeModel = equipmentSettings.getName();
                unlockBtn.setText(getString(R.string.skybox_unlock_save_btn));
            }
            unlockBtn.setEnabled(true);
            skipBtn.setVisibility(View.GONE);
            nextBtn.setVisibility(View.VISIBLE);
            nextBtn.setEnabled(isUnlocked());
        }
        if (skyBoxScopeModel.length() > 0) {
            // getPosition matches by label equality, so the preselection needs the string to equal
            // a listed model name exactly.
            telescopeSpinner.setSelection(telescopeAdapter.getPosition(skyBoxScopeModel));
        }

        return mainView;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // The position counts the prompt at 0.
        telescopeModelIndex = i;
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        // Treated like the prompt, so a later Unlock tap shows the no-scope alert.
        telescopeModelIndex = 0;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Uses the same bounds as onClick; the choice is saved even when the unlock failed or was
        // never tried.
        if (telescopeModelIndex > 0 && telescopeModelIndex < telescopeAdapter.getCount()) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance).edit();
            String telescopeModel = telescopeAdapter.getItem(telescopeModelIndex).toString();
            editor.putString(SKY_BOX_SCOPE_MODEL_KEY, telescopeModel);
            editor.apply();
            if (SkySafariApp.SKY_BOX) {
                // Only the SkyBox build pushes the model into the SkyBox telescope fields.
                SkyBox.setSkyBoxTelescopeFields(telescopeModel);
            }
        }
        // Runs on every stop, whatever was selected.
        SkySafariActivity.currentInstance.doPostDownloadSkyBoxTasks();
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        // required by TextWatcher
    }

    // Sends the unlock code, telescope name, and email address to the server for verification.
    private class UnlockCodeChecker extends AsyncTask<Void, Void, Integer> {
        /**
         * Stays null if building the URL in the constructor throws.
         */
        private URL url;
        /**
         * Kept so onPostExecute can check that the fragment is still attached before showing an
         * error.
         */
        private CommonFragment fragment;
        private String unlockCode;
        private String telescope;
        private String email;

        public UnlockCodeChecker(CommonFragment fragment, String unlockCode, String telescope, String email) {
            this.fragment = fragment;
            this.unlockCode = unlockCode;
            this.telescope = telescope;
            this.email = email;

            try {
                // Parsing the base with java.net.URI and rebuilding it with Uri.Builder lets
                // appendQueryParameter percent-encode the code, telescope and email, so values
                // with spaces or "+" reach the server as typed.
                URI uri = new URI(SKYBOX_UNLOCK_URL);
                Uri.Builder uriBuilder = new Uri.Builder();
                uriBuilder
                        .scheme(uri.getScheme())
                        .encodedAuthority(uri.getRawAuthority())
                        .path(uri.getPath())
                        .appendQueryParameter(SKYBOX_UNLOCK_KEY_CODE, this.unlockCode)
                        .appendQueryParameter(SKYBOX_UNLOCK_KEY_TELESCOPE, this.telescope)
                        .appendQueryParameter(SKYBOX_UNLOCK_KEY_EMAIL, this.email);
                Uri builtUri = uriBuilder.build();
                url = new URL(builtUri.toString());
                Log.d(TAG, SKYBOX_UNLOCK_URL);
            } catch (Exception e) {
                // A failure here is only logged.
                Log.d(TAG, e.toString());
                e.printStackTrace();
            }
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            try {
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                // Any status other than 200 is logged and falls through to the kDatabaseError
                // result.
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    StringBuilder answer = new StringBuilder();
                    Log.d(TAG, "connection return HTTP_OK");
                    BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    String line;
                    // Lines are joined without separators, which is enough for a JSON body.
                    while ((line = in.readLine()) != null) {
                        answer.append(line);
                    }
                    in.close();
                    // server's JSON response for unlock codes is in the form { "status" : <int> }
                    String responseString = answer.toString();
                    Log.d(TAG, "Unlock response: " + responseString);
                    JSONObject jsonReply = new JSONObject(responseString);
                    // getInt throws JSONException when "status" is missing or not numeric, which
                    // also ends in kDatabaseError; a body of {"status":2} returns 2, which is
                    // later shown as the max-uses message.
                    Integer unlockStatusCode = jsonReply.getInt(SKYBOX_UNLOCK_RESPONSE_STATUS);
                    Log.d(TAG, "unlockStatusCode = " + unlockStatusCode);
                    return unlockStatusCode;
                } else {
                    Log.d(TAG, SKYBOX_UNLOCK_URL + " returned " + urlConnection.getResponseCode());
                }
            } catch (IOException e) {
                Log.d(TAG, e.toString());
            } catch (JSONException e) {
                Log.d(TAG, e.toString());
            }
            // Reached on non-200 replies, IO errors and unreadable JSON, so network trouble also
            // shows the database error text.
            return SkyBoxUnlockResponseCode.kDatabaseError.responseCode;
        }

        @Override
        protected void onPostExecute(final Integer statusCode) {
            // Hides the indicator that onPreExecute turned on, whatever the outcome.
            SkySafariActivity.currentInstance.showActivity(false);
            // statusCode is unboxed for the comparison, and only 1 counts as success.
            if (statusCode == SkyBoxUnlockResponseCode.kValid.responseCode) {
                // unlocked the app--save the unlock code, email address and telescope and tell them what to do next.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance).edit();
                // All three values go in one apply, so the stored code, email and model come from
                // the same accepted request.
                editor.putString(SKY_BOX_UNLOCK_KEY, unlockCode);
                editor.putString(SKY_BOX_EMAIL_KEY, email);
                editor.putString(SKY_BOX_SCOPE_MODEL_KEY, telescope);
                editor.apply();

                final String telescopeName = telescope;

                if (!SkySafariApp.SKY_BOX) {
                    // Next becomes usable as soon as the server accepts the code.
                    nextBtn.setEnabled(true);
                }

                // setCancelable(false) on the value showAlert returns leaves the dialog's button
                // as the only way out, and that button's listener finishes the flow.
                Utility.showAlert(getActivity(),
                        getString(R.string.skyBox_unlockSuccessTitle),
                        getString(R.string.skyBox_unlockSuccessMsg),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface di, int i) {
                                if (SkySafariApp.SKY_BOX) {
                                    // In the SkyBox build the button just closes this screen; the
                                    // EquipmentSettings steps run only outside it.
                                    popFragment();
                                } else if (equipmentSettings != null) {
                                    // Set the device protocol type now that the unlock code
                                    // has been verified on the server.
                                    equipmentSettings.setDeviceProtocolType(93);

                                    // Set the equipment setting name to be the telescope model they entered.
                                    equipmentSettings.setName(telescopeName);

                                    // Cleared before saving, so the stored settings are no longer
                                    // marked as being edited.
                                    equipmentSettings.editing = false;

                                    // Create the equipment setting now, if it doesn't exist yet
                                    // in the ArrayMgr (which it may, if we're editing).
                                    if (!EquipmentSettingsArrayMgr.getArrayMgrForCurrentUser().getLoadedObjects().contains(equipmentSettings)) {
                                        // New settings are added through the array manager; both
                                        // this callback and the pinAndSave one return to the
                                        // equipment list even after a failed save, once the error
                                        // has been shown.
                                        EquipmentSettingsArrayMgr.getArrayMgrForCurrentUser().addLoadedObject(equipmentSettings, new SaveCallback() {
                                            public void done(ParseException e) {
                                                if (e != null) {
                                                    // The format string takes the telescope name, which
                                                    // identifies the failed settings in the alert title.
                                                    String formatStr = String.format(getString(R.string.unlock_equipmentsettings_could_not_add_s), telescopeName);
                                                    if (e.getLocalizedMessage() != null)
                                                        Utility.showAlert(SkySafariActivity.currentInstance, formatStr, e.getLocalizedMessage(), null);
                                                    else
                                                        Utility.showAlert(SkySafariActivity.currentInstance, formatStr, null);
                                                }
                                                popToFragmentNamed(EquipmentSettingsListFragment.class.getName());
                                            }
                                        });
                                    } else {
                                        // Already in the list: pin and save the edited settings.
                                        equipmentSettings.pinAndSave(new SaveCallback() {
                                            @Override
                                            public void done(ParseException e) {
                                                if (e != null) {
                                                    // Couldn't save it after editing. Tell them and navigate to the list.
                                                    String formatStr = String.format(getString(R.string.unlock_equipmentsettings_could_not_save_s), telescopeName);
                                                    if (e.getLocalizedMessage() != null)
                                                        Utility.showAlert(SkySafariActivity.currentInstance, formatStr, e.getLocalizedMessage(), null);
                                                    else
                                                        Utility.showAlert(SkySafariActivity.currentInstance, formatStr, null);
                                                }
                                                popToFragmentNamed(EquipmentSettingsListFragment.class.getName());
                                            }
                                        });
                                    }
                                }
                            }
                        })
                        .setCancelable(false);
            } else {
                // no alert if the fragment is no longer attached
                if (fragment.getActivity() == null)
                    return;

                // errorMsg stays null for any status other than 0, 2 or 3.
                String errorMsg = null;
                if (statusCode == SkyBoxUnlockResponseCode.kInvalid.responseCode)
                    errorMsg = getString(R.string.skyBox_invalidUnlockCode);
                else if (statusCode == SkyBoxUnlockResponseCode.kMaxUsesExceeded.responseCode)
                    errorMsg = getString(R.string.skyBox_maxUsesExceeded);
                else if (statusCode == SkyBoxUnlockResponseCode.kDatabaseError.responseCode)
                    errorMsg = getString(R.string.skyBox_databaseError);
                // Uses the fragment's activity, which the check just above has confirmed is
                // non-null.
                Utility.showAlert(fragment.getActivity(),
                        getString(R.string.skyBox_unlockErrorTitle),
                        errorMsg, null);
            }
        }

        @Override
        protected void onPreExecute() {
            // show the activity indicator while checking
            super.onPreExecute();
            // Shown before the request starts; onPostExecute hides it again.
            SkySafariActivity.currentInstance.showActivity(true);
        }
    }
}
