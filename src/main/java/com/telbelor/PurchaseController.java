/*
 * Wraps the shared bfgPurchase service in a singleton that drives one "buy wall" product and keeps
 * a local purchase count for each product in activity preferences. setupService must run first: it
 * stores the activity, fills the SKU lists and opens the preferences that every inventory method
 * reads. The flow is driven by notifications. When billing init succeeds, product information is
 * requested; when that arrives, a restore is requested; and the restore handlers bring the stored
 * count into line with what the store reported. Purchases made through buy or a promotion come
 * back through the succeeded and failed handlers, which update the count and report the result to
 * the game.
 */
package com.telbelor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.telvator.bfglib.NSNotification;
import com.telvator.bfglib.NSNotificationCenter;
import com.telvator.bfglib.bfgManager;
import com.telvator.bfglib.bfgSettings;
import com.telvator.bfglib.bfgpurchase.bfgPurchase;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

public class PurchaseController
{
	private static final String TAG = "PurchaseController";

	private static PurchaseController instance = null;
	
	private Activity _activity;
	
	/**
	 * Evaluated when the class is first loaded, so bfgManager's base context must already exist by
	 * then.
	 */
	public static String _sku_prefix = bfgManager.getBaseContext().getPackageName() + ".";
	private static List<String> _skus = null;
	public static List<String> _consumable_skus = null;
	public static List<String> _nonconsumable_skus = null;

	/**
	 * Static, unlike the billing flags below, so their values are shared across the single
	 * instance and any static use.
	 */
	private static boolean _user_triggered_purchase = false;
	/**
	 * Set by a successful restore of the buy wall SKU or by any purchase success, and cleared at
	 * the start of each restore. isBuyWallPurchased counts it as ownership even before the stored
	 * count changes.
	 */
	private static boolean _buy_wall_sku_restored = false;
	
	private boolean _billing_initialize_succeeded = false;
	/**
	 * Holds a state-update request until billing is ready. updatePurchaseState clears it before
	 * fetching, so one request leads to at most one fetch.
	 */
	private boolean _purchase_state_update_requested = false;
	
	/**
	 * Both are null until initializeInventory runs, so the inventory methods throw a
	 * NullPointerException if they are called before setupService.
	 */
	private static SharedPreferences _shared_preferences;
	private static SharedPreferences.Editor _preferences_editor;
	
	/**
	 * The lazy creation is synchronized so that two threads cannot each build an instance and
	 * register observers twice.
	 */
	synchronized public static PurchaseController getInstance()
	{
        if (instance == null)
            instance = new PurchaseController();
        return instance;
	}
	
	private PurchaseController() 
	{
		Log.d(TAG, "PurchaseController create instance");

		//Register for purchase notifications.
    	if(!bfgManager.isInitialized()) 
    	{
    		Log.e(TAG, "bfgManager not initialized.  Finishing.");
    	}
    	else
    	{
    		// The second argument names the handler method on this class that the notification
    		// center invokes, so those names and the methods below must stay in step.
    		NSNotificationCenter.defaultCenter().addObserver(this, "notification_billing_init_succeeded", "NOTIFICATION_BILLING_INITIALIZE_SUCCEEDED", null);
    		NSNotificationCenter.defaultCenter().addObserver(this, "notification_billing_init_failed", "NOTIFICATION_BILLING_INITIALIZE_FAILED", null);
    		NSNotificationCenter.defaultCenter().addObserver(this, "notification_productinformation", "NOTIFICATION_PURCHASE_PRODUCTINFORMATION", null);
    		NSNotificationCenter.defaultCenter().addObserver(this, "notification_productinformation_failed", "NOTIFICATION_PURCHASE_PRODUCTINFORMATION_FAILED", null);
    		
    		NSNotificationCenter.defaultCenter().addObserver(this, "notification_askuser", "NOTIFICATION_PURCHASE_ASKUSER", null);
    		NSNotificationCenter.defaultCenter().addObserver(this, "notification_purchase_succeeded", "NOTIFICATION_PURCHASE_SUCCEEDED", null);
    		NSNotificationCenter.defaultCenter().addObserver(this, "notification_purchase_failed", "NOTIFICATION_PURCHASE_FAILED", null);
    		NSNotificationCenter.defaultCenter().addObserver(this, "notification_restore_succeeded", "NOTIFICATION_RESTORE_SUCCEEDED", null);
    		NSNotificationCenter.defaultCenter().addObserver(this, "notification_restore_failed", "NOTIFICATION_RESTORE_FAILED", null);
    		NSNotificationCenter.defaultCenter().addObserver(this, "notification_restore_completed", "NOTIFICATION_RESTORE_COMPLETED", null);
    		NSNotificationCenter.defaultCenter().addObserver(this, "notification_playhaven_virtual_good_promotion", "BFG_NOTIFICATION_PLACEMENT_CONTENT_START_PURCHASE", null);
    		NSNotificationCenter.defaultCenter().addObserver(this, "notification_get_user_id_succeeded", "NOTIFICATION_PURCHASE_GETUSERID_SUCCEEDED", null);
    		
    		NSNotificationCenter.defaultCenter().addObserver(this, "notification_consume_succeeded", "NOTIFICATION_PURCHASE_CONSUMPTION_SUCCEEDED", null);
    		NSNotificationCenter.defaultCenter().addObserver(this, "notification_consume_failed", "NOTIFICATION_PURCHASE_CONSUMPTION_FAILED", null);
    		
    		NSNotificationCenter.defaultCenter().addObserver(this, "notification_purchase_revorked", "NOTIFICATION_PURCHASE_REVOKED", null);
    		NSNotificationCenter.defaultCenter().addObserver(this, "notification_purchase_cancelled", "NOTIFICATION_PURCHASE_CANCELLED", null);
    		
    	}
	}
	
