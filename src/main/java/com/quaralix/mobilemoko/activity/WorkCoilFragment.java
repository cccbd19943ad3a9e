/*
 * Shows a screen with a scrolling area and a hidden picture-source panel that slides up from the
 * bottom when the camera button is tapped, and slides away when its hide button is tapped.
 * onCreateView inflates the layout, registers the fragment in a static slot and loads the two
 * slide animations; init then binds the views and click handlers. onClick routes taps either to
 * navigation or to the show and hide methods. The panel's visibility changes only when an
 * animation ends, and the content around it is dimmed while the panel is up and restored when it
 * leaves.
 */
package com.quaralix.mobilemoko.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quaralix.mobilemoko.R;

public class WorkCoilFragment extends Fragment implements View.OnClickListener {

	private ScrollView scrollView;
	private LinearLayout topLayer;
	private LinearLayout btn_back;
	private ImageView btn_camera;
	private RelativeLayout rl_pickpic_layer;
	private TextView btn_hide_pickpicLayer;
	private TextView btn_takePic;
	private TextView btn_yunPic;
	private TextView btn_pickPic;
	private ImageView btn_zan;
	private ImageView btn_discuss;
	private ImageView btn_zan_1;
	private ImageView btn_discuss_1;

	private LayoutInflater mInflater;
	private Animation slideInBottomToTop;
	private Animation slideOutTopToBottom;

	private static WorkCoilFragment instance;
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mInflater = inflater;
		view = inflater.inflate(R.layout.work_coil, container, false);
		instance = this;
		slideInBottomToTop = AnimationUtils.loadAnimation(getActivity(),
				R.anim.slide_in_bottom_to_top);
		slideOutTopToBottom = AnimationUtils.loadAnimation(getActivity(),
				R.anim.slide_out_top_to_bottom);
		// Must run after view is inflated, since init looks up every child view inside it.
		init();
		return view;
	}

	@Override
	public void onDestroyView() {
		// Clears the slot only if it still points to this instance, so a newer instance that has
		// registered itself is not wiped when an older one is torn down.
		if (instance == this) {
			instance = null;
		}
		super.onDestroyView();
	}

	private void init() {
		topLayer = (LinearLayout) view.findViewById(R.id.topLayer);
		scrollView = (ScrollView) view.findViewById(R.id.scrollView);
		rl_pickpic_layer = (RelativeLayout) view
				.findViewById(R.id.rl_pickpic_layer);
		btn_back = (LinearLayout) view.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		btn_camera = (ImageView) view.findViewById(R.id.btn_camera);
		btn_camera.setOnClickListener(this);
		btn_hide_pickpicLayer = (TextView) view
				.findViewById(R.id.btn_hide_pickpicLayer);
		btn_hide_pickpicLayer.setOnClickListener(this);
		btn_takePic = (TextView) view.findViewById(R.id.btn_takePic);
		btn_takePic.setOnClickListener(this);
		btn_yunPic = (TextView) view.findViewById(R.id.btn_yunPic);
		btn_yunPic.setOnClickListener(this);
		btn_pickPic = (TextView) view.findViewById(R.id.btn_pickPic);
		btn_pickPic.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			MainActivity.getInstance().gotoDiscoverFragment();
			break;

		case R.id.btn_camera:
			showPickpicLayer(true);
			break;
		case R.id.btn_hide_pickpicLayer:
			hidePickpicLayer(true);
			break;
		default:
			break;
		}
	}

	private void showPickpicLayer(boolean isAnimation) {
		// A panel that is already showing is left alone. While the slide-in is still running the
		// panel is not yet VISIBLE, so a second tap restarts the animation with a fresh listener.
		if (rl_pickpic_layer.getVisibility() != View.VISIBLE) {
			if (isAnimation) {
				Animation animation = slideInBottomToTop;
				// The animation object is shared across calls, so the listener is set on each call
				// and removed in onAnimationEnd, which keeps a stale callback from firing on a
				// later run.
				animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						rl_pickpic_layer.setVisibility(View.VISIBLE);
						// Dims the header and the content to 40% opacity while the panel covers
						// them.
						topLayer.setAlpha(0.4f);
						scrollView.setAlpha(0.4f);
						animation.setAnimationListener(null);
					}
				});
				rl_pickpic_layer.startAnimation(animation);
			} else {
				rl_pickpic_layer.setVisibility(View.VISIBLE);
			}
		}
	}

	private void hidePickpicLayer(boolean isAnimation) {
		// Runs unless the panel is already GONE; the panel becomes GONE only once the slide-out
		// ends, and then full opacity is restored.
		if (rl_pickpic_layer.getVisibility() != View.GONE) {
			if (isAnimation) {
				Animation animation = slideOutTopToBottom;
				animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						rl_pickpic_layer.setVisibility(View.GONE);
						topLayer.setAlpha(1f);
						scrollView.setAlpha(1f);
						animation.setAnimationListener(null);
					}
				});
				rl_pickpic_layer.startAnimation(animation);
			} else {
				rl_pickpic_layer.setVisibility(View.GONE);
			}
		}
	}
}
