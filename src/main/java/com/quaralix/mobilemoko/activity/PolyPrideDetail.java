/*
 * Shows one PolyPrideModel passed in the launching Intent under "polypride": its title, intro and
 * HTML content, plus a share action in the title bar. The content is rendered with Html.fromHtml
 * through imageGetter, which returns a cached drawable for an http image URL or starts a load into
 * the hidden goneImage and returns a placeholder. When a load finishes, imageLoadingListener
 * scales the bitmap, stores it in drawableMap and renders the whole content again, so each image
 * replaces its placeholder on a later pass.
 */
package com.quaralix.mobilemoko.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.model.PolyPrideModel;
import com.quaralix.mobilemoko.share.ShareManager;
import com.quaralix.mobilemoko.util.ImageDisplayUtil;
import com.quaralix.mobilemoko.utils.StringUtils;
import com.quaralix.mobilemoko.view.TitleBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;
import java.util.Map;

public class PolyPrideDetail extends ActivitySupport implements View.OnClickListener {
	private TitleBar title;
	private ImageView goneImage;
	private TextView introTv, dateTv, contentTv;
	private PolyPrideModel polypride;

	/**
	 * Keyed by image URL and written only in onLoadingComplete, with bounds already set, so
	 * imageGetter can hand these drawables straight back.
	 */
	private Map<String, Drawable> drawableMap = new HashMap<String, Drawable>();

	private Html.ImageGetter imageGetter = new Html.ImageGetter() {

		// Html.fromHtml calls this for each img tag; a source that does not start with http always
		// gets the placeholder.
		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable = null;
			Log.i("loadImage", source);
			if (StringUtils.startWithHttp(source)) {
				if (drawableMap != null && drawableMap.get(source) != null) {
					drawable = drawableMap.get(source);
				} else {
					// Load through the hidden image view; the listener caches the
					// result and re-renders the content
					ImageLoader.getInstance().displayImage(source, goneImage,
							ImageDisplayUtil.DEFUALT_OPTIONS,
							imageLoadingListener);
				}
			}
			// The placeholder gets bounds from its intrinsic size so it takes up its own size in
			// the text until the real image arrives.
			if (drawable == null) {
				drawable = getResources().getDrawable(R.drawable.defualt_img);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight());
			}
			return drawable;
		}
	};

	private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {

		// Every callback keeps goneImage hidden; it serves only as a load target for the image
		// loader.
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			if (goneImage.getVisibility() != View.GONE) {
				goneImage.setVisibility(View.GONE);
			}
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			if (goneImage.getVisibility() != View.GONE) {
				goneImage.setVisibility(View.GONE);
			}
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// Any exception here is swallowed, so a failed scale or render leaves the displayed
			// content as it was.
			try {
				if (goneImage.getVisibility() != View.GONE) {
					goneImage.setVisibility(View.GONE);
				}
				if (loadedImage != null) {
					Drawable drawable = new BitmapDrawable(loadedImage);
					if (drawable != null) {
						int w, h;
						try {
							// Scale to the screen width minus a margin, keeping the aspect ratio
							int screenW = PolyPrideDetail.this.getResources()
									.getDisplayMetrics().widthPixels;
							float dh = drawable.getIntrinsicHeight();
							float dw = drawable.getIntrinsicWidth();
							// Example: screen 1080 px wide and a 400x300 image give d = 0.75, hf =
							// 980 * 0.75 = 735.0 and w = 980.
							float d = dh / dw;
							float hf = (screenW - 100) * d;
							// The height is truncated by cutting the float's text at the decimal
							// point, so "735.0" becomes 735.
							String hStr = hf + "";
							if (hStr.indexOf(".") >= 0) {
								h = Integer.parseInt(hStr.substring(0,
										hStr.indexOf(".")));
							} else {
								h = Integer.parseInt(hStr);
							}
							w = screenW - 100;

						} catch (Exception e) {
							// If scaling fails, for instance when the text cannot be parsed, the
							// image keeps its natural size.
							w = drawable.getIntrinsicWidth();
							h = drawable.getIntrinsicHeight();
						}
						drawable.setBounds(0, 0, w, h);
						drawableMap.put(imageUri, drawable);
						// Rendering again calls imageGetter for every image: this URL now hits the
						// cache, while images still loading get the placeholder and trigger loads
						// again.
						if (!TextUtils.isEmpty(polypride.content)) {
							contentTv
									.setText(Html
											.fromHtml(polypride.content,
													imageGetter,
													null));
						}
					}
				}
			} catch (Exception e) {
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			if (goneImage.getVisibility() != View.GONE) {
				goneImage.setVisibility(View.GONE);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.polypride_layout);
		initView();
		initDate();
	}

	private void initView() {
		title = (TitleBar) findViewById(R.id.tb_title);
		title.getMenuLeft().setOnClickListener(this);
		title.getTitleView().setMaxLines(5);

		title.getMenuRight().setVisibility(View.VISIBLE);
		title.getMenuRight().setOnClickListener(this);
		title.getMenuRight().setImageResource(R.drawable.share_icon);

		introTv = (TextView) findViewById(R.id.intro_tv);
		dateTv = (TextView) findViewById(R.id.date_tv);
		contentTv = (TextView) findViewById(R.id.content_tv);
		goneImage = (ImageView) findViewById(R.id.cover_image_gone);
	}

	private void initDate() {
		// If no model was passed, refresh is skipped and the views keep their layout contents.
		polypride = (PolyPrideModel) getIntent().getSerializableExtra(
				"polypride");
		if (polypride != null) {
			refresh();
		}
	}

	private void refresh() {
		title.getTitleView().setText(polypride.title);
		introTv.setText(polypride.intro);
		if (!TextUtils.isEmpty(polypride.content)) {
			contentTv.setText(Html.fromHtml(polypride.content, imageGetter,
					null));
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The left menu goes back and the right menu, given the share icon in initView, opens
		// sharing.
		switch (id) {
		case R.id.tv_titls_left: {
			onBackPressed();
		}
			break;
		case R.id.iv_right: {
			showShare();
		}
			break;
		}

	}

	public void showShare() {
		ShareManager shareManager = new ShareManager(this);
		// Sharing needs a non-empty title and content; the picture is optional and passed as null
		// when empty, and the link is built from focusid.
		if (polypride != null && polypride.title != null
				&& !polypride.title.equals("") && polypride.content != null
				&& !polypride.content.equals("")) {
			String url = "http://www.focus-gallery.example/focus/" + polypride.focusid
					+ "/info.html";
			if (polypride.pic != null && !polypride.pic.equals("")) {
				shareManager.share(polypride.title, polypride.content,
						polypride.pic, url);
			} else {
				shareManager.share(polypride.title, polypride.content, null,
						url);
			}

		} else {
			// Otherwise a long toast tells the user the information is incomplete.
			Toast.makeText(this, "信息不全", Toast.LENGTH_LONG).show();
		}

	}

}
