package com.ibm.uk.greenock.asset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Timestamp;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** The $#TS arithmetic that the DBCleaner's SQL is built with. */
public class QueryTest {

	private static long[] stamps(String sql) {
		Matcher m = Pattern.compile("'([^']+)'").matcher(sql);
		long[] t = new long[3];
		for (int i = 0; i < t.length && m.find(); i++) {
			t[i] = Timestamp.valueOf(m.group(1)).getTime();
		}
		return t;
	}

	@Test
	public void timestampTokensBecomeTimesFromNow() {
		long now = System.currentTimeMillis();
		String sql = Query.replaceMathsVariablesInSQL("DELETE FROM $#SCHEMA.TX_LOG WHERE DATE_TIME < '$#TS-60DAYS' OR D > '$#TS + 2HOURS' OR E = '$#TS'");
		assertTrue(sql, sql.startsWith("DELETE FROM $#SCHEMA.TX_LOG WHERE DATE_TIME < '"));
		long[] t = stamps(sql);
		assertEquals(now - 60 * 86400000L, t[0], 5000);
		assertEquals(now + 2 * 3600000L, t[1], 5000);
		assertEquals(now, t[2], 5000);
		assertEquals(now - 7 * 86400000L, stamps(Query.replaceMathsVariablesInSQL("X < '$#TS-1WEEK'"))[0], 5000);
	}

	@Test
	public void aTimestampTokenMayEndTheText() {
		String sql = Query.replaceMathsVariablesInSQL("DELETE FROM $#SCHEMA.TX_LOG WHERE DATE_TIME < $#TS");
		assertTrue(sql, sql.startsWith("DELETE FROM $#SCHEMA.TX_LOG WHERE DATE_TIME < "));
		long t = Timestamp.valueOf(sql.substring("DELETE FROM $#SCHEMA.TX_LOG WHERE DATE_TIME < ".length())).getTime();
		assertEquals(System.currentTimeMillis(), t, 5000);
	}
}
