package com.ibm.uk.greenock.menu;

import com.ibm.uk.greenock.asset.DBInfo;
import com.ibm.uk.greenock.asset.Log;
import com.ibm.uk.greenock.asset.Props;
import com.ibm.uk.greenock.asset.Query;
import com.ibm.uk.greenock.asset.ResultTable;
import com.ibm.uk.greenock.asset.Tools;
import com.ibm.uk.greenock.asset.User;
import com.ibm.uk.greenock.query.CustomQuery;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.SortedSet;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;

/**
 * This MenuDAO class is the main data retrieval class for the menus.
 * When building the menu for a user a call is made to the getMenus method of this class.
 * This will fetch the static menu items first (menus that don't change based on the current data)
 * and for each special insertion point special methods are called to pull the relevant menu items.
 * The results are cached so the same queries are not run again.
 * 
 * @see MenuControl
 */
public class MenuDAO {

  /**
   * Holds two kinds of value. StaticMenu objects are keyed by their comparison string, and
   * generated menu fragments (Strings) are keyed by the prefixed keys built in each getMenuXxx
   * method.
   */
  private Hashtable ht = new Hashtable();

  private static MenuDAO menu = null;

  private static Timestamp updateTime = null;

  /*
   * Constant strings used to mark places where menu items from other groups can be inserted.
   */
  public final static String TYPE_REPORTS = "MenuReports:";
  public final static String TYPE_CUSTOM_REPORTS = "CustomReports:";
  public final static String TYPE_TASKS = "MenuTask";

  private final static String CUSTOM_QUERY_INSERTION = "//CUSTOMQUERYINSERTIONPOINT\n";
  private final static String REPORT_INSERTION = "//REPORTINSERTIONPOINT\n";
  private final static String TASK_INSERTION = "//TASKINSERTIONPOINT\n";
  private final static String TASK_SELECTED_INSERTION = "//TASKSELECTEDINSERTIONPOINT\n";
  private final static String UNLINKED_TABLES_INSERTION = "//UNLINKEDTABLEINSERTIONPOINT\n";
  private final static String UNLINKED_COLS_INSERTION = "//UNLINKEDCOLINSERTIONPOINT\n";
  private final static String SHOW_TABLE_INSERTION = "//SHOWTABLEINSERTIONPOINT\n";
  private final static String EDIT_TABLE_INSERTION = "//EDITTABLEINSERTIONPOINT\n";

  private int Revision = 0;

  /**
   * Private constructor used to create the singleton
   */
  private MenuDAO() {
    ht = new Hashtable();
    Log.console("INFO", "Creating a new MenuDAO singleton object");
  }

  /**
   * Method used to retrieve a singleton so we always obtain the same menuDAO
   * object. We are always reusing the cache
   * 
   * @return MenuDAO th MenuDAO singleton being used
   */
  public synchronized static MenuDAO getInstance() {
    // The method is synchronized so that concurrent first calls cannot create two instances with
    // separate caches.
    if (menu == null) {
      menu = new MenuDAO();
    }
    return menu;
  }

  /**
   * Method to clear the cache. This should be called if the information in the
   * database has changed.
   */
  public void clearCache() {
    // The cache is swapped for a new map rather than emptied in place. This block locks the same
    // class object as the removal loop in clearCachedOfType, so the two never interleave.
    synchronized (menuDAOClass == null ? menuDAOClass = classForName("com.ibm.uk.greenock.menu.MenuDAO") : menuDAOClass) {
      ht = new Hashtable();
    }
  }

  /**
   * Method to clear the part of the cache that relates to the TYPE menu. For
   * example we need to update parts of the cache if someone creates a new group,
   * custom query, task, or query.
   * 
   * @param TYPE
   *          String the Name of the menu items we want to empty from the cache.
   */
  public synchronized void clearCachedOfType(String TYPE) {
    if (null != TYPE) {
      Set s = ht.keySet();
      Set r = new HashSet();
      Iterator i = s.iterator();
      // Matching keys are collected first and removed in a second pass. Removing through the map
      // while its key-set iterator is live would make the fail-fast Hashtable iterator throw
      // ConcurrentModificationException.
      synchronized (menuDAOClass == null ? menuDAOClass = classForName("com.ibm.uk.greenock.menu.MenuDAO") : menuDAOClass) {
        while (i.hasNext()) {
          String key = (String) i.next();
          // TYPE is matched as a key prefix. TYPE_REPORTS matches keys such as
          // "MenuReports:ref[...]authlist[...]locale[...]". TYPE_TASKS ("MenuTask") matches both
          // the "MenuTasks:" and the "MenuTaskSelected:" keys.
          if (null != key & key.startsWith(TYPE)) {
            r.add(key);
          }
        }
        i = r.iterator();
        while (i.hasNext()) {
          String key = (String) i.next();
          ht.remove(key);
        }
      }
    }
  }

  /**
   * This Method creates the menus for the user specified in the session. The
   * menus are written to the JSPWriter. The basic static items are pulled from
   * the cache and then the dynamic items (reports, tasks, links etc) are
   * inserted.
   * 
   * @param HttpSession
   *          sess The current session for the user running this report.
   * @param Locale
   *          locale the current locale of the user running this report.
   * @param out
   *          the JSPWriter to write the menus to.
   * @exception IOException
   */
  public void getMenus(HttpSession sess, Locale locale, JspWriter out) throws IOException {
    int QUERYKEY = -1;
    String AUTH = User.getAuth(sess);
    int USERKEY = User.getUserKey(sess);
    String AUTHLIST;
    boolean editable = false;
    if (User.checkAuth(AUTH, "U")) {
      // "' '" is the sentinel for "no query focus". A value other than this marks an active query
      // when the static menu flags are built below.
      String focusString = "' '";
      AUTHLIST = User.getAuthList(AUTH);
      // Check to see if there is a query option available
      if (null != sess.getAttribute("mainresulttable")) {
        ResultTable mainResultTable = (ResultTable) sess.getAttribute("mainresulttable");
        focusString = mainResultTable.getQueryFocusString();
        mainResultTable = null;
      }
      Query query = (Query) sess.getAttribute("query");
      if (null != query) {
        QUERYKEY = query.getKey();
        editable = query.isEditable();
      }
      // A blank or null focus string from the result table is normalised to the sentinel, so it
      // does not count as an active query.
      if (Tools.isBlankOrNull(focusString)) {
        focusString = "' '";
      }
      // Get the static menu items for this user
      StaticMenu sMenu = getStaticMenuItems(AUTH, locale,
          !focusString.equals("' '"), // Has active query
          MenuControl.getInstance().isSchedulerActive(), // check scheduler
          CustomQuery.hasCustomQuerys(USERKEY), // Has custom querys
          (focusString.indexOf("USERKEY") != -1 || focusString.indexOf("HWKEY") != -1 || focusString.indexOf("GROUPKEY") != -1),
          editable);

      String menuString1 = sMenu.getMenuString();
      if (null != sMenu.getMenuReportRef()) {
        menuString1 = Tools.replaceSubStr(menuString1, REPORT_INSERTION, getMenuReports(sMenu.getMenuReportRef(), AUTHLIST, locale), false);
      }

      if (null != sMenu.getCustomReportRef()) {
        menuString1 = Tools.replaceSubStr(menuString1, CUSTOM_QUERY_INSERTION, getCustomReports(sMenu.getCustomReportRef(), USERKEY), false);
      }

      if (null != sMenu.getTaskRef()) {
        menuString1 = Tools.replaceSubStr(menuString1, TASK_INSERTION, getMenuTasks(sMenu.getTaskRef(), locale), false);
      }
      if (null != sMenu.getTaskSelectedRef()) {
        menuString1 = Tools.replaceSubStr(menuString1, TASK_SELECTED_INSERTION, getMenuTaskSelected(sMenu.getTaskSelectedRef(), locale), false);
      }
      if (null != sMenu.getUnlinkedTableRef()) {
        menuString1 = Tools.replaceSubStr(menuString1, UNLINKED_TABLES_INSERTION, getMenuUnlinkedTables(sMenu.getUnlinkedTableRef(), query), false);
      }
      if (null != sMenu.getUnlinkedColumnRef()) {
        menuString1 = Tools.replaceSubStr(menuString1, UNLINKED_COLS_INSERTION, getMenuUnlinkedColumns(sMenu.getUnlinkedColumnRef(), query),
            false);
      }
      if (null != sMenu.getShowTableRef()) {
        menuString1 = Tools.replaceSubStr(menuString1, SHOW_TABLE_INSERTION, getMenuShowTable(sMenu.getShowTableRef()), false);
      }
      if (null != sMenu.getEditTableRef()) {
        menuString1 = Tools.replaceSubStr(menuString1, EDIT_TABLE_INSERTION, getMenuEditTable(sMenu.getEditTableRef()), false);
      }
      out.write(menuString1);
      if (focusString != " ") {
        out.write(getSubMenus(AUTHLIST, focusString, QUERYKEY, locale));
        out.write(getMenuLinks(AUTHLIST, focusString, QUERYKEY, locale));
        out.write(getMenuActions(AUTHLIST, focusString, QUERYKEY, locale));
      }
    }
  }

