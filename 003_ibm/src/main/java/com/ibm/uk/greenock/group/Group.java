package com.ibm.uk.greenock.group;

import com.ibm.uk.greenock.asset.DB;
import com.ibm.uk.greenock.asset.DBInfo;
import com.ibm.uk.greenock.asset.Log;
import com.ibm.uk.greenock.asset.Props;
import com.ibm.uk.greenock.asset.Query;
import com.ibm.uk.greenock.asset.ResultTable;
import com.ibm.uk.greenock.db.PromptedQuery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.struts.util.LabelValueBean;

/**
 * Simple utility class which could be used to extend the basic
 * features available from the Framework. These utility methods
 * interface directly to the DBMS.
 */
public class Group {
    /**
     * Returns the unique group key for the group. This can be used
     * to perform a variety of operations on groups.
     * @param  groupName    The unique group name for the current group.
     * @return              The unique group key for the group, or -1 if no name is given.
     */
    public static int getGroupKey(String groupName) {
        if (null != groupName) {
            // need to determine correct table to go against
            String groupTableName = "GROUPS";
            // USER_GROUP takes precedence over GROUPS whenever it exists; every method in this
            // class repeats this choice, so all of them must keep resolving the same table or keys
            // and names will not line up.
            if (DBInfo.getInstance().hasTable("USER_GROUP")) {
                groupTableName = "USER_GROUP";
            }
            // The name is matched case-insensitively: the parameter is trimmed and upper-cased,
            // and the column is compared through UPPER, so "  admins " finds a row named "Admins".
            final String sql = new StringBuffer().append(
                    "SELECT DISTINCT GROUPKEY FROM ").append(
                    DBInfo.getInstance().getSchema(groupTableName)).append(
                    ".").append(
                    groupTableName).append(
                    " WHERE UPPER(NAME) = ?").toString();

            // -1 is the "not found" value that isExistingGroup(String) tests for, so a database
            // error also reads as "no such group".
            int groupKey = -1;
            Connection con = null;
            PreparedStatement stmt = null;
            ResultSet rs = null;
            try {
                con = DB.getConnection();
                stmt = con.prepareStatement(sql);
                stmt.setString(1, groupName.trim().toUpperCase());
                rs = stmt.executeQuery();
                // Only the first row is read; if several rows differ only in letter case, which
                // key is returned depends on the database's row order.
                if (rs.next()) {
                    groupKey = rs.getInt(1);
                }
            } catch (SQLException e) {
                Log.console("ERROR",e.getMessage());
            } catch (Exception ex) {
                Log.console("ERROR",ex.getMessage());
            } finally {
                // Resources are closed in reverse order of opening, and each is null-checked
                // because the failure may have happened before it was created.
                try {
                    if (rs != null) {
                        rs.close();
                    }
                    if (stmt != null) {
                        stmt.close();
                    }
                    if (con != null) {
                        con.close();
                    }
                } catch (SQLException e) {
                    Log.console("ERROR",e.getMessage());
                }
            }
            return groupKey;
        }
        return -1;
    }

    /**
     * Returns the unique group key for the group. This can be used
     * to perform a variety of operations on groups.
     * @param  groupBean    The group bean which should contain name.
     * @return              The unique group key for the group.
     */
    public static int getGroupKey(GroupBean groupBean) {
        // The looked-up key, including -1 when nothing matched, is written back into the bean as
        // well as returned.
        int groupKey = getGroupKey(groupBean.getName());
        groupBean.setGroupKey(groupKey);
        return groupKey;
    }

    /**
     * Retrieves the count of how many groups are currently registered
     * with the system.
     * @return The number of groups registered with the system.
     */
    public static int getGroupCount() {
        // need to determine correct table to go against
        String groupTableName = "GROUPS";
        if (DBInfo.getInstance().hasTable("USER_GROUP")) {
            groupTableName = "USER_GROUP";
        }
        // The $#SCHEMA token is left in the SQL text for DB to resolve, unlike the methods that
        // call getSchema directly.
        final String sql = new StringBuffer().append(
                "SELECT COUNT(GROUPKEY) AS TOTAL FROM $#SCHEMA.").append(
                groupTableName).toString();

        return DB.getInt("TOTAL", sql);
    }

