/*
 * Connects the game to the bfglib services and to the Android platform. It saves image or audio
 * buffers into public media folders and asks the media scanner to index them. It routes purchase,
 * restore, rating, newsletter, support and analytics calls to the bfg singletons,
 * PurchaseController and DebugPurchase, and toggles the window's keep-screen-on flag. Dialogs,
 * rating screens and window changes are posted to a UI thread. Analytics calls can be held as
 * PlacementEvent records in placementEvents, and each onPlacementContentClosed call replays the
 * oldest one by name through RequestType. bPlacementStarting is set by logEvents and cleared on
 * close, and flagNoSleepAndroid remembers the last screen mode applied.
 */
package com.telbelor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.telvator.bfglib.bfgManager;
import com.telvator.bfglib.bfgRating;
import com.telvator.bfglib.bfgReachability;
import com.telvator.bfglib.bfgSettings;
import com.telvator.bfglib.bfgSplash;
import com.telvator.bfglib.bfgpurchase.bfgPurchase;
import com.telvator.bfglib.bfgpurchase.bfgPurchaseAmazon;
import com.telvator.bfglib.bfgpurchase.bfgPurchaseGoogle;
import com.telvator.bfglib.bfgreporting.bfgGameReporting;
import com.telvator.bfglib.bfgutils.bfgUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

public class ExternalTools
{
    /**
     * Key under which feedbackPress and rateMe put the entry-point label into the intent that
     * starts RateActivity.
     */
    public static String EXTRA_MESSAGE = "rating";
    /**
     * Set to true by logEvents for each event code it handles and reset by
     * onPlacementContentClosed; elsewhere in this class it only appears in log output.
     */
    private boolean bPlacementStarting = false;
    
    /**
     * One deferred call: the name of the method to run plus its arguments, kept in the order they
     * were given to the constructor, so get(0) is the first argument.
     */
    private class PlacementEvent {
        private String funcName;
        private ArrayList<Object> args = new ArrayList<Object>();
        /**
         * The index must match the constructor's argument order; an index past the stored count
         * throws IndexOutOfBoundsException from the list.
         */
        public Object get(int i) {
            return args.get( i );
        }
        public PlacementEvent(String funcName) {
            this.funcName = funcName;
        }
        public PlacementEvent(String funcName, Object arg0) {
            this.funcName = funcName;
            args.add(arg0);
        }
        public PlacementEvent(String funcName, Object arg0, Object arg1) {
            this.funcName = funcName;
            args.add(arg0);
            args.add(arg1);
        }
        public PlacementEvent(String funcName, Object arg0, Object arg1, Object arg2) {
            this.funcName = funcName;
            args.add(arg0);
            args.add(arg1);
            args.add(arg2);
        }
        public PlacementEvent(String funcName, Object arg0, Object arg1, Object arg2, Object arg3) {
            this.funcName = funcName;
            args.add(arg0);
            args.add(arg1);
            args.add(arg2);
            args.add(arg3);
        }
        public PlacementEvent(String funcName, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4) {
            this.funcName = funcName;
            args.add(arg0);
            args.add(arg1);
            args.add(arg2);
            args.add(arg3);
            args.add(arg4);
        }
        public PlacementEvent(String funcName, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5) {
            this.funcName = funcName;
            args.add(arg0);
            args.add(arg1);
            args.add(arg2);
            args.add(arg3);
            args.add(arg4);
            args.add(arg5);
        }
        public PlacementEvent(String funcName, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6) {
            this.funcName = funcName;
            args.add(arg0);
            args.add(arg1);
            args.add(arg2);
            args.add(arg3);
            args.add(arg4);
            args.add(arg5);
            args.add(arg6);
        }
    };
    /**
     * FIFO queue of deferred calls; onPlacementContentClosed removes and replays only the head, so
     * N queued events need N close callbacks to drain.
     */
    private Vector<PlacementEvent> placementEvents = new Vector<PlacementEvent>();
    
    /**
     * Activity used to send media-scan broadcasts, start activities, show dialogs and post work to
     * its UI thread.
     */
    private NeActivity sNeActivity;
 
    private final String TAG = "ExternalTools";
    
