/*
 * Looks up a stored translation value for a bundle name and locale, falling back from the full
 * locale to its language.
 */
package com.ibm.uk.greenock.translations;

import com.ibm.uk.greenock.asset.DB;

import java.util.Locale;

public class TranslationDAO {
	public static String getTranslation(String bundleName, Locale locale) {
		String translation = null;		
		// If either argument is null, null is returned without querying; names are compared
		// uppercased on both sides, so case is ignored.
		if (null != bundleName & null != locale) {
			translation = DB.getString(1,new StringBuffer("SELECT VALUE FROM $#SCHEMA.TRANSLATIONS WHERE UPPER(NAME)='").
					append(DB.exitCharacters(bundleName.toUpperCase())).append("' AND LOCALE='").append(DB.exitCharacters(locale.toString())).append("'").toString());
			if (null == translation) {
				translation = DB.getString(1,new StringBuffer("SELECT VALUE FROM $#SCHEMA.TRANSLATIONS WHERE UPPER(NAME)='").
						append(DB.exitCharacters(bundleName.toUpperCase())).append("' AND LOCALE='").append(DB.exitCharacters(locale.getLanguage())).append("'").toString());
			}
			if (null == translation) {
				// As a last resort, for language en the pattern LIKE 'en%' accepts any stored
				// variant such as en_US, once en_GB and plain en have both returned null.
				translation = DB.getString(1,new StringBuffer("SELECT VALUE FROM $#SCHEMA.TRANSLATIONS WHERE UPPER(NAME)='").
						append(DB.exitCharacters(bundleName.toUpperCase())).append("' AND LOCALE LIKE '").append(DB.exitCharacters(locale.getLanguage())).append("%'").toString());
			}
		}
		return translation;
	}		
}