    /**
     * For the provided group name this method returns a Set of the userKey
     * for each member of the group.
     * @param groupName  The name of the group for which to return members.
     * @return           A Set of userKey (Integer) for the users in the group.
     */
    public static Set getGroupMembers(String groupName) {
        // An unknown or null name gives -1, so this queries members of group -1 rather than
        // failing.
        return getGroupMembers(getGroupKey(groupName));
    }

    /**
     * Retrieves a List of all of the groups currently available. Each group
     * key in the List is represented by a GroupBean object.
     * @return All of the groups currently available in the system.
     */
    public static List getGroups() {
        ArrayList groupList = new ArrayList();
        ResultTable groupTable = Query.runQueryFromProperty(
                "all.groups.query");
        // ResultTable rows are numbered from 1, so the loop runs from 1 to getRowCount()
        // inclusive; an empty result yields an empty list.
        for (int row = 1; row < groupTable.getRowCount() + 1; row ++) {
            // Beans are built with a null second argument; only the name and key are filled from
            // the query.
            GroupBean bean = new GroupBean(
                groupTable.getString(row, "NAME"), null);
            bean.setGroupKey(groupTable.getInt(row, "GROUPKEY"));
            groupList.add(bean);
        }
        return groupList;
    }

    /**
     * For the provided group key this method returns a Set of the userKey
     * for each member of the group.
     * @param groupKey  The group key of the group for which to return members.
     * @return          A Set of userKey (Integer) for the users in the group.
     */
    public static Set getGroupMembers(int groupKey) {

        // The key is an int, so concatenating it into the SQL cannot carry quotes or other text.
        final String sql = new StringBuffer().append(
                    "SELECT DISTINCT USERKEY FROM ").append(
                    DBInfo.getInstance().getSchema("GROUP_MEMBERS")).append(
                    ".GROUP_MEMBERS WHERE GROUPKEY = ").append(
                    groupKey).toString();

        Set groupMembers = DB.getSet(1, sql);
        return groupMembers;
    }

    /**
     * This operation will remove the provided userKey from any
     * groups that they are currently a member of.
     * @param userKey   The userKey to check.
     * @return          True if the member is deleted or false otherwise.
     */
    public static boolean deleteUserFromAllGroups(int userKey) {
        // Removes every membership row for the user in one statement; the groups themselves are
        // untouched.
        final String sql = new StringBuffer().append(
                    "DELETE FROM $#SCHEMA.GROUP_MEMBERS WHERE USERKEY=").append(
                    userKey).toString();
        return DB.executeUpdate(sql);
    }

    /**
     * This operation allows the caller to assign the provided userKey
     * to a number of groups. It is assumed that the Groups provided
     * have already been created and if not then those groups will not
     * be added.
     * @param userKey    userKey to check.
     * @param groupNames String[] of groups to check for membership.
     * @return           true if the user is added to all groups specified.
     */
    public static boolean addUserToGroups(int userKey, String[] groupNames) {
        // Stops at the first group that cannot be joined, so later names are not attempted and
        // earlier additions are not undone. An empty array returns true.
        boolean done = true;
        for (int g=0; g < groupNames.length; g++) {
            // This also returns false when the user is already a member, because addToGroup only
            // reports true for a new insert.
            if (!addToGroup(userKey, groupNames[g])) {
                done = false;
                break;
            }
        }
        return done;
    }

