package com.ibm.uk.greenock.department;

import com.ibm.uk.greenock.asset.DB;
import com.ibm.uk.greenock.asset.DBInfo;
import com.ibm.uk.greenock.asset.Log;
import com.ibm.uk.greenock.asset.Props;
import com.ibm.uk.greenock.asset.Query;
import com.ibm.uk.greenock.asset.ResultTable;
import com.ibm.uk.greenock.asset.Tools;
import com.ibm.uk.greenock.db.PromptedQuery;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.struts.util.LabelValueBean;

/**
 * This class allows the management of Departments in the Gemini system.
 * <p>
 * Departments are always identified by either their Dept_ID or their ORGKEY.
 * </p>
 */

public class Department {
    /**
     * Return orgKey int for a specified department id. Return -1 if the
     * department id is null.
     */
    public static int getOrgKey (String deptID) {
        int orgKey = -1;

        if (null != deptID) {
            // Single quotes are doubled so a department id containing an apostrophe stays inside
            // the SQL string literal, e.g. O'Neil becomes O''Neil.
            deptID = Tools.replaceSubStr (deptID, "'", "''", true);
            // The match is case-insensitive because both the column and the id are upper-cased;
            // DISTINCT leaves one key when several rows share the same id in different case.
            String queryString = "SELECT DISTINCT ORGKEY FROM "
                                 + "$#SCHEMA.ORGANISATION WHERE "
                                 + "UPPER(DEPT_ID) = '"
                                 + deptID.toUpperCase ()
                                 + "'";

            orgKey = DB.getInt (1, queryString);

        }

        return orgKey;
    }

    /**
     * Return orgKey int for a specified department bean, looked up by the
     * bean's name.
     * <p>
     * Populates DepartmentBean.orgKey.
     * </p>
     */
    public static int getOrgKey (DepartmentBean dept) {
        int orgKey = getOrgKey (dept.getName ());
        dept.setOrgKey (orgKey);

        return orgKey;
    }

    /**
     * Returns the number of departments in the Gemini system.
     *
     * @return int
     */
    public static int getDeptCount () {
        String queryString = "SELECT COUNT(ORGKEY) AS TOTAL FROM "
                             + "$#SCHEMA.ORGANISATION";

        // COUNT ignores rows whose ORGKEY is null.
        return DB.getInt ("TOTAL", queryString);

    }

    /**
     * Return the set of members for the specified department.
     *
     * @param deptID user's department
     * @return Set
     */
    public static Set getDepartmentMembers (String deptID) {
        int orgKey = getOrgKey (deptID);
        return getDeptMembers (orgKey);
    }

    /**
     * Return a List of all departments, as represented by DepartmentBeans.
     *
     * @return List
     */
    public static List getDepts () {
        List depts   = new ArrayList ();

        String query = "SELECT ORGKEY,DEPT_ID FROM $#SCHEMA.ORGANISATION";
        ResultTable results = Query.runQuery (query);
        String deptID;
        DepartmentBean dept;
        int orgKey;

        // Result rows are indexed from 1, so the loop runs through getRowCount inclusive.
        for (int i = 1; i < results.getRowCount () + 1; i++) {
            deptID = results.getString (i, "DEPT_ID");
            dept   = new DepartmentBean (deptID);
            orgKey = results.getInt (i, "ORGKEY");
            dept.setOrgKey (orgKey);
            depts.add (dept);
        }

        return depts;
    }

    /**
     * Return the set of user keys for the members of the specified department.
     *
     * @param orgKey organisation id
     * @return Set
     */
    public static Set getDeptMembers (int orgKey) {
        String queryString = "SELECT DISTINCT USERKEY FROM "
                             + "$#SCHEMA.USERS WHERE ORGKEY = "
                             + orgKey;

        // DISTINCT gives each member key once; an unknown department id gives orgKey -1, so the
        // members returned are those users with ORGKEY -1.
        return DB.getSet (1, queryString);
    }

