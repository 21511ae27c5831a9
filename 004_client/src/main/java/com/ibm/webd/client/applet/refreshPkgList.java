package com.ibm.webd.client.applet;

import com.ibm.webd.client.common.Config;
import com.ibm.webd.client.common.DBundle;
import com.ibm.webd.client.common.InstalledApps;
import com.ibm.webd.client.common.PkgXML;
import com.ibm.webd.client.common.Request;
import com.ibm.webd.client.common.pkg.pkgBase;
import com.ibm.webd.client.common.pkg.pkgFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * <p>This class loads the list of packages (and, if enabled, bundles)
 * either from the .lst files in the configured base directory
 * or from the server, marks the installed packages and
 * hands the lists to the client panel.
 * </p>
 */
public class refreshPkgList implements ActionListener 
{
    public static final String copyright = "(c) Copyright IBM Corporation 2004";
    private BaseClientPanel clientPanel;
    private Config conf;
    private Vector packages;
    private Vector bundleVector;	

    public refreshPkgList(BaseClientPanel panel) 
    {
	clientPanel = panel;
	conf = Config.getInstance();
	packages = new Vector();
    }


    /**
     * The loading fetches the lists, marks installed packages, refreshes the view and, on first
     * load only, runs the install list and the mandatory packages.
     */
    class loadCatalogThread extends Thread
    {
	public void run() 
	{
	    // never do the loading on the event dispatch thread
	    if ( SwingUtilities.isEventDispatchThread() ) 
	    {
		// If this runs on the event dispatch thread, it starts a fresh low-priority thread and
		// returns, so the blocking loading happens off the event dispatch thread.
		Thread t = new loadCatalogThread();
		t.setPriority(Thread.MIN_PRIORITY + 3);
		t.start();
		return;
	    }
	    int rc = addAllPackages();
	    if (rc != 0)
		conf.logMsg("Error with addAllPackages()", -1);
	    // The packages are handed to the panel before their installed flags are set below. The
	    // same Vector objects are then updated in place.
	    clientPanel.setPackages(packages);
	    if (Config.getInstance().areBundlesEnabled()) 
	    {
		rc = addAllBundles();
		if (rc != 0)
		    conf.logMsg("Error with addAllBundles()", -1);
		clientPanel.setBundles(bundleVector);
	    }

	    InstalledApps instapps = conf.getInstalledApps();
	    instapps.getApps();
	    int cnt = packages.size();
	    pkgBase curpkg;
	    for (int i=0; i<cnt; i++) 
	    {
		curpkg = (pkgBase)packages.elementAt(i);
		curpkg.setInstalled(instapps.isAppInstalled(curpkg));
	    }	

	    if (Config.getInstance().areBundlesEnabled()) {
		cnt = bundleVector.size();
		int j;
		Vector bPkgs;
		for (int i=0; i<cnt; i++) 
		{
		    bPkgs = ((DBundle)bundleVector.get(i)).getPkgList();
		    for (j=0; j<bPkgs.size(); j++) 
		    {
			pkgBase pack = (pkgBase)bPkgs.get(j);
			pack.setInstalled(instapps.isAppInstalled((pkgBase)pack));
		    }
		}	    
	    }
	    // make sure view options look is updated
	    clientPanel.do_viewOptions_Changed(null);

	    // The install list and the mandatory packages run only on the first successful load.
	    if (!clientPanel.hasInstListRunYet()) 
	    {
		// if instalist hasn't run yet, run it.
		clientPanel.runInstList();
		clientPanel.runMandatoryPkgs();
	    }	
	}
    }


    /** This should do the work to get the catalog */
    public void actionPerformed(ActionEvent e)
    {
	// From a thread other than the event dispatch thread, the loader is queued there and then
	// starts its own worker thread. On the event dispatch thread, run() starts that worker
	// directly.
	Thread t = new loadCatalogThread();
	if ( !SwingUtilities.isEventDispatchThread() ) 
	    SwingUtilities.invokeLater(t);
	else 
	    t.run();	
    }



    /**
     * Reads in each line from 'catalog',
     * creates a package from it and puts it in a vector.
     * @param catalog the catalog file
     */
    Vector readCatalog(File catalog)
    {
	Vector temp = new Vector();


	try
	{		
	    BufferedReader bread = new BufferedReader(new FileReader(catalog));
	    String line = null;
			
	    while ( (line=bread.readLine()) != null)
	    {
		// Trimming happens before the comment is removed, so "pkg  # note" leaves trailing spaces
		// here. fileToArrayList trims afterwards.
		line = line.trim();
		if (line.indexOf('#') >= 0) 
		    line = line.substring(0, line.indexOf('#'));
		if (line.length() <= 0) continue; // skip blank line

		// A line that fails to parse is skipped, and the remaining lines are still read.
		try
		{
		    pkgBase vers = pkgFactory.create(line, conf.getHeaderObj());
		    if (vers != null)
			temp.add(vers);
		}
		catch (Throwable e)
		{	
		    e.printStackTrace();
		}
			
	    }

	    bread.close();
			
	}
	catch (Throwable e)
	{
	    e.printStackTrace();
	} 

	return temp;
    }

