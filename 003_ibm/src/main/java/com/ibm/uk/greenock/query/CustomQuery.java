package com.ibm.uk.greenock.query;

import com.ibm.uk.greenock.actionform.CustomQueryForm;
import com.ibm.uk.greenock.asset.DB;
import com.ibm.uk.greenock.asset.DBInfo;
import com.ibm.uk.greenock.asset.Log;
import com.ibm.uk.greenock.asset.Props;
import com.ibm.uk.greenock.asset.Query;
import com.ibm.uk.greenock.asset.ResultTable;
import com.ibm.uk.greenock.asset.Tools;
import com.ibm.uk.greenock.asset.User;
import com.ibm.uk.greenock.db.PromptedQuery;
import com.ibm.uk.greenock.group.GroupBean;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Locale;
import java.util.Vector;

/**
 * Custom Query data model. This is the business logic class for manipulating
 * any aspect of a Custom Query (which in Dexter is just a query that is in
 * the CUSTOM_QUERY table).
 * The Query class itself is focused on reading a query from the database, as
 * well as being able to generate individual parts of a SQL statement from the
 * basic properties of the query (ie the list of columns etc.).
 */

public class CustomQuery
{   
	/**
	 * This routine checks whether a given query exists within the
	 * CUSTOM_QUERY table.
	 *  
	 * @param customQueryKey the query to be checked.
	 * @return true, if the query exists.
	 */
	public static boolean CustomQueryExists(int customQueryKey)
	{
		// Existence is judged by the returned key equalling the requested one, so any other value
		// DB.getInt yields counts as "not found".
		String sql = "SELECT CUSTOM_QUERYKEY FROM $#SCHEMA.CUSTOM_QUERY WHERE CUSTOM_QUERYKEY="+customQueryKey;
		return DB.getInt(1,sql) == customQueryKey;
	}
	
	/**
	 * This routine checks whether a user has been granted direct access to
	 * a given query.
	 * 
	 * @param userKey the user in question.
	 * @param customQueryKey the query in question.
	 * @return true, if the user has direct access to the query.
	 */
	public static boolean hasCustomQueryUserAccess(int userKey, int customQueryKey)
	{
		String sql = "SELECT DISTINCT USERKEY FROM $#SCHEMA.CUSTOM_QUERY_USER_ACCESS WHERE CUSTOM_QUERYKEY="+customQueryKey+" AND USERKEY="+userKey;
		return DB.getInt(1,sql) == userKey;
	}
	
	/**
	 * This routine checks whether a group has been granted access to a
	 * given query.
	 *  
	 * @param groupKey the group in question.
	 * @param customQueryKey the query in question.
	 * @return true, if the group has access to the query.
	 */
	public static boolean hasCustomQueryGroupAccess(int groupKey, int customQueryKey)
	{
		String sql = "SELECT DISTINCT GROUPKEY FROM $#SCHEMA.CUSTOM_QUERY_GROUP_ACCESS WHERE CUSTOM_QUERYKEY="+customQueryKey+" AND GROUPKEY="+groupKey;
		return DB.getInt(1,sql) == groupKey;
	}
	
	/**
	 * This routine checks whether a user has been granted direct access to
	 * any custom query.
	 *  
	 * @param userKey the user in question.
	 * @return true, if the user has direct access to at least one query.
	 */
	public static boolean hasCustomQueryUserAccess(int userKey)
	{
		String sql = "SELECT DISTINCT USERKEY FROM $#SCHEMA.CUSTOM_QUERY_USER_ACCESS WHERE USERKEY="+userKey;
		return DB.getInt(1,sql) == userKey;
	}
	
