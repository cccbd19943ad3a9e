/*
 * Lists account records for a MyAccountActivity, one row per AccountInfo, and opens
 * AddMyAccountActivity in edit mode when a row's image is tapped. The activity passes the list in
 * through setAllData, which triggers a redraw. getView reuses row views through a SubView kept on
 * the view's tag, fills two text fields and wires the tap. The tap handler reads the list when it
 * is clicked, not when the row was bound.
 */
package com.quaralix.mobilemoko.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.activity.AddMyAccountActivity;
import com.quaralix.mobilemoko.activity.MyAccountActivity;
import com.quaralix.mobilemoko.bean.AccountInfo;

import java.util.ArrayList;

public class MyAccountAdapter extends BaseAdapter {
    /**
     * Null until setAllData is first called; getCount counts null and empty the same way, as zero
     * rows.
     */
    ArrayList<AccountInfo> allAccount;

    MyAccountActivity _activity;

    /**
     * The activity is used both as the context for inflating rows and to start the edit screen.
     */
    public MyAccountAdapter(MyAccountActivity temp) {
        _activity = temp;
    }

    /**
     * Replaces the list reference as a whole and asks attached views to rebind, so rows are never
     * merged with the old list.
     */
    public void setAllData(ArrayList<AccountInfo> temp) {
        allAccount = temp;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (allAccount == null || allAccount.isEmpty())
            return 0;
        return allAccount.size();
    }

    @Override
    public Object getItem(int position) {
        return allAccount.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SubView subView;
        // The first use of a row inflates the layout and stores its three views in a SubView on
        // the tag, so recycled rows skip the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(_activity).inflate(
                    R.layout.layout_accountinfo, null);
            subView = new SubView();
            subView.tv_title = (TextView) convertView
                    .findViewById(R.id.tv_accountBody);
            subView.tv_time = (TextView) convertView
                    .findViewById(R.id.tv_accountTime);
            subView.im_tv_account = (ImageView) convertView.findViewById(R.id.im_tv_account);
            convertView.setTag(subView);
        } else {
            subView = (SubView) convertView.getTag();
        }
        // The time view gets accounttitle and the title view gets accountname.
        subView.tv_time.setText(allAccount.get(position).accounttitle);
        subView.tv_title.setText(allAccount.get(position).accountname);

        subView.im_tv_account.setVisibility(View.VISIBLE);
        subView.im_tv_account.setPadding(10, 10, 10, 10);
        // A new listener is set on every bind, so a recycled row never keeps the click target of
        // the position it showed before.
        subView.im_tv_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View argView) {
                // setAllData may have swapped the list since this row was bound, so the position
                // is checked against the current list before it is read.
                if (allAccount != null && position >= 0 && position < allAccount.size() && allAccount.get(position) != null) {
                    Intent intt = new Intent(_activity, AddMyAccountActivity.class);
                    intt.putExtra("id", allAccount.get(position).accountid);
                    intt.putExtra("name", allAccount.get(position).accountname);
                    intt.putExtra("type", allAccount.get(position).type);
                    intt.putExtra("username", allAccount.get(position).username);
                    intt.putExtra("bank", allAccount.get(position).bank);
                    // isAdd false makes the opened screen edit the existing account described by
                    // the extras above.
                    intt.putExtra("isAdd", false);
                    _activity.startActivity(intt);
                }
            }
        });

        return convertView;
    }

    class SubView {
        TextView tv_title;
        TextView tv_time;
        ImageView im_tv_account;
    }
}
