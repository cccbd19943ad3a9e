/*
 * Shows a calendar picker in date-range mode under a title bar. initContentView inflates the
 * layout and finds the picker; initWeight then sets the selectable span and two preselected dates,
 * so it relies on the picker having been found first.
 */
package com.quaralix.mobilemoko.activity;

import android.view.View;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.utils.NetWorkMessage;
import com.quaralix.mobilemoko.view.TitleBar;
import com.squareup.timessquare.CalendarPickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DataChoiceActivity extends com.quaralix.mobilemoko.MainActivity implements View.OnClickListener {
	private CalendarPickerView calendar;
	@Override
	public void initContentView() {
		setContentView(R.layout.sample_calendar_picker);
		
		TitleBar title = (TitleBar) findViewById(R.id.tb_title);
		title.getTitleView().setText(R.string.add_people_lib);
		// The left button is shown and reports its clicks to this activity's onClick.
		title.getMenuLeft().setVisibility(View.VISIBLE);
		title.getMenuLeft().setOnClickListener(this);
		calendar = (CalendarPickerView) findViewById(R.id.calendar_view);

	}

	@Override
	public void initWeight() {
		Calendar nextYear = Calendar.getInstance();
		nextYear.add(Calendar.YEAR, 1);
		  
		Calendar lastYear = Calendar.getInstance();
		lastYear.add(Calendar.YEAR, -1);
		
		
		Calendar aCalendar = Calendar.getInstance();
	    ArrayList<Date> arrayList = new ArrayList<Date>();
	    
	    // The dates are cumulative on one Calendar: the first is now + 3 days, the second now + 3
	    // + 5 = 8 days.
	    aCalendar.add(Calendar.DATE, 3);
	    arrayList.add(aCalendar.getTime());

	    aCalendar.add(Calendar.DATE, 5);
	    arrayList.add(aCalendar.getTime());
	    
		// Selectable from now to one year ahead; in RANGE mode the two dates mark the start and
		// end of a preselected span, e.g. days 3 through 8 from now.
		calendar.init(new Date(), nextYear.getTime())
        .inMode(CalendarPickerView.SelectionMode.RANGE)
        .withSelectedDates(arrayList);

	}

	@Override
	public void initData() {
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void netWorkSuccess(NetWorkMessage msg) {
		
	}

	@Override
	public void netWorkError(NetWorkMessage msg) {
		
	}

}
