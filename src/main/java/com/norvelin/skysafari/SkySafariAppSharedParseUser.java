package com.norvelin.skysafari;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.List;
import java.util.Map;

/**
 * Helpers for detecting SkySafari 7 Parse login data shared via ContentProvider and launching the older
 * version (v7) account settings page for account migration.
 */
public class SkySafariAppSharedParseUser {
    /**
     * Flags stored in the default SharedPreferences. The decline and success flags each stop all
     * later prompts.
     */
    private static final String PARSEUSER_RETRY_IMPORT_KEY = "ParseUserRetryImport";
    private static final String PARSEUSER_DONT_ATTEMPT_IMPORT_KEY = "ParseUserDontAttemptImport";
    private static final String PARSEUSER_SUCCESSFUL_IMPORT_KEY = "ParseUserSuccessfulImport";
    private static final String TAG = "SkySafariAppSharedParseUser";

    /*
     * The import prompt only runs during the first few app launches, unless a retry is pending.
     */
    private static final int kMaxLaunchCountToRunImportLogic = 5;

    static final String SKY_SAFARI_LITE7_PACKAGE_ID = "com.norvelin.skysafari7";
    static final String SKY_SAFARI_PLUS7_PACKAGE_ID = "com.norvelin.skysafari7plus";
    static final String SKY_SAFARI_PRO7_PACKAGE_ID = "com.norvelin.skysafari7pro";

    /**
     * Non-null while an import prompt is showing; checked to avoid re-prompting. Static, so it is
     * shared by every activity.
     */
    private static AlertDialog importDialog;
    /**
     * In-memory only and lost when the process ends; PARSEUSER_RETRY_IMPORT_KEY persists the same
     * intent.
     */
    private static boolean retryOnAppForeground = false;

    /**
     * Returns the human readable app name for a SkySafari app package.
     * @param packageName SkySafari app package identifier.
     * @return Version-specific app name.
     */
    public static String appNameForPackageId(String packageName) {
        if (SKY_SAFARI_PRO7_PACKAGE_ID.equals(packageName)) {
            return "SkySafari Pro 7";
        }

        if (SKY_SAFARI_PLUS7_PACKAGE_ID.equals(packageName)) {
            return "SkySafari Plus 7";
        }

        if (SKY_SAFARI_LITE7_PACKAGE_ID.equals(packageName)) {
            return "SkySafari Astronomy";
        }

        // Fallback for package ids that are not one of the three v7 apps.
        return "SkySafari";
    }

