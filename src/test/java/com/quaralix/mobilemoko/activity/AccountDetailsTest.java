/*
 * Seeds a signed-in user with two bills through PaidSeed, opens the wallet screen and follows two
 * of its entries into their lists. rows polls until a list's adapter holds exactly the expected
 * count. amount renders one row and reads its amount text.
 */
package com.quaralix.mobilemoko.activity;

import static com.quaralix.mobilemoko.activity.WorkJobsTest.click;
import static com.quaralix.mobilemoko.activity.WorkJobsTest.next;
import static com.quaralix.mobilemoko.activity.WorkJobsTest.open;
import static com.quaralix.mobilemoko.activity.WorkJobsTest.signIn;
import static com.quaralix.mobilemoko.activity.WorkJobsTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.TestEnv;
import com.quaralix.mobilemoko.server.PaidSeed;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The wallet's lists: account details (the withdrawals) and the bills, with an income and a withdrawal. */
@RunWith(RobolectricTestRunner.class)
public class AccountDetailsTest {
	private MoneyActivity money;

	@Before
	public void setUp() throws Exception {
		TestEnv.setUp();
		String user = signIn(1);
		// Seeded in this order, the 200 income first and the 120 withdrawal second; the
		// newest-first check depends on that order.
		PaidSeed.bill(user, 200, "平面拍摄", 0);
		PaidSeed.bill(user, 120, "提现", 1);
		money = Robolectric.buildActivity(MoneyActivity.class).setup().get();
	}

	/** The list's rows once it holds count of them. */
	private static ListView rows(final ListView list, final int count) throws Exception {
		waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				// Exactly count, not at least: a list with more rows never satisfies the
				// condition.
				return list.getAdapter() != null && list.getAdapter().getCount() == count;
			}
		});
		return list;
	}

	private static String amount(ListView list, int position) {
		// Builds the row view afresh, with no view to reuse, and reads its amount field.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_account)).getText().toString();
	}

	@Test
	public void accountDetailsListTheWithdrawals() throws Exception {
		click(money, R.id.rl_accountInfo);
		AccountInfoActivity details = open(AccountInfoActivity.class, next(money));
		// Only the withdrawal is listed here, so the list has one row.
		ListView list = rows((ListView) details.findViewById(R.id.ls_listView), 1);
		assertEquals("-120元", amount(list, 0));
	}

	@Test
	public void billsShowIncomesWithPlusAndWithdrawalsWithMinus() throws Exception {
		click(money, R.id.rl_money);
		MyAllMoneyActivity bills = open(MyAllMoneyActivity.class, next(money));
		ListView list = rows((ListView) bills.findViewById(R.id.ls_listView), 2);
		// newest first
		assertEquals("-120元", amount(list, 0));
		assertEquals("+200元", amount(list, 1));
	}
}