    /**
     * This will update all groups to ensure that the specified userKey
     * is either added to or removed from groups based on the state
     * of the group beans compared to the was selected state.
     * @param userKey  The userKey for which to action group updates.
     * @param groups   The Vector of GroupBean objects to perform actions on.
     * @return         Always true.
     */
    public static boolean updateUserGroups(int userKey, Vector groups) {
        boolean doneUpdate = true;
        // A null Vector is treated as empty.
        int groupCount = groups == null ? 0 : groups.size();
        for (int i=0; i < groupCount; i++) {
            GroupBean bean = (GroupBean) groups.get(i);
            // Only beans whose selection changed are acted on; unchanged beans cost no database
            // work.
            if (bean.isSelected() != bean.isWasSelected()) {
                if (bean.isSelected() == true) {
                    Log.console("INFO",
                        new StringBuffer().append(
                            "Adding user to group[").append(
                            bean.getName()).append(
                            "] groupKey[").append(
                            bean.getGroupKey()).append(
                            "]").toString());
                    // The result of the add or remove is not checked, so the method returns true
                    // even if the database call fails.
                    addToGroup(userKey, bean.getGroupKey());
                } else {
                    Log.console("INFO",
                        new StringBuffer().append(
                            "Removing user from group[").append(
                            bean.getName()).append(
                            "] groupKey[").append(
                            bean.getGroupKey()).append(
                            "]").toString());
                    removeFromGroup(userKey, bean.getGroupKey());
                }
                // The bean is marked as in sync after the attempt, so calling again with the same
                // Vector does nothing.
                bean.setWasSelected(bean.isSelected());
                doneUpdate = true;
            }
        }
        return doneUpdate;
    }

    /**
     * This operation allows the caller to check if a provided userKey
     * is a member of the specified groupKey.
     * @param userKey  The userKey to check.
     * @param groupKey The groupKey that user must be a member of.
     * @return         true if the user is a member of the group.
     */
    public static boolean isGroupMember(int userKey, int groupKey) {
        final String sql = new StringBuffer().append(
                    "SELECT DISTINCT USERKEY FROM $#SCHEMA.GROUP_MEMBERS WHERE GROUPKEY = ").append(
                    groupKey).append(
                    " AND USERKEY =").append(
                    userKey).toString();
        // Matches the fetched USERKEY against userKey; this relies on DB.getInt giving a value
        // other than userKey when no row exists.
        int groupMember = DB.getInt(1, sql);
        return (groupMember == userKey);
    }

    /**
     * Adds a new group named groupName with no description to
     * the database.
     * @param groupName The name of the group to add.
     * @return          The newly created groupKey or -1 if failed.
     */
    public static int addGroup(String groupName) {
        // An empty description is stored rather than null.
        return addGroup(groupName, "");
    }

    /**
     * Adds a new group named groupName with the specified description to
     * the database.
     * @param groupName         The name of the group to add.
     * @param groupDescription  The description for the new group.
     * @return                  The newly created groupKey or -1 if failed.
     */
    public static synchronized int addGroup(String groupName,
            String groupDescription) {

        Connection con = null;
        PromptedQuery query = null;
        String sql = null;
        int groupKey = -1;
        // The auto-increment check always names USER_GROUP, even when the insert goes to GROUPS.
        boolean isAutoIncrementing = DBInfo.getInstance().isAutoIncrementing(
                "USER_GROUP",
                "GROUPKEY");

        Timestamp created = new Timestamp(System.currentTimeMillis());

        // need to determine correct table to go against
        String groupTableName = "GROUPS";
        if (DBInfo.getInstance().hasTable("USER_GROUP")) {
            groupTableName = "USER_GROUP";
        }
        // An auto-incrementing column must be left out of the insert; otherwise the key is
        // computed and supplied as the fourth parameter.
        if (isAutoIncrementing) {
            sql = new StringBuffer().append(
                    "INSERT INTO $#SCHEMA.").append(groupTableName).append(
                    " (NAME,CREATED,DESCRIPTION)").append(
                    " VALUES (?,?,?)").toString();
        } else {
            sql = new StringBuffer().append(
                    "INSERT INTO $#SCHEMA.").append(groupTableName).append(
                    " (NAME,CREATED,DESCRIPTION,GROUPKEY)").append(
                    " VALUES (?,?,?,?)").toString();
        }

        try {
            con = DB.getConnection();
            query = new PromptedQuery(con, sql);
            query.setString(1, groupName);
            query.setTimestamp(2, created);
            query.setString(3, groupDescription);
            if (!isAutoIncrementing) {
                // Example: if the largest existing key is 41, the new group gets 42.
                groupKey = getNewGroupKey();
                query.setInt(4, groupKey);
            }
            Log.console("INFO",
                new StringBuffer().append(
                    "Adding new group with name[").append(
                    groupName).append(
                    "]").toString());
            query.executeUpdate();
            if (isAutoIncrementing) {
                // The generated key is read back by name, which relies on names being unique when
                // compared case-insensitively.
                groupKey = getGroupKey(groupName);
                Log.console(
                    new StringBuffer().append(
                    "Automatically retrieved groupKey[").append(
                    groupKey).append(
                    "]").toString());
            }
        } catch (SQLException e) {
            groupKey = -1;
            Log.console("ERROR",e.getMessage());
        } catch (Exception ex) {
            groupKey = -1;
            Log.console("ERROR",ex.getMessage());
        } finally {
            // The query and connection are closed whether or not the insert succeeded.
            DB.CloseStmt(query);
            DB.CloseConn(con);
        }
        // Returns -1 when the insert fails.
        return groupKey;
    }

