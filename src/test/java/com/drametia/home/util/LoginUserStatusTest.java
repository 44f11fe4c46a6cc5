/*
 * Checks LoginUserStatus, the static login state. It covers what decideUser leaves after a failed
 * code, how isTimeOut depends on the login method, and what a trial reports as serial number, info
 * and user description. The tests change the shared login method and marks in place, and the
 * after-each hook restores the trial login.
 */
package com.drametia.home.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drametia.home.Host;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LoginUserStatusTest {

	@AfterEach
	void freeMember() {
		Host.trialLogin();
	}

	@Test
	void decideUserKeepsTheStatusAndClearsTheMarksOfAFailedLogin() {
		Host.marks(35);
		// 1203 is expected to act as a failed login: the users are cleared and judge fails.
		// getFirst still keeps the whole code and getCore its last two digits, "03". A negative
		// code such as -5 comes back whole as its core.
		LoginUserStatus.decideUser(1203);
		assertTrue(LoginUserStatus.getUsers().isEmpty());
		assertFalse(LoginUserStatus.judge());
		assertEquals(1203, LoginUserStatus.getFirst());
		assertEquals("03", LoginUserStatus.getCore());
		LoginUserStatus.decideUser(-5);
		assertEquals("-5", LoginUserStatus.getCore());
	}

	@Test
	void timeOutDependsOnTheLoginMethod() {
		long now = System.currentTimeMillis();
		LoginUserStatus.setLoginMethod(LoginUserStatus.NETDOG_METHOD);
		// Under NETDOG_METHOD, two times both ahead of now, or both behind it, count as a
		// time-out. A first time ahead with a second behind does not.
		assertTrue(LoginUserStatus.isTimeOut(now + 60000, now + 60000));
		assertTrue(LoginUserStatus.isTimeOut(now - 60000, now - 60000));
		assertFalse(LoginUserStatus.isTimeOut(now + 60000, now - 60000));
		LoginUserStatus.setLoginMethod(null);
		// With a null method, a first time behind now and a second ahead is expected not to time
		// out.
		assertFalse(LoginUserStatus.isTimeOut(now - 60000, now + 60000));
		LoginUserStatus.setLoginMethod(LoginUserStatus.ONLINE_METHOD);
		// Under ONLINE_METHOD, with 0 as the second time, a first time one day (86400000 ms)
		// behind now times out and one day ahead does not.
		assertTrue(LoginUserStatus.isTimeOut(now - 86400000, 0));
		assertFalse(LoginUserStatus.isTimeOut(now + 86400000, 0));
	}

	@Test
	void theTrialHasNoSerialNumberAndTheMarksDescribeTheUser() {
		assertNull(LoginUserStatus.getSerialNumber());
		// A trial has no serial number and its info is "0". Marks are listed comma-separated in
		// the order they were given.
		assertEquals("0", LoginUserStatus.getInfo());
		Host.marks(35, 3501);
		assertEquals("35,3501", LoginUserStatus.getUserDesc());
		LoginUserStatus.setLoginMethod(null);
		assertNull(LoginUserStatus.getSerialNumber());
		// A null method turns the info into 异常 while the serial number stays null.
		assertEquals("异常", LoginUserStatus.getInfo());
		// freeNetDogUser is expected to clear the marks and the first code and to set
		// NETDOG_METHOD as the login method.
		LoginUserStatus.freeNetDogUser();
		assertEquals("", LoginUserStatus.getUserDesc());
		assertEquals(0, LoginUserStatus.getFirst());
		assertEquals(LoginUserStatus.NETDOG_METHOD, LoginUserStatus.getLoginMethod());
	}
}
