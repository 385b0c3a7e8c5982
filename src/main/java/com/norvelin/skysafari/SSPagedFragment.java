package com.norvelin.skysafari;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

/**
 * Base for a page hosted in a view pager owned by a parent fragment. It listens for object info
 * updates only while resumed, and reacts to a page selection only when the selected index equals
 * its own pagePosition.
 */
public class SSPagedFragment extends CommonFragment implements ObjectInfoUpdate.Listener, ViewPager.OnPageChangeListener {

    /**
     * The argument keys for paging left or right, the object name and the page position.
     */
    private static final String KEY_PAGE_LEFT = "canPageLeft";
    private static final String KEY_PAGE_RIGHT = "canPageRight";
    private static final String KEY_OBJECT_NAME = "objectName";
    private static final String KEY_PAGE_POSITION = "pagePosition";

    /**
     * Whether the left/right arrows should be showing.
     */
    private boolean canPageLeft;
    private boolean canPageRight;

    /**
     * Position of this fragment within the view pager, or -1 if not set.
     */
    private int pagePosition = -1;

    protected TextView objectName;
    protected SSButton pageLeftButton, pageRightButton;

    /**
     * Null unless the parent is an ObjectInfoFragment, so every caller checks for null first.
     */
    ObjectInfoFragment getObjectInfoFragment() {
        if (getParentFragment() instanceof ObjectInfoFragment) {
            return (ObjectInfoFragment) getParentFragment();
        }
        return null;
    }

    ViewPagerWithArrows getViewPagerDelegate() {
        if (getParentFragment() instanceof ViewPagerWithArrows) {
            return (ViewPagerWithArrows) getParentFragment();
        }
        return null;
    }

    /**
     * <p>A method to initialize the status of the page left/right arrows. The values
     * are also stored in the fragment arguments.</p>
     */
    void initializeWithPageLeftRightAvailability(boolean canLeft, boolean canRight) {
        // The flags are also stored in the arguments because onCreate reads them back from there
        // when the fragment is re-created.
        setPageLeftRightAvailability(canLeft, canRight);

        /* Add this also to the bundle */
        Bundle b = getArguments();
        // The existing bundle is reused so that keys stored by the other initialize calls are
        // kept.
        if (b == null) {
            b = new Bundle();
        }
        b.putBoolean(KEY_PAGE_LEFT, canLeft);
        b.putBoolean(KEY_PAGE_RIGHT, canRight);
        this.setArguments(b);
    }

    protected void setPageLeftRightAvailability(boolean canLeft, boolean canRight) {
        this.canPageLeft = canLeft;
        this.canPageRight = canRight;
    }

    /** Sets the position of this fragment within the viewpager */
    void initializeWithPagePosition(int pos) {
        this.pagePosition = pos;

        /* Add this also to the bundle */
        Bundle b = getArguments();
        if (b == null) {
            b = new Bundle();
        }
        b.putInt(KEY_PAGE_POSITION, pos);
        this.setArguments(b);
    }

    /** Reads the fragment arguments before any view is created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The private base method runs here. The subclass method with the same name does not
        // replace it, so both run.
        initializeFromArgumentsDuringCreation();
    }

    /** Performs whatever initialization is needed based on data that was
     * stored in the bundle. */
    private void initializeFromArgumentsDuringCreation() {
        Bundle b = getArguments();
        if (b != null) {
            // Missing keys hide both arrows. A missing position gives -1, which never equals a
            // pager index, so onViewPagerPageSelected then never fires.
            setPageLeftRightAvailability(b.getBoolean(KEY_PAGE_LEFT, false), b.getBoolean(KEY_PAGE_RIGHT, false));
            pagePosition = b.getInt(KEY_PAGE_POSITION, -1);
        }
    }

    /**
     * Initializes the page left and page right buttons.
     */
    void initializePageButtons(Bundle savedInstanceState) {

        // mainView must already be inflated, so call this from onCreateView after inflation. A
        // saved name is restored only when the saved state holds one.
        objectName = mainView.findViewById(R.id.objectInfo_objectName);
        if (objectName != null && savedInstanceState != null) {
            String s = savedInstanceState.getString(KEY_OBJECT_NAME);
            if (s != null) {
                objectName.setText(s);
            }
        }

        pageLeftButton = mainView.findViewById(R.id.objectInfo_pageLeftButton);
        pageRightButton = mainView.findViewById(R.id.objectInfo_pageRightButton);
        if (pageLeftButton != null) {
            pageLeftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The delegate is looked up on every click. If the parent is not a
                    // ViewPagerWithArrows, the click does nothing.
                    if (getViewPagerDelegate() != null) {
                        getViewPagerDelegate().pageLeft();
                    }
                }
            });
        }
        if (pageRightButton != null) {
            pageRightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getViewPagerDelegate() != null) {
                        getViewPagerDelegate().pageRight();
                    }
                }
            });
        }

    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (objectName != null) {
            CharSequence t2 = objectName.getText();
            String continuingText = t2.toString();
            // initializePageButtons restores this value when the view is re-created.
            bundle.putString(KEY_OBJECT_NAME, objectName.getText().toString());
        }
    }


    /**
     * This fragment's onPageSelected is called only while it is registered here. Pair each add
     * with removeOnViewPagerListener.
     */
    void addOnViewPagerListener() {
        if (getViewPagerDelegate() != null) {
            getViewPagerDelegate().addOnPageChangeListener(this);
        }
    }

    void removeOnViewPagerListener() {
        if (getViewPagerDelegate() != null) {
            getViewPagerDelegate().removeOnPageChangeListener(this);
        }
    }

    /**
     * Intended to be overwritten by derived classes
     */
    @Override
    public void updateObjectInfo(int whatToGet, SkyObjectInfoString[] objectInfo) {
        // No action for basic paging fragment
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Every scroll step asks the parent to refresh its blur views, because the content under
        // the toolbar has moved.
        this.notifyToolbarBlurChanged();
    }

    @Override
    public void onPageSelected(int i) {
        // The pager reports every selection to each registered page. Only the page whose position
        // matches reacts.
        if (i == this.pagePosition) {
            onViewPagerPageSelected();
        }
    }

    protected void onViewPagerPageSelected() {
        // No action for basic paging fragment
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    protected void notifyToolbarBlurChanged() {
        ObjectInfoFragment f = getObjectInfoFragment();
        if (f != null) {
            f.notifyBlurViewsChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (pageLeftButton != null) {
            // Visibility is reapplied from the flags on every resume. GONE also frees the arrow's
            // space.
            pageLeftButton.setVisibility(canPageLeft ? View.VISIBLE : View.GONE);
        }
        if (pageRightButton != null) {
            pageRightButton.setVisibility(canPageRight ? View.VISIBLE : View.GONE);
        }

        // Add an update listener
        if (getObjectInfoFragment() != null) {
            // The listener is added here and removed in onPause, so updates arrive only while
            // resumed. Keep the two calls paired.
            getObjectInfoFragment().addUpdateListener(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (getObjectInfoFragment() != null) {
            getObjectInfoFragment().removeUpdateListener(this);
        }
    }


}
