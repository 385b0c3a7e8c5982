/*
 * Presents a paywall screen that fetches the current store offering through the Purchases SDK,
 * shows up to two packages side by side, and buys, restores or manages a premium subscription.
 * onCreateView binds the views, loads a localized description page into a WebView and then calls
 * loadOfferings, whose callback stores currentOffering, selectedSubscriptionPackage and possibly a
 * promotionalOffer before refreshing the labels. updateUIForOffering fills the two boxes, and
 * updateUIForSelectedPackage rewrites the trial, cancellation and button text for whichever box is
 * selected. Purchasing first logs the Parse user into the Purchases SDK, then buys the package or
 * promotional option and reacts to the premium entitlement. Static helpers report the entitlement
 * and route already-subscribed users to a management page.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.SaveCallback;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.EntitlementInfo;
import com.revenuecat.purchases.Offering;
import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.PackageType;
import com.revenuecat.purchases.PurchaseParams;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.LogInCallback;
import com.revenuecat.purchases.interfaces.PurchaseCallback;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback;
import com.revenuecat.purchases.models.Period;
import com.revenuecat.purchases.models.Price;
import com.revenuecat.purchases.models.PricingPhase;
import com.revenuecat.purchases.models.StoreProduct;
import com.revenuecat.purchases.models.StoreTransaction;
import com.revenuecat.purchases.models.SubscriptionOption;
import com.revenuecat.purchases.models.SubscriptionOptions;
import com.norvelin.skysafari.scparse.RemoteConfig;
import com.norvelin.skysafari.scparse.SCParseUser;
import com.norvelin.skysafari.scparse.UserClientInfoArrayMgr;

import java.util.HashMap;
import java.util.Map;

/**
 * Listens for clicks on the restore and subscribe buttons, the two offering boxes and the two
 * policy links; onClick tells them apart by object reference.
 */
public class SubscriptionsFragment extends CustomTitleFragment implements View.OnClickListener {

    TextView headingLabel;
    TextView subHeadingLabel;
    /**
     * Scroll container for the trial and cancellation text; its height is fixed on phones only
     * while a trial is shown, and wraps to its content otherwise.
     */
    NestedScrollView descriptionsOfTermsContainer;
    TextView freeTrialTitle;
    TextView freeTrialDescription;
    TextView costAfterTrialTv;
    TextView cancellationTitle;
    TextView cancellationDescription;
    TextView leftOfferingCalloutLabel;
    TextView leftOfferingPriceLabel;
    TextView leftOfferingTimespanLabel;
    TextView leftOfferingSavingsLabel;
    TextView rightOfferingPriceLabel;
    TextView rightOfferingTimespanLabel;
    TextView restoreBtn;
    Button subscribeBtn;


    WebView webView;

    /**
     * The store's current offering; it is null until loadOfferings receives one, and while it is
     * null packageForLeftBox and packageForRightBox return null.
     */
    Offering currentOffering;
    /**
     * Read only in loadOfferings: a "winback"-tagged option is taken as the promotional offer only
     * while this is true.
     */
    public static Boolean userIsEligibleForWinbackPromo = false;

    /**
     * Option found among the left-box package's subscription options; when set, it is bought
     * instead of selectedSubscriptionPackage and its intro-phase price replaces the left box's
     * price.
     */
    SubscriptionOption promotionalOffer;

    /**
     * Built in onCreateView from the template, the locale directory and a theme stylesheet suffix.
     */
    String descriptionURL;
    String SUBSCRIPTION_INFO_URL_TEMPLATE;

    private ConstraintLayout subscriptionContainer;
    private LinearLayout subscriptionMostPopularContainer, subscriptionMostPopularHeader, subscriptionOneMonthContainer;
    private TextView subscriptionPrivacyPolicy, subscriptionTermsOfService;

    /**
     * Opened from the privacy link inside a WebViewFragment.
     */
    static public String PRIVACY_POLICY_URL = "https://dev.portal.example/privacy.html";
    static public String TERM_OF_SERVICES_URL = "https://pay.google.com/intl/en_in/about/policy/?visit_id=638004220142683762-4014805366&rd=3";

    /**
     * Package the subscribe button buys; set to the left box once offerings load and changed by
     * taps on the boxes. While it is null, updateUIForSelectedPackage disables purchases and
     * purchaseSelectedSubscription returns at once.
     */
    com.revenuecat.purchases.Package selectedSubscriptionPackage;

    //  Constants
    static public String kENTITLEMENT_SkySafariPremium = "premium";


