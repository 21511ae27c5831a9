package com.ibm.uk.greenock.asset;

import com.ibm.uk.greenock.db.PromptedQuery;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Locale;
import java.util.Set;

/**
 * Look-ups on the assets (machines) in the ASSET table: one row per asset, keyed by HWKEY, with
 * the owner's USERKEY and the machine's SERIAL, MODEL and UUID among its columns. Where there is
 * no such asset, or no ASSET table, the key look-ups give -1 and the sets are empty.
 */
public class Asset {

	public static boolean existAsset(int hwKey) {
		return DB.getInt(1, "SELECT COUNT(*) FROM $#SCHEMA.ASSET WHERE HWKEY=?", hwKey) > 0;
	}

	public static boolean hasAssets(int userKey) {
		return DB.getInt(1, "SELECT COUNT(*) FROM $#SCHEMA.ASSET WHERE USERKEY=?", userKey) > 0;
	}

	/** The HWKEYs (Integer) of the user's assets. */
	public static Set getAssets(int userKey) {
		return DB.getSet(1, "SELECT HWKEY FROM $#SCHEMA.ASSET WHERE USERKEY=?", userKey);
	}

	public static int getUsersFirstAsset(int userKey) {
		return DB.getInt(1, "SELECT MIN(HWKEY) FROM $#SCHEMA.ASSET WHERE USERKEY=?", userKey);
	}

	public static int getAssetOwner(int hwKey) {
		return DB.getInt("USERKEY", "SELECT USERKEY FROM $#SCHEMA.ASSET WHERE HWKEY=?", hwKey);
	}

	/** The asset with the machine's serial, model and UUID, or -1. */
	public static int getHWKey(Machine machine) {
		int hwKey = -1;
		Connection c = DB.getConnection();
		PromptedQuery q = null;
		ResultSet rs = null;
		try {
			q = new PromptedQuery(c, "SELECT HWKEY FROM $#SCHEMA.ASSET WHERE SERIAL=? AND MODEL=? AND UUID=?");
			q.setString(1, machine.getSerial());
			q.setString(2, machine.getModel());
			q.setString(3, machine.getUuid());
			rs = q.executeQuery();
			if (rs.next()) {
				hwKey = rs.getInt(1);
			}
		} catch (Exception e) {
			Log.console("ERROR", "Error finding the asset of machine[" + machine.getSerial() + "] Error[" + e.getMessage() + "]");
		} finally {
			DB.CloseRS(rs);
			DB.CloseStmt(q);
			DB.CloseConn(c);
		}
		return hwKey;
	}

	/** Each column of the asset as NAME=value, one a line. */
	public static String getAssetData(int hwKey) {
		ResultTable rt = DB.runQuery("SELECT * FROM $#SCHEMA.ASSET WHERE HWKEY=?", hwKey);
		return rt.getRowCount() > 0 ? rt.getColumnValuePairs(1) : "";
	}

	/** Each column of the asset as "title: value", one a line, the titles in the given locale. */
	public static String getAssetInfo(int hwKey, Locale locale) {
		ResultTable rt = DB.runQuery("SELECT * FROM $#SCHEMA.ASSET WHERE HWKEY=?", hwKey);
		StringBuffer info = new StringBuffer();
		for (int k = 1; rt.getRowCount() > 0 && k <= rt.getColumnCount(); k++) {
			info.append(rt.getDisplayName(k, locale)).append(": ").append(rt.getStringDisplayed(1, k, locale)).append("\n");
		}
		return info.toString();
	}
}