  /**
   * Class to get the menu (String) alternative method call useful when needing
   * the menus as a String
   * 
   * @see getMenus(HttpSession sess, Locale locale, JspWriter out)
   * @param HttpSession
   *          sess Current session of user requiring the menu
   * @param Locale
   *          locale the locale of the user requiring the menu
   * @returns String the Dynamic menu (based on users authority) for the current
   *          user.
   */
  public String getMenus(HttpSession sess, Locale locale) throws IOException {
    String menu = "";
    int QUERYKEY = -1;
    String AUTH = User.getAuth(sess);
    int USERKEY = User.getUserKey(sess);
    // If we don't have the authority of a user then don't
    // bother to return
    if (User.checkAuth(AUTH, "U")) {
      String AUTHLIST, focusString = "' '";
      AUTHLIST = User.getAuthList(AUTH);
      // With no query in the session this overload reports the query as editable. That value
      // becomes part of the static menu cache key.
      boolean editable = true;

      // Check to see if there is a query option available
      if (null != sess.getAttribute("mainresulttable")) {
        ResultTable mainResultTable = (ResultTable) sess.getAttribute("mainresulttable");
        focusString = mainResultTable.getQueryFocusString();
        mainResultTable = null;
      }
      Query query = (Query) sess.getAttribute("query");
      if (null != query) {
        QUERYKEY = query.getKey();
        editable = query.isEditable();
      }

      if (Tools.isBlankOrNull(focusString)) {
        focusString = "' '";
      }

      /****************************************************************************
       * Step 1. Build up the static menu items from the database
       ****************************************************************************/

      // Get the static menu items for this user
      StaticMenu sMenu = getStaticMenuItems(AUTH, locale,
          !focusString.equals("' '"), // Has active query
          MenuControl.getInstance().isSchedulerActive(), // Check scheduler active
          CustomQuery.hasCustomQuerys(USERKEY), // check custom queries
          (focusString.indexOf("USERKEY") != -1 || focusString.indexOf("HWKEY") != -1 || focusString.indexOf("GROUPKEY") != -1),
          editable);

      String menuString1 = sMenu.getMenuString();
      /****************************************************************************
       * Step 2. Inject any dynamic facets of the menu(reports, custom querys, tasks etc)
       ****************************************************************************/
      if (null != sMenu.getMenuReportRef()) {
        menuString1 = Tools.replaceSubStr(menuString1, REPORT_INSERTION, getMenuReports(sMenu.getMenuReportRef(), AUTHLIST, locale), false);
      }

      if (null != sMenu.getCustomReportRef()) {
        menuString1 = Tools.replaceSubStr(menuString1, CUSTOM_QUERY_INSERTION, getCustomReports(sMenu.getCustomReportRef(), USERKEY), false);

      }

      if (null != sMenu.getTaskRef()) {
        menuString1 = Tools.replaceSubStr(menuString1, TASK_INSERTION, getMenuTasks(sMenu.getTaskRef(), locale), false);
      }

      if (null != sMenu.getTaskSelectedRef()) {
        menuString1 = Tools.replaceSubStr(menuString1, TASK_SELECTED_INSERTION, getMenuTaskSelected(sMenu.getTaskSelectedRef(), locale), false);
      }

      if (null != sMenu.getUnlinkedTableRef()) {
        menuString1 = Tools.replaceSubStr(menuString1, UNLINKED_TABLES_INSERTION, getMenuUnlinkedTables(sMenu.getUnlinkedTableRef(), query), false);
      }
      if (null != sMenu.getUnlinkedColumnRef()) {
        menuString1 = Tools.replaceSubStr(menuString1, UNLINKED_COLS_INSERTION, getMenuUnlinkedColumns(sMenu.getUnlinkedColumnRef(), query),
            false);
      }
      if (null != sMenu.getShowTableRef()) {
        menuString1 = Tools.replaceSubStr(menuString1, SHOW_TABLE_INSERTION, getMenuShowTable(sMenu.getShowTableRef()), false);
      }
      if (null != sMenu.getEditTableRef()) {
        menuString1 = Tools.replaceSubStr(menuString1, EDIT_TABLE_INSERTION, getMenuEditTable(sMenu.getEditTableRef()), false);
      }

      menu = menu + menuString1;
      /****************************************************************************
       * Step 3. Add any dynamic portions of the menu (menu links, sub menus and
       * menu actions)
       ****************************************************************************/
      if (focusString != " ") {
        menu += getSubMenus(AUTHLIST, focusString, QUERYKEY, locale);
        menu += getMenuLinks(AUTHLIST, focusString, QUERYKEY, locale);
        menu += getMenuActions(AUTHLIST, focusString, QUERYKEY, locale);
      }
    }
    return menu;
  }