	public ExternalTools (NeActivity sNeActivity)
	{
		this.sNeActivity = sNeActivity;
	}

	public void firstLaunch ()
	{
	}
    
	/**
	 * Returns the language code of the device's default locale, for example "de" for a German
	 * locale, and falls back to "en" only when the platform reports no available locales.
	 */
	public String getLang ()
	{
        String sFilter = "en";
        Locale[] aLL = Locale.getAvailableLocales ();
        
        if (aLL.length > 0) {
            Locale l = Locale.getDefault ();
            sFilter = l.getLanguage ();
        }
        
        return sFilter;
	}

	/**
	 * Decodes hBuffer into a Bitmap, re-encodes it as JPEG at quality 85 into the public Pictures
	 * folder, then broadcasts a media-scan request so the gallery lists the file. Failures inside
	 * the try are only logged; only an IOException from the final close can reach the caller.
	 */
	public void AndroidSaveToPhotos (String sID, byte hBuffer[]) throws IOException
	{
	    Log.d(TAG, "androidSaveToPhotos sID = " + sID);
        
        // Keeps only the last path segment; with no '/' lastIndexOf gives -1 and substring(0)
        // keeps the whole id, so "shots/pic01" and "pic01" both become "pic01".
        int pos = sID.lastIndexOf('/');
        sID = sID.substring(pos + 1); 

        // An existing file with the same name is overwritten, since FileOutputStream truncates it.
        String sPublicDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
        // The app's display name is looked up by resource name through bfgUtils and used as a
        // prefix, so the saved files from this app group together.
        int nNameID = bfgUtils.getResourceId( bfgManager.getBaseContext(),
                                             "string",
                                             "app_name"
                                            );
        String sActivityName = bfgManager.getBaseContext().getResources().getString(nNameID);
        // Example: with app_name "MyGame" and id "pic01" the file is "MyGame_pic01.jpg".
        String sFullName = sActivityName + '_' + sID;
        File hJPEG = new File(sPublicDir, sFullName + ".jpg");
        
        OutputStream hOS = null;
        try {
            hOS = new FileOutputStream(hJPEG);
            BitmapFactory.Options hOpt = new BitmapFactory.Options();
            // The buffer must hold an encoded image that BitmapFactory can read. If decoding
            // returns null, compress throws, the catch below only logs it and finally closes the file.
            Bitmap hBitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(hBuffer, 0, hBuffer.length), null, hOpt);
            hBitmap.compress(Bitmap.CompressFormat.JPEG, 85, hOS);
            hOS.flush();
            hOS.close();

            // The scan broadcast runs only after the stream has been flushed and closed, so the
            // scanner sees the complete file; any exception earlier skips it.
            Intent hScan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri hContentUri = Uri.fromFile(hJPEG);
            hScan.setData(hContentUri);
            sNeActivity.sendBroadcast(hScan);
        }
        catch(Exception e) {
            // Exceptions without a message get a fixed text so the log line is never "null".
            String sMSG;
            if (e.getMessage() == null) {
                sMSG = "AndroidSaveToPhotos failed!";
            }
            else {
                sMSG = e.getMessage();
            }
            Log.d(TAG, "AndroidSaveToPhotos error = " + sMSG);
        }
        finally {
            // hOS is null only when opening the file failed; when the try finished, this closes
            // the stream a second time.
            if (hOS != null) {
                hOS.close();
            }
        }
	}
    /**
     * Same flow as AndroidSaveToPhotos, but hBuffer is written byte for byte with no decoding into
     * the public Music folder with an ".mp3" suffix. The content is not checked, so the caller
     * must pass audio data.
     */
    public void AndroidSaveToMusics (String sID, byte hBuffer[]) throws IOException
    {
        Log.d(TAG, "AndroidSaveToMusics sID = " + sID);

        int pos = sID.lastIndexOf('/');
        sID = sID.substring(pos + 1);
        String sPublicDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath();
        int nNameID = bfgUtils.getResourceId(bfgManager.getBaseContext(),
                                             "string",
                                             "app_name"
                                             );
        String sActivityName = bfgManager.getBaseContext().getResources().getString(nNameID);
        String sFullName = sActivityName + '_' + sID;
        // Example: app_name "MyGame" and id "sounds/theme" give "MyGame_theme.mp3".
        File hMusic = new File(sPublicDir, sFullName + ".mp3");
        
        OutputStream hOS = null;
        try {
            hOS = new FileOutputStream(hMusic);
            Log.d(TAG, "AndroidSaveToMusics data.length = " + hBuffer.length);
            hOS.write(hBuffer);
            hOS.flush();
            hOS.close();
            
            // As for photos, the scan request is sent only after a full write and close.
            Intent hScan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri hContentUri = Uri.fromFile(hMusic);
            hScan.setData(hContentUri);
            sNeActivity.sendBroadcast(hScan);
        }
        catch(Exception e) {
            String sMSG;
            if (e.getMessage() == null) {
                sMSG = "AndroidSaveToMusics failed!";
            }
            else {
                sMSG = e.getMessage();
            }
            Log.d(TAG, "AndroidSaveToMusics error = " + sMSG);
        }
        finally {
            if (hOS != null) {
                hOS.close();
            }
        }
    }
	/**
	 * Opens the more-games screen only when bfgManager's connection check succeeds; otherwise it
	 * does nothing here.
	 */
	public void moreGamesPress ()
	{
        Log.d(TAG, "moreGamesPress");
        if (bfgManager.sharedInstance().checkForInternetConnection(true))
        {
            bfgManager.sharedInstance().showMoreGames();
        }
	}

	public void launchGameAppMoreGames ()
	{
		if (bfgManager.sharedInstance().checkForInternetConnection(true))
		{
		}
	}

	public void tellFriendPress ()
	{
	}

	public boolean canShowTellAFriend ()
	{
		return true;
	}

	/**
	 * Passes false to the connection check, while the press handlers in this class pass true.
	 */
	public boolean internetConnection ()
	{
		return bfgManager.sharedInstance().checkForInternetConnection( false );
	}

    /**
     * Opens the store listing of a companion app through an ACTION_VIEW intent. The store comes
     * from the "app_store" setting, which defaults to "google".
     */
    public void installGameFinder ()
    {
        final Intent intent = new Intent();
        intent.setAction( Intent.ACTION_VIEW );
        String tempAppstoreString = bfgSettings.getString("app_store", "google");

        if ( tempAppstoreString.equalsIgnoreCase( "amazon" ) )
        {
            intent.setData( Uri.parse( "amzn://apps/android?p=com.telvator.gamesappAndroidAmazonFree" ) );
        } else
        {
            intent.setData( Uri.parse( "market://details?id=com.telvator.gamesappAndroidGoogleFree" ) );
        }

        // Starting the activity only when a handler resolves avoids ActivityNotFoundException on
        // devices without that store app; in that case the call does nothing.
        if (intent.resolveActivity(sNeActivity.getPackageManager()) != null) {
            sNeActivity.startActivity(intent);
        }
    }

    public boolean isGameAppInstalled ()
    {	
        return false;
    }

	public boolean isGameFinderInstalled ()
	{	
		return false;
	}

	/**
	 * Hands the URL to bfgManager's in-app browser and does not parse or check it here.
	 */
	public void openURL (String sURL)
	{
		Log.d(TAG, "sURL = " + sURL);
		
        bfgManager.sharedInstance().showWebBrowser(sURL);
	}

    public void showPrivacy()
    {        
        Log.d(TAG, "showPrivacy");
        
        bfgManager.sharedInstance().showPrivacy();
    }

    public void showTerms()
    {        
        Log.d(TAG, "showTerms");
        
        bfgManager.sharedInstance().showTerms();
    }

    public void showSupport()
    {
        Log.d(TAG, "showSupport");
        
        bfgManager.sharedInstance().showSupport();
    }
    
    /**
     * Starts the buy-wall purchase, or explains why it cannot start. All work runs on the UI
     * thread of bfgManager's parent view controller, because it may show dialogs.
     */
    public void buyPress()
    {
        Log.d(TAG, "buyPress");

        bfgManager.getParentViewController ().runOnUiThread(new Runnable() {
            public void run() {

                // Offline case: show the no-connection dialog and hide the wait indicator, since
                // no purchase flow will do it later.
                if (!bfgManager.sharedInstance().checkForInternetConnection( false )) {
                    Log.d(TAG, "buyPress no internet");

                    AlertDialogBuilder.operationFailedDialog(
                            sNeActivity,
                            Callback.getStringById ("str_inapp_purchase"),
                            Callback.getStringById ("str_no_internet_connection"),
                            Callback.getStringById ("common_cancel")
                    );
                    Callback.fullHideWait();
                }
                else
                {
                    // The SKU always comes from PurchaseController's buy-wall setting; this method
                    // takes no product argument.
                    final String sID = PurchaseController.getInstance().getBuyWallSku();

                    Log.d(TAG, "buyPress sId = " + sID);

                    Log.d(TAG, "getAppstoreName:" +bfgPurchase.sharedInstance().getAppstoreName());
                    Log.e(TAG, "Purchase is Amazon:"+(bfgPurchase.sharedInstance() instanceof bfgPurchaseAmazon)
                            +" or Google:"+(bfgPurchase.sharedInstance() instanceof bfgPurchaseGoogle));
                    // On success the purchase is handed to PurchaseController and the wait
                    // indicator is left alone here; fullHideWait runs only on the failure paths
                    // below.
                    if (bfgPurchase.sharedInstance().canStartPurchase(sID)) {

                        PurchaseController.getInstance().buy( sID );
                    }
                    else {
                        Log.e(TAG, "canStartPurchase is failed");
                        // The failure is diagnosed by the concrete purchase class returned by
                        // bfgPurchase.sharedInstance(), so each store's checks go through its own
                        // subclass methods.
                        if (bfgPurchase.sharedInstance() instanceof bfgPurchaseAmazon) {
                            Log.e(TAG, "canStartPurchase is failed for amazon");
                            bfgPurchaseAmazon aP = (bfgPurchaseAmazon) bfgPurchase.sharedInstance();
                            String sUser = aP.getCurrentUser();
                            Log.e(TAG, "canStartPurchase is failed for amazon sUser = " + sUser);
                            // Checks run in order: no signed-in user, then a purchase already
                            // active for this SKU, then missing product information, then a
                            // generic failure dialog.
                            if (sUser.isEmpty()) {
                                AlertDialogBuilder.operationFailedDialog(
                                        sNeActivity,
                                        Callback.getStringById ("str_inapp_purchase"),
                                        Callback.getStringById ("str_no_logged_in_amazon"),
                                        Callback.getStringById ("common_cancel")
                                );
                            }
                            else if (aP.isPurchaseActive(sID)) {
                                AlertDialogBuilder.operationFailedDialog(
                                        sNeActivity,
                                        Callback.getStringById("str_inapp_purchase"),
                                        Callback.getStringById("str_purchase_is_processing"),
                                        Callback.getStringById("common_cancel")
                                );
                            }
                            else if (aP.productInformation(sID) == null) {
                                AlertDialogBuilder.operationFailedDialog(
                                        sNeActivity,
                                        Callback.getStringById("str_inapp_purchase"),
                                        Callback.getStringById("str_purchase_error"),
                                        Callback.getStringById("common_cancel")
                                );
                            }
                            else {
                                PurchaseController.getInstance().purchaseFailedDialog();
                            }
                        }
                        else if (bfgPurchase.sharedInstance() instanceof bfgPurchaseGoogle) {
                            Log.e(TAG, "canStartPurchase is failed for google");
                            // For bfgPurchaseGoogle only missing product information gets its own
                            // message; every other failure shows the generic dialog.
                            bfgPurchaseGoogle gP = (bfgPurchaseGoogle) bfgPurchase.sharedInstance();
                            if (gP.productInformation(sID) == null)
                                AlertDialogBuilder.operationFailedDialog(
                                        sNeActivity,
                                        Callback.getStringById("str_inapp_purchase"),
                                        Callback.getStringById("str_purchase_error"),
                                        Callback.getStringById("common_cancel")
                                );
                            else {
                                PurchaseController.getInstance().purchaseFailedDialog();
                            }
                        }
                        else {
                            PurchaseController.getInstance().purchaseFailedDialog();
                        }
                        // Reached after every failure branch above, so the wait indicator is
                        // always hidden once a purchase cannot start.
                        Callback.fullHideWait();
                    }
                }
            }
        });
    }

    /**
     * Runs the debug purchase flow for the same buy-wall SKU instead of the real store.
     */
    public void testBuyPress()
    {
        DebugPurchase.getInstance().buy(this.sNeActivity, PurchaseController.getInstance().getBuyWallSku());
    }
    
    public void ratePress()
    {
        Log.d(TAG, "ratePress");
        
        bfgRating.sharedInstance().mainMenuRateApp();
    }
    /**
     * Offline: logs and hides the wait indicator without contacting the store; online:
     * PurchaseController.restorePurchase takes over.
     */
    public void restorePurchase()
    {
        Log.d(TAG, "restorePurchase");

        // Passes true to the connection check, as moreGamesPress does.
        if (!bfgManager.sharedInstance().checkForInternetConnection(true))
        {
            Log.e(TAG, "no internet");
            Callback.fullHideWait();
        }
        else
        {
            PurchaseController.getInstance().restorePurchase ();
        }
    }
    /**
     * If a debug purchase is recorded, only DebugPurchase restores the SKU and the real store is
     * not asked for an update.
     */
    public void requestPurchaseStateUpdate()
    {
        if (isTestBought()) {
            DebugPurchase.getInstance().restore(PurchaseController.getInstance().getBuyWallSku());
        }
        else {
            PurchaseController.getInstance().requestPurchaseStateUpdate();
        }
    }
    /**
     * True when either the real buy-wall purchase or the debug purchase is recorded.
     */
    public boolean isFullBought()
    {
        return PurchaseController.getInstance().isBuyWallPurchased() || isTestBought();
    }

    public boolean isTestBought() {
        return DebugPurchase.getInstance().isBought();
    }

	/**
	 * Counts as rated once bfgRating no longer lets the main menu show its rate button.
	 */
	public boolean isRatedFunc ()
	{
		return ! bfgRating.sharedInstance().canShowMainMenuRateButton ();
	}

    /**
     * Opens RateActivity with the label "mainMenuGiveFeedback" unless reachability reports 0 (no
     * connection) or the "rating_happened" setting is already true.
     */
    public void feedbackPress()
    {
        Log.d(TAG, "feedbackPress");

        if (bfgReachability.reachabilityForInternetConnection() == 0)
        {
            Log.d(TAG, "Not launching ratings: No internet.");
        }
        else if (bfgSettings.getBoolean("rating_happened", false))
        {
            Log.d(TAG, "Not launching ratings: user has already actioned on ratings prompt.");
        }
        else
        {
            // The activity is not started directly: a worker thread waits 100 ms and then posts
            // the start to the activity's UI thread. If the sleep is interrupted, the stack trace
            // is printed and no screen opens.
            Thread ratingLaunchThread = new Thread() {
                public void run() {
                    try {
                        sleep(100);
                        sNeActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                Intent intent = new Intent(sNeActivity, RateActivity.class);
                                // RateActivity reads this label under EXTRA_MESSAGE; rateMe sends
                                // "userDidSignificantEvent" instead.
                                intent.putExtra(EXTRA_MESSAGE, "mainMenuGiveFeedback");
                                sNeActivity.startActivity(intent);
                            }
                        });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            };

            ratingLaunchThread.start();
        }
    }

    /**
     * Same checks and delayed launch as feedbackPress, differing only in the label passed to
     * RateActivity.
     */
    public void rateMe()
    {
        Log.d(TAG, "rateMe");

        if (bfgReachability.reachabilityForInternetConnection() == 0)
        {
            Log.d(TAG, "Not launching ratings: No internet.");
        }
        else if (bfgSettings.getBoolean("rating_happened", false))
        {
            Log.d(TAG, "Not launching ratings: user has already actioned on ratings prompt.");
        }
        else
        {
            Thread ratingLaunchThread = new Thread() {
                public void run() {
                    try {
                        sleep(100);
                        sNeActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                Intent intent = new Intent(sNeActivity, RateActivity.class);
                                intent.putExtra(EXTRA_MESSAGE, "userDidSignificantEvent");
                                sNeActivity.startActivity(intent);
                            }
                        });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            };

            ratingLaunchThread.start();
        }
    }

    /**
     * Logs the placement state, then asks bfgSplash to show its newsletter screen on this
     * activity.
     */
    public void iSplashPress()
    {        
        Log.d(TAG, "iSplashPress PlacementController.isPlacementContentOpened = " + PlacementController.isPlacementContentOpened + "; bPlacementStarting = " + bPlacementStarting);
        bfgSplash.displayNewsletter(sNeActivity);
    }
    /**
     * Returns bfgSplash's record of whether the newsletter was sent.
     */
    public boolean isiSplashSubscr ()
    {
        return bfgSplash.getNewsletterSent();
    }
    
    public void installGameApp() 
    {
        if (!bfgManager.sharedInstance().checkForInternetConnection(true))
        {
        }
    }
    
    public void launchGameApp()
    {
        if (getLang() == "ru")
        {
            
        }
        else
        {
            return;
        }
    }
    
    public void enableMultitouch(final boolean enable)
    {
    }

	/**
	 * Records a completed game through bfgGameReporting; the placement state is only logged.
	 */
	public void registerGamePlay ()
	{
		Log.d(TAG, "registerGamePlay PlacementController.isPlacementContentOpened = " + PlacementController.isPlacementContentOpened + "; bPlacementStarting = " + bPlacementStarting);

        bfgGameReporting.sharedInstance().logGameCompleted();
	}

    /**
     * Maps the names stored in PlacementEvent.funcName to the handler to replay. Each label equals
     * its constant's name, so getType("logHo") returns logHo.
     */
    public enum RequestType {
        logCustomEvent("logCustomEvent"),
        achievReg("achievReg"),
        registerGamePlay("registerGamePlay"),
        logEvents("logEvents"),
        logMinigame("logMinigame"),
        logHo("logHo");

        private RequestType(final String text) {
            this.typeValue = text;
        }

        private String typeValue;

        /**
         * Linear search comparing labels with equals, which is case-sensitive. A name with no
         * match throws RuntimeException, and a null name throws NullPointerException when equals
         * is called.
         */
        public static RequestType getType(final String typeName) {
            for (RequestType type : RequestType.values()) {
                if (type.getTypeValue().equals(typeName)) {
                    return type;
                }
            }
            throw new RuntimeException("unknown type");
        }

        public String getTypeValue() {
            return typeValue;
        }
    }
    
    /**
     * Closing placement content clears bPlacementStarting, then replays at most one deferred call,
     * the oldest in placementEvents.
     */
    public void onPlacementContentClosed() {
        Log.i(TAG, "onPlacementContentClosed");
        bPlacementStarting = false;

        if (!placementEvents.isEmpty()) {
            // The head is read and then removed. Both calls are separately synchronized on the
            // Vector, so they must not race with another thread removing entries.
            final PlacementEvent plEv = placementEvents.elementAt(0);
            placementEvents.remove(0);
            if (plEv != null) {
                Log.i(TAG, "onPlacementContentClosed plEv.funcName = " + plEv.funcName);
                // The replay is posted to the UI thread, and plEv is final so the Runnable can
                // capture it after it has left the queue.
                sNeActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        Log.i(TAG, "onPlacementContentClosed::runOnUiThread plEv.funcName = " + plEv.funcName);
                        // An unknown funcName makes getType throw on the UI thread, so every
                        // queued event must use one of the RequestType labels.
                        RequestType eType = RequestType.getType(plEv.funcName);
                        switch (eType) {
                            case logCustomEvent: {
                                // Arguments are cast back in constructor order and must be stored
                                // with these types: String, Integer, Integer, then four Strings. A
                                // different type throws ClassCastException, and fewer than seven
                                // arguments throws IndexOutOfBoundsException.
                                logCustomEvent(
                                        (String)plEv.get(0),
                                        (Integer)plEv.get(1),
                                        (Integer)plEv.get(2),
                                        (String)plEv.get(3),
                                        (String)plEv.get(4),
                                        (String)plEv.get(5),
                                        (String)plEv.get(6)
                                );
                                break;
                            }
                            case achievReg: {
                                achievReg(
                                        (String)plEv.get(0)
                                );
                                break;
                            }
                            case registerGamePlay: {
                                registerGamePlay();
                                break;
                            }
                            case logEvents: {
                                logEvents(
                                        (Integer)plEv.get(0)
                                );
                                break;
                            }
                            case logMinigame: {
                                logMinigame(
                                        (Integer)plEv.get(0),
                                        (String)plEv.get(1)
                                );
                                break;
                            }
                            case logHo: {
                                logHo(
                                        (Integer)plEv.get(0),
                                        (String)plEv.get(1)
                                );
                                break;
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Sends a custom analytics event to bfgGameReporting after two changes: a third details value
     * equal to the second is dropped, and sHash is parsed from JSON into a Hashtable of extra
     * data.
     */
    public void logCustomEvent(
            String sEvent,
            Integer nValue,
            Integer nLevel,
            String sDetails1,
            String sDetails2,
            String sDetails3,
            String sHash
    ) {
        Log.d(TAG, "logCustomEvent name = " + sEvent + "; value = " + nValue + "; level = " + nLevel);
        Log.d(TAG, "logCustomEvent details1 = " + sDetails1 + "; details2 = " + sDetails2 + "; data = " + sHash);
        Log.d(TAG, "logCustomEvent PlacementController.isPlacementContentOpened = " + PlacementController.isPlacementContentOpened + "; bPlacementStarting = " + bPlacementStarting);

        // Works on a copy so sDetails3 keeps its value for logging.
        String detailsTemp = sDetails3;

        // the third details value is passed only when it differs from the second
        if (sDetails2.equals(detailsTemp))
        {
            // Example: details2 "level3" and details3 "level3" send null as the third value;
            // details3 "bonus" would be sent unchanged.
            detailsTemp = null;
        }

        // readFromJSON is called with a null second argument; the result is passed on as the
        // event's data map.
        Hashtable map = bfgSettings.readFromJSON(sHash, null);

        Log.d(TAG, "name - " + sEvent);
        Log.d(TAG, "value - " + nValue);
        Log.d(TAG, "level - " + nLevel);
        Log.d(TAG, "details1 - " + sDetails1);
        Log.d(TAG, "details2 - " + sDetails2);
        Log.d(TAG, "detailstemp - " + detailsTemp);
        Log.d(TAG, "data - " + sHash);
        Log.d(TAG, "map - " + map);

        bfgGameReporting.sharedInstance().logCustomEvent (
                sEvent,
                nValue,
                nLevel,
                sDetails1,
                sDetails2,
                detailsTemp,
                map
        );
    }

	/**
	 * Reports an earned achievement id to bfgGameReporting; the placement state is only logged.
	 */
	public void achievReg (String sAchID)
	{
		Log.d(TAG, "achievReg sId = " + sAchID + "; PlacementController.isPlacementContentOpened = " + PlacementController.isPlacementContentOpened + "; bPlacementStarting = " + bPlacementStarting);
        bfgGameReporting.sharedInstance().logAchievementEarned( sAchID );
	}

	/**
	 * Maps numeric screen and UI event codes to bfgGameReporting calls: 1 and 11 report the
	 * paywall shown or closed, 2 and 3 the main menu and options, 4 and 10 the main-menu purchase
	 * screen shown or closed, and 9 a hint request.
	 */
	public void logEvents (int iID)
	{
		Log.d(TAG, "logEvents iEvent = " + iID + "; PlacementController.isPlacementContentOpened = " + PlacementController.isPlacementContentOpened + "; bPlacementStarting = " + bPlacementStarting);
        // Codes 5 to 7 and 12 to 13 are handled by logMinigame and logHo, and fall into the
        // default branch here.
        switch (iID) {
            // Code 0, like 206 below, reports nothing but still reaches the flag update after the
            // switch.
            case 0 :
                break;

            case 1:
                bfgGameReporting.sharedInstance ().logPurchasePayWallShown ("paywall");
                break;

            case 2:
                bfgGameReporting.sharedInstance ().logMainMenuShown ();
                break;

            case 3:
                bfgGameReporting.sharedInstance ().logOptionsShown ();
                break;

            case 4:
                bfgGameReporting.sharedInstance ().logPurchaseMainMenuShown ();
                break;

            case 9:
                bfgGameReporting.sharedInstance ().logGameHintRequested ();
                break;

            case 10:
                bfgGameReporting.sharedInstance ().logPurchaseMainMenuClosed ();
                break;

            case 11:
                bfgGameReporting.sharedInstance ().logPurchasePayWallClosed ("paywall");
                break;

            case 206:
                break;

            // Unknown codes return early, so bPlacementStarting stays unchanged; for example
            // logEvents(5) reports nothing and leaves the flag as it was.
            default:
                return;
        }
        // Reached by every listed code, including 0 and 206, which report nothing.
        bPlacementStarting = true;
	}

	/**
	 * Codes 5, 6 and 7 report a mini-game start, finish or skip for sMinigameID; any other code is
	 * ignored without logging an error.
	 */
	public void logMinigame (int iID, String sMinigameID)
	{
		Log.d(TAG, "logMinigame iEvent = " + iID + "; sID = " + sMinigameID + "; PlacementController.isPlacementContentOpened = " + PlacementController.isPlacementContentOpened + "; bPlacementStarting = " + bPlacementStarting);
        switch (iID) {
            case 5:
                bfgGameReporting.sharedInstance().logMiniGameStart(sMinigameID);
                break;

            case 6:
                bfgGameReporting.sharedInstance().logMiniGameFinished(sMinigameID);
                break;

            case 7:
                bfgGameReporting.sharedInstance().logMiniGameSkipped(sMinigameID);
                break;
        }
	}

	/**
	 * Code 12 reports a level start and 13 a level finish for sHoLetterID; other codes are
	 * ignored.
	 */
	public void logHo (int iID, String sHoLetterID)
	{
		Log.d(TAG, "logHo iEvent = " + iID + "; sID = " + sHoLetterID + "; PlacementController.isPlacementContentOpened = " + PlacementController.isPlacementContentOpened + "; bPlacementStarting = " + bPlacementStarting);
        switch (iID) {
            case 12:
                bfgGameReporting.sharedInstance().logLevelStart(sHoLetterID);
                break;

            case 13:
                bfgGameReporting.sharedInstance().logLevelFinished(sHoLetterID);
                break;
        }
	}
	
	/**
	 * Value 1 turns FLAG_KEEP_SCREEN_ON on; any other value turns it off. Work is posted to the UI
	 * thread only when the value differs from the stored one, so repeated calls with the same
	 * value do nothing.
	 */
	public void AndroidNoSleep(int flagNoSleepAndroid)
	{
		  Log.d(TAG, "AndroidNoSleep flag = " + flagNoSleepAndroid);
		  // Example: stored 0, call 1 sets the flag and stores 1; a second call 1 does nothing;
		  // call 2 clears it and stores 2; a later call 0 clears it again because 0 differs from
		  // 2.
		  if ((flagNoSleepAndroid == 1) && (flagNoSleepAndroid != this.flagNoSleepAndroid)){
			  sNeActivity.runOnUiThread(new Runnable() {
	                public void run() {
	                	sNeActivity.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	                }
	            });
			  // The stored value is updated right away on the calling thread, before the posted
			  // flag change has run.
			  this.flagNoSleepAndroid = flagNoSleepAndroid;
		  } else if (flagNoSleepAndroid != this.flagNoSleepAndroid)
		  {
			  sNeActivity.runOnUiThread(new Runnable() {
	                public void run() {
	                	sNeActivity.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	                }
	            });
			  this.flagNoSleepAndroid = flagNoSleepAndroid;
		  }
	}

    /**
     * Last value applied by AndroidNoSleep; it starts at 0, so a first call with 0 posts nothing
     * and a first call with 1 sets the flag.
     */
    public int flagNoSleepAndroid = 0;
}
