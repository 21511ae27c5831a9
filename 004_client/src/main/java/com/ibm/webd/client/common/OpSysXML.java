/*
 * Builds an OpSysList from XML with SAX, this object being its own handler. parse clears the
 * current objects, then the callbacks build them: an oslist start makes the list, os and property
 * starts make an OpSys and an OpSysProp, and end tags attach each to its parent, with an and
 * element gathering properties into one list. The static createObjList methods share one lazily
 * created instance and return an empty list whenever parse reports an error. parse returns null on
 * success or the error text.
 */
package com.ibm.webd.client.common;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class OpSysXML extends DefaultHandler {
	/**
	 * Created on the first createObjList call and reused by later ones, parser included.
	 */
	private static OpSysXML instance;
	private SAXParser producer;
	private InputStream inStream;
	/**
	 * Holds a constructor failure message while producer stays null; otherwise it is cleared at
	 * each parse and filled by the catch blocks.
	 */
	private StringBuffer errBuf = new StringBuffer();
	private OpSysList currentOpSysList;
	private OpSys currentOpSys;
	/**
	 * Set only between an and start tag and its end tag; while set, properties go into it instead
	 * of straight into currentOpSys.
	 */
	private ArrayList currentAnd;
	private OpSysProp currentOpSysProp;
	public OpSysXML() {
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setValidating(false);
			// external entities are never resolved
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			producer = spf.newSAXParser();
		} catch (FactoryConfigurationError e) {
			errBuf.append("Can\u2019t get parser, "+
				      "check configuration: " +
				    e.getMessage());
		} catch (SAXException e) {
			errBuf.append("Parsing error: "+e.getMessage());
		} catch (ParserConfigurationException e) {
			errBuf.append("Parsing error: "+e.getMessage());
		}
	}

	/**
	 * This constructor creates a parser as the no-argument constructor does and sets the stream.
	 */
	public OpSysXML(InputStream in) {
		this();
		setInStream(in);
	}

	/**
	 * Joins the elements by their toString values, so fragments "<oslist>" and "</oslist>" become
	 * "<oslist></oslist>" before parsing.
	 */
	public static OpSysList createObjList(List xsList) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < xsList.size(); i++) {
			sb.append(xsList.get(i));
		}
		String xmlStr = sb.toString();
		return createObjList(xmlStr);
	}

	public static OpSysList createObjList(String xmlStr) {
		if (instance == null) instance = new OpSysXML();

		try {
			instance.setInStream(new
				ByteArrayInputStream(xmlStr.getBytes("UTF-8")));
			// Any error text from parse gives an empty list rather than a partial one.
			if (instance.parse() != null) return new OpSysList();
		} catch (UnsupportedEncodingException e) {
			// Java requires every platform to support UTF-8, so this is not expected to run.
			System.out.println(e.getMessage());
		}
		return instance.getOpSysList();
	}
	public static OpSysList createObjList(InputStream in) {
		if (instance == null) instance = new OpSysXML();

		instance.setInStream(in);
		if (instance.parse() != null) return new OpSysList();
		return instance.getOpSysList();
	}
	public void setInStream(InputStream in) {
		inStream = in;
	}
	public String parse() {
		// Cleared first so that a document without an oslist element yields null rather than an
		// earlier list.
		currentOpSysList = null;
		currentOpSys = null;
		currentAnd = null;
		currentOpSysProp = null;

		// A missing parser means a constructor failure, which is permanent; errBuf holds its message.
		if (producer == null) return errBuf.toString();
		errBuf.setLength(0);

		try {
		    producer.parse(new InputSource(inStream), this);
		    // Dropped after a successful parse, so each further parse needs a new setInStream
		    // call.
		    inStream = null;
		} catch (IOException e) {
					e.printStackTrace();
		    errBuf.append("I/O error: "+e.getMessage());
		} catch (IllegalArgumentException e) {
					e.printStackTrace();
		    errBuf.append("Parsing error: "+e.getMessage());
		} catch (SAXException e) {
					e.printStackTrace();
		    errBuf.append("Parsing error: "+e.getMessage());
		}
	    log(errBuf.toString());
		return (errBuf.length() > 0)? errBuf.toString():null;
	}

	private void log(String msg) {
	}

	public OpSysList getOpSysList() {
		return currentOpSysList;
    }

	/**
	 * End tags are matched by qualified name; an os is added to the list only when it closes,
	 * after all its conditions are attached.
	 */
	public void endElement(String uri, String localName, String qName)
									throws SAXException {
		if ("property".equals(qName)) {
			if (currentAnd != null) {
				currentAnd.add(currentOpSysProp);
			} else {
				currentOpSys.add(currentOpSysProp);
			}
			currentOpSysProp = null;
			return;
		}
		if ("and".equals(qName)) {
			currentOpSys.add(currentAnd);
			currentAnd = null;
			return;
		}
		if ("os".equals(qName)) {
			currentOpSysList.add(currentOpSys);
			return;
		}
    }

	/**
	 * The end tag handling relies on nesting: property inside os or and, and inside os, os inside
	 * oslist; other element names are ignored.
	 */
	public void startElement(String uri, String localName, String qName,
	    Attributes attributes) throws SAXException {
	    if ("property".equals(qName)) {
			startPropertyElement(attributes);
			return;
		}
		if ("and".equals(qName)) {
			currentAnd = new ArrayList();
			return;
		}
		if ("os".equals(qName)) {
			startOsElement(attributes);
			return;
        }
		if ("oslist".equals(qName)) {
			currentOpSysList = new OpSysList();
			return;
        }
	}

	private void startPropertyElement(Attributes attributes) {
	    String name = null;
	    String value = null;
	    boolean negate = false;
	    // Unknown attributes are ignored and missing ones stay null; negate is true only for text
	    // Boolean.valueOf accepts, such as "TRUE", not "yes" or "1".
	    for (int i = 0; i < attributes.getLength(); i++) {
			String qName = attributes.getQName(i);
			String aValue = attributes.getValue(i);
			if ("name".equals(qName))
		    	name = aValue;
			else if ("value".equals(qName))
		    	value =  aValue;
			else if ("negate".equals(qName))
		    	negate = Boolean.valueOf(aValue).booleanValue();
	    }
		currentOpSysProp = new OpSysProp(name, value, negate);
	}

	private void startOsElement(Attributes attributes) {
		String name = null;
		String title = null;
		for (int i = 0; i < attributes.getLength(); i++) {
			String qName = attributes.getQName(i);
			String value = attributes.getValue(i);
			if ("name".equals(qName))
				name = value;
			else if ("title".equals(qName))
				title = value;
	    }
		currentOpSys = new OpSys(name, title);
	}
}
