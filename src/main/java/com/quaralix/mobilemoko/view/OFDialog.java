/*
 * Dialog without the dimmed backdrop, centered by gravity, whose show(int) sets a vertical offset
 * before showing.
 */
package com.quaralix.mobilemoko.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * 默认移动Y值为0，可通过show(int Y)移动对话框Y值
 * 
 */
public class OFDialog extends Dialog {
	public OFDialog(Context context,int layerId) {
		super(context, layerId);
		// 去掉对话框背后的变暗效果
		Window w = getWindow();
		w.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		WindowManager.LayoutParams wl = w.getAttributes();
		wl.gravity = Gravity.CENTER;
		w.setAttributes(wl);
	}

	/**
	 * 按给定的Y偏移量显示对话框
	 * 
	 * @param dy
	 */
	public void show(int dy) {
		Window w = getWindow();
		final WindowManager.LayoutParams wl = w.getAttributes();
		// With CENTER gravity, y is a pixel offset from the centered position; plain show() keeps
		// whatever y was set last.
		wl.y = dy; // 将Y值进行改变
		w.setAttributes(wl);
		super.show();
	}
}
