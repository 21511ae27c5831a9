package com.ibm.uk.greenock.asset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Locale;

import org.junit.Test;

public class PropsTest {

	private final Props props = Props.getInstance();

	private final Locale xx = new Locale("xx");

	@Test
	public void propertyFromFileIsTrimmedAndBlankGivesTheDefault() {
		assertEquals("value with spaces", props.getPropertyFromFile("props-test", "name", "d"));
		assertEquals("d", props.getPropertyFromFile("props-test", "blank", "d"));
		assertEquals("d", props.getPropertyFromFile("props-test", "missing", "d"));
		assertEquals("d", props.getPropertyFromFile("no-such-file", "name", "d"));
	}

	@Test
	public void resourceIsLookedUpInTheLocaleWithArguments() {
		assertEquals("Don't move A to B", props.getResource("test.args", xx, new Object[] { "A", "B" }));
		assertEquals("Don't move A to B", props.getResource("test.args", new Locale("xx", "YY"), new Object[] { "A", "B" }));
		// without arguments the text is given as it stands
		assertEquals("Say \"hi\" to {0}", props.getResource("test.quotes", xx));
		assertEquals("Say &quot;hi&quot; to {0}", props.getResourceSubstituteDoubleQuotes("test.quotes", xx, false));
		// a key not found comes back as itself; with no locale only the base file is read
		assertEquals("no.such.key", props.getResource("no.such.key", xx, false));
		assertEquals("test.args", props.getResource("test.args", (Locale) null, false));
	}

	@Test
	public void resourceFileIsFoundForItsExactLocaleOnly() {
		assertTrue(props.hasResourceFile(xx));
		assertFalse(props.hasResourceFile(new Locale("xx", "YY")));
	}
}