    /**
     * Set the description of the specified groupKey to the provided
     * value. If successful this method will return true.
     * @param groupKey  The groupKey to update.
     * @param description   The Description to set for the specified groupKey.
     * @return  true if the description has been updated in the database.
     */
    public static boolean setDescription(int groupKey, String description) {
        // need to determine correct table to go against
        String groupTableName = "GROUPS";
        if (DBInfo.getInstance().hasTable("USER_GROUP")) {
            groupTableName = "USER_GROUP";
        }
        final String sql = new StringBuffer().append(
                "UPDATE $#SCHEMA.").append(
                groupTableName).append(
                " SET DESCRIPTION=? WHERE GROUPKEY=?").toString();
        boolean success = false;
        Connection con = null;
        PromptedQuery query = null;
        try {
            con = DB.getConnection();
            query = new PromptedQuery(con, sql);
            query.setString(1, description);
            query.setInt(2, groupKey);
            query.executeUpdate();
            // Success means no exception was thrown, even when the update matched no row for
            // groupKey.
            success = true;
        } catch (SQLException e) {
            Log.console("ERROR",e.getMessage());
        } catch (Exception ex) {
            Log.console("ERROR",ex.getMessage());
        } finally {
            DB.CloseStmt(query);
            DB.CloseConn(con);
        }
        return success;
    }

    /**
     * Adds a new group based on the provided GroupBean and
     * returns the assigned group key.
     * @param groupBean The Bean to add to the database.
     * @return  The newly assigned groupKey for this group.
     */
    public static int addGroup(GroupBean groupBean) {
        int groupKey = addGroup(groupBean.getName(),
            groupBean.getDescription());
        // The bean holds the new key, or -1 on failure, after this call.
        groupBean.setGroupKey(groupKey);
        return groupBean.getGroupKey();
    }

    /**
     * Changes the name of the group specified by groupKey to newGroupName.
     * @param groupKey      The group key of the group to change.
     * @param newGroupName  The new group name.
     */
    public static void editGroup(int groupKey, String newGroupName) {

        // need to determine correct table to go against
        String groupTableName = "GROUPS";
        if (DBInfo.getInstance().hasTable("USER_GROUP")) {
            groupTableName = "USER_GROUP";
        }
        final String sql = new StringBuffer().append(
                    "UPDATE ").append(
                    DBInfo.getInstance().getSchema(groupTableName)).append(
                    ".").append(
                    groupTableName).append(
                    " SET NAME = ? WHERE GROUPKEY = ?").toString();
        // Failures are only logged; callers cannot tell whether the rename happened.
        Connection con = null;
        PromptedQuery query = null;
        try {
            con = DB.getConnection();
            query = new PromptedQuery(con, sql);
            query.setString(1, newGroupName);
            query.setInt(2, groupKey);
            query.executeUpdate();
        } catch (SQLException e) {
            Log.console("ERROR",e.getMessage());
        } catch (Exception ex) {
            Log.console("ERROR",ex.getMessage());
        } finally {
            DB.CloseStmt(query);
            DB.CloseConn(con);
        }
    }

