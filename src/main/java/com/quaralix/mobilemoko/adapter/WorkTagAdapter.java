/*
 * Shows WorkTagItem entries as rows, each with type, info, price followed by its unit, and remark.
 * setAllItem swaps in a list and refreshes the view. getView inflates view_tagitem only when no
 * recycled view is given, and caches its four TextViews in a SubView tag for reuse.
 */
package com.quaralix.mobilemoko.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.bean.WorkTagItem;

import java.util.ArrayList;

public class WorkTagAdapter extends BaseAdapter {

    ArrayList<WorkTagItem> allItem = new ArrayList<WorkTagItem>();
    Context conte;


    public WorkTagAdapter(Context conte) {
        this.conte = conte;
    }

    public ArrayList<WorkTagItem> getAllItem() {
        return allItem;
    }

    public void setAllItem(ArrayList<WorkTagItem> allItem) {
        // A null list is replaced by an empty one, so getCount returns 0 instead of throwing.
        if (allItem == null)
            allItem = new ArrayList<WorkTagItem>();
        this.allItem = allItem;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return allItem.size();
    }

    @Override
    public Object getItem(int position) {
        return allItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SubView subView = null;
        // Every row comes from this method, so a recycled convertView always carries a SubView
        // tag.
        if (convertView == null) {
            subView = new SubView();
            convertView = LayoutInflater.from(conte).inflate(R.layout.view_tagitem, null);
            subView.tv_workType = (TextView) convertView.findViewById(R.id.tv_workType);
            subView.tv_workMore = (TextView) convertView.findViewById(R.id.tv_workMore);
            subView.tv_money = (TextView) convertView.findViewById(R.id.tv_workMoney);
            subView.tv_About = (TextView) convertView.findViewById(R.id.tv_workAbout);
            convertView.setTag(subView);
        } else {
            subView = (SubView) convertView.getTag();
        }

        subView.tv_workType.setText(allItem.get(position).type);
        subView.tv_workMore.setText(allItem.get(position).info);
        subView.tv_money.setText(allItem.get(position).price + allItem.get(position).p_util);
        // A null remark is shown as empty text.
        subView.tv_About.setText((allItem.get(position).remark == null ? "" : allItem.get(position).remark));
        return convertView;
    }

    /**
     * Holder for a row's four TextViews, kept as the row's tag.
     */
    class SubView {
        TextView tv_workType;
        TextView tv_workMore;
        TextView tv_money;
        TextView tv_About;
    }

}