	/**
	 * This routine checks whether a user belongs to a group that has been
	 * granted access to any custom query.
	 *  
	 * @param userKey the user in question.
	 * @return true, if the user has group access to at least one query.
	 */
	public static boolean hasCustomQueryGroupAccess(int userKey)
	{
		// The join matches a user who belongs to any group holding any grant, not a grant to a
		// particular query.
		String sql = "SELECT DISTINCT B.USERKEY FROM $#SCHEMA.CUSTOM_QUERY_GROUP_ACCESS A,$#SCHEMA.GROUP_MEMBERS B WHERE A.GROUPKEY= B.GROUPKEY AND B.USERKEY="+userKey;
		return DB.getInt(1,sql) == userKey;
	}

	
	/**
	 * This routine checks to determine whether there are any custom queries
	 * that the given user has access to.
	 * 
	 * @return true, there are some queries.
	 */
	public static boolean hasCustomQuerys(int userKey)
	{
		// Either kind of grant is enough. The group check runs first and the user check is skipped
		// when it succeeds.
		return hasCustomQueryGroupAccess(userKey) || hasCustomQueryUserAccess(userKey);
	}
	
	/**
	 * This routine gets the SQL from the database for a given Custom Query.
	 * @param customQueryKey - the query whose SQL is of interest.
	 * @return the SQL attached to this query.
	 */
	public static String getCustomSQL(int customQueryKey)
	{
		String sql = null;

		DBInfo dbi = DBInfo.getInstance();
		//sql for getting the SQL from the Custom Query Table.
		sql = "SELECT SQL_DATA FROM $#SCHEMA.CUSTOM_QUERY WHERE CUSTOM_QUERYKEY ="+customQueryKey;
		// The reader is chosen by the column's declared type: a plain string, then a CLOB, and
		// otherwise a generic conversion to text.
		if (dbi.isString("CUSTOM_QUERY","SQL_DATA"))
		    sql = DB.getString("SQL_DATA",sql);
		else if (dbi.isClob("CUSTOM_QUERY","SQL_DATA"))
		    sql = DB.getClobString("SQL_DATA",sql);
		else
		    sql = DB.getAsString("SQL_DATA",sql);
		// A null result, for example when no row matches, is returned unchanged.
		if (null != sql) {
		    // Schema placeholders are resolved before the dialect substitution, so the replacement
		    // only ever sees resolved SQL.
		    sql = dbi.resolveSchemas(sql);
		    // SQL Server concatenates strings with '+' where the stored SQL uses pipes. Every '|'
		    // character is replaced, including any inside string literals.
		    if (dbi.isMicrosoftSQLServer() && sql.indexOf("|") != -1)
			   sql = sql.replace('|','+');
		}
		return sql;
	}
	
	/**
	 * This routine runs a custom query, given its custom_query key (from the
	 * CUSTOM_QUERY table).
	 * 
	 * @param queryKey the query that is to be run.
	 */
	public static ResultTable runCustomQuery(int queryKey)
	{
		return Query.runQuery(getCustomSQL(queryKey));
	}
	
	/**
	 * This routine determines whether a given user can see a given query.
	 * 
	 * @param userKey the user in question.
	 * @param customQueryKey the query in question.
	 * @return true, if the user has access to this query.
	 */
	public static boolean hasCustomQueryAccess(int userKey, int customQueryKey)
	{
		boolean result = false;
		
		/*
		 * Users without query building auth only see the custom queries
		 * allocated to them. Auth for query builder or above gets
		 * access to all queries.
		 */
		if (!User.checkAuth(User.getAuth(userKey),Props.getInstance().getProperty("query.builder.auth", "A")))
		{
			// The property SQL must contain the $#USERKEY placeholder. It is replaced here with
			// the numeric key.
			String sql = Query.getSQLFromProperty("query.selected.user.custom.query");
			sql = Tools.replaceSubStr(sql,"$#USERKEY",userKey,true);
			ResultTable rt = Query.runQuery(sql);
			
			/*
			 * Reject the query if the supplied query cant be found in the 
			 * users list of queries.
			 */
			for (int i = 1; i < rt.getRowCount()+1; i++)
			{
				int cqKey = rt.getInt(i, "CUSTOM_QUERYKEY");
				if (cqKey == customQueryKey)
					return true;
			}
		}
		else
			return true; //default okay
		
		// This point is reached only when the list holds no matching key, so the result is false.
		return result;
	}