    /**
     * Changes the name and description of the group specified by groupKey to those
     * supplied.
     * @param groupKey      The group key of the group to change.
     * @param groupName  The new group name.
     * @param groupDescription  The new group description.
     */
    public static void editGroup(int groupKey, String groupName, String groupDescription) {

        // need to determine correct table to go against
        String groupTableName = "GROUPS";
        if (DBInfo.getInstance().hasTable("USER_GROUP")) {
            groupTableName = "USER_GROUP";
        }
        final String sql = new StringBuffer().append(
                            "UPDATE $#SCHEMA.").append(
                            groupTableName).append(
                            " SET NAME = ?,DESCRIPTION = ? WHERE GROUPKEY = ?").toString();
        Connection con = null;
        PromptedQuery query = null;
        try {
            con = DB.getConnection();
            query = new PromptedQuery(con, sql);
            query.setString(1, groupName);
            query.setString(2, groupDescription);
            query.setInt(3, groupKey);
            query.executeUpdate();
        } catch (SQLException e) {
            Log.console("ERROR",e.getMessage());
        } catch (Exception ex) {
            Log.console("ERROR",ex.getMessage());
        } finally {
            DB.CloseStmt(query);
            DB.CloseConn(con);
        }
    }

    /**
     * Answers the question, is the group specified by groupKey an
     * existing group within the framework.
     * @param groupKey The groupKey to check.
     * @return         True if the group is in the database or false otherwise.
     */
    public static boolean isExistingGroup(int groupKey) {
        // A group exists when its name lookup returns something other than null.
        if (null == getGroupName(groupKey)) {
            return false;
        }
        return true;
    }

    /**
     * Checks whether a group with the given name is present.
     * @param groupName The name of the group to check for.
     * @return          True if a group with this name was found
     */
    public static boolean isExistingGroup(String groupName) {
        // -1 is also returned for a null name or a lookup error, so those cases report false.
        if (-1 == getGroupKey(groupName)) {
            return false;
        }
        return true;
    }


    /**
     * Returns the group name for the specified group key.
     * @param groupKey The groupKey of the group for which to find the name.
     * @return         The group name for the provided groupKey.
     */
    public static String getGroupName(int groupKey) {
        // need to determine correct table to go against
        String groupTableName = "GROUPS";
        if (DBInfo.getInstance().hasTable("USER_GROUP")) {
            groupTableName = "USER_GROUP";
        }
        final String sql = new StringBuffer().append(
                "SELECT DISTINCT NAME FROM $#SCHEMA.").append(
                groupTableName).append(
                " WHERE GROUPKEY = ").append(
                groupKey).toString();
        String groupName = DB.getString(1, sql);
        return groupName;
    }

    /**
     * Returns the group description for the specified group key.
     * @param groupKey The groupKey of the group for which to find the name.
     * @return         The group description for the provided groupKey.
     */
    public static String getGroupDescription(int groupKey) {
        // need to determine correct table to go against
        String groupTableName = "GROUPS";
        if (DBInfo.getInstance().hasTable("USER_GROUP")) {
            groupTableName = "USER_GROUP";
        }
        final String sql = new StringBuffer().append(
                "SELECT DISTINCT DESCRIPTION FROM $#SCHEMA.").append(
                groupTableName).append(
                " WHERE GROUPKEY = ").append(
                groupKey).toString();
        String groupDescription = DB.getString(1, sql);
        return groupDescription;
    }

    /**
     * This operation will find the next groupKey to give to a new group when it
     * is being added to the database.
     * @return The next groupKey freely available in the system.
     */
    private static synchronized int getNewGroupKey() {
        // need to determine correct table to go against
        String groupTableName = "GROUPS";
        if (DBInfo.getInstance().hasTable("USER_GROUP")) {
            groupTableName = "USER_GROUP";
        }
        final String sql = new StringBuffer().append(
            "SELECT MAX(GROUPKEY) FROM ").append(
            DBInfo.getInstance().getSchema(groupTableName)).append(".").append(
            groupTableName).toString();
        // The result is one more than the current maximum key; the next free key is not searched
        // for below that maximum.
        return DB.getInt(1,sql) + 1;
    }

    /**
     * Adds the provided userKey to the group specified by groupName.
     * @param  userKey      The userKey of the user to add.
     * @param  groupName    The groupName of the group to which to add the user.
     * @return              true if the operation was a success or false otherwise.
     */
    public static boolean addToGroup(int userKey, String groupName) {
        // If the name is unknown, the key is -1 and the isExistingGroup check in the overload
        // makes this return false.
        return addToGroup(userKey, getGroupKey(groupName));
    }

