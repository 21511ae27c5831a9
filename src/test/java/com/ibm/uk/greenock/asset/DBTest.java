package com.ibm.uk.greenock.asset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class DBTest {

	@Test
	public void quotesAreDoubledForSqlLiterals() {
		assertEquals("O''Brien''s", DB.exitCharacters("O'Brien's"));
		assertNull(DB.exitCharacters(null));
	}

	@Test
	public void db2SpecialRegistersTakeTheStandardForm() {
		assertEquals("CREATE TABLE ASSET.T(D TIMESTAMP DEFAULT CURRENT_TIMESTAMP, E DATE DEFAULT CURRENT_DATE, F TIME DEFAULT CURRENT_TIME)",
				DB.editSQLString("CREATE TABLE ASSET.T(D TIMESTAMP DEFAULT CURRENT TIMESTAMP, E DATE DEFAULT current  date, F TIME DEFAULT CURRENT TIME)"));
		assertEquals("SELECT CURRENT_TIMESTAMP, CURRENT_TIMEZONE FROM T",
				DB.editSQLString("SELECT CURRENT_TIMESTAMP, CURRENT_TIMEZONE FROM T"));
		assertEquals("DELETE FROM P WHERE DATE(UPDATED) < CURRENT_DATE - 365 ",
				DB.editSQLString("DELETE FROM P WHERE DATE(UPDATED) < CURRENT DATE - 365 DAY "));
		assertNull(DB.editSQLString(null));
	}

	@Test
	public void onlyAMissingSchemaIsMended() {
		assertFalse(DB.tweakDB("INSERT INTO ASSET.T VALUES(1)", "duplicate key value violates unique constraint", false));
	}
}
