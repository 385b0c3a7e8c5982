/*
 * Base fragment for screens stacked in the activity's fragment back stack, with static helpers to
 * push, pop, find and inspect that stack. addFragment gives every entry a random UUID as both its
 * tag and its back-stack name, so each helper reads the entry name and resolves the fragment with
 * findFragmentByTag. Fragments are added rather than replaced, so the helpers call onPause and
 * onResume by hand on the covered fragment. Each instance keeps its container ID and inset flag in
 * its arguments, which onCreate reloads. In onActivityCreated it applies window insets and either
 * fills its container or floats above a pop-out button.
 */
package com.norvelin.skysafari;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.UUID;

public class CommonFragment extends Fragment implements Constants, OnApplyWindowInsetsListener {

    private static final boolean LOG_FRAGMENT_EVENTS = false;

    private static final String TAG = "CommonFragment";

    private static final String CONTAINER_RESOURCE_ID_KEY = "containerResourceID";
    private static final String NEEDS_TO_ADAPT_TO_WINDOW_INSETS = "needsToAdaptToWindowInsets";

    /**
     * Filled in onCreate and read through prefersStatusBarHidden().
     */
    protected boolean prefersStatusBarHidden;

    /**
     * Restored from arguments in onCreate; topFragmentContainerResourceID reports it for the top
     * entry.
     */
    protected int containerResourceID;
    /**
     * When true, onApplyWindowInsets pads mainView by the system bar, cutout and keyboard insets.
     */
    private boolean needsToAdaptToWindowInsets;

    /**
     * Shared by all instances: lockRotation and unlockRotation set it before calling the
     * activity's setupAllowRotation.
     */
    public static boolean isControllingOrientation = false;

    // The fragment's main view, and the button it pops out from, if any.
    View mainView, popOutButton;

    /**
     * Requires the activity's currentInstance to be set. The fragment is added on top in its
     * container, so the fragment below is not replaced and gets no pause callback of its own.
     */
    public static void addFragment(Fragment fragment, int containerResourceID) {

        FragmentManager manager = SkySafariActivity.currentInstance.getFragmentManager();

        // Pause the fragment that is currently on top.
        int n = manager.getBackStackEntryCount();
        // Only the current top entry is paused here; deeper entries were paused when they were
        // covered.
        if (n > 0) {
            String name = manager.getBackStackEntryAt(n - 1).getName();
            if (name != null) {
                Fragment oldTop = manager.findFragmentByTag(name);
                oldTop.onPause();
            }
        }

        if (fragment instanceof CommonFragment) {
            CommonFragment cFragment = (CommonFragment) fragment;
            cFragment.initializeWithContainerResourceID(containerResourceID);

            boolean adapt;
            // Only the main content container adapts to insets; the listed inner containers and
            // any unknown one leave padding alone.
            if (containerResourceID == R.id.mainContentView) {
                adapt = true;
            } else if (
                containerResourceID == R.id.objectInfo_mainViewContent
                    || containerResourceID == R.id.search_mainContentView
                    || containerResourceID == R.id.mainSettings_childContentView
                    || containerResourceID == R.id.mainSettings_mainContentView
                    || containerResourceID == R.id.tonightList_container
                    || containerResourceID == R.id.imageCapture_mainViewContent
            ) {
                adapt = false;
            } else {
                Log.w(TAG, "addFragment to unknown view resource: should adapt to window insets?");
                adapt = false;
            }
            // The field is set for immediate use, and the argument lets onCreate restore it after
            // recreation.
            cFragment.needsToAdaptToWindowInsets = adapt;
            cFragment.initializeWithNeedsToAdaptToWindowInsets(adapt);
        }

        // A fresh UUID makes the tag and back-stack name unique, so findFragmentByTag on an entry
        // name finds exactly this fragment.
        String backStackName = UUID.randomUUID().toString();

        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(containerResourceID, fragment, backStackName);
        transaction.addToBackStack(backStackName);
        transaction.commit();
    }

    /**
     * Searches from the top of the stack down and returns the topmost fragment whose fully
     * qualified class name matches, or null if none does.
     */
    public static Fragment getFragmentInStackNamed(String className) {
        FragmentManager manager = SkySafariActivity.currentInstance.getFragmentManager();
        int n = manager.getBackStackEntryCount();
        Fragment found;
        for (int i = n; i > 0; i--) {
            String name = manager.getBackStackEntryAt(i - 1).getName();
            if (name != null) {
                found = manager.findFragmentByTag(name);
                if (found != null && found.getClass().getName().equals(className))
                    return found;
            }
        }
        return null;
    }

    /**
     * Returns false when there are no arguments, which leaves the fields at 0 and false.
     */
    private boolean initializeFromArguments() {
        if (getArguments() != null) {
            containerResourceID = getArguments().getInt(CONTAINER_RESOURCE_ID_KEY);
            needsToAdaptToWindowInsets = getArguments().getBoolean(NEEDS_TO_ADAPT_TO_WINDOW_INSETS);
            return true;
        }
        return false;
    }