    /**
     * Puts the screen into a no-purchase state: both buttons are disabled, the price and savings
     * labels are emptied, the trial and cancellation text is hidden, and the terms container wraps
     * to its now-empty content. Used when there is no offering or no selected package.
     */
    private void disablePurchases() {
        subscribeBtn.setEnabled(false);
        restoreBtn.setEnabled(false);
        leftOfferingPriceLabel.setText("");
        rightOfferingPriceLabel.setText("");
        leftOfferingTimespanLabel.setText("");
        rightOfferingTimespanLabel.setText("");
        leftOfferingSavingsLabel.setText("");
        freeTrialTitle.setVisibility(View.GONE);
        freeTrialDescription.setVisibility(View.GONE);
        costAfterTrialTv.setVisibility(View.GONE);
        cancellationTitle.setVisibility(View.GONE);
        cancellationDescription.setVisibility(View.GONE);
        ViewGroup.LayoutParams layoutParams = descriptionsOfTermsContainer.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        descriptionsOfTermsContainer.setLayoutParams(layoutParams);
    }

    /**
     * Chooses the post-purchase dialog from the current user's account state, testing verified,
     * anonymous, opaque and signed-up in that order so the first match wins; if none matches, no
     * dialog is shown and the fragment stays open. Verified and anonymous users get the same
     * unlocked message and a button that pops this fragment.
     */
    private void dismissFragmentWithSuccessfulPurchase() {
        //  If user is verified then just dismiss
        if( SCParseUser.currentUser().isVerified() ) {
            Utility.showAlert( this.getContext(), getString(R.string.subscription_premiumunlockedtitle), getString(R.string.subscription_premiumunlockedmessage, SkySafariApp.appName()),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CommonFragment.popFragment();
                        }
                    } );
        } else if( SCParseUser.currentUser().isAnonymous() ) {
            Utility.showAlert( this.getContext(), getString(R.string.subscription_premiumunlockedtitle), getString(R.string.subscription_premiumunlockedmessage, SkySafariApp.appName()),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CommonFragment.popFragment();
                        }
                    } );
        } else if( SCParseUser.currentUser().isOpaque() ) {
            //  If opaque, prompt user to sign up
            Utility.showAlertOKCancel( this.getContext(), getString(R.string.subscription_premiumunlockedtitle), getString(R.string.subscription_accountsignuprequired),
                    getString(R.string.subscription_signupnow), getString(R.string.subscription_signuplater),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the positive button acts here; the other one just closes the
                            // dialog and leaves this fragment on screen with premium already
                            // unlocked.
                            if( which == DialogInterface.BUTTON_POSITIVE ) {
                                //  Pop contents to MainMenu & add LiveSkyAccountFragment
                                CommonFragment.popToFragmentNamed( null );
                                LiveSkyAccountFragment liveSkyAccountFragment = new LiveSkyAccountFragment();
                                CommonFragment.addFragment( liveSkyAccountFragment, R.id.mainContentView );
                            }
                        }
                    } );
        } else if( SCParseUser.currentUser().isSignedUp() ) {
            Utility.showAlertOKCancelNeutral( this.getContext(), getString(R.string.subscription_premiumunlockedtitle), getString(R.string.subscription_accountverificationrequired),
                    getString(R.string.subscription_resendverificationemail), getString(R.string.subscription_signuplater), getString(R.string.subscription_changeemail),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // For signed-up users, the positive button resends the verification
                            // email and pops to the stack root only when the save callback fires,
                            // whatever its error; the neutral button opens the account screen; the
                            // negative button does nothing.
                            if( which == DialogInterface.BUTTON_POSITIVE ) {
                                SCParseUser.currentUser().resendVerificationEmail(new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        //  Return to top of fragment stack.
                                        CommonFragment.popToFragmentNamed( null );
                                    }
                                }  );
                            } else if( which == DialogInterface.BUTTON_NEUTRAL ) {
                                //  Show account fragment
                                CommonFragment.popToFragmentNamed( null );
                                LiveSkyAccountFragment liveSkyAccountFragment = new LiveSkyAccountFragment();
                                CommonFragment.addFragment( liveSkyAccountFragment, R.id.mainContentView );
                            }
                        }
                    } );
        }
    }


    /**
     * Re-enables only the two buttons; the labels cleared by disablePurchases are refilled by
     * updateUIForOffering, which calls this as its last step.
     */
    private void enablePurchases() {
        subscribeBtn.setEnabled(true);
        restoreBtn.setEnabled(true);
    }

    /**
     * Reports premium from the current user's stored client info rather than asking the Purchases
     * SDK, so it answers synchronously; builds with DOES_SUBSCRIPTIONS off always get false.
     */
    public static boolean hasPremiumSubscription() {
        if( SkySafariApp.DOES_SUBSCRIPTIONS ) {
            UserClientInfoArrayMgr arrayMgr = UserClientInfoArrayMgr.getArrayMgrForCurrentUser();
            if( arrayMgr.hasEntitlement( SubscriptionsFragment.kENTITLEMENT_SkySafariPremium ) )
                return true;
            return false;
        } else {
            return false;
        }
    }

    /**
     * Fetches offerings only when online and the user is not anonymous; in either refused case an
     * alert is shown and updateUIForOffering runs with currentOffering still null, which leaves
     * purchases disabled. On a fetch error only a debug log is written, so the screen keeps its
     * initial state.
     */
    private void loadOfferings() {

        if (!SkySafariApp.isInternetAvailable()) {
            Utility.showAlert( this.getActivity(),
                    this.getString( R.string.generic_app_nointernetconnection ),
                    this.getString( R.string.generic_app_connecttopurchasesubscription ), null );
            updateUIForOffering();
        } else if (SCParseUser.currentUser().isAnonymous()) {
            Utility.showAlert( this.getActivity(),
                    this.getString( R.string.generic_app_cannotpurchasesubscriptions ),
                    this.getString( R.string.generic_app_connecttopurchasesubscription ), null );
            updateUIForOffering();
        } else {
            Purchases.getSharedInstance().getOfferings(new ReceiveOfferingsCallback() {
                @Override
                public void onError(@NonNull PurchasesError purchasesError) {
                    Log.d("SubscriptionsFragment", "Error retrieving offerings: " + purchasesError.getMessage());
                }

                @Override
                public void onReceived(@NonNull Offerings offerings) {

                    // An Offerings result without a current offering changes nothing.
                    if ( offerings.getCurrent() != null ) {
                        currentOffering = offerings.getCurrent();

                        // The selection must be set before updateUIForOffering, because that
                        // method ends by calling updateUIForSelectedPackage, which reads it.
                        selectedSubscriptionPackage = packageForLeftBox();

                        updateUIForOffering();

                        // Promotions are looked up only on the left-box package. A winback option
                        // takes precedence: when one exists the promotional-offer tag is not
                        // checked at all, so an ineligible user gets no promotion. Otherwise the
                        // first promotional-offer option is used.
                        SubscriptionOptions options = selectedSubscriptionPackage.getProduct().getSubscriptionOptions();
                        if ( options != null ) {
                            if (options.withTag("winback").size() > 0)  {
                                if (userIsEligibleForWinbackPromo) {
                                    promotionalOffer = options.withTag("winback").get(0);
                                }
                            } else if ( options.withTag("promotional-offer").size() > 0 ) {
                                promotionalOffer = options.withTag("promotional-offer").get(0);
                            }
                        }

                        // The boxes were already drawn once without a promotion, so they are
                        // redrawn only if one was found.
                        if (promotionalOffer != null) {
                            updateUIForOffering();
                        }

                    }
                }
            });
        }
    }

    /**
     * Buys the selected package in three asynchronous steps: log the Parse user into the Purchases
     * SDK so the purchase attaches to that account, run the store purchase, then apply the
     * returned entitlements. A login failure is ignored silently and no purchase starts.
     */
    private void purchaseSelectedSubscription() {

        if ( selectedSubscriptionPackage == null) {
            return;
        }

        SkySafariActivity.currentInstance.loginToRevenueCatWithCurrentParseUserAndCompletionBlock( new LogInCallback() {
            @Override
            public void onReceived(@NonNull CustomerInfo customerInfo, boolean created) {
                // The activity indicator is shown only after login succeeds and is hidden in both
                // purchase callbacks.
                SkySafariActivity.currentInstance.showActivity(true);

                PurchaseParams params = new PurchaseParams( new PurchaseParams.Builder( getActivity(), selectedSubscriptionPackage ) );
                // A found promotional option replaces the package in the purchase parameters.
                if ( promotionalOffer != null ) {
                    params = new PurchaseParams( new PurchaseParams.Builder( getActivity(), promotionalOffer ) );
                }

               Purchases.getSharedInstance().purchase( params, new PurchaseCallback() {
                    @Override
                    public void onCompleted(@NonNull StoreTransaction storeTransaction, @NonNull CustomerInfo customerInfo) {

                        // Entitlements are pushed to the activity before the premium check, so
                        // features update even when premium did not become active; in that case
                        // the fragment simply stays open.
                        SkySafariActivity.currentInstance.lockOrUnlockFeaturesForRevenueCatEntitlements( customerInfo.getEntitlements(), false);
                        SkySafariActivity.currentInstance.showActivity(false);

                        EntitlementInfo entitlementInfo = customerInfo.getEntitlements().get( kENTITLEMENT_SkySafariPremium );
                        if ( entitlementInfo != null && entitlementInfo.isActive() ) {

                            // Dismiss the subscriptions fragment
                            dismissFragmentWithSuccessfulPurchase();
                        }
                    }

                    // Cancellation and failure are treated alike: only the indicator is hidden,
                    // with no message shown.
                    @Override
                    public void onError(@NonNull PurchasesError purchasesError, boolean cancelled) {
                        SkySafariActivity.currentInstance.showActivity(false);
                    }
                } );
            }

            @Override
            public void onError(@NonNull PurchasesError purchasesError) {
                // Do nothing
            }
        } );
    }

    /**
     * Delegates restore to the activity for the current Parse user, passing true through
     * unchanged.
     */
    private void restorePurchases() {

        SkySafariActivity.currentInstance.restoreSubscriptionsForCurrentParseUser( true );
    }

    /**
     * Box taps swap the three background drawables so one box looks selected, then reselect the
     * package and rewrite only the selection-dependent text; the box prices stay as they are.
     * Policy links push a WebViewFragment titled with the localized link name.
     */
    @Override
    public void onClick(View v) {
        if(v == restoreBtn){
            restorePurchases();
        } else if(v == subscribeBtn){
            purchaseSelectedSubscription();
        }else if(v == subscriptionMostPopularContainer){
            subscriptionMostPopularContainer.setBackgroundResource(R.drawable.v7_subscription_view_selected_border);
            subscriptionMostPopularHeader.setBackgroundResource(R.drawable.v7_subscription_view_header_selected);
            subscriptionOneMonthContainer.setBackgroundResource(R.drawable.v7_subscription_view_default);

            selectedSubscriptionPackage = packageForLeftBox();
            updateUIForSelectedPackage();

        }else if(v == subscriptionOneMonthContainer){
            subscriptionOneMonthContainer.setBackgroundResource(R.drawable.v7_subscription_view_selected);
            subscriptionMostPopularHeader.setBackgroundResource(R.drawable.v7_subscription_view_header_default);
            subscriptionMostPopularContainer.setBackgroundResource(R.drawable.v7_subscription_view_default);
            selectedSubscriptionPackage = packageForRightBox();
            updateUIForSelectedPackage();
        }else if(v == subscriptionPrivacyPolicy){
            WebViewFragment webViewFragment = new WebViewFragment();
            String myLabel = getString(R.string.subscription_privacy_policy);
            webViewFragment.initializeWithTitleAndUrl(myLabel, PRIVACY_POLICY_URL);
            CommonFragment.addFragment( webViewFragment, R.id.mainContentView );
        }else if(v == subscriptionTermsOfService){
            WebViewFragment webViewFragment = new WebViewFragment();
            String myLabel = getString(R.string.subscription_terms_of_service);
            webViewFragment.initializeWithTitleAndUrl(myLabel, TERM_OF_SERVICES_URL);
            CommonFragment.addFragment( webViewFragment, R.id.mainContentView );
        }

    }

    /**
     * Builds the duration text for a package type. Types not listed in the switch keep the
     * starting one-year values. A count above one is prefixed as a number, e.g. SIX_MONTH gives "6
     * " followed by the subscriptions_months string, while MONTHLY and ANNUAL return only the
     * singular unit string.
     */
    private String timeSpanLabelForPackageType(PackageType packageType) {

        String timeSpanUnitStr = getString(R.string.subscriptions_year);
        int timeSpanUnits = 1;

        switch (packageType) {
            case TWO_MONTH:
                timeSpanUnitStr = getString(R.string.subscriptions_months);
                timeSpanUnits = 2;
                break;
            case THREE_MONTH:
                timeSpanUnitStr = getString(R.string.subscriptions_months);
                timeSpanUnits = 3;
                break;
            case SIX_MONTH:
                timeSpanUnitStr = getString(R.string.subscriptions_months);
                timeSpanUnits = 6;
                break;
            case MONTHLY:
                timeSpanUnitStr = getString(R.string.subscriptions_month);
                timeSpanUnits = 1;
                break;
            case ANNUAL:
                timeSpanUnitStr = getString(R.string.subscriptions_year);
                timeSpanUnits = 1;
                break;
        }

        if (timeSpanUnits > 1) {
            return String.format("%d %s", timeSpanUnits, timeSpanUnitStr);
        } else {
            return timeSpanUnitStr;
        }
    }
    /**
     * Fills both offering boxes from currentOffering, then refreshes the selection text and
     * enables purchases. With no offering it clears everything instead; disablePurchases runs
     * after updateUIForSelectedPackage there, so the end state is disabled whatever the selection.
     */
    private void updateUIForOffering() {

        if (currentOffering == null) {
            updateUIForSelectedPackage();
            disablePurchases();
            return;
        } else {
            com.revenuecat.purchases.Package featuredProduct = packageForLeftBox();
            Price price = featuredProduct.getProduct().getPrice();
            leftOfferingPriceLabel.setText( price.getFormatted() );
            leftOfferingTimespanLabel.setText(String.format("/%s", timeSpanLabelForPackageType(featuredProduct.getPackageType())));

            com.revenuecat.purchases.Package secondProduct = packageForRightBox();
            Price secondPrice = secondProduct.getProduct().getPrice();
            rightOfferingPriceLabel.setText( secondPrice.getFormatted() );

            // The savings line is shown only for an annual left box beside a monthly right box,
            // comparing twelve monthly payments with one annual payment in micro-units. For
            // example, a monthly price of 4,990,000 micros and an annual one of 39,990,000 give
            // (59,880,000 − 39,990,000) / 1,000,000 = 19.89, formatted with the currency code by
            // the savings template.
            if ((featuredProduct.getPackageType() == PackageType.ANNUAL) && (secondProduct.getPackageType() == PackageType.MONTHLY)) {
                long featuredAmount = price.getAmountMicros();
                long secondAmount = secondPrice.getAmountMicros();

                // The multiplication and subtraction stay in long arithmetic; only the final
                // division produces a float.
                float annualSavings = ( (secondAmount*12) - featuredAmount ) / 1000000.0f;

                String savingsStr = getString(R.string.subscriptions_annualsavings);
                leftOfferingSavingsLabel.setText(String.format( savingsStr, price.getCurrencyCode(), annualSavings));
            } else {
                leftOfferingSavingsLabel.setText("");
            }

            rightOfferingTimespanLabel.setText(String.format("/%s", timeSpanLabelForPackageType(secondProduct.getPackageType())));

            // With a promotion, the left box shows the intro-phase price labelled as the
            // first-year price, and the savings text set above is replaced by the package's
            // regular price, e.g. 39,990,000 micros shown as 39.99 through the price-after
            // template.
            if (promotionalOffer != null) {
                leftOfferingCalloutLabel.setText(R.string.subscriptions_specialoffer);

                leftOfferingPriceLabel.setText( promotionalOffer.getIntroPhase().getPrice().getFormatted() );
                leftOfferingTimespanLabel.setText(R.string.subscriptions_firstyearprice);

                //  price after discount
                long price_after = price.getAmountMicros();
                long price_now = promotionalOffer.getIntroPhase().getPrice().getAmountMicros();

                float annualPriceAfter = price_after / 1000000.0f;

                String savingsStr = getString(R.string.subscriptions_annualpriceafter);
                leftOfferingSavingsLabel.setText(String.format( savingsStr, price.getCurrencyCode(), annualPriceAfter));

            } else {
                leftOfferingCalloutLabel.setText(R.string.subscriptions_mostpopular);
            }

            // Runs after the box labels are set, because for an annual selection without a trial
            // it copies the left box's price text into the subscribe button.
            updateUIForSelectedPackage();
            enablePurchases();

            return;
        }
    }

    /**
     * Rewrites the trial, cancellation and subscribe-button text for selectedSubscriptionPackage.
     * The free phase comes from the free-trial option if there is one, else from the default
     * option; a missing phase leaves the length at zero and selects the paid path.
     */
    private void updateUIForSelectedPackage() {

        if (selectedSubscriptionPackage == null) {
            disablePurchases();
            return;
        }

        StoreProduct product = selectedSubscriptionPackage.getProduct();

        SubscriptionOptions options = product.getSubscriptionOptions();

        SubscriptionOption trial = null;

        if (options != null) {
            trial = options.getFreeTrial();
        }

        SubscriptionOption standardOffer = null;

        if (options != null) {
            standardOffer = options.getDefaultOffer();
        }

        Price regularPrice = product.getPrice();

        PricingPhase phase = null;

        if (trial != null) {
            phase = trial.getFreePhase();
        } else if (standardOffer != null) {
            phase = standardOffer.getFreePhase();
        }

        Period.Unit unit = Period.Unit.UNKNOWN;
        int trialPeriodLength = 0;

        // Only the free phase's billing period is used: its unit picks the label and its value
        // becomes the trial length, e.g. a 2-WEEK period yields length 2 with the week string.
        if (phase != null) {
            Period period = phase.getBillingPeriod();
            unit = period.getUnit();
            trialPeriodLength = period.getValue();
        } else {
            unit = Period.Unit.UNKNOWN;
            trialPeriodLength = 0;
        }

        String timeSpanUnitStr = getString(R.string.subscriptions_week_upper);

        String priceStr = getString(R.string.subscriptions_cost_free);

        String cancelDescriptionStr = getString(R.string.subscription_cancellationDescriptionFreeTrial);

        // On the trial path, the length and unit string feed three templates: the title built from
        // the free-cost string, the description naming the regular price and package duration, and
        // the cost-after-trial line.
        if ( trialPeriodLength != 0 ) {
            //   If there is a discount period, update the free trial label.

            cancelDescriptionStr = getString(R.string.subscription_cancellationDescriptionFreeTrial);

            switch (unit) {
                case DAY:
                    //   Not supported.
                    break;
                case WEEK:
                    timeSpanUnitStr = getString(R.string.subscriptions_week_upper);
                    break;
                case MONTH:
                    timeSpanUnitStr = getString(R.string.subscriptions_month_upper);
                    break;
                case YEAR:
                    timeSpanUnitStr = getString(R.string.subscriptions_year_upper);
                    break;
            }

            String trialStr = String.format(getString(R.string.subscriptions_freetrialtemplate), priceStr, trialPeriodLength, timeSpanUnitStr);

            freeTrialTitle.setText(trialStr);
            freeTrialDescription.setText( String.format(getString(R.string.subscription_freeTrialDescription),
                    trialPeriodLength,
                    timeSpanUnitStr,
                    trialPeriodLength,
                    timeSpanUnitStr,
                    regularPrice.getFormatted(),
                    timeSpanLabelForPackageType( selectedSubscriptionPackage.getPackageType() )));

            if ( costAfterTrialTv != null ) {
                costAfterTrialTv.setText(String.format(getString(R.string.subscription_costAfterTrial),
                        regularPrice.getFormatted(),
                        timeSpanLabelForPackageType(selectedSubscriptionPackage.getPackageType()),
                        trialPeriodLength,
                        timeSpanUnitStr));
                costAfterTrialTv.setVisibility(View.VISIBLE);
            }


            // On phones the terms container gets a fixed height from a dimension resource, and
            // text taller than that scrolls within the NestedScrollView; tablets let it wrap to
            // its content.
            ViewGroup.LayoutParams layoutParams = descriptionsOfTermsContainer.getLayoutParams();
            if (!SkySafariActivity.isRunningOnTablet()){
                int pixels =  getResources().getDimensionPixelSize(R.dimen.subscription_trial_description_height);
                layoutParams.height = pixels;
            } else {
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            descriptionsOfTermsContainer.setLayoutParams(layoutParams);

            subscribeBtn.setEnabled(true);
            subscribeBtn.setText(R.string.subscription_subFreeTrial);
        } else {

            //   Hide description
            freeTrialTitle.setVisibility(View.GONE);
            freeTrialDescription.setVisibility(View.GONE);
            costAfterTrialTv.setVisibility(View.GONE);

            // Without a trial, the cancellation wording switches to the immediate-charge string.
            cancelDescriptionStr = getString(R.string.subscription_cancellationDescriptionImmediate);

            ViewGroup.LayoutParams layoutParams = descriptionsOfTermsContainer.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            descriptionsOfTermsContainer.setLayoutParams(layoutParams);

            priceStr = regularPrice.getFormatted();

            // For an annual package the button copies the left box's price text when it is
            // non-empty, so a promotional intro price shown there, rather than the regular price,
            // appears on the button.
            if ( selectedSubscriptionPackage.getPackageType() == PackageType.ANNUAL && leftOfferingPriceLabel.getText() != null) {
                String leftOfferingPriceStr = leftOfferingPriceLabel.getText().toString();
                if (leftOfferingPriceStr != null && !leftOfferingPriceStr.isEmpty()) {
                    priceStr = leftOfferingPriceLabel.getText().toString();
                }
            }

            subscribeBtn.setEnabled(true);
            subscribeBtn.setText(String.format(getString(R.string.subscription_subFor), priceStr, timeSpanLabelForPackageType( selectedSubscriptionPackage.getPackageType() )));
        }

        //   The cancel description changes based on whether there is a trial or not.

        String description = String.format(getString(R.string.subscription_cancellationDescription),
                cancelDescriptionStr,
                regularPrice.getFormatted(),
                timeSpanLabelForPackageType( selectedSubscriptionPackage.getPackageType() ),
                SkySafariApp.appName() );

        // The combined cancellation text takes the trial or immediate prefix, the regular price,
        // the package duration and the app name, and both cancellation views are made visible on
        // either path.
        cancellationDescription.setText(description);
        cancellationTitle.setVisibility(View.VISIBLE);
        cancellationDescription.setVisibility(View.VISIBLE);
    }




    /**
     * Keeps the description page in its WebView except for links whose URL contains "see-more",
     * which open in a new WebViewFragment pushed onto the main content view; returning true stops
     * the embedded view from loading them itself.
     */
    private class MyWebViewClient extends SSWebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            System.out.println("Loading url: " + url);
            if (url.contains("see-more")) {
                WebViewFragment webViewFragment = new WebViewFragment();
                webViewFragment.initializeWithTitleAndUrl( null, url );
                CommonFragment.addFragment( webViewFragment, R.id.mainContentView );
                return true;
            }
            // Returning false lets the WebView load every other URL in place.
            return  false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Do not show error dialogs.
        }
    }

    /**
     * Inflates the layout, loads the description page, binds the views and wires click handling,
     * then starts loadOfferings. The order matters: the offering callbacks and the refused-fetch
     * refresh path write to labels and buttons, so those must be bound before loadOfferings runs.
     */
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView =  inflater.inflate(R.layout.subscriptions, container, false);

        installCustomTitle("");
        if ( SkySafariApp.SKY_SAFARI_LITE ) {
            SUBSCRIPTION_INFO_URL_TEMPLATE =
                    "https://subscriptions.example/subscription-info/Basic/%s/premium.html";
        } else {
            SUBSCRIPTION_INFO_URL_TEMPLATE =
                    "https://subscriptions.example/subscription-info/%s/premium.html";
        }
        // The description address is the template filled with the locale resource directory,
        // followed by a cssfile query choosing theme and form factor; night vision on a phone
        // gives cssfile=NightVision.css, and the default theme on a tablet gives
        // cssfile=Onyx-iPad.css.
        descriptionURL = String.format(SUBSCRIPTION_INFO_URL_TEMPLATE, Utility.resourceDirForLocale() );
        if ( SkySafariActivity.isNightVision() ) {
            descriptionURL += "?cssfile=NightVision";
        } else {
            descriptionURL += "?cssfile=Onyx";
        }
        if ( SkySafariActivity.isRunningOnTablet() ) {
            descriptionURL += "-iPad.css";
        } else {
            descriptionURL += ".css";
        }
        webView = (WebView) mainView.findViewById(R.id.subscriptions_webView);
        webView.setWebViewClient( new MyWebViewClient() );
        webView.setBackgroundColor( Utility.colorFromAttr(  R.attr.colorCustomViewSurface ) );
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl( Utility.localizedUrl( descriptionURL ) );

        headingLabel = mainView.findViewById(R.id.subscription_title);
        subHeadingLabel = mainView.findViewById(R.id.subscription_subtitle);
        descriptionsOfTermsContainer = mainView.findViewById(R.id.subscription_descriptionOfTermsSv);
        freeTrialTitle = mainView.findViewById(R.id.subscription_freeTrialTitle);
        freeTrialDescription = mainView.findViewById(R.id.subscription_freeTrialDescription);
        cancellationTitle = mainView.findViewById(R.id.subscription_cancellationTitle);
        cancellationDescription = mainView.findViewById(R.id.subscription_cancellationDescription);
        leftOfferingCalloutLabel = mainView.findViewById(R.id.subscription_mostPopular_title);
        leftOfferingPriceLabel = mainView.findViewById(R.id.subscriptions_AnnualPrice);
        leftOfferingTimespanLabel = mainView.findViewById(R.id.subscriptions_AnnualPriceType);
        leftOfferingSavingsLabel = mainView.findViewById(R.id.subscriptions_AnnualSavings);
        rightOfferingPriceLabel = mainView.findViewById(R.id.subscriptions_MonthlyPrice);
        rightOfferingTimespanLabel = mainView.findViewById(R.id.subscriptions_MonthlyDuration);
        restoreBtn = mainView.findViewById(R.id.subscription_restoreSub);
        restoreBtn.setOnClickListener(this);
        subscribeBtn = mainView.findViewById(R.id.subscription_subNow);
        subscribeBtn.setOnClickListener(this);
        costAfterTrialTv = (TextView) mainView.findViewById(R.id.subscription_costAfterTrialTv);
        subscriptionContainer = mainView.findViewById(R.id.subscription_container);
        subscriptionMostPopularContainer = mainView.findViewById(R.id.subscription_mostPopular_container);
        subscriptionMostPopularContainer.setOnClickListener(this);
        subscriptionMostPopularHeader = mainView.findViewById(R.id.subscription_mostPopular_header);
        subscriptionOneMonthContainer = mainView.findViewById(R.id.subscription_oneMonth_container);
        subscriptionOneMonthContainer.setOnClickListener(this);

        // Called once all offering-related views are bound; the privacy and terms links bound
        // below are not touched by it.
        loadOfferings();

        //  Privacy Policy & Terms Of Service
        subscriptionPrivacyPolicy = mainView.findViewById(R.id.subscription_privacy_policy);
        // The link labels are read through the activity instance and wrapped in parentheses with
        // inner spaces.
        String firstSubTxt = SkySafariActivity.currentInstance.getString(R.string.subscription_privacy_policy);
        subscriptionPrivacyPolicy.setText(String.format("( %s )", firstSubTxt));
        subscriptionPrivacyPolicy.setOnClickListener(this);

        subscriptionTermsOfService = mainView.findViewById(R.id.subscription_terms_of_service);
        String secondSubText = SkySafariActivity.currentInstance.getString(R.string.subscription_terms_of_service);
        subscriptionTermsOfService.setText(String.format("( %s )", secondSubText));
        subscriptionTermsOfService.setOnClickListener(this);

        return mainView;
    }

    /**
     * On phones rotation is locked while the fragment exists; onDestroy releases it under the same
     * tablet test, so lock and unlock stay paired.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ( !SkySafariActivity.isRunningOnTablet() ) {
            lockRotation();
        }
    }

    /**
     * Offers to manage an existing subscription. After confirming, the Parse user is logged into
     * the Purchases SDK, and the page opened in a browser intent is the customer's management URL
     * if the store reports one, otherwise a URL returned by a cloud function, otherwise the web
     * portal address with a subscription-tab fragment. A login error goes straight to that portal
     * address.
     */
    public static void warnAlreadySubscribed(Context context) {
        Utility.showAlertOKCancel( context,
                context.getString(R.string.subscription_alreadysubscribed),
                context.getString(R.string.subscription_managemysubscription),
                context.getString(R.string.subscription_manage), context.getString(R.string.generic_app_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if( which == DialogInterface.BUTTON_POSITIVE ) {
                            SkySafariActivity.currentInstance.loginToRevenueCatWithCurrentParseUserAndCompletionBlock(new LogInCallback() {
                                @Override
                                public void onReceived(@NonNull CustomerInfo customerInfo, boolean created) {
                                    // The fallback is built before branching so each failure path
                                    // below can use it.
                                    Uri fallbackwebPortalURL = Uri.parse(RemoteConfig.getWebPortalURLWithCurrentUsername( true ).toString() + "/#/user/subscription");
                                    if ( customerInfo != null ) {
                                        Uri url = customerInfo.getManagementURL();
                                        if ( url == null ) {
                                            //  If management URL is null, get a customer portal URL for the current user.

                                            ParseCloud.callFunctionInBackground("stripe-createCustomerPortalForParseUser", new HashMap<String, String>() {{
                                                // The cloud function receives the current user's
                                                // Parse object id under the "userId" key.
                                                put("userId", SCParseUser.currentUser().getObjectId() );
                                            }}, new FunctionCallback<Object>() {
                                                @Override
                                                public void done(Object result, ParseException e) {
                                                    //  If error, just present the fallback URL.
                                                    Uri url = fallbackwebPortalURL;
                                                    // The cloud result replaces the fallback only when
                                                    // there is no error, the result is a Map, and its
                                                    // "url" entry is a non-null String; any other shape
                                                    // keeps the portal address.
                                                    if( e == null ) {
                                                        if ( result instanceof Map) {
                                                            Map resultStruct = (Map) result;
                                                            if ( resultStruct.get( "url" ) instanceof String ) {
                                                                String urlAsString = (String) resultStruct.get( "url" );
                                                                if ( urlAsString != null ) {
                                                                    url = Uri.parse( urlAsString );
                                                                 }
                                                            }
                                                        }
                                                    }
                                                    Intent intent = new Intent(Intent.ACTION_VIEW, url );
                                                    SkySafariActivity.currentInstance.startActivity( intent );
                                                }
                                            } );
                                        } else {
                                            Intent intent = new Intent(Intent.ACTION_VIEW, url);
                                            SkySafariActivity.currentInstance.startActivity( intent );
                                        }
                                    } else {
                                        //  Load a customer portal URL for the current user in the web portal, appended with a hash
                                        //  that will select the subscription tab for the user
                                        Intent intent = new Intent(Intent.ACTION_VIEW, fallbackwebPortalURL );
                                        SkySafariActivity.currentInstance.startActivity( intent );
                                    }
                                }

                                @Override
                                public void onError(@NonNull PurchasesError purchasesError) {
                                    //  If we have an error trying to log in to RevenueCat, fall back to the web portal URL.
                                    Uri fallbackwebPortalURL = Uri.parse(RemoteConfig.getWebPortalURLWithCurrentUsername( true ).toString() + "/#/user/subscription");
                                    Intent intent = new Intent(Intent.ACTION_VIEW, fallbackwebPortalURL );
                                    SkySafariActivity.currentInstance.startActivity( intent );
                                }
                            } );
                        }
                    }
                } );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if ( !SkySafariActivity.isRunningOnTablet() ) {
            unlockRotation();
        }
    }

    /**
     * The left box shows the annual package when the offering has one, otherwise the first
     * available package; it returns null only while no offering is loaded.
     */
    com.revenuecat.purchases.Package packageForLeftBox() {
        if ( currentOffering == null ) {
            return null;
        }

        if ( currentOffering.getAnnual() != null ) {
            return currentOffering.getAnnual();
        }

        return  currentOffering.getAvailablePackages().get(0);
    }

    /**
     * The right box needs at least two available packages, else it returns null; it prefers the
     * monthly package, otherwise the second available one. With packages annual and monthly, the
     * boxes show annual on the left and monthly on the right.
     */
    com.revenuecat.purchases.Package packageForRightBox() {
        if ( currentOffering == null || currentOffering.getAvailablePackages().size() <= 1 ) {
            return null;
        }

        if ( currentOffering.getMonthly() != null ) {
            return currentOffering.getMonthly();
        }

        return  currentOffering.getAvailablePackages().get(1);
    }
}
