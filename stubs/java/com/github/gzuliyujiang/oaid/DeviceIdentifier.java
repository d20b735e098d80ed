/* Stand-in for the OAID library (com.github.gzuliyujiang.oaid): only the members this app calls. It reads the device's identifiers through Android; the OAID and GUID are the app's own id, created once and kept in its preferences. */
package com.github.gzuliyujiang.oaid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

public final class DeviceIdentifier {

    /** The IMEI where the app may read it, else "". */
    public static String getIMEI(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? manager.getImei() : manager.getDeviceId();
            return imei == null ? "" : imei;
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static String getOAID(Context context) {
        return getGUID(context);
    }

    public static synchronized String getGUID(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("device_identifier", Context.MODE_PRIVATE);
        String guid = preferences.getString("guid", null);
        if (guid == null) {
            guid = UUID.randomUUID().toString();
            preferences.edit().putString("guid", guid).apply();
        }
        return guid;
    }

    public static String getAndroidID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
