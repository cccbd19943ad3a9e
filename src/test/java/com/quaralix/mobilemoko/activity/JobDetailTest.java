/*
 * Drives a job's detail screen as a talent sees it. publish puts a job on the server over HTTP and
 * reads its id back from the hot job list. detail opens WorkInfoActivity for that id and waits
 * until the loaded title shows, and each test then reads labels off the screen. Sign-in, session
 * switching and activity helpers come from WorkJobsTest, and TestEnv.setUp runs before each test.
 * The rating test seeds the rating through PaidSeed before the detail is opened, so the screen
 * loads it on first fetch.
 */
package com.quaralix.mobilemoko.activity;

import static com.quaralix.mobilemoko.activity.WorkJobsTest.applyAsOtherTalent;
import static com.quaralix.mobilemoko.activity.WorkJobsTest.as;
import static com.quaralix.mobilemoko.activity.WorkJobsTest.click;
import static com.quaralix.mobilemoko.activity.WorkJobsTest.next;
import static com.quaralix.mobilemoko.activity.WorkJobsTest.open;
import static com.quaralix.mobilemoko.activity.WorkJobsTest.signIn;
import static com.quaralix.mobilemoko.activity.WorkJobsTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.TestEnv;
import com.quaralix.mobilemoko.server.PaidSeed;
import com.quaralix.mobilemoko.utils.HttpUtils;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A job's detail as a talent sees it: who it is open to, and the rating of a job done. */
@RunWith(RobolectricTestRunner.class)
public class JobDetailTest {

	@Before
	public void setUp() {
		TestEnv.setUp();
	}

	/** Publishes a job with the gender on the server as the release screens do; returns its id. */
	private static long publish(String publisher, String title, int gender) throws Exception {
		// The gender goes as a quoted string inside the JSON body, and only a "200" status in
		// element 0 of the reply counts as published.
		assertEquals("200", HttpUtils.doMethod("PUT", "/job", "{\"title\":\"" + title + "\",\"gender\":\"" + gender
				+ "\",\"start\":\"2030-6-1\",\"end\":\"2030-6-2\"}", "", publisher)[0]);
		// The first entry of the hot job list is taken as the new job, so this relies on the job
		// just published being listed first.
		return new JSONArray(HttpUtils.doMethod("GET", "/main/hotjob", "{}", "", publisher)[1]).getJSONObject(0).getLong("id");
	}

	/** The job's detail once its title has come. */
	private static WorkInfoActivity detail(long jobid, final String title) throws Exception {
		final WorkInfoActivity info = open(WorkInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				WorkInfoActivity.class).putExtra("item", jobid));
		// The title arrives asynchronously; once it matches, this job's data has loaded and
		// callers can read the other fields.
		waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return ((TextView) info.findViewById(R.id.tv_itemTitle)).getText().toString().equals(title);
			}
		});
		return info;
	}

	@Test
	public void jobOpenToBothGendersShowsNoLimit() throws Exception {
		// signIn(2) returns the user id that publishes the job, and signIn(1) then switches the
		// session to the viewer who opens it. The job is published with gender 2, which the test
		// expects to show as the label asserted below.
		long jobid = publish(signIn(2), "双人外景", 2);
		signIn(1);
		WorkInfoActivity info = detail(jobid, "双人外景");
		assertEquals("不限", ((TextView) info.findViewById(R.id.tv_sex)).getText().toString());
	}

	@Test
	public void doneJobShowsThePublishersStars() throws Exception {
		String publisher = signIn(2);
		long jobid = publish(publisher, "春季目录", 0);
		// applyAsOtherTalent returns the applying talent's id, which PaidSeed.rated needs to
		// record the text and a score of "4" against this job.
		String talent = applyAsOtherTalent(publisher);
		PaidSeed.rated(jobid, talent, "准时专业", "4");
		// The session switches to the talent before the detail opens, because the rating button is
		// checked from the talent's view.
		as(talent, 1);
		WorkInfoActivity info = detail(jobid, "春季目录");
		assertEquals("查看评价", ((TextView) info.findViewById(R.id.btn_applicant1)).getText().toString());
		click(info, R.id.btn_applicant1);
		// next(info) is the intent fired by the tap, and the assessment it opens must show the
		// seeded text and 4 stars, compared as a float within 0.01.
		CheckAssessActivity assess = open(CheckAssessActivity.class, next(info));
		assertEquals("准时专业", ((TextView) assess.findViewById(R.id.assess)).getText().toString());
		assertEquals(4f, ((RatingBar) assess.findViewById(R.id.ratingBar)).getRating(), 0.01f);
	}
}
