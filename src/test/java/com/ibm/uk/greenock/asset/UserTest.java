package com.ibm.uk.greenock.asset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules of authority and of a password's form, with the settings of common.properties. */
public class UserTest {

	@Test
	public void eachAuthorityIncludesTheOnesBelowIt() {
		String[] order = { "U", "H", "S", "A" };
		for (int have = 0; have < order.length; have++) {
			for (int need = 0; need < order.length; need++) {
				assertEquals(order[have] + " for " + order[need], have >= need, User.checkAuth(order[have], order[need]));
			}
		}
		assertTrue(User.checkAuth("N", "N"));
		assertFalse(User.checkAuth("N", "U"));
		assertFalse(User.checkAuth(null, "U"));
		assertFalse(User.checkAuth("A", null));
	}

	@Test
	public void aPasswordMustMeetEachRuleOfTheSettings() {
		assertEquals(User.PASSWORD_TOO_SHORT, User.checkPasswordStandard("ab1"));
		assertEquals(User.PASSWORD_TOO_LONG, User.checkPasswordStandard("a1a1a1a1a1a1a1a1a1a1a"));
		assertEquals(User.PASSWORD_REQUIRES_NON_NUMERIC_CHAR, User.checkPasswordStandard("123456"));
		assertEquals(User.PASSWORD_REQUIRES_NUMERIC_CHAR, User.checkPasswordStandard("abcdef"));
		assertEquals(User.PASSWORD_EXCEEDS_SEQUENTIAL_MATCHING_CHAR_LIMIT, User.checkPasswordStandard("x1cccc"));
		assertEquals(User.PASSWORD_COMPLIANT, User.checkPasswordStandard("x1cccd"));
	}
}
