/*
 * Turns XML into bundle (DBundle) or package (pkgBase) objects with SAX, acting as its own
 * handler. parse makes fresh result lists and runs the parser; startDocument fetches the
 * installed-apps checker, startElement opens a bundle or a package of the subclass chosen by its
 * type attribute, characters gather element text, and endElement stores that text as a bundle
 * field or in attributesMap for the package. When a bundle or known package closes, its installed
 * state is set. The static createObjList methods share one instance and return an empty list when
 * parse reports an error; otherwise getResultList picks bundles or packages by the last kind
 * opened.
 */
package com.ibm.webd.client.common;

import com.ibm.webd.client.common.log.logHeader;
import com.ibm.webd.client.common.pkg.esdPackage;
import com.ibm.webd.client.common.pkg.esdPackage2;
import com.ibm.webd.client.common.pkg.esdPackage20;
import com.ibm.webd.client.common.pkg.esdPackage24;
import com.ibm.webd.client.common.pkg.esdPackage4;
import com.ibm.webd.client.common.pkg.esdPackage50;
import com.ibm.webd.client.common.pkg.esdPackage54;
import com.ibm.webd.client.common.pkg.pkgBase;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StreamTokenizer;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

// This class implements a XML SAX parser and generates objects 
// representing packages and bundles.
public class PkgXML extends DefaultHandler {
    public static final String copyright = "(c) Copyright Example Vendor 2004";
    private pkgBase pkg = null;
    private DBundle bundle = null;
    private int ptype = -1;
    /**
     * 1 after a bundle start tag, 2 after a package one; endElement routes values by it and
     * getResultList chooses a list by it. parse does not reset it, so until a bundle or package
     * appears it keeps the last document's value.
     */
    private int curObj = -1;
    private List pkgList = new ArrayList();
    private List bundleList = new ArrayList();
    private InputStream is = null;
    /**
     * Cleared at each start tag but not at end tags, so endElement sees all text since the most
     * recent start tag.
     */
    private StringBuffer sbuf = new StringBuffer();
    private StringBuffer errBuf = new StringBuffer();
    private logHeader headerObj;
    /**
     * Fetched from Config at each startDocument and used when a bundle or package closes.
     */
    private InstalledApps apps;

    // the instance is reused so that one SAXParser serves every parse
    // done through createObjList; it is created on the first call.
    private static PkgXML instance;
    /**
     * Null when the constructor could not create a parser; parse then returns the constructor's
     * message, which it never clears.
     */
    private SAXParser producer;
    /**
     * Values of a package's child elements keyed by element name; cleared when each package starts
     * and handed to the package when it closes.
     */
    private Map attributesMap = new HashMap();

    public static List createObjList(List xsList) {
	StringBuffer sb = new StringBuffer();
	for (int i = 0; i < xsList.size(); i++) {
	    sb.append(xsList.get(i));
	}
	String xmlStr = sb.toString();
	return createObjList(xmlStr);
    }

    /**
     * Synchronized because every call shares instance and its lists; any error text from parse
     * yields an empty list rather than a partial one.
     */
    public static synchronized List createObjList(String xmlStr) {
	if (instance == null) instance = new PkgXML();

	try {
	    instance.setIS(new
		    ByteArrayInputStream(xmlStr.getBytes("UTF-8")));
	    if (instance.parse() != null) return new ArrayList();
	} catch (UnsupportedEncodingException e) {
	    // Java requires every platform to support UTF-8, so this is not expected to run.
	    System.out.println(e.getMessage());
	}
	return instance.getResultList();
    }

