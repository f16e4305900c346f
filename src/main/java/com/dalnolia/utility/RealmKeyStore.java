/*
 * Supplies a 64-byte key that survives restarts: the first call generates and stores it, and later
 * calls decode the stored copy.
 */
package com.dalnolia.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

/**
 * Hands out the app's database key: 64 random bytes made on first use and kept (Base64) in the
 * app's SharedPreferences, so the same key comes back every time.
 */
public class RealmKeyStore {

    private static final String PREFS = "realm_key_store";
    private static final String KEY = "realm_key";

    private Context context;

    public RealmKeyStore(Context context) {
        this.context = context;
    }

    public byte[] getRealmKey() {
        SharedPreferences preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String stored = preferences.getString(KEY, null);
        if (stored != null) {
            // A stored string that is not valid Base64 makes decode throw IllegalArgumentException
            // instead of producing a new key.
            return Base64.decode(stored, Base64.NO_WRAP);
        }
        byte[] key = new byte[64];
        new SecureRandom().nextBytes(key);
        // commit writes synchronously, so the key is persisted before it is returned.
        preferences.edit().putString(KEY, Base64.encodeToString(key, Base64.NO_WRAP)).commit();
        return key;
    }
}
