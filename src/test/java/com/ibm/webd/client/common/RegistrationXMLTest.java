package com.ibm.webd.client.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class RegistrationXMLTest {

	@Test
	public void fieldsAreReadFromTheirAttributes() {
		List fields = RegistrationXML.createObjList(Arrays.asList(
			"<form>",
			" <field name=\"userid\" label=\"User ID\" required=\"true\"/>",
			" <field name=\"formState\" type=\"hidden\" value=\"1\"/>",
			" <field name=\"password.min.length\" value=\"6\"><ignored/></field>",
			"</form>"));
		assertEquals(3, fields.size());
		Field user = (Field)fields.get(0);
		assertEquals("userid", user.getName());
		assertEquals("User ID", user.getLabel());
		assertTrue(user.isRequired());
		assertFalse(user.isHidden());
		assertNull(user.getValue());
		Field state = (Field)fields.get(1);
		assertTrue(state.isHidden());
		assertFalse(state.isRequired());
		assertEquals("formState=1", state.toRequestString());
		assertEquals("6", ((Field)fields.get(2)).getValue());
	}
}
