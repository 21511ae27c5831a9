package com.ibm.webd.client.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class PasswordConstraintsTest {

	private static PasswordConstraints rules(String... pairs) {
		Map map = new HashMap();
		for (int i = 0; i < pairs.length; i += 2)
			map.put(pairs[i], pairs[i + 1]);
		return new PasswordConstraints(map);
	}

	@Test
	public void rulesApplyOnlyWhenCheckIsOn() {
		PasswordConstraints off = rules("password.min.length", "8");
		assertTrue(off.isValidPassword("x"));
		assertNull(off.getDescription());
	}

	@Test
	public void lengthClassesAndRepeatsAreChecked() {
		PasswordConstraints c = rules("password.check", "True", "password.min.length", "6",
			"password.max.length", "10", "password.must.have.numeric", "t",
			"password.must.have.non.alphanumeric", "true", "password.max.matching.sequential.chars", "3");
		assertTrue(c.isValidPassword("abc1-de"));
		assertFalse("too short", c.isValidPassword("a1-b"));
		assertFalse("too long", c.isValidPassword("abcdef1-ghij"));
		assertFalse("no digit", c.isValidPassword("abcd-ef"));
		assertFalse("no symbol", c.isValidPassword("abcd1ef"));
		assertTrue("three in a row is two repeats", c.isValidPassword("aaab1-x"));
		assertFalse("four in a row", c.isValidPassword("aaaa1-x"));
		assertEquals(5, c.getDescription().length);
	}

	@Test
	public void aMissingMaximumIsNoLimit() {
		PasswordConstraints c = rules("password.check", "true", "password.min.length", "4");
		assertTrue(c.isValidPassword("a much longer password"));
	}

	@Test
	public void newPasswordMustNotShareLongRunsWithTheOld() {
		PasswordConstraints c = rules("password.max.previous.chars", "2");
		assertFalse(c.isDifferentEnough("abcdef", "xxcdeyy"));
		assertTrue(c.isDifferentEnough("abcdef", "xxcdxdeyy"));
		assertTrue("a limit of 1 allows anything", rules("password.max.previous.chars", "1").isDifferentEnough("abc", "abc"));
	}
}
