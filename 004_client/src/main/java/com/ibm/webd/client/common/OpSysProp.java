package com.ibm.webd.client.common;

import java.util.Map;
import java.util.regex.Pattern;

/**
 * One test of an operating system entry in oslist.xml: the system property
 * <code>name</code> matches the glob <code>value</code> (* any run of characters,
 * ? one character, case ignored), or does not when <code>negate</code> is set.
 */
public class OpSysProp {
	private final String name;
	private final Pattern pattern;
	private final boolean negate;

	public OpSysProp(String name, String value, boolean negate) {
		this.name = name;
		this.pattern = globToRegex(value);
		this.negate = negate;
	}

	/**
	 * A missing property counts as the empty string.
	 */
	public boolean matches(Map sysprops) {
		Object v = sysprops.get(name);
		boolean m = pattern.matcher(v == null ? "" : v.toString()).matches();
		return m != negate;
	}

	/**
	 * The pattern of a glob; a null glob gives a pattern that matches nothing.
	 */
	public static Pattern globToRegex(String glob) {
		if (glob == null) return Pattern.compile("(?!)");
		StringBuffer re = new StringBuffer();
		StringBuffer lit = new StringBuffer();
		for (int i = 0; i < glob.length(); i++) {
			char c = glob.charAt(i);
			if (c == '*' || c == '?') {
				if (lit.length() > 0) re.append(Pattern.quote(lit.toString()));
				lit.setLength(0);
				re.append(c == '*' ? ".*" : ".");
			} else {
				lit.append(c);
			}
		}
		if (lit.length() > 0) re.append(Pattern.quote(lit.toString()));
		return Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE);
	}
}
