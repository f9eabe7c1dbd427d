package com.telvator.bfglib;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Delivers posted notifications on the main thread to the observers registered for their name: each
 * observer's public method named by its selector is called with the NSNotification.
 */
public class NSNotificationCenter
{
	private static final String TAG = "NSNotificationCenter";
	private static NSNotificationCenter defaultCenter;

	private static class Entry
	{
		final Object observer;
		final String selector;
		final String name;
		final Object sender;

		Entry(Object observer, String selector, String name, Object sender)
		{
			this.observer = observer;
			this.selector = selector;
			this.name = name;
			this.sender = sender;
		}
	}

	private final List<Entry> entries = new ArrayList<Entry>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized NSNotificationCenter defaultCenter()
	{
		if (defaultCenter == null)
		{
			defaultCenter = new NSNotificationCenter();
		}
		return defaultCenter;
	}

	/**
	 * @param sender when not null, only notifications whose object is this sender are delivered
	 */
	public synchronized void addObserver(Object observer, String selector, String name, Object sender)
	{
		entries.add(new Entry(observer, selector, name, sender));
	}

	public synchronized void removeObserver(Object observer)
	{
		for (int i = entries.size() - 1; i >= 0; i--)
		{
			if (entries.get(i).observer == observer)
			{
				entries.remove(i);
			}
		}
	}

	/**
	 * Delivers the notification on the main thread after delay milliseconds, to the observers
	 * registered at that time. An observer that throws is logged; the others still get it.
	 */
	public void postNotification(final NSNotification notification, int delay)
	{
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				List<Entry> targets = new ArrayList<Entry>();
				synchronized (NSNotificationCenter.this)
				{
					for (Entry entry : entries)
					{
						if (entry.name.equals(notification.getName())
								&& (entry.sender == null || entry.sender == notification.getObject()))
						{
							targets.add(entry);
						}
					}
				}
				for (Entry entry : targets)
				{
					try
					{
						entry.observer.getClass().getMethod(entry.selector, NSNotification.class).invoke(entry.observer, notification);
					}
					catch (Exception e)
					{
						Log.e(TAG, "Observer " + entry.observer.getClass().getName() + "." + entry.selector + " failed for " + notification.getName(), e);
					}
				}
			}
		}, delay);
	}
}