    /**
     * getParentOrgKey
     * Looks up the PARENT_ORGKEY of the department with the given key.
     *
     * @param deptKey
     * @return int
     */
    public static int getParentOrgKey (int deptKey) {
        int parentKey = -1;

        String queryString = "SELECT PARENT_ORGKEY FROM "
                             + "$#SCHEMA.ORGANISATION WHERE "
                             + "ORGKEY = "
                             + deptKey;

        parentKey = DB.getInt (1, queryString);

        return parentKey;
    }

    /**
     * setParentDepartmentKey
     * Method to set the parent key of a department.
     * NOTE: this is different than the owner key
     *
     * @param deptKey
     * @param parentOrgKey
     * @return boolean
     */
    public static boolean setParentDepartmentKey (int deptKey,
            int parentOrgKey) {
        boolean result = false;

        // -1 is the key used for "no department", so no update is run for it.
        if (deptKey != -1) {
            String queryString =
                new StringBuffer ("UPDATE $#SCHEMA.ORGANISATION SET ")
                    .append ("PARENT_ORGKEY=")
                    .append (parentOrgKey)
                    .append (" WHERE ORGKEY = " + deptKey).toString ();

            result = DB.executeUpdate (queryString);
        }

        return result;

    }

    /**
     * setDepartmentOwner
     *
     * Sets the owner of the department to the given user key.
     *
     * @param ownerKey
     * @param deptKey
     * @return boolean
     */
    public static boolean setDepartmentOwner (int deptKey, int ownerKey) {
        boolean success = false;

        // The update is skipped for an unknown department, so the result is false rather than an
        // update of no rows.
        if (isExistingDept (deptKey)) {
            String query = new StringBuffer ("UPDATE $#SCHEMA.ORGANISATION")
                               .append (" SET OWNER_USERKEY=")
                               .append (ownerKey
                               ).append (" WHERE ORGKEY=").append (deptKey)
                               .toString ();

            Log.console (
                "Setting Organisation["
                + deptKey
                + "] Owner userKey["
                + ownerKey
                + "]");

            success = DB.executeUpdate (query);

        }

        return success;
    }

    /**
     * Add an array of Ids (Strings) to the department referenced by deptKey.
     * @param deptKey the database Key of the department
     * @param Ids a String array of IDs to add
     * @returns true if all users added, otherwise false.
     */
    public static boolean addUserToDepartment (int deptKey, String[] Ids) {
        boolean success = true;

        // Each element is parsed as a user key and added to the department deptKey; the loop
        // stops at the first failure, so later entries are not tried.
        for (int i = 0; i < Ids.length; i++) {
            if (!addToDept (Integer.parseInt (Ids[i]), deptKey)) {
                success = false;
                break;
            }
        }

        return success;
    }


    /**
     * Return true if userKey is a member of deptKey.
     * @param userKey the database key of the userKey to check
     * @param deptKey the database key of the deptKey to check
     * @return true if userKey in in deptKey, onherwise false
     */

    public static boolean isDeptMember (int userKey, int deptKey) {
        String queryString = "SELECT DISTINCT USERKEY FROM "
                             + "$#SCHEMA.USERS WHERE ORGKEY = "
                             + deptKey
                             + " AND USERKEY ="
                             + userKey;

        // A user who is not in the department gives no row; membership holds only when the
        // returned key equals userKey.
        return (DB.getInt (1, queryString) == userKey);
    }

    /**
     * Add a new department to the database using the specified departmentID,
     * which is also used as the department name.
     * @param id the departmentID for the new department
     * @return the row id of the new department, or -1 if the insert fails.
     */
    public static int addDept (String id) {
        return addDept (id, id);
    }

