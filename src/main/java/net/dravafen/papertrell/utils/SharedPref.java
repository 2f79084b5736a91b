/*
 * Wraps three Android preference files: one for bookshelf flags and strings keyed by the
 * BookShelfSharedPrefKeys enum, one general store keyed by free strings, and one for subscription
 * status and dates. Each file is opened lazily by its getter and cached in a static field, so
 * later calls reuse the instance opened with the first Context passed in. Every setter writes
 * through commit, which saves to disk synchronously before returning.
 */
package net.dravafen.papertrell.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPref {
    public static String MA06_INSTANCE_ID_KEY = "MA06_INSTANCE_ID";
    private static final String SHARED_PREF_BOOKSHELF_KEY = "papertrell.pref.custombookshelf";
    private static final String SHARED_PREF_PAPERTRELL_KEY = "papertrell.pref";
    private static final String SHARED_PREF_SUBSCRIPTION_KEY = "SubscriptionSharedPref";
    /**
     * These cached stores stay null until their getter first runs; isNotchPresent reads the
     * bookshelf one directly.
     */
    private static SharedPreferences sharedPrefCustomBookShelf = null;
    private static SharedPreferences sharedPrefPapertrell = null;
    private static SharedPreferences sharedPrefSubscription = null;

    /**
     * Each constant carries the literal key stored in the bookshelf file, so renaming a constant
     * keeps saved values but changing its string orphans them.
     */
    public enum BookShelfSharedPrefKeys {
        IS_NOTCH_PRESENT("isNotchPresent"),
        IS_FIRST_TIME("isFirstTimeUser"),
        BOOKSHELF_ID("bookShelfID"),
        BOOKSHELF_NAME("bookShelfName"),
        BOOK_EXTRACTED_STATE("bookExtractedState"),
        LIBRARY_TAB_STATE("libraryCurrentTab");

        private String key;

        BookShelfSharedPrefKeys(String key) {
            this.key = key;
        }

        public String getKey() {
            return this.key;
        }
    }

    public static SharedPreferences getBookShelfSharedPref(Context mContext) {
        if (sharedPrefCustomBookShelf == null) {
            // Mode 0 is private mode, so only this app can read the file.
            sharedPrefCustomBookShelf = mContext.getSharedPreferences(SHARED_PREF_BOOKSHELF_KEY, 0);
        }
        return sharedPrefCustomBookShelf;
    }

    /**
     * Tells whether the key has been stored at all and ignores its value, so a saved false still
     * returns true. It reads the cached field without the getter, so getBookShelfSharedPref must
     * have run earlier in the process.
     */
    public static boolean isNotchPresent(BookShelfSharedPrefKeys key) {
        return sharedPrefCustomBookShelf.contains(key.getKey());
    }

    public static SharedPreferences getSharedPrefPapertrell(Context mContext) {
        if (sharedPrefPapertrell == null) {
            sharedPrefPapertrell = mContext.getSharedPreferences(SHARED_PREF_PAPERTRELL_KEY, 0);
        }
        return sharedPrefPapertrell;
    }

    /**
     * The boolean and String overloads write to the same file under the same key string, so
     * reading a key back with the other type's getter fails inside SharedPreferences.
     */
    public static void setValueBookShelf(Context mContext, BookShelfSharedPrefKeys key, boolean value) {
        SharedPreferences.Editor mEditor = getBookShelfSharedPref(mContext).edit();
        mEditor.putBoolean(key.getKey(), value);
        mEditor.commit();
    }

    public static void setValuePapertrell(Context mContext, String key, String value) {
        SharedPreferences.Editor mEditor = getSharedPrefPapertrell(mContext).edit();
        mEditor.putString(key, value);
        mEditor.commit();
    }

    public static void setValueBookShelf(Context mContext, BookShelfSharedPrefKeys key, String value) {
        SharedPreferences.Editor mEditor = getBookShelfSharedPref(mContext).edit();
        mEditor.putString(key.getKey(), value);
        mEditor.commit();
    }

    /**
     * Returns defaultvalue when the key has never been written.
     */
    public static boolean getValueBookShelf(Context mContext, BookShelfSharedPrefKeys key, boolean defaultvalue) {
        return getBookShelfSharedPref(mContext).getBoolean(key.getKey(), defaultvalue);
    }

    public static String getValuePapertrell(Context mContext, String key, String defaultvalue) {
        return getSharedPrefPapertrell(mContext).getString(key, defaultvalue);
    }

    public static String getValueBookShelf(Context mContext, BookShelfSharedPrefKeys key, String defaultvalue) {
        return getBookShelfSharedPref(mContext).getString(key.getKey(), defaultvalue);
    }

    private static SharedPreferences getSubsSharedPref(Context mContext) {
        if (sharedPrefSubscription == null) {
            sharedPrefSubscription = mContext.getSharedPreferences(SHARED_PREF_SUBSCRIPTION_KEY, 0);
        }
        return sharedPrefSubscription;
    }

    /**
     * Stored as an int under "save_SubscriptionStaus". getSubscriptionStatusPref returns 0 when
     * nothing is saved, so a stored 0 and a missing value read the same.
     */
    public static void saveSubscriptionStatusPref(Context mContext, int arrResult) {
        SharedPreferences.Editor editor = getSubsSharedPref(mContext).edit();
        editor.putInt("save_SubscriptionStaus", arrResult);
        editor.commit();
    }

    public static int getSubscriptionStatusPref(Context mContext) {
        return getSubsSharedPref(mContext).getInt("save_SubscriptionStaus", 0);
    }

    /**
     * Dates are kept as the caller's strings without parsing, and both date getters return an
     * empty string when nothing is saved.
     */
    public static void saveSubscriptionExpiryDatePref(Context mContext, String expiryDate) {
        SharedPreferences.Editor editor = getSubsSharedPref(mContext).edit();
        editor.putString("save_SubscriptionExpiryDate", expiryDate);
        editor.commit();
    }

    public static String getSubscriptionExpiryDatePref(Context mContext) {
        return getSubsSharedPref(mContext).getString("save_SubscriptionExpiryDate", "");
    }

    public static void saveSubscriptionStartDatePref(Context mContext, String startDate) {
        SharedPreferences.Editor editor = getSubsSharedPref(mContext).edit();
        editor.putString("save_SubscriptionStartDate", startDate);
        editor.commit();
    }

    public static String getSubscriptionStartDatePref(Context mContext) {
        return getSubsSharedPref(mContext).getString("save_SubscriptionStartDate", "");
    }

    /**
     * Removes every key in the subscription file, including the status and both dates, and leaves
     * the other two stores untouched.
     */
    public static void clearSubscriptionInfo(Context mContext) {
        getSubsSharedPref(mContext).edit().clear().commit();
    }
}