	/**
	 * This routine allocates access to a query for a particular user.
	 * 
	 * @param loggedInUserKey the user carrying out the change.
	 * @param userKey the user to allocate access to.
	 * @param customQueryKey the query to allocate access for
	 */
	public static void grantUserAccess(int loggedInUserKey,int userKey, int customQueryKey)
	{
		/*
		 * See if the access already exisists.
		 */
		if (!hasCustomQueryUserAccess(userKey,customQueryKey))
		{
			// This runs only when no row exists yet for this user and query, so repeated grants do
			// not add duplicate rows.
			String sql = "INSERT INTO $#SCHEMA.CUSTOM_QUERY_USER_ACCESS (USERKEY,CUSTOM_QUERYKEY) VALUES (";			
			sql += userKey+","+customQueryKey+")";
			DB.executeUpdate(sql);
			User.logUserTransaction(loggedInUserKey,55,
			Props.getInstance().getResource("message.txn.user.granted.custom.query.user.access",
			new Object[]{""+userKey,""+customQueryKey}));
		}
	}
	
	/**
	 * This routine finds the next available key for a query.
	 * @return the query key that has not been used.
	 */
	private static synchronized int getNewCustomQueryKey()
	{
		//get the next available key
		String sql = "SELECT MAX(CUSTOM_QUERYKEY) AS QUERYKEY FROM "+DBInfo.getInstance().getSchema("CUSTOM_QUERY")+".CUSTOM_QUERY";
		// Keys are allocated as the current maximum plus one. For example, with stored keys 3 and
		// 7 the next key is 8, and gaps left by deletions are never reused. The method is
		// synchronized on the class, the same monitor addCustomQuery holds, so two threads in this
		// JVM cannot take the same key between reading MAX and inserting.
		return DB.getInt("QUERYKEY",sql)+1;
	}
	
	/**
	 * This routine allocates access to a query for a particular group.
	 * 
	 * @param loggedInUserKey the user carrying out the change.
	 * @param groupKey the group to allocate access to.
	 * @param customQueryKey the query to allocate access for
	 */
	public static void grantGroupAccess(int loggedInUserKey, int groupKey, int customQueryKey)
	{
		/*
		 * See if the access already exisists.
		 */
		if (!hasCustomQueryGroupAccess(groupKey,customQueryKey))
		{
			// The schema is looked up directly here rather than through the $#SCHEMA placeholder.
			String sql = "INSERT INTO "+DBInfo.getInstance().getSchema("CUSTOM_QUERY")+".CUSTOM_QUERY_GROUP_ACCESS (GROUPKEY,CUSTOM_QUERYKEY) VALUES (";
			sql += groupKey+","+customQueryKey+")";
			DB.executeUpdate(sql);
			User.logUserTransaction(loggedInUserKey,56,
			Props.getInstance().getResource("message.txn.user.granted.custom.query.group.access",
			new Object[]{""+groupKey,""+customQueryKey}));
		}
	}
	
	/**
	 * This routine adds a new custom query to the database from the details
	 * in the form, and stores the new key back into the form.
	 * 
	 * @param userKey the user creating the query.
	 * @param cqForm the form holding the query details.
	 * @return the key of the new query.
	 */
	public synchronized static int addCustomQuery(int userKey, CustomQueryForm cqForm)
	{
		// The key is taken under the class lock held by this method, so no other synchronized
		// caller can claim it before the insert below runs.
		int customQueryKey  = getNewCustomQueryKey();
		// Text fields are bound as parameters. Only the numeric key comes from
		// getNewCustomQueryKey.
		String sql = "INSERT INTO "+DBInfo.getInstance().getSchema("CUSTOM_QUERY")+".CUSTOM_QUERY (CUSTOM_QUERYKEY,NAME,DESCRIPTION,MENU_NAME,SQL_DATA) " +
	    		"VALUES (?,?,?,?,?)";
		
	    try 
	    {
	    	Connection conn = DB.getConnection();
	    	PromptedQuery pq = new PromptedQuery(conn,sql);
    		pq.setInt(1, customQueryKey);
    		pq.setString(2, cqForm.getName());
    		pq.setString(3, cqForm.getDescription());
    		pq.setString(4, cqForm.getMenu_name());
    		pq.setString(5, cqForm.getSql_data());
    		pq.executeUpdate();
    		pq.close();
    		
    		DB.CloseConn(conn);
	    }	
	    catch( SQLException se )
	    {
	    	Log.console("ERROR","Running SQL caused error - "+sql);
	        System.err.println(se.getMessage());
	        return -1;
	    }
	    catch( Exception ex )
	    {
	        System.err.println(ex.getMessage());
	        return -1;
	    }
	    
	    // This point is reached only when the insert completed, so the transaction is logged and the
	    // key is returned and stored in the form.
	    User.logUserTransaction(userKey,57,
    			Props.getInstance().getResource("message.txn.user.created.custom.query",new Object[]{""+customQueryKey}));
	    cqForm.setCustomQueryKey(customQueryKey);
	    return customQueryKey;
	}
	