    /**
     * Pops the top entry with popBackStackImmediate so the count is current at once, then resumes
     * the new top by hand, mirroring the pause in addFragment. The nav buttons are adjusted even
     * when nothing was popped.
     */
    public static void popFragment() {
        FragmentManager manager = SkySafariActivity.currentInstance.getFragmentManager();
        int n = manager.getBackStackEntryCount();
        if (n > 0) {
            String popped = manager.getBackStackEntryAt(n - 1).getName();

            if (popped != null) {
                Fragment oldTop = manager.findFragmentByTag(popped);
                if (oldTop != null)
                    oldTop.onPause();
                Utility.hideKeyboard(oldTop);
            }
            manager.popBackStackImmediate();
            n = manager.getBackStackEntryCount();
            if (n > 0) {
                String name = manager.getBackStackEntryAt(n - 1).getName();
                if (name != null) {
                    Fragment newTop = manager.findFragmentByTag(name);
                    newTop.onResume();
                }
            }
        }

        SkySafariActivity.currentInstance.adjustNavButtonsForTheme();
    }

    /**
     * Pops entries from the top until a fragment of the named class is on top; if none matches,
     * every entry is popped.
     */
    public static void popToFragmentNamed(String className) {
        FragmentManager manager = SkySafariActivity.currentInstance.getFragmentManager();
        int n = manager.getBackStackEntryCount();
        Fragment found;
        for (int i = n; i > 0; i--) {
            String name = manager.getBackStackEntryAt(i - 1).getName();
            if (name != null) {
                found = manager.findFragmentByTag(name);
                if (found != null && found.getClass().getName().equals(className))
                    return;
            }
            popFragment();
        }
    }

    /**
     * Null when the stack is empty or the top entry has no name.
     */
    public static Fragment topFragment() {
        FragmentManager manager = SkySafariActivity.currentInstance.getFragmentManager();
        int n = manager.getBackStackEntryCount();
        if (n > 0) {
            String name = manager.getBackStackEntryAt(n - 1).getName();
            if (name != null)
                return manager.findFragmentByTag(name);
        }
        return null;
    }

    /**
     * Returns 0 when the stack is empty or the top fragment is not a CommonFragment.
     */
    public static int topFragmentContainerResourceID() {
        FragmentManager manager = SkySafariActivity.currentInstance.getFragmentManager();
        int n = manager.getBackStackEntryCount();
        if (n > 0) {
            String name = manager.getBackStackEntryAt(n - 1).getName();
            if (name != null) {
                Fragment fragment = manager.findFragmentByTag(name);
                if (fragment instanceof CommonFragment)
                    return ((CommonFragment) fragment).containerResourceID;
            }
        }
        return 0;
    }

    /**
     * Make the fragment's main view fill its parent, or, if it has a pop-out button, center it
     * horizontally above that button.
     */
    public void adjustFragmentPositionOnScreen() {
        ViewGroup container =
            (ViewGroup) getActivity().findViewById(android.R.id.content);
        final ViewGroup.LayoutParams params = mainView.getLayoutParams();
        // Without layout params nothing is changed.
        if (params != null) {
            if (popOutButton == null) {
                // Without a pop-out button the view fills its container and draws no frame.
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                mainView.setLayoutParams(params);
                if (mainView.getClass() == FragmentLayout.class)
                    ((FragmentLayout) mainView).drawFrame = false;
            } else {
                // The centering relies on params.width holding a width in pixels.
                int width = params.width;
                Rect popOutButtonRect = new Rect();
                popOutButton.getDrawingRect(popOutButtonRect);
                // The drawing rect is in the button's own coordinates; offsetting it into the
                // content view's coordinates lets it be compared with the container's edges.
                container.offsetDescendantRectToMyCoords(popOutButton, popOutButtonRect);
                int centerX = popOutButtonRect.centerX();
                int leftX = centerX - width / 2;

                // The top sits 54 units down, scaled; with scale 2 that is 108, and a button top
                // of 900 gives a height of 900 - 108 - 2 = 790.
                int topY = (int) (54.0f * SkySafariActivity.currentInstance.chartView.getScaleFactor());
                params.height = popOutButtonRect.top - topY - 2;
                mainView.setLayoutParams(params);

                // Make sure the fragment doesn't fall off the right or left edge of the screen or
                // containing View.
                int rightMax = container.getRight();
                int leftMin = container.getLeft();
                // Example: a container from 0 to 1080, width 400 and button center 1000 give leftX
                // 800, which would reach 1200, so leftX becomes 680.
                if (leftX + width > rightMax)
                    leftX = rightMax - width;
                if (leftX < leftMin)
                    leftX = leftMin;
                mainView.setX(leftX);
                mainView.setY(topY);
                if (mainView instanceof FragmentLayout) {
                    FragmentLayout fragmentLayout = (FragmentLayout) mainView;
                    fragmentLayout.drawFrame = true;
                    // The triangle offset is measured from the view's left edge; in the example
                    // above it is 1000 - 680 = 320, which keeps the pointer over the button.
                    fragmentLayout.triangleCenter = popOutButtonRect.centerX() - leftX;
                }
            }
        }
    }