  /**
   * This method builds up the static menu items from the database so that a
   * valid menu for this user with their current data can be obtained. The
   * dynamic parts of the menu are marked with insertion points.
   * 
   * @param String
   *          AUTH The current level of authority for this user
   * @param Locale
   *          locale the locale of the user requesting this menu
   * @param boolean
   *          active whether this user has an active query
   * @param boolean
   *          schedulerActive - whether the scheduler is active
   * @param boolean
   *          customReports - Does this user have any custom reports defined
   * @param boolean
   *          taskFocussed - does this user have a task in focus
   * @param boolean
   *          editableQuery - is the current query editable
   * @returns a StaticMenu object initialised with Strings for the static parts
   *          of the menu and the dynamic sections to be inserted later
   * @see StaticMenu
   */
  private StaticMenu getStaticMenuItems(String AUTH, Locale locale, boolean active, boolean schedulerActive, boolean customReports,
      boolean taskFocussed, boolean editableQuery) {

    StaticMenu sMenu = new StaticMenu();
    sMenu.setLocale(locale.toString());
    sMenu.setAuthority(AUTH);
    sMenu.setActiveQuery(active);
    sMenu.setActiveScheduler(schedulerActive);
    sMenu.setCustomReports(customReports);
    sMenu.setTaskFocussed(taskFocussed);
    sMenu.setEditableQuery(editableQuery);

    // If have the static menu before simply return it
    if (hasStaticMenu(sMenu.getComparisonString())) {
      sMenu = getStaticMenu(sMenu.getComparisonString());
    } else {
      StringBuffer menuString = new StringBuffer();

      String CONDITIONS = null, NAME = null, SUB_MENU = null;
      ResultTable resultTable;

      String AUTHLIST = User.getAuthList(AUTH);

      resultTable = Query.runQuery(Tools.replaceSubStr(Query.getSQLFromProperty("query.menu.static.items"), "$#AUTHLIST", AUTHLIST, true));
      if (null != resultTable) {

        String parent;
        boolean requiresAdd = false;
        String CLICK_TYPE, LOGO, MENU_URL, DESCRIPTION;

        // For each row in the result table constructed during the user Query
        for (int a = 1; a <= resultTable.getRowCount(); a++) {

          // Get the parent menu
          parent = resultTable.getString(a, "MENU");

          // a parent menu called "new" is always sent in lower case
          if (parent.equalsIgnoreCase("new")) {
            // The parent is stored already wrapped in double quotes because it is written unquoted
            // into the MenuItem(...) call. The same quoted value is later passed as REF to the
            // insertion methods, which is why they append REF without adding quotes.
            parent = "\"new\"";
          } else {
            parent = "\"" + parent + "\"";
          }
          requiresAdd = true;

          // display the result if the CONDITIONS are empty
          CONDITIONS = resultTable.getString(a, "CONDITIONS");
          // An empty or null CONDITIONS column means the row is always shown. An unrecognised
          // condition name leaves requiresAdd false. With a leading "!" that result is inverted,
          // so "!ACTIVEQUERY" shows the row only when there is no active query, and an unknown
          // name with "!" is always shown.
          if (null != CONDITIONS && !CONDITIONS.equals("")) {
            requiresAdd = false;
            boolean invert = false;

            if (CONDITIONS.startsWith("!")) {
              invert = true;
              CONDITIONS = CONDITIONS.substring(1);
            }

            if (CONDITIONS.equalsIgnoreCase("ACTIVEQUERY")) {
              requiresAdd = active;
            } else if (CONDITIONS.equalsIgnoreCase("SCHEDULERACTIVE")) {
              requiresAdd = schedulerActive;
            } else if (CONDITIONS.equalsIgnoreCase("CUSTOMREPORTS")) {
              requiresAdd = customReports;
            } else if (CONDITIONS.equalsIgnoreCase("TASKFOCUSED")) {
              requiresAdd = taskFocussed;
            } else if (CONDITIONS.equalsIgnoreCase("EDITABLEQUERY")) {
              requiresAdd = editableQuery;
            }

            if (invert) {
              requiresAdd = !requiresAdd;
            }

          }

          // If is has passed the conditions write the menu out...
          if (requiresAdd) {

            CLICK_TYPE = resultTable.getStringNotNull(a, "CLICK_TYPE").toLowerCase();
            SUB_MENU = resultTable.getStringNotNull(a, "SUB_MENU");
            NAME = resultTable.getStringNotNull(a, "NAME");

            // A resource lookup is attempted only for a single-token key. Values that contain a
            // space or '&', or that are empty or "-", are used as literal text. The same rule is
            // applied to every NAME, DESCRIPTION and group value in this class.
            if (NAME.indexOf(" ") != -1 || NAME.equals("") || NAME.equals("-") || NAME.indexOf("&") != -1) {
              // Don't attempt a look up of the resource
            } else {
              NAME = Tools.replaceSubStr(Props.getInstance().getResourceSubstituteDoubleQuotes(NAME, locale, false), "&nbsp;", "", true);
            }

            DESCRIPTION = resultTable.getStringNotNull(a, "DESCRIPTION");

            if (DESCRIPTION.indexOf(" ") != -1 || DESCRIPTION.equals("") || DESCRIPTION.equals("-") || DESCRIPTION.indexOf("&") != -1) {
              // Don't attempt a look up of the resource
            } else {
              DESCRIPTION = Props.getInstance().getResourceSubstituteDoubleQuotes(DESCRIPTION, locale, false);
            }

            // Double quotes are replaced with $#DQ so they cannot close the JavaScript string
            // literal the description is written into.
            DESCRIPTION = Tools.replaceSubStr(DESCRIPTION, "\"", "$#DQ", true);

            /*
             * we need to insert dynamic menu items into the menu
             */
            if (SUB_MENU.startsWith("$#")) {

              // insertion to the menu for reports
              if (SUB_MENU.equalsIgnoreCase("$#REPORTS")) {
                sMenu.setMenuReportRef(parent);
                menuString.append(REPORT_INSERTION);
              }

              // insertion to menu for custom reports
              if (SUB_MENU.equalsIgnoreCase("$#CUSTOM_REPORTS")) {
                sMenu.setCustomReportRef(parent);
                menuString.append(CUSTOM_QUERY_INSERTION);
              }

              // insertion to menu for tasks
              if (SUB_MENU.equalsIgnoreCase("$#TASKS")) {
                sMenu.setTaskRef(parent);
                menuString.append(TASK_INSERTION);
              }

              // insertion to menu for task actions
              if (SUB_MENU.equalsIgnoreCase("$#TASKSELECTED")) {
                sMenu.setTaskSelectedRef(parent);
                menuString.append(TASK_SELECTED_INSERTION);
              }

              // insertion to the menu for unlinked tables in the query
              if (SUB_MENU.equalsIgnoreCase("$#UNLINKEDTABLES")) {
                sMenu.setUnlinkedTableRef(parent);
                menuString.append(UNLINKED_TABLES_INSERTION);
              }

              // insertion to menu for show table
              if (SUB_MENU.equalsIgnoreCase("$#SHOWTABLE")) {
                sMenu.setShowTableRef(parent);
                menuString.append(SHOW_TABLE_INSERTION);
              }

              // insertion to menu for edit table
              if (SUB_MENU.equalsIgnoreCase("$#EDITTABLE")) {
                sMenu.setEditTableRef(parent);
                menuString.append(EDIT_TABLE_INSERTION);
              }

              // insertion point for unlinked columns
              if (SUB_MENU.equalsIgnoreCase("$#UNLINKEDCOLUMNS")) {
                sMenu.setUnlinkedColumnRef(parent);
                menuString.append(UNLINKED_COLS_INSERTION);
              }

            } else {

              MENU_URL = resultTable.getString(a, "MENU_URL");
              // With no URL the click type is blanked, so the item is written as a plain entry
              // with no action type.
              if (null == MENU_URL || MENU_URL.trim().equals("")) {
                CLICK_TYPE = "";
              }

              // Get the logo
              LOGO = resultTable.getString(a, "LOGO");

              // Build the menu item
              menuString.append("menuItems[\"" + SUB_MENU + "\"]" + " = " + "new MenuItem(" + "\"" + NAME + "\"" + ", " + parent + ", 'static'"
                  + ", true" + ", \"" + LOGO + "\"" + ", \"" + CLICK_TYPE + "\"" + ", \"" + MENU_URL + "\"" + ", \"" + DESCRIPTION + "\");\n");
            }

          }
        }

      }
      // The menu string is set before caching because setStaticMenu ignores a menu whose string is
      // null.
      sMenu.setMenuString(menuString.toString());

      setStaticMenu(sMenu);
    }
    return sMenu;
  }

