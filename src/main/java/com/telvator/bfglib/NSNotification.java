package com.telvator.bfglib;

/**
 * A named notification with an optional object, posted through NSNotificationCenter.
 */
public class NSNotification
{
	private final String name;
	private final Object object;

	private NSNotification(String name, Object object)
	{
		this.name = name;
		this.object = object;
	}

	public static NSNotification notificationWithName(String name, Object object)
	{
		return new NSNotification(name, object);
	}

	public String getName()
	{
		return name;
	}

	public Object getObject()
	{
		return object;
	}
}
