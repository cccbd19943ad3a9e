/*
 * Pages through the artwork images held in the static list ArtWorksActivity.allBit and lets the
 * user delete the one on screen. Only items with a non-empty imgPath are copied into tempBit,
 * which backs the pager. Deleting removes the item from allBit itself, so any code reading that
 * shared list sees the change, and tempBit is then rebuilt from it.
 */
package com.quaralix.mobilemoko.activity;

import android.text.TextUtils;
import android.view.View;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.adapter.SamplePagerAdapter;
import com.quaralix.mobilemoko.bean.ArtWorkItem;
import com.quaralix.mobilemoko.utils.NetWorkMessage;
import com.quaralix.mobilemoko.view.HackyViewPager;
import com.quaralix.mobilemoko.view.TitleBar;

import java.util.ArrayList;

public class ViewPagerActivity extends com.quaralix.mobilemoko.MainActivity implements View.OnClickListener
{
	SamplePagerAdapter adapter;
	private HackyViewPager mViewPager;
	/**
	 * Filtered copy of allBit; pager positions index into this list, not into allBit.
	 */
	ArrayList<ArtWorkItem> tempBit;
	
	@Override
	public void initContentView()
	{
		setContentView(R.layout.fragment_worksinfochange);
		TitleBar title = (TitleBar) findViewById(R.id.tb_title);
		title.getTitleView().setText("个人作品");
		title.getMenuLeft().setOnClickListener(this);
		title.getMenuRightText().setText("删除");
		title.getMenuRightText().setOnClickListener(this);
		title.getMenuRightText().setVisibility(View.VISIBLE);
	}

	@Override
	public void initWeight()
	{
		mViewPager = (HackyViewPager) findViewById(R.id.hv_pager);
		adapter = new SamplePagerAdapter(this);
		tempBit = new ArrayList<ArtWorkItem>();
		for (int i = 0; i < ArtWorksActivity.allBit.size(); i++)
		{
			ArtWorkItem item = ArtWorksActivity.allBit.get(i);
			if (!TextUtils.isEmpty(item.imgPath))
			{
				tempBit.add(item);
			}
		}
		adapter.setAllData(tempBit);
		mViewPager.setAdapter(adapter);
	}

	@Override
	public void initData()
	{
		
	}

	@Override
	public void netWorkSuccess(NetWorkMessage message)
	{
		
	}

	@Override
	public void netWorkError(NetWorkMessage message)
	{
		
	}

	@Override
	public void onClick(View arg0)
	{
		switch (arg0.getId())
		{
			case R.id.tv_titls_left:
				finish();
				break;
				
			case R.id.tv_right_text:
				// The empty check keeps get from failing once the last image has been deleted.
				if (!tempBit.isEmpty())
				{
					// Example: allBit holds four items, one without imgPath, so tempBit has three;
					// deleting page 1 removes that item from allBit, leaving three items there and
					// two pages.
					ArtWorksActivity.allBit.remove(tempBit.get(mViewPager.getCurrentItem()));
					tempBit.clear();
					for (int i = 0; i < ArtWorksActivity.allBit.size(); i++)
					{
						ArtWorkItem item = ArtWorksActivity.allBit.get(i);
						if (!TextUtils.isEmpty(item.imgPath))
						{
							tempBit.add(item);
						}
					}
					adapter.setAllData(tempBit);
					// Setting the adapter again and calling notifyDataSetChanged makes the pager
					// drop the removed page.
					mViewPager.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
				break;
				
			default:
				break;
		}
		
	}

}
