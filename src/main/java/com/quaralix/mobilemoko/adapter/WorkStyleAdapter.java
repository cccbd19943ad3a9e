/*
 * Shows WorkStyleItem names as a list of checkboxes and tracks which ones are selected. keys
 * records checked positions and is what getValue returns, while tmepTag holds the selected names
 * and its size enforces the limit of five. getView detaches the old listener before restoring the
 * checked state from keys. This stops a recycled row from firing the handler for the position it
 * showed before.
 */
package com.quaralix.mobilemoko.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.bean.WorkStyleItem;
import com.quaralix.mobilemoko.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class WorkStyleAdapter extends BaseAdapter {

    private Context cont;

    private ArrayList<WorkStyleItem> allTag = new ArrayList<WorkStyleItem>();
    private ArrayList<String> tmepTag = new ArrayList<String>();
    /**
     * Keyed by position rather than by name, so stored selections refer to positions in whatever
     * list is current.
     */
    private HashMap<Integer, Boolean> keys = new HashMap<Integer, Boolean>();
    /**
     * Flipped when a check is refused and on every uncheck; it only matters in the limit test,
     * where a position already in keys gets through while it is true.
     */
    private boolean checkfull;


    public WorkStyleAdapter(Context con) {
        this.cont = con;
    }

    public ArrayList<WorkStyleItem> getAllTag() {
        return allTag;
    }

    public void setAllTag(ArrayList<WorkStyleItem> allTag) {
        this.allTag = allTag;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return allTag.size();
    }

    @Override
    public Object getItem(int position) {
        return allTag.get(position);
    }

    public HashMap<Integer, Boolean> getValue() {
        return keys;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SubView sb_view = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(cont).inflate(R.layout.view_checkitem, null);
            sb_view = new SubView();
            sb_view.cb_tag = (CheckBox) convertView.findViewById(R.id.cb_week1);
            convertView.setTag(sb_view);
        } else {
            sb_view = (SubView) convertView.getTag();
        }
        sb_view.cb_tag.setText(allTag.get(position).name);
        sb_view.cb_tag.setTag(allTag.get(position).name);
        // Cleared first so the setChecked call below does not reach the listener bound for this
        // row's previous position.
        sb_view.cb_tag.setOnCheckedChangeListener(null);
        sb_view.cb_tag.setChecked(keys.containsKey(position));
        sb_view.cb_tag.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton cbView, boolean isCheck) {
                // At most five tags may be selected
                if (isCheck && tmepTag.size() > 4
                        && (!(keys.containsKey(position) && checkfull))) {

                    // setChecked(false) re-enters this listener, which runs the uncheck branch
                    // before the toggle on the next line.
                    cbView.setChecked(false);
                    checkfull = checkfull ? false : true;
                    Utils.showToast(cont, "标签数量不能超过五个");
                } else if (cbView.isChecked()) {
                    // A successful check records both the name, which counts toward the limit, and
                    // the position, which restores the box when the row is rebound.
                    tmepTag.add(allTag.get(position).name);
                    keys.put(position, isCheck);
                } else {
                    tmepTag.remove(allTag.get(position).name);
                    checkfull = !checkfull;
                    keys.remove(position);
                }
            }
        });
        return convertView;
    }

    static class SubView {
        CheckBox cb_tag;
    }

}
