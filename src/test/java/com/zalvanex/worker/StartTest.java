package com.zalvanex.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/** The app's start as the host runs it: the welcome screen hands over after its wait. */
public class StartTest extends AppHost {

	@Test
	public void welcomeWithoutLoginMovesOnToTheLoginScreen() {
		open(WelcomeActivity.class);
		String[] next = new String[1];
		waitFor(() -> (next[0] = nextStarted()) != null);
		assertEquals(LoginActivity.class.getName(), next[0]);

		LoginActivity login = open(LoginActivity.class);
		assertNotNull(login.findViewById(R.id.et_mobile));
		assertNotNull(login.findViewById(R.id.et_password));
		assertNotNull(login.findViewById(R.id.btn_login));
	}
}
