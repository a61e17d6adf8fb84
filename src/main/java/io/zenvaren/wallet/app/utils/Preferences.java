/*
 * Gives static access to one private preferences file holding two values: whether the permission
 * notice was confirmed, and the push token. init must run first, since every accessor uses the
 * store it assigns.
 */
package io.zenvaren.wallet.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {

    private static final String PREF_NAME = "eac_preferences";
    private static final String KEY_PERMISSION_NOTICE = "permission_notice";
    private static final String KEY_PUSH_TOKEN = "push_token";

    private static SharedPreferences mPreferences;

    // EACApplication이 시작할 때 호출
    public static void init(Context context) {
        mPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getPermissionNotice() {
        return mPreferences.getBoolean(KEY_PERMISSION_NOTICE, false);
    }

    public static void setPermissionNotice(boolean confirmed) {
        // apply writes to disk asynchronously, but reads through this same instance see the new
        // value at once.
        mPreferences.edit().putBoolean(KEY_PERMISSION_NOTICE, confirmed).apply();
    }

    /**
     * An empty string until the push service has stored a token.
     */
    public static String getPushToken() {
        return mPreferences.getString(KEY_PUSH_TOKEN, "");
    }

    public static void setPushToken(String token) {
        mPreferences.edit().putString(KEY_PUSH_TOKEN, token).apply();
    }
}
