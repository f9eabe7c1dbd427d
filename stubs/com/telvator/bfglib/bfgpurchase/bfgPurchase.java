package com.telvator.bfglib.bfgpurchase;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.telvator.bfglib.NSNotification;
import com.telvator.bfglib.NSNotificationCenter;
import com.telvator.bfglib.bfgSettings;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

/**
 * STAND-IN for the library's billing, whose app stores (Google Play, Amazon) are not part of this
 * source. It answers as a store where nothing was paid: only a test's own call to setOwnedForTest
 * makes a SKU owned. Every answer is posted as the library's purchase notifications, whose object
 * is the SKU.
 */
public abstract class bfgPurchase
{
	private static final String TAG = "bfgPurchase";
	private static bfgPurchase sInstance;

	private final Hashtable<String, Hashtable<String, Object>> productInformation = new Hashtable<String, Hashtable<String, Object>>();
	private final Set<String> activePurchases = new HashSet<String>();
	private final Set<String> ownedSkus = new HashSet<String>();

	/**
	 * bfgPurchaseAmazon when the app_store setting is "amazon", else bfgPurchaseGoogle.
	 */
	public static synchronized bfgPurchase sharedInstance()
	{
		if (sInstance == null)
		{
			sInstance = bfgSettings.getString("app_store", "google").equalsIgnoreCase("amazon") ? new bfgPurchaseAmazon() : new bfgPurchaseGoogle();
		}
		return sInstance;
	}

	public abstract String getAppstoreName();

	/** For tests only: the store reports the SKU as paid for. */
	public void setOwnedForTest(String sku)
	{
		ownedSkus.add(sku);
	}

	protected void post(String name, String sku)
	{
		Log.d(TAG, getAppstoreName() + ": " + name + " " + sku);
		NSNotificationCenter.defaultCenter().postNotification(NSNotification.notificationWithName(name, sku), 0);
	}

	public void setupService(Activity activity)
	{
		post("NOTIFICATION_BILLING_INITIALIZE_SUCCEEDED", null);
	}

	public boolean startUsingService()
	{
		return true;
	}

	public void resumeUsingService()
	{
	}

	public void stopUsingService()
	{
	}

	public void cleanupService()
	{
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent data)
	{
	}

	/**
	 * Only the product that iap_default_product_id names is in the store.
	 */
	public boolean acquireProductInformation(String sku)
	{
		if (sku == null || !sku.equals(bfgSettings.getString("iap_default_product_id", null)))
		{
			post("NOTIFICATION_PURCHASE_PRODUCTINFORMATION_FAILED", sku);
			return false;
		}
		Hashtable<String, Object> information = new Hashtable<String, Object>();
		information.put("productId", sku);
		information.put("title", "Full version");
		information.put("price", "$4.99");
		productInformation.put(sku, information);
		post("NOTIFICATION_PURCHASE_PRODUCTINFORMATION", sku);
		return true;
	}

	public Hashtable<String, Object> productInformation(String sku)
	{
		return sku == null ? null : productInformation.get(sku);
	}

	public boolean isPurchaseActive(String sku)
	{
		return activePurchases.contains(sku);
	}

	public boolean canStartPurchase(String sku)
	{
		return productInformation(sku) != null && !isPurchaseActive(sku);
	}

	/**
	 * Unpaid: the purchase fails, unless a test made the SKU owned.
	 */
	public boolean beginPurchase(String sku)
	{
		if (ownedSkus.contains(sku))
		{
			activePurchases.add(sku);
			post("NOTIFICATION_PURCHASE_ASKUSER", sku);
		}
		else
		{
			post("NOTIFICATION_PURCHASE_FAILED", sku);
		}
		return true;
	}

	public void completePurchase(String sku)
	{
		post("NOTIFICATION_PURCHASE_SUCCEEDED", sku);
	}

	public void finishPurchase(String sku)
	{
		activePurchases.remove(sku);
	}

	public void restorePurchase(String sku)
	{
		if (ownedSkus.contains(sku))
		{
			post("NOTIFICATION_RESTORE_SUCCEEDED", sku);
		}
		post("NOTIFICATION_RESTORE_COMPLETED", sku);
	}

	public void consumePurchase(String sku)
	{
		post(ownedSkus.remove(sku) ? "NOTIFICATION_PURCHASE_CONSUMPTION_SUCCEEDED" : "NOTIFICATION_PURCHASE_CONSUMPTION_FAILED", sku);
	}
}