	public final void stopUsingService()
	{
	    Log.d(TAG, "Call: stopUsingService");
    	bfgPurchase.sharedInstance().stopUsingService();
	}
	
	public final boolean updateProductInfo()
	{	
		// Returns false and does nothing until the billing-init-succeeded notification has
		// arrived.
		if(!_billing_initialize_succeeded) return false;
		
		Log.i(TAG, "Call: updateProductInfo sID = " + getInstance().getBuyWallSku());
		getInstance().processGetInfo();
		return true;
	}
	
	public final void pauseUsingService()
	{
	    Log.d(TAG, "Call: pauseUsingService");
    	bfgPurchase.sharedInstance().stopUsingService();
	}
	
	public final void handleActivityResult(int requestCode, int resultCode, Intent intent)
	{
		Log.i(TAG, "handleActivityResult requestCode = " + requestCode + "; resultCode = " + resultCode);
		
		try 
		{
			bfgPurchase.sharedInstance().handleActivityResult(requestCode, resultCode, intent);
		} 
		catch (Exception e) 
		{
			Log.e(TAG, "handleActivityResult: " + e.getMessage());
		}
	}
	
	public final void resumeUsingService()
	{
	    Log.d(TAG, "Call: resumeUsingService");
    	bfgPurchase.sharedInstance().resumeUsingService();
	}
	
	public final void startUsingService()
	{
		Log.d(TAG, "Call: startUsingService");
    	if (!bfgPurchase.sharedInstance().startUsingService())
        {
    		Log.e(TAG, "startUsingService is failed");
            return;
        }	
	}

	public final Hashtable<String, Object> getProductInfo(String sID)
	{
    	return bfgPurchase.sharedInstance().productInformation(sID);
	}
	
	/**
	 * The lists passed in are not used. The consumable list is left empty, and the nonconsumable
	 * list gets only the default product id from settings, which then becomes the buy wall SKU.
	 */
	public final void setupService(Activity activity, List<String> consumable_skus, List<String> nonconsumable_skus)
	{
		_activity = activity;
		bfgPurchase.sharedInstance().setupService(activity);
    	Log.d(TAG, " - onCreate: setupService -> _sku_prefix = " + _sku_prefix);

    	// Fresh lists on each call, so calling setupService again drops any SKUs added in between.
    	_consumable_skus = new ArrayList<String>();
    	_nonconsumable_skus = new ArrayList<String>();

    	_nonconsumable_skus.add(bfgSettings.get("iap_default_product_id").toString());
    	Log.d(TAG, "_nonconsumable_skus:" + _nonconsumable_skus.get(0));
		initializeInventory();
	}
	
	public String getBuyWallSku()
	{
		// Throws if setupService has not yet created the list. An empty list yields the empty
		// string as the SKU.
		if(_nonconsumable_skus.size() == 0) return "";
		
		return _nonconsumable_skus.get(0);
	}
	
