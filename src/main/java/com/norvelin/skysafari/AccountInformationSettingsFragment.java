/*
 * Lets the signed-in user edit a screen name and a second name kept in their client info record.
 * onCreateView inflates the layout and attaches this fragment as text watcher to both fields. It
 * then loads the user's observing status and the first loaded client info record and copies their
 * names into the fields. On each change, onTextChanged writes the new text into the object that
 * belongs to the focused field. afterTextChanged then persists each object that was loaded.
 */
package com.norvelin.skysafari;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvelin.skysafari.scparse.SCParseUser;
import com.norvelin.skysafari.scparse.UserClientInfo;
import com.norvelin.skysafari.scparse.UserClientInfoArrayMgr;
import com.norvelin.skysafari.scparse.UserObservingStatus;

public class AccountInformationSettingsFragment extends CustomTitleFragment implements Constants, TextWatcher {

    private SSEditText sNameEdit, rNameEdit;
    private UserObservingStatus userObservingStatus;
    private UserClientInfo userClientInfo;

    private void obtainUserClientInfo() {

        UserClientInfoArrayMgr userClientInfoArrayMgr = UserClientInfoArrayMgr.getArrayMgrForCurrentUser();

        // Treats a null or empty list as no record; only the first loaded record, index 0, is ever
        // used.
        if ((userClientInfoArrayMgr.getLoadedObjects() == null) || (userClientInfoArrayMgr.getLoadedObjects().size() < 1)) {
            userClientInfo = null;
        } else {
            userClientInfo = userClientInfoArrayMgr.getLoadedObjects().get(0);
            rNameEdit.setText(userClientInfo.getProtectedName());
        }
    }

    private void obtainUserObservingStatus() {
        // get observing status and screen name
        userObservingStatus = SCParseUser.currentUser().getUserObservingStatus();

        // A status without an observingStatus is treated as absent, and the field is left
        // unfilled.
        if ((userObservingStatus == null) || (userObservingStatus.observingStatus == null)) {
            userObservingStatus = null;
        } else {
            sNameEdit.setText(userObservingStatus.observingStatus.getScreenName());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        if ((userObservingStatus != null) && (userObservingStatus.observingStatus != null)) {
            // Persists after every text change, so each keystroke triggers a save of both loaded
            // objects.
            userObservingStatus.observingStatus.persistForUserData(null);
        }
        if (userClientInfo != null) {
            userClientInfo.persistForUserData(null);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mainView = inflater.inflate(R.layout.settings_account_information, container, false);

        installCustomTitle(getString(R.string.settings_opt_account_information));

        sNameEdit = (SSEditText) mainView.findViewById(R.id.settingsAccountInfo_snameEdit);
        rNameEdit = (SSEditText) mainView.findViewById(R.id.settingsAccountInfo_rnameEdit);
        sNameEdit.addTextChangedListener(this);
        rNameEdit.addTextChangedListener(this);

        obtainUserObservingStatus();
        obtainUserClientInfo();

        return mainView;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Both fields share this watcher, so focus decides which object receives the text; changes
        // in an unfocused field are not copied anywhere.
        if (sNameEdit.isFocused()) {
            if ((userObservingStatus != null) && (userObservingStatus.observingStatus != null)) {
                userObservingStatus.observingStatus.setScreenName(s.toString());
            }
        } else if (rNameEdit.isFocused()) {
            if (userClientInfo != null) {
                userClientInfo.setProtectedName(s.toString());
            }
        }
    }
}