    /**
     * Add a new department to the database using the specified departmentID.
     * @param id the departmentID for the new department
     * @param name the name for the department
     * @return the row id of the new department, or -1 if the insert fails.
     */
    public static synchronized int addDept (String id, String name) {

        int orgKey = -1;
        PromptedQuery query = null;
        Connection conn = null;

        // A null name falls back to the department id, so NAME is never inserted as null by this
        // method.
        if (null == name) name = id;

        boolean autoIncKey = DBInfo.getInstance ().isAutoIncrementing (
                                 "ORGANISATION",
                                 "ORGKEY");
        Timestamp _oTs = new Timestamp (System.currentTimeMillis ());
        String queryString;

        if (autoIncKey) {
            queryString = "INSERT INTO $#SCHEMA"
                          + ".ORGANISATION (DEPT_ID,NAME,OPEN_DATE) "
                          + "VALUES (?,?,?)";

        } else {
            queryString = "INSERT INTO $#SCHEMA"
                          + ".ORGANISATION "
                          + "(DEPT_ID,NAME,OPEN_DATE,ORGKEY) "
                          + "VALUES (?,?,?,?)";
        }

        try {
            conn = DB.getConnection ();
            query = new PromptedQuery (conn, queryString);

            query.setString (1, id);
            query.setString (2, name);
            query.setTimestamp (3, _oTs);

            // The key is only set here when the column does not generate its own value, so
            // parameter 4 exists only in the four-column insert.
            if (!autoIncKey) {
                int orgid = getNewOrgKey ();
                query.setInt (4, orgid);
                orgKey = orgid;
            }

            Log.console ("INFO",
                         "Adding new department with name["
                         + name
                         + "]");

            query.executeUpdate ();

            if (autoIncKey) {
                orgKey = Department.getOrgKey (id);
                Log.console (
                    "Automatically retrieved orgKey["
                    + orgKey
                    + "]");
            }

        } catch (SQLException sE) {
            orgKey = -1;
            Log.console ("ERROR",
                         sE.getMessage ());
        } catch (Exception e) {
            orgKey = -1;
            Log.console ("ERROR",
                         e.getMessage ());
        } finally {
            // The statement and connection are closed whether or not the insert succeeds; after
            // an exception -1 is returned.
            DB.CloseStmt (query);
            DB.CloseConn (conn);
        }

        return orgKey;
    }

    /**
     * Add a new DepartmentBean to the database.
     * <p>
     * The bean's orgKey is set to the row id of the new department.
     * </p>
     */
    public static int addDepartment (DepartmentBean deptBean) {
        int newRow = Department.addDept (deptBean.getDeptID (),
                                         deptBean.getName ());
        // The bean takes whatever addDept returns, including -1 when the insert fails.
        deptBean.setOrgKey (newRow);
        return deptBean.getOrgKey ();
    }