  /**
   * method to add a static menu to the cache
   * 
   * @param StaticMenu
   *          sMenu the menu to cache. The menu is stored by copmarison string
   * @see StaticMenu
   */
  public void setStaticMenu(StaticMenu sMenu) {
    // Only a menu with a menu string is cached. A null sMenu or a null menu string is silently not
    // stored.
    if (null != sMenu && sMenu.getMenuString() != null) {
      ht.put(sMenu.getComparisonString(), sMenu);
    }
  }

  /**
   * method to get the static menu object from the cache
   * 
   * @returns StaticMenu the static menu object this will be null if no static
   *          menu could be found
   * @see StaticMenu
   * @param String
   *          staticMenuString a string from the StaticMenu.getComparisonString so
   *          we can check if we have the menu for this user in the cache
   */
  public StaticMenu getStaticMenu(String staticMenuString) {
    StaticMenu sm = null;
    if (ht.containsKey(staticMenuString)) {
      sm = (StaticMenu) ht.get(staticMenuString);
    }
    return sm;
  }

  /**
   * method to determine if the static menu is in the cache or not
   * 
   * @returns boolean true if the menu is in the cache else false
   * @see StaticMenu
   * @param String
   *          staticMenuString a string from the StaticMenu.getComparisonString so
   *          we can check if we have the menu for this user in the cache
   */
  public boolean hasStaticMenu(String staticMenuString) {
    boolean hasMenu = false;
    if (ht.containsKey(staticMenuString)) {
      hasMenu = true;
    }
    return hasMenu;
  }

  /**
   * Creates the REPORT menu items dynamically based on the specified authority.
   * 
   * @param String
   *          REF a code to refer to the section of report menus we are creating
   * @param String
   *          AUTHLIST a string containing the authorities to filter by
   * @param Locale
   *          the locale of the user to create the menu for
   * @returns String the menu items for this level of dynamic report menu items
   */
  private String getMenuReports(String REF, String AUTHLIST, Locale locale) {

    // Example key: MenuReports:ref["Reports"]authlist[...]locale[en_GB]. Entries differ by REF,
    // authority list and locale, and clearCachedOfType(TYPE_REPORTS) removes all of them.
    String key = TYPE_REPORTS + "ref[" + REF + "]authlist[" + AUTHLIST + "]locale[" + locale.toString() + "]";
    /*
     * Check the cache if we have the data already simply return it...
     */
    if (ht.containsKey(key)) {
      return (String) ht.get(key);
    }

    Set shownGroups = new HashSet();
    StringBuffer menuItems = new StringBuffer();
    String groupName, sGroupName = "Not found";
    ResultTable resultTable;

    String NAME, DESCRIPTION;
    int KEY;
    resultTable = Query.runQuery(Tools.replaceSubStr(Query.getSQLFromProperty("report.list.query"), "$#AUTHLIST", AUTHLIST, true));

    for (int a = 1; a < resultTable.getRowCount() + 1; a++) {
      // Build up the menu group if we have not already got it for this iteration
      groupName = Tools.replaceSubStr(resultTable.getString(a, "GROUP_NAME"), "\"", "$#DQ", true);
      if (null == groupName) {
        sGroupName = "No group";
      } else {
        sGroupName = groupName.trim();
      }

      if (sGroupName.indexOf(" ") != -1 || sGroupName.equals("") || sGroupName.equals("-") || sGroupName.indexOf("&") != -1) {
        // Don't attempt a look up of the resource
      } else {
        sGroupName = Props.getInstance().getResourceSubstituteDoubleQuotes(sGroupName, locale, false);
      }

      // Each group header is emitted only once, on the first row that carries that (possibly
      // localised) group name. Later rows in the same group only add their item.
      if (!shownGroups.contains(sGroupName)) {
        shownGroups.add(sGroupName);
        menuItems.append("menuItems[\"" + sGroupName + "\"]" + "=" + "new MenuItem(\"" + sGroupName + "\"" + "," + REF + ",\"static\"" + ","
            + "true" + "," + "\"\"" + "," + "\"\"" + "," + "\"\"" + "," + "\"\"" + ");\n");
      }

      NAME = resultTable.getStringNotNull(a, "NAME");
      // Report menu item...

      if (NAME.indexOf(" ") != -1 || NAME.equals("") || NAME.equals("-") || NAME.indexOf("&") != -1) {
        // Don't attempt a look up of the resource
      } else {
        NAME = Props.getInstance().getResourceSubstituteDoubleQuotes(NAME, locale, false);
      }

      DESCRIPTION = resultTable.getStringNotNull(a, "DESCRIPTION");
      if (DESCRIPTION.indexOf(" ") != -1 || DESCRIPTION.equals("") || DESCRIPTION.equals("-") || DESCRIPTION.indexOf("&") != -1) {
        // Don't attempt a look up of the resource
      } else {
        DESCRIPTION = Props.getInstance().getResourceSubstituteDoubleQuotes(DESCRIPTION, locale, false);
      }

      DESCRIPTION = Tools.replaceSubStr(DESCRIPTION, "\"", "$#DQ", true);

      KEY = resultTable.getInt(a, "QUERYKEY");
      // The item key combines group and name, so two reports with the same name in different
      // groups stay distinct entries.
      menuItems.append("menuItems[\"" + sGroupName + "_" + NAME + "\"]" + "=" + "new MenuItem(" + "\"" + NAME + "\"" + "," + "\"" + sGroupName
          + "\"" + "," + "'static'" + "," + "true" + "," + "\"\"" + "," + "\"a\"" + "," + "\"runQuery.do?queryKey=" + KEY + "\"" + "," + "\""
          + DESCRIPTION + "\"" + ");\n");

    }

    // The result is cached even when there are no rows, so an empty fragment is also served from
    // the cache until it is cleared.
    ht.put(key, menuItems.toString());

    return menuItems.toString();
  }