    /**
     * Adds the provided userKey to the group specified by groupKey.
     * @param userKey  The userKey of the user to add.
     * @param groupKey The groupKey of the group to which to add the user.
     * @return         true if the operation was a success or false otherwise.
     */
    public static boolean addToGroup(int userKey, int groupKey) {
        Connection con = null;
        PromptedQuery query = null;
        String sql = null;
        boolean success = false;
        // Nothing is inserted for a missing group or an existing member, and both cases return
        // false.
        if (isExistingGroup(groupKey)) {
            if (!isGroupMember(userKey, groupKey)) {
                Log.console("DEBUG",
                    new StringBuffer().append(
                        "Adding new group member ").append(
                        userKey).append(
                        " to group ").append(
                        groupKey).toString());

                sql = new StringBuffer().append(
                 "INSERT INTO ").append(
                 DBInfo.getInstance().getSchema("GROUP_MEMBERS")).append(
                 ".GROUP_MEMBERS (USERKEY,GROUPKEY) VALUES (?,?)").toString();
                try {
                    con = DB.getConnection();
                    query = new PromptedQuery(con, sql);
                    query.setInt(1, userKey);
                    query.setInt(2, groupKey);
                    query.executeUpdate();
                    success = true;
                } catch (SQLException e) {
                    Log.console("ERROR",e.getMessage());
                } catch (Exception ex) {
                    Log.console("ERROR",ex.getMessage());
                } finally {
                    // The statement and connection are closed on every path.
                    DB.CloseStmt(query);
                    DB.CloseConn(con);
                }
            }
        }
        return success;
    }

    /**
     * Adds each userKey specified in the Set to the target groupKey.
     * @param   userKeys Set of Integers for users to be added.
     * @param   groupKey The target groupKey.
     */
    public static void addToGroup(Set userKeys, int groupKey) {
        if (isExistingGroup(groupKey)) {

            // The message has no space before "users", so it reads for example "Adding 3users to
            // group 7".
            Log.console("DEBUG",
                new StringBuffer().append(
                    "Adding ").append(
                    userKeys.size()).append(
                    "users to group ").append(
                    groupKey).toString());

            Iterator it = userKeys.iterator();
            while (it.hasNext()) {
                // Every element must be an Integer, or the cast throws ClassCastException.
                Integer userKey = (Integer)it.next();
                addToGroup(userKey.intValue(), groupKey);
            }
        }
    }

    /**
     * Adds each userKey, which must be specified as a comma separated
     * String of unique keys.
     * @param userKeys  String of userKeys split by a comma.
     * @param groupKey  The groupKey to which these users will be added.
     */
    public static void addToGroup(String userKeys, int groupKey) {
        if (isExistingGroup(groupKey)) {
            // Empty tokens are skipped by StringTokenizer, so "1,,2" adds users 1 and 2; a token
            // that is not a number throws NumberFormatException and stops the remaining additions.
            StringTokenizer st = new StringTokenizer(userKeys,",");
            int userKey = 0;
            int tokenCount = st.countTokens();

            for (int u=1; u < tokenCount+1; u++) {
                userKey = Integer.valueOf(st.nextToken()).intValue();
                addToGroup(userKey, groupKey);
            }
        }
    }

    /**
     * Removes each userKey from the Array of group members for the specified
     * group. No actions will be taken if the group does not exist or if
     * the user is not a member of the named group.
     * @param userKeys    Array of userKey to be removed from the group.
     * @param groupKey  The group to remove the users from.
     */
    public static void removeFromGroup(Integer[] userKeys, int groupKey) {
        // A null element throws NullPointerException when unboxed, and users after it are not
        // processed.
        for (int u=0; u < userKeys.length; u++) {
            removeFromGroup(userKeys[u].intValue(), groupKey);
        }
    }

    /**
     * Removes the specified user from the group. No actions will be
     * taken if the group does not exist or if the user is not a member of
     * the named group.
     * @param userKey  The userKey to be removed from the group.
     * @param groupKey  The group to remove the user from.
     */
    public static void removeFromGroup(int userKey, int groupKey) {
        if (isExistingGroup(groupKey)) {
            if (isGroupMember(userKey, groupKey)) {

                Log.console("DEBUG",
                    new StringBuffer().append(
                        "Removing group member ").append(
                        userKey).append(
                        " from group ").append(
                        groupKey).toString());
                DB.executeUpdate(new StringBuffer().append(
                        "DELETE FROM $#SCHEMA.GROUP_MEMBERS WHERE GROUPKEY = ").append(
                        groupKey).append(
                        " AND USERKEY =").append(
                        userKey).toString());
            }

        }
    }

