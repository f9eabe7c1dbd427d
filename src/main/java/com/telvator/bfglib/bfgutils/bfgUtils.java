package com.telvator.bfglib.bfgutils;

import android.content.Context;

import com.telvator.bfglib.bfgManager;

/**
 * Looks up the app's resources by name.
 */
public class bfgUtils
{
	/**
	 * @return the id of the resource of that type and name, 0 when there is none
	 */
	public static int getResourceId(Context context, String type, String name)
	{
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static String getStringFromRes(String name)
	{
		Context context = bfgManager.getBaseContext();
		return context.getString(getResourceId(context, "string", name));
	}

	public static int getColorFromRes(String name)
	{
		Context context = bfgManager.getBaseContext();
		return context.getResources().getColor(getResourceId(context, "color", name));
	}
}