  /**
   * Creates the CUSTOM QUERY menu items dynamically based on the specified userKey.
   * 
   * @param String
   *          REF a code to refer to the section of report menus we are creating
   * @param int USERKEY the userkey of the user who's menus should be added to the
   *        menu
   * @returns String the menu items for this level of dynamic report menu items
   */
  private String getCustomReports(String REF, int USERKEY) {

    String key = TYPE_CUSTOM_REPORTS + "ref[" + REF + "]userKey[" + USERKEY + "]";
    /*
     * Check the cache if we have the data already simply return it...
     */
    if (ht.containsKey(key)) {
      return (String) ht.get(key);
    }

    StringBuffer menuItems = new StringBuffer();
    Set shownItems = new HashSet();
    ResultTable resultTable;

    String MENU_NAME = "Not found", NAME, DESCRIPTION, sGroupName = "Not found";
    int CUSTOM_QUERYKEY;
    resultTable = Query.runQuery(Tools.replaceSubStr(Query.getSQLFromProperty("query.selected.user.custom.query"), "$#USERKEY", USERKEY, true));

    for (int a = 1; a < resultTable.getRowCount() + 1; a++) {
      // Build up the menu group if we have not already got it for this iteration
      MENU_NAME = Tools.replaceSubStr(escapeScriptString(resultTable.getString(a, "MENU_NAME")), "\"", "$#DQ", true);
      if (null == MENU_NAME) {
        sGroupName = "No group";
      } else {
        sGroupName = MENU_NAME;
      }

      if (!shownItems.contains(sGroupName)) {
        shownItems.add(sGroupName);
        // The "_REPORT_CUSTOM" suffix keeps custom-query group keys apart from report group keys
        // that share the same name.
        menuItems.append("menuItems[\"" + sGroupName + "_REPORT_CUSTOM\"]" + "=" + "new MenuItem(\"" + sGroupName + "\"" + "," + REF + ",\"static\""
            + "," + "true" + "," + "\"\"" + "," + "\"\"" + "," + "\"\"" + "," + "\"\"" + ");\n");
      }

      NAME = Tools.replaceSubStr(escapeScriptString(resultTable.getStringNotNull(a, "NAME")), "\"", "$#DQ", true);
      DESCRIPTION = Tools.replaceSubStr(escapeScriptString(resultTable.getStringNotNull(a, "DESCRIPTION")), "\"", "$#DQ", true);

      CUSTOM_QUERYKEY = resultTable.getInt(a, "CUSTOM_QUERYKEY");

      menuItems.append("menuItems[\"" + sGroupName + "_REPORT_CUSTOM_" + NAME + "\"]" + "=" + "new MenuItem(\"" + NAME + "\"" + ",\"" + sGroupName
          + "_REPORT_CUSTOM" + "\"" + "," + "\"static\"" + "," + "true" + "," + "\"\"" + "," + "\"a\"" + "," + "\"runQuery.do?customQueryKey="
          + CUSTOM_QUERYKEY + "\"" + "," + "\"" + DESCRIPTION + "\"" + ");\n");

    }

    ht.put(key, menuItems.toString());

    return menuItems.toString();
  }

  /**
   * Creates the TASK menu items dynamically. Email tasks are only included when
   * email is enabled.
   * 
   * @param String
   *          REF a code to refer to the section of report menus we are creating
   * @param Locale
   *          the locale of the user to create the menu for
   * @returns String the menu items for this level of dynamic report menu items
   */
  private String getMenuTasks(String REF, Locale locale) {

    // This key starts with "MenuTasks:", so it is cleared by clearCachedOfType(TYPE_TASKS).
    String key = "MenuTasks:ref[" + REF + "]locale[" + locale.toString() + "]";
    /*
     * Check the cache if we have the data already simply return it...
     */
    if (ht.containsKey(key)) {
      return (String) ht.get(key);
    }

    StringBuffer menuItems = new StringBuffer();
    String NAME, DESCRIPTION, TYPE_PROP;
    Set shownItems = new HashSet();
    int KEY;
    String MENU_NAME = "Not found", TASK = "a";
    boolean addItem = true, emailEnabled = Props.getInstance().isTrue("email.enabled");

    ResultTable resultTable;
    resultTable = Query.runQuery(Props.getInstance().getIntProperty("task.list.query"));

    for (int a = 1; a < resultTable.getRowCount() + 1; a++) {
      TYPE_PROP = resultTable.getString(a, "TYPE");
      addItem = true;

      // When email is disabled, rows whose TYPE is EMAIL (case-insensitive) are dropped. A null
      // TYPE is always kept.
      if (!emailEnabled) {
        if (null != TYPE_PROP) {
          if (TYPE_PROP.equalsIgnoreCase("EMAIL")) {
            addItem = false;
          }
        }
      }

      if (addItem) {

        TASK = "a";
        // Build up the Task menu item details if we have not already got it for this
        // iteration
        MENU_NAME = Tools.replaceSubStr(resultTable.getString(a, "MENU"), "\"", "$#DQ", true);

        if (null == MENU_NAME) {
          MENU_NAME = "No group";
        } else {
          if (MENU_NAME.indexOf(" ") != -1 || MENU_NAME.equals("") || MENU_NAME.equals("-") || MENU_NAME.indexOf("&") != -1) {
            // Don't attempt a look up of the resource
          } else {
            MENU_NAME = Props.getInstance().getResourceSubstituteDoubleQuotes(MENU_NAME, locale, false);
          }
        }

        if (!shownItems.contains(MENU_NAME)) {
          shownItems.add(MENU_NAME);
          menuItems.append("menuItems[\"" + MENU_NAME + "\"]" + "=" + "new MenuItem(\"" + MENU_NAME + "\"" + "," + REF + ",\"static\"" + ","
              + "true" + "," + "\"\"" + "," + "\"\"" + "," + "\"\"" + "," + "\"\"" + ");\n");
        }

        // The comparison is made after the resource lookup, so only a menu name that resolves to
        // exactly "Email" gets the "c_a" click type.
        if (MENU_NAME.equals("Email")) {
          // Emails behave differently
          TASK = "c_a";
        }

        NAME = resultTable.getStringNotNull(a, "NAME");
        if (NAME.indexOf(" ") != -1 || NAME.equals("") || NAME.equals("-") || NAME.indexOf("&") != -1) {
          // Don't attempt a look up of the resource
        } else {
          NAME = Props.getInstance().getResourceSubstituteDoubleQuotes(NAME, locale, false);
        }

        DESCRIPTION = resultTable.getStringNotNull(a, "DESCRIPTION");
        if (DESCRIPTION.indexOf(" ") != -1 || DESCRIPTION.equals("") || DESCRIPTION.equals("-") || DESCRIPTION.indexOf("&") != -1) {
          // Don't attempt a look up of the resource
        } else {
          DESCRIPTION = Props.getInstance().getResourceSubstituteDoubleQuotes(DESCRIPTION, locale, false);
        }

        DESCRIPTION = Tools.replaceSubStr(DESCRIPTION, "\"", "$#DQ", true);

        NAME = Tools.replaceSubStr(NAME, "\"", "$#DQ", true);

        KEY = resultTable.getInt(a, "TASKKEY");
        // Task items are keyed by name alone, so two tasks with the same escaped name write to the
        // same menuItems entry and the later row wins.
        menuItems.append("menuItems[\"" + NAME + "\"]" + "=" + "new MenuItem(\"" + NAME + "\"" + ",\"" + MENU_NAME + "\"" + "," + "\"static\""
            + "," + "true" + "," + "\"\"" + "," + "\"" + TASK + "\"" + "," + "\"runTask.do?taskKey=" + KEY + "\"" + "," + "\"" + DESCRIPTION + "\""
            + ");\n");

      }
    }
    ht.put(key, menuItems.toString());

    return menuItems.toString();
  }

