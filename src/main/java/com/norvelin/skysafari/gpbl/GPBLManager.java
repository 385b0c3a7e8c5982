/*
 * Tracks in-app products through the platform billing library. An edition-dependent setup fills
 * static lists of active, free and subscription-only SKUs and opens a billing connection. Once
 * setup finishes, the class queries product details and existing purchases. Product results fill
 * availableSKUs and start background threads that fetch each downloadable file's size over HTTP.
 * Purchase results rebuild purchasedSKUs, append the free SKUs, save the set to a private
 * preferences file and refresh the UI. All state is static and shared: initGPBLService must run
 * before any query or flow, and terminateGPBLService clears the lists so init can run again.
 */
package com.norvelin.skysafari.gpbl;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.common.collect.ImmutableList;
import com.norvelin.skysafari.Constants;
import com.norvelin.skysafari.SkySafariActivity;
import com.norvelin.skysafari.SkySafariApp;
import com.norvelin.skysafari.Utility;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GPBLManager implements Constants {

    /**
     * Built once when the class loads, so setting the system property later has no effect. The
     * "/SkyDataV8/dynamic/" suffix is appended to either the property or its default.
     */
    private static final String BASE_URL = System.getProperty("skysafari.skydata.baseURL", "http://127.0.0.1:8080/skydata") + "/SkyDataV8/dynamic/";
    public static final String GAIA_EXTENSION_URL = BASE_URL + "SkyData/GAIAStars2.skydat";
    public static final String PGC_EXTENSION_URL = BASE_URL + "SkyData/PGCGalaxies3.skydat";
    public static final String ASTROMETRY_NET_4100_URL = BASE_URL + "astrometrynet/4100/index-4107-4111.zip";
    public static final String ASTROMETRY_NET_5205_5206_URL = BASE_URL + "astrometrynet/5200/index-5205-5206.zip";
    /**
     * Uses the same property as BASE_URL but a different directory, without the dynamic suffix.
     */
    public static final String APOLLO_MISSIONS_URL = System.getProperty("skysafari.skydata.baseURL", "http://127.0.0.1:8080/skydata") + "/SkyDataV6/ApolloMissionsData.zip";

    /**
     * Replaced as a whole by each product-details response and searched by startGPBLFlow. It
     * starts empty, so lookups before the first response return null.
     */
    private static List<ProductDetails> mSkuDetailsList = new ArrayList<ProductDetails>();

    /**
     * Paths are relative to the docs directory or the assets. This one has no SkyData/ prefix,
     * unlike PGC3_EXTENSION_PATH.
     */
    public static final String GAIA_EXTENSION_PATH = "GAIAStars2.skydat";
    public static final String PGC3_EXTENSION_PATH = "SkyData/PGCGalaxies3.skydat";
    public static final String ASTROMETRY_NET_4100_PATH = "astrometrynet/4100";
    public static final String ASTROMETRY_NET_5205_5206_PATH = "astrometrynet/5200"; // odd, since astrometry files are 5205 and 5206

    public static final int IN_APP_PURCHASE_RESULT = 2001;

    /**
     * Null before init, and set back to null when the service disconnects. consume, queryItems,
     * retrievePurchasedItems and startGPBLFlow call it inside try blocks, so a null client ends up
     * as a logged exception.
     */
    private static BillingClient mBillingClient;
    private static OnGPBLManagerListener mListener;

    /**
     * Guards init so it runs once until terminateGPBLService resets it. It also gates the
     * in-memory check in isGPBLPurchased.
     */
    private static boolean gPBLServiceInited;
    /**
     * Holds the Purchase list from the last purchases query, and consume looks up purchase tokens
     * here. The list is the one the library handed over, which is why terminateGPBLService guards
     * its clear.
     */
    private static List<Purchase> skuDetails = new ArrayList<>();
    /**
     * Product ids for the running edition. They build the product query and filter which purchases
     * count.
     */
    private static ArrayList<String> activeSKUs = new ArrayList<String>();
    /**
     * Swapped for a new list on each successful purchases query, so a list a caller got earlier
     * from getPurchasedSKUs is not updated.
     */
    private static ArrayList<String> purchasedSKUs = new ArrayList<String>();
    private static ArrayList<ProductDetails> availableSKUs = new ArrayList<>();
    private static ArrayList<String> freeSKUs = new ArrayList<String>();
    private static ArrayList<String> subscriptionOnlySKUs = new ArrayList<String>();
    /**
     * Null until the first OK product response. It is then filled by background threads, so a
     * SKU's entry may be missing for a while after the response.
     */
    private static HashMap<String, Long> downloadSizes;
    private static ArrayList<QueryProductDetailsParams.Product> activeProducts = new ArrayList<QueryProductDetailsParams.Product>();

    private GPBLManager() {
        // This is a utility class with only static members. There's no need
        // to instantiate this object.
    }

    /*-----------------------------------------------
     Private Methods
    ------------------------------------------------*/
    /**
     * Add all free skus to the list of purchased skus as they are "purchased" by default.
     */
    private static void addFreeSKUsToPurchasedSKUs(){
        // Appends without checking for duplicates, so a free SKU that also came back as purchased
        // appears twice; contains checks are unaffected.
        for (String sku : freeSKUs){
            purchasedSKUs.add(sku);
        }
    }

    /**
     * Scans every stored purchase, and for each one that lists a SKU equal to employeeName, asks
     * the billing client to consume it by its token. It finds nothing until retrievePurchasedItems
     * has filled skuDetails. Any exception, such as a null client, is only logged.
     */
    public static void consume(String employeeName) {
        try {
            for (int i = 0; i < skuDetails.size(); i++) {

                List<String> skuList = skuDetails.get(i).getSkus();

                for (String sku : skuList) {
                    if (sku.equals(employeeName)) {
                        String purchaseToken = skuDetails.get(i).getPurchaseToken();
                        ConsumeParams consumeParams =
                                ConsumeParams.newBuilder()
                                        .setPurchaseToken(purchaseToken)
                                        .build();
                        mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {

                            }
                        });
                    }
                }
            }
        } catch (Exception e) {

            Log.d("SKY_BILLING", "[ERR] consume " + e.toString());

        }
    }

    public static ArrayList<ProductDetails> getAvailableSKUs(){
        return availableSKUs;
    }

    /**
     * Returns 0 when no size is recorded. Note that isGPBLDownloaded accepts any file size only
     * when the recorded size is negative.
     */
    public static long getDownloadSizeForSKU(String sku){
        // Sizes are only known once the product query has completed
        if (downloadSizes == null) {
            return 0;
        }
        Long size = downloadSizes.get(sku);
        return size != null ? size.longValue() : 0;
    }

    /**
     * Blocking network call, so queryItems runs it on its own thread. getContentLength gives -1
     * when the server sends no length, and that value is returned as is. A malformed URL or failed
     * connection leaves the result at 0.
     */
    public static long getDownloadSizeForURL(String url){
        long fileSize = 0;

        if (url != null) {
            try {
                URL u = new URL(url);
                URLConnection conn = u.openConnection();
                fileSize = conn.getContentLength();

            } catch (IOException e) {
                // Unable to get the file size
            }
        }

        return fileSize;
    }

    /**
     * Returns null for a SKU without remote data, and queryItems then skips fetching its size.
     * Astrometry SKUs of all editions share one URL per index set.
     */
    public static String getDownloadURL(String sku){
        if (sku.equals("com.norvelin.skysafari8pro.ucac5_extension")){
            return GAIA_EXTENSION_URL;
        } else if (sku.equals("com.norvelin.skysafari8pro.pgc_extension")){
            return PGC_EXTENSION_URL;
        } else if (isApolloMissions(sku)){
            return APOLLO_MISSIONS_URL;
        } else if (isAstrometryNet4100(sku)){
            return ASTROMETRY_NET_4100_URL;
        } else if (isAstrometryNet5200(sku)){
            return ASTROMETRY_NET_5205_5206_URL;
        }

        // Value not found, return null.
        return null;
    }

    public static ArrayList<String> getFreeSKUs(){
        return freeSKUs;
    }

    /**
     * Gives the path that isGPBLDownloaded checks for presence. For Apollo it is a file inside the
     * extracted data rather than the downloaded archive.
     */
    public static String getLocalUrlInDocs(String sku){
        if (sku.equals("com.norvelin.skysafari8pro.ucac5_extension")){
            return GAIA_EXTENSION_PATH;
        } else if (sku.equals("com.norvelin.skysafari8pro.pgc_extension")){
            return PGC3_EXTENSION_PATH;
        } else if (isAstrometryNet4100(sku)){
            return ASTROMETRY_NET_4100_PATH;
        } else if (isAstrometryNet5200(sku)){
            return ASTROMETRY_NET_5205_5206_PATH;
        } else if (isApolloMissions(sku)){
            return "SkyData/JPLEph/Apollo 8/Apollo 8.txt";
        }

        return null;
    }

    /**
     * Linear search. It returns null when the id is absent or no details have arrived yet.
     */
    private static ProductDetails getProductDetailsFromProductId(String productId) {
        for (ProductDetails pd : mSkuDetailsList) {
            if (pd.getProductId().equals(productId)) {
                return pd;
            }
        }
        return null;
    }

    public static ArrayList<String> getPurchasedSKUs(){
        return purchasedSKUs;
    }

    public static ArrayList<String> getSubscriptionOnlySKUs(){
        return subscriptionOnlySKUs;
    }

    /**
     * Get the target download file, often times this is the same except for Apollo Missions.
     * @param sku Product identifier
     * @return Target file for the download.
     */
    public static String getTargetDownloadInDocs(String sku){
        if (isApolloMissions(sku)){
            return "ApolloMissionData.zip";
        }

        return getLocalUrlInDocs(sku);
    }

    // Acknowledge a completed purchase that has not been acknowledged yet.
    public static void handlePurchase(Purchase purchase) {
        // Pending purchases, which init enables, are skipped here. They have to be passed in again
        // once their state becomes PURCHASED to get acknowledged.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener(){
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

                    }
                });

            }
        }
    }

    public static void initGPBLService(Activity activity) {

        // The flag is set before the lists are filled, so a second call before
        // terminateGPBLService does not add each SKU again.
        if (!gPBLServiceInited) {
            gPBLServiceInited = true;
            // Only the first true edition flag is used. If none is set, every list stays empty. In
            // this edition the astrometry SKUs are only marked subscription-only; they are not
            // active, so they are never queried or counted as purchased.
            if (SkySafariApp.SKY_SAFARI_LITE) {
                activeSKUs.add("com.norvelin.skysafari7.apollo_missions");
                freeSKUs.add("com.norvelin.skysafari7.apollo_missions");

                subscriptionOnlySKUs.add("com.norvelin.skysafari8.astrometry_index_4107_4111");
                subscriptionOnlySKUs.add("com.norvelin.skysafari8.astrometry_index_5205_5206");
            } else if (SkySafariApp.SKY_SAFARI_PLUS ) {

                activeSKUs.add("com.norvelin.skysafari8plus.apollo_missions");
                freeSKUs.add("com.norvelin.skysafari8plus.apollo_missions");

                activeSKUs.add("com.norvelin.skysafari8plus.astrometry_index_4107_4111");
                freeSKUs.add("com.norvelin.skysafari8plus.astrometry_index_4107_4111");

                activeSKUs.add("com.norvelin.skysafari8plus.astrometry_index_5205_5206");
                freeSKUs.add("com.norvelin.skysafari8plus.astrometry_index_5205_5206");

            } else if (SkySafariApp.SKY_SAFARI_PRO) {
                activeSKUs.add("com.norvelin.skysafari8pro.ucac5_extension");
                freeSKUs.add("com.norvelin.skysafari8pro.ucac5_extension");

                activeSKUs.add("com.norvelin.skysafari8pro.pgc_extension");
                freeSKUs.add("com.norvelin.skysafari8pro.pgc_extension");

                activeSKUs.add("com.norvelin.skysafari8pro.apollo_missions");
                freeSKUs.add("com.norvelin.skysafari8pro.apollo_missions");

                activeSKUs.add("com.norvelin.skysafari8pro.astrometry_index_4107_4111");
                freeSKUs.add("com.norvelin.skysafari8pro.astrometry_index_4107_4111");

                activeSKUs.add("com.norvelin.skysafari8pro.astrometry_index_5205_5206");
                freeSKUs.add("com.norvelin.skysafari8pro.astrometry_index_5205_5206");
            }

            // Each active SKU becomes a one-time INAPP product entry for queryItems.
            for (String key : activeSKUs) {
                activeProducts.add(QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(key)
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build());

            }

            // Forwards updates without filtering. setOnGPBLManagerListener must be called before
            // any update arrives, because mListener starts null and terminateGPBLService sets it
            // back to null.
            PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
                    mListener.onPurchasesUpdated(billingResult, list);
                }
            };


            // Allows one-time purchases to stay in the PENDING state; retrievePurchasedItems and
            // handlePurchase pass over those.
            PendingPurchasesParams pendingPurchasesParams =
                    PendingPurchasesParams.newBuilder().enableOneTimeProducts().build();

            mBillingClient = BillingClient.newBuilder(activity)
                    .setListener(purchasesUpdatedListener)
                    .enablePendingPurchases(pendingPurchasesParams)
                    .build();


            // The connection is asynchronous. When setup finishes, both queries run if the client
            // has not been nulled by a disconnect in the meantime.
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {
                    mBillingClient = null;
                }

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {

                    if (mBillingClient != null) {
                        queryItems();
                        retrievePurchasedItems();
                    }

                }
            });

            AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

                }
            };

        }
    }

    /**
     * Matches the Apollo id of each of the three editions.
     */
    public static boolean isApolloMissions(String sku){
        return sku.equals("com.norvelin.skysafari7.apollo_missions")
                || sku.equals("com.norvelin.skysafari8plus.apollo_missions")
                || sku.equals("com.norvelin.skysafari8pro.apollo_missions");
    }

    /**
     * Matches the 4107–4111 index id of each edition; isAstrometryNet5200 does the same for the
     * 5205–5206 set.
     */
    public static boolean isAstrometryNet4100(String sku){
        return sku.equals("com.norvelin.skysafari8pro.astrometry_index_4107_4111")
                || sku.equals("com.norvelin.skysafari8plus.astrometry_index_4107_4111")
                || sku.equals("com.norvelin.skysafari8.astrometry_index_4107_4111");
    }

    public static boolean isAstrometryNet5200(String sku){
        return sku.equals("com.norvelin.skysafari8pro.astrometry_index_5205_5206")
                || sku.equals("com.norvelin.skysafari8plus.astrometry_index_5205_5206")
                || sku.equals("com.norvelin.skysafari8.astrometry_index_5205_5206");
    }

    /**
     * Only the two catalog extensions are size-checked. Example: pgc_extension on disk at 5000
     * bytes with a recorded size of 5000 gives true, with -1 gives true, and with no size yet (0)
     * gives false. Other SKUs pass as soon as their path is readable, which covers the astrometry
     * directories. An unreadable path falls back to the assets, and a SKU with no path gives
     * false.
     */
    public static boolean isGPBLDownloaded(String sku){

        boolean purchaseTypeIsDownloadable = false;
        String targetFileInDocs = getLocalUrlInDocs(sku);

        // Check if sku is technically 'downloadable'
        if (sku.equals("com.norvelin.skysafari8pro.ucac5_extension")
                || sku.equals("com.norvelin.skysafari8pro.pgc_extension")){
            purchaseTypeIsDownloadable =  true;
        }

        // If its downloadable, check if file has already been downloaded to 'docsdir'
        if (targetFileInDocs != null) {

            File downloadedFile = new File(Utility.getDocsDir(), targetFileInDocs);

            // If it's been downloaded, check that the file size is correct.
            if (downloadedFile.canRead()) {

                // If the purchase type was NOT downloadable, the file would have been
                // included in the apk. Therefore, automatically return success.
                if (!purchaseTypeIsDownloadable) {
                    return true;
                }else{
                    long currentSize = downloadedFile.length();
                    long desiredSize = GPBLManager.getDownloadSizeForSKU(sku);

                    return desiredSize < 0 || currentSize == desiredSize;
                }
            }

            // Check if asset exists
            AssetFileDescriptor afd = Utility.getAssetFileDescriptor(targetFileInDocs);
            if (afd != null){
                Utility.closeQuietly(afd);
                return true;
            }

        }
        return false;
    }

    public static boolean isGPBLFree(String productId){

        if (freeSKUs.contains(productId))
            return true;

        return false;
    }

    /**
     * Preferences are checked first because they survive restarts, so this answers before the
     * billing service connects. The in-memory list counts only after init. Each successful
     * purchases query rewrites the preferences, so a SKU no longer returned drops out then.
     */
    public static boolean isGPBLPurchased(String employeeName) {
        if (skuIsInPref(employeeName)) {
           return true;
        } else if (gPBLServiceInited) {
            if (purchasedSKUs.contains(employeeName)) {
               return true;
            }
        }
        return false;
    }

    public static boolean isGPBLSubscriptionOnly(String productId){

        if (subscriptionOnlySKUs.contains(productId))
            return true;

        return false;
    }

    public static void queryItems() {

        try{

            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();

            params.setSkusList(activeSKUs).setType(BillingClient.ProductType.INAPP);

            // The product query is built from a copy of activeProducts.
            QueryProductDetailsParams.Builder productQueryParams = QueryProductDetailsParams.newBuilder();
            productQueryParams.setProductList(ImmutableList.copyOf(activeProducts));

            ProductDetailsResponseListener productDetailsResponseListener = new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult productDetailsResult) {

                    // The details list is stored before the response code is checked.
                    mSkuDetailsList = productDetailsResult.getProductDetailsList();
                    int rCode = billingResult.getResponseCode();
                    Log.d("SKY_BILLING", "[getSKUDetails RESPONSE] = " + rCode);
                    if (rCode == BillingClient.BillingResponseCode.OK) {
                        // Init map
                        if (null == downloadSizes){
                            // Created once and kept across later queries, so sizes from an earlier
                            // query stay.
                            downloadSizes = new HashMap<String, Long>();
                        }

                        Log.d("SKY_BILLING", "[SKU SIZE] = " + mSkuDetailsList.size());

                        // Cleared before refilling so that repeated queries do not duplicate
                        // entries.
                        availableSKUs.clear();
                        // get details of items sold.
                        for (ProductDetails productDetails : mSkuDetailsList) {
                            final String sku = productDetails.getProductId();

                            availableSKUs.add(productDetails);

                            final String urlStr = getDownloadURL(sku);
                            if (null != urlStr){
                                // One thread per downloadable SKU keeps network work off the
                                // callback thread. Sizes land later, in any order.
                                Thread t = new Thread() {
                                    public void run() {
                                        long fileSize = getDownloadSizeForURL(urlStr);
                                        downloadSizes.put(sku, new Long(fileSize));
                                    }
                                };
                                t.start();
                            }

                            Log.d("SKY_BILLING", "[SKU ID] = " + sku);
                        }
                    }
                }
            };

            mBillingClient.queryProductDetailsAsync(productQueryParams.build(), productDetailsResponseListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Re-runs the purchases query so the lists, preferences and UI reflect a finished flow.
     */
    public static void resetGPBLAfterPurchase(){
        retrievePurchasedItems();
    }

    public static void retrievePurchasedItems() {
        try {
            // One-element array so the anonymous listener can write a value that is visible
            // outside it.
            final int[] response = new int[1];

            PurchasesResponseListener purchasesResponseListener = new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                    skuDetails = list;
                    response[0] = billingResult.getResponseCode();
                    Log.i("SKY_BILLING", "[RESPONSE] " + response[0]);

                    // 0 is the billing library's OK response code; on any other code, the purchase
                    // list, preferences and UI are left as they were.
                    if (response[0] == 0) {
                        purchasedSKUs = new ArrayList<String>();
                        for (Purchase purchase : skuDetails) {
                            // Pending and other non-purchased states are ignored.
                            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                                continue;
                            }
                            for (String sku : purchase.getSkus()) {
                                // Purchases of SKUs outside this edition's active list are not
                                // counted.
                                if (activeSKUs.contains(sku)) {
                                    purchasedSKUs.add(sku);
                                }
                            }
                        }

                        addFreeSKUsToPurchasedSKUs();
                        Log.i("SKY_BILLING", "[SKUS] " + purchasedSKUs.size());
                        // Saved before the UI refresh, so the refresh sees current preferences
                        // through isGPBLPurchased.
                        saveGPBLInPrefs();
                        Log.i("SKY_BILLING", "calling updateUIAfterPurchase");
                        SkySafariActivity.currentInstance.updateUIAfterPurchase();
                    }

                }
            };

            QueryPurchasesParams.Builder queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP);

            mBillingClient.queryPurchasesAsync(queryPurchasesParams.build(), purchasesResponseListener);


        } catch (Exception e) {
            Log.e("SKY_BILLING", "[ERR] getPackageName() FAILED with " + e.toString());
        }
    }

    private static void saveGPBLInPrefs(){

        SharedPreferences gPBLPrefs = SkySafariApp.getInstance().getSharedPreferences("GPBL_PREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = gPBLPrefs.edit();
        // Cleared first so the stored keys match purchasedSKUs exactly. The "true" value is never
        // read, because skuIsInPref checks only whether the key exists. commit writes
        // synchronously.
        editor.clear();

        for (String sku : purchasedSKUs){
            editor.putString(sku, "true");
            if (sku.equals("com.norvelin.skysafari5.cosmosbundle")){
            }
        }

        editor.commit();
    }

    public static void setOnGPBLManagerListener(OnGPBLManagerListener listener){
        mListener = listener;
    }

    private static boolean skuIsInPref(String employeeName) {
        SharedPreferences gPBLPrefs = SkySafariApp.getInstance().getSharedPreferences("GPBL_PREF", Context.MODE_PRIVATE);
        return gPBLPrefs.contains(employeeName);
    }


    /**
     * Needs queryItems to have returned details for productId. Any exception from building or
     * launching the flow is logged, and no flow starts. The outcome arrives later through the
     * purchases-updated listener set in init.
     */
    public static void startGPBLFlow(Activity activity, String productId) {
        try {
            ProductDetails skuInformation = getProductDetailsFromProductId(productId);
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(
                            ImmutableList.of(
                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                            // retrieve a value for "skuDetails" by calling queryProductDetailsAsync()
                                            .setProductDetails(skuInformation)
                                            .build()
                    ))
                    .build();

            mBillingClient.launchBillingFlow(activity, billingFlowParams);
        } catch (Exception e) {
            Log.e("SKY_BILLING", "[ERR] START GPBL");
        }
    }

    /**
     * Resets the lists and flag so the next initGPBLService repopulates them. downloadSizes
     * becomes an empty map rather than null, and getDownloadSizeForSKU returns 0 either way.
     */
    public static void terminateGPBLService() {
        gPBLServiceInited = false;
        downloadSizes = new HashMap<String, Long>();
        activeSKUs.clear();
        availableSKUs.clear();
        mSkuDetailsList.clear();
        purchasedSKUs.clear();
        freeSKUs.clear();
        subscriptionOnlySKUs.clear();
        mListener = null;

        try{
            // The purchase list may reject modification, so that exception is ignored.
            skuDetails.clear();

        }catch(final UnsupportedOperationException ignore){
        }
    }

    public void unbindGPBLService() {
    }

    /**
     * Receives each purchase update the billing client reports, passed on unchanged.
     */
    public interface OnGPBLManagerListener {
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
    }
}