    /**
     * Shows user a prompt allowing them to import data from a v7 ParseUser account.
     * @param activity Activity automatically providing context.
     */
    public static void checkForPreviousParseUserToMigrate(final Activity activity) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);

        // Check import-related conditions that can short-circuit the check:
        if (importDialog != null) {
            return; // Already prompting the user, don't re-prompt.
        }

        if (CommonFragment.topFragment() instanceof LiveSkyAccountLoginFragment) {
            return;  // Login screen shown, don't stack logic on top.
        }

        if (sharedPreferences.getBoolean(PARSEUSER_DONT_ATTEMPT_IMPORT_KEY, false)) {
            return; // User already declined import and chose to dismiss the prompt.
        }

        if (sharedPreferences.getBoolean(PARSEUSER_SUCCESSFUL_IMPORT_KEY, false)) {
            return; // Already imported successfully.
        }

        // Either retry flag skips the launch-count limit. Without a current SkySafariActivity
        // instance the limit is also not applied, and the check continues.
        if (!retryOnAppForeground &&
                !sharedPreferences.getBoolean(PARSEUSER_RETRY_IMPORT_KEY, false)) {
            // Check if we've run logic before. This flag is specifically set after launching the
            // older app, so we don't check the launch count.
            if (SkySafariActivity.currentInstance != null) {
                // Launch counts 0 through 4 pass this check; a count of 5 or more stops it.
                int launchCount = SkySafariActivity.currentInstance.currentLaunchCount();
                // Only run logic for the first 5 launches.
                if (launchCount >= kMaxLaunchCountToRunImportLogic) {
                    return;
                }
            }
        }

        if (!SkySafariApp.isInternetAvailable()) {
            return; // Check for importable users requires internet.
        }

        // Skip the import when this app's major version is below 8.
        try {
            // Only the major component is compared. For example, "7.4.2" splits into "7", which is
            // below 8, so the check stops, while "8.0" continues. A null or empty versionName
            // continues, and so does a non-numeric first part, because the parse exception is
            // swallowed.
            String appVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            if (appVersion != null && appVersion.length() > 0) {
                String[] versionComponents = appVersion.split("\\.");
                if (versionComponents.length > 0 && Integer.parseInt(versionComponents[0]) < 8) {
                    return;
                }
            }
        } catch (Exception ex) {}

        // Check for Parse user data to import:
        getParseUserInfoToImport(activity, new ParseUserImportCallback() {
            @Override
            public void onResult(String packageId, SharedParseUserInfo parseUserInfo) {
                // The slot is cleared before the result is inspected so that
                // promptUserToRegisterInOldVersion can take it. Null results arrive from "Not
                // now", "Don't ask again", or when no v7 data was found.
                importDialog = null;
                if (packageId == null || parseUserInfo == null) {
                    return;
                }

                // Found a user to import! Check whether they're already logged in:
                String parseUserEmail = parseUserInfo.getParseUserEmail();
                if (parseUserEmail == null || parseUserEmail.isEmpty()) {

                    // No username found. This means the user isn't logged in. Prompt to instruct to
                    // log in via the old app.
                    promptUserToRegisterInOldVersion(activity, packageId);
                    return;
                }

                // Proceed with importing:
                String appName = appNameForPackageId(packageId);

                // The localized format must contain a single %s for the app name.
                String promptText = String.format(activity.getString(R.string.sharedparse_loginToImport), appName);

                LiveSkyAccountLoginFragment loginFragment = new LiveSkyAccountLoginFragment();
                loginFragment.setAsModal(
                        parseUserEmail,
                        promptText,
                        true);
                CommonFragment.addFragment(loginFragment, R.id.mainContentView);
            }
        });
    }

    public interface ParseUserImportCallback {

        /**
         * Callback executed after determining whether to import ParseUser data from an older app
         * and -- if so -- which app to import from (if there are multiple ParseUser options).
         * @param selectedPackageId The package ID selected for import, or null.
         * @param parseUserInfo Parse login data previously shared from the selected app for
         *                      integrating account data into the current app.
         */
        void onResult(String selectedPackageId, SharedParseUserInfo parseUserInfo);
    }

    /**
     * Looks up Parse logins shared by installed v7 apps and, if any exist, lets the user pick one to import.
     * @param activity Activity that provides context for Android API.
     * @param completion Callback receiving the selected package ID and its data, or nulls.
     */
    public static void getParseUserInfoToImport(final Activity activity,
                                                final ParseUserImportCallback completion) {
        // Check if any other apps shared data here. Currently, installed SkySafari packages are checked.
        SharedParseUserInfo proParseUser = readParseUserSummaryFromV7(activity, SKY_SAFARI_PRO7_PACKAGE_ID);
        SharedParseUserInfo plusParseUser = readParseUserSummaryFromV7(activity, SKY_SAFARI_PLUS7_PACKAGE_ID);
        SharedParseUserInfo liteParseUser = null;
        // The Lite provider is not read when this app itself runs under the Lite package id.
        if (!SKY_SAFARI_LITE7_PACKAGE_ID.equals(activity.getPackageName())) {
            liteParseUser = readParseUserSummaryFromV7(activity, SKY_SAFARI_LITE7_PACKAGE_ID);
        }

        if (proParseUser == null &&
                plusParseUser == null &&
                liteParseUser == null) {
            // With no shared data found, the completion runs synchronously and no dialog is shown.
            completion.onResult(null, null);
            return;
        }

        String importLogicMessage = activity.getString(R.string.sharedparse_importTitle);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // A pending retry, in memory or persisted, switches the title to the "finish import"
        // wording.
        if (retryOnAppForeground ||
                sharedPreferences.getBoolean(PARSEUSER_RETRY_IMPORT_KEY, false)) {
            importLogicMessage = activity.getString(R.string.sharedparse_finishimportTitle);
        }

        // Present an option to import data:
        StringBuilder importMessage = new StringBuilder(activity.getString(R.string.sharedparse_importMessage));
        if (proParseUser != null) {
            importMessage.append("\n\n");
            importMessage.append(summaryStringWithAppName(appNameForPackageId(SKY_SAFARI_PRO7_PACKAGE_ID),
                    proParseUser.getParseUserDataSummary()));
        }
        if (plusParseUser != null) {
            importMessage.append("\n\n");
            importMessage.append(summaryStringWithAppName(appNameForPackageId(SKY_SAFARI_PLUS7_PACKAGE_ID),
                    plusParseUser.getParseUserDataSummary()));
        }
        if (liteParseUser != null) {
            importMessage.append("\n\n");
            importMessage.append(summaryStringWithAppName(appNameForPackageId(SKY_SAFARI_LITE7_PACKAGE_ID),
                    liteParseUser.getParseUserDataSummary()));
        }

        // Construct a list of buttons to select from, if data is shared by multiple apps.
        int actionCount = 0;
        // There is one slot per v7 package. Slots are filled compactly in Pro, Plus, Lite order,
        // so button i always maps to packageIds[i] and userInfos[i]; count is 1 to 3 here.
        final String[] packageIds = new String[3];
        final SharedParseUserInfo[] userInfos = new SharedParseUserInfo[3];
        String[] translatedImportFromArray = new String[3];
        String importFrom = activity.getString(R.string.sharedparse_importFrom);
        if (proParseUser != null) {
            packageIds[actionCount] = SKY_SAFARI_PRO7_PACKAGE_ID;
            userInfos[actionCount] = proParseUser;
            translatedImportFromArray[actionCount] = String.format(importFrom, appNameForPackageId(packageIds[actionCount]));
            actionCount++;
        }

        if (plusParseUser != null) {
            packageIds[actionCount] = SKY_SAFARI_PLUS7_PACKAGE_ID;
            userInfos[actionCount] = plusParseUser;
            translatedImportFromArray[actionCount] = String.format(importFrom, appNameForPackageId(packageIds[actionCount]));
            actionCount++;
        }

        if (liteParseUser != null) {
            packageIds[actionCount] = SKY_SAFARI_LITE7_PACKAGE_ID;
            userInfos[actionCount] = liteParseUser;
            translatedImportFromArray[actionCount] = String.format(importFrom, appNameForPackageId(packageIds[actionCount]));
            actionCount++;
        }

        final int count = actionCount;

        float densityScale = activity.getResources().getDisplayMetrics().density;
        // Sizes are in dp. For example, at density 2.0 this is 48 px of padding and 16 px between
        // options; the cast truncates.
        int dialogStandardPadding = (int) (24 * densityScale);
        int dialogOptionPadding = (int) (8 * densityScale);

        ScrollView scrollView = new ScrollView(activity);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(dialogStandardPadding, dialogStandardPadding, dialogStandardPadding, dialogStandardPadding);

        TextView text = new TextView(activity);
        text.setText(importMessage.toString());
        text.setTextSize(16);
        layout.addView(text);

        // Empty spacer, one standard padding tall, separating the message from the buttons.
        View clearView = new View(activity);
        LinearLayout.LayoutParams clearViewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, dialogStandardPadding);
        clearView.setLayoutParams(clearViewParams);

        layout.addView(clearView);

        scrollView.addView(layout);

        SSAlertDialogBuilder dialogBuilder = new SSAlertDialogBuilder(activity);
        dialogBuilder.setTitle(importLogicMessage);
        dialogBuilder.setView(scrollView);
        // Not cancelable, so the dialog closes only through a button. Each button clears
        // importDialog and calls the completion once.
        dialogBuilder.setCancelable(false);

        // importDialog is assigned before the buttons exist so their handlers can dismiss it and
        // the re-entry guard sees an active prompt. Buttons added below still appear because the
        // layout is already inside the shown view.
        importDialog = dialogBuilder.show();

        // Add buttons.
        for (int i = 0; i < count; i++) {
            // Captured copy of i for the click listener.
            final int index = i;

            SSButton importButton = new SSButton(activity);
            importButton.setText(translatedImportFromArray[index]);

            LinearLayout.LayoutParams importButtonLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            importButtonLayoutParams.bottomMargin = dialogOptionPadding;
            importButton.setLayoutParams(importButtonLayoutParams);

            importButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    importDialog.dismiss();
                    importDialog = null;

                    completion.onResult(packageIds[index], userInfos[index]);
                }
            });
            layout.addView(importButton);
        }

        SSButton notNowButton = new SSButton(activity);
        notNowButton.setText(R.string.sharedparse_notNow);
        LinearLayout.LayoutParams notNowLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        notNowLayoutParams.bottomMargin = dialogOptionPadding;
        notNowButton.setLayoutParams(notNowLayoutParams);
        notNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                importDialog.dismiss();
                importDialog = null;
                // "Not now" clears only the in-memory retry; a persisted retry flag stays set, so
                // a later launch still treats the import as pending.
                retryOnAppForeground = false;

                completion.onResult(null, null);
            }
        });

        layout.addView(notNowButton);

        SSButton dontAskAgainButton = new SSButton(activity);
        dontAskAgainButton.setText(R.string.sharedparse_dontAskAgain);
        LinearLayout.LayoutParams dontAskAgainLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dontAskAgainButton.setLayoutParams(dontAskAgainLayoutParams);
        dontAskAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                importDialog.dismiss();
                importDialog = null;
                retryOnAppForeground = false;

                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
                // Clears the retry and sets the decline flag together, so
                // checkForPreviousParseUserToMigrate stops before any lookup from now on.
                sharedPreferences.edit().putBoolean(PARSEUSER_RETRY_IMPORT_KEY, false)
                        .putBoolean(PARSEUSER_DONT_ATTEMPT_IMPORT_KEY, true).apply();

                completion.onResult(null, null);
            }
        });

        layout.addView(dontAskAgainButton);
    }

    /**
     * Returns flag indicating whether the import check should be retried when the app returns to the foreground (e.g., after launching the older app).
     * @return flag
     */
    public static boolean getRetryOnAppForeground() {
        // Reflects only the in-memory flag, not the persisted retry preference.
        return retryOnAppForeground;
    }

    private static void launchOldVersionForRegistration(Activity activity, String packageId) {
        String eventScheme = uriSchemeForPackageId(packageId);
        Uri.Builder uriBuilder = new Uri.Builder();
        Uri launchUri = uriBuilder.scheme(eventScheme)
                .authority("settings")
                .appendPath("livesky")
                .build();
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, launchUri);
        viewIntent.setPackage(packageId);
        // Queried first because startActivity throws when nothing handles the intent. The fallback
        // is the package's launcher intent; if neither exists, a warning is shown and no retry
        // flag is set.
        List<ResolveInfo> resolveInfo = activity.getPackageManager().queryIntentActivities(viewIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo != null && !resolveInfo.isEmpty()) {
            activity.startActivity(viewIntent);
        } else {
            Intent launchOldAppIntent = activity.getPackageManager().getLaunchIntentForPackage(packageId);
            if (launchOldAppIntent == null) {
                showCouldNotOpenOldAppVersionWarning(activity, packageId);
                return;
            }
            activity.startActivity(launchOldAppIntent);
        }

        // Reached only after an activity was started. The retry flags lift the launch-count limit
        // and change the dialog title on the next check.
        retryOnAppForeground = true;
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(PARSEUSER_RETRY_IMPORT_KEY, true).apply();
    }

    /**
     * Updates shared preferences to mark the Parse user import as successful and prevent future
     * import attempts.
     * @param context Context that provides access to Android API.
     */
    public static void markImportSuccessful(Context context) {
        // Clears both retry flags; the success flag makes every later check return early.
        retryOnAppForeground = false;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(PARSEUSER_RETRY_IMPORT_KEY, false)
                .putBoolean(PARSEUSER_SUCCESSFUL_IMPORT_KEY, true).apply();
    }


    private static void promptUserToRegisterInOldVersion(final Activity activity, final String packageId) {
        String appName = appNameForPackageId(packageId);
        String title = activity.getString(R.string.sharedparse_missingLoginTitle);
        String message = String.format(activity.getString(R.string.sharedparse_missingLoginMessage), appName);
        String launchString = String.format(activity.getString(R.string.sharedparse_openAccountSettings), appName);
        SSAlertDialogBuilder alertDialogBuilder = new SSAlertDialogBuilder(activity);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton(launchString, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                launchOldVersionForRegistration(activity, packageId);
            }
        });
        // A null listener just closes the dialog. No preference changes, so the prompt can
        // reappear on a later qualifying check.
        alertDialogBuilder.setNegativeButton(R.string.sharedparse_dontImportData, null);
        // Runs for both buttons, freeing the slot after the old app is launched too.
        alertDialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Frees the slot held by this prompt so a later check can prompt again.
                importDialog = null;
            }
        });

        // Holds the slot so repeated checks don't stack prompts while this one is open.
        importDialog = alertDialogBuilder.show();
    }

    private static SharedParseUserInfo readParseUserSummaryFromV7(Context context, String packageName) {
        // Null when the package's provider is absent, which is how a missing v7 app is skipped.
        if (!SharedParseUserInfo.isProviderInstalled(context, packageName)) {
            return null;
        }

        return SharedParseUserInfo.loadFromSharedPreferences(context, packageName);
    }

    private static void showCouldNotOpenOldAppVersionWarning(Activity activity, String packageId) {
        String appName = appNameForPackageId(packageId);
        String message = activity.getString(R.string.sharedparse_couldNotOpenTitle);
        String details = String.format(activity.getString(R.string.sharedparse_couldNotOpenMessage), appName);
        Utility.showAlert(activity, message, details, null);
    }

    /**
     * Returns a human-readable string summarizing the contents of a shared Parse user data summary.
     * @param appName Name of the app sharing the data.
     * @param parseUserDataSummary Map of string keys to object counts; the counts are summed.
     * @return Human-readable summary to display in prompt.
     */
    public static String summaryStringWithAppName(String appName, Map<String, Integer> parseUserDataSummary) {
        int totalObjectsToImport = 0;
        if (parseUserDataSummary != null) {
            // Counts are summed over all keys. For example, {a=3, b=4} gives 7, shown as "<app
            // name>\n<label>:7"; a null map gives 0.
            for (Integer value : parseUserDataSummary.values()) {
                totalObjectsToImport += value.intValue();
            }
        }
        return String.format("%s\n%s:%d", appName, SkySafariApp.retrieveString(R.string.sharedparse_totalObjects), totalObjectsToImport);
    }

    private static String uriSchemeForPackageId(String packageId) {
        if (SKY_SAFARI_PRO7_PACKAGE_ID.equals(packageId)) {
            return "skysafari7pro";
        }

        if (SKY_SAFARI_PLUS7_PACKAGE_ID.equals(packageId)) {
            return "skysafari7plus";
        }

        // Any other package id, including the Lite one, maps to "skysafari7".
        return "skysafari7";
    }
}
