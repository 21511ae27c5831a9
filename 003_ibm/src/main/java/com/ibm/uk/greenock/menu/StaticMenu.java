/*
 * Holds a menu string with the authority and locale it was built for, plus feature flags and
 * reference strings that callers set one by one. getComparisonString turns the authority, locale
 * and five flags into one text key, so two menus can be matched by comparing their keys.
 */
package com.ibm.uk.greenock.menu;

public class StaticMenu implements java.io.Serializable {
  private String menuString = null;
  private String authority = null;
  private String locale = null;
  private boolean activeQuery = false;
  private boolean activeScheduler = false;
  private boolean customReports = false;
  private boolean taskFocussed = false;
  private boolean editableQuery = false;
  private String menuReportRef = null;
  private String customReportRef = null;
  private String taskRef = null;
  private String taskSelectedRef = null;
  private String unlinkedTableRef = null;
  private String unlinkedColumnRef = null;
  private String showTableRef = null;
  private String editTableRef = null;
/**
 * Leaves every string null and every flag false until setters are called.
 */
public StaticMenu() {
  super();
}
/**
 * Stores menuHead as the menu string, auth as the authority and lcl as the locale.
 */
public StaticMenu(
    String menuHead, String auth, String lcl ) {

  super();
  
  menuString = menuHead;
  authority = auth;
  locale = lcl;
  
}
/**
 * Only authority, locale and the five flags go into the key; menuString and all the reference
 * fields are left out, so menus differing only in those give equal keys. For example, authority
 * "A", locale "en" and all flags false give "StaticMenu:
 * auth[A]locale[en]activeQuery[false]activeScheduler[false]customReports[false]taskFocussed[false]editableQuery[false]".
 * A null authority or locale is appended as the text "null".
 */
public String getComparisonString() {
  StringBuffer compare = new StringBuffer();
  compare.append("StaticMenu: auth["); compare.append(authority);
  compare.append("]locale["); compare.append(locale);
  compare.append("]activeQuery["); compare.append(activeQuery);
  compare.append("]activeScheduler["); compare.append(activeScheduler);
  compare.append("]customReports["); compare.append(customReports);
  compare.append("]taskFocussed["); compare.append(taskFocussed);
  compare.append("]editableQuery["); compare.append(editableQuery);
  compare.append("]");
  return( compare.toString() );
}
public boolean isActiveQuery() {
  return activeQuery;
}
public void setActiveQuery(boolean b) {
  activeQuery = b;
}
public boolean isActiveScheduler() {
  return activeScheduler;
}
public void setActiveScheduler( boolean b ) {
  activeScheduler = b;
}
public String getAuthority() {
  return authority;
}
public void setAuthority(String string) {
  authority = string;
}
public boolean isCustomReports() {
  return customReports;
}
public void setCustomReports(boolean b) {
  customReports = b;
}
public String getLocale() {
  return locale;
}
public void setLocale(String string) {
  locale = string;
}
public String getMenuString() {
  return menuString;
}
public void setMenuString(String string) {
  menuString = string;
}
public boolean isTaskFocussed() {
  return( taskFocussed );
}
public void setTaskFocussed(boolean b) {
  taskFocussed = b;
}
/**
 * The reference fields from here on are stored and returned as given, with no check or default.
 */
public String getCustomReportRef() {
  return customReportRef;
}
public void setCustomReportRef(String string) {
  customReportRef = string;
}
public String getMenuReportRef() {
  return( menuReportRef );
}
public void setMenuReportRef(String string) {
  menuReportRef = string;
}
public String getShowTableRef() {
  return( showTableRef );
}
public void setShowTableRef(String string) {
  showTableRef = string;
}
public String getTaskRef() {
  return( taskRef );
}
public void setTaskRef(String string) {
  taskRef = string;
}
public String getTaskSelectedRef() {
  return( taskSelectedRef );
}
public void setTaskSelectedRef(String string) {
  taskSelectedRef = string;
}
public String getUnlinkedColumnRef() {
  return unlinkedColumnRef;
}
public void setUnlinkedColumnRef(String string) {
  unlinkedColumnRef = string;
}
public String getUnlinkedTableRef() {
  return unlinkedTableRef;
}
public void setUnlinkedTableRef(String string) {
  unlinkedTableRef = string;
}
public String getEditTableRef() {
  return( editTableRef );
}
public void setEditTableRef(String string) {
  editTableRef = string;
}
public boolean isEditableQuery() {
  return editableQuery;
}
public void setEditableQuery(boolean b) {
  editableQuery = b;
}
}
