/*
 * Taps the film tile on the home tab of MainActivity as a signed-in user, opens the WorksActivity
 * it starts, and checks that the second child of the expandable tab bar shows the type label.
 */
package com.quaralix.mobilemoko.activity;

import static com.quaralix.mobilemoko.activity.WorkJobsTest.click;
import static com.quaralix.mobilemoko.activity.WorkJobsTest.next;
import static com.quaralix.mobilemoko.activity.WorkJobsTest.open;
import static com.quaralix.mobilemoko.activity.WorkJobsTest.signIn;
import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home tab's job type tiles and the job list they open. */
@RunWith(RobolectricTestRunner.class)
public class JobTypeTilesTest {

	@Before
	public void setUp() {
		TestEnv.setUp();
	}

	@Test
	public void filmTileOpensAListTitledByItsType() throws Exception {
		signIn(1);
		MainActivity tabs = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(tabs, R.id.iv_img2);
		WorksActivity works = open(WorksActivity.class, next(tabs));
		// Child 1 of the tab bar holds the type filter label.
		TextView typeTab = (TextView) ((ViewGroup) works.findViewById(R.id.expandtab_view)).getChildAt(1);
		assertEquals("影视表演", typeTab.getText().toString());
	}
}
