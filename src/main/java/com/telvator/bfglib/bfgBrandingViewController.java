package com.telvator.bfglib;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;

import com.telvator.bfglib.bfgutils.bfgUtils;

import java.util.List;

/**
 * Splash screen that shows each drawable named in the branding list in turn and finishes after the
 * last one or on a tap. The app is paused while it shows and resumed in onDestroy, which also
 * posts BFGBRANDING_NOTIFICATION_COMPLETED, unless a configuration change recreates the splash.
 */
public class bfgBrandingViewController extends bfgActivity implements View.OnClickListener, Runnable, Animation.AnimationListener
{
	// delay in ms before each image switch
	private static final int kTimePerImage = 500; 
	
	/**
	 * Length in ms of each slide. One image step takes kTimePerImage plus kAnimTime, e.g. 500 +
	 * 1000 = 1500 ms.
	 */
	private static final int kAnimTime = 1000; 

    public static final String BFGBRANDING_NOTIFICATION_COMPLETED ="BFGBRANDING_NOTIFICATION_COMPLETED";
    public static final String BFGBRANDING_BRANDING_RULES = "branding";
	
	private List<String> brandinglist;
	
    private ImageView currentImage;
    private ImageView nextImage;
    private ImageView previousImage;
    private ViewGroup.LayoutParams defaultParams;

    private Button killbutton;
    /**
     * Index into brandinglist of the image on screen; setting it to size() forces completion.
     */
    private int miCurrentImage;
    
    // this is a serializable key to obtain the branding list
    public static final String BRANDING_LIST_EXTRA_KEY = "brandingList";
    
    private TranslateAnimation mAnimIn;
    private TranslateAnimation mAnimOut;
	
    private Handler mHandler;
    
    // Set once the first image switch has run; clicks are ignored before that
    private boolean isRunning;
    
    public bfgBrandingViewController()
    {		
		isRunning = false;
    }
    
    private static  final String kSavedStateCurrentImage = "kSavedStateCurrentImage";
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
       
    	super.onCreate(savedInstanceState);
    	
    	// Paired with resumeApp in onDestroy; the early finish() paths below still lead to
    	// onDestroy.
    	bfgManager.pauseApp();
        
        miCurrentImage = 0;
    	
    	if (savedInstanceState != null) 
    	{
	        miCurrentImage = savedInstanceState.getInt(kSavedStateCurrentImage);            
            // A negative restored index falls back to the first image.
            if (miCurrentImage < 0 ) 
            {
            	miCurrentImage = 0;
            }
    	}

    	// we need a handler so we can use postDelayed
    	
    	mHandler = new Handler();
    	
        Bundle extras = this.getIntent().getExtras();
        if (extras != null)
        {
        	// May be null
        	brandinglist = (List<String>) extras.getSerializable(BRANDING_LIST_EXTRA_KEY);         	      	
        }
        
        if ( brandinglist == null)
        {
            // If we can't obtain an image list, we don't want to be visible at all.
            finish();
            
            return;
        }
        
        // Clamp to the last image
        if ( miCurrentImage > brandinglist.size() -1 )
        {
        	miCurrentImage = brandinglist.size() -1;
        }
        	
