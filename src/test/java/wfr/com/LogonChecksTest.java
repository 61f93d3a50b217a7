/*
 * Tests refusals at logon without starting a system. assertRefused runs a call and requires it to
 * throw a WebrunException of exactly the given class, carrying the given label message. user
 * builds an account whose date lies a number of days in the past and whose period is a number of
 * days. With that, an account's period has run out when daysAgo exceeds days.
 */
package wfr.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.sql.Date;

import org.junit.Test;

import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRAccessDenied;
import wfr.exceptions.WFRException;
import wfr.exceptions.WFRMustChangePassword;
import wfr.exceptions.WFRSystemExpired;
import wfr.exceptions.WFRUserNotLogged;
import wfr.exceptions.WebrunException;

/**
 * R3 behind the start (no system starts, see SystemStartTest): the serial check that WFRSystem.logon
 * runs (checkSerial) and the account checks of WFRAccessUser.
 */
public class LogonChecksTest {

	/**
	 * Lets lambdas that throw checked exceptions be handed to assertRefused.
	 */
	interface Call {
		void run() throws Exception;
	}

	static void assertRefused(Class<? extends WebrunException> type, ExceptionMessage message, Call call) throws Exception {
		try {
			call.run();
			// The AssertionError from fail is not a WebrunException, so it escapes the catch, and
			// its message names the refusal that was expected.
			fail(message.name());
		} catch (WebrunException e) {
			// Comparing getClass requires the exact class, so a subclass of the expected exception
			// does not pass.
			assertEquals(type, e.getClass());
			assertEquals(message, e.getLabelMessage());
		}
	}

	@Test
	public void theSerialCheckRefuses() throws Exception {
		WFRSerial serial = new WFRSerial();
		assertRefused(WFRException.class, ExceptionMessage.ERROR_EMPTY_CUSTOMER_NAME_NOT_ALLOWED, () -> serial.setNomeEntidade(""));
		try {
			// the digest's name is erased (WFRSerial.java:151): no customer name can be encoded (:173)
			serial.setNomeEntidade("ACME");
			fail();
		} catch (StringIndexOutOfBoundsException e) {
		}
		serial.setCodigoSistema("DEM");
		assertRefused(WFRSystemExpired.class, ExceptionMessage.ERROR_SERIAL_NUMBER_NOT_FOUND, () -> serial.setChaveSerial(""));
		// Each non-empty key is refused: a three-letter key, and two 25-letter keys that differ
		// only in case, which end in different messages.
		assertRefused(WFRSystemExpired.class, ExceptionMessage.ERROR_INVALID_OR_MODIFIED_SERIAL_NUMBER,
				() -> serial.setChaveSerial("ABC"));
		assertRefused(WFRSystemExpired.class, ExceptionMessage.ERROR_SERIAL_NUMBER_FAILED,
				() -> serial.setChaveSerial("abcdefghijklmnopqrstuvwxy"));
		assertRefused(WFRSystemExpired.class, ExceptionMessage.ERROR_INVALID_OR_MODIFIED_SERIAL_NUMBER,
				() -> serial.setChaveSerial("ABCDEFGHIJKLMNOPQRSTUVWXY"));
	}

	static WFRAccessUser user(char type, int daysAgo, int days) {
		// The long literal keeps the product from overflowing int: 86,400,000 ms per day times 10
		// is 864,000,000 ms, and an int product would overflow past about 24.8 days.
		return new WFRAccessUser(1, "u", "U", type, days, new Date(System.currentTimeMillis() - daysAgo * 86400000L));
	}

	@Test
	public void anExpiredAccountIsRefused() throws Exception {
		// 'E': the access ends the given days after the date
		assertRefused(WFRUserNotLogged.class, ExceptionMessage.ERROR_SYSTEM_ACCESS_PERIOD_EXPIRED,
				() -> user('E', 10, 5).checkAccessPeriodExpiredAtLogon());
		// The same expired account is refused as not logged in at logon (true) and as access
		// denied otherwise (false).
		assertRefused(WFRUserNotLogged.class, ExceptionMessage.ERROR_SYSTEM_ACCESS_PERIOD_EXPIRED,
				() -> user('E', 10, 5).checkAccess(true));
		assertRefused(WFRAccessDenied.class, ExceptionMessage.ERROR_SYSTEM_ACCESS_PERIOD_EXPIRED,
				() -> user('E', 10, 5).checkAccess(false));
		// Dated 10 days ago with a 30-day period, the account is still inside its period and
		// passes.
		user('E', 10, 30).checkAccess(true);
		WFRAccessUser manager = user('E', 10, 5);
		manager.setRootManager(true);
		// A root manager passes even with the period that the other calls refuse.
		manager.checkAccess(true);
	}

	@Test
	public void anOldPasswordMustBeChanged() throws Exception {
		// 'T': the password must be changed the given days after the date
		assertRefused(WFRMustChangePassword.class, ExceptionMessage.ERROR_CHANGE_PASSWORD, () -> user('T', 10, 5).checkAccess(true));
		assertRefused(WFRAccessDenied.class, ExceptionMessage.ERROR_CHANGE_PASSWORD, () -> user('T', 10, 5).checkAccess(false));
		// Dated 10 days ago with a 30-day period, the password is not yet due for change.
		user('T', 10, 30).checkAccess(true);
	}
}