  /**
   * Creates the MENU TASK SELECTED menu items dynamically.
   * 
   * @param String
   *          REF a code to refer to the section of report menus we are creating
   *          (Task Selected)
   * @param Locale
   *          the locale of the user who is creating the query
   * @returns String the menu items for this level of dynamic report menu items
   */
  private String getMenuTaskSelected(String REF, Locale locale) {

    String NAME, DESCRIPTION, TYPE = null;
    int KEY;
    String key = "MenuTaskSelected:ref[" + REF + "]locale[" + locale.toString() + "]";
    // The email flag is read before the cache check. A cached fragment keeps whatever email
    // setting applied when it was built.
    boolean emailEnabled = Props.getInstance().isTrue("email.enabled");

    /*
     * Check the cache if we have the data already simply return it...
     */
    if (ht.containsKey(key)) {
      return (String) ht.get(key);
    }

    ResultTable resultTable;
    resultTable = Query.runQuery(Props.getInstance().getIntProperty("menu.tasks.query"));
    StringBuffer menuItems = new StringBuffer();
    boolean addItem = true;

    for (int a = 1; a < resultTable.getRowCount() + 1; a++) {
      TYPE = resultTable.getString(a, "TYPE");
      addItem = true;
      if (!emailEnabled) {
        if (null != TYPE) {
          if (TYPE.equalsIgnoreCase("EMAIL")) {
            addItem = false;
          }
        }
      }

      if (addItem) {
        NAME = resultTable.getStringNotNull(a, "MENU_NAME");
        if (NAME.indexOf(" ") != -1 || NAME.equals("") || NAME.equals("-") || NAME.indexOf("&") != -1) {
          // Don't attempt a look up of the resource
        } else {
          NAME = Props.getInstance().getResourceSubstituteDoubleQuotes(NAME, locale, false);
        }

        NAME = Tools.replaceSubStr(NAME, "\"", "$#DQ", true);

        DESCRIPTION = resultTable.getStringNotNull(a, "DESCRIPTION");
        if (DESCRIPTION.indexOf(" ") != -1 || DESCRIPTION.equals("") || DESCRIPTION.equals("-") || DESCRIPTION.indexOf("&") != -1) {
          // Don't attempt a look up of the resource
        } else {
          DESCRIPTION = Props.getInstance().getResourceSubstituteDoubleQuotes(DESCRIPTION, locale, false);
        }

        DESCRIPTION = Tools.replaceSubStr(DESCRIPTION, "\"", "$#DQ", true);

        KEY = resultTable.getInt(a, "TASKKEY");

        // $#ROW is written into the output as is; nothing in this class replaces it.
        menuItems.append("menuItems[\"" + NAME + "TaskSelected"
            + // Just to distinguish between task actions and the actual item
            "\"]" + "=" + "new MenuItem(\"" + NAME + "\"" + "," + REF + ",\"multiple\"" + ","
            + "true" + "," + "\"\"" + "," + "\"f\"" + "," + "\"forwardTo('runTask.do?taskKey=" + KEY + "&row=" + "$#ROW" + "','multiple');\""
            + "," + "\"" + DESCRIPTION + "\"" + ");\n");
      }
    }
    ht.put(key, menuItems.toString());

    return menuItems.toString();
  }

  /**
   * This method returns a string of menu items representing unlinked tables in
   * the current query. This allows the user to add a table to their current query
   * 
   * @param String
   *          REF a code to refer to the section of report menus we are creating
   *          (Append Tables)
   * @param Query
   *          query the current query for this user
   * @see Query
   * @returns String the menu items for this level of dynamic report menu items
   */
  private String getMenuUnlinkedTables(String REF, Query query) {

    // This fragment depends on the session's query, so it is built on every call and never cached.
    StringBuffer menuItems = new StringBuffer();

    if (null != query) {
      SortedSet tables = query.getCompatibleUnlinkedTables();
      Iterator itTables = tables.iterator();

      // For each table in the tables to link
      while (itTables.hasNext()) {
        String table = (String) itTables.next();
        // Now add the table to the menu
        menuItems.append("menuItems[\"" + "Options_Unlinked_Table_" + table + "\"]" + "=" + "new MenuItem(\"" + table + "\"" + "," + REF + ","
            + "\"static\"" + "," + "true" + "," + "\"\"" + "," + "\"a\"" + "," + "\"runQuery.do?appendTable=" + table + "\"" + "," + "\"\""
            + ");\n");

      }
    }
    return menuItems.toString();
  }

  /**
   * This method returns a string of menu items representing unlinked columns in
   * the current query. The columns are arranged by table name so we can build a
   * sub menu to represent the tables in the query and each of the unlinked columns
   * therein. This allows the user to add a column to their current query
   * 
   * @param String
   *          REF a code to refer to the section of report menus we are creating
   *          (Append Columns)
   * @param Query
   *          query the current query for this user
   * @see Query
   * @returns String the menu items for this level of dynamic report menu items
   */
  private static String getMenuUnlinkedColumns(String REF, Query query) {

    StringBuffer menuItems = new StringBuffer();

    if (null != query) {
      SortedSet unlinkedCols = query.getUnlinkedColumns();
      SortedSet tables = query.getTables();
      Iterator itCols = unlinkedCols.iterator();
      Iterator itTables = tables.iterator();
      String table, column, table_column;

      // For each table in the query
      while (itTables.hasNext()) {
        table = (String) itTables.next();

        // Add a sub menu for the table
        menuItems.append("menuItems[\"" + "Options_Table_" + table + "\"]" + "=" + "new MenuItem(\"" + table + "\"" + "," + REF + ",\"static\""
            + "," + "true" + "," + "\"\"" + "," + "\"\"" + "," + "\"\"" + "," + "\"\"" + ");\n");

      }
      while (itCols.hasNext()) {
        table_column = (String) itCols.next();

        // Each unlinked column must have the form "table.column", for example "HW.SERIAL", which
        // gives table "HW" and column "SERIAL". An entry without a '.' makes indexOf return -1,
        // and substring(0, -1) then throws StringIndexOutOfBoundsException.
        table = table_column.substring(0, table_column.indexOf("."));
        column = table_column.substring(table_column.indexOf(".") + 1);

        // The parent key "Options_Table_" + table matches the sub-menu headers emitted in the loop
        // above. Columns of a table not returned by getTables point at a parent that is never
        // written.
        menuItems.append("menuItems[\"" + "Options_Add" + table_column + "\"]" + "=" + "new MenuItem(\"" + column + "\"" + "," + "\"Options_Table_"
            + table + "\"" + "," + "\"static\"" + "," + "true" + "," + "\"\"" + "," + "\"a\"" + "," + "\"runQuery.do?appendColumn="
            + table_column + "\"" + "," + "\"\"" + ");\n");

      }
    }
    return menuItems.toString();
  }