    public void initializeWithContainerResourceID(int containerResourceID) {
        // Reuses any existing bundle so this and the inset initializer don't overwrite each
        // other's key; addFragment calls both before adding the fragment.
        Bundle bundle = getArguments() != null ? getArguments() : new Bundle();
        bundle.putInt(CONTAINER_RESOURCE_ID_KEY, containerResourceID);
        setArguments(bundle);
    }

    public void initializeWithNeedsToAdaptToWindowInsets(boolean needsToAdaptToWindowInsets) {
        Bundle bundle = getArguments() != null ? getArguments() : new Bundle();
        bundle.putBoolean(NEEDS_TO_ADAPT_TO_WINDOW_INSETS, needsToAdaptToWindowInsets);
        setArguments(bundle);
    }

    /**
     * Registers the fragment as the orientation controller, unless it is popped out.
     * Pair with {@link #unlockRotation()}.
     */
    protected void lockRotation() {
        // A popped-out fragment never takes over orientation.
        if (popOutButton == null && SkySafariActivity.currentInstance != null) {
            isControllingOrientation = true;
            SkySafariActivity.currentInstance.setupAllowRotation();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Applies the activity's saved insets at once, since the listener registered below only
        // sees later dispatches.
        if (SkySafariActivity.currentInstance != null) {
            SkySafariActivity.currentInstance.adjustNavButtonsForTheme();
            onApplyWindowInsets(this.mainView, SkySafariActivity.currentInstance.windowInsets);
        }
        // Only full-screen fragments listen for inset changes; popped-out ones are positioned by
        // adjustFragmentPositionOnScreen.
        if (mainView != null && popOutButton == null) {
            ViewCompat.setOnApplyWindowInsetsListener(mainView, this);
        }
        adjustFragmentPositionOnScreen();
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        if (popOutButton == null && mainView != null) {

            if (needsToAdaptToWindowInsets) {
                // The keyboard inset is included, so the bottom padding lifts content above an
                // open keyboard.
                Insets systemBarInsets = insets.getInsets(
                    WindowInsetsCompat.Type.navigationBars()
                        | WindowInsetsCompat.Type.statusBars()
                        | WindowInsetsCompat.Type.displayCutout()
                        | WindowInsetsCompat.Type.ime()
                );
                Insets systemBarsIgnoringVisibility = insets.getInsetsIgnoringVisibility(
                    WindowInsetsCompat.Type.navigationBars()
                );

                int marginBottom = systemBarInsets.bottom;
                // In night vision the bottom padding keeps the navigation bar height even while
                // the bar is hidden; with the bars hidden, 0 and 48 give 48.
                if (SkySafariActivity.isNightVision()) {
                    marginBottom = Math.max(marginBottom, systemBarsIgnoringVisibility.bottom);
                }

                mainView.setPadding(
                    systemBarInsets.left,
                    systemBarInsets.top,
                    systemBarInsets.right,
                    marginBottom
                );

                // Insets are returned unconsumed, so child views still receive them.
                return insets;
            }

            insets.getInsets(WindowInsetsCompat.Type.ime());
        }

        return insets;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Prefer a hidden status bar on tablets, or when running with a SkyBox.
        prefersStatusBarHidden = SkySafariActivity.isRunningOnTablet() || SkySafariApp.SKY_BOX;
        // After the system recreates the fragment, this restores the container ID and inset flag
        // that addFragment set.
        initializeFromArguments();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public boolean prefersStatusBarHidden() {
        return prefersStatusBarHidden;
    }

    /**
     * Changes only the field; the argument keeps the value addFragment set, and onCreate reloads
     * from the argument.
     */
    public void setAdaptToWindowCutoutsProgrammatically(boolean needsToAdaptToWindowInsets) {
        this.needsToAdaptToWindowInsets = needsToAdaptToWindowInsets;
    }

    /**
     * Needs mainView to be set. If the layout has no progressIndicator nothing changes; otherwise
     * viewToHide gets the opposite visibility.
     */
    protected void showBusy(boolean show, View viewToHide) {
        View progressIndicator = mainView.findViewById(R.id.progressIndicator);
        if (progressIndicator != null) {
            progressIndicator.setVisibility(show ? View.VISIBLE : View.GONE);
            if (viewToHide != null)
                viewToHide.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Unregisters the fragment as the orientation controller, unless it is popped out.
     * Pair with {@link #lockRotation()}.
     */
    protected void unlockRotation() {
        // Popped-out fragments leave the flag and the rotation setup alone.
        if (popOutButton == null && SkySafariActivity.currentInstance != null) {
            isControllingOrientation = false;
            SkySafariActivity.currentInstance.setupAllowRotation();
        }
    }

}
