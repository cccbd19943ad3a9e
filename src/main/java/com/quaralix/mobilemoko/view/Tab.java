/*
 * Keeps a horizontal strip of keyword tabs inside one LinearLayout, followed by an "add" child
 * that init creates first. That child stays last because new tabs go in at childCount-1 and
 * deletes remove only keyword tabs. Tapping the add child opens a dialog, and the static count
 * decides whether a non-empty keyword is also saved into the preference slot "_myLable" or
 * "_mylableOne". The keyword then becomes a new tab and the child weights are reset. Deleting a
 * tab clears whichever slot holds the same text and lowers count, and both paths toggle the add
 * child's tv_label.
 */
package com.quaralix.mobilemoko.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.util.ColorUtil;
import com.quaralix.mobilemoko.utils.PreferencesUtils;

import java.util.ArrayList;

/**
 * Horizontal tab strip on the home page with user-added keyword labels.
 */
public class Tab extends HorizontalScrollView {

	/**
	 * Holds the keyword tabs plus the add child, and is the only direct child of this scroll view.
	 */
	private LinearLayout mContainer;
	private ImageView close;
	/**
	 * Label inside the add child: shown after the first stored keyword, hidden once a second is
	 * stored or count is past 2, and shown again by every delete.
	 */
	private TextView tv_label;


	/**
	 * Static, so it is shared by every Tab and keeps its value while the process lives. It starts
	 * at 1, is raised only when a keyword is stored at count 1 or 2, and is lowered when a
	 * delete clears a stored keyword.
	 */
	public static int count=1;
	private SharedPreferences sharedPreferences;
	private ArrayList<String> textArrayList;
	private TextView label;

	public Tab(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// Built before init runs, because init appends the add child to it.
		mContainer = new LinearLayout(context);
		mContainer.setOrientation(LinearLayout.HORIZONTAL);
		mContainer.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		this.addView(mContainer);
		
		init();
	}
	public Tab(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public Tab(Context context) {
		this(context, null);
	}
/**
 * Adds the trailing "add" child that opens a dialog for entering a new keyword.
 */
	private void init() {	
		sharedPreferences = getContext().getSharedPreferences("eim_login_set",Context.MODE_PRIVATE);
		View child = View.inflate(getContext(), R.layout.child, null);
		tv_label = (TextView) child.findViewById(R.id.tv_label);
		close = (ImageView)child.findViewById(R.id.iv_delete);
		child.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				builder.setTitle("美空通告");
				builder.setIcon(R.drawable.ic_launcher);
				View view = View.inflate(getContext(), R.layout.dialog3, null);
				builder.setView(view);
				final AlertDialog show = builder.show();
				final EditText et_keyword = (EditText)view.findViewById(R.id.et_keyword);
				final Button bt_cancel = (Button)view.findViewById(R.id.bt_cancel);
				Button bt_ok = (Button)view.findViewById(R.id.bt_ok);
				bt_cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						show.dismiss();
					}
				});
				bt_ok.setOnClickListener(new OnClickListener() {									
					@Override
					public void onClick(View v) {				
						final String text = et_keyword.getText().toString();		
						if (TextUtils.isEmpty(text)) {
							Toast.makeText(getContext(), "输入的关键字为空", Toast.LENGTH_SHORT).show();							
						}else{
							// count tracks how many keyword tabs exist; the two slots are stored in preferences
							if (count>2) {	
								// Past two stored keywords the tab is still created below, but no
								// slot is written and count stays the same.
								tv_label.setVisibility(View.GONE);
							}
							else if (count==1){						
								// An emptied slot is refilled first: at count 1 the text goes to
								// "_mylableOne" only when "_myLable" already holds a value. For
								// example, with "a" in "_myLable" after "b" was deleted, a new "c"
								// lands in "_mylableOne".
								if (!TextUtils.isEmpty(PreferencesUtils.getString(getContext(), "_myLable"))) {
									PreferencesUtils.putString(getContext(), "_mylableOne", text);
								}else{				
									PreferencesUtils.putString(getContext(), "_myLable", text);
								}
								count++;
								tv_label.setVisibility(View.VISIBLE);
							}else if (count==2){
								// At count 2 the check is mirrored, so the slot that is still
								// empty gets the text: adding "b" after "a" stores "b" in
								// "_mylableOne" and raises count to 3.
								if (!TextUtils.isEmpty(PreferencesUtils.getString(getContext(), "_mylableOne"))) {
									PreferencesUtils.putString(getContext(), "_myLable", text);
								}else {
									PreferencesUtils.putString(getContext(), "_mylableOne", text);
								}
								count++;
								tv_label.setVisibility(View.GONE);
							}								
							// Runs for every non-empty keyword, whichever branch ran above.
							addTextTab(text);
							
							show.dismiss();	
						}						
					}	
				});			
			
				builder.setView(view);
			}
		});
		mContainer.addView(child);
	}

	protected AlertDialog setIcon(int icLauncher) {			
		return null;
	}

	// Spreads the children evenly, using at least three slots
	private void setWeightSum(){
		// With the add child and one tab, childCount is 2 and the sum stays 3, so each child gets
		// a third of the width; with 5 children each gets a fifth.
		int childCount = mContainer.getChildCount();
		if (childCount < 3 ){
			mContainer.setWeightSum(3);
		}else{
			mContainer.setWeightSum(childCount);
		}
		// Width 0 with weight 1 lets the weight sum set each child's width; this one params object
		// is shared by all children.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,LayoutParams.WRAP_CONTENT, 1);
		
		for (int i=0;i < childCount;i++){
			View childAt = mContainer.getChildAt(i);
			childAt.setLayoutParams(layoutParams);
		}
	}
	// Inserts a new tab before the trailing "add" child
	private void addTextTab(String title) {
		View child = createChild(title);	
		mContainer.addView(child, mContainer.getChildCount()-1);
		setWeightSum();
	}
	
	private View createChild(final String string) {	
		final View child = View.inflate(getContext(), R.layout.child, null);
		RelativeLayout rl =(RelativeLayout) child.findViewById(R.id.rl);
		TextView label=(TextView)child.findViewById(R.id.tv_label);
		label.setText(string);
		// Each tab gets its own random background when it is created.
		label.setBackgroundColor(ColorUtil.randomColor());

		// Overwritten by every new tab, so this key holds only the most recent keyword.
		PreferencesUtils.putString(getContext(), "_label", string);
		
		final ImageView delete = (ImageView)child.findViewById(R.id.iv_delete);

		rl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// show the delete icon on every keyword tab
				for (int i = 0;i < mContainer.getChildCount()-1;i++){
					// The loop bound skips the last child, the add child, so its delete icon keeps
					// its inflated visibility.
					ImageView delete = (ImageView)mContainer.getChildAt(i).findViewById(R.id.iv_delete);
					delete.setVisibility(View.VISIBLE);
				}			
			}
		});
	
		delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					// The slot is matched by text, so a tab whose text is in neither slot leaves
					// count unchanged. If both slots hold the same text, only "_myLable" is
					// cleared.
					mContainer.removeView(child);
					// clear the stored slot that holds this keyword
					if (string.equals(PreferencesUtils.getString(getContext(), "_myLable"))) {	
						PreferencesUtils.putString(getContext(), "_myLable", "");
						count--;
					}else if(string.equals(PreferencesUtils.getString(getContext(), "_mylableOne"))){						
						PreferencesUtils.putString(getContext(), "_mylableOne", "");
						count--;
					}				
				// Runs even when no slot matched.
				tv_label.setVisibility(View.VISIBLE);
			}
		});
		return child;		
	}
}