	public final void cleanupService()
	{
	    Log.d(TAG, "Call: cleanupService");
    	bfgPurchase.sharedInstance().cleanupService();
	}
	
	
	private List<String> getMergedSKUs()
	{
		List<String> total_skus = new ArrayList<String>();

		for(String item : _consumable_skus) 
		{ 
			total_skus.add(item); 
		}

		for(String item : _nonconsumable_skus) 
		{ 
			total_skus.add(item); 
		}
		
		return total_skus;
	}
	
	private void initializeInventory()
	{
		_skus = new ArrayList<String>();
		
		// Nonconsumables go first, matching the order that getBuyWallSku relies on for the first
		// entry.
		_skus.addAll(_nonconsumable_skus);
		_skus.addAll(_consumable_skus);
		
		// These preferences are scoped to the parent activity, so counts stored from a different
		// activity are not seen here.
		_shared_preferences = bfgManager.getParentViewController().getPreferences(Context.MODE_PRIVATE);
		_preferences_editor = _shared_preferences.edit();
		
		Log.d(TAG, "initializeInventory end");
	}
	
	public void incrementInventoryCount(String product_id)
	{
		Log.i(TAG, "incrementInventoryCount sku = " + product_id);
		// The key is lowercased with the default locale. For example, "Com.App.Unlock" with no
		// stored value is saved as "com.app.unlock" = 1.
		String pid = product_id.toLowerCase(Locale.getDefault());
		int count = _shared_preferences.getInt(pid, 0);
		Log.i(TAG, "incrementInventoryCount sku = " + pid + "; count = " + count);
		
		_preferences_editor.putInt(pid, ++count);
		// commit writes synchronously, so the new count is on disk before the purchase result is
		// reported.
		_preferences_editor.commit();

        Log.d(TAG, "incrementInventoryCount end");
	}
	
	public void decrementInventoryCount(String product_id)
	{
		Log.i(TAG, "decrementInventoryCount sku = " + product_id);
		String pid = product_id.toLowerCase(Locale.getDefault());
		int count = _shared_preferences.getInt(pid, 0);
		Log.i(TAG, "decrementInventoryCount sku = " + pid + "; count = " + count);
		
		// Counts never go below zero: a stored 0 stays 0 and no write happens.
		if(count > 0)
		{
			_preferences_editor.putInt(pid, --count);
			_preferences_editor.commit();
		}
		
		Log.d(TAG, "decrementInventoryCount end");
	}
	
	/**
	 * Reads the key exactly as passed, with no lowercasing, so callers must pass the form that
	 * increment and decrement store under.
	 */
	public int getPurchasedCount(String product_id)
	{
		return _shared_preferences.getInt(product_id, 0);
	}
	
	public final void consumeAllPurchases()
	{
		// With the list that setupService builds, this is empty and the method returns at once.
		if(_consumable_skus.size() == 0) return;
		
		Log.i(TAG, "consumeAllPurchases ");
		bfgManager.getParentViewController().runOnUiThread(new Runnable()
		{
			public void run() 
			{
				for(String sku : _consumable_skus)
				{
					bfgPurchase.sharedInstance().consumePurchase(sku);
				}
			}
		});
	}
	
	public void processGetInfo()
	{
		if(!_billing_initialize_succeeded) 
		{
			Log.e(TAG, "processGetInfo _billing_initialize_succeeded:" + _billing_initialize_succeeded);
			return;
		}
		
		// Being offline is only logged. The product information request below is still sent.
		boolean online = bfgManager.sharedInstance().checkForInternetConnection(true);
    	if(!online)
    	{
    		Log.e(TAG, "processGetInfo online:" + online);
    	}
    	
    	// Read on the calling thread and captured as final, so the UI-thread task asks for the SKU
    	// that was current when this ran.
    	final String sID = getInstance().getBuyWallSku();
		Log.i(TAG, "processGetInfo acquireProductInformation  sID = " + sID);
		bfgManager.getParentViewController().runOnUiThread(new Runnable()
		{
			public void run() 
			{
				Log.i(TAG, "Call: acquireProductInformation runOnUiThread");
				bfgPurchase.sharedInstance().acquireProductInformation(sID);
			}
		});
	}
	
	public static boolean isStoreGoogle()
	{
		return bfgPurchase.sharedInstance().getAppstoreName().equalsIgnoreCase("Google");
	}
	
