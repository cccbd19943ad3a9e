// Stand-in for com.huewu.pla.lib.MultiColumnListView of the multi-column list view library (not
// served): the rows are laid out in one plain column (adapter, item click, scroll, divider of a
// ListView).
package com.huewu.pla.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

import com.huewu.pla.lib.internal.PLA_AdapterView;

public class MultiColumnListView extends PLA_AdapterView<ListAdapter> {

	public MultiColumnListView(Context context) {
		super(context);
	}

	public MultiColumnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
