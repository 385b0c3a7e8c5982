package com.norvelin.skysafari.scparse;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts short strings (the saved login) with an AES key per alias. The key lives in the Android
 * keystore; where the keystore is not available, it is generated once and kept in this app's
 * private preferences instead. An encrypted value is Base64 of a 12-byte IV followed by the
 * AES/GCM ciphertext.
 */
class KeyStoreHelper {
    private static final String TAG = "SCParse/.....INIT";
    private static final String ANDROID_KEYSTORE = "AndroidKeyStore";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final String FALLBACK_PREFS = "SCParseKeyStoreHelper";
    private static final int IV_LENGTH = 12;
    private static final int TAG_LENGTH_BITS = 128;

    private static final HashMap<String, SecretKey> keys = new HashMap<>();

    /**
     * Makes sure a key exists for alias, creating it on first use. Later calls reuse it.
     */
    static synchronized void createKeys(Context context, String alias) throws GeneralSecurityException {
        if (alias == null) throw new GeneralSecurityException("no key alias");
        if (keys.containsKey(alias)) return;
        SecretKey key = null;
        try {
            key = androidKeyStoreKey(alias);
        } catch (Exception e) {
            Log.w(TAG, "Android keystore not available (" + e + "), using app storage for " + alias);
        }
        if (key == null) {
            if (context == null) throw new GeneralSecurityException("no context to keep the key for " + alias);
            key = appStorageKey(context, alias);
        }
        keys.put(alias, key);
    }

    static String encrypt(String alias, String plainText) throws GeneralSecurityException {
        if (plainText == null) return null;
        SecretKey key = keyFor(alias);
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_LENGTH_BITS, iv));
        byte[] cipherText = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[iv.length + cipherText.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(cipherText, 0, out, iv.length, cipherText.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    /**
     * Throws when the text was not encrypted with this alias's key (or is not Base64 at all).
     */
    static String decrypt(String alias, String encrypted) throws GeneralSecurityException {
        if (encrypted == null) return null;
        SecretKey key = keyFor(alias);
        byte[] in;
        try {
            in = Base64.decode(encrypted, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            throw new GeneralSecurityException("not an encrypted value", e);
        }
        if (in.length <= IV_LENGTH) throw new GeneralSecurityException("not an encrypted value");
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_LENGTH_BITS, in, 0, IV_LENGTH));
        byte[] plain = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
        return new String(plain, StandardCharsets.UTF_8);
    }

    private static synchronized SecretKey keyFor(String alias) throws GeneralSecurityException {
        SecretKey key = keys.get(alias);
        if (key == null) throw new GeneralSecurityException("no key created for " + alias);
        return key;
    }

    private static SecretKey androidKeyStoreKey(String alias) throws Exception {
        KeyStore keyStore = KeyStore.getInstance(ANDROID_KEYSTORE);
        keyStore.load(null);
        if (keyStore.containsAlias(alias)) {
            return (SecretKey) keyStore.getKey(alias, null);
        }
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEYSTORE);
        generator.init(new KeyGenParameterSpec.Builder(alias,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setRandomizedEncryptionRequired(false)
                .build());
        return generator.generateKey();
    }

    private static SecretKey appStorageKey(Context context, String alias) throws GeneralSecurityException {
        SharedPreferences prefs = context.getSharedPreferences(FALLBACK_PREFS, Context.MODE_PRIVATE);
        String stored = prefs.getString(alias, null);
        if (stored != null) {
            return new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
        }
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(256);
        SecretKey key = generator.generateKey();
        prefs.edit().putString(alias, Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP)).commit();
        return key;
    }
}
