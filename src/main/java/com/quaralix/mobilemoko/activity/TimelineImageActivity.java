/*
 * Full-screen viewer for one image named by a URL in the launching intent, with name, position and
 * total captions and bottom share and delete panels that slide in and out. onCreate reads the
 * extras, starts an asynchronous download through getHttpImage whose callback puts the bitmap into
 * bg_pic, then init binds the views and click handling. onClick routes back, share and hide taps
 * to the panel methods. Those methods share the two slide animations and dim content_layer while a
 * panel is shown.
 */
package com.quaralix.mobilemoko.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.task.AsynNetworkTask;

public class TimelineImageActivity extends ActivitySupport implements
		View.OnClickListener {
	/**
	 * Read from the "eim_login_set" preferences file to get the stored user id.
	 */
	protected SharedPreferences preferences;
	private String mokoId = "";
	private String url = "";
	private Resources resources;
	private ImageView bg_pic;
	private RelativeLayout rl_shareLayer, rl_delLayer, content_layer;
	private LinearLayout btn_back, btn_weixin, btn_friendcoil, btn_weibo,
			btn_tengxunSpace, btn_qqSpace, btn_qqFriend;
	/**
	 * Both panels use these two animations; each show or hide call sets its own end listener, and
	 * that listener removes itself, so a later call for the other panel does not re-run an earlier
	 * panel's end action.
	 */
	private Animation slideInBottomToTop, slideOutTopToBottom;
	private ImageView btn_save, btn_share;
	private TextView btn_hide_shareLayer, btn_hide_delLayer, btn_delete;
	private String nameStr = "", totalStr = "", positionStr = "";
	private TextView position, total, name;
	private LinearLayout btn_more;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = getSharedPreferences("eim_login_set", Context.MODE_PRIVATE);
		// An empty url makes back() call finish, but onCreate still runs to its end, so the views
		// below are set up regardless.
		url = getIntent().getStringExtra("url");
		if(url.equals("")){
			back();
		}
		Log.d("moko", " url is " + url);
		nameStr = getIntent().getStringExtra("name");
		totalStr = getIntent().getStringExtra("total");
		positionStr = getIntent().getStringExtra("position");
		setContentView(R.layout.timeline_image_detail);
		resources = this.getResources();
		mokoId = preferences.getString("userid", "");
		slideInBottomToTop = AnimationUtils.loadAnimation(this,
				R.anim.slide_in_bottom_to_top);
		slideOutTopToBottom = AnimationUtils.loadAnimation(this,
				R.anim.slide_out_top_to_bottom);
		bg_pic = (ImageView) findViewById(R.id.bg_pic);
		getHttpImage(url,bg_pic);
		init();
	}

	private void init() {
		content_layer = (RelativeLayout) this.findViewById(R.id.content_layer);
		rl_shareLayer = (RelativeLayout) this.findViewById(R.id.rl_shareLayer);
		position = (TextView) findViewById(R.id.position);
		position.setText(positionStr);
		total = (TextView) findViewById(R.id.total);
		total.setText(totalStr);
		name = (TextView) findViewById(R.id.name);
		name.setText(nameStr);

		btn_share = (ImageView) this.findViewById(R.id.btn_share);
		btn_share.setOnClickListener(this);
		btn_save = (ImageView) this.findViewById(R.id.btn_save);
		btn_save.setOnClickListener(this);

		btn_back = (LinearLayout) this.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);

		btn_hide_shareLayer = (TextView) this.findViewById(R.id.btn_hide_shareLayer);
		btn_hide_shareLayer.setOnClickListener(this);

		btn_weixin = (LinearLayout) this.findViewById(R.id.btn_weixin);
		btn_weixin.setOnClickListener(this);

		btn_friendcoil = (LinearLayout) this.findViewById(R.id.btn_friendcoil);
		btn_friendcoil.setOnClickListener(this);

		btn_qqFriend = (LinearLayout) this.findViewById(R.id.btn_qqFriend);
		btn_qqFriend.setOnClickListener(this);

		btn_qqSpace = (LinearLayout) this.findViewById(R.id.btn_qqSpace);
		btn_qqSpace.setOnClickListener(this);

		btn_tengxunSpace = (LinearLayout) this.findViewById(R.id.btn_tengxunSpace);
		btn_tengxunSpace.setOnClickListener(this);

		btn_weibo = (LinearLayout) this.findViewById(R.id.btn_weibo);
		btn_weibo.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Ids with no case here are ignored.
		switch (v.getId()) {
		case R.id.btn_back:
			back();
			break;
		case R.id.btn_delete:
			hideDeleteLayer(true);
			break;
		case R.id.btn_share:
			showShareLayer(true);
			break;
		case R.id.btn_hide_shareLayer:
			hideShareLayer(true);
			break;
		}
	}

	private void back() {
		this.finish();
	}

	/**
	 * 获取网络图片
	 */
	private void getHttpImage(String url, final ImageView imageView) {
		// Only http and https URLs are fetched; any other value leaves bg_pic as the layout
		// defines it.
		if (url.startsWith("http://") || url.startsWith("https://")) {
			AsynNetworkTask task = new AsynNetworkTask(
					new AsynNetworkTask.AsyncTaskCallbackInterface() {
						@Override
						public void asyncTaskFinishCallback(int retCode,
								Object contentObj) {
							
							Log.d("moko", "handleMessage.");
							handleGetPhotoHttpImageResult(retCode, contentObj,
									imageView);
						}
					}, this);
			task.setUrl(url);
			task.setOperationName(AsynNetworkTask.operName.asycGetHttpBitmap);
			task.execute();
		}
	}

	private void handleGetPhotoHttpImageResult(int retCode, Object contentObj,
			ImageView imageView) {
		Log.d("moko", "retCode is " + retCode);
		// The image changes only when retCode is 1 and the result is a Bitmap; any other outcome
		// leaves it untouched.
		if (retCode == 1) {
			if (contentObj != null) {
				Log.d("moko", "getHttpBitmap is not null.");
				if (contentObj instanceof Bitmap) {
					Bitmap bmp = (Bitmap) contentObj;
					imageView.setImageBitmap(bmp);
				}
			}
		}
	}

	private void showDeleteLayer(boolean isAnimation) {
		// Returns at once if the panel is already visible, so repeated taps start no second
		// animation.
		if (rl_delLayer.getVisibility() == View.VISIBLE) {
			return;
		}
		// With animation, the panel becomes visible only when the slide ends, and the content is
		// dimmed to 40% opacity then; without animation, only visibility changes and the alpha
		// stays as it is.
		if (isAnimation) {
			slideInBottomToTop
					.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							rl_delLayer.setVisibility(View.VISIBLE);
							content_layer.setAlpha(0.4F);
							// Removing the listener keeps the next use of this shared animation
							// from repeating this end action.
							animation.setAnimationListener(null);
						}
					});
			rl_delLayer.startAnimation(slideInBottomToTop);
		} else {
			rl_delLayer.setVisibility(View.VISIBLE);
		}
	}

	private void hideDeleteLayer(boolean isAnimation) {
		// Only GONE counts as already hidden, so an INVISIBLE panel still runs the hide steps.
		if (rl_delLayer.getVisibility() == View.GONE) {
			return;
		}
		if (isAnimation) {
			slideOutTopToBottom
					.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							rl_delLayer.setVisibility(View.GONE);
							// Brings the content back to full opacity once the panel has slid
							// away.
							content_layer.setAlpha(1.0F);
							animation.setAnimationListener(null);
						}
					});
			rl_delLayer.startAnimation(slideOutTopToBottom);
		} else {
			rl_delLayer.setVisibility(View.GONE);
		}
	}

	/**
	 * Same steps as showDeleteLayer, applied to rl_shareLayer; it shares slideInBottomToTop with
	 * that method.
	 */
	private void showShareLayer(boolean isAnimation) {
		if (rl_shareLayer.getVisibility() == View.VISIBLE) {
			return;
		}
		if (isAnimation) {
			slideInBottomToTop
					.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							rl_shareLayer.setVisibility(View.VISIBLE);
							content_layer.setAlpha(0.4F);
							animation.setAnimationListener(null);
						}
					});
			rl_shareLayer.startAnimation(slideInBottomToTop);
		} else {
			rl_shareLayer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Same steps as hideDeleteLayer, applied to rl_shareLayer; it shares slideOutTopToBottom with
	 * that method.
	 */
	private void hideShareLayer(boolean isAnimation) {
		if (rl_shareLayer.getVisibility() == View.GONE) {
			return;
		}
		if (isAnimation) {
			slideOutTopToBottom
					.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							rl_shareLayer.setVisibility(View.GONE);
							content_layer.setAlpha(1.0F);
							animation.setAnimationListener(null);
						}
					});
			rl_shareLayer.startAnimation(slideOutTopToBottom);
		} else {
			rl_shareLayer.setVisibility(View.GONE);
		}
	}

}
