/*
 * Shows an image handed over by the previous screen inside a crop layout and, when the right title
 * button is pressed, returns the selected area as JPEG bytes. initData reads the image path from
 * the "imgData" extra and loads a reduced bitmap, and initWeight then gives that bitmap to the
 * ClipImageLayout. The layout therefore gets an image only if initData runs before initWeight.
 */
package com.quaralix.mobilemoko.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.utils.ImageUtils;
import com.quaralix.mobilemoko.utils.NetWorkMessage;
import com.quaralix.mobilemoko.view.TitleBar;
import com.zhy.view.ClipImageLayout;

import java.io.ByteArrayOutputStream;

public class IconShowActivity extends com.quaralix.mobilemoko.MainActivity implements View.OnClickListener{
	private ClipImageLayout mClipImageLayout;
	/**
	 * 待裁剪的图片
	 */
	Bitmap bitmap;	
	/**
	 * 初始化布局
	 */
	@Override
	public void initContentView() {
		setContentView(R.layout.activity_iconshow);
	}

	@Override
	public void initWeight() {
		TitleBar title = (TitleBar) findViewById(R.id.tb_title);
		title.getTitleView().setText("截剪图片");
		title.getMenuLeft().setOnClickListener(this);
		title.getMenuRightText().setText("确定");
		title.getMenuRightText().setOnClickListener(this);
		title.getMenuRightText().setVisibility(View.VISIBLE);
		mClipImageLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);	
		mClipImageLayout.backImage(bitmap);
	}

	/**
	 * 获取上层activity   数据
	 */
	@Override
	public void initData() {
		String tempValue =getIntent().getStringExtra("imgData");  //获取数据
		bitmap =ImageUtils.lessenUriImage(tempValue);  
	}

	@Override
	public void netWorkSuccess(NetWorkMessage msg) {
		
	}
	
	@Override
	public void netWorkError(NetWorkMessage msg) {
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_titls_left:   //左键
			finish();
			break;
		case R.id.tv_right_text:   // 右键
			// Takes the region currently inside the crop frame as a new bitmap, which is separate
			// from the field holding the source image.
			Bitmap bitmap= mClipImageLayout.clip();

			ByteArrayOutputStream baos=new ByteArrayOutputStream();
			// Compresses at quality 100 and returns the bytes under the "bitmap" extra with result
			// code 200. The left button finishes without setting any result.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			byte[] datas=baos.toByteArray();			
			
			Intent intent=new Intent();
			intent.putExtra("bitmap", datas);
			setResult(200,intent);
			
			finish();
			break;
		default:
			break;
		}
	}

}