	/**
	 * This routine removes each of the selected custom queries.
	 * 
	 * @param loggedInUserKey the user carrying out the change.
	 * @param selectedCustomQuideries the keys of the queries to be deleted.
	 */
	public static void deleteCustomQuery(int loggedInUserKey, Integer selectedCustomQuideries[])
	{
 		int xi = -1;
		
		// Each key is deleted and logged separately, so a failure part way leaves the earlier
		// deletions in place. A null array throws before anything is deleted.
		for (int i = 0; i< selectedCustomQuideries.length; i++)
		{
			int f = selectedCustomQuideries[i];
			CustomQuery.deleteCustomQuery(loggedInUserKey, f);
		}
	}
	
	/**
	 * This routine removes a custom query, given its key.
	 * 
	 * @param loggedInUserKey the user carrying out the change.
	 * @param customQueryKey the query to be deleted.
	 */
	public static void deleteCustomQuery(int loggedInUserKey, int customQueryKey)
	{
		// The access rows for the key are deleted first, then the CUSTOM_QUERY row itself.
		String accessTables[] = {"CUSTOM_QUERY_USER_ACCESS", "CUSTOM_QUERY_GROUP_ACCESS"};
		for (int i = 0; i < accessTables.length; i++)
		{
			Connection conn = null;
			PromptedQuery pq = null;
			try
			{
				conn = DB.getConnection();
				pq = new PromptedQuery(conn,"DELETE FROM $#SCHEMA."+accessTables[i]+" WHERE CUSTOM_QUERYKEY=?");
				pq.setInt(1, customQueryKey);
				pq.executeUpdate();
			}
			catch( Exception ex )
			{
				Log.console("ERROR","Removing access to custom query "+customQueryKey+" caused error - "+ex.getMessage());
			}
			finally
			{
				DB.CloseStmt(pq);
				DB.CloseConn(conn);
			}
		}
		String sql = "DELETE FROM $#SCHEMA.CUSTOM_QUERY WHERE CUSTOM_QUERYKEY="+customQueryKey;
		DB.executeUpdate(sql);
		User.logUserTransaction(loggedInUserKey,58,
		Props.getInstance().getResource("message.txn.user.deleted.custom.query",
		new Object[]{""+customQueryKey}));
	}
	
	/**
	 * This routine removes a user's access to each of the selected queries.
	 * 
	 * @param userKey the user whose access is removed.
	 * @param selectedCustomQueryKeys the queries to remove access to.
	 */
	public static void removeUserAccess(int userKey, Integer selectedCustomQueryKeys[])
	{
 		int customQueryKey = -1;
 		
		for (int i = 0; i< selectedCustomQueryKeys.length; i++)
		{
			customQueryKey = selectedCustomQueryKeys[i];
			CustomQuery.removeUserAccess(userKey, customQueryKey);
		}
	}
	
	/**
	 * This routine removes user access for each pair of user and query keys.
	 * 
	 * @param selectedUserKeys the users whose access is removed.
	 * @param selectedCustomQueryKeys the matching queries.
	 */
	public static void removeUserAccess(Integer selectedUserKeys[],Integer selectedCustomQueryKeys[])
	{
		int queryKey = -1;
 		int userKey = -1;
		
		// The two arrays are paired by index. The loop is bounded by the query key array, so the
		// user array must be at least as long.
		for (int i = 0; i< selectedCustomQueryKeys.length; i++)
		{
			userKey = selectedUserKeys[i];
			queryKey = selectedCustomQueryKeys[i];
			CustomQuery.removeUserAccess(userKey, queryKey);
		}
	}
	
