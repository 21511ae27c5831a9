package com.ibm.uk.greenock.asset;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class LogTest {

	@Test
	public void eachMessageIsOneLineWithTimeAndLevel() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			Log.console("DEBUG", "one");
			Log.console("two");
			Log.console("three", new IllegalStateException("boom"));
		} finally {
			System.setOut(old);
		}
		String[] lines = out.toString().split("\\R");
		String time = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d+ ";
		assertTrue(lines[0], lines[0].matches(time + "DEBUG one"));
		assertTrue(lines[1], lines[1].matches(time + "INFO two"));
		assertTrue(lines[2], lines[2].matches(time + "ERROR three \\[java.lang.IllegalStateException: boom\\]"));
		assertTrue(lines[3], lines[3].startsWith("java.lang.IllegalStateException: boom"));
	}
}
