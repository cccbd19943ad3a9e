/*
 * Drives the two picker screens under Robolectric and checks what each hands back to its caller.
 * The work-type test clicks one label and expects result code 2, with that label's text under
 * "FilmMessage". The height test opens the list screen from each side of the range and feeds the
 * chosen row back through receiveResult, then touches back. A lowest above the highest must raise
 * a toast and keep the screen open, while an ordered pair must finish it with RESULT_OK and both
 * values as string extras.
 */
package com.quaralix.mobilemoko.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralix.mobilemoko.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The pickers job release uses: the work type and the height range. */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {

	/**
	 * Back is a raw ACTION_DOWN touch at 0,0 on the title's left view, not a click, so the screen
	 * must react to the touch event itself.
	 */
	private static void touchBack(Activity screen) {
		screen.findViewById(R.id.tv_titls_left).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	/**
	 * Clicks one side, opens the list screen from the intent that click started for result, and
	 * taps the row. It then returns that screen's code and intent to the range screen as the
	 * system would.
	 */
	private static void pickHeight(SelectHeightActivity range, int side, int row) {
		range.findViewById(side).performClick();
		ShadowActivity.IntentForResult request = Accounts.startedForResult(range);
		ShowHeightActivity heights = Accounts.open(ShowHeightActivity.class, request.intent);
		((ListView) heights.findViewById(R.id.lv_height)).performItemClick(null, row, row);
		shadowOf(range).receiveResult(request.intent, shadowOf(heights).getResultCode(), shadowOf(heights).getResultIntent());
	}

	@Test
	public void workTypeIsReturnedByItsLabel() {
		SelectWorkTypeActivity types = Robolectric.buildActivity(SelectWorkTypeActivity.class, new Intent()).setup().get();
		types.findViewById(R.id.tv_film).performClick();
		// The type screen answers with code 2, not RESULT_OK.
		assertEquals(2, shadowOf(types).getResultCode());
		String label = ((TextView) types.findViewById(R.id.tv_film)).getText().toString();
		// A non-empty label keeps the equality below from passing on two empty strings.
		assertTrue(label.length() > 0);
		assertEquals(label, shadowOf(types).getResultIntent().getStringExtra("FilmMessage"));
	}

	@Test
	public void heightRangeIsReturnedInOrderOnly() {
		SelectHeightActivity range = Robolectric.buildActivity(SelectHeightActivity.class).setup().get();
		// The test depends on row 21 holding a greater height than row 11, so this pair is out of
		// order.
		pickHeight(range, R.id.tv_lowest, 21);
		pickHeight(range, R.id.tv_highest, 11);
		touchBack(range);
		assertEquals("最低身高不能高于最高身高", ShadowToast.getTextOfLatestToast());
		// The refused back leaves this instance open, so both sides are picked again on it below.
		assertFalse(range.isFinishing());

		// Highest is set first, to row 0, whose value comes back as "不限".
		pickHeight(range, R.id.tv_highest, 0);
		pickHeight(range, R.id.tv_lowest, 11);
		touchBack(range);
		assertTrue(range.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(range).getResultCode());
		// Row 11 comes back as the string "170".
		assertEquals("170", shadowOf(range).getResultIntent().getStringExtra("lowest"));
		assertEquals("不限", shadowOf(range).getResultIntent().getStringExtra("highest"));
	}
}
