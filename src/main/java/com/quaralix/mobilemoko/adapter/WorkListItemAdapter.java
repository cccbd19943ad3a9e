/*
 * Turns a list of WorkInfo records into list rows built from the view_workitem layout, showing
 * title, publish and work times, area, gender, height range, headcount, pay and up to three
 * keyword tags. setAllItem swaps in a new list and asks the list view to redraw, after which
 * getCount and getView read that list. getView reuses recycled rows through a SubItem tag that
 * caches the looked-up views. When the final entry has id -110 it is drawn as a plain centered
 * TextView footer instead of a full row.
 */
package com.quaralix.mobilemoko.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.bean.WorkInfo;
import com.quaralix.mobilemoko.util.DateUtil;

import java.util.ArrayList;

public class WorkListItemAdapter extends BaseAdapter {

    /**
     * Backing list that getCount, getItem and getView all read; setAllItem replaces it with the
     * caller's own list instead of copying it.
     */
    ArrayList<WorkInfo> _allItem = new ArrayList<WorkInfo>();
    Context activity;


    public WorkListItemAdapter(Context _tempActivity) {
        this.activity = _tempActivity;
    }


    public void setAllItem(ArrayList<WorkInfo> tempItem) {

        this._allItem = tempItem;
        this.notifyDataSetChanged();
    }

    public ArrayList<WorkInfo> getAllItem() {
        return _allItem;
    }

    @Override
    public int getCount() {
        return _allItem.size();
    }

