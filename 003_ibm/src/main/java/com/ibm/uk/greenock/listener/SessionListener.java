package com.ibm.uk.greenock.listener;

import javax.servlet.ServletContextAttributeEvent;

/**
 * Counts sessions for the whole class loader, because the counter is static; every instance
 * registered as a listener shares the same total.
 */
public class SessionListener implements javax.servlet.ServletContextListener, javax.servlet.ServletContextAttributeListener, javax.servlet.http.HttpSessionListener, javax.servlet.http.HttpSessionAttributeListener {

  // The number of currently active sessions
  private static int activeSessions = 0;

public void sessionDestroyed( javax.servlet.http.HttpSessionEvent httpSessionEvent) {
  // Never lets the count go below zero, so a destroy event for a session created before this
  // listener was loaded does not produce a negative total.
  synchronized (SessionListener.class) {
    if( activeSessions > 0 ) --activeSessions;
  }
}

public void sessionCreated( javax.servlet.http.HttpSessionEvent httpSessionEvent) {
  synchronized (SessionListener.class) {
    ++activeSessions;
  }
}

/**
 * Gives the number of sessions created minus those destroyed, floored at zero as described above.
 */
public static synchronized int getActiveSessions() {
  return activeSessions;
}

public void attributeRemoved( javax.servlet.http.HttpSessionBindingEvent httpSessionBindingEvent) {
  /**
   * We dont want to do anything, but leave the default methods in
   * so we only override the methods we are interested in */
}

public void contextDestroyed( javax.servlet.ServletContextEvent servletContextEvent) {
  /**
   * We dont want to do anything, but leave the default methods in
   * so we only override the methods we are interested in */
}

public void contextInitialized( javax.servlet.ServletContextEvent servletContextEvent) {
}

public void attributeReplaced( javax.servlet.http.HttpSessionBindingEvent httpSessionBindingEvent) {
  /**
   * We dont want to do anything, but leave the default methods in
   * so we only override the methods we are interested in */
}

public void attributeAdded( javax.servlet.http.HttpSessionBindingEvent httpSessionBindingEvent) {
  /**
   * We dont want to do anything, but leave the default methods in
   * so we only override the methods we are interested in */
}

public void attributeRemoved( ServletContextAttributeEvent servletContextAttributeEvent ) {
  /**
   * We dont want to do anything, but leave the default methods in
   * so we only override the methods we are interested in */
}

public void attributeAdded( ServletContextAttributeEvent servletContextAttributeEvent ) {
  /**
   * We dont want to do anything, but leave the default methods in
   * so we only override the methods we are interested in */
}

public void attributeReplaced( ServletContextAttributeEvent servletContextAttributeEvent ) {
  /**
   * We dont want to do anything, but leave the default methods in
   * so we only override the methods we are interested in */
}
}
