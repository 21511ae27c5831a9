/*
 * Parses XML with SAX and turns every element whose qualified name is "field" into a Field built
 * from that element's attributes; every other element is skipped. The static createObjList keeps
 * one shared instance. It feeds that instance the UTF-8 bytes of the given text and returns the
 * collected list, or an empty list when parse reports an error. The parser is built once in the
 * constructor, with validation off and external entity loading disabled where the parser supports
 * it. If building it fails, the reason stays in errBuf and parse returns it. Each parse starts a
 * fresh fieldList, so lists returned earlier are not appended to by later parses.
 */
package com.ibm.webd.client.common;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RegistrationXML extends DefaultHandler {
	/**
	 * Created on the first createObjList call and reused by every later one.
	 */
	private static RegistrationXML instance;
	private SAXParser producer;
	// temporary map to be reuse for multiple fields element
	private Map attributesMap = new HashMap();
	// final list
	private List fieldList = new ArrayList();
	/**
	 * Holds construction errors until a parse with a working parser resets it.
	 */
	private StringBuffer errBuf = new StringBuffer();
	private InputStream is = null;

	/**
	 * On any of the caught failures producer stays null, and every parse call then returns the
	 * stored message.
	 */
	public RegistrationXML() {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setValidating(false);
			disableExternalEntities(factory);
			producer = factory.newSAXParser();
		} catch (FactoryConfigurationError e) {
			errBuf.append("Can’t get parser, check configuration: " + e.getMessage());
		} catch (SAXException e) {
			errBuf.append("Parsing error: " + e.getMessage());
		} catch (ParserConfigurationException e) {
			errBuf.append("Parsing error: " + e.getMessage());
		}
	} // Ctor

	// keep the parser from resolving external entities and DTDs
	private static void disableExternalEntities(SAXParserFactory factory) {
		// The features are set in order, so the first one the parser rejects also skips those
		// after it.
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (Exception e) {
			// parser does not support these features; keep its defaults
		}
	}

	/**
	 * The stream is only stored here; parse() reads it.
	 */
	public RegistrationXML(InputStream is) {
		this();
		this.is = is;
	}

	/**
	 * Joins the elements' string forms with no separator, so together they must make one document:
	 * "<r>", "<field a='1'/>", "</r>" becomes "<r><field a='1'/></r>".
	 */
	public static List createObjList(List inputArrayList) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < inputArrayList.size(); i++) {
			buf.append(inputArrayList.get(i));
		}
		return createObjList(buf.toString());
	}

	/**
	 * Empty or malformed input makes parse report an error, so the caller gets a new empty list.
	 */
	public static List createObjList(String inputArrayList) {
		if (instance == null) {
			instance = new RegistrationXML();
		}
		try {
			instance.setIS(
				new ByteArrayInputStream(inputArrayList.getBytes("UTF-8")));
			String result = instance.parse();
			if (null != result)
				return new ArrayList(); // empty List
		} catch (UnsupportedEncodingException e) {
			System.out.println(e.getMessage());
		}
		return instance.getResultList(); // the output List
	}

	private List getResultList() {
		return fieldList;
	}

	/**
	 * @return the error text, or null if parsing succeeded
	 */
	public String parse() {
		// The list is replaced before the parser check, so even a failed call leaves an empty
		// result.
		fieldList = new ArrayList();
		if (producer == null) {
			return errBuf.toString();
		}
		// Cleared so that the return value reflects only this call's errors.
		errBuf.setLength(0);
		try {
			producer.parse(new InputSource(is), this);
			is = null;
		} catch (IOException e) {
			e.printStackTrace();
			errBuf.append("I/O error: " + e.getMessage());
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			errBuf.append("Parsing error: " + e.getMessage());
		} catch (SAXException e) {
			e.printStackTrace();
			errBuf.append("Parsing error: " + e.getMessage());
		}
		log(errBuf.toString());
		// Non-null means failure; createObjList relies on this to choose the empty list.
		if (errBuf.length() > 0)
			return errBuf.toString();
		return null;
	}

	public void setIS(InputStream is) {
		this.is = is;
	}

	public void startElement(
		String ns,
		String localName,
		String fullName,
		Attributes atts)
		throws SAXException {
		// Matches the qualified name exactly, so a prefixed "x:field" is not collected.
		if (!fullName.equals("field"))
			return;
		// clear temp map for field attributes
		attributesMap.clear();

		for (int i = 0; i < atts.getLength(); i++) {
			// Attributes are keyed by qualified name.
			String name = atts.getQName(i);
			String val = atts.getValue(i);
			attributesMap.put(name, val);
		} // for
		// add a field object to final list
		fieldList.add(new Field(attributesMap));
	}

	private void log(String map) {
	}

	public static void main(String[] args) {
		
		
	}
}
