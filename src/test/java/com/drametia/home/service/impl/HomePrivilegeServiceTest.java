/*
 * Checks HomePrivilegeService against marks set through Host: which function names canUse allows,
 * how addPrivilegeChecker stores features, which area getDefaultArea reports and when
 * hasOtherMember holds. The service is given no marks directly; it reads the shared static state
 * that Host.marks fills. So each test sets the marks first and then calls the service, and the
 * shared login is reset after every test.
 */
package com.drametia.home.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drametia.home.Host;

import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class HomePrivilegeServiceTest {

	private final HomePrivilegeService service = new HomePrivilegeService();

	/**
	 * Runs after every test because the marks set by Host.marks stay in shared static state and
	 * would otherwise decide the next test's results.
	 */
	@AfterEach
	void freeMember() {
		Host.trialLogin();
	}

	@Test
	void canUseAsksTheFunctionTableBeforeTheFeatureTable() {
		Host.marks(3501);
		// 打印 is registered under 7002, and canUse is expected to answer from the function table
		// first. So 打印 passes with mark 3501, while the two other names are refused under that
		// mark.
		service.addPrivilegeChecker("打印", 7002);
		assertTrue(service.canUse("打印"));
		assertFalse(service.canUse("导出ZB招标文件"));
		assertFalse(service.canUse("厦门审核版"));
	}

	@Test
	void addPrivilegeCheckerKeepsTheFirstFeature() {
		service.addPrivilegeChecker("审核版", 1);
		service.addPrivilegeChecker("新功能", 7003);
		// The second registration of 新功能 is expected to be ignored, so the map still holds 7003
		// for it.
		service.addPrivilegeChecker("新功能", 7004);
		// Reads the private extFeatures map by reflection through Host.field; the generic cast
		// cannot be checked at run time, hence the suppressed warning.
		@SuppressWarnings("unchecked")
		Map<String, Integer> features = (Map<String, Integer>) Host.field(HomePrivilegeService.class, "extFeatures", service);
		// 审核版 was registered with 1 here yet is expected to hold 3590, so an entry the service
		// already had before the call wins over the new one.
		assertEquals(3590, features.get("审核版"));
		assertEquals(7003, features.get("新功能"));
	}

	@Test
	void defaultAreaIsTheOnlyAreaOfTheMarks() {
		Host.marks(3501);
		assertEquals("福建", service.getDefaultArea());
		Host.marks(9999, 3502);
		assertEquals("厦门", service.getDefaultArea());
		// With 9999 beside 3502 the result is still 厦门, but two marks that each give an area, 3501
		// with 3502, give null. So does 3501 with 35.
		Host.marks(3501, 3502);
		assertNull(service.getDefaultArea());
		Host.marks(3501, 35);
		assertNull(service.getDefaultArea());
	}

	@Test
	void hasOtherMemberWhenAnyIdIsAMark() {
		Host.marks(3501);
		assertTrue(service.hasOtherMember(35, 3501));
		assertFalse(service.hasOtherMember(35));
		// A null varargs array is expected to give false rather than throw.
		assertFalse(service.hasOtherMember((Integer[]) null));
	}
}
