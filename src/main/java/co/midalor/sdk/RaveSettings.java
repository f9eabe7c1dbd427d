/*
 * Keeps the SDK's settings as strings in one static map: load fills it from a JSON asset, get
 * reads a key and set overrides one. Values are stored as their string form, so a JSON true is
 * later read as "true" by MidaLor.isOfflineMode. A missing or unreadable file is only logged.
 */
package co.midalor.sdk;

import android.content.Context;

import co.midalor.util.logger.RaveLog;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * The social SDK's settings, read from the file rave_settings.json in the app's assets.
 */
public class RaveSettings {
    private static final String TAG = "RaveSettings";
    private static final String FILE_NAME = "rave_settings.json";

    public static class General {
        public static final String ServerURL = "RaveSettings.General.ServerURL";
        public static final String OfflineMode = "RaveSettings.General.OfflineMode";
    }

    public static class Facebook {
        public static final String ApplicationId = "RaveSettings.Facebook.ApplicationId";
        public static final String ReadPermissions = "RaveSettings.Facebook.ReadPermissions";
    }

    /**
     * Shared by every caller and not synchronized. load adds to it without clearing it, so a key
     * that is absent from the file keeps any value set earlier.
     */
    private static final Map<String, String> values = new HashMap<String, String>();

    public static void load(Context context) {
        try {
            InputStream in = context.getAssets().open(FILE_NAME);
            // The "\\A" delimiter makes next() return the whole stream as one token. An empty file
            // makes next() throw, and that is logged like any other failure.
            JSONObject json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            in.close();
            for (Iterator<String> keys = json.keys(); keys.hasNext();) {
                String key = keys.next();
                // Keys stored before a failure later in the loop stay in the map.
                values.put(key, json.getString(key));
            }
        } catch (Exception e) {
            RaveLog.e(TAG, "Error reading " + FILE_NAME, e);
        }
    }

    /**
     * @return the setting, or null when it is not set
     */
    public static String get(String key) {
        return values.get(key);
    }

    public static void set(String key, String value) {
        values.put(key, value);
    }
}
