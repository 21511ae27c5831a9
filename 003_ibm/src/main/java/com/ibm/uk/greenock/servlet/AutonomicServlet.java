/*
 * Servlet whose only work happens in init. It loads the database configuration, records the web
 * application's real path as the contextpath system property, starts a DBChecker, and starts
 * DBCleaner only when dbcleaner.launch.on.startup is set. Requests get no response body, since
 * doPost forwards to an empty doGet.
 */
package com.ibm.uk.greenock.servlet;

import com.ibm.uk.greenock.asset.DBInfo;
import com.ibm.uk.greenock.asset.Log;
import com.ibm.uk.greenock.asset.Props;
import com.ibm.uk.greenock.autonomic.DBChecker;
import com.ibm.uk.greenock.cleaner.DBCleaner;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Class Autonomic.  
 * This servlet is responsible for launching the DBChecker and, if configured, the DBCleaner.
 *  
 */
public class AutonomicServlet extends HttpServlet {	
	public void init(ServletConfig config) throws ServletException {
		try {
			// Must run first, so that getServletContext below has the config.
			super.init(config);
			
			//Initialise the database configuration
			Log.console("INFO","Tivoli Provisioning Manager Express web application is starting...");
			Log.console("INFO","Autonomic database checking starting...");
			DBInfo.getInstance();
			System.setProperty("contextpath",getServletContext().getRealPath(""));
			
			//Start up the Database checker
			new DBChecker().start();
			
			//Start up the DBCleaner
			if (Props.getInstance().isTrue("dbcleaner.launch.on.startup")) {
				Log.console("INFO","DBCleaner loading...");
				try {
					DBCleaner.startDBCleaner();
				} catch (Exception ignored) {
					Log.console("ERROR","DBCleaner failed to initialize. Will shutdown DBCleaner.");
					// This ServletException is caught by the outer catch below, so a DBCleaner
					// failure is logged and init still returns normally.
					throw new ServletException(ignored);
				}				
			} else {
				Log.console("INFO","DBCleaner not configured to start automatically.");
			}
		} catch (Exception ignored) {
			// Any failure, including one from starting DBChecker, is only logged and printed, and
			// the container still sees a completed init.
			Log.console(new StringBuffer("AutonomicServlet Exception[").append(ignored.getMessage()).append("]").toString());
			ignored.printStackTrace();
		}
	}
	
	public void destroy() {
	}
	/**
	 * Method doPost delegates to doGet.
	 * @see javax.servlet.http.HttpServlet#doPost(HttpServletRequest, HttpServletResponse)
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse resp)
		throws ServletException, IOException {
			doGet(req,resp);			
	}
	
	public void doGet(HttpServletRequest req, HttpServletResponse resp)
		throws ServletException, IOException {
	}
}