    @Override
    public Object getItem(int position) {
        return _allItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not tied to a record and change when
        // setAllItem swaps the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = null;
        SubItem item = null;
        WorkInfo info = _allItem.get(position);
        // A last item with id -110 marks the "everything loaded" footer
        if (position == (_allItem.size() - 1) && info.id == -110) {
            TextView tv = new TextView(activity);
            tv.setText("已加载全部");
            tv.setGravity(Gravity.CENTER);
            tv.setBackgroundColor(Color.WHITE);
            tv.setTextColor(Color.parseColor("#383838"));
            final float scale = activity.getResources().getDisplayMetrics().density;
            // Converts 40 density-independent units to pixels, for example 80 px at density 2.0.
            int pixels = (int) (40 * scale);
            tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pixels));
            view = tv;
        } else {
            // The footer TextView carries no tag, so a recycled footer fails this check and a
            // fresh row is inflated instead of reused.
            if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof SubItem) {
                item = (SubItem) convertView.getTag();
            } else {
                convertView = LinearLayout.inflate(activity, R.layout.view_workitem, null);
                item = new SubItem();
                item.tv_itemTitle = (TextView) convertView.findViewById(R.id.tv_itemTitle);
                item.tv_sendTime = (TextView) convertView.findViewById(R.id.tv_sendTime);
                item.tv_workTime = (TextView) convertView.findViewById(R.id.tv_workTime);
                item.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
                item.tv_numpeople = (TextView) convertView.findViewById(R.id.tv_numpeople);
                item.tv_sex = (TextView) convertView.findViewById(R.id.tv_sex);
                item.tv_height = (TextView) convertView.findViewById(R.id.tv_height);
                item.tv_workInfo = (TextView) convertView.findViewById(R.id.tv_workInfo);
                item.tv_tag1 = (TextView) convertView.findViewById(R.id.tv_tag1);
                item.tv_tag2 = (TextView) convertView.findViewById(R.id.tv_tag2);
                item.tv_tag3 = (TextView) convertView.findViewById(R.id.tv_tag3);
                item.tv_payday = (TextView) convertView.findViewById(R.id.tv_payday);
                item.tv_paysum = (TextView) convertView.findViewById(R.id.tv_paysum);
                // Read only on inflation, before any setText, because a reused row's text already
                // holds a formatted string rather than the template.
                item.workTimeFormat = item.tv_workTime.getText().toString();
                convertView.setTag(item);
            }

            item.tv_itemTitle.setText(info.title.trim());
            // The layout's own text, kept when the row is inflated, is the format template and must
            // take three arguments: start, end and days.
            String workTime = item.workTimeFormat;
            workTime = String.format(workTime, info.start, info.end, info.days);
            item.tv_workTime.setText(workTime);
            item.tv_sendTime.setText(DateUtil.dateTransfer(info.pubtime));
            // A null area falls back to the catch-all label.
            String address = info.area == null ? "不限" : info.area;
            item.tv_address.setText(address);
            // Only 0 and 1 have their own labels; any other gender value shows the catch-all
            // label.
            if (info.gender == 0)
                item.tv_sex.setText("女");
            else if (info.gender == 1)
                item.tv_sex.setText("男");
            else
                item.tv_sex.setText("不限");

            // h stays null only when neither bound is "-1" or "0", giving a range such as
            // "160-175cm" for "160" and "175"; either marker on either side gives the catch-all
            // label.
            String h = null;
            String height_begin = info.height_begin;
            String height_end = info.height_end;
            if ("-1".equals(height_begin) || "-1".equals(height_end))
                h = "不限";
            if ("0".equals(height_end) || "0".equals(height_begin))
                h = "不限";
            if (h == null)
                item.tv_height.setText(height_begin + "-" + height_end + "cm");
            else
                item.tv_height.setText(h);
            // Visibility is set again on every bind because rows are recycled.
            item.tv_height.setVisibility(View.VISIBLE);

            item.tv_numpeople.setText(info.mcount + "人");
            String unit = "";
            // Types 2 to 4 add the unit count after the unit name; a type outside 0 to 4 leaves
            // unit empty, so the text ends at "元/".
            switch (info.type) {
                case 0:
                    unit = "面议";
                    break;
                case 1:
                    unit = "人";
                    break;
                case 2:
                    unit = "天  " + info.unitcount + "天";
                    break;
                case 3:
                    unit = "件  " + info.unitcount + "件";
                    break;
                case 4:
                    unit = "小时  " + info.unitcount + "小时";
                    break;
            }
            String payday = info.pricecount + "元/" + unit;
            // A zero price replaces the pay text and hides the total, although the total text is
            // still written below.
            if (info.pricecount == 0L) {
                payday = "面议";
                item.tv_paysum.setVisibility(View.GONE);
            } else
                item.tv_paysum.setVisibility(View.VISIBLE);

            item.tv_payday.setText(payday);
            // The total is price times headcount, for example 50 and 3 give "共¥150".
            item.tv_paysum.setText("共¥" + (info.pricecount * info.mcount));
            String[] keywords = info.keywords;
            // Each tag slot is shown only when that index exists and is non-empty, and is hidden
            // otherwise so a recycled row drops tags from its previous item.
            if (keywords.length > 0 && !"".equals(keywords[0])) {
                item.tv_tag1.setText(keywords[0]);
                item.tv_tag1.setVisibility(View.VISIBLE);
            } else
                item.tv_tag1.setVisibility(View.GONE);

            if (keywords.length > 1 && !"".equals(keywords[1])) {
                item.tv_tag2.setText(keywords[1]);
                item.tv_tag2.setVisibility(View.VISIBLE);
            } else
                item.tv_tag2.setVisibility(View.GONE);

            if (keywords.length > 2 && !"".equals(keywords[2])) {
                item.tv_tag3.setText(keywords[2]);
                item.tv_tag3.setVisibility(View.VISIBLE);
            } else
                item.tv_tag3.setVisibility(View.GONE);
            view = convertView;
        }
        return view;
    }


    /**
     * Holder stored as the row's tag so getView can skip findViewById on reuse, together with the
     * work-time template read at inflation.
     */
    class SubItem {
        TextView tv_itemTitle, tv_sendTime, tv_workTime, tv_address, tv_numpeople, tv_sex, tv_height;
        TextView tv_workInfo, tv_tag1, tv_tag2, tv_tag3, tv_payday, tv_paysum;
        String workTimeFormat;

    }
}
