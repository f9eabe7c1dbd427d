/*
 * Keeps settings in two layers. load binds the shared preferences and reads the JSON asset into
 * fileValues; after that, get prefers a stored preference value and falls back to the file's
 * value. getString and getBoolean convert through toString, so a file string "true" reads as true.
 * set writes booleans as booleans and anything else as its string form, committing at once.
 * readFromJSON turns the JSON tree into Hashtables and lists by recursing through toHashtable and
 * toValue.
 */
package com.telvator.bfglib;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The library's settings: the values of the file bfg_settings.json in the app's assets, overridden
 * by values stored with set, which persist across starts.
 */
public class bfgSettings
{
	private static final String TAG = "bfgSettings";
	private static final String FILE_NAME = "bfg_settings.json";
	private static final String PREFERENCES = "bfgSettings";

	/**
	 * Starts empty, so get returns null for file keys until load succeeds. load replaces the table
	 * whole.
	 */
	private static Hashtable<String, Object> fileValues = new Hashtable<String, Object>();
	private static SharedPreferences stored;

	static void load(Context context)
	{
		stored = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		try
		{
			InputStream in = context.getAssets().open(FILE_NAME);
			// The "\\A" delimiter makes Scanner return the whole stream as one token. A file that
			// is not a JSON object yields the empty table passed as fallback.
			fileValues = readFromJSON(new Scanner(in, "UTF-8").useDelimiter("\\A").next(), new Hashtable<String, Object>());
			in.close();
		}
		catch (Exception e)
		{
			// Any failure here is only logged. stored was assigned first, so preferences still
			// work without the file.
			Log.e(TAG, "Error reading " + FILE_NAME, e);
		}
	}

	/**
	 * @return the stored value, else the file's, else null
	 */
	public static Object get(String key)
	{
		if (stored != null && stored.contains(key))
		{
			return stored.getAll().get(key);
		}
		return fileValues.get(key);
	}

	public static String getString(String key, String defaultValue)
	{
		Object value = get(key);
		return value == null ? defaultValue : value.toString();
	}

	public static boolean getBoolean(String key, boolean defaultValue)
	{
		Object value = get(key);
		// Boolean.parseBoolean gives true only for "true", ignoring case. For example, a number 1
		// in the file reads as false.
		return value == null ? defaultValue : Boolean.parseBoolean(value.toString());
	}

	static void set(String key, Object value)
	{
		if (value instanceof Boolean)
		{
			// commit writes synchronously, so the value is persisted when set returns.
			stored.edit().putBoolean(key, (Boolean) value).commit();
		}
		else
		{
			// String.valueOf turns a null value into the text "null", so a later get returns that
			// string rather than null.
			stored.edit().putString(key, String.valueOf(value)).commit();
		}
	}

	/**
	 * @return the JSON object's values (arrays as lists, objects as Hashtables), or the fallback
	 *         when the text is not a JSON object
	 */
	public static Hashtable<String, Object> readFromJSON(String json, Hashtable<String, Object> fallback)
	{
		try
		{
			return toHashtable(new JSONObject(json));
		}
		catch (Exception e)
		{
			return fallback;
		}
	}

	private static Hashtable<String, Object> toHashtable(JSONObject object) throws JSONException
	{
		Hashtable<String, Object> table = new Hashtable<String, Object>();
		for (Iterator<String> keys = object.keys(); keys.hasNext();)
		{
			String key = keys.next();
			// JSON null members are left out, so get returns null for them and the typed getters
			// fall back to their defaults.
			if (!object.isNull(key))
			{
				table.put(key, toValue(object.get(key)));
			}
		}
		return table;
	}

	private static Object toValue(Object value) throws JSONException
	{
		if (value instanceof JSONObject)
		{
			return toHashtable((JSONObject) value);
		}
		if (value instanceof JSONArray)
		{
			JSONArray array = (JSONArray) value;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++)
			{
				list.add(toValue(array.get(i)));
			}
			return list;
		}
		// Strings, numbers and booleans pass through as org.json gives them.
		return value;
	}
}
