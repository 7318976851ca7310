/*
 * Checks the app's start for a user who has not logged in, and for a user whose login is approved.
 * The first test waits for the welcome screen to start its successor and then checks the login
 * screen's input views. The second test saves a login and then waits for home's order list to
 * fill.
 */
package com.zalvanex.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.ListView;

import com.zalvanex.worker.classes.ListOrders;

import org.junit.Test;

/** The app's start as the host runs it: the welcome screen hands over after its wait. */
public class StartTest extends AppHost {

	@Test
	public void welcomeWithoutLoginMovesOnToTheLoginScreen() {
		open(WelcomeActivity.class);
		// This one-slot array lets the polling lambda keep the class name it reads, because a
		// lambda can capture only effectively final locals.
		String[] next = new String[1];
		waitFor(() -> (next[0] = nextStarted()) != null);
		assertEquals(LoginActivity.class.getName(), next[0]);

		LoginActivity login = open(LoginActivity.class);
		assertNotNull(login.findViewById(R.id.et_mobile));
		assertNotNull(login.findViewById(R.id.et_password));
		assertNotNull(login.findViewById(R.id.btn_login));
	}

	@Test
	public void approvedLoginReachesHomeShowingTheOpenOrders() {
		login("worker1", "123456");
		assertEquals(1, userInfo().getInt("account_status", 0));

		HomeWorkerActivity home = open(HomeWorkerActivity.class);
		ListView list = home.findViewById(R.id.lv_history);
		// the seeded open orders, below the list's header row
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		assertEquals("空调不制冷", ((ListOrders) list.getAdapter().getItem(1)).getName());
		assertNotNull(home.findViewById(R.id.my_location));
	}
}