    	defaultParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
    			ViewGroup.LayoutParams.FILL_PARENT);

    	try
    	{
    		// A null entry for the starting image ends the splash at once.
    		if (brandinglist.get(miCurrentImage) == null)
    		{
                finish();
    			return;
    		}
    		
    		currentImage  = new ImageView(this);
       		setBrandingLogo(currentImage, miCurrentImage);    	
        	currentImage.invalidate();
        	addContentView(currentImage, defaultParams);
    	}
    	catch (ArrayIndexOutOfBoundsException e)
    	{
            finish();
			return;
    	}
    	
    	killbutton = new Button(this);
    	
    	// Make the button always in front
    	
        killbutton.setBackgroundResource(0);
        killbutton.setOnClickListener(this);
        // Added after the image so it sits on top; updateBitmap re-adds it after each new image
        // for the same reason.
        addContentView(killbutton, defaultParams);
        
    	// Start the timer.
		mHandler.postDelayed(this, kTimePerImage);
    }
    
    @Override
    public void onDestroy()
    {
    	super.onDestroy();
    	
    	if (mHandler != null)
    	{
    		// Drops pending runs so run() cannot touch the views after destruction.
    		mHandler.removeCallbacks(this);
    		mHandler = null;
    	}
    	
    	// A configuration change recreates the splash, which goes on showing.
    	if (isChangingConfigurations())
    	{
    		return;
    	}
    	
		NSNotificationCenter center = NSNotificationCenter.defaultCenter();
		if ( center != null)
		{
			center.postNotification(NSNotification.notificationWithName(BFGBRANDING_NOTIFICATION_COMPLETED, null), 0);
		}
		
		bfgManager.resumeApp();
    }
    
    // Keeps the current image across configuration changes such as rotation
    @Override
    public void onSaveInstanceState(Bundle outState) 
    {
		super.onSaveInstanceState(outState);
		
		outState.putInt(kSavedStateCurrentImage, miCurrentImage);
    }
       
    public void setBrandingLogo( ImageView aLogo, int aiImage)
    {
    	// set the branding logo.
    	
    	aLogo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    	
    	// The "bfg_logo" entry gets a bfgblue background with padding, and any other name gets
    	// black. Each entry is looked up as a drawable resource name.
    	if (brandinglist.get(aiImage).equalsIgnoreCase("bfg_logo"))
    	{
        	aLogo.setBackgroundColor(bfgUtils.getColorFromRes("bfgblue"));
        	aLogo.setPadding(50, 60, 50, 40);
    	}
    	else
    	{
    		aLogo.setBackgroundColor(bfgUtils.getColorFromRes("black"));    		
    	}
    	
    	aLogo.setImageResource(bfgUtils.getResourceId(bfgManager.getBaseContext(), "drawable", brandinglist.get(aiImage)));
    }   
        
    @Override
    public void run() 
    {
    	isRunning = true;
    	updateBitmap();
    }
    
    
    // this function - called when ANY image is clicked.
    @Override
    public void onClick(View v) 
    {
    	// Taps before the first run() do nothing, and so do taps after onDestroy clears mHandler.
    	// Otherwise the index jumps to size(), so the immediate run() completes.
    	if ( mHandler != null && isRunning )
    	{
    		// remove any pending operation
    		mHandler.removeCallbacks(this);
    		
    		// bump up the miCurrentImage to trigger a completion
    		miCurrentImage = brandinglist.size();
    		
    		// post an update so that the next run will trigger a dismiss
    		
    		mHandler.post(this);
    	}
    }
   
    // Perform dismissal of the splash
    
    public void complete() 
    {
        this.finish();
        
        // Called after finish() so the fade replaces the default closing transition.
        this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        
    	isRunning = false;
    }

	public void updateBitmap()
	{
		// Increments first. With three images, the calls that reach 1 and 2 slide them in, and the
		// third call reaches 3 and completes; after a tap the index becomes size() + 1, which the
		// >= test also catches.
		miCurrentImage++;
	
		// Are we on the last image ?	
        if ( miCurrentImage >= brandinglist.size()) 
        {
        	complete();
        }
        else
        {
        	// Only the image from two steps back is removed; the one that just slid out stays
        	// until the next switch.
        	if ( previousImage != null)
        	{
        		// remove the previous image and release its bitmap to save memory
        		
        		((ViewGroup)previousImage.getParent()).removeView(previousImage );
        		
        		previousImage.setImageBitmap(null);
        		
        		previousImage = null;
        	}
        	
            nextImage = new ImageView(this);
            
        	setBrandingLogo(nextImage, miCurrentImage);    	  
        	addContentView(nextImage, defaultParams);    
        	
        	// we gotta "move" the killbutton to the end
        	
        	((ViewGroup)killbutton.getParent()).removeView(killbutton );
            addContentView(killbutton, defaultParams);
        	
        	
        	// The slide distance is the full display width in pixels.
        	int iWidth  = this.getWindowManager().getDefaultDisplay().getWidth();
        	
            // Slide nextImage in from the right while currentImage slides out to the left.
            
            mAnimIn = new TranslateAnimation( iWidth, 0, 0, 0 );
            mAnimIn.setDuration(kAnimTime);
            mAnimIn.setAnimationListener(this);
            mAnimIn.setRepeatCount(0);
            
            mAnimOut = new TranslateAnimation( 0, -iWidth, 0, 0 );
            mAnimOut.setDuration(kAnimTime);
            mAnimOut.setRepeatCount(0);
            
            nextImage.startAnimation(mAnimIn);    
            currentImage.startAnimation(mAnimOut);                
            
            // see onAnimationEnd to see when we reset the animations and swap the images.
        }     	
	 }
		
	
	    // These methods only fire for mAnimIn, the animation of nextImage.
		// The next handler event is posted in onAnimationEnd()

		@Override
		public void onAnimationEnd(Animation arg0) 
		{
			// Only mAnimIn has this listener, so this runs once per switch. The timer is rearmed
			// here so each wait starts after the slide ends.
			mAnimIn.reset();
	    	mAnimOut.reset();

	    	// ANIMATION CLEANUP
	    	
	    	nextImage.setAnimation(null);
	    	currentImage.setAnimation(null);

			// swap the images
			
	    	previousImage = currentImage;
	    	currentImage = nextImage;
	    	nextImage = null;
	    	
			// start a new timer
			
			mHandler.postDelayed(this, kTimePerImage);
		}

		@Override
		public void onAnimationRepeat(Animation arg0) 
		{
		}

		@Override
		public void onAnimationStart(Animation arg0) 
		{
		}
}