	public static String getStoreName()
	{
		return bfgPurchase.sharedInstance().getAppstoreName();
	}
	
	public void buy(String productid)
	{
    	Log.i(TAG, "buy productid = " + productid);
		
    	// Set before the UI-thread task is posted. The purchase succeeded and failed handlers
    	// clear it again.
    	_user_triggered_purchase = true;
		
		final String pid = productid;
		
		bfgManager.getParentViewController().runOnUiThread(new Runnable()
		{
			public void run() 
			{
				Log.d(TAG, "buy::runOnUiThread productid = " + pid);
		    	// The outcome of a started purchase arrives later through the askuser, succeeded
		    	// or failed notifications, not through this call.
		    	if (bfgPurchase.sharedInstance().canStartPurchase(pid))
		    	{
		    		if(!bfgPurchase.sharedInstance().beginPurchase(pid))
		    		{
		    			Log.e(TAG, "beginPurchase: failed to start!");
		    		}
		    	}
		    	else
		    	{
		    		Log.e(TAG, "beginPurchase: can't start purchase!");
		    	}
			}
		});
	}
	
	public boolean isBuyWallPurchased()
	{
		boolean buywall_purchased = true;
		// Either signal is enough. For example, with the flag false and a stored count of 1 the
		// result is true, and with the flag false and a count of 0 it is false.
		if(_buy_wall_sku_restored || getPurchasedCount(getBuyWallSku()) > 0)
			buywall_purchased = true;
		else
			buywall_purchased = false;
		
		return buywall_purchased;
	}
	
	public void restoreBuyWallPurchase()
	{
		if(!_billing_initialize_succeeded) return;
		
		Log.d(TAG, "Restore buy wall Purchase");
		// Cleared first so that only a restore notification arriving after this request can set it
		// again.
		_buy_wall_sku_restored = false;
		
		if(bfgPurchase.sharedInstance() != null)
		{
			String sID = getBuyWallSku();
			Log.d(TAG, "Restore Purchase for sID = " + sID);
			
			Log.d(TAG, "acquireProductInformation");
			// A restore is sent only when the product lookup call reports success. Otherwise only
			// an error is logged.
			if(!bfgPurchase.sharedInstance().acquireProductInformation(sID))
			{
				Log.e(TAG, "Can't find Bay wall (Unlock game) in app store");
			}
			else
			{
				bfgPurchase.sharedInstance().restorePurchase(sID);
				Log.d(TAG, "Restore BuyWall Purchase request sended" + sID);
			}
		}
	}
	
	public void restorePurchase()
	{
		if(!_billing_initialize_succeeded) return;
		
		Log.d(TAG, "restorePurchase");
		// The results come back through notification_restore_succeeded and
		// notification_restore_completed, which set the flag and adjust the stored count.
		_buy_wall_sku_restored = false;
		
		String sID = getBuyWallSku();
		Log.d(TAG, "restorePurchase for google sID = " + sID);
		
		bfgPurchase.sharedInstance().restorePurchase(sID);
	}
	
	
	public void purchaseFailedDialog()
	{
		AlertDialogBuilder.operationFailedDialog(_activity, Callback.getStringById("str_inapp_purchase"), 
			      Callback.getStringById("str_purchase_failed"), Callback.getStringById("common_cancel"));
	}
	
	public void requestPurchaseStateUpdate()
	{
    	Log.i(TAG, "RequestPurchaseStateUpdate");
    	_purchase_state_update_requested = true;
    	updatePurchaseState();
	}
	
	public void updatePurchaseState() 
	{
		Log.i(TAG, "UpdatePurchaseState _billing_initialize_succeeded = " + _billing_initialize_succeeded
				 + "; _purchase_state_update_requested = " + _purchase_state_update_requested);
		// Both conditions must hold. A request made before billing is ready stays pending until
		// this method is called again after init succeeds.
		if (_billing_initialize_succeeded && _purchase_state_update_requested)
		{
			// Cleared before the online check, so a request made while offline is dropped rather
			// than retried.
			_purchase_state_update_requested = false;
			Log.i(TAG, "UpdatePurchaseState _billing_initialize_succeeded....");
			
			boolean online = bfgManager.sharedInstance().checkForInternetConnection(true);
			if (!online)
			{
				Log.i(TAG, "UpdatePurchaseState online:" + online);
			}
			else
				getInstance().processGetInfo();
		}
	}
	
