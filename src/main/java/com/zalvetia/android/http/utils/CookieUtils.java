/*
 * Persists an HttpClient CookieStore in SharedPreferences and restores it. Cookie i is written
 * under the prefix key plus i: a boolean marker at the prefix itself, then name, value, an
 * optional expiry, domain, path and version under the prefix plus a field suffix. Loading walks i
 * upward from 0 and stops at the first missing marker, so saved entries must be numbered without
 * gaps. The Context overloads use a private preferences file with an empty key.
 */
package com.zalvetia.android.http.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

public final class CookieUtils {

    private CookieUtils() {
        throw new UnsupportedOperationException();
    }

    public static void saveCookieStore(Context context, CookieStore store) {
        saveCookieStore(context, DEFAULT_PREFERENCES_NAME, store);
    }

    public static void saveCookieStore(Context context, String name, CookieStore store) {
        saveCookieStore(context.getSharedPreferences(name, Context.MODE_PRIVATE), "", store);
    }

    public static void saveCookieStore(SharedPreferences storage, String key, CookieStore store) {
        SharedPreferences.Editor editor = storage.edit();
        // Clears every entry in the preferences, not only those under this key, so leftovers from
        // a longer earlier save cannot be read back. Cookies saved under other keys in the same
        // storage are removed too.
        editor.clear();
        int i = 0;
        for (Cookie cookie : store.getCookies()) {
            // With key "c", the first cookie uses prefix "c0": "c0" is set to true, and its fields
            // go under "c0name", "c0value" and so on. A null key counts as empty.
            String keyPrefix = String.format("%s%d", key == null ? "" : key, i++);
            editor.putBoolean(keyPrefix, true);
            editor.putString(keyPrefix + KEY_COOKIE_NAME, cookie.getName());
            editor.putString(keyPrefix + KEY_COOKIE_VALUE, cookie.getValue());
            // Expiry is written only for cookies that have one. Load uses contains to tell whether
            // an expiry entry exists.
            if (cookie.getExpiryDate() != null) {
                editor.putLong(keyPrefix + KEY_COOKIE_EXPIRY_DATE, cookie.getExpiryDate().getTime());
            }
            editor.putString(keyPrefix + KEY_COOKIE_DOMAIN, cookie.getDomain());
            editor.putString(keyPrefix + KEY_COOKIE_PATH, cookie.getPath());
            editor.putInt(keyPrefix + KEY_COOKIE_VERSION, cookie.getVersion());
        }
        editor.commit();
    }

    public static void loadCookieStore(Context context, CookieStore store) {
        loadCookieStore(context, DEFAULT_PREFERENCES_NAME, store);
    }

    public static void loadCookieStore(Context context, String name, CookieStore store) {
        loadCookieStore(context.getSharedPreferences(name, Context.MODE_PRIVATE), "", store);
    }

    public static void loadCookieStore(SharedPreferences storage, String key, CookieStore store) {
        // The store is cleared first, so after loading it holds only the saved cookies.
        store.clear();
        int i = 0;
        while (true) {
            String keyPrefix = String.format("%s%d", key == null ? "" : key, i++);
            if (!storage.getBoolean(keyPrefix, false)) {
                break;
            }
            String name = storage.getString(keyPrefix + KEY_COOKIE_NAME, null);
            String value = storage.getString(keyPrefix + KEY_COOKIE_VALUE, null);
            BasicClientCookie cookie = new BasicClientCookie(name, value);
            if (storage.contains(keyPrefix + KEY_COOKIE_EXPIRY_DATE)) {
                cookie.setExpiryDate(new Date(storage.getLong(keyPrefix + KEY_COOKIE_EXPIRY_DATE, 0)));
            }
            cookie.setDomain(storage.getString(keyPrefix + KEY_COOKIE_DOMAIN, null));
            cookie.setPath(storage.getString(keyPrefix + KEY_COOKIE_PATH, null));
            cookie.setVersion(storage.getInt(keyPrefix + KEY_COOKIE_VERSION, 0));
            store.addCookie(cookie);
        }
    }

    private static final String DEFAULT_PREFERENCES_NAME = "cookie-store.preferences";

    private static final String KEY_COOKIE_NAME = "name";
    private static final String KEY_COOKIE_VALUE = "value";
    private static final String KEY_COOKIE_EXPIRY_DATE = "expiry_date";
    private static final String KEY_COOKIE_DOMAIN = "domain";
    private static final String KEY_COOKIE_PATH = "path";
    private static final String KEY_COOKIE_VERSION = "version";

}