	/**
	 * This routine grants user access for each pair of user and query keys.
	 * 
	 * @param loggedInUserKey the user carrying out the change.
	 * @param selectedUserKeys the users to be granted access.
	 * @param selectedCustomQueryKeys the matching queries.
	 */
	public static void grantUserAccess(int loggedInUserKey, Integer selectedUserKeys[],Integer selectedCustomQueryKeys[])
	{
		int queryKey = -1;
 		int userKey = -1;
		
		for (int i = 0; i< selectedCustomQueryKeys.length; i++)
		{
			userKey = selectedUserKeys[i];
			queryKey = selectedCustomQueryKeys[i];
			
			CustomQuery.grantUserAccess(loggedInUserKey, userKey, queryKey);
		}
	}
	
	/**
	 * This routine grants group access for each pair of group and query keys.
	 * 
	 * @param loggedInUserKey the user carrying out the change.
	 * @param selectedGroupKeys the groups to be granted access.
	 * @param selectedCustomQueryKeys the matching queries.
	 */
	public static void grantGroupAccess(int loggedInUserKey, Integer selectedGroupKeys[],Integer selectedCustomQueryKeys[])
	{
		int queryKey = -1;
 		int userKey = -1;
		
		// The group and query arrays are paired by index and bounded by the query array, as in the
		// user variants.
		for (int i = 0; i< selectedCustomQueryKeys.length; i++)
		{
			userKey = selectedGroupKeys[i];
			queryKey = selectedCustomQueryKeys[i];
			
			CustomQuery.grantGroupAccess(loggedInUserKey, userKey, queryKey);
		}
	}
	
	/**
	 * This routine removes a user from the list of users that has access to the query.
	 * 
	 * @param userKey
	 * @param customQueryKey
	 */
	public static void removeUserAccess(int userKey,int customQueryKey)
	{
		String sql = "DELETE FROM $#SCHEMA.CUSTOM_QUERY_USER_ACCESS WHERE CUSTOM_QUERYKEY="+customQueryKey;
		sql += " AND USERKEY = "+userKey;
		DB.executeUpdate(sql);
		// The transaction is recorded against the user whose access was removed, not against
		// whoever made the change.
		User.logUserTransaction(userKey,59,
		Props.getInstance().getResource("message.txn.user.removed.custom.query.access",
		new Object[]{""+customQueryKey}));
	}

	/**
	 * This routine removes group access for each pair of group and query keys.
	 * 
	 * @param loggedInUserKey the user carrying out the change.
	 * @param selectedGroupKeys the groups whose access is removed.
	 * @param selectedCustomQueryKeys the matching queries.
	 */
	public static void removeCustomQueryGroupAccess(int loggedInUserKey, Integer selectedGroupKeys[], Integer selectedCustomQueryKeys[])
	{
		int groupKey =-1;
		int customQueryKey  = -1;
		
		// The group array must be at least as long as the query array, since both are read at the
		// same index.
		for (int i = 0; i< selectedCustomQueryKeys.length; i++)
		{
			customQueryKey = selectedCustomQueryKeys[i];
			groupKey = selectedGroupKeys[i];
			CustomQuery.removeCustomQueryGroupAccess(loggedInUserKey, groupKey,customQueryKey);
		}
	}
	
	/**
	 * This routine removes a group from the list of groups that has access to the query.
	 * 
	 * @param loggedInUserKey
	 * @param groupKey
	 * @param customQueryKey
	 */
	public static void removeCustomQueryGroupAccess(int  loggedInUserKey, int groupKey, int customQueryKey)
	{
		String sql = "DELETE FROM $#SCHEMA.CUSTOM_QUERY_GROUP_ACCESS WHERE CUSTOM_QUERYKEY="+customQueryKey;
		sql += " AND GROUPKEY = "+groupKey;
		DB.executeUpdate(sql);
		User.logUserTransaction(loggedInUserKey,60,
		Props.getInstance().getResource("message.txn.user.removed.group.custom.query.access",
		new Object[]{""+customQueryKey,""+groupKey}));
	}
	
