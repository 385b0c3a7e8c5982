/*
 * Shows the toolbar's overflow items as a menu panel that slides up from the bottom. When the view
 * is created, it adds one button for each visible overflow item, skips premium items when premium
 * is hidden and the user has no subscription, and may add a subscription button. Tapping an item
 * hands the button to the toolbar's click handler. close slides the panel down and then pops the
 * fragment stack. The toolbar's menu button icon is refreshed after the open animation, after an
 * animated close and on detach. The activity and toolbar come from onAttach, and buildMainMenu
 * needs both.
 */
package com.norvelin.skysafari;

import android.animation.Animator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class MainMenuFragment extends CommonFragment {

    /**
     * Set only when the attached context is a SkySafariActivity; otherwise buildMainMenu returns
     * without adding items.
     */
    private SkySafariActivity activity;
    private SkySafariActivityToolbar toolbarManager;
    private LinearLayout menuItemsContainer;
    /**
     * Blocks a second close while the slide-down runs; it is only ever set to true, because the
     * fragment is popped when that animation ends.
     */
    private boolean isAnimatingClose = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_main_menu, container, false);
        prefersStatusBarHidden = true;
        return mainView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SkySafariActivity) {
            activity = (SkySafariActivity) context;
            toolbarManager = activity.toolbar;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final BlurredBackgroundView blurredBackgroundView = (BlurredBackgroundView) mainView.findViewById(R.id.main_menu_blur);
        if (blurredBackgroundView != null)
            blurredBackgroundView.setTargetView(SkySafariActivity.currentInstance.chartView);

        menuItemsContainer = view.findViewById(R.id.main_menu_items_container);

        buildMainMenu();

        // The panel starts offset by its own measured height, then slides to 0 over 200 ms; a 600
        // px menu starts 600 px down.
        mainView.setTranslationY(getMenuHeight());
        mainView.animate().translationY(0).setDuration(200).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The blur is recomputed once the panel reaches its final position.
                if (blurredBackgroundView != null)
                    blurredBackgroundView.updateBlur();
                updateMenuBtnIcon();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                if (blurredBackgroundView != null)
                    blurredBackgroundView.updateBlur();
            }
        });
    }

    @Override
    public void adjustFragmentPositionOnScreen() {
         // Do nothing; ignore sizing changes
    }

    /**
     * Clears and rebuilds every item, so it reflects the current visibility and subscription
     * state.
     */
    public void refreshMenu(){
        buildMainMenu();
    }

    // Build the internal overflow menu
    private void buildMainMenu() {
        if(menuItemsContainer == null || toolbarManager  == null)
            return;

        // Cleared first so that repeated rebuilds do not add duplicate buttons.
        menuItemsContainer.removeAllViews();

        for(SkySafariActivityToolbar.ToolbarIconVisibility tivi: toolbarManager.getOverflowToolbarItems()){
            // A premium item is dropped only when all three hold: it is premium, there is no
            // subscription, and premium is hidden; otherwise it stays and gets a badge in
            // createMenuItemButton.
            if(toolbarManager.isPremiumFeature(tivi.toolbarIconTag) && !SubscriptionsFragment.hasPremiumSubscription()
               && activity.isHidePremium()){
                continue;
            }

            if(!tivi.visible)
                continue;

            View itemView = createMenuItemButton(tivi.toolbarIconTag);

            menuItemsContainer.addView(itemView);

        }

        // Each call that returns true also raises a stored display counter, so every rebuild that
        // shows the button counts as one display.
        if(shouldShowSubscriptionButton()){
            View itemView = createMenuItemButton(SkySafariActivityToolbar.kToolbarSubscription);
            SSButton menuButton = itemView.findViewById(R.id.menuButton);

            // Brand tint and text color set the subscription entry apart from the regular items.
            ColorStateList l = ColorStateList.valueOf(Utility.colorFromAttr(R.attr.colorCustomIconBrand));
            menuButton.setIconTint(l);
            menuButton.setTextColor(Utility.colorFromAttr(R.attr.colorCustomTextBrand));
            menuItemsContainer.addView(itemView);
        }
    }

    private View createMenuItemButton(String tag){
        View itemView = LayoutInflater.from(activity).inflate(R.layout.toolbar_menu_item,menuItemsContainer,false);
        SSButton menuButton = itemView.findViewById(R.id.menuButton);
        menuButton.setText(toolbarManager.getTitleForToolbarItem(tag,true));
        menuButton.setIconResource(toolbarManager.getIconForToolbarItem(tag));
        menuButton.setTag(tag);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is removed before forwarding, so a second tap on the same button
                // cannot fire its action twice.
                view.setOnClickListener(null);
                toolbarManager.onClick(view);
            }
        });

        boolean isPremiumFeature = toolbarManager.isPremiumFeature(tag);
        // The badge appears only on premium items while the user lacks a subscription.
        boolean showBadge = isPremiumFeature && !SubscriptionsFragment.hasPremiumSubscription();
        itemView.findViewById(R.id.badge).setVisibility(showBadge ? View.VISIBLE : View.GONE);

        return itemView;
    }

    /**
     * Returns true only when subscriptions are supported, the user has no premium subscription and
     * premium is not hidden; SKY_BOX and SKY_PORTAL builds always count as hidden.
     */
    static public boolean shouldShowSubscriptionButton(){  // decides whether to display the subscribe button
        if(!SkySafariApp.DOES_SUBSCRIPTIONS)
            return false;

        boolean hasSubscribed = SubscriptionsFragment.hasPremiumSubscription();

        boolean isReleaseHidePremium = SkySafariActivity.currentInstance.isHidePremium();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);

        int numDisplays = 0;
        numDisplays = sharedPreferences.getInt("NumDisplaysOfSubscribeButton", 0);

        // always hide it for these device types
        boolean isAlwaysHideProduct = SkySafariApp.SKY_BOX || SkySafariApp.SKY_PORTAL;

        if(isAlwaysHideProduct){
            isReleaseHidePremium = true;
        }

        if(!hasSubscribed && !isReleaseHidePremium){
            if(isAlwaysHideProduct){
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("NumDisplaysOfSubscribeButton", 3);
                editor.apply();
                return false;
            }
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Counts each showing; a stored 2 becomes 3, and apply writes it in the background.
            editor.putInt("NumDisplaysOfSubscribeButton", numDisplays + 1);
            editor.apply();
            return true;
        }

        return false;
    }

    public int getMenuHeight() {
        View view = getView();
        if(view != null){
            // Measuring with UNSPECIFIED on both axes gives the content's natural height whatever
            // the current layout; before the view exists this returns 0, so there is no offset.
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                         View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            return view.getMeasuredHeight();
        }
        else return 0;
    }


    public void close(boolean animating) {

        if(isAnimatingClose)
            return;

        if (animating) {
            isAnimatingClose = true;

            // The pop waits until the panel has slid fully off screen, and the icon refresh
            // follows the pop.
            mainView.animate().translationY(getMenuHeight()).setDuration(200).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    CommonFragment.popToFragmentNamed(null);
                    updateMenuBtnIcon();
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }
        else{
            // A close without animation pops at once and leaves isAnimatingClose false.
            CommonFragment.popToFragmentNamed(null);
        }
    }

    public void onDetach() {
        super.onDetach();
        // Detaching also refreshes the icon, which covers removals that do not go through close.
        updateMenuBtnIcon();
    }

    void updateMenuBtnIcon(){
        // Refresh the menu button icon
        if(toolbarManager != null){
            SSButton menuButtonView = toolbarManager.buttonForTag(SkySafariActivityToolbar.kToolbarMenu);
            // The toolbar may return no button for the menu tag, so it is null-checked before the
            // icon is set.
            if(menuButtonView != null){
                menuButtonView.setIconResource(toolbarManager.getIconForToolbarItem(SkySafariActivityToolbar.kToolbarMenu));
            }
        }
    }

}
