/*
 * Caches a username and password in static fields and loads each one lazily from the default
 * shared preferences the first time it is asked for while an owner context exists. Each value is
 * decrypted through KeyStoreHelper under an alias equal to its preference key.
 * setUsernameAndPassword encrypts both values and writes them in one editor commit. It refreshes
 * the cache only when that commit succeeds, so later getters return the new values without reading
 * preferences again. If key creation or decryption throws, a getter falls back to the stored text
 * as it is.
 */
package com.norvelin.skysafari.scparse;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

/** Static class maintains known login credentials (username and password),
 * stored encrypted in the default shared preferences. */
class Credentials {

    /**
     * Cached values: null means not loaded yet or nothing stored, so a getter keeps retrying the
     * preference read on every call until it finds a value.
     */
    private static String username = null;
    private static String password = null;

    static String getPassword() {
        // Without an owner context the preferences can't be opened, so the getter returns null and
        // stays unloaded; a later call made after the owner is set will load the value.
        if ((password == null) && (SCParse.inst().getOwner() != null)) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SCParse.inst().getOwner());
            String encrypted_password = prefs.getString(PASSWORD_KEY, null);
            if (encrypted_password != null) {
                try {
                    // The key alias is created before decrypting, using the same string as the
                    // preference key, so decrypt has an alias to work with.
                    KeyStoreHelper.createKeys(SCParse.inst().getOwner(), PASSWORD_KEY);
                    password = KeyStoreHelper.decrypt(PASSWORD_KEY, encrypted_password);
                } catch (Exception e) {
                    Log.w("SCParse/.....INIT", e.toString());
                    // Any exception from key creation or decryption makes the stored string itself
                    // the password, so a value saved without encryption is still returned.
                    password = encrypted_password;
                }
            }
            Log.d("SCParse/.....INIT", "password loaded = " + (password != null));
        }

        return password;
    }

    static String getUsername() {
        if ((username == null) && (SCParse.inst().getOwner() != null)) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SCParse.inst().getOwner());
            String encrypted_username = prefs.getString(USERNAME_KEY, null);
            if (encrypted_username != null) {
                try {
                    KeyStoreHelper.createKeys(SCParse.inst().getOwner(), USERNAME_KEY);
                    username = KeyStoreHelper.decrypt(USERNAME_KEY, encrypted_username);
                } catch (Exception e) {
                    Log.w("SCParse/.....INIT", e.toString(), e);
                    username = encrypted_username;
                }
            }
            Log.d("SCParse/.....INIT", "username encrypted = " + encrypted_username + " username = " + username);
        }

        return username;
    }

    /**
     * Both aliases are created and both values encrypted before anything is written, so an
     * exception in any of those steps leaves preferences and cache untouched and returns false;
     * otherwise the result is the commit's own result.
     */
    static boolean setUsernameAndPassword(String username, String password) {
        boolean rval = false;

        try {
            KeyStoreHelper.createKeys(SCParse.inst().getOwner(), USERNAME_KEY);
            KeyStoreHelper.createKeys(SCParse.inst().getOwner(), PASSWORD_KEY);
            String encrypted_username = KeyStoreHelper.encrypt(USERNAME_KEY, username);
            String encrypted_password = KeyStoreHelper.encrypt(PASSWORD_KEY, password);

            Log.d("SCParse/.....INIT", "setUsernameAndPassword username encrypted = " + encrypted_username + " username = " + username);
            Log.d("SCParse/.....INIT", "setUsernameAndPassword password encrypted = " + encrypted_password);

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SCParse.inst().getOwner());
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(USERNAME_KEY, encrypted_username);
            editor.putString(PASSWORD_KEY, encrypted_password);
            rval = editor.commit();

            if (rval) {
                // The cache is updated only after a successful commit; on failure the getters keep
                // returning the earlier cached or stored values.
                Credentials.username = username;
                Credentials.password = password;
            }
        } catch (Exception e) {
            Log.d("SCParse/.....INIT", "setUsernameAndPassword( " + username + ") failed");
            Log.e("SCParse/.....INIT", e.toString());
        }

        return rval;
    }

    /**
     * These strings serve both as shared preference keys and as KeyStoreHelper aliases, so
     * changing either one would leave values that are already stored unreadable by the getters.
     */
    private static final String USERNAME_KEY = "livesky_username";
    private static final String PASSWORD_KEY = "livesky_password";
}
