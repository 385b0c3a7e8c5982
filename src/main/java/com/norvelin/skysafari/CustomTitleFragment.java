/*
 * Base fragment that wires a shared title bar inside the subclass's inflated mainView. It looks up
 * the title-bar buttons by id, attaches one click handler to whichever of the back, done and help
 * buttons are present, and sets the title text. The root fragment name travels in the fragment
 * arguments: initializeWithRootFragmentName stores it, onCreate reads it back, and done pops the
 * back stack to that fragment. initializeTitlebar does its work at most once per instance because
 * of the isInitialized guard, whether it is reached through installCustomTitle in a subclass's
 * onCreateView or through onActivityCreated.
 */
package com.norvelin.skysafari;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

public class CustomTitleFragment extends CommonFragment {
    /**
     * May include a #anchor after the file name. It is read when help is clicked, so setting it
     * after initialization still works.
     */
    String helpFilename;
    /**
     * Name of the fragment that the done button pops back to.
     */
    String rootFragmentName;

    boolean isInitialized;      // Set to true by initializeTitlebar

    private static final String KEY_ROOT_FRAGMENT_NAME = "rootFragmentName";

    /**
     * Returns false when no arguments were set, and leaves rootFragmentName unchanged when the key
     * is absent.
     */
    private boolean initializeFromArgumentsDuringCreation() {
        Bundle args = this.getArguments();
        if (args == null) {
            return false;
        }

        if (args.containsKey(KEY_ROOT_FRAGMENT_NAME)) {
            rootFragmentName = args.getString(KEY_ROOT_FRAGMENT_NAME);
        }

        return true;
    }

    // Components of the custom title
    SSButton backBtn;
    SSButton doneBtn;           // May be null
    SSToggleButton editBtn;
    SSButton nextBtn;
    SSButton saveBtn;
    SSButton helpBtn;
    SSButton resetBtn;
    SSButton shareBtn;
    SSButton sortBtn;
    SSButton filterBtn;
    SSButton cancelBtn;

    Fragment sortFragment;

    public ToggleButton getEditButton() { return editBtn; }

    /**
     * Needs mainView to be inflated already. Buttons missing from the layout come back null, and
     * only back, done and help get the shared click handler.
     */
    void initializeTitlebar() {
        if( !isInitialized ) {

            if (SkySafariApp.ONE_ECLIPSE && rootFragmentName == null) {
                // In Eclipse mode, always have a root fragment.
                rootFragmentName = (EclipseFragment.class).getName();
            }

            backBtn = mainView.findViewById(R.id.doneTitleBar_backButton);
            editBtn = mainView.findViewById(R.id.doneTitleBar_editButton);
            helpBtn = mainView.findViewById(R.id.doneTitleBar_helpButton);
            filterBtn = mainView.findViewById(R.id.doneTitleBar_filterButton);
            shareBtn = (SSButton)mainView.findViewById(R.id.doneTitleBar_shareButton);

            nextBtn = (SSButton)mainView.findViewById(R.id.doneTitleBar_nextButton);
            resetBtn = (SSButton)mainView.findViewById(R.id.doneTitleBar_resetButton);
            doneBtn = mainView.findViewById(R.id.doneTitleBar_doneButton);
            saveBtn = (SSButton)mainView.findViewById(R.id.doneTitleBar_saveButton);
            cancelBtn = (SSButton)mainView.findViewById(R.id.doneTitleBar_cancelButton);
            sortBtn = (SSButton)mainView.findViewById(R.id.doneTitleBar_sortButton);

            final View.OnClickListener buttonClicked = new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (view == doneBtn) {
                        CommonFragment.popToFragmentNamed(rootFragmentName);
                    } else if (view == backBtn) {
                        CommonFragment.popFragment();
                    } else if (view == helpBtn) {
                        if (helpFilename != null) {
                            String targetArgument = "";
                            String helpFile = helpFilename;
                            int hash = helpFilename.lastIndexOf("#");
                            if (hash >= 0) {
                                targetArgument = helpFilename.substring(hash);
                                helpFile = helpFilename.substring(0, hash);
                            }
                            String osSpecific = Utility.getThemeArgumentString(getActivity());

                            String url = String.format("file:///skysafaridata/Help/EN/%s%s",
                                    helpFile,
                                    osSpecific + targetArgument);

                            WebViewFragment webFragment = new WebViewFragment();
                            webFragment.initializeWithTitleAndUrl(helpFilename.replace(".html", ""), url);
                            CommonFragment.addFragment(webFragment, R.id.mainContentView);
                        }
                    }
                }
            };

            if (backBtn != null) {
                backBtn.setOnClickListener(buttonClicked);
            }
            if (doneBtn != null) {
                doneBtn.setOnClickListener(buttonClicked);
            }
            if (helpBtn != null) {
                helpBtn.setOnClickListener(buttonClicked);
            }
            isInitialized = true;
        }

    }

    void initializeTitlebar( String titlebarTitle ) {
        initializeTitlebar();
        setTitle(titlebarTitle);
    }

    void initializeTitlebar( String titlebarTitle, String _helpFilename ) {
        initializeTitlebar(titlebarTitle);
        helpFilename = _helpFilename;
    }

    /**
     * Reuses any existing arguments bundle so that other keys survive. It should be called before
     * the fragment is added, so that onCreate can read the name back.
     */
    public void initializeWithRootFragmentName( String _rootFragmentName ) {
        Bundle args = this.getArguments();
        if (args == null) {
            args = new Bundle();
        }

        args.putString(KEY_ROOT_FRAGMENT_NAME, _rootFragmentName);
        setArguments(args);
    }

    void installCustomTitle( String titlebarTitle ) {
        initializeTitlebar(titlebarTitle);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This is a no-op when a subclass has already called installCustomTitle in onCreateView;
        // otherwise this is where the buttons get wired.
        initializeTitlebar();

        // Hide our own done button when a pop-out button is present
        if (popOutButton != null) {
            if (doneBtn != null) {
                doneBtn.setVisibility(View.GONE);
            }
        }

        // In night vision the back button is forced visible, whatever the layout set.
        if (SkySafariActivity.isNightVision())
        {
            if (backBtn != null)
                backBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeFromArgumentsDuringCreation();
    }

    /**
     * Looks up the title view on each call and does nothing when the layout has none; mainView
     * must already be set.
     */
    public void setTitle( String title ) {
        TextView titleText = (TextView)mainView.findViewById(R.id.doneTitleBar_title);
        if( titleText != null ) {
            titleText.setText(title);
        }
    }
}