	/**
	 * This updates an existing custom query if its details have changed.
	 * 
	 * @param loggedInUserKey
	 * @param cqForm
	 */
	public static void updateCustomQuery(int loggedInUserKey,CustomQueryForm cqForm)
	{
		// An update happens only when the row exists and at least one field differs. hasChanged
		// rereads the stored row for the comparison.
		if (CustomQueryExists(cqForm.getCustomQueryKey()) && hasChanged(cqForm))
		{
			// The key is concatenated into the statement, while the four text fields are bound as
			// parameters in the order 1 to 4.
			String sql = "UPDATE "+DBInfo.getInstance().getSchema("CUSTOM_QUERY")+".CUSTOM_QUERY SET NAME=?,DESCRIPTION=?,MENU_NAME=?,SQL_DATA=? WHERE CUSTOM_QUERYKEY="+cqForm.getCustomQueryKey();		
			try 
			{
				Connection conn = DB.getConnection();
				PromptedQuery pq = new PromptedQuery(conn,sql);
				pq.setString(1, cqForm.getName());
				pq.setString(2, cqForm.getDescription());
				pq.setString(3, cqForm.getMenu_name());
				pq.setString(4, cqForm.getSql_data());
				pq.executeUpdate();
				pq.close();
				
				DB.CloseConn(conn);
			}
			catch( SQLException se )
			{
				Log.console("ERROR","Running SQL caused error - "+sql);
				System.err.println(se.getMessage());
				return;
			}
			catch( Exception ex )
			{
				System.err.println(ex.getMessage());
				return;
			}
			
			// The update is logged only when the statement above completed.
			User.logUserTransaction(loggedInUserKey,61,
					Props.getInstance().getResource("message.txn.user.updated.custom.query",new Object[]{""+cqForm.getCustomQueryKey()}));
		}
				
	}
	
	/*
	 * This loads all of the groups in the system and then gets set to
	 * a vector that can be added to the QueryForm.
	 */
	public static Vector loadAllGroupsForQuery(int customQueryKey)
	{
		Vector v = new Vector();
		ResultTable rt = null;
		
		// The LEFT OUTER JOIN keeps every group. CUSTOM_QUERYKEY is filled in only for groups
		// granted access to this query.
		String sql = "SELECT A.GROUPKEY,A.NAME,A.CREATED,B.CUSTOM_QUERYKEY FROM "+
					 "$#SCHEMA.USER_GROUP A LEFT OUTER JOIN ";
		
		String inner_df = "(SELECT A.CUSTOM_QUERYKEY,A.GROUPKEY FROM $#SCHEMA.CUSTOM_QUERY_GROUP_ACCESS A WHERE A.CUSTOM_QUERYKEY="+customQueryKey+") B"; 
				
		String sql_DF = " ON A.GROUPKEY = B.GROUPKEY ORDER BY B.CUSTOM_QUERYKEY,A.GROUPKEY";
		
			sql += inner_df;
			sql += sql_DF;
		
		rt = Query.runQuery(sql);
		
		for (int i = 1; i < rt.getRowCount()+1; i++)
		{
			GroupBean gb = new GroupBean();
			gb.setGroupKey(rt.getInt(i, "GROUPKEY"));
			gb.setName(rt.getString(i, "NAME"));
			gb.setCreated(rt.getTimestamp(i, "CREATED"));
			// A key of -1 marks a query that is not yet stored, so no group starts out selected.
			if (customQueryKey != -1)
				gb.setSelected(rt.getInt(i, "CUSTOM_QUERYKEY") == customQueryKey);
			else
				gb.setSelected(false);
			// The initial selection is recorded so that updateGroupQueryAccess can later apply
			// only the differences.
			gb.setWasSelected(gb.isSelected());
			v.add(gb);
		}
		
		return v;
	}
	
