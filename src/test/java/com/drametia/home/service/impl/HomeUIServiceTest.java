/*
 * Checks the window title and user info that HomeUIService builds from the current marks, the
 * ERP_ENABLE parameter and the login method. The service reads all three from shared static state,
 * so the tests change them in place between calls. The after-each hook sets ERP_ENABLE back to
 * false and restores the trial login so the next test starts from the same state.
 */
package com.drametia.home.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drametia.home.Host;
import com.drametia.home.util.LoginUserStatus;
import com.drametia.workbench.extend.constants.WorkbenchGlobalParams;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class HomeUIServiceTest {

	private final HomeUIService service = new HomeUIService();

	@AfterEach
	void freeMember() {
		WorkbenchGlobalParams.getParams().setBoolParam("ERP_ENABLE", false);
		Host.trialLogin();
	}

	@Test
	void titleNamesTheVersionOnceWithTheSixtyFourBitMark() {
		Host.marks(35);
		assertEquals("云帆计价软件(64位版)", service.getAppTitle());
		// Called a second time to show the 64-bit tag is added once and not appended again on each
		// call.
		assertEquals("云帆计价软件(64位版)", service.getAppTitle());
		Host.marks(3599, 3598);
		assertEquals("云帆计价软件（福建教学免费64位版）", service.getAppTitle());
		Host.marks(3599);
		assertEquals("云帆计价软件（福建教学64位版）", service.getAppTitle());
		Host.marks(3580, 35);
		// With 3580 beside 35 the title is expected to fall back to the plain 64-bit form.
		assertEquals("云帆计价软件(64位版)", service.getAppTitle());
		WorkbenchGlobalParams.getParams().setBoolParam("ERP_ENABLE", true);
		// ERP_ENABLE puts the 华宇建设 suffix before the 64-bit tag. With no marks at all, the
		// free-edition tag takes the place of the 64-bit tag.
		assertEquals("云帆计价软件（华宇建设专用版本）(64位版)", service.getAppTitle());
		Host.marks();
		assertEquals("云帆计价软件（华宇建设专用版本）（免费版）", service.getAppTitle());
	}

	@Test
	void memberStatusJoinsTheNamesOfTheMarks() {
		Host.marks(3501, 9999, 3521);
		// The names of the given marks are joined with a slash in the order given; 9999 has no
		// name and is skipped.
		assertEquals("福建/进度结算会员", service.getUserInfo().get("会员身份"));
		Host.marks(3580);
		assertEquals("学生版", service.getUserInfo().get("会员身份"));
		Host.marks(9999);
		// A mark without a name leaves an empty string under 会员身份, not a missing entry.
		assertEquals("", service.getUserInfo().get("会员身份"));
		assertFalse(service.containStatus(3501));
		Host.marks(3501);
		assertTrue(service.containStatus(3501));
	}

	@Test
	void anyMethodButOnlineCountsAsOfflineHoldingEveryMark() {
		// A null login method is expected to count as offline. Offline, the service reports every
		// mark as held, an empty user info map, and an empty IP and auth code.
		LoginUserStatus.setLoginMethod(null);
		assertTrue(service.isOffLine());
		assertTrue(service.containStatus(3501));
		assertTrue(service.getUserInfo().isEmpty());
		// Concatenating the two proves both are empty strings, since a null would appear as the
		// text null.
		assertEquals("", service.getCurIP() + service.getAuthCode());
	}
}