    /**
     * Return true if the department id, corresponding to the number
     * orgKey, exists in the database.
     * @param orgKey
     * @return true or false, depending on whether orgKey exists as an
     * organisation or not
     */
    public static boolean isExistingDept (int orgKey) {
        // Existence is taken from whether a DEPT_ID row comes back for the key.
        if (null == getDept_ID (orgKey)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Return true if the department id exists in the database.
     * @param deptID
     * @return true or false, depending on whether deptID is a valid
     * organisation or not.
     */
    public static boolean isExistingDept (String deptID) {
        // -1 is the value getOrgKey returns for a null id, so a null id counts as not existing.
        if (Department.getOrgKey (deptID) == -1) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Return the department id string corresponding to orgKey. Return null if no
     * row matches orgKey.
     */
    public static String getDept_ID (int orgKey) {
        String queryString = "SELECT DISTINCT DEPT_ID FROM "
                             + "$#SCHEMA.ORGANISATION WHERE "
                             + "ORGKEY = "
                             + orgKey;

        return DB.getString (1, queryString);
    }

    /**
     * Return a new value for ORGKEY, one above the current maximum.
     */
    private static synchronized int getNewOrgKey () {
        // Both this method and addDept are synchronized on the class, so two inserts in this JVM
        // cannot read the same maximum before either row is written.
        String queryString = "SELECT MAX(ORGKEY) FROM $#SCHEMA.ORGANISATION";
        // New key is the current maximum plus one, e.g. keys 3, 7 and 9 give 10; gaps left by
        // deleted departments are never reused.
        return DB.getInt (1, queryString) + 1;
    }

    /**
     * Add the user specified by (primary key) userKey to the department specified
     * by deptID. deptID should already exist as a department in the
     * database.
     * <p>
     * FIXME: Perhaps findUserByKey should be placed in the User class
     * and validated against (or used to verify that the user exists).
     * </p>
     * @return true if the user is added to the department, false if not
     * @do.subsystem "User management"
     * @do.constraint "userKey must identify an existing user"
     * @do.constraint "deptID must identify an existing department"
     * @do.post "userKey will be a member of deptID"
     */
    public static boolean addToDept (int userKey, String deptID) {
        return addToDept (userKey, getOrgKey (deptID));
    }

    /**
     * Add userKey as a member of the department orgKey.
     * <p>
     * The department must exist and the user must not already be a member.
     * </p>
     */
    public static boolean addToDept (int userKey, int orgKey) {
        boolean success = false;

        // Checking membership first means a user already in the department is not updated again
        // and the call returns false.
        if (isExistingDept (orgKey)
            && !isDeptMember (userKey, orgKey)) {
            Log.console ("DEBUG",
                         new StringBuffer ("Adding new department member ")
                             .append (userKey).append (" to organisation ")
                             .append (orgKey).toString ());

            // A user holds a single ORGKEY, so adding to this department moves the user out of any
            // previous one.
            String updateQuery = "UPDATE $#SCHEMA.USERS SET ORGKEY = ? "
                                 + "WHERE USERKEY = ?";
            PromptedQuery update = null;
            Connection con = null;

            try {
                con    = DB.getConnection ();
                update = new PromptedQuery (con, updateQuery);

                update.setInt (1, orgKey);
                update.setInt (2, userKey);

                update.executeUpdate ();
                // Success is reported once the update runs, whether or not a row matched the user
                // key.
                success = true;
            } catch (SQLException sE) {
                Log.console ("ERROR",
                             sE.getMessage ());
            } catch (Exception e) {
                Log.console ("ERROR",
                             e.getMessage ());
            } finally {
                DB.CloseStmt (update);
                DB.CloseConn (con);
            }
        }

        return success;
    }

    /**
     * Add the users identified in a Set of Integer objects (which represent
     * the users' primary keys)
     * <p>
     * FIXME: change use of Set to a List<Integer>
     * </p>
     */
    public static void addToDept (Set userKeySet, int orgKey) {
        if (!isExistingDept (orgKey)) {
            return;
        }

        Log.console ("DEBUG",
                     new StringBuffer ("Adding ")
                         .append (userKeySet.size ())
                         .append ("users to department ")
                         .append (orgKey).toString ());

        Iterator userKeyIter = userKeySet.iterator ();
        int nextKey;

        while (userKeyIter.hasNext ()) {
            // Every element must be an Integer, or the cast throws ClassCastException part way
            // through the set.
            nextKey = ((Integer) userKeyIter.next ()).intValue ();
            addToDept (nextKey, orgKey);
        }
    }

    /**
     * Add a comma-separated list of userKeys to the organisation corresponding to
     * orgKey. If the organisation does not exist, this method is silent.
     */
    public static void addToDept (String userKeyString, int orgKey) {
        if (!isExistingDept (orgKey)) {
            return;
        }

        // Empty tokens between commas are skipped by StringTokenizer; a token that is not an
        // integer, including one with spaces, throws NumberFormatException and stops the loop.
        StringTokenizer users = new StringTokenizer (userKeyString, ",");
        int tokenCount        = users.countTokens ();

        // Tokens are counted first so the loop runs exactly that many times, starting from 1 to
        // match the count.
        for (int i = 1; i < tokenCount + 1; i++) {
            addToDept (
                Integer.valueOf (users.nextToken ()).intValue (),
                orgKey);
        }
    }

    /**
     * Remove the users in userKeys from the department orgKey. Users that are
     * not members of orgKey are left unchanged.
     * @param userKeys an array of userKeys (Integer objects) to remove from orgKey
     * @param orgKey the department to remove the users from
     */
    public static void removeFromDept (Integer[] userKeys, int orgKey) {
        for (int i = 0; i < userKeys.length; i++) {
            removeFromDept (userKeys[i].intValue (), orgKey);
        }
    }

    /**
     * Remove userKey from the department orgKey by setting the user's ORGKEY
     * to -1. Nothing happens if the user is not currently a member of orgKey.
     * @param userKey the user's primary key to remove from orgKey
     * @param orgKey the department to remove the user from
     */
    public static void removeFromDept (int userKey, int orgKey) {
        if (isExistingDept (orgKey)
            && isDeptMember (userKey, orgKey)) {
            Log.console ("DEBUG",
                         new StringBuffer ("Removing department member ")
                             .append (userKey).append (" from dept ")
                             .append (orgKey).toString ());

            // ORGKEY -1 marks a user as belonging to no department; the extra ORGKEY condition
            // leaves the user alone if they moved since the membership check.
            DB.executeUpdate (
                new StringBuffer ("UPDATE ")
                    .append ("$#SCHEMA.USERS SET ORGKEY = -1 ")
                    .append ("WHERE USERKEY = ").append (userKey)
                    .append (" AND ORGKEY =").append (orgKey).toString ());
        }
    }

    /**
     * Remove the department represented by orgKey.
     */
    public static void deleteDept (int orgKey) {
        if (isExistingDept (orgKey)) {
            Log.console ("DEBUG",
                         new StringBuffer ("Removing department ")
                             .append (orgKey).toString ());

            // The department row is deleted before its members are reset to -1, so if the second
            // update fails, users keep a key that no longer exists.
            DB.executeUpdate (
                new StringBuffer ("DELETE FROM ")
                    .append ("$#SCHEMA.ORGANISATION WHERE ORGKEY = ")
                    .append (orgKey).toString ());

            DB.executeUpdate (
                new StringBuffer ("UPDATE $#SCHEMA.USERS ")
                    .append ("SET ORGKEY = -1 WHERE ORGKEY =")
                    .append (orgKey).toString ());

        } else {
            Log.console ("DEBUG",
                         "Dept does not exist so cannot delete it!");
        }
    }

    /**
     * Delete any existing Gemini departments specified in an
     * array of Integers representing the orgKeys.
     * <p>
     * If the keys array is null, the method will silently return.
     * </p>
     */
    public static void deleteDepts (Integer[] orgKeys) {
        // don't bother if the array is null
        if (null != orgKeys) {
            for (int i = 0; i < orgKeys.length; i++) {
                deleteDept (orgKeys[i].intValue ());
            }
        }
    }


    /**
     * getDeptArray
     *
     * @param aLoc
     * @return ArrayList
     */
    public static ArrayList getDeptArray (Locale aLoc) {
        ArrayList deptStructure      = new ArrayList ();
        String query                 = "SELECT ORGKEY,DEPT_ID FROM "
                                       + "$#SCHEMA.ORGANISATION ORDER BY ORGKEY";

        ResultTable tR               = Query.runQuery (query);
        Props props                  = Props.getInstance ();
        String defProp               = props.getResource ("value.please.select",
                                       aLoc,
                                       false);

        // The first entry is a localised "please select" option whose value is -1, the same key
        // used for no department.
        LabelValueBean deptDefault = new LabelValueBean (defProp, "-1");
        LabelValueBean deptLVB;

        deptStructure.add (deptDefault);

        for (int i = 1; i < tR.getRowCount () + 1; i++) {
            // Column 2 (DEPT_ID) is the label and column 1 (ORGKEY) the value, in the order given
            // by the SELECT.
            deptLVB = new LabelValueBean (tR.getString (i, 2), tR.getString (i, 1));
            deptStructure.add (deptLVB);
        }

        return deptStructure;
    }
}