    /**
     * Reads in each line from file 
     * and puts it in a list for later processing.
     * @param file
     * @return ArrayList the elements of the lists are the lines of the file. null on error
     */
    public static ArrayList fileToArrayList(File file)
    {
	try
	{		
	    BufferedReader bread = new BufferedReader(new FileReader(file));
	    ArrayList retVal = new ArrayList();
	    String line = null;
	    while ( (line=bread.readLine()) != null)
	    {
		if (line.indexOf('#') >= 0) 
		    line = line.substring(0, line.indexOf('#'));
		line = line.trim();		
		if (line.length() <= 0) continue; // skip blank line
		retVal.add(line);

	    }
	    bread.close();
	    return retVal;
	}
	catch (Throwable e)
	{
	    e.printStackTrace();
	    return null;	
	} 
    }




    protected int addAllBundles() {
		ArrayList items = null;

		ArrayList bitems = null;

		if (bundleVector == null)
			bundleVector = new Vector();
		else
			bundleVector.clear();

    	boolean localfile = conf.getProtocol().equalsIgnoreCase("file");				

		if (localfile) {
	    	
		    String myBase = conf.getBase();
	    	// With no base directory, this returns 0 and leaves bundleVector empty.
	    	if (myBase == null) return 0;       
	    	// A "file:" prefix of any case is removed, so "FILE:/opt/x" becomes "/opt/x".
	    	if (myBase.regionMatches(true, 0, "file:", 0, 5)) 
				myBase = myBase.substring(5);

		    File f = new File(myBase,"bundles.lst");
		    File g = new File(myBase,"bundlepkgs.lst");
	    	
		    items = fileToArrayList(f);
		    bitems = fileToArrayList(g);
			
		} 
		else 
		{
		    Request rc = Request.getInstance();
		    items = rc.sendBundleQuery("userid=" + conf.getAccount());
		    bitems = rc.sendBundlePkgQuery("userid=" + conf.getAccount());
		}
		bundleVector.addAll(makeBundleList(items, bitems));
		return 0;
	}

	/**
	 * items describe the bundles and bitems describe their packages, and each package is linked to
	 * its bundle by getBundleKey. Packages whose key matches no bundle are dropped.
	 */
	public static Vector makeBundleList(ArrayList items, ArrayList bitems) {
		Vector retval = new Vector();
		HashMap bundles = new HashMap();

		// the keys are bundle keys and the data is the bundle object
		DBundle bObj = null;
		List objs = PkgXML.createObjList(items);
		if (objs != null && objs.size() > 0) {
			for (int i = 0; i < objs.size(); i++) {
				bObj = (DBundle)objs.get(i);					
				retval.add(bObj);
				bundles.put(bObj.getKey(), bObj);
			}
		}
		// With no bundles there is nothing to attach packages to, so the package list is not
		// parsed.
		if (retval.size() == 0) return retval;

		pkgBase pkg;
		objs = PkgXML.createObjList(bitems);
		if (objs != null && objs.size() > 0) {
			for (int i = 0; i < objs.size(); i++) {
				pkg = (pkgBase)objs.get(i);					
				bObj = (DBundle)bundles.get(pkg.getBundleKey());
				if (bObj != null) {
					bObj.getPkgList().add(pkg);
					if (bObj.isSelectable()) {
						// this will cause the view() to show it as pre-selected
						pkg.setSelected(true);
					}
				}
			}
		}
		// remove empty bundles
		for (int i = retval.size() - 1; i >= 0; i--) {
			bObj = (DBundle)retval.get(i);
			for (int i2 = bObj.getPkgList().size() - 1; i2 >= 0; i2 --) {
				if (bObj.getPkgList().get(i2) == null) {
					bObj.getPkgList().remove(i2);
				}
			}
			if (bObj.getPkgList().size() == 0) retval.remove(i);			
		}
		return retval;
	} 


    public static Vector makePackageList(ArrayList items) {
		Vector retval = new Vector();
		// If createObjList returns null here, addAll throws NullPointerException.
		retval.addAll(PkgXML.createObjList(items));
		return retval;
    }

    protected int addAllPackages() {
		ArrayList items;
		if (Config.getInstance().getProtocol().equalsIgnoreCase("file")) {
			String myBase = conf.getBase();
			if (myBase == null) return 0;       
			if (myBase.regionMatches(true, 0, "file:", 0, 5)) 
				myBase = myBase.substring(5);
			File f = new File(myBase,"packages.lst");
			items = fileToArrayList(f);
		} else {
			Request rc = Request.getInstance();
			items = rc.sendPkgQuery(conf.getAccount());
		}
		// The existing Vector is cleared and refilled rather than replaced, because clientPanel
		// already holds this same instance.
		packages.removeAllElements();
		packages.addAll(makePackageList(items));
		packages.trimToSize();
		return 0;
    }
}