  /**
   * This method returns a string of menu items representing action menu items for
   * the current query. The action menu items are populated dynamically so a list
   * of all the allowed actions for all the allowed menus is returned. Menu items
   * are group by level of menu to represent the layout of the menu options.
   * 
   * @param String
   *          AUTHLIST the authlist for the current user
   * @param String
   *          focusString the current focusString as established by the current
   *          query
   * @param int QUERYKEY the querykey for the current query
   * @see Query
   * @returns String the menu items for this level of dynamic report menu items
   */
  private String getMenuActions(String AUTHLIST, String focusString, int QUERYKEY, Locale locale) {

    String key = "MenuActions:authList[" + AUTHLIST + "]focusString[" + focusString
        + "]queryKey[" + QUERYKEY + "]locale[" + locale.toString() + "]";
    /*
     * Check the cache if we have the data already simply return it...
     */
    if (ht.containsKey(key)) {
      return (String) ht.get(key);
    }

    ResultTable resultTable = null;
    StringBuffer menuItems = new StringBuffer();

    String id = null, name = null, menu = null, description = null;

    String sqlFromProperty = Query.getSQLFromProperty("menu.actions.query");
    if (sqlFromProperty != null) {
      // The placeholders are replaced in order: AUTHLIST, then FOCUSSTRING, then QUERYKEY.
      resultTable = Query
          .runQuery(Tools.replaceSubStr(Tools.replaceSubStr(Tools.replaceSubStr(sqlFromProperty, "$#AUTHLIST", AUTHLIST, true),
              "$#FOCUSSTRING", focusString, true), "$#QUERYKEY", QUERYKEY, true));
    }

    if (null != resultTable) {

      for (int a = 1; a < resultTable.getRowCount() + 1; a++) {

        // Build the id of the menu item from its menu and name
        menu = resultTable.getStringNotNull(a, "MENU");
        id = "ACTION_" + menu + "_" + resultTable.getStringNotNull(a, "NAME");

        // Get the action to perform

        String javscriptParameters = null;
        if (resultTable.getStringNotNull(a, "CLICK_TYPE").equalsIgnoreCase("f")) {
          // For click type "f" the action is wrapped as a call. For example, MENU_ACTION "x.do"
          // with MULTIPLE "Single" becomes forwardTo('x.do','single');
          javscriptParameters = "forwardTo('" + resultTable.getStringNotNull(a, "MENU_ACTION") + "','"
              + resultTable.getStringNotNull(a, "MULTIPLE").toLowerCase() + "');";
        } else {
          javscriptParameters = resultTable.getStringNotNull(a, "MENU_ACTION");
        }

        name = resultTable.getStringNotNull(a, "NAME");
        if (name.indexOf(" ") != -1 || name.equals("") || name.equals("-") || name.indexOf("&") != -1) {
          // Don't attempt a look up of the resource
        } else {
          name = Props.getInstance().getResourceSubstituteDoubleQuotes(name, locale, false).trim();
        }

        description = resultTable.getStringNotNull(a, "DESCRIPTION");
        if (description.indexOf(" ") != -1 || description.equals("") || description.equals("-") || description.indexOf("&") != -1) {
          // Don't attempt a look up of the resource
        } else {
          description = Props.getInstance().getResourceSubstituteDoubleQuotes(description, locale, false).trim();
        }

        description = Tools.replaceSubStr(description, "\"", "$#DQ", true);

        menuItems.append("menuItems[\"" + id + "\"]" + "=" + "new MenuItem(\"" + name + "\"" + ",\"" + resultTable.getStringNotNull(a, "MENU")
            + "\"" + "," + "\"" + resultTable.getStringNotNull(a, "MULTIPLE").toLowerCase() + "\"" + "," + "true" + "," + "\"\"" + "," + "\""
            + resultTable.getStringNotNull(a, "CLICK_TYPE").toLowerCase() + "\"" + "," + "\"" + javscriptParameters + "\"" + "," + "\""
            + description + "\"" + ");\n");
      }
    }
    ht.put(key, menuItems.toString());

    return menuItems.toString();
  }

  /**
   * This method returns a string of menu items representing menu links for the
   * current query. The action menu items are populated dynamically so a list of
   * all the allowed links for all the allowed menus is returned. Menu items are
   * group by level of menu to represent the layout of the menu options.
   * 
   * @param String
   *          AUTHLIST the authlist for the current user
   * @param String
   *          focusString the current focusString as established by the current
   *          query
   * @param int QUERYKEY the querykey for the current query
   * @see Query
   * @returns String the menu items for this level of dynamic report menu items
   */
  private String getMenuLinks(String AUTHLIST, String focusString, int QUERYKEY, Locale locale) {
    String key = "MenuLinks:authList[" + AUTHLIST + "]focusString[" + focusString
        + "]queryKey[" + QUERYKEY + "]locale[" + locale.toString() + "]";
    /*
     * Check the cache if we have the data already simply return it...
     */
    if (ht.containsKey(key)) {
      return (String) ht.get(key);
    }

    ResultTable resultTable = null;
    StringBuffer menuItems = new StringBuffer();
    String name = null, group = "Not got", menu = null, id = null, description = null;
    int KEY;
    Set shownSubMenus = new HashSet();
    String GROUP_NAME = "Not found", MULTIPLE = "single";

    String sqlFromProperty = Query.getSQLFromProperty("menu.links.query");
    if (null != sqlFromProperty) {
      resultTable = Query
          .runQuery(Tools.replaceSubStr(Tools.replaceSubStr(Tools.replaceSubStr(sqlFromProperty, "$#AUTHLIST", AUTHLIST, true),
              "$#FOCUSSTRING", focusString, true), "$#QUERYKEY", QUERYKEY, true));
    }
    if (null != resultTable) {

      // The MULTIPLE column is optional. When it is absent, every row keeps the default "single".
      boolean hasMultipleKey = resultTable.containsColumn("MULTIPLE");
      for (int a = 1; a < resultTable.getRowCount() + 1; a++) {
        menu = resultTable.getString(a, "MENU");
        GROUP_NAME = resultTable.getString(a, "GROUP_NAME");
        // Links can be multi or single select
        if (hasMultipleKey) {
          String multipleValue = resultTable.getString(a, "MULTIPLE");
          MULTIPLE = (null == multipleValue) ? "single" : multipleValue.toLowerCase();
        }

        name = resultTable.getStringNotNull(a, "NAME");

        if (name.indexOf(" ") != -1 || name.equals("") || name.equals("-") || name.indexOf("&") != -1) {
          // Don't attempt a look up of the resource
        } else {
          name = Props.getInstance().getResourceSubstituteDoubleQuotes(name, locale, false);
        }

        description = resultTable.getStringNotNull(a, "DESCRIPTION");

        if (description.indexOf(" ") != -1 || description.equals("") || description.equals("-") || description.indexOf("&") != -1) {
          // Don't attempt a look up of the resource
        } else {
          description = Props.getInstance().getResourceSubstituteDoubleQuotes(description, locale, false);
        }

        description = Tools.replaceSubStr(description, "\"", "$#DQ", true);

        if (null == menu) {
          menu = "No menu";
        }

        if (null == GROUP_NAME) {
          group = "No group";
        } else {
          group = GROUP_NAME.trim();

          if (group.indexOf(" ") != -1 || group.equals("") || group.equals("-") || group.indexOf("&") != -1) {
            // Don't attempt a look up of the resource
          } else {
            group = Props.getInstance().getResourceSubstituteDoubleQuotes(group, locale, false);
          }
        }

        // Now first The sub menu for this query group
        if (!shownSubMenus.contains(menu + "/" + group)) {
          shownSubMenus.add(menu + "/" + group);

          menuItems.append("menuItems[\"" + menu + "_" + group + "\"]" + "=" + "new MenuItem(\"" + group + "\"" + "," + "\"" + menu + "\""
              + ",'static'" + "," + "true" + "," + "\"\"" + "," + "\"\"" + "," + "\"\"" + "," + "\"\"" + ");\n");
        }

        id = name;

        KEY = resultTable.getInt(a, "QUERYKEY");

        // The row= parameter is left empty in the generated forwardTo call.
        menuItems.append("menuItems[\"" + menu + "_" + group + "_" + id + "\"]=new MenuItem(" + "\"" + name + "\"" + "," + "\"" + menu + "_"
            + group + "\"" + "," + "\"" + MULTIPLE + "\"" + "," + "true" + "," + "\"\"" + "," + "\"f\"" + "," + "\"forwardTo('runQuery.do?queryKey="
            + KEY + "&row=" + "','" + MULTIPLE + "'" + ");\"" + "," + "\"" + description + "\"" + ");\n");
      }
    }
    ht.put(key, menuItems.toString());

    return menuItems.toString();
  }

