/*
 * Shows the subscription screen for a user who already subscribes: a collapsible list of on-demand
 * data entries plus restore, manage and resubscribe controls. One onClick dispatches on which view
 * was clicked. Managing the subscription first logs the current Parse user into RevenueCat. It
 * then opens a browser on the first URL available: the RevenueCat management URL, a portal URL
 * returned by a Parse cloud function, or the web portal fallback. Tapping any list row opens
 * StoreFragment in the main content area.
 */
package com.norvelin.skysafari;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.LogInCallback;
import com.norvelin.skysafari.scparse.RemoteConfig;
import com.norvelin.skysafari.scparse.SCParseUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SubscriptionSubscribedFragment extends CustomTitleFragment implements View.OnClickListener
{
    private RelativeLayout premiumFeaturesHeader;
    private SSImageView premiumFeaturesArrow;
    private RecyclerView premiumFeaturesList;
    RelativeLayout restorePurchaseContainer, manageSubscriptionContainer;
    private Button resubscribeBt;
    
    private ArrayList<OnDemandDataEntry> premiumFeaturesJSONList;
    
    /**
     * Returns all available on-demand entries from OnDemandDataManager, the same source
     * StoreFragment lists.
     */
    private ArrayList<OnDemandDataEntry> getPremiumFeatureList()
    {
        return OnDemandDataManager.getAvailableEntries();
    }
    
    @Override
    public void onClick(View v)
    {
        if (v == premiumFeaturesHeader)
        {
            // Toggles the list first, then reads its new visibility to pick the arrow: down when
            // shown, right when hidden.
            premiumFeaturesList.setVisibility(premiumFeaturesList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            premiumFeaturesArrow.setImageDrawable((premiumFeaturesList.getVisibility() == View.VISIBLE ? getActivity().getDrawable(R.drawable.arrow_down) : getActivity().getDrawable(R.drawable.arrow_right)));
        }
        else if (v == restorePurchaseContainer)
        {
            // Passes true to the activity's restore call for the current Parse user.
            SkySafariActivity.currentInstance.restoreSubscriptionsForCurrentParseUser(true);
        }
        else if (v == manageSubscriptionContainer)
        {
            SkySafariActivity.currentInstance.loginToRevenueCatWithCurrentParseUserAndCompletionBlock(new LogInCallback() {
                @Override
                public void onReceived(@NonNull CustomerInfo customerInfo, boolean created) {
                    // -- Web portal URL is the fallback
                    Uri rcURL = Uri.parse(RemoteConfig.getWebPortalURLWithCurrentUsername(true).toString() + "/#/user/subscription");
                    
                    // Without customer info the fallback URL in rcURL is opened directly below.
                    if (customerInfo != null)
                    {
                        // fUrl keeps the fallback because the next line overwrites rcURL, possibly
                        // with null, and the anonymous callback can only capture a final variable.
                        final Uri fUrl = rcURL;
                        
                        // A non-null management URL stays in rcURL and is opened below; otherwise
                        // the cloud function is called in the background with the current user's
                        // object id under "userId".
                        if ((rcURL = customerInfo.getManagementURL()) == null) {
                            // -- We don't have RevenueCat management URL
                            // -- We have to create Stripe portal instead;
                            
                            ParseCloud.callFunctionInBackground("stripe-createCustomerPortalForParseUser", new HashMap<String,String>() {{put("userId",SCParseUser.currentUser().getObjectId());}},new FunctionCallback<Object>() {
                                @Override
                                public void done(Object object, ParseException e) {
                                    // Starts from the fallback and switches only when the call
                                    // succeeded, returned a Map, and that map's "url" entry is a
                                    // String; an error or any other result still opens the
                                    // fallback.
                                    Uri url = fUrl;
                                    
                                    if (e == null)
                                    {
                                        if (object instanceof Map)
                                        {
                                            Map rv = (Map) object;
                                            if(rv.get("url") instanceof String)
                                            {
                                                String urlStr = (String)rv.get("url");
                                                if(urlStr != null) url = Uri.parse(urlStr);
                                            }
                                        }
                                    }
                                    
                                    // -- launch the activity
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, url);
                                    // The browser launch happens in this callback, after the
                                    // asynchronous cloud call completes.
                                    SkySafariActivity.currentInstance.startActivity(browserIntent);
                                }
                            });
                            
                            // Returning here keeps the code below from launching a browser with
                            // the null rcURL; the callback launches it instead.
                            return;
                        }
                    }
                    
                    // -- launch the activity
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, rcURL);
                    SkySafariActivity.currentInstance.startActivity(browserIntent);
                }
                @Override
                public void onError(@NonNull PurchasesError purchasesError) { }
            });
        }
        else if (v == resubscribeBt) CommonFragment.addFragment(new SubscriptionsFragment(), R.id.mainContentView);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mainView = inflater.inflate(R.layout.subscription_subscribed, container, false);
        installCustomTitle(getString(R.string.subscriptions_title));
        
        // -- Initialize the views
        premiumFeaturesHeader = mainView.findViewById(R.id.subscribed_premiumFeaturesHeader);
        premiumFeaturesArrow = mainView.findViewById(R.id.subscribed_premiumFeaturesArrow);
        premiumFeaturesList = mainView.findViewById(R.id.subscribed_premiumFeaturesList);
        restorePurchaseContainer = mainView.findViewById(R.id.subscribed_restorePurchaseContainer);
        manageSubscriptionContainer = mainView.findViewById(R.id.subscribed_manageSubscriptionContainer);
        resubscribeBt = mainView.findViewById(R.id.subscribed_resubscribeBt);
        
        // -- Set the layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        premiumFeaturesList.setLayoutManager(mLayoutManager);
        
        // -- Set the adapter
        premiumFeaturesJSONList = getPremiumFeatureList();
        
        // The adapter keeps a reference to this same list, and getItemCount reads its size on each
        // call.
        premiumFeaturesList.setAdapter(new PremiumFeaturesAdapter(premiumFeaturesJSONList));
        
        // -- Use the default item animator
        premiumFeaturesList.setItemAnimator(new DefaultItemAnimator());
        
        // -- Manage the list divider
        premiumFeaturesList.addItemDecoration(new DividerItemDecoration(getActivity(), mLayoutManager.getOrientation()));
        
        // -- Set the onClickListener
        premiumFeaturesHeader.setOnClickListener(this);
        restorePurchaseContainer.setOnClickListener(this);
        manageSubscriptionContainer.setOnClickListener(this);
        resubscribeBt.setOnClickListener(this);
        
        return mainView;
    }
    
    // -- Custom adapter definition
    private class PremiumFeaturesAdapter extends RecyclerView.Adapter<PremiumFeaturesAdapter.CustomViewHolder>
    {
        /**
         * Held by reference from the fragment; row i binds entry i's title and description.
         */
        private ArrayList<OnDemandDataEntry> itemList;
        
        public PremiumFeaturesAdapter(ArrayList<OnDemandDataEntry> itemList)
        {
            this.itemList = itemList;
        }
        
        @Override
        public int getItemCount() { return this.itemList.size(); }
        
        @Override
        public void onBindViewHolder(CustomViewHolder customViewHolder, int i)
        {
            // The title goes to the first text line and the description to the second.
            customViewHolder.getItemName().setText(itemList.get(i).getTitle());
            customViewHolder.getItemDesc().setText(itemList.get(i).getDescription());
        }
        
        @NonNull
        @Override
        public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
        {
            // Rows use the platform two-line list item, whose text1 and text2 views the holder
            // looks up.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(android.R.layout.simple_list_item_2, viewGroup, false);
            return new PremiumFeaturesAdapter.CustomViewHolder(view);
        }
        
        private class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
        {
            private TextView itemName;
            private TextView itemDesc;
            
            public CustomViewHolder(View itemView)
            {
                super(itemView);
                
                this.itemName = itemView.findViewById(android.R.id.text1);
                this.itemDesc = itemView.findViewById(android.R.id.text2);
                // The description view is disabled and given 20 pixels of bottom padding, with
                // zero padding on the other sides.
                this.itemDesc.setEnabled(false);
                this.itemDesc.setPadding(0, 0, 0, 20);
                
                // The whole row is clickable, and every row does the same thing whichever entry it
                // shows.
                itemView.setOnClickListener(this);
            }
            
            public TextView getItemDesc() {
                return itemDesc;
            }
            
            public TextView getItemName() { return itemName; }
            
            @Override
            public void onClick(View v)
            {
                // Opens the store list in the main content container, where the entries can be
                // downloaded.
                CommonFragment.addFragment(new StoreFragment(), R.id.mainContentView);
            }
        }
    }
}
