/*
 * Lists the current user's sky-object images in an editable list, either in normal mode or in
 * picker mode, which hides editing and changes the title. The rows come from
 * UserData.getSkyObjectImages; the list is reloaded on every resume and whenever a data-update
 * event arrives while the fragment is resumed. Text in the filter field is kept in filteringText,
 * and the adapter bolds the matching part of each row's name. Row deletes go through
 * UserData.removeObject, and swipe-to-refresh reloads the user data through
 * UserData.loadCurrentUserData. Row clicks pass the chosen image to handleSessionClicked, which
 * does nothing here; subclasses may override it.
 */
package com.norvelin.skysafari;

import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.parse.CountCallback;
import com.parse.DeleteCallback;
import com.parse.ParseException;
import com.norvelin.skysafari.scparse.SkyObjectImage;
import com.norvelin.skysafari.scparse.UserData;
import com.norvelin.skysafari.scparse.UserDataListener;

import java.util.ArrayList;
import java.util.HashMap;

public class SkyObjectImagesFragment extends CustomTitleFragment implements AdapterView.OnItemClickListener, View.OnClickListener, TextWatcher, EditableListListener, UserDataListener {
    /**
     * Wrapper view that supplies the editing behaviour; this fragment is its EditableListListener.
     */
    private EditableListView editableList;
    /**
     * The inner ListView that shows the rows.
     */
    private ListView mainList;
    private ListAdapter listAdapter;

    /**
     * Current filter text; null until the first text change, and then used only to highlight
     * matches.
     */
    private String filteringText;
    private EditText filterTF;
    private Button createNewSessionBtn;
    private Button cancelFilterBtn;
    private Button filterTextBtn;

    private HashMap<String, ArrayList<String>> observingSessionObservationTargetNames;
    private HashMap<String, MutableInt> observingSessionObservationsCount;
    /**
     * Rows shown by the adapter; list positions index directly into it, and refreshSessions
     * replaces it.
     */
    private ArrayList<SkyObjectImage> filteredSkyObjectImages;
    private SwipeRefreshLayout swipeLayout;

    /**
     * Must be set before onCreateView, because that method and refreshTitle read it to hide
     * editing and pick the title.
     */
    boolean pickerMode;

    /**
     * Replaces the row list with whatever UserData currently returns; no filtering is applied
     * here.
     */
    private void refreshSessions() {
        UserData masterUserData = UserData.currentUserData();
        filteredSkyObjectImages = masterUserData.getSkyObjectImages();
    }

    private void refreshTitle() {
        if (pickerMode) {
            installCustomTitle("Choose Image");
        } else {
            installCustomTitle("Images");
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // notifyDataSetChanged tells the list observers about the change.
        // invalidateViews is always called after it.
        filteringText = String.valueOf(filterTF.getText());
        listAdapter.notifyDataSetChanged();
        mainList.invalidateViews();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * which is a position in filteredSkyObjectImages. It returns true at once, before the
     * asynchronous delete finishes, and also when the image was already marked deleted.
     */
    @Override
    public boolean deleteItem(int which) {
        SkyObjectImage skyObjectImage = filteredSkyObjectImages.get(which);

        if (!skyObjectImage.getDeleted()) {
            SkySafariActivity.currentInstance.showActivity(true);
            UserData masterData = UserData.currentUserData();

            masterData.removeObject(skyObjectImage, new DeleteCallback() {
                @Override
                public void done(ParseException err) {
                    SkySafariActivity.currentInstance.showActivity(false);
                    if (err == null) {
                        // The list is redrawn only after the delete finishes without error; on
                        // failure an alert shows the error text.
                        listAdapter.notifyDataSetChanged();
                        mainList.invalidateViews();
                    } else {
                        String msg = "Unable to delete Image" + "\n\n" + err.getLocalizedMessage();
                        Utility.showAlert(SkyObjectImagesFragment.this.getActivity(), "Delete Image", msg, null);
                    }
                }
            });
        }

        return true;
    }

    @Override
    public BaseAdapter getListAdapter() {
        return listAdapter;
    }

    @Override
    public void handleDataEvent(String name) {
        // Only the data-update key causes a reload; other keys are ignored. name must not be null
        // because equals is called on it.
        if (name.equals(SkyObjectImage.getDataUpdateKey())) {
            reloadSessions();
        }
    }

    public void handleSessionClicked(SkyObjectImage selSession) {
    }

    @Override
    public boolean listItemMoveDown(int which) {
        return false;
    }

    @Override
    public boolean listItemMoveUp(int which) {
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v == createNewSessionBtn) {
        } else if (v == editBtn) {
            boolean isChecked = editBtn.isChecked();
            editableList.setEditing(isChecked);
            if (createNewSessionBtn != null) {
                createNewSessionBtn.setEnabled(!isChecked);
            }
        } else if (v == filterBtn) {
        } else if (v == filterTextBtn) {
        } else if (v == cancelFilterBtn) {
            filterTF.setText("");
            filterTF.clearFocus();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup vg, Bundle savedInstanceState) {
        if (!pickerMode) {
            helpFilename = "Sessions.html";
        }
        mainView = inflater.inflate(R.layout.skyobjectimages, vg, false);
        refreshSessions();
        refreshTitle();

        editableList = (EditableListView) mainView.findViewById(R.id.skyObjectImages_editableList);
        editableList.canReorder = false;

        mainList = (ListView) mainView.findViewById(R.id.editableList_mainList);
        editableList.setEditableListListener(this);

        swipeLayout = editableList.findViewById(R.id.swipeRefresh);
        // A pull on the list calls refresh(false), so when loading completes only the swipe
        // spinner is stopped.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh(false);
            }
        });