	//Notification handlers.

	public void notification_application_resumed(NSNotification notification)
	{
		Log.i(TAG, "Call: Notification application resumed.");
		bfgPurchase.sharedInstance().resumeUsingService();
	}

	/**
	 * Starts the chain: product info is fetched, its notification triggers a restore, and the
	 * restore handlers settle the buy wall count.
	 */
	public void notification_billing_init_succeeded(NSNotification notification) 
	{
    	Log.i(TAG, "Call: Notification billing init succeeded.");
    	_billing_initialize_succeeded = true;
    	
    	// Posted to the UI thread, where updateProductInfo sees the flag already true and calls
    	// processGetInfo.
    	bfgManager.getParentViewController().runOnUiThread(new Runnable()
		{
			public void run() 
			{
				updateProductInfo();
			}
		});
	}
	
	public void notification_billing_init_failed(NSNotification notification) 
	{
    	Log.e(TAG, "Call: Notification billing init failed.");
    	_billing_initialize_succeeded = false;
	}
	public void notification_productinformation(NSNotification notification) 
	{
    	Log.i(TAG, "Call: Notification product information");
    	
    	// Reset before the restore below, so the restore handlers start from a not-restored state.
    	_buy_wall_sku_restored = false;
    	bfgPurchase.sharedInstance().productInformation(getBuyWallSku());
    	
    	 // Skips the restore when there is no buy wall SKU to check.
    	 if (_nonconsumable_skus.size() != 0)
    		 getInstance().restorePurchase();
    	
    	Log.i(TAG, "Call: productInformation");
	}
	
	public void notification_productinformation_failed(NSNotification notification) 
	{
		Log.e(TAG, "Call: Notification product information failed");
	}
	
	public void notification_get_user_id_succeeded(NSNotification notification)
	{
		Log.d(TAG, "Call: Notification get user id succeeded.");
    	_buy_wall_sku_restored = false;
    	
	}

	public void notification_askuser(final NSNotification notification) 
	{ 
		Log.d(TAG, "Call: Notification askuser..");
		
    	bfgManager.getParentViewController().runOnUiThread(new Runnable()
		{
			public void run() 
			{
				// The notification object is expected to be the product id String, which is passed
				// straight to completePurchase.
				String sID = (String)notification.getObject();
				Log.d(TAG, "Call: Notification askuser::runOnUiThread sID = " + sID);
				bfgPurchase.sharedInstance().completePurchase(sID);
			}
		});
	}
	
	public void notification_purchase_succeeded(NSNotification notification) 
	{ 
		Log.d(TAG, "Purchase Succeeded.");
		// Retrieve the product ID from the notification.
        final String productId = (String)notification.getObject();

        // Prepare to continue, and reset the attempted sale flag.
        _user_triggered_purchase = false;

        {
	    	Log.d(TAG, "Call: Purchase Succeeded _buy_wall_sku_restored = " + _buy_wall_sku_restored);
        	// Set for any product id, not just the buy wall SKU, so after any successful purchase
        	// isBuyWallPurchased reports true.
        	_buy_wall_sku_restored = true;
        	
        	Log.d(TAG, "Call: Purchase Succeeded end _buy_wall_sku_restored = " + _buy_wall_sku_restored);
        }

        // Finish the purchase.  This method may fail, in which case the error is only logged.
    	bfgManager.getParentViewController().runOnUiThread(new Runnable()
		{
			public void run() 
			{
                // If finishing fails, the error is caught and the count is still incremented and
                // the success still reported to the game.
                try 
                {
                	Log.d(TAG, "onPurchaseSucceeded: finish " + productId);
                    bfgPurchase.sharedInstance().finishPurchase(productId);
                } 
                catch (Exception e) 
                {
                	Log.d(TAG, "onPurchaseSucceeded: can't finish purchase");
                }
                
                incrementInventoryCount(productId);
                GameBridge.purchaseResult(true, productId);
                
                Callback.fullHideWait();
			}
		});
	}
	
