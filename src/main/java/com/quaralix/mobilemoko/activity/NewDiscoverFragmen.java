/*
 * Hosts three tab pages in a NoScrollViewPager, with three text labels above it acting as the tab
 * bar. onCreateView inflates the layout and publishes this fragment in the static instance. It
 * then builds the page list and wires the labels and adapter. The page list has to exist before
 * the adapter is set, because the adapter reads it. Clicking a label selects a page and recolors
 * the labels so the chosen one uses bottom_txt_selected and the rest black. onResume reapplies
 * that coloring from the pager's current item, and the talents label is hidden when the stored
 * user type is 1.
 */
package com.quaralix.mobilemoko.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.view.NoScrollViewPager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 新的发现界面
 */

public class NewDiscoverFragmen extends Fragment implements View.OnClickListener{

    private View view;
    private LayoutInflater mInflater;
    private Context cotext;
    private SharedPreferences preferences;
    private TextView choiceness_tv,talents_tv,gather_tv;
    private NoScrollViewPager viewPager;
    private List<Fragment> fragmentList;

    /**
     * Static reference set in onCreateView and cleared in onDestroyView only while it still points
     * to this fragment, so a newer fragment's reference is not wiped by an older one.
     */
    private static NewDiscoverFragmen instance;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        view = inflater.inflate(R.layout.new_discover, container, false);
        instance=this;
        cotext = getActivity();
        // Calls getPreferences on MainActivity's static instance, so that activity must already
        // have set its instance before this view is created.
        preferences = MainActivity.getInstance().getPreferences();
        // initFragment must run before init, because the adapter set up in init indexes into
        // fragmentList.
        initFragment();
        init();

        return view;
    }

    /**
     * 发现页的三个tab
     * 精选  人才库  聚众
     * */
    private void initFragment() {
        fragmentList = new ArrayList<>();
        ChoicenessFragment fragment1 = ChoicenessFragment.getInstance();
        TalentsFragment fragment2 = TalentsFragment.getInstance();
        PolyPrideFragment fragment3 = PolyPrideFragment.getInstance();

        // The order of the adds fixes the page positions: 0 is choiceness, 1 is talents and 2 is
        // gather, matching the indexes used in onClick and onResume.
        fragmentList.add(fragment1);
        fragmentList.add(fragment2);
        fragmentList.add(fragment3);
    }

    private void init()
    {
        viewPager = (NoScrollViewPager) view.findViewById(R.id.viewpager);
        choiceness_tv = (TextView)view.findViewById(R.id.choiceness_tv);
        talents_tv = (TextView)view.findViewById(R.id.talents_tv);
        gather_tv = (TextView)view.findViewById(R.id.gather_tv);

        //根据用户类型决定是否显示人才库tab
        isTalentPool();
        gather_tv.setOnClickListener(this);
        talents_tv.setOnClickListener(this);
        choiceness_tv.setOnClickListener(this);




        // The starting colors mark the choiceness label as selected, to match the pager opening on
        // item 0.
        gather_tv.setTextColor(getResources().getColor(R.color.black));
        talents_tv.setTextColor(getResources().getColor(R.color.black));
        choiceness_tv.setTextColor(getResources().getColor(R.color.bottom_txt_selected));

        viewPager.setOffscreenPageLimit(0);

        // Pages are managed by this fragment's child fragment manager; getCount is fixed at 3, so
        // fragmentList must hold three entries or getItem fails.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }
        });
    }


    /**
     * 用户类型为1时不显示人才库tab
     * */
    private void isTalentPool(){

        // Reads its own "eim_login_set" preferences rather than the preferences field; a missing
        // usertype defaults to 0, which leaves the tab visible.
        SharedPreferences preferences=getActivity().getSharedPreferences("eim_login_set", Context.MODE_PRIVATE);
        //登录用户类型
        int usertype=preferences.getInt("usertype",0);
        if(usertype==1){
            talents_tv.setVisibility(View.GONE);
        }else {
            talents_tv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Each case moves the pager to one index and highlights the matching label; the same color
        // pattern is repeated in onResume.
        switch (v.getId()) {
            case R.id.choiceness_tv :
                gather_tv.setTextColor(getResources().getColor(R.color.black));
                talents_tv.setTextColor(getResources().getColor(R.color.black));
                choiceness_tv.setTextColor(getResources().getColor(R.color.bottom_txt_selected));

                viewPager.setCurrentItem(0);
                break;

            case R.id.talents_tv :

                gather_tv.setTextColor(getResources().getColor(R.color.black));
                talents_tv.setTextColor(getResources().getColor(R.color.bottom_txt_selected));
                choiceness_tv.setTextColor(getResources().getColor(R.color.black));

                viewPager.setCurrentItem(1);
                break;

            case R.id.gather_tv :

                gather_tv.setTextColor(getResources().getColor(R.color.bottom_txt_selected));
                talents_tv.setTextColor(getResources().getColor(R.color.black));
                choiceness_tv.setTextColor(getResources().getColor(R.color.black));

                viewPager.setCurrentItem(2);
                break;
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();

        // Uses reflection to set the support Fragment's private mChildFragmentManager field to
        // null after detach, so an old child manager is not kept for a later attach; a missing
        // field or denied access is rethrown as RuntimeException.
        try {
            Field childFragmentManager = Fragment.class
                    .getDeclaredField("mChildFragmentManager");

            childFragmentManager.setAccessible(true);

            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);

        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onDestroyView() {
        // Only clears the static reference when it belongs to this fragment.
        if (instance == this) {
            instance = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resynchronizes the label colors with the pager; for example, returning while on page 2
        // highlights gather and blackens the other two.
        if(fragmentList.size()>0) {
            int cItem = viewPager.getCurrentItem();
            switch (cItem) {
                case 0:
                    gather_tv.setTextColor(getResources().getColor(R.color.black));
                    talents_tv.setTextColor(getResources().getColor(R.color.black));
                    choiceness_tv.setTextColor(getResources().getColor(R.color.bottom_txt_selected));
                    break;
                case 1:
                    gather_tv.setTextColor(getResources().getColor(R.color.black));
                    talents_tv.setTextColor(getResources().getColor(R.color.bottom_txt_selected));
                    choiceness_tv.setTextColor(getResources().getColor(R.color.black));
                    break;
                case 2:
                    gather_tv.setTextColor(getResources().getColor(R.color.bottom_txt_selected));
                    talents_tv.setTextColor(getResources().getColor(R.color.black));
                    choiceness_tv.setTextColor(getResources().getColor(R.color.black));
                    break;
            }
        }
    }
}