        if (pickerMode) {
            editBtn.setVisibility(View.GONE);
            createNewSessionBtn.setVisibility(View.GONE);
        } else {
            editBtn.setVisibility(View.VISIBLE);
        }

        filterBtn.setVisibility(View.VISIBLE);
        editBtn.setOnClickListener(this);
        filterBtn.setOnClickListener(this);
        mainList.setOnItemClickListener(this);
        this.listAdapter = new ListAdapter();
        mainList.setAdapter(listAdapter);

        Utility.removeOverscroll(mainList);

        return mainView;
    }

    @Override
    public void onItemClick(AdapterView<?> a, View v, int i, long k) {
        // i indexes filteredSkyObjectImages directly, because adapter positions match list
        // positions.
        SkyObjectImage selSession = filteredSkyObjectImages.get(i);
        handleSessionClicked(selSession);
    }

    @Override
    public void onPause() {
        super.onPause();
        UserData masterUserDAta = UserData.currentUserData();
        masterUserDAta.removeFetchedDataListenerForKey(SkyObjectImagesFragment.this, SkyObjectImage.getDataUpdateKey());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Make sure that we reload in case it has changed.
        handleDataEvent(SkyObjectImage.getDataUpdateKey());
        UserData masterUserData = UserData.currentUserData();
        // The listener is added after the direct reload above; onPause removes it.
        masterUserData.addFetchedDataListenerForKey(SkyObjectImagesFragment.this, SkyObjectImage.getDataUpdateKey());
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * With showActivity true, the global activity indicator is shown and hidden when the load
     * callback runs, and the return skips the swipe reset. With false (the swipe path), the
     * callback only stops the swipe spinner. The callback ignores both count and err.
     */
    public void refresh(boolean showActivity) {
        if (showActivity) {
            SkySafariActivity.currentInstance.showActivity(true);
        }

        UserData.loadCurrentUserData(false, new CountCallback() {
            @Override
            public void done(int count, ParseException err) {
                if (showActivity) {
                    SkySafariActivity.currentInstance.showActivity(false);
                    return;
                }
                swipeLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Fetches the rows again, resets the title and redraws the list.
     */
    public void reloadSessions() {
        refreshSessions();
        refreshTitle();
        listAdapter.notifyDataSetChanged();
        mainList.invalidateViews();
    }

    /**
     * Reads filteredSkyObjectImages directly. getItem returns null and item ids equal positions,
     * so callers work with positions.
     */
    private class ListAdapter extends BaseAdapter {
        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public int getCount() {
            return filteredSkyObjectImages.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getItemViewType(int i) {
            return -1;
        }

        @Override
        public View getView(int i, View v, ViewGroup vg) {
            LayoutInflater inflater = getActivity().getLayoutInflater();

            SkyObjectImage filtSession = filteredSkyObjectImages.get(i);
            View tmpRow = inflater.inflate(R.layout.session_list_row, null, true);
            TextView mainText = (TextView) tmpRow.findViewById(R.id.sessionListRow_mainText);
            TextView subText = (TextView) tmpRow.findViewById(R.id.sessionListRow_subText);
            TextView countText = (TextView) tmpRow.findViewById(R.id.sessionListRow_countText);

            if (filtSession != null && filtSession.isDataAvailable()) {
                String sessionName = filtSession.getName();

                if (filteringText != null && filteringText.length() > 0) {
                    // The name and filter are lowercased before searching. The bold span uses the same
                    // indices on the original name, e.g. "Moon Crater" with filter "cra" gives
                    // start 5 and end 8.
                    int startIndex = sessionName.toLowerCase().indexOf(filteringText.toLowerCase());

                    if (startIndex >= 0) {
                        // The end index adds the filter's length, which is the same whether or not
                        // the text is lowercased, so the span covers exactly the matched text.
                        int endIndex = startIndex + filteringText.length();
                        Spannable sb = new SpannableStringBuilder(sessionName);
                        StyleSpan sp = new StyleSpan(Typeface.BOLD_ITALIC);
                        sb.setSpan(sp, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mainText.setText(sb);
                    } else {
                        mainText.setText(sessionName);
                    }
                } else {
                    mainText.setText(sessionName);
                }
            } else {
                mainText.setText("");
                subText.setText(R.string.generic_app_fetching);
            }

            return tmpRow;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }

        @Override
        public boolean isEnabled(int i) {
            return true;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver dso) {
            super.registerDataSetObserver(dso);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver dso) {
            super.unregisterDataSetObserver(dso);
        }

    }
}
