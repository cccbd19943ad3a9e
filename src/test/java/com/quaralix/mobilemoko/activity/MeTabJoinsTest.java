/*
 * Follows the Me tab's shop row through the shop, its item grid, an item's info screen and the
 * trial application form. Each screen is opened from the intent the previous tap started.
 * Submitting the form with nothing filled in must show the error for a missing applicant name.
 */
package com.quaralix.mobilemoko.activity;

import static com.quaralix.mobilemoko.activity.WorkJobsTest.click;
import static com.quaralix.mobilemoko.activity.WorkJobsTest.next;
import static com.quaralix.mobilemoko.activity.WorkJobsTest.open;
import static com.quaralix.mobilemoko.activity.WorkJobsTest.signIn;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Me tab's shop row, and the shop's trial form reached from it. */
@RunWith(RobolectricTestRunner.class)
public class MeTabJoinsTest {

	@Before
	public void setUp() {
		TestEnv.setUp();
	}

	@Test
	public void shopRowOpensTheShopWhoseTrialFormChecksTheName() throws Exception {
		signIn(1);
		MainActivity tabs = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(tabs, R.id.me);
		click(tabs, R.id.ll_myshop);
		MyNetShopActivity shop = open(MyNetShopActivity.class, next(tabs));
		click(shop, R.id.tv_right_text);
		LaysActivity lays = open(LaysActivity.class, next(shop));
		GridView items = (GridView) lays.findViewById(R.id.gridview);
		// The first item's view is built straight from the adapter and clicked, so no layout pass
		// is needed.
		items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
		LaysInfoActivity info = open(LaysInfoActivity.class, next(lays));
		click(info, R.id.btn_apply);
		TryApplyActivity form = open(TryApplyActivity.class, next(info));
		// The right title text submits the form while the name is still empty.
		click(form, R.id.tv_right_text);
		assertTrue(MoneyJobsTest.toasted("申请人名不能为空"));
	}
}