    public PkgXML() {
	headerObj=Config.getInstance().getHeaderObj();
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
     * These constructors create the parser as the default one does; a missing file
     * leaves the stream null.
     */
    public PkgXML(InputStream xstream) {
	this();
	is = xstream;
    }
	
    public PkgXML(File xfile) {
	this();
	try {
	    is = new FileInputStream(xfile);
	} catch (FileNotFoundException e) {}
    }

    public PkgXML(String xfile) {
	this();
	try {
	    is = new FileInputStream(xfile);
	} catch (FileNotFoundException e) {}
    }

    public void setIS(InputStream xstream) {
	is = xstream;
    }

    /**
     * Any curObj other than 1, including -1 before any bundle or package has been seen, gives the
     * package list.
     */
    public List getResultList() {
	if (curObj == 1) return bundleList;
	if (curObj == 2) return pkgList;
	return pkgList;
    }

    public String getErrMsg() {
	return errBuf.toString();
    }

    public String parse() {
	// New lists are assigned rather than cleared, so a list returned by an earlier parse is not
	// changed by this one.
	pkgList = new ArrayList();
	bundleList = new ArrayList();
	headerObj=Config.getInstance().getHeaderObj();

	if (producer == null) return errBuf.toString();
	errBuf.setLength(0);

	try {
	    producer.parse(new InputSource(is), this);
	    is = null;
	} catch (IOException e) { e.printStackTrace();
	    errBuf.append("I/O error: "+e.getMessage());
	} catch (IllegalArgumentException e) { e.printStackTrace();
	    errBuf.append("Parsing error: "+e.getMessage());
	} catch (SAXException e) { e.printStackTrace();
	    errBuf.append("Parsing error: "+e.getMessage());
	}

	log(errBuf.toString());
	// error and fatalError also append to errBuf, so a document reported by either yields a
	// non-null result.
	return (errBuf.length() > 0)? errBuf.toString():null;
    }

    public void startDocument() throws SAXException {
	apps = Config.getInstance().getInstalledApps();
    }

    // Starts a new bundle, or a new package of the given type.
    public void startElement(String uri, String localName,
	    String qName, Attributes attributes)
	throws SAXException {
	log("Start element : "+qName);
	sbuf.setLength(0);

	if (qName.equals("bundle")) {
	    curObj = 1;
	    bundle = new DBundle();
	    // Bundles and packages enter their lists at the start tag, before any of their values are
	    // set.
	    bundleList.add(bundle);
	} else if (qName.equals("package")) {
	    curObj = 2;
	    // Defaults to 1 when the type attribute is missing or not an integer, since
	    // Integer.valueOf throws NumberFormatException for null as well as for non-numeric text.
	    ptype = 1;
	    try {
		ptype = Integer.valueOf(attributes.getValue("type")).intValue();
	    } catch (NumberFormatException e) { }

	    // An unknown type leaves pkg null; such a package is not added and its values are
	    // ignored.
	    if (ptype == 1) pkg = new esdPackage(headerObj);
	    else
	    if (ptype == 2) pkg = new esdPackage2(headerObj);
	    else
	    if (ptype == 4) pkg = new esdPackage4(headerObj);
	    else
	    if (ptype == 20) pkg = new esdPackage20(headerObj);
	    else
	    if (ptype == 24) pkg = new esdPackage24(headerObj);
	    else
	    if (ptype == 50) pkg = new esdPackage50(headerObj);
			else
			if (ptype == 54) pkg = new esdPackage54(headerObj);
			else pkg = null;

                // Reset the attributesMap for storing 
                // unknown attributes. pkg.setAttributes(attributesMap) 
                // is later called when endElement is called with package
                // tag.
                // Unknown attributes appeared before package will be 
                // ignored.
                attributesMap.clear();

	    if (pkg != null) pkgList.add(pkg);
	}
    }

    public void characters(char[] ch, int start, int length)
	throws SAXException {
	String s = new String(ch, start, length);
	// The parser may deliver one element's text in several calls, so the pieces are appended.
	if (s.length() > 0) sbuf.append(s);
    }

    public void endElement(String uri, String localName,
	    String qName) throws SAXException {
	String s = sbuf.toString().trim();

	log("End Element : " + qName +" value --> "+s);

	if (curObj == 1) {
	    if (qName.equals("name")) bundle.setName(s);
	    else
	    if (qName.equals("description")) bundle.setDescr(s);
	    else
	    if (qName.equals("selectable")) bundle.setSelectable(s.equalsIgnoreCase("true") ? true : false);
	    else
	    if (qName.equals("bundleKey")) bundle.setKey(s);
	    else
	    if (qName.equals("platforms")) {
		// Tokens are read up to end of line or end of input; with 20 tokens the array doubles once
		// from 16 to 32 slots, and list2 gets exactly 20.
		DStreamTok st = new DStreamTok(s);
		// The array grows when more than 16 platform tokens are read.
		String[] list = new String[16];
		int i = 0, tt;
		try {
		    while (
			    (
			     (tt = st.nextToken()) != StreamTokenizer.TT_EOL) &&
			    (tt != StreamTokenizer.TT_EOF)) {
			if (i == list.length) {
			    String[] grown = new String[i * 2];
			    System.arraycopy(list, 0, grown, 0, i);
			    list = grown;
			}
			list[i++] = st.sval;
		    }
		    String[] list2 = new String[i];
		    for (int j = 0; j < i; j++) list2[j] = list[j];
		    bundle.setTargetPlatforms(list2);
		} catch (IOException e) {
		    errBuf.append(e.getMessage());
		}
	    }
	    else
	    if (qName.equals("stampFile"))
		bundle.setStamp(Interpolator.interpolate(Interpolator.unEscape(s)));
	    else
	    if (qName.equals("mandate")) bundle.setMandate(s);
	    else
	    if (qName.equals("bundle"))
		bundle.setInstalled(apps.isAppInstalled(bundle));
	}
	else {
	    /* The values of the elements inside a package are collected
	     * in attributesMap, keyed by element name, and handed to the
	     * package object when the package element ends.
	     */
	    if (qName.equals("package") && pkg != null)
	    	{
	        // Set pkg's attributes Map
	        pkg.setAttributes(attributesMap);
        	// Ordered after setAttributes so the package already holds its collected values when
        	// the installed check runs.
        	pkg.setInstalled(apps.isAppInstalled(pkg));
		// In debug mode, the keys still in attributesMap after setAttributes are printed to
		// standard error on one tab-separated line.
		if (Config.getInstance().isDebug() && ! attributesMap.isEmpty())
		    {
			System.err.println(pkg.pkgName() + " unused attributes:");
			for (Iterator i = attributesMap.keySet().iterator(); 
				i.hasNext(); ) {
				System.err.print("\t" + i.next());
				}
		    }
                }
	    else
		attributesMap.put(qName, s);
	}
    }

    /**
     * Recoverable errors are recorded instead of thrown; parse then returns the message.
     */
    public void error(SAXParseException e) {
	errBuf.append("ERROR:\n"+e.getMessage());
    }

    public void fatalError(SAXParseException e) {
	errBuf.append("FATAL:\n"+e.getMessage());
    }

    /**
     * Warnings are ignored and never reach errBuf.
     */
    public void warning(SAXParseException e) {}

    private void log(String s) {
    }
}
