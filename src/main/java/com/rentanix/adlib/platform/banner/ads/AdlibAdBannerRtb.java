/*
 * Horizontal banner container that shows one image ad for an AdlibAdBanner and reports clicks and
 * failures back to it. Other code fills the public nativeCommon, imageRef and handler fields. A
 * click hands nativeCommon.clickUrl to PlatformManager. close() or detaching from the window
 * clears the image, the handler's pending work and all child views.
 */
package com.rentanix.adlib.platform.banner.ads;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rentanix.adlib.nativead.aditem.AdlibNativeCommon;
import com.rentanix.adlib.platform.banner.AdlibAdBanner;
import com.rentanix.adlib.platform.PlatformManager;

import java.lang.ref.WeakReference;

public class AdlibAdBannerRtb extends LinearLayout {

	public Context context = null;
	public AdlibNativeCommon nativeCommon = null;

	/**
	 * Held weakly, so this layout does not keep the image view alive; every reader checks both the
	 * reference and get() for null.
	 */
	public WeakReference<ImageView> imageRef;

    public Handler handler = null;

	AdlibAdBanner banner;

    private String slotKey;

	public AdlibAdBannerRtb(AdlibAdBanner ad, Context context, String slotKey) {
		super(context);		 
		this.context = context;
        this.banner = ad;
        this.slotKey = slotKey;

		this.setOrientation(HORIZONTAL);		
		
		OnClickListener clickListener = new OnClickListener(){
	         public void onClick(View v) {	              
	             try {
	            	 // If nativeCommon is still null, the access throws and the exception is
	            	 // ignored. The banner callbacks run only when handleClick returns true, with
	            	 // onClicked before onClickFinished.
	            	 boolean clickOk = PlatformManager.getInstance().handleClick(AdlibAdBannerRtb.this.context, nativeCommon.clickUrl, AdlibAdBannerRtb.this.slotKey, 1, 1, 4);
					if(clickOk) {
                        banner.onClicked();
						banner.onClickFinished();
					}
				} catch (Exception e) {/* DO NOTHING */} 
	         }
	     };
	     setOnClickListener(clickListener);
	}
	
	public final void close() {
		releaseResources();
        banner.onFailed();
	}
	
	/**
	 * Null checks make repeat calls harmless, since both close() and onDetachedFromWindow come
	 * here.
	 */
	private void releaseResources() {
		if(handler !=null) {
			handler.removeCallbacksAndMessages(null);
		}
	
		handler = null;
		
		try {
			
			if(imageRef !=null) {
				if(imageRef.get() !=null) {
				    PlatformManager.getInstance().clearImage(imageRef.get());
				    PlatformManager.getInstance().releaseView((View) imageRef.get());
				}
			}

		} catch (Exception e) {/* DO NOTHING */}	
		
		if(imageRef !=null) {
			imageRef.clear();
			imageRef = null;
		}
		
		this.removeAllViews();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		releaseResources();
		super.onDetachedFromWindow();
	}
    public void onPause() {
    }
    public void onResume() {
    }
	
    /**
     * RoundRectShape takes eight radii, an x and y pair for each corner; with r at 0 every corner
     * is square.
     */
    public static ShapeDrawable createRoundedBackground() {
    		float r = 0;
    	    float[] outerR = new float[] { r, r, r, r, r, r, r, r};
    	    ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(outerR, null, null));
    	    drawable.getPaint().setColor(0xff2aa3f5);
    	    return drawable;    	    
    }

}