	public static boolean updateGroupQueryAccess(int loggedInUserKey, int customQueryKey,Vector groups)
	{
		// The result is never set to false, so the method always returns true. A null vector is
		// treated as empty.
		boolean result = true;
		int max = groups == null ? 0 : groups.size();
		
		for (int i = 0; i < max; i++)
		{
			GroupBean gb = (GroupBean)groups.get(i);
			// Only beans whose selection changed cause a grant or removal, so unchanged groups
			// make no database calls.
			if (gb.isSelected() != gb.isWasSelected())
			{
				if (gb.isSelected())
				{
					CustomQuery.grantGroupAccess(loggedInUserKey, gb.getGroupKey(), customQueryKey);
				}
				else
				{
					CustomQuery.removeCustomQueryGroupAccess(loggedInUserKey, gb.getGroupKey(), customQueryKey);
				}
				
				// The baseline is reset after applying a change, so calling again with the same
				// vector does nothing.
				gb.setWasSelected(gb.isSelected());
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * This transfers details of the custom query (if there is a row for the key) into
	 * the form object.
	 * 
	 * @param customQueryKey the row to lookup.
	 * @param cqForm the form object to receive the data.
	 */
	public static void setFormDetails(int customQueryKey, CustomQueryForm cqForm)
	{		
		// Only row 1 is read. The key is unique in CUSTOM_QUERY because keys are allocated as
		// MAX+1.
		ResultTable rt = Query.runQuery("SELECT CUSTOM_QUERYKEY,NAME,DESCRIPTION,MENU_NAME,SQL_DATA FROM $#SCHEMA.CUSTOM_QUERY WHERE CUSTOM_QUERYKEY="+customQueryKey);
		cqForm.setName(rt.getString(1,"NAME"));
		cqForm.setDescription(rt.getString(1,"DESCRIPTION"));
		cqForm.setMenu_name(rt.getString(1,"MENU_NAME"));
		cqForm.setSql_data(rt.getString(1,"SQL_DATA"));
		// The key is set from the argument rather than the row, so the form keeps the requested
		// key.
		cqForm.setCustomQueryKey(customQueryKey);
	}
	
	/**
	 * This transfers information from an existing query into the Custom Query form.
	 * @param q the query being copied.
	 * @param df the CustomQueryForm that receives the data.
	 * @param locale the locale for the name and description.
	 */
	public static void setFormDetails(Query q,CustomQueryForm df, Locale locale)
	{
		df.setName(q.getName(locale));
		df.setDescription(Query.getQueryDescription(q.getKey(),locale));
		df.setMenu_name("");
		// The SQL is taken from the existing query. The false argument is passed unchanged to
		// Query.getSQL.
		df.setSql_data(q.getSQL(false));
		// A key of -1 marks the copy as a new query. hasChanged then reports no change, and group
		// selections start cleared.
		df.setCustomQueryKey(-1);
	}

	/**
	 * This routine determines whether any of the custom query details have
	 * changed. If so, we return true so that any updates can be carried out
	 * against the database.
	 * 
	 * @param cqForm the new details for the custom query.
	 * @return a boolean saying whether any of the data has changed and whether
	 * or not we need to upload to the database.
	 */
	
	public static boolean hasChanged(CustomQueryForm cqForm)
	{
		// A form keyed -1 is never compared against the database and falls through to return
		// false.
		if (cqForm.getCustomQueryKey() != -1)
		{
			CustomQueryForm old = new CustomQueryForm();
			setFormDetails(cqForm.getCustomQueryKey(), old);
			
			/*
			 * Need to compare the names.
			 */
			if (old.getName() != null)
			{
				if (!old.getName().equals(cqForm.getName()))
					return true;
			}
			else
			{
				if (cqForm.getName() != null)
					return true;
			}
			/*
			 * Need to compare the descriptions.
			 */
			if (old.getDescription() != null)
			{
				if (!old.getDescription().equals(cqForm.getDescription()))
					return true;
			}
			else
			{
				if (cqForm.getDescription() != null)
					return true;
			}
			/*
			 * Need to compare the SQL.
			 */
			if (old.getSql_data() != null)
			{
				if (!old.getSql_data().equals(cqForm.getSql_data()))
					return true;
			}
			else
			{
				if (cqForm.getSql_data() != null)
					return true;
			}
			/*
			 * Need to compare the menu names.
			 */
			if (old.getMenu_name() != null)
			{
				if (!old.getMenu_name().equals(cqForm.getMenu_name()))
					return true;
			}
			else
			{
				if (cqForm.getMenu_name() != null)
					return true;
			}
		}

		// This point is reached only when all four fields match or the key is -1.
		Log.console("DEBUG","No change");
		return false;
	}
}
