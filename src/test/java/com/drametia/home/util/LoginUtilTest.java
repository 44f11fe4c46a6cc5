/*
 * Checks the parts of LoginUtil that run before any server call. These are the mobile-number
 * format, the early refusals of registration and login when the number is bad or the native
 * library did not load, the remaining-day hint, and the defaults returned when settings are
 * missing.
 */
package com.drametia.home.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drametia.home.Host;
import com.drametia.home.PersonalAuth;

import org.junit.jupiter.api.Test;

class LoginUtilTest {

	@Test
	void aMobileNumberIsElevenDigitsStartingWithOne() {
		assertTrue(LoginUtil.isValideMobileCode("13800000000"));
		assertFalse(LoginUtil.isValideMobileCode("1380000000"));
		assertFalse(LoginUtil.isValideMobileCode("23800000000"));
		assertFalse(LoginUtil.isValideMobileCode("1380000000a"));
		// A null number is expected to give false rather than throw.
		assertFalse(LoginUtil.isValideMobileCode(null));
	}

	@Test
	void registrationStopsBeforeTheServerOnAnInvalidNumberOrAMissingLibrary() {
		// A bad number is refused with -9 before any request, and PersonalAuth keeps the reason as
		// its error message.
		assertEquals(-9, LoginUtil.regSendCheckCode("1380000000"));
		assertEquals("手机号非法", PersonalAuth.getErrorMsg());
		// successLoadLib is a shared static flag, so it is set back to true in finally even when
		// an assertion fails; otherwise later tests would run without the library.
		PersonalAuth.successLoadLib = false;
		try {
			assertEquals(-9, LoginUtil.regSendCheckCode("13800000000"));
			assertEquals("系统文件不完整，请重新安装软件。", PersonalAuth.getErrorMsg());
			assertFalse(LoginUtil.regCheckCodeValide("123456"));
			assertEquals(-9, LoginUtil.regUserByMobile("13800000000", "pw", "123456"));
			// Without the library, login returns -1 rather than the -9 of the registration calls,
			// and the user is not online.
			assertEquals(-1, LoginUtil.loginOnline("13800000000", "pw"));
			assertFalse(LoginUtil.isOnline());
		} finally {
			PersonalAuth.successLoadLib = true;
		}
	}

	@Test
	void noRemainingDayHintWithoutMemberDaysLeft() {
		Host.trialLogin();
		assertEquals("", LoginUtil.getRemainDayInfo());
		Host.marks(35);
		assertEquals("", LoginUtil.getRemainDayInfo());
		// Restores the trial login here because this class has no after-each hook to undo the
		// marks.
		Host.trialLogin();
	}

	@Test
	void defaultsOnAFirstStart() {
		// After Host.unset removes both keys, the getters are expected to give their defaults,
		// "60" and ONLIN_LOGIN_TYPE.
		Host.unset("loginTimeOut");
		Host.unset("AUTO_LOGIN_TYPE");
		assertEquals("60", LoginUtil.getLoginTimeOut());
		assertEquals("ONLIN_LOGIN_TYPE", LoginUtil.getAutoLoginType());
	}
}