  /**
   * Creates the STATIC QUERY menu items dynamically.
   * 
   * @param String
   *          AUTHLIST the authlist for the current user
   * @param String
   *          focusString the current focusString as established by the current
   *          query
   * @param int QUERYKEY the querykey for the current query
   * @param Locale
   *          the locale of the user running the query
   * @returns String the menu items for this level of dynamic report menu items
   */
  private String getSubMenus(String AUTHLIST, String focusString, int QUERYKEY, Locale locale) {

    String key = "SubMenus:authList[" + AUTHLIST + "]focusString[" + focusString
        + "]queryKey[" + QUERYKEY + "]locale[" + locale.toString() + "]";
    /*
     * Check the cache if we have the data already simply return it...
     */
    if (ht.containsKey(key)) {
      return (String) ht.get(key);
    }

    ResultTable resultTable = null;
    StringBuffer menuItems = new StringBuffer();
    String MENU_NAME = null, NAME = null, DESCRIPTION = null;
    String sqlFromProperty = Query.getSQLFromProperty("menu.static.links.query");
    if (sqlFromProperty != null) {
      resultTable = Query
          .runQuery(Tools.replaceSubStr(Tools.replaceSubStr(Tools.replaceSubStr(sqlFromProperty, "$#AUTHLIST", AUTHLIST, true),
              "$#FOCUSSTRING", focusString, true), "$#QUERYKEY", QUERYKEY, true));
    }

    if (null != resultTable) {

      for (int a = 1; a < resultTable.getRowCount() + 1; a++) {
        MENU_NAME = resultTable.getStringNotNull(a, "MENU_NAME");
        NAME = resultTable.getStringNotNull(a, "NAME");

        if (NAME.indexOf(" ") != -1 || NAME.equals("") || NAME.equals("-") || NAME.indexOf("&") != -1) {
          // Don't attempt a look up of the resource
        } else {
          NAME = Props.getInstance().getResourceSubstituteDoubleQuotes(NAME, locale, false);
        }

        DESCRIPTION = resultTable.getStringNotNull(a, "DESCRIPTION");
        if (DESCRIPTION.indexOf(" ") != -1 || DESCRIPTION.equals("") || DESCRIPTION.equals("-") || DESCRIPTION.indexOf("&") != -1) {
          // Don't attempt a look up of the resource
        } else {
          DESCRIPTION = Props.getInstance().getResourceSubstituteDoubleQuotes(DESCRIPTION, locale, false);
        }

        menuItems.append("menuItems[\"" + MENU_NAME + "\"" + "]=" + "new MenuItem(" + "\"" + NAME + "\"" + "," + "\""
            + resultTable.getStringNotNull(a, "MENU") + "\"" + "," + "\"static\"" + "," + "true" + "," + "\"\"" + "," + "\"a\"" + "," + "\"" + "\""
            + "," + "\"" + DESCRIPTION + "\"" + ");\n");

      }
    }
    ht.put(key, menuItems.toString());

    return menuItems.toString();
  }

  /**
   * method to create the menu items for showing a table
   * 
   * @param String
   *          parentMenu the String representing the parent menu
   * @returns String - the dynamic section of the menu responsible for showing a
   *          table
   */
  private static String getMenuShowTable(String parentMenu) {

    StringBuffer menuItems = new StringBuffer();
    // The table list comes from DBInfo rather than the cache, so it is rebuilt on every call.
    SortedSet tables = DBInfo.getInstance().getTables();
    Iterator itTables = null;
    String table, split = null;
    itTables = tables.iterator();
    while (itTables.hasNext()) {
      table = (String) itTables.next();
      split = table;
      // Only the display label drops a schema prefix ("SCHEMA.TABLE" shows as "TABLE"). The key
      // and the URL keep the full name.
      if (null != split && split.indexOf(".") != -1) {
        split = table.substring(table.indexOf(".") + 1);
      }

      menuItems.append("menuItems[\"" + "Query_Show_Table_" + table + "\"]" + "=" + "new MenuItem(\"" + split + "\"" + "," + parentMenu + ","
          + "\"static\"" + "," + "true" + "," + "\"\"" + "," + "\"a\"" + "," + "\"runQuery.do?showTable=" + table + "\"" + "," + "\""
          + "Show table data for table[" + table + "]" + "\");\n");

    }

    return menuItems.toString();
  }

  /**
   * method to create the menu items for editing a table
   * 
   * @param String
   *          parentMenu the String representing the parent menu
   * @returns String - the dynamic section of the menu responsible for editing a
   *          table
   */
  private static String getMenuEditTable(String parentMenu) {
    StringBuffer menuItems = new StringBuffer();
    SortedSet tables = DBInfo.getInstance().getTables();
    Iterator itTables = null;
    String table, split = null;
    itTables = tables.iterator();
    while (itTables.hasNext()) {
      table = (String) itTables.next();
      split = table;
      if (null != split && split.indexOf(".") != -1) {
        split = table.substring(table.indexOf(".") + 1);
      }

      menuItems.append("menuItems[\"" + "Query_Edit_Table_" + table + "\"]" + "=" + "new MenuItem(\"" + split + "\"" + "," + parentMenu + ","
          + "\"static\"" + "," + "true" + "," + "\"\"" + "," + "\"a\"" + "," + "\"editTable.do?table=" + table + "\"" + "," + "\""
          + "Edit table data for table[" + table + "]" + "\");\n");

    }

    return menuItems.toString();
  }

  /**
   * Escapes characters that have a special meaning inside a double quoted
   * JavaScript string literal embedded in a page.
   */
  private static String escapeScriptString(String s) {
    // A null input returns null, so callers can still test for a missing column after escaping.
    if (null == s) {
      return null;
    }
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        // A backslash is doubled first so it cannot combine with the next character into an escape
        // sequence.
        case '\\': sb.append("\\\\"); break;
        case '\n': sb.append("\\n"); break;
        case '\r': sb.append("\\r"); break;
        case '<': sb.append("\\u003c"); break;
        case '>': sb.append("\\u003e"); break;
        // U+2028 and U+2029 are line terminators inside JavaScript string literals in older
        // engines, so they are escaped like \n.
        case '\u2028': sb.append("\\u2028"); break;
        case '\u2029': sb.append("\\u2029"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  public int getRevision() {
    return Revision;
  }

  public void setRevision(int revision) {
    Revision = revision;
  }

  /**
   * The checked ClassNotFoundException is rethrown as an Error so the method can be called inside
   * a synchronized expression.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  // Lazily resolved class object used as the lock for the cache
  static Class menuDAOClass;
}