	public void notification_purchase_failed(NSNotification notification) 
	{ 
		Log.e(TAG, "Purchase Failed. product id: " + (String)notification.getObject());
		
		if(_user_triggered_purchase)
		{
		}
        _user_triggered_purchase = false;
        
        Callback.fullHideWait();
	}
	public void notification_restore_succeeded(NSNotification notification) 
	{ 
		Log.d(TAG, "Call: Notification restore succeeded.");
		
		// With no buy wall SKU there is nothing to compare against, so no result is reported and
		// the wait screen is not hidden here.
		if (_nonconsumable_skus.size() == 0) return;

    	String restoredSKU = (String)notification.getObject();
		if(restoredSKU != null)
		{
			Log.d(TAG, "Call: Notification restore succeeded restoredSKU = " + restoredSKU);
			
			// Compared ignoring case, so a restored id that differs only in letter case from the
			// buy wall SKU still counts.
			if(restoredSKU.equalsIgnoreCase(getBuyWallSku()))	_buy_wall_sku_restored = true;
		}
        
		Log.d(TAG, "Call: Notification restore succeeded _buy_wall_sku_restored = " + _buy_wall_sku_restored);
		// The result and the wait-screen hide are skipped when there is no NeActivity instance.
		if(NeActivity.getInstance() != null)
		{
			Callback.purchaseResult(_buy_wall_sku_restored);
			Callback.fullHideWait();
		}
	}
	
	public void notification_restore_failed(NSNotification notification) 
	{ 
		Log.d(TAG, "Notification Restore Failed: called.");
        
        Callback.fullHideWait();
	}
	
	public void notification_restore_completed(NSNotification notification) 
	{ 
		
		Log.i(TAG, "Call: Notification restore completed. _buy_wall_sku_restored:" + _buy_wall_sku_restored);
		
		// Reconciles the stored count with the restore result. Restored with a count of 0 becomes
		// 1. Not restored with a count of 3 becomes 2, because only one unit is removed per
		// completion.
		if (_nonconsumable_skus.size() != 0)
		{
			Log.i(TAG, "_nonconsumable_skus.size() != 0 getPurchasedCount(getBuyWallSku()):" + getPurchasedCount(getBuyWallSku()));
	
			if(_buy_wall_sku_restored)
			{
				// Only raised from zero, so repeated restores do not push the count above 1.
				if(getPurchasedCount(getBuyWallSku()) == 0)
				{
					Log.i(TAG, "incrementInventoryCount");
					incrementInventoryCount(getBuyWallSku());
				}
				
				_buy_wall_sku_restored = true;
					
				if(NeActivity.getInstance() != null)
					Callback.purchaseResult(_buy_wall_sku_restored);
			}
			else
			{
				if(getPurchasedCount(getBuyWallSku()) != 0)
				{
					Log.i(TAG, "decrementInventoryCount");
					decrementInventoryCount(getBuyWallSku());
				}

				_buy_wall_sku_restored = false;
				
				if(NeActivity.getInstance() != null)
					Callback.purchaseResult(false);
			}
		}
	}
	
	//play haven
	public void notification_playhaven_virtual_good_promotion(NSNotification notification)
	{
		Log.i(TAG, "Call: Notification playhaven virtual good promotion");
		
		// Expects a Hashtable carrying a "purchaseProductID" entry. A different object type causes
		// a ClassCastException here.
		String productID = ((Hashtable<String, Object>)notification.getObject()).get("purchaseProductID").toString();
		Log.d(TAG, "Notifcation Start Purchase from Playhaven: called; purchase productID: " + productID);
		
		final String sID = productID;
		bfgManager.getParentViewController().runOnUiThread(new Runnable()
		{
			public void run() 
			{
				Log.d(TAG, "acquireProductInformation");
				// The purchase is started right after the lookup call, without waiting for the
				// product information notification.
				bfgPurchase.sharedInstance().acquireProductInformation(sID);
				bfgPurchase.sharedInstance().beginPurchase(sID);
			}
		});
		
		// Appended on each promotion, so the same id can appear in the list more than once.
		_skus.add(productID);
		_user_triggered_purchase = true;
	}

	public void notification_consume_succeeded(NSNotification notification)
	{
		Log.i(TAG, "Notification consuming succeeded ");
	}
	
	public void notification_consume_failed(NSNotification notification)
	{
		Log.i(TAG, "Notification consuming failed.");
	}
	
	public void notification_purchase_revorked(NSNotification notification)
	{
		Log.i(TAG, "Notification purchase revorked." );
	}
	
	public void notification_purchase_cancelled(NSNotification notification) 
	{ 
		Log.i(TAG, "Notification purchase canceled.");
	}
}
