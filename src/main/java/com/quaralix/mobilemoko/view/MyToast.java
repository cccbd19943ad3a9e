package com.quaralix.mobilemoko.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Adds overlay views straight to the WindowManager. Only the latest text view and custom view are
 * tracked, in static fields, so a new one replaces the one of its kind shown before.
 */
public class MyToast {
	private static WindowManager wm;
	private static TextView tv;
	private static View mView;
	/**
	 * Shared instance that each call to show(String, Context) mutates again.
	 */
	private static WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
	public static void show(String msg,Context ctx){
		if (tv != null) wm.removeView(tv);
		wm = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);  
		tv = new TextView(ctx);
		tv.setText(msg);
		tv.setTextSize(20);
		WindowManager.LayoutParams params = mParams;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.format = PixelFormat.TRANSLUCENT;
		params.type = WindowManager.LayoutParams.TYPE_TOAST;
		// Not touchable and not focusable, so input goes to the windows below. The screen stays on
		// while it is shown.
		params.setTitle("Toast");
		/*
		 * HOMEKEY、BACKKEY等正常按键可以穿透
		 */
		params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		
		// A text shown before is removed first, as only the latest one is tracked for hide().
		wm.addView(tv, params);
	}
	
	public static void show(String msg,Context ctx,int layout,WindowManager.LayoutParams params){
		if (tv != null) wm.removeView(tv);
		wm = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);  
		tv = new TextView(ctx);
		tv.setText(msg);
		tv.setTextAppearance(ctx, layout);
		wm.addView(tv, params);
	}
	
	public static void show(View v,Context ctx,WindowManager.LayoutParams params){
		if (mView != null) wm.removeView(mView);
		wm = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);  
		mView = v;
		wm.addView(mView, params);
	}
	
	/**
	 * Does nothing when nothing was shown. The manager reference is dropped once both views are
	 * gone.
	 */
	public static void hide(){
		if(wm!=null){
			if(tv!=null){
				wm.removeView(tv);   
				tv = null;
			}
			if(mView!=null){
				wm.removeView(mView);   
				mView = null;
			}
			if(tv == null && mView == null){
				wm = null;
			}
		}
	}
}