    /**
     * Removes the specified group and all members of that group. Please
     * complete analysis before deleting a group to ensure any dependencies are
     * not impacted.
     * @param groupKey  The group to remove.
     */
    public static void deleteGroup(int groupKey) {
        if (isExistingGroup(groupKey)) {

            // need to determine correct table to go against
            String groupTableName = "GROUPS";
            if (DBInfo.getInstance().hasTable("USER_GROUP")) {
                groupTableName = "USER_GROUP";
            }
            Log.console("DEBUG",
                new StringBuffer().append(
                    "Removing group ").append(
                    groupKey).toString());

            // The group row is deleted before its members; if the second delete fails, membership
            // rows remain for a key that no longer exists.
            DB.executeUpdate(new StringBuffer().append(
                        "DELETE FROM $#SCHEMA.").append(
                        groupTableName).append(
                        " WHERE GROUPKEY = ").append(
                        groupKey).toString());

            final String sql = new StringBuffer().append(
                "DELETE FROM ").append(
                DBInfo.getInstance().getSchema("GROUP_MEMBERS")).append(
                ".GROUP_MEMBERS WHERE GROUPKEY = ").append(
                groupKey).toString();

            DB.executeUpdate(sql);
        } else {
            Log.console("DEBUG", "Group does not exist so cannot delete it!");
        }
    }

    /**
     * Removes each of the groups listed and all members of those groups.
     * Please complete analysis before deleting groups to ensure any
     * dependencies are not impacted.
     * @param groupKeys   The groups to remove.
     */
    public static void deleteGroups(Integer[] groupKeys) {
        // A null array is ignored, but a null element fails when it is unboxed into
        // deleteGroup(int).
        if (null != groupKeys) {
            for (int g=0; g < groupKeys.length; g++) {
                deleteGroup(groupKeys[g]);
            }
        }
    }

    /**
     * Removes all group members for the group specified.
     * @param groupKey  The groupKey to  delete members for.
     */
    public static void deleteGroupMembers(int groupKey) {
        if (isExistingGroup(groupKey)) {
            Log.console("INFO", new StringBuffer().append(
                "Removing all group members for group ").append(
                groupKey).toString());

            final String sql = new StringBuffer().append(
                         "DELETE FROM $#SCHEMA.GROUP_MEMBERS WHERE GROUPKEY = ").append(
                         groupKey).toString();

            DB.executeUpdate(sql);
        } else {
            Log.console("ERROR", "Group does not exist so cannot delete any members!");
        }
    }

    /**
     * Creates entries for the available group objects which could
     * be used in a select option.
     * @param  myLocale The Locale for the select labels.
     * @return          The available groups in use.
     */
    public static ArrayList getGroupArray(Locale myLocale) {
        // need to determine correct table to go against
        String groupTableName = "GROUPS";
        if (DBInfo.getInstance().hasTable("USER_GROUP")) {
            groupTableName = "USER_GROUP";
        }
        ArrayList groupList = new ArrayList();
        final String sql = new StringBuffer().append(
                "SELECT GROUPKEY,NAME FROM $#SCHEMA.").append(
                groupTableName).append(
                " ORDER BY GROUPKEY").toString();
        ResultTable groupTable = Query.runQuery(sql);
        // The first entry is a localized "please select" prompt with value "-1", matching the
        // not-found key used elsewhere.
        groupList.add(
            new LabelValueBean(
                Props.getInstance().getResource(
                    "value.please.select", myLocale, false),"-1")
        );
        // Column 2 (NAME) becomes the label and column 1 (GROUPKEY) the value, in GROUPKEY order.
        for (int row = 1; row < groupTable.getRowCount() + 1; row ++) {
            groupList.add(
                new LabelValueBean(
                    groupTable.getString(row, 2),groupTable.getString(row,1))
            );
        }
        return groupList;
    }
}
