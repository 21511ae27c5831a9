package com.ibm.uk.greenock.asset;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.struts.util.LabelValueBean;

 /**
  * Holds one SELECT statement split into its clauses so it can be edited and rebuilt. Every part
  * lives in the Hashtable ht under a string key such as "selColName.3" or "condColumn.0.2.1".
  * Select columns, tables, order-by items and conditions are numbered from 1. A condition's type
  * is 0 for the WHERE clause, or the number of the table whose ON clause it belongs to. A key that
  * is not there reads back as null, 0 or -1, depending on the getter.
  */
 public class Query
 {
   /**
    * Setters given null remove their key instead of storing null, because Hashtable refuses null
    * values. That is why every getter tests containsKey before reading.
    */
   private Hashtable ht = null;
   /**
    * Stays false until setSQL has parsed and checked the statement.
    */
   private boolean queryOK = false;
   /**
    * True for a blank or "New" query; getSQL then returns "New" and the column lists stay empty.
    */
   private boolean newQuery = false;
   /**
    * Cleared for UNION statements and statements without FROM, which getSQL then returns exactly
    * as given.
    */
   private boolean editable = true;
   private String sqlString = null;
   private String executedSQL;

				      
   // Constructor
   public Query(String sql, String name, int key) {
     // The table must exist before setSQL, which writes every parsed clause into it.
     ht = new Hashtable();
     setSQL(sql);
     if (null == name) {
       name = "Query results";
     }
     setName(name);
     setKey(key);
   }

   // Constructor
   public Query(String sql, String name) {
     ht = new Hashtable();
     setSQL(sql);
     if (null == name) {
       name = "Query results";
     }
     setName(name);
     setKey(0);
   }

   // Constructor
   public Query(String sql) {
     ht = new Hashtable();
     String name = "Query results";
     setSQL(sql);
     setKey(0);
     setName(name);
   }

   // Look for any subqueries held in brackets and store as subqueries
   private String parseSubQuery(String sql) {
     // Number of sub-queries active for this query
     int subQueryNo;
     // Subquery numbering restarts at 1 on every parse.
     setSubqueryCount(0);

     // Open and close bracket positions
     int openBrackPos = -1;
     int closeBrackPos = -1;
     int curPos = 0;
     boolean again = true;
     do {
       // Collapse double spaces
       sql = Tools.replaceSubStr(sql,"  "," ",true);

       // Find the next opening bracket
       sql = Tools.replaceSubStr(sql,"(SELECT ","( SELECT ",true,false).trim();
       // The replace above turns "(SELECT " into "( SELECT ", so this one search finds both
       // spellings.
       openBrackPos = sql.toUpperCase().indexOf("( SELECT ");
       if (openBrackPos == -1) 
	 {
	   again = false;
	 }
       else
	 {
	   // Find the close brackets position
	   closeBrackPos = getCloseBracket(openBrackPos,sql);
	   // Strip sub query out and replace with 'SUBQUERY'
	   subQueryNo = addSubQuery(sql.substring(openBrackPos+1,closeBrackPos).trim());
	   // Each bracketed subquery is cut out and replaced by the token SUBQUERY.n, so the keyword
	   // searches in setSQL cannot match inside it; insertSubQueries puts the text back. For
	   // "SELECT a FROM ( SELECT b FROM t ) x" one pass gives "SELECT a FROM SUBQUERY.1 x". The
	   // loop repeats until no "( SELECT " is left, so the numbers run 1, 2, 3 in the order the
	   // subqueries are found.
	   sql = sql.substring(0,openBrackPos)+"SUBQUERY."+subQueryNo+" "+sql.substring(closeBrackPos+1);
	 }
     } while (again);
     return sql;
   }

   
   // Set the queries SQL execution string and parse accordingly
   public void setSQL(String sqlString) 
     /*
       As only support for SELECT statements is in place, just look for 
       SELECT ... FROM
       ... WHERE
       ... GROUP BY 
       ... ORDER BY
     */ 
     {
       // The clause cutting below assumes the clauses come in the order FROM, WHERE, GROUP BY,
       // HAVING, ORDER BY, LIMIT. Each clause runs from its keyword up to the next clause present
       // in that order, or to the end. INTO is only recognised between SELECT and FROM.
       int selectStart = -1;
       int fromStart = -1;
       int whereStart = -1;
       int intoStart = -1;
       int groupbyStart = -1;
       int orderbyStart = -1;
       int havingStart = -1;
       int limitStart = -1;
       // Open and close bracket positions
       int openBrackPos = 0;
       int closeBrackPos = 0;

       // Number of sub-queries active for this query
       int subQueryNo;

       String select = null;
       String from = null;
       String where = null;
       String into = null;
       String groupby = null;
       String orderby = null;
       String having = null;
       String limit = null;

       // Store the whole sql string regardless...then it can be made into editable
       this.sqlString = sqlString;

       // Only do anything if the passed query string is at least not null...if it is we can't do anything with it can we??
       if (null != sqlString)
	 {
	   // Remove any new line or AoR returns
	   String qry = sqlString.replace('\r',' ');
	   qry = qry.replace('\n',' ');

	   // Clear any previous new query flag
	   if (isNewQuery())
	     {
	       // Ensure no other new queries!
	       setNewQuery(false);
	     }
       
	   // The SELECT test needs the trailing space. Text that does not start that way is either a
	   // new blank query or refused below.
	   if (qry.trim().toUpperCase().startsWith("SELECT "))
	     {
	       // Check that the query contains no UNION statements - if it does...deal with its seperately!!
	       if (qry.toUpperCase().indexOf(" UNION ") != -1)
		 {
		   // Can't edit these type of queries as we can't process them correctly..we don't want to lose
		   // them when we store all the query information - so set only a simple attribute
		   this.editable = false;
		   // UNION statements are marked OK but not editable, so getSQL returns the stored text
		   // exactly as given.
		   this.queryOK = true;
		 }
	       else 
		 {
		   // Subqueries are cut out before any keyword is searched for, so a WHERE, GROUP BY or
		   // ORDER BY inside a subquery cannot be taken for the outer one. The searches for GROUP
		   // BY, HAVING, ORDER BY and LIMIT scan the whole text and depend on this.
		   qry = parseSubQuery(qry);
		   // Cutting out subqueries can leave double spaces, which would stop the single-space
		   // keyword searches from matching.
		   qry = Tools.replaceSubStr(qry.trim(),"  "," ",true);
		   if (qry.toUpperCase().startsWith("SELECT "))
		     {
		       // SELECT is at position 0 here, so the INTO and FROM searches cover the whole
		       // statement.
		       selectStart = qry.toUpperCase().indexOf("SELECT ");
		       
		       // Find out if SELECT is followed by an INTO statement
		       intoStart = qry.toUpperCase().indexOf(" INTO ",selectStart);

		       // With INTO present, select runs up to INTO and into runs up to the FROM after it.
		       // If that FROM is not found, select stays null and the query is later made
		       // non-editable.
		       if (intoStart == -1)
			 {
			   // The query is a normal query...

			   // Find the FROM statement next
			   fromStart = qry.toUpperCase().indexOf(" FROM ",selectStart);
			   
			   // Make sure from has been found before continuing!
			   if (fromStart != -1)
			     {
			       // If there is a FROM statement then there must be a select
			       select = qry.substring(selectStart,fromStart);
			     }
			   else
			     {
			       // Without FROM, fromStart stays -1, so the query is made non-editable below and
			       // kept as given.
			       Log.console("FROM not found in SELECT query");
			     }
			 }
		       else
			 {
			   // The INTO statement has been made use of to store the created query, 
			   // so find accordingly
			   fromStart = qry.toUpperCase().indexOf(" FROM ",intoStart);
			   if (fromStart != -1)
			     {
			       select = qry.substring(selectStart,intoStart);
			       into = qry.substring(intoStart,fromStart);
			     }
			 }
		       
		       // Find out if there are any WHERE conditions
		       whereStart = qry.toUpperCase().indexOf(" WHERE ",fromStart);
		       // Find from any GROUPBY statements as they can occur with or without a preceeding where
		       groupbyStart = qry.toUpperCase().indexOf("GROUP BY ");
		       // Find out any HAVING statements
		       havingStart = qry.toUpperCase().indexOf("HAVING ");
		       // Find out if there is any ordering
		       orderbyStart = qry.toUpperCase().indexOf("ORDER BY ");
		       // Finally find out if there is a limit
		       limitStart = qry.toUpperCase().indexOf("LIMIT ");
		       
		       // Analyse the starting points and end points to find out what sections we
		       // have and find out the contents
		       if (fromStart == -1)
			 {
			   // Nothing can be parsed without a FROM, so the query is kept as given
			   this.editable = false;
			 }
		       else if (whereStart == -1)
			 {
			   // There are no where conditions specified
			   if (groupbyStart == -1)
			     {
			       // There are no group by conditions
			       if (havingStart == -1)
				 {
				   //There are no having statements
				   if (orderbyStart == -1)
				     {
				       // There are no order by conditions either
				       if (limitStart == -1)
					 {
					   // There are no limit conditions either!!
					   from = qry.substring(fromStart);
					 }
				       else 
					 {
					   // There is only a limit
					   from = qry.substring(fromStart,limitStart);
					   // For "SELECT a FROM t LIMIT 5", from is " FROM t " and limit is "LIMIT 5".
					   limit = qry.substring(limitStart);
					 }
				     }
				   else
				     {
				       // There are order by conditions
				       from = qry.substring(fromStart,orderbyStart);
				       if (limitStart == -1)
					 {
					   // There are no limits
					   orderby = qry.substring(orderbyStart);
					 }
				       else 
					 {
					   // There are also limits!!
					   orderby = qry.substring(orderbyStart,limitStart);
					   // For "SELECT a FROM t ORDER BY a LIMIT 5", orderby is "ORDER BY a " and
					   // limit is "LIMIT 5".
					   limit = qry.substring(limitStart);
					 }
				     }
				 }
			       else
				 {
				   // There are having conditions
				   from = qry.substring(fromStart,havingStart);
				   // Find out if there are order bys
				   if (orderbyStart == -1)
				     {
				       // There are no order by conditions
				       if (limitStart == -1)
					 {
					   // There are no limit conditions either!!
					   having = qry.substring(havingStart);
					 }
				       else 
					 {
					   // There is a limit
					   having = qry.substring(havingStart,limitStart);
					   limit = qry.substring(limitStart);
					 }
				     } // End !orderBy &
				   else
				     {
				       // There are order by conditions
				       having = qry.substring(havingStart,orderbyStart);
				       if (limitStart == -1)
					 {
					   // There are no limits
					   orderby = qry.substring(orderbyStart);
					 }
				       else 
					 {
					   // There are also limits!!
					   orderby = qry.substring(orderbyStart,limitStart);
					   limit = qry.substring(limitStart);
					 }
				     } // End orderByStart
				 } // end !havingStart
			     } // end !groupby conditions
			   else
			     {
			       // There are group by conditions
			       from = qry.substring(fromStart,groupbyStart);

			       // From here on, HAVING, ORDER BY and LIMIT are each expected after GROUP BY.
			       if (havingStart == -1)
				 {
				   // There are no having conditions
				   if (orderbyStart == -1)
				     {
				       // There are no order by conditions either
				       if (limitStart == -1)
					 {
					   // There are no limit conditions either!!
					   groupby = qry.substring(groupbyStart);
					 }
				       else 
					 {
					   // There is only a limit
					   groupby = qry.substring(groupbyStart,limitStart);
					   limit = qry.substring(limitStart);
					 }
				     } // End !orderByStart
				   else 
				     {
				       // There are order bys
				       groupby = qry.substring(groupbyStart,orderbyStart);
				       if (limitStart == -1)
					 {
					   // There are no limits conditions
					   orderby = qry.substring(orderbyStart);
					 }
				       else 
					 {
					   // There is a limit
					   orderby = qry.substring(orderbyStart,limitStart);
					   limit = qry.substring(limitStart);
					 }
				     } // end orderByStart
				 } // End !having conditions
			       else
				 {
				   // There are having conditions
				   groupby = qry.substring(groupbyStart,havingStart);
				   if (orderbyStart == -1)
				     {
				       // There are no order by conditions either
				       if (limitStart == -1)
					 {
					   // There are no limit conditions either!!
					   having = qry.substring(havingStart);
					 }
				       else 
					 {
					   // There is only a limit
					   having = qry.substring(havingStart,limitStart);
					   limit = qry.substring(limitStart);
					 }
				     } // End !orderByStart
				   else 
				     {
				       // There are order by conditions
				       having = qry.substring(havingStart,orderbyStart);
				       if (limitStart == -1)
					 {
					   // There are no limits
					   orderby = qry.substring(orderbyStart);
					 }
				       else 
					 {
					   // There is a limit
					   orderby = qry.substring(orderbyStart,limitStart);
					   limit = qry.substring(limitStart);
					 }
				     } // End orderByStart
				 } // End having
			     } // End groupby conditions
			 } // End !where
		       else
			 {
			   // There are where conditions specified
			   from = qry.substring(fromStart,whereStart);

			   // Now find out if we have any group by conditions
			   if (groupbyStart == -1)
			     {
			       // There are no group by conditions
			       if (havingStart == -1)
				 {
				   //There are no having statements
				   if (orderbyStart == -1)
				     {
				       // There are no order by conditions either
				       if (limitStart == -1)
					 {
					   // There are no limit conditions either!!
					   where = qry.substring(whereStart);
					 }
				       else 
					 {
					   // There is only a limit
					   where = qry.substring(whereStart,limitStart);
					   limit = qry.substring(limitStart);
					 }
				     }
				   else
				     {
				       // There are order by conditions
				       where = qry.substring(whereStart,orderbyStart);
				       if (limitStart == -1)
					 {
					   // There are no limits
					   orderby = qry.substring(orderbyStart);
					 }
				       else 
					 {
					   // There are also limits!!
					   orderby = qry.substring(orderbyStart,limitStart);
					   limit = qry.substring(limitStart);
					 }
				     }
				 }
			       else
				 {
				   // There are having conditions
				   where = qry.substring(whereStart,havingStart);
				   // Find out if there are order bys
				   if (orderbyStart == -1)
				     {
				       // There are no order by conditions
				       if (limitStart == -1)
					 {
					   // There are no limit conditions either!!
					   having = qry.substring(havingStart);
					 }
				       else 
					 {
					   // There is a limit
					   having = qry.substring(havingStart,limitStart);
					   limit = qry.substring(limitStart);
					 }
				     } // End !orderBy &
				   else
				     {
				       // There are order by conditions
				       having = qry.substring(havingStart,orderbyStart);
				       if (limitStart == -1)
					 {
					   // There are no limits
					   orderby = qry.substring(orderbyStart);
					 }
				       else 
					 {
					   // There are also limits!!
					   orderby = qry.substring(orderbyStart,limitStart);
					   limit = qry.substring(limitStart);
					 }
				     } // End orderByStart
				 } // end !havingStart
			     } // end !groupby conditions
			   else
			     {
			       // There are group by conditions
			       where = qry.substring(whereStart,groupbyStart);

			       if (havingStart == -1)
				 {
				   // There are no having conditions
				   if (orderbyStart == -1)
				     {
				       // There are no order by conditions either
				       if (limitStart == -1)
					 {
					   // There are no limit conditions either!!
					   groupby = qry.substring(groupbyStart);
					 }
				       else 
					 {
					   // There is only a limit
					   groupby = qry.substring(groupbyStart,limitStart);
					   limit = qry.substring(limitStart);
					 }
				     } // End !orderByStart
				   else 
				     {
				       // There are order bys
				       groupby = qry.substring(groupbyStart,orderbyStart);
				       if (limitStart == -1)
					 {
					   // There are no limits conditions
					   orderby = qry.substring(orderbyStart);
					 }
				       else 
					 {
					   // There is a limit
					   orderby = qry.substring(orderbyStart,limitStart);
					   limit = qry.substring(limitStart);
					 }
				     } // end orderByStart
				 } // End !having conditions
			       else
				 {
				   // There are having conditions
				   groupby = qry.substring(groupbyStart,havingStart);
				   if (orderbyStart == -1)
				     {
				       // There are no order by conditions either
				       if (limitStart == -1)
					 {
					   // There are no limit conditions either!!
					   having = qry.substring(havingStart);
					 }
				       else 
					 {
					   // There is only a limit
					   having = qry.substring(havingStart,limitStart);
					   limit = qry.substring(limitStart);
					 }
				     } // End !orderByStart
				   else 
				     {
				       // There are order by conditions
				       having = qry.substring(havingStart,orderbyStart);
				       if (limitStart == -1)
					 {
					   // There are no limits
					   orderby = qry.substring(orderbyStart);
					 }
				       else 
					 {
					   // There is a limit
					   orderby = qry.substring(orderbyStart,limitStart);
					   limit = qry.substring(limitStart);
					 }
				     } // End orderByStart
				 } // End having
			     } // End groupby conditions
			 } // End where
		     } // end !select
		   
		   // Set any of the portions of the query
		   setFrom(from);
		   // setFrom has already run, which setSelect needs: a "*" select list is expanded from
		   // the columns and alias of table 1.
		   setSelect(select);
		   // setWhere and the checks below resolve aliases against the table list that setFrom has
		   // just built.
		   setWhere(where);
		   setInto(into);
		   setGroupBy(groupby);
		   setHaving(having);
		   setOrderBy(orderby);
		   // Even without a FROM these setters still run, and their null values set the column,
		   // table and order-by counts to -1.
		   setLimit(limit);
		   // Now check that the columns in the query actually exist - if it fails ensure the appropriate output string (sql) is set!!
		   this.queryOK = checkColumnsAreValid();
		   // checkColumnsAreValid also gives bare columns their table alias and may swap DATETIME
		   // and DATE_TIME. That is why it runs before the order-by and condition checks that look
		   // those aliases up.
		   if (isOk())
		     {
		       // This has to be done so as we can catch occasions when both order by and group by have been
		       // specified but only the orderby column canbe represented - which will result in an SQL Error
		       // when it tries to run!!!
		       if (!checkOrderBy())
			 {
			   // An ORDER BY naming an unknown alias or a subquery table is dropped rather than
			   // failing the whole query.
			   setOrderBy(null);
			 }
		       if (isOk())
			 {
			   // checkConditions renames DATETIME and DATE_TIME inside conditions as it checks
			   // them.
			   checkConditions();
			 }
		     }
		 } // end SELECT

	     } // end starts with select
	   else
	     {
	       // "New" in any case, or blank text, makes an empty query; getSQL then returns "New",
	       // which comes back here as a new query.
	       if ("New".equalsIgnoreCase(qry) || "".equalsIgnoreCase(qry.trim()))
		 {
		   // Set that this is a new blank query
		   Log.console("Created a new blank query object");
		   setNewQuery(true);
		   this.queryOK = true;
		 }
	       else
		 {
		   // Any other statement is kept in sqlString but marked not OK.
		   Log.console("Cannot parse non SELECT query");
		   this.queryOK = false;
		 }
	     }
	 }
     } // end setSQL
         
   // Cycle through the selects and attempt to work out what its about (removing the select ... and whatver else remains)
   private void setSelect(String select) {
     // Splits the select list into numbered pieces. A piece ends at a comma or at one of the
     // joining operators CONCAT, ||, -, +, / or *. That operator is kept as the piece's separator,
     // so getSelect can rebuild "a || b" and callers can tell a piece that continues into the
     // next. Each piece stores its leading brackets, its function names, DISTINCT, table
     // reference, name, closing brackets and alias.
     String col = null;
     String colAlias = null;
     String colTable = null;
     String colName = null;
     String colDistinct = null;
     String colFunctions = null;
     String seperator = null;

     String selectCondtions = null;

     int selectedCols = 0;
     int conditionStart = 0;
     int whereStart = 0;

     // Brackets opened so far that have not yet been closed
     int unclosedBrackets = 0;

     // Make some readable sense of the select statement
     if ((null != select) && select.trim().toUpperCase().startsWith("SELECT "))
       {
	     // Remove SELECT and cope with any new lines / returns etc and get rid of beginning and end spaces
	     select = select.substring(select.toUpperCase().indexOf("SELECT ") + 7).trim();
	     if (select.toUpperCase().startsWith("DISTINCT "))
	       {
		 // 9, 12 and 4 are the lengths of "DISTINCT ", "DISTINCTROW " and "ALL ". The keyword is
		 // stored as the select condition and the columns are read after it.
		 conditionStart = 9;
	       }
	     else
	       {
		 if (select.toUpperCase().startsWith("DISTINCTROW "))
		   {
		     conditionStart = 12;
		   }
		 else 
		   {
		     if (select.toUpperCase().startsWith("ALL "))
		       {
			 conditionStart = 4;
		       }
		   }
	       }
	     
	     // Add the select conditions if they are found!!
	     if (0 != conditionStart)
	       {
		 selectCondtions = select.substring(0, conditionStart).trim();
		 setSelectConditions(selectCondtions);
	       }
	     
	     // Start reading the columns after any select conditions
	     whereStart = conditionStart;

	     // If the item to be selected is a * then we need to resolve this IMMEDIATELY!!
	     if (select.substring(whereStart).trim().equals("*"))
	       {
		 Log.console("DEBUG", "Replacing * in query with column names");
		 // Replace this star with the columns and finish
		 // The query may be links to multiple tables, but for the moment chop it down to the first
		 // table in the query, and use that alias as the alias for all the returned columns
		 DBInfo db = DBInfo.getInstance();
		 int tableNo = db.getTableNo(getTableName(1));
		 String alias = getTableAlias(1);
		 int noOfColumns = db.getColumnCount(tableNo);
		 Log.console("DEBUG","Table name is " + getTableName(1) + " with " + noOfColumns + " cols");
		 // Set the number of selected columns to the number of columns held in the table ASSUMING that the query isn't specific
		 setSelectCols(noOfColumns);
		 // DBInfo numbers its columns from 0, while select columns start at 1, hence i+1.
		 for (int i = 0; i < noOfColumns; i++)
		   {
		     // Select columns are numbered from 1
		     setSelectColName(i+1,db.getColumnName(tableNo,i));
		     setSelectColDistinct(i+1,null);
		     setSelectColRef(i+1,alias);
		     setSelectColAlias(i+1,null);
		     setSelectColFunctions(i+1,-1);
		     // The last column gets no separator, so getSelect writes no trailing comma.
		     if (i<noOfColumns-1)
		       {
			 setSelectColSeperator(i+1,",");
		       }
		   }
	       }
	     else
	       {
		 // Start looping round all the columns
		 do 
		   {
		     colDistinct = null;
		     colTable = null;
		     colAlias = null;
		     colName = null;
		     conditionStart = -1;
		     colFunctions = null;
		     // See if we can find any distince keywords, functions or multiple references
		     seperator = Tools.getFirstOccurance(select,",~ CONCAT ~||~-~+~/~*",whereStart);
		     // If a seperator has been found then strip out this range and get it ready for processing
		     if (null != seperator)
		       {
			 // whereStart moves past the separator to the start of the next piece.
			 conditionStart = select.toUpperCase().indexOf(seperator,whereStart);
			 col = select.substring(whereStart,conditionStart).trim();
			 whereStart = conditionStart + seperator.length();
		       }
		     else
		       {
			 // With no separator left this is the last piece. Moving whereStart to the end stops
			 // the loop.
			 col = select.substring(whereStart).trim();
			 whereStart = select.length();
		       }
		     selectedCols++;
		     // See if the col has an ALIAS (AS)
		     conditionStart = col.toUpperCase().indexOf(" AS ");
		     // " AS " needs spaces on both sides. An alias written without AS stays part of the
		     // column text.
		     if (conditionStart != -1)
		       {
			 colAlias = col.substring(conditionStart+4).trim();
			 col = col.substring(0,conditionStart).trim();
		       }

		     // Strip any leading brackets from the column text
		     setSelectColOpenBracketNo(selectedCols,0);
		     col = col.trim();
		     // Leading brackets are counted per piece. unclosedBrackets is kept across pieces, so
		     // a bracket opened in "(a" can be closed by the ")" of a later piece such as "b)"
		     // joined by ||.
		     while (col.startsWith("("))
		       {
			 setSelectColOpenBracketNo(selectedCols,getSelectColOpenBracketNo(selectedCols)+1);
			 col = col.substring(1).trim();
			 unclosedBrackets++;
		       }
		   
		     // Allow functions
		     boolean multiFunction = true;
		     int funcNo = -1;
		     // Each "(" peels one function name off the front, and funcNo ends as the number of
		     // functions. For "SUM(MAX(x))" this stores SUM as function 0 and MAX as function 1,
		     // leaves "x))" and sets the count to 2.
		     do 
		       {
			 conditionStart = col.indexOf("(");
			 funcNo++;
			 // If there is bots of the two seperators, then cut out the correct portion of the column text
			 // It will be analysed if not a distinct below
			 if (conditionStart != -1)
			   {
			     setSelectColFunction(selectedCols,funcNo,col.substring(0,conditionStart).trim());
			     // Get the item that is left in between the distinct and function
			     col = col.substring(conditionStart+1).trim();
			     multiFunction = true;
			     unclosedBrackets++;
			   }
			 else
			   {
			     // The count stored here tells getSelect how many function names to write; 0 means
			     // a plain column.
			     setSelectColFunctions(selectedCols,funcNo);
			     multiFunction = false;
			   }
		       }
		     while (multiFunction);
		     
		     // Ensure that the close brackets aren't now left with the column name
		     setSelectColCloseBracketNo(selectedCols,0);
		     // Trailing ")" are stripped only while brackets are still open. "x))" from the
		     // example above becomes "x" with a close count of 2.
		     if (unclosedBrackets > 0)
		       {
			 boolean removeCloseBrackets = true;
			 do 
			   {
			     if (col.endsWith(")"))
			       {
				 col = col.substring(0,col.length()-1).trim();
				 unclosedBrackets--;
				 setSelectColCloseBracketNo(selectedCols,getSelectColCloseBracketNo(selectedCols)+1);
			       }
			     else
			       {
				 removeCloseBrackets = false;
			       }
			   } 
			 while ((unclosedBrackets > 0) && removeCloseBrackets);
		       }

		     // Any leftover brackets are going to show that we have an error - use joins instead of bracket selections
		     if ((col.indexOf("(") != -1) || (col.indexOf(")"))!= -1 )
		       Log.console("ERROR","There is an error in the SQL[" + col +"] as there is an extra bracket found");
		     
		     // Now look in the remaining string and check what else it contains!!
		     // If the distinct hasn't been set...then see what is actually left of the column text
		     colName = col.trim();
		     // A DISTINCT inside a function, as in COUNT(DISTINCT a), only shows once the function
		     // and brackets are gone. 9 is the length of "DISTINCT ".
		     if (colName.toUpperCase().startsWith("DISTINCT "))
		       {
			 colDistinct = colName.substring(0,9).trim();
			 colName = colName.substring(9).trim();
		       }
		     
		     // Now if the column text is not a CASE then try and see what else it may be!!			
		     if (!colName.toUpperCase().startsWith("CASE "))
		       {
			 // Find the position of any table and/or column name
			 conditionStart = colName.indexOf(".");
			 // Only the first "." splits, so "s.t.c" gives reference "s" and name "t.c".
			 if (conditionStart != -1)
			   {
			     //Tablename held
			     colTable = colName.substring(0,conditionStart).trim();
			     colName = colName.substring(conditionStart+1).trim();
			   }
		       }

		     // Set to a finalised list
		     final String colNameFinal = colName;

		     // Set all the digested data out and prepare for the next column
		     setSelectColDistinct(selectedCols,colDistinct);
		     setSelectColRef(selectedCols,colTable);
		     setSelectColName(selectedCols,colNameFinal);
		     setSelectColAlias(selectedCols,colAlias);
		     setSelectColSeperator(selectedCols,seperator);
		     setSelectCols(selectedCols);
		   }
		 while (whereStart < select.length());
	       }
       }
     else
       {
	 // -1 marks "no select list"; loops that run up to getSelectCols() then do nothing.
	 setSelectCols(-1);
       }
   }

  /**
  * Sets the OrderBy clause of the query.
  */   
   public void setOrderBy(String orderBy) {
     // Accepts the clause with or without the words ORDER BY. Items are split at commas; each is
     // "[ref.]column [condition]", cut at the first "." and then at the first space. "ORDER BY t.a
     // DESC, b" gives item 1 with ref t, column a and condition DESC, and item 2 with column b
     // only.
     if (null != orderBy)
       {
	 // Remove order and by :)
	 if (orderBy.trim().toUpperCase().startsWith("ORDER"))
	   {
	     // 5 and 2 are the lengths of "ORDER" and "BY".
	     orderBy = orderBy.substring(orderBy.toUpperCase().indexOf("ORDER")+5).trim();
	   }
	 if (orderBy.trim().toUpperCase().startsWith("BY"))
	   {
	     orderBy = orderBy.substring(orderBy.toUpperCase().indexOf("BY")+2).trim();
	   }
      
	 // tableNo counts order-by items, not tables.
	 int tableNo = 0;
	 int fieldPos = 0;
	 int functionNo = 0;
	 boolean keepgoing = true;
	 String str = "";
	 String ref = null;
	 String col = null;
	 String condition = null;
	 do 
	   {
	     // Get the table or Column Alias
	     fieldPos = orderBy.indexOf(",");
	     // If there is a comma, then there is another column to digest
	     if (fieldPos != -1)
	       {
		 str = orderBy.substring(0,fieldPos);
		 orderBy = orderBy.substring(fieldPos + 1).trim();
	       }
	     else
	       {
		 str = orderBy;
		 orderBy = null;
		 keepgoing = false;
	       }

	     // If there is no column found, then stop looking
	     if (Tools.isBlankOrNull(str))
	       {
		 // A blank item, such as one after a trailing comma, ends the list without being counted.
		 keepgoing = false;
	       }
	     else
	       {
		 fieldPos = str.indexOf(".");
		 if (fieldPos != -1)
		   {
		     tableNo++;
		     // There is a table reference provided here
		     ref = str.substring(0,fieldPos).trim();
		     // And the column name is left in the new string chunk
		     col = str.substring(fieldPos+1).trim();
		   }
		 else
		   {
		     tableNo++;
		     // There is no table reference
		     ref = null;
		     col = str;
		   }
		 // Now get any order by condition
		 if ((null != col) && (col.indexOf(" ") != -1))
		   {
		     condition = col.substring(col.indexOf(" ")+1).trim();
		     col = col.substring(0,col.indexOf(" ")).trim();
		   }
		 else
		   {
		     condition = null;
		   }
		 // Now all this can be set
		 setOrderByRef(tableNo,ref);
		 setOrderByColumn(tableNo,col);
		 setOrderByCondition(tableNo,condition);
	       }
	   }
	 while (keepgoing);
	 // Set the number of orderby columns
	 setOrderByCols(tableNo);
       } // Orderby not null
     else
       {
	 // -1 marks "no ORDER BY"; getOrderBy only writes the clause when the count is above 0.
	 setOrderByCols(-1);
       }
   }

   /**
   * Returns the closing bracket position ONLY of the open one passed (position of the open)
   * @param int position of the open bracket
   */
   public static int getCloseBracket(int openbrack, String str) {
     // The value to return
     int close = -1;

     // temporary string chunks how much of the str should be processed for bracket count
     String tempStr;

     // Position of the close bracket
     int curPos = openbrack + 1;

     // Number of levels of bracket found so far!
     int found = 1;
     // Loop controller
     boolean again = true;
     // Get the openBrackets position
     int openBrackPos = 0;
     int closeBrackPos = 0;
    
     // Counts bracket depth forward from the bracket at openbrack, which is depth 1. For "( a (b)
     // c)" with openbrack 0: the open at 4 comes before the close at 6, so the depth becomes 2.
     // The close at 6 brings it to 1, and the close at 9 brings it to 0, so 9 is returned. With no
     // matching close the loop ends and -1 is returned. Brackets inside quoted text count like any
     // other.
     do 
       {
	 // Get the position of the closing bracket
	 closeBrackPos = str.indexOf(")",curPos);
	 // If we found an open bracket as well as a close one
	 openBrackPos = str.indexOf("(",curPos);
	 // An open bracket only deepens the level when it comes before the next close. The > 0 test
	 // also keeps out -1, meaning none is left.
	 if ((openBrackPos > 0) && (openBrackPos < closeBrackPos))
	   {
	     // Another open brackets level found
	     found++;
	     curPos = openBrackPos + 1;
	   }
	 else
	   {
	     // If we found the closeBrack, then reduce the number of open brackets found
	     found--;
	     curPos = closeBrackPos + 1;
	     // If the number of opens found equals the number of closes
	     if (0 == found)
	       {
		 // Store the value
		 close = closeBrackPos;
		 again = false;
	       }
	   }
       }
     while (again && (closeBrackPos > -1));
     return close;
   }

   // Returns the select condition
   public String getSelect() {
     // Now build up the select query as a whole
     StringBuffer query = new StringBuffer();
     // Rebuilds the select list in the order the parts were split off: leading brackets, each
     // function with its "(", DISTINCT, "ref.", name, closing brackets, " AS alias", a space and
     // the separator. A piece parsed from "(SUM(t.a)) AS s" comes back as "(SUM(t.a)) AS s ".
     int noSelCols= getSelectCols();
     query.append("SELECT ");
     if (null != getSelectConditions())
       {
	 query.append(getSelectConditions() + " ");
       }
     // Loop through all the select columns and set the query
     for (int i=1;i<noSelCols+1;i++)
       {
	 // If there are brackets to add then add these at the beginning of the string
	 for (int open = 0; open < getSelectColOpenBracketNo(i); open++)
	   {
	     query.append("(");
	   }
	 // getSelectColFunctions returns -1 for a piece that was never given a count, and this loop
	 // treats that as no functions.
	 for (int f=0;f<getSelectColFunctions(i);f++)
	   {
	     query.append(getSelectColFunction(i,f) +"(");
	   }
	 
	 if (null != getSelectColDistinct(i))
	   {
	     query.append(getSelectColDistinct(i) + " ");
	   }

	 if (null != getSelectColRef(i))
	   {
	     query.append(getSelectColRef(i) + ".");
	   }
	 query.append(getSelectColName(i));

	 // If there are brackets that need adding then try and find how many need to be added
	 for (int close = 0; close < getSelectColCloseBracketNo(i); close++)
	   {
	     query.append(")");
	   }

	 if (null !=getSelectColAlias(i))
	   {
	     query.append(" AS " + getSelectColAlias(i));
	   }

	 query.append(" ");

	 if (null != getSelectColSeperator(i))
	   {
	     query.append(getSelectColSeperator(i));
	   }
       }
     return query.toString();
   }
   
   /**
   * Attempt to parse the select columns that have been set using the current query object
   * and return the an ArrayList of LabelValue beans as each part of the parsed select.
   * This will enable the correct breaking / finding the correct column text for each column
   * rather than just defining it as one huge string - which will also alleviate problems 
   * with not displaying names on CASE statement and such like.
   */
   public ArrayList getColumnBeans() {
     // Pieces joined by a non-comma separator are gathered into one bean, labelled with their
     // rebuilt text and valued with the 1-based output column number. "a || b, c" gives the labels
     // "a ||b " and "c " with values "1" and "2".
     ArrayList columnList = new ArrayList();
     int noSelCols = 0;
     String query = "";
     String tempStr = "";
     int column = 1;

     // A new query has no columns, so the list stays empty.
     if (!isNewQuery())
       {
	 noSelCols= getSelectCols();
	 // Loop through all the select columns and set the query
	 for (int i=1;i<noSelCols+1;i++)
	   {
	     // If there are brackets to add then add these at the beginning of the string
	     for (int open = 0; open < getSelectColOpenBracketNo(i); open++)
	       {
		 tempStr += "(";
	       }
	     for (int f=0;f<getSelectColFunctions(i);f++)
	       {
		 tempStr += getSelectColFunction(i,f) +"(";
	       }
	 
	     if (null != getSelectColDistinct(i))
	       {
		 tempStr += getSelectColDistinct(i) + " ";
	       }
	     
	     if (null != getSelectColRef(i))
	       {
		 tempStr += getSelectColRef(i) + ".";
	       }
	     tempStr += getSelectColName(i);
	     
	     // If there are brackets that need adding then try and find how many need to be added
	     if (getSelectColCloseBracketNo(i) > 0)
	       {
		 for (int close = 0; close < getSelectColCloseBracketNo(i); close++)
		   {
		     tempStr += ")";
		   }
	       }
	     
	     if (null !=getSelectColAlias(i))
	       {
		 tempStr += (" AS " + getSelectColAlias(i));
	       }

	     tempStr += " ";

	     if (null != getSelectColSeperator(i))
	       {
		 if (",".equals(getSelectColSeperator(i)))
		   {
		     // Define the bean and add it to the list - then reset the column
		     columnList.add(new LabelValueBean(tempStr,""+column));
		     column++;
		     tempStr = "";
		   }
		 else
		   {
		     tempStr += getSelectColSeperator(i);
		   }
	       }
	     else
	       {
		 // Finialised Column with no seperator
		 columnList.add(new LabelValueBean(tempStr,""+column));
		 column++;
		 tempStr = "";
	       }
	   }
       }
     return columnList;
   }

  /**
  * Cycle through the columns for each of the columns in the query
  * and ensure the columns with returns for them are translatable
  */ 
   public String getColumnsTranslatable() {
     // Returns one character per output column: "1" when DBInfo marks that table column as
     // internationalised, "0" otherwise. A piece followed by a non-comma separator adds nothing.
     // So "a || b, c" gives two characters, and the first depends on b alone.
     String translatable = "";
     String tempStr = "";
     int column = 1;
     DBInfo db = null;
     String columnName = null;
     String tableName = null;
     boolean ignore = false;
     
     if (!isNewQuery())
       {
	 // Loop through all the select columns and set the query
	 for (int i=1;i<getSelectCols()+1;i++)
	   {
	     ignore = false;
	     if (null != getSelectColSeperator(i))
	       {
		 if (",".equals(getSelectColSeperator(i)))
		   {
		     ignore = false;
		   }
		 else
		   {
		     ignore = true;
		   }
	       }
	     // Parts joined by a non-comma seperator are counted with the part that ends the column
	     if (!ignore)
	       {
		 // Only set translatable columns if there are no functions etc involved
		 if (ignore || getSelectColOpenBracketNo(i) > 0 || getSelectColCloseBracketNo(i) > 0 || getSelectColFunctions(i) > 0)
		   {
		     translatable += "0";
		   }
		 else
		   {
		     // A null reference resolves only when the query has exactly one table. Otherwise the
		     // column counts as not translatable.
		     tableName = getTableNameFromAlias(getSelectColRef(i));
		     columnName = getSelectColName(i);
		     // See if we can find out if it is translatable
		     if ((null == tableName) || (null == columnName))
		       {
			 // Whenever table name or column name is unresolved set as not internationalised !!!!
			 translatable += "0";
		       }
		     else
		       {
			 // If we CAN find the details then do the necessary to see if it is translatable
			 db = DBInfo.getInstance();
			 if (db.isColumnInternationalised(tableName, columnName))
			   {
			     // column IS internationalised
			     translatable += "1";
			   }
			 else
			   {
			     // column is NOT internationalised
			     translatable += "0";
			   }
		       }
		   }
	       }
	   }
       }
     return translatable;
   }

   // The From is cycled through and all are cast with the correct class with the exception that
   // the seperator is added. The 1st one will always have "" as the seperator!
   public String getFrom() {
     // Rebuilds FROM from each table's schema, name and alias. Table 1 gets no separator. For ","
     // and INNER JOIN no ON text is written. The outer joins append the conditions stored under
     // their table number.
     StringBuffer query = new StringBuffer();
     boolean usingOnLink = false;

     for (int i=1;i<getTableCount()+1;i++)
       {
	 if (i == 1)
	   {
	     query.append("FROM ");
	   }
	 if (i > 1)
	   {
	     // Every table after the first is expected to have a separator set.
	     if (getTableSeperator(i).equals(",") || getTableSeperator(i).equals("INNER JOIN"))
	       {
		 usingOnLink = false;
	       }
	     else
	       {
		 usingOnLink = true;
	       }
	     // Append the seperator
	     query.append(" "+getTableSeperator(i)+" ");
	   }

	 // Append the schema if there is one
	 if (null != getTableSchema(i))
	   {
	     query.append(getTableSchema(i) + ".");
	   }
	 // Append the actual name
	 query.append(getTableName(i));

	 query.append(" ");

	 // Append the alis should it be available!
	 if (null != getTableAlias(i))
	   {
	     query.append(getTableAlias(i));
	   }

	 // This may be something other than the Normal Join (,)
	 if (usingOnLink)
	   {
	     query.append(" "+getConditions(i));
	   }
       }
     return query.toString();
   }

   // Gets the orderby SQL command
   public String getOrderBy() {
     // Returns "" rather than null when there are no items.
     StringBuffer query = new StringBuffer();
     if (getOrderByCols() > 0)
       {
	 query.append("ORDER BY ");
	 for (int i=1;i<getOrderByCols()+1;i++)
	   {
	     // Add comma seperators
	     if (i > 1)
	       {
		 query.append(",");
	       }
	     if (null != getOrderByRef(i))
	       {
		 query.append(getOrderByRef(i)+".");
	       }
	     query.append(getOrderByColumn(i));
	     if (null != getOrderByCondition(i))
	       {
		 query.append(" "+getOrderByCondition(i));
	       }
	   }
       }
     return query.toString();
   }
 
 
   // The Conditions are processed according to what type they are passed
   // this returned with "WHERE" for anything 0 and "ON" for anything other
   public String getConditions(int type) {
     // Rebuilds the conditions of one type. The AND/OR stored on condition i is written before it,
     // so condition 1 never gets one. Each side is written as function(alias.column); the right
     // side may be a bare value with no alias. With no conditions the result is an empty string,
     // not null.
     StringBuffer query = new StringBuffer();
     
     // Attempt to build up the conditions
     int condNo = getConditionsCount(type);
     for (int i=1;i<condNo+1;i++)
       {
	 if (i==1)
	   {
	     if (type == 0)
	       {
		 query.append("WHERE ");
	       }
	     else
	       {
		 query.append("ON ");
	       }
	   }
	 else
	   {
	     query.append(" ");
	     if (null != getConditionLink(type,i))
	       {
		 query.append(getConditionLink(type,i)+" ");
	       }
	   }
	 if (null != getConditionOpenBracket(type,i))
	   {
	     query.append(getConditionOpenBracket(type,i));
	   }
	 // Put the left in there
	 // Add a function is required
	 if (null != getConditionFunction(type,i,1))
	   {
	     query.append(getConditionFunction(type,i,1)+"(");
	   }
	 if (null != getConditionAlias(type,i,1))
	   {
	     query.append(getConditionAlias(type,i,1)+".");
	   }
	 // Guarentee the column we are looking at!!
	 query.append(getConditionColumn(type,i,1));
	 // Close the functions
	 if (null != getConditionFunction(type,i,1))
	   {
	     query.append(")");
	   }
	 query.append(" ");
	 //condition
	 if (null != getConditionOperator(type,i))
	   {
	     query.append(getConditionOperator(type,i)+" ");
	   }
	 // Add a function is required
	 if (null != getConditionFunction(type,i,2))
	   {
	     query.append(getConditionFunction(type,i,2)+"(");
	   }
	 // right
	 if (null != getConditionAlias(type,i,2))
	   {
	     query.append(getConditionAlias(type,i,2)+".");
	   }
	 // right can be just a straight string so no alias
	 if (null != getConditionColumn(type,i,2))
	   {
	     query.append(getConditionColumn(type,i,2));
	   }
	 // Close off the functions if there were any
	 if (null != getConditionFunction(type,i,2))
	   {
	     query.append(")");
	   }
	 if (null != getConditionCloseBracket(type,i))
	   {
	     query.append(getConditionCloseBracket(type,i));
	   }
       }
     String conditions = new String(query).trim();
     // Only a bare keyword with nothing after it becomes null.
     if (conditions.equalsIgnoreCase("WHERE")||conditions.equalsIgnoreCase("ON"))
       {
	 conditions = null;
       }
     return conditions;
   }


  /**
   * Append conditions to a query submitted.
   * This ASSUMES the condition type is TRUE
   * @param alias the alias or name of the select column
   * @param value the value the column must equal
   */
  public boolean appendCondition(String alias, String value) {
    // Defaults to "=" joined with AND.
    return (appendCondition(alias, value, "=", "AND"));
  }

  /**
   * Append conditions to a query submitted.
   * @param alias the alias or name of the select column
   * @param value the value the column must equal
   * @param condition the type of test the values should use i.e. = % LIKE != =>
   * @param link the type of link the condition should use i.e. AND OR
   */
  public boolean appendCondition(String alias, String value, String condition, String link) {
    // Ensure that any single quotes get escaped for JDBC
    if (value.indexOf("'") != -1)
      {
	// Doubling single quotes keeps the value inside the '...' literal it may later be wrapped in.
	value = Tools.replaceSubStr(value,"'","''",true);
      }

    // See if the alias is valid
    boolean dealtWith = false;
    // Matches a select column by alias or by name, ignoring case. A piece that follows a joining
    // operator is part of an expression and gets no condition. Every matching plain column gets
    // its own condition. The result reflects the last one checked, which is the lowest-numbered
    // match.
    for (int i=getSelectCols(); i>0; i--)
      {
	// If a seperator has been found - then we will try and see if we can find an obvious where condition as well.
	if ((alias.equalsIgnoreCase(getSelectColAlias(i))) || (alias.equalsIgnoreCase(getSelectColName(i))))
	  {
	    // Its a simple column in the list to avoid the catotenated columns/functions etc and just do
	    // normal stuff
	    if (null != getSelectColSeperator(i-1))
	      {
		// There is a seperator - if this seperator is catonate
		String sep = getSelectColSeperator(i-1).trim();
		if	(sep.equalsIgnoreCase("CONCAT") ||
			 sep.equals("||") ||
			 sep.equals("-") ||
			 sep.equals("+") ||
			 sep.equals("*") ||
			 sep.equals("/"))
		  {
		    dealtWith = false;
		  }
		else
		  {
		    appendCompleteCondition(getSelectColRef(i),getSelectColName(i),value,condition,link);
		    dealtWith = true;
		  }
	      }
	    else
	      {
		// Just treat it as normal
		appendCompleteCondition(getSelectColRef(i),getSelectColName(i),value,condition,link);
		dealtWith = true;
	      }
	  }
      }
    return dealtWith;
  }

  /**
   * Modify conditions to a query submitted.
   * @param condNo the number of the condition to modify
   * @param alias the alias or name of the select column
   * @param value the value the column must equal
   * @param condition the type of test the values should use i.e. = % LIKE != =>
   * @param link the type of link the condition should use i.e. AND OR
   */
  public boolean modifyCondition(int condNo, String alias, String value, String condition, String link) {
    Log.console("DEBUG","modify condition");
    // Ensure that any single quotes get escaped for JDBC
    if (value.indexOf("'") != -1)
      {
	value = Tools.replaceSubStr(value,"'","''",true);
      }

    // See if the alias is valid
    boolean dealtWith = false;
    // Same matching as appendCondition, but each match overwrites condition condNo instead of
    // adding one.
    for (int i=getSelectCols(); i>0; i--)
      {
	Log.console("INFO","i=" + i + " alias = " + getSelectColAlias(i) + " col= " + getSelectColName(i));
	// If a seperator has been found - then we will try and see if we can find an obvious where condition as well.
	if ((alias.equalsIgnoreCase(getSelectColAlias(i))) || (alias.equalsIgnoreCase(getSelectColName(i))))
	  {
	    // Its a simple column in the list to avoid the catotenated columns/functions etc and just do
	    // normal stuff
	    if (null != getSelectColSeperator(i-1))
	      {
		// There is a seperator - if this seperator is catonate
		String sep = getSelectColSeperator(i-1).trim();
		if	(sep.equalsIgnoreCase("CONCAT") ||
			 sep.equals("||") ||
			 sep.equals("-") ||
			 sep.equals("+") ||
			 sep.equals("*") ||
			 sep.equals("/"))
		  {
		    dealtWith = false;
		  }
		else
		  {
		    modifyCompleteCondition(condNo,getSelectColRef(i),getSelectColName(i),value,condition,link);
		    dealtWith = true;
		  }
	      }
	    else
	      {
		// Just treat it as normal
		modifyCompleteCondition(condNo,getSelectColRef(i),getSelectColName(i),value,condition,link);
		dealtWith = true;
	      }
	  }
      }
    return dealtWith;
  }
  
  /**
   * Overwrites only the link, the left alias and column, the operator and the right value of
   * condition condNo. Its brackets, functions and right-hand alias stay as they were, and the
   * condition count does not change.
   */
  public void modifyCompleteCondition(int condNo, String alias, String col, String value, String condition, String link) {
    Log.console("DEBUG","Modifying condition: "+alias +"."+col+condition+value);

    // First check the link, as we shouldn't put a link in the first but one condition!
    if (condNo > 1)
      {
	setConditionLink(0,condNo,link);
      }
    else
      {
	setConditionLink(0,condNo,null);
      }

    // This should prevent ints/integers/doubles and the like having quotes wrapped
    // around them
    String conditionType = null;
    conditionType = getTableNameFromAlias(alias);
    // An empty value is left unquoted, as is a value for a column that DBInfo reports as
    // integer-like.
    if (!DBInfo.getInstance().isIntOrSimilar(conditionType,col) && !value.equals(""))
      {
	value="'"+value+"'";
      }

    // Check to see whether we are dealing with null here or not
    if (value.equalsIgnoreCase("NULL") || value.equalsIgnoreCase("'NULL'"))
      {
	// "NULL", with or without quotes, turns "= 'NULL'" into "IS NULL".
	condition = "IS";
	value = "NULL";
      }

    // Modify the parameters according to what we want
    setConditionAlias(0,condNo,1,alias);
    setConditionColumn(0,condNo,1,col);
    setConditionOperator(0,condNo,condition);
    setConditionColumn(0,condNo,2,value);
  }

  /**
   * Add a new Table to the current query - this must be made compatible if possible
   * so default to connecting to column with a key name in it
   * SAIH_STATION.STATIONKEY
   * SAIH_STATION.HWKEY
   * @param table the table to add
   * @param newTable true to add the table with a , and WHERE conditions, false for a LEFT OUTER JOIN
   */
  public boolean addTableToQuery(String table, boolean newTable) {
    Log.console("INFO","Adding table["+table+"]");
    boolean added = false;
    String focus = null;
    // Bare column references only resolve while the query has one table. That is why they get
    // their table's alias below, before a second table is added.
    if (!containsTable(table))
      {
	// Alias any columns without aliases in the query - as a new table may have just been added
	addTableAliasIfRequired();

	// FIRST: Find out if we can add table on the focus of a common KEY
	// SECOND: Look for the column with an ID value in it
	focus = getTableLinkFocus(table);

	// A table is only added when a linking column is found. Without one it is left out and false
	// is returned.
	if (null != focus)
	  {
	    Log.console("DEBUG","Table focus["+focus+"]");
	    added = true;
	  }
      }
    else
      {
	added = false;
	Log.console("ERROR","Query already contains table["+table+"]");
      }

    // If we have a destination keyColumn for the link between the queries table and the table we are trying to add:
    if (added)
      {
	// Add the table requested on the focus given or through trying to focus on a suitable key
	added = addTable(table,newTable,focus);
      }
    return added;
  }

  /**
   * Looks at the table refered to by table and firstly tries to find out if there is a key
   * of a sort to link onto (in this current query) a focus column for that table on which to 
   * focus it.
   * This looks for:
   * the first instance of a column which ends with key
   * the first instance of a column which ends with id
   * @param table the name of the table in the dbtables list
   * @return String the column name whose table must contain in order to get a match (if any thing has been found)
   */
  public String getTableLinkFocus(String table) {
    // Picks the column to link a new table on, in this order. First HWKEY, when both the table and
    // the query have it; this is returned as the name HWKEYREVISION when the table also has
    // REVISION. Then USERKEY. Then the first column ending in KEY that a query table also holds.
    // Then the same search for columns ending in ID. If no KEY column is held by the query, the
    // last one looked at is still returned. ID columns are only tried when the table has no KEY
    // columns at all.
    String keyCol = null;
    DBInfo db = DBInfo.getInstance();
    int tableNo = db.getTableNo(table);
    Set list = null;
    Iterator iter = null;

    // If the table has a HWKEY - preferably more than one revision...focus on this
    if (db.hasColumn(tableNo,"HWKEY") && containsColumnInQueryTables("HWKEY"))
      {
	// If the table has a REVISION col in it...focus on that as well
	if (db.hasColumn(tableNo,"REVISION"))
	  {
	    keyCol = "HWKEYREVISION";
	  }
	else
	  {
	    keyCol = "HWKEY";
	  }
      }
    else
      {
	// If the table has a USERKEY - focus on this - preferably LAST!!
	if (db.hasColumn(tableNo,"USERKEY") && containsColumnInQueryTables("USERKEY"))
	  {
	    // If the table has a HWKEY - then link via this
	    keyCol = "USERKEY";
	  }
	else
	  {
	    // If not found get the first available column which ends with KEY
	    list = db.getColumnNamesEndingIn(tableNo,"KEY");
	    if (!list.isEmpty())
	      {
		// Take the first key column held in the query tables - otherwise the last one looked at
		iter = list.iterator();
		while (iter.hasNext())
		  {
		    keyCol = (String)iter.next();
		    if (containsColumnInQueryTables(keyCol))
		      {
			Log.console("DEBUG","Table focus is " + keyCol);
			break;
		      }
		  }
	      }
	    else
	      {
		// If no Key was found - then get the first column ending in an ID
		list = db.getColumnNamesEndingIn(tableNo,"ID");
		if (!list.isEmpty())
		  {
		    // Take the first ID column held in the query tables - otherwise the last one looked at
		    iter = list.iterator();
		    while (iter.hasNext())
		      {
			keyCol = (String)iter.next();
			if (containsColumnInQueryTables(keyCol))
			  {
			    Log.console("DEBUG","Table focus is " + keyCol);
			    break;
			  }
		      }
		  }
	      }
	  }
      }
    return keyCol;
  }

  /**
   * Looks at the query and sees if it contains any columns that have no Alias - if it
   * does...then set them negating any table names in the query!
   */
  public void addTableAliasIfRequired() {
    // Gives each table without an alias its own name as its alias. That alias is then set on
    // select columns, WHERE conditions and order-by items that have no reference but whose column
    // exists in that table. The first table holding a column wins, since later tables find the
    // reference already set. Any change drops the stored GROUP BY text.
    boolean itdid = false;
    String tableName = null;
    DBInfo db = DBInfo.getInstance();
    // Now loop round this query looking for any un-aliased columns
    for (int table = 1; table < getTableCount()+1; table++)
      {
	tableName = getTableName(table);
	if(null != tableName)
	  {
	    // Alias the table with its own name if it has no alias
	    if (null == getTableAlias(table))
	      {
		itdid = true;
		Log.console("ERROR","Query: Aliasing Table name [" + getTableName(table) + "]");
		setTableAlias(table,tableName);
	      }
	    // Now go through all the columns in this query and if any of them have an instance in this table - then
	    // apply an alias
	    for (int col = 1; col < getSelectCols()+1; col++)
	      {
		// If there is no Table Reference for the column - then apply the aliased table name to this column
		String colName = getSelectColName(col);
		// Swap DATETIME and DATE_TIME to whichever the table holds
		if (colName.equalsIgnoreCase("DATETIME") && db.hasColumn(tableName,"DATE_TIME"))
		  {
		    // DATETIME and DATE_TIME are treated as one column and renamed to whichever the table
		    // holds. This happens before the alias lookup below, so the renamed name is the one
		    // looked up.
		    setSelectColName(col,"DATE_TIME");
		    colName = "DATE_TIME";
		    Log.console("DEBUG","Changed column Name from ["+tableName+".DATETIME]"+ " TO [" + tableName + ".DATE_TIME]");
		    itdid = true;
		  }
		else
		  {
		    if (colName.equalsIgnoreCase("DATE_TIME") && db.hasColumn(tableName,"DATETIME"))
		      {
			setSelectColName(col,"DATETIME");
			colName = "DATETIME";
			Log.console("DEBUG","Changed column Name from ["+tableName+".DATE_TIME]"+ " TO [" + tableName + ".DATETIME]");
			itdid = true;
		      }
		  }

		if (null == getSelectColRef(col))
		  {
		    if (db.hasColumn(tableName,colName))
		      {
			itdid = true;
			setSelectColRef(col,getTableAlias(table));
		      }
		  }
	      }   
	    // For all the where conditions
	    for (int side = 0; side < 2; side++)
	      {
		for (int con = 1; con < getConditionsCount(0) + 1; con++)
		  {
		    // If there is no Table Reference for the column - then apply the aliased table name to this column
		    if (null == getConditionAlias(0,con,side))
		      {
			if (db.hasColumn(tableName,getConditionColumn(0,con,side)))
			  {
			    itdid = true;
			    setConditionAlias(0,con,side,getTableAlias(table));
			  }
		      }
		  }
	      }
	    // For all the order bys
	    for (int order = 1; order < getOrderByCols()+1; order++)
	      {
		// If there is no Table Reference for the column - then apply the aliased table name to this column
		if (null == getOrderByRef(order))
		  {
		    if (db.hasColumn(tableName,getOrderByColumn(order)))
		      {
			itdid = true;
			setOrderByRef(order,getTableAlias(table));
		      }
		  }
	      }
	  } // Table name found
      } // All tables in query
    if (itdid)
      {
	// If there is anything with an n/a table alias in it in the query...
	Log.console("DEBUG","Tables have been aliased.");
	// delete the group by clause - as the columns MAY have been changed and this could combine to cause an error
	setGroupBy(null);
      }
  }

  /**
   * Attempts to insert a table into the query on the column column of column's column
   * <col> = <alias>.<col> or <col> = <table>.<col> should the table gave no alias
   * ONLY add the a new table if it is possible to link to a key of some description!!
   * @param tablename the table to insert into the query
   * @return boolean true if the table was successfully added to the query
   */
  private boolean addTable(String tablename, boolean newTable, String keyColumn) {
    // Links onto the first query table holding keyColumn. HWKEYREVISION needs HWKEY plus REVISION
    // or MAX_PROCESSED_REVISION. The new table goes straight after that table.
    boolean addedOK = false;
    int into = -1;
    // Place the tablename preceeded by a , or COMPATIBLE JOIN of choice
    // into the ACTUAL table list
    // Firstly we need to scan the query to find out if it contains a table with the column referred to by keyColumn
    for (int i = 1; i < getTableCount()+1; i++)
      {
	// If the table currently named contains the focus column name - then we can just add this table
	// ON THE FOCUS COLUMN
	if (keyColumn.equalsIgnoreCase("HWKEYREVISION"))
	  {
	    // Add NEW TABLE ONTO THE FOCUS TABLE
	    if (DBInfo.getInstance().hasColumn(getTableName(i),"HWKEY") && (DBInfo.getInstance().hasColumn(getTableName(i),"REVISION") || DBInfo.getInstance().hasColumn(getTableName(i),"MAX_PROCESSED_REVISION")))
	      {
		into = i;
		addedOK = true;
		break;
	      }
	  }
	else
	  {
	    if (DBInfo.getInstance().hasColumn(getTableName(i),keyColumn))
	      {
		into = i;
		addedOK = true;
		break;
	      }
	  }
      }
    if (addedOK)
      {
	addedOK = insertTable(tablename,newTable,keyColumn,into);
      }
    return addedOK;
  }

  /**
   * Attempts to append a column to the query returning true if it manages to achieve the addition
   */
  public boolean appendColumn(String select) {
    // Expects "TABLE.COLUMN". Text without a "." changes nothing and still returns true. A new
    // query is replaced by "SELECT column FROM $#SCHEMA.table", with $#SCHEMA resolved by DBInfo.
    boolean appended = true;
    // See if we actually have a column on a table reference
    if (select.indexOf(".") != -1)
      {
	String table = select.substring(0,select.indexOf("."));
	String col = select.substring(select.indexOf(".")+1);
	appended = true;
	// If the query being used is a NEW QUERY then turn it into that of the table given
	if (isNewQuery())
	  {
	    // Start the query from the given table and column
	    setSQL(DBInfo.getInstance().resolveSchemas("SELECT " + col + " FROM $#SCHEMA." + table));
	    setNewQuery(false);
	  }
	else
	  {
	    // See if the table is in the query
	    if (!containsTable(table))
	      {
		addTableToQuery(table,false);
	      }
	    // insertTable uses the table name as its alias, so for a table just added the alias found
	    // here is its name. getTableNo returns the last table with that name.
	    appended = appendColumn(getTableAlias(getTableNo(table)),col);
	  }
      }
    return appended;
  }

  /**
   * Attempts to append a column to the query returning true if it manages to achieve the addition
   */
  public boolean appendColumn(String alias, String col) {
    boolean appended = true;
    int lastCol = 0;

    // Get the last column - getSelectColNameToModify
    lastCol = getSelectCols()+1;
    setSelectCols(lastCol);
    // The previous last column gets a "," separator, so getSelect writes a comma before the new
    // column.
    setSelectColSeperator(lastCol-1,",");
    setSelectColRef(lastCol,alias);
    setSelectColName(lastCol,col);

    return appended;
  }

  /**
   * Inserts the table at the position after into. So i.e. if into was 1 it would place the table
   * after the first table and before the 2nd table and so on. If into is at or past the last
   * table then it will append the table to the end.
   * @param newTable the table to insert to the query
   * @param asNewTable a boolean indicating whether the table should be just added as a new table or with the correct join
   * @param onFocus the focus used for the join
   * @param into the position of the table the new table is inserted after
   */
  public boolean insertTable(String newTable, boolean asNewTable, String onFocus, int into) {
    // Firstly assume all is OK with what we are trying to process here and add the new table
    boolean addedOK = true;
 
    // Tables after "into" move up one, working from the end so that no table is overwritten before
    // it is copied. With tables 1 to 3 and into = 1, table 3 moves to 4, table 2 moves to 3, and
    // the new table takes slot 2.
    if (into < getTableCount())
      {
	// Use length to create a new table on the of length table number
	setTableCount(getTableCount()+1);
	// Move the old tabledata along up 1 for each file
	for (int i = getTableCount(); i > into; i--)
	  {
	    // Set table details accordingly
	    setTableAlias(i,getTableAlias(i-1));
	    setTableName(i,getTableName(i-1));
	    setTableSchema(i,getTableSchema(i-1));
	    setTableSeperator(i,getTableSeperator(i-1));
	    // getConditions returns text starting with ON, which setConditions strips before splitting
	    // it again.
	    setConditions(i,getConditions(i-1));
	  }
      }
    else
      {
	// Simply append the whole thing to the end
	setTableCount(getTableCount()+1);
      }

    // The new table's alias is its own name, which the ON text below relies on when it writes
    // newTable.column.
    setTableAlias(into+1,newTable);
    setTableName(into+1,newTable);
    setTableSchema(into+1,DBInfo.getInstance().getSchema(newTable));

    String clause = null;
    // Add the link to the other tables
    if (asNewTable)
      {
	// If we are just adding a new table and not linking it through a key
	// have this appended on so as to prevent any clause from being used
	setTableSeperator(into+1,",");
	
	// But still add conditions to link to why it has been added
	if (onFocus.equalsIgnoreCase("HWKEYREVISION"))
	  {

	    // Add the additional where conditions to the query
	    appendCondition(getTableAlias(into),"HWKEY","=",getTableAlias(into+1),"HWKEY");

	    // For a comma-joined table, the link goes into the WHERE clause as column-to-column
	    // conditions.
	    if (DBInfo.getInstance().hasColumn(getTableName(into),"MAX_PROCESSED_REVISION"))
	      {
		// Ok use max processed revision to define as the other half of this query!!
		appendCondition(getTableAlias(into),"MAX_PROCESSED_REVISION","=",getTableAlias(into+1),"REVISION");
	      }
	    else
	      {
		// Just use revision
		appendCondition(getTableAlias(into),"REVISION","=",getTableAlias(into+1),"REVISION");
	      }
	  }
	else
	  {
	    appendCondition(getTableAlias(into),onFocus,"=",getTableAlias(into+1),onFocus);
	  }
      }
    else
      {
	// For a LEFT OUTER JOIN, the link is written as the table's ON clause. With HWKEYREVISION it
	// reads "a.HWKEY=t.HWKEY AND a.REVISION=t.REVISION", using MAX_PROCESSED_REVISION on the
	// existing side when that table has it.
	setTableSeperator(into+1,"LEFT OUTER JOIN");
	
	// Now the linking clause for the table focused on
	if (onFocus.equalsIgnoreCase("HWKEYREVISION"))
	  {
	    if (DBInfo.getInstance().hasColumn(getTableName(into),"MAX_PROCESSED_REVISION"))
	      {
		// Ok use max processed revision to define as the other half of this query!!
		clause = getTableAlias(into)+".HWKEY="+newTable+".HWKEY AND "+getTableAlias(into)+".MAX_PROCESSED_REVISION="+newTable+".REVISION";
	      }
	    else
	      {
		// Just use revision
		clause = getTableAlias(into)+".HWKEY="+newTable+".HWKEY AND "+getTableAlias(into)+".REVISION="+newTable+".REVISION";
	      }
	  }
	else
	  {
	    clause = getTableAlias(into)+"."+onFocus+"="+newTable+"."+onFocus;
	  }
	// setConditions splits this text at AND into conditions stored under the new table's number.
	setConditions(into+1,clause);
      }
    return addedOK;
  }

  // Simply appends a condition to the current query - attempts to use a more suitable name as well
  public void appendCondition(String table, String onCol, String value) {
    appendCompleteCondition(table, onCol, value, "=", "AND");
  }
 
  // Simply appends a condition to the current query - attempts to use a more suitable name as well
  public void appendCompleteCondition(String table, String onCol, String value, String condition, String link) {
    // The new condition always goes at the end, with no link when it is the first. Values are
    // quoted unless the column is integer-like or the value is empty; for BETWEEN, "1 AND 5"
    // becomes "'1' AND '5'". Functions on both sides are cleared; brackets are not touched.
    int condNo = getConditionsCount(0)+1; 
    Log.console("DEBUG","Appending condition: "+link+" "+table+"."+onCol+" "+condition+" "+value);

    // First check the link, as we shouldn't put a link in the first but one condition!
    if (condNo > 1)
      {
	setConditionLink(0,condNo,link);
      }
    else
      {
	setConditionLink(0,condNo,null);
      }

    // This should prevent ints/integers/doubles and the like having quotes wrapped
    // around them
    String conditionType = null;
    conditionType = getTableNameFromAlias(table);
    if (!DBInfo.getInstance().isIntOrSimilar(conditionType,onCol) && !value.equals(""))
      {
	if ((null != condition) && (condition.equalsIgnoreCase("BETWEEN") || condition.equalsIgnoreCase("NOT BETWEEN")))
	  {
	    // AND is matched in upper case only. Without it, the BETWEEN value is left as given.
	    int andPos = value.indexOf("AND");
	    if (andPos != -1)
	      {
		value = "'"+value.substring(0,andPos).trim()+"' AND '"+value.substring(andPos+3).trim()+"'";
	      }
	  }
	else
	  {
	    value="'"+value+"'";
	  }
      }

    // Check to see whether we are dealing with null here or not
    if (value.equalsIgnoreCase("NULL") || value.equalsIgnoreCase("'NULL'"))
      {
	condition = "IS";
	value = "NULL";
      }

    // Set the parameters
    setConditionAlias(0,condNo,1,table);
    setConditionColumn(0,condNo,1,onCol);
    setConditionOperator(0,condNo,condition);
    setConditionAlias(0,condNo,2,null);
    setConditionColumn(0,condNo,2,value);

    setConditionsCount(0,condNo);

    // Reset the functions
    setConditionFunction(0,condNo,1,null);
    setConditionFunction(0,condNo,2,null);
  }

  /**
   * Adds a column-to-column condition such as a.HWKEY = t.HWKEY. It is always joined with AND and
   * never quoted.
   */
  public void appendCondition(String table, String onCol, String condition, String refTable, String refcol) {
    int condNo = getConditionsCount(0)+1; 
    Log.console("DEBUG","Appending condition: "+table+"."+onCol+condition+refTable+"."+refcol);

    // First check the link, as we shouldn't put a link in the first but one condition!
    if (condNo > 1)
      {
	setConditionLink(0,condNo,"AND");
      }
    else
      {
	setConditionLink(0,condNo,null);
      }

    // Set the column conditions
    setConditionAlias(0,condNo,1,table);
    setConditionColumn(0,condNo,1,onCol);
    setConditionOperator(0,condNo,condition);
    setConditionAlias(0,condNo,2,refTable);
    setConditionColumn(0,condNo,2,refcol);
    setConditionsCount(0,condNo);
  }

  /**
   * Condition condNo is cleared and every later one moves down one. Removing 2 of 4 copies 3 to 2
   * and 4 to 3. Slot 4 keeps its old copy but lies beyond the reduced count. Only WHERE conditions
   * (type 0) are touched.
   */
  public void removeCondition(int condNo) {
    // Move the data up 1 to overwrite the removed condition number data
    // and set the last element to null if at max
    int lastVal = getConditionsCount(0);
    for (int i=condNo;i<lastVal+1;i++)
      {
	if (i != condNo)
	  {
	    setConditionLink(0,i-1,getConditionLink(0,i));
	    setConditionOpenBracket(0,i-1,getConditionOpenBracket(0,i));
	    setConditionCloseBracket(0,i-1,getConditionCloseBracket(0,i));
	    setConditionOperator(0,i-1,getConditionOperator(0,i));
	    setConditionFunction(0,i-1,1,getConditionFunction(0,i,1));
	    setConditionAlias(0,i-1,1,getConditionAlias(0,i,1));
	    setConditionColumn(0,i-1,1,getConditionColumn(0,i,1));
	    setConditionFunction(0,i-1,2,getConditionFunction(0,i,2));
	    setConditionAlias(0,i-1,2,getConditionAlias(0,i,2));
	    setConditionColumn(0,i-1,2,getConditionColumn(0,i,2));
	  }
	else
	  {
	    Log.console("DEBUG","Removed condition "+i);
	    setConditionLink(0,i,null);
	    setConditionOpenBracket(0,i,null);
	    setConditionCloseBracket(0,i,null);
	    setConditionOperator(0,i,null);
	    setConditionFunction(0,i,1,null);
	    setConditionAlias(0,i,1,null);
	    setConditionColumn(0,i,1,null);
	    setConditionFunction(0,i,2,null);
	    setConditionAlias(0,i,2,null);
	    setConditionColumn(0,i,2,null);
	  }
      }
    // If we are removing the very first condition - then remove its link!!!
    if (condNo == 1)
      {
	// The condition that moved into first place must not keep an AND or OR in front of it.
	setConditionLink(0,1,null);
      }
    setConditionsCount(0,getConditionsCount(0)-1);
  }


  // Moves a select column by the given offset
  public void moveSelectCol(int col, int to) {
    // Works on the text returned by getSelect and re-parses the result. It assumes commas only
    // separate columns; a comma inside a function call would shift every position. A positive "to"
    // moves the column right and a negative one moves it left. destination is the column whose
    // leading comma the moved text is put in front of.
    String select = getSelect();
    int noSelCols = getSelectCols();

    int chr = 0, start = 0, end = 0, inserPos = 0;

    int destination = 0;
    int startDest = 0, endDest = 0, insertDest = 0;
     
    // What is the destination no?
    if (to > 0)
      {
	// The +1 makes the moved text land after the column at col+to. With "SELECT a ,b ,c ,d ",
	// moving column 2 by +1 gives destination 4. The text ",b " is then put before ",d ", giving
	// "SELECT a ,c ,b ,d ".
	destination = col + to + 1;
	startDest = destination;
	endDest = destination;
      }
    else // -1 or whatever
      {
	destination = col + to;
	startDest = col;
	endDest = col + 1;
      }
    Log.console("DEBUG","Moving column "+col+" by "+to + " to destination " + destination);

    // Now attempt a move to the destination passed
    String mid = null, left = null, right = null, moved = null;
    // Make sure we arent off the query list
    if ((destination > 0) && (destination <= noSelCols + 1))
      {
	// Go through the list and chop it up into the 5 chunks we want
	chr = 0;
	for (int i = 1; i <= endDest + 1; i++)
	  {
	    int pos;
	    if (i == 1)
	      {
		// Skip past SELECT and any select conditions
		if (null != getSelectConditions())
		  {
		    // Column 1 starts just after "SELECT " (7 characters), plus any select conditions and
		    // their space. Later columns start at their leading comma.
		    pos = 7 + getSelectConditions().length() + 1;
		    chr = pos + 1;
		  }
		else
		  {
		    pos = 7;
		    chr = pos + 1;
		  }
	      }
	    else
	      {
		// Get the position of the next comma
		pos = select.indexOf(",", chr);
		chr = pos + 1;
	      }
	    
	    // Keep the positions of the column being moved and of the destination
	    if (i==col)
	      {
		start = pos;
	      }

	    if (i==col + 1)
	      {
		end = pos;
	      }

	    if (i == destination)
	      {
		inserPos = pos;
	      }
	  } // End of cycling through the SELECT query
	
	// end stays 0 or -1 when the moved column is the last one, so the rest of the text is taken.
	if (end > 0 )
	  {
	    // The column we are moving is NOT the last column in the query
	    moved = select.substring(start, end);
	  }
	else
	  {
	    // The column we are moving is the last column in the query
	    moved = select.substring(start);
	  }

	// Column 1 has no leading comma, so one is added. end moves past the comma of column 2 so that
	// comma is not kept twice.
	if (col == 1)
	  {
	    // We are moving the START of the selected columns here - so we need
	    // to add the commas in as appropriate!!!
	    end++;
	    moved = "," + moved;
	  }

	// At the front, the moved text needs a trailing comma instead of a leading one.
	if (destination == 1)
	  {
	    moved = moved.substring(1) + ",";
	  }

	  String selectMoved = "";

	// Now get rid of one comma
	if (destination > col)
	  {
	    if (inserPos > 0)
	      {
		// There is another column to insert after the moved col
		selectMoved = select.substring(0, start) + select.substring(end, inserPos) + moved + select.substring(inserPos);
	      }
	    else
	      {
		// The last column is being moved on top of the first
		selectMoved = select.substring(0, start) + select.substring(end) + moved;
	      }
	  }
	else
	  {
	    Log.console("StartPos="+start);
	    Log.console("InserPos="+inserPos);
	    Log.console("EndPos="+end);
	    if (inserPos > 0)
	      {
		// There is another column to insert after the moved col AND
		// there is a column after that too
		selectMoved = select.substring(0, inserPos) + moved 
		  + select.substring(inserPos, start);
		if (end > 0)
		  {
		    selectMoved = selectMoved + select.substring(end);
		  }
	      }
	    else
	      {
		// There is another column after the column being
		// moved AND the last column is being moved so
		// there is no column in the curPos of the new
		// destination
		selectMoved = select.substring(0, inserPos) + moved 
		  + select.substring(inserPos, start);
		if (end > 0)
		  {
		    selectMoved = selectMoved + select.substring(end);
		  }
	      }
	  }
	// setSelect re-parses the rebuilt list from scratch.
	setSelect(selectMoved);
      }
    else
      {
	Log.console("ERROR","Trying to move column too far - do nothing!");
      }
  }

   // Removes the named column along with any columns concatenated onto it
   public void removeSelectCol(String alias) {
     Log.console("DEBUG","Removing column "+alias);
     // Scans from the last column down. The first column whose alias or name matches is removed,
     // together with any pieces just before it that join onto it with CONCAT, ||, -, +, * or /.
     // The scan stops at the first other column after that. Going from the end keeps the numbers
     // of columns not yet visited unchanged. A query with one column is left as it is. The stored
     // GROUP BY and the ORDER BY are always cleared, since either may name the removed column.
     int noSelCols = getSelectCols();
     boolean removed = false;
     // Make sure we have at least atleast 1 column
     if (noSelCols > 1)
       {
	 // cycle backwards through the select columns as this is the best format for this - although it can be then
	 // be changed to the col number + amount to move it by if above the column!!
	 int removedCol = 0;
	 for (int i=noSelCols;i>0;i--)
	   {
	     // Get the last col removed to see if we should remove the 1st seperator before
	     if ((!alias.equalsIgnoreCase(getSelectColAlias(i))) && (!alias.equalsIgnoreCase(getSelectColName(i))))
	       {
		 if (((removedCol - 1) == i) && (null != getSelectColSeperator(i)))
		   {
		     // The column after this one was removed - take this one too if it is joined onto it
		     String sep = getSelectColSeperator(i).trim();
		     if	(sep.equalsIgnoreCase("CONCAT") ||
			 sep.equals("-") ||
			 sep.equals("||") ||
			 sep.equals("+") ||
			 sep.equals("*") ||
			 sep.equals("/"))
		       {
			 removeSelectCol(i);
			 removedCol = i;
		       }
		     else
		       {
			 break;
		       }
		   }
		 else
		   {
		     // Stop once the matching column has been removed
		     if (removed)
		       {
			 break;
		       }
		   }
	       }
	     else
	       {
		 // The column matches the one being removed
		 removeSelectCol(i);
		 removedCol = i;
		 removed = true;
	       }
	   }
       }
     setGroupBy(null);
     setOrderBy(null);
   }


  private void removeSelectCol(int col) {
    // Every later piece moves down one over col, with all its parts, including function names and
    // bracket counts.
    StringBuffer query = new StringBuffer();
    int noSelCols = getSelectCols();

    query.append("SELECT ");
    
    // add select conditions
    if (null != getSelectConditions())
      {
	query.append(getSelectConditions() + " ");
      }
    
    // Shift the following columns down over the removed column
    for (int i=col;i<noSelCols+1;i++)
      {
	if (i!=col)
	  {
	    setSelectColAlias(i-1,getSelectColAlias(i));
	    setSelectColDistinct(i-1,getSelectColDistinct(i));
	    setSelectColFunctions(i-1,getSelectColFunctions(i));
	    for (int f = 0; f < getSelectColFunctions(i); f++)
	      {
		setSelectColFunction(i-1,f,getSelectColFunction(i,f));
	      }
	    setSelectColName(i-1,getSelectColName(i));
	    setSelectColRef(i-1,getSelectColRef(i));
	    setSelectColSeperator(i-1,getSelectColSeperator(i));
	    // Set the number of brackets that are closed and opened in the selected column
	    setSelectColCloseBracketNo(i-1,getSelectColCloseBracketNo(i));
	    setSelectColOpenBracketNo(i-1,getSelectColOpenBracketNo(i));
	  }
	else
	  {
	    // Removing this COLUMN - so its ok to nullify everything
	    Log.console("DEBUG","Removed column "+i);
	    setSelectColAlias(i,null);
	    setSelectColDistinct(i,null);
	    setSelectColFunctions(i,-1);
	    setSelectColName(i,null);
	    setSelectColRef(i,null);
	    setSelectColSeperator(i,null);
	    // Set the number of brackets that are closed and opened in the selected column
	    setSelectColCloseBracketNo(i,0);
	    setSelectColOpenBracketNo(i,0);
	  }
      }
    // If we are removing the last column in the query - then drop the seperator on the new last column
    if ((col == noSelCols) && (col > 1))
      {
	// When the last column was removed, the new last column must lose its separator, or getSelect
	// would end with one.
	setSelectColSeperator(col-1,null);
      }
    setSelectCols(getSelectCols()-1);
  }

   
  // From is a single string with all the tables included in the format
  // TABLE (alias) TABLE (alias) TABLE (alias)
  // with , or JOIN seperators in between
  private void setFrom(String from) {
    // The from to be decoded
    String decodeFrom = null;
    // The from string tokens
    StringTokenizer fromTok = null;
    // The tables found in the From string passed
    String from_Table = null;
    // The alias in the From string passed
    String from_Alias = null;
    // The table seperator on the from string passed
    String from_Sep = null;
    // The temporary condition string
    String newConditions = "";
    // The table name
    String tname = null;
    // A temporary token count
    int tokCount = -1;

    // Splits the FROM text at commas into tables; 5 is the length of "FROM ". A piece holding
    // OUTER JOIN or INNER JOIN is cut at each join keyword. Each part becomes a table with that
    // join as its separator, and its ON text is stored as conditions under its own table number.
    // "t1 a LEFT OUTER JOIN t2 b ON a.k=b.k" gives table 1 = t1 with alias a, and table 2 = t2
    // with alias b, separator LEFT OUTER JOIN and condition a.k=b.k. ON clauses are expected to
    // hold no commas, since the comma split runs first.
    if (null != from)
      {
	// Chop off the first FROM
	decodeFrom = from.substring(from.toUpperCase().indexOf("FROM ")+5).trim();
	from = decodeFrom;
	// From the remaining string, look for the 
	fromTok = new StringTokenizer(from,",");
	tokCount = fromTok.countTokens();
	// tokCount is only a first estimate. k counts the tables actually found and replaces it at the
	// end.
	setTableCount(tokCount);
	
	int k = 0;
	for (int i=1;i<tokCount+1;i++)
	  {
	    tname = fromTok.nextToken().trim();
	    // Separate the new table details
	    if ((tname.toUpperCase().indexOf("OUTER JOIN") == -1)
		&& (tname.toUpperCase().indexOf("INNER JOIN") == -1))
	      {
		++k;
		// Just seperate with commas if ands are used for the seperators
		if (k == 1)
		  {
		    setTableSeperator(k,"");
		  }
		else
		  {
		    setTableSeperator(k,",");
		  }

		// Text before a "." is the schema. Text after the first space is the alias.
		int chrPos = tname.indexOf(".");
		String schema = null;
		if (chrPos != -1)
		  {
		    //Tablename held
		    schema = tname.substring(0,chrPos);
		    tname = tname.substring(chrPos+1);
		  }
		
		// Split up the from string to get alias
		chrPos = tname.indexOf(" ");
		if (chrPos != -1)
		  {
		    from_Table = tname.substring(0,chrPos);
		    from_Alias = tname.substring(chrPos+1);
		  }
		else
		  {
		    from_Table = tname;
		    from_Alias = null;
		  }

		// Add it to the list
		setTable(k,schema,from_Table,from_Alias);
	      }
	    else
	      {
		// Replace any links that are relevant to our purpose
		tname = Tools.replaceSubStr(tname,"LEFT OUTER JOIN","~LEFT",true,false);
		tname = Tools.replaceSubStr(tname,"RIGHT OUTER JOIN","~RIGHT",true,false);
		tname = Tools.replaceSubStr(tname,"FULL OUTER JOIN","~FULL",true,false);
		tname = Tools.replaceSubStr(tname,"INNER JOIN","~INNER",true,false);

		// Chop down into its parts
		StringTokenizer join = new StringTokenizer(tname,"~");
		// After the ~ markers are put in, each join keyword sits at the front of its part. The
		// first part is the table before the first join.
		int joinCount = join.countTokens();

		for (int j=1;j<joinCount+1;j++)
		  {
		    tname = join.nextToken().trim();
		    ++k;
		    // 4 and 5 are the lengths of LEFT or FULL and of RIGHT or INNER.
		    if (tname.startsWith("LEFT"))
		      {
			tname = tname.substring(4).trim();
			setTableSeperator(k,"LEFT OUTER JOIN");
		      }
		    if (tname.startsWith("RIGHT"))
		      {
			tname = tname.substring(5).trim();
			setTableSeperator(k,"RIGHT OUTER JOIN");
		      }
		    if (tname.startsWith("FULL"))
		      {
			tname = tname.substring(4).trim();
			setTableSeperator(k,"FULL OUTER JOIN");
		      }
		    if (tname.startsWith("INNER"))
		      {
			tname = tname.substring(5).trim();
			setTableSeperator(k,"INNER JOIN");
		      }

		    if (null == getTableSeperator(k))
		      {
			if (k == 1)
			  {
			    setTableSeperator(k,"");
			  }
			else
			  {
			    setTableSeperator(k,",");
			  }
		      }

		    // Find the ON within the join statement and then chop of the remaining conditions
		    // from the tablename
		    if (tname.toUpperCase().indexOf(" ON ") != -1)
		      {
			// +4 skips " ON ". The conditions are stored under type k, this table's number.
			newConditions = tname.substring(tname.toUpperCase().indexOf(" ON ")+4);
			setConditions(k,newConditions);
			tname = tname.substring(0,tname.toUpperCase().indexOf(" ON "));
		      }

		    int chrPos = tname.indexOf(".");
		    String schema = null;
		    if (chrPos != -1)
		      {
			//Tablename held
			schema = tname.substring(0,chrPos);
			tname = tname.substring(chrPos+1);
		      }

		    // Split up the from string to get alias
		    chrPos = tname.indexOf(" ");
		    if (chrPos != -1)
		      {
			from_Table = tname.substring(0,chrPos);
			from_Alias = tname.substring(chrPos+1);
		      }
		    else
		      {
			from_Table = tname;
			from_Alias = null;
		      }
		    
		    // Add it to the list
		    setTable(k,schema,from_Table,from_Alias);
		  }
	      }
	  }
	// Correct the table count with the actual number found
	setTableCount(k);
      }
    else
      {
	setTableCount(-1);
      }
     }
 
  // The conditions passed here are split on AND / OR and stored for the given type
  // (0 for the WHERE, otherwise the table number of an ON clause)
  private void setConditions(int type, String conditions) {
    // Splits the conditions at each " AND " or " OR ", whichever comes first, and stores each link
    // on the condition that follows it. An AND that follows a BETWEEN belongs to it and is
    // skipped. "a=1 AND b BETWEEN 2 AND 3 OR c=4" gives three conditions: a=1; then b BETWEEN 2
    // AND 3 with link AND; then c=4 with link OR. The keywords need single spaces on both sides.
    // Blank text sets the count to -1.
    if (!Tools.isBlankOrNull(conditions))
      {
	conditions = conditions.trim();
	if (conditions.toUpperCase().startsWith("WHERE"))
	  {
	    // 5 and 2 are the lengths of "WHERE" and "ON".
	    conditions = conditions.substring(5).trim();
	  }
	if (conditions.toUpperCase().startsWith("ON"))
	  {
	    conditions = conditions.substring(2).trim();
	  }
      }
    
    // Now try and chop up the conditions
    if (!Tools.isBlankOrNull(conditions))
      {
	int condNo = 0;
	
	// Find the 1st AND or the 1st OR and chop them up accordingly - cycle round until there are none left
	// if there were no ANDs or ORs then the entire where must be used as the start condition
	boolean startLoop = true;
	// Position of ANDs and ORs and in the where
	int andPos = -1;
	int orPos = -1;
	int betweenPos = -1;
	// String condition
	String partCondition = null;
	String linkName = null;
	do
	  {
	    ++condNo;
	    // Find Ands and Or Positions in the query
	    andPos = conditions.toUpperCase().indexOf(" AND ");
	    orPos = conditions.toUpperCase().indexOf(" OR ");
	    betweenPos = conditions.toUpperCase().indexOf(" BETWEEN ");
      
	    // If we detect an AND after a BETWEEN we need to find another and that detected as this is obviously part of the BETWEEN
	    if (betweenPos != -1 && andPos != -1 && betweenPos < andPos)
	      {
		andPos = conditions.toUpperCase().indexOf(" AND ", andPos+1);
	      }

	    if ((andPos != -1) && (orPos != -1))
	      {
		// Use which ever comes 1st!!
		if (andPos < orPos)
		  {
		    partCondition = conditions.substring(0,andPos).trim();
		    conditions = conditions.substring(andPos+5);
		    linkName="AND";
		  }
		else
		  {
		    partCondition = conditions.substring(0,orPos).trim();
		    conditions = conditions.substring(orPos+4);
		    linkName="OR";
		  }
	      }
	    else if ((andPos != -1) && (orPos == -1))
	      {
		partCondition = conditions.substring(0,andPos).trim();
		conditions = conditions.substring(andPos+5);
		linkName="AND";
	      }
	    else if ((andPos == -1) && (orPos != -1))
	      {
		partCondition = conditions.substring(0,orPos).trim();
		conditions = conditions.substring(orPos+4);
		linkName="OR";
	      }
	    else if ((andPos == -1) && (orPos == -1))
	      {
		// There are no values being compared - therefore there is no Link
		// This also only going to happen the once as well!~!
		partCondition = conditions;
		conditions = null;
		linkName=null;
	      }
	    // Set up the link condition and the condition
	    if (null != linkName)
	      {
		// The link belongs to the condition that follows this one
		setConditionLink(type,condNo+1,linkName);
	      }
	    setCondition(type,condNo,partCondition);
	    // Now decide whether to carry on looping
	  }
	while (conditions != null);
	// condNo is the number of parts found, at least 1 here.
	setConditionsCount(type,condNo);
      }
    else
      {
	setConditionsCount(type,-1);
      }
  }

  // A condition part for a whole from a query
  private void setCondition(int type, int condNo, String condition) {
    int conditionPos = -1;
    int valsPos = -1;
    String vals = null;
    // Remove any leading or trailing spaces and insert a space
    // into any brackets and extraneous equalities so it can be seperated correctly
    String partCondition = Tools.replaceSubStr(condition.trim(),"("," ( ",true,false);
    partCondition = Tools.replaceSubStr(partCondition,")"," ) ",true,false);
    // Spaces around =, < and > are squeezed out, so "a.x = 5" and "a.x=5" split alike. Word
    // operators such as LIKE or IS NOT are matched with the spaces around them.
    partCondition = Tools.replaceSubStr(partCondition," =","=",true,false);
    partCondition = Tools.replaceSubStr(partCondition,"= ","=",true,false);
    partCondition = Tools.replaceSubStr(partCondition,"< ","<",true,false);
    partCondition = Tools.replaceSubStr(partCondition," <","<",true,false);
    partCondition = Tools.replaceSubStr(partCondition,"> ",">",true,false);
    partCondition = Tools.replaceSubStr(partCondition," >",">",true,false);
    partCondition = Tools.replaceSubStr(partCondition,"  "," ",true,false);
    // Tidy up so doesnt leave any leading spaces there
    partCondition = partCondition.trim();

    // Can handle conditions with (()) but its not that pretty
    if (partCondition.startsWith("("))		  
      {
	// Only one leading "(" is taken as the condition's own bracket; a second one stays in the
	// text.
	setConditionOpenBracket(type,condNo,"(");
	partCondition = partCondition.substring(1).trim();
      }
    else
      {
	setConditionOpenBracket(type,condNo,null);
      }
    // BUT do NOT remove single ended brackets from a single condition
    if (partCondition.endsWith(")") && (partCondition.indexOf("(") == -1))
      {
	// A trailing ")" counts as the condition's own bracket only when no "(" is left. Otherwise it
	// closes a function call, as in UPPER(a.x).
	setConditionCloseBracket(type,condNo,")");
	partCondition = partCondition.substring(0,partCondition.length()-1).trim();
      }
    else
      {
	setConditionCloseBracket(type,condNo,null);
      }

    // Get the condition
     String separator = Tools.getFirstOccurance(partCondition.toUpperCase()," NOT BETWEEN ~ BETWEEN ~ IS NOT ~ IS ~ NOT LIKE ~ LIKE ~ NOT IN ~ IN ~NOT=~!=~<=~=>~<>~<~>~=",0);
    if (null != separator)
      {
	// The operator is stored as found, including the spaces around word operators.
	setConditionOperator(type,condNo,separator);
	// Split into the left and right hand sides of the operator
	vals = partCondition.substring(0,partCondition.toUpperCase().indexOf(separator)).trim();
	partCondition = partCondition.substring(partCondition.toUpperCase().indexOf(separator) + separator.length()).trim();
      }
    else
      {
	vals = partCondition;
	// There is no right hand side without an operator
	partCondition = null;
	setConditionOperator(type,condNo,null);
      }

    valsPos = -1;
    if (null != vals)
      {
        // Get the left hand side of the condition - could be ( around it
	valsPos = vals.indexOf("(");
	if (valsPos != -1)
	  {
	    if (vals.endsWith(")"))
	      {
		// "UPPER(a.x)" on the left gives function UPPER and the text a.x, which is then split into
		// alias and column.
		setConditionFunction(type,condNo,1,vals.substring(0,valsPos));
		vals = vals.substring(valsPos+1,vals.length()-1);
	      }
	    else
	      {
		Log.console("ERROR","Screwed up somewhere...there is no close bracket in the string for this function");
		Log.console("ERROR","Will be fixed by adding in support for more complicated multi conditions");
		Log.console("ERROR","String is "+vals);
	      }
	  }
	// Now look for the table alias or the column name on the remaining vals
	conditionPos = vals.indexOf(".");
	if (conditionPos != -1)
	  {
	    setConditionAlias(type,condNo,1,vals.substring(0,conditionPos).trim());
	    setConditionColumn(type,condNo,1,vals.substring(conditionPos+1).trim());
	  }
	else
	  {
	    setConditionColumn(type,condNo,1,vals.trim());
	  }
      }

    valsPos = -1;
    if (null != partCondition)
      {
        // Get the right hand side of the condition - could be ( around it
	valsPos = partCondition.indexOf("(");
	if (valsPos != -1 && !getConditionOperator(type,condNo).equals("IN"))
	  {
	    if (partCondition.endsWith(")"))
	      {
		setConditionFunction(type,condNo,2,partCondition.substring(0,valsPos));
		partCondition = partCondition.substring(valsPos+1,partCondition.length()-1);
	      }
	    else
	      {
		Log.console("ERROR","Screwed up somewhere...there is no close bracket in the string for this function");
		Log.console("ERROR","Will be fixed by adding in support for more complicated multi conditions");
		Log.console("ERROR","RHS String is "+partCondition);
	      }
	  }
	// Now look for the table alias or the column name on the remaining vals
	conditionPos = partCondition.indexOf(".");
	if (conditionPos != -1)
	  {
	    // A timestamp value also holds a . so check for one before treating it as an alias
	    String dateTime = Tools.cleanString(partCondition);
	    Timestamp oraDate = null;
	    try
	      {
		oraDate = Timestamp.valueOf(dateTime);
		setConditionColumn(type,condNo,2,partCondition.trim());
	      }
	    catch (IllegalArgumentException e)
	      {
		setConditionAlias(type,condNo,2,partCondition.substring(0,conditionPos).trim());
		setConditionColumn(type,condNo,2,partCondition.substring(conditionPos+1).trim());
	      }
	  }
	else
	  {
	    setConditionColumn(type,condNo,2,partCondition.trim());
	  }
      }
  }

  // The where is a single string with all the conditions included in the format
  // basically its a case of start at the where and scan along the string and then chopping off
  // the start and end tags as we go - scanning around the ANDs and ORs as we go
  private void parseWhere(String where) {
    setConditions(0,where);
  }

  public String getWhere() {
    return getConditions(0);
  }

  /**
  * Special Query only with AGGREGATES...will do nothing if there are no aggregates!!!
  */
  public String getGroupBy(boolean aggregatesonly) {
    // If there is no Group By specified... parse the column names execept
    // if there is an aggregate function on the column and include in the GroupBy.
    // i.e. COUNT SUM AVG MAX MIN
    String column = "";
    // With aggregatesonly true, returns null unless some column uses COUNT, SUM, AVG, MAX or MIN.
    // Otherwise it builds GROUP BY from every non-aggregate column whose table can be found,
    // skipping duplicates. The stored text from setGroupBy is not used here. "SELECT t.a,
    // SUM(t.b)" with alias t gives "GROUP BY t.a ".
    String colName = null;
    String colRef = null;
    boolean isAggregate = false;
    int tableNo = -1;
    int itCol = 0;

    DBInfo db = DBInfo.getInstance();
    StringBuffer groupBy = new StringBuffer();
    int noOfCols = getSelectCols();

    boolean isAggregateFound = false;
    if (aggregatesonly)
      {
	for (int f = 1; f < noOfCols + 1; f++)
	  {
	    // First see if there is ANY aggregate amongst the selected columns
	    if (-1 != getSelectColFunctions(f))
	      {
		for (int y=0;y<getSelectColFunctions(f);y++)
		  {
		    // The various aggregate functions
		    if ("COUNT,SUM,AVG,MAX,MIN".indexOf(getSelectColFunction(f,y).toUpperCase()) != -1)
		      {
			isAggregateFound = true;
			break;
		      }
		  }
		if (isAggregateFound)
		  {
		    break;
		  }
	      }
	  }
      }
    else
      {
	isAggregateFound = true;
      }

    // Carry on...as we have found an aggregate
    if (isAggregateFound)
      {
	boolean noAggregate = false;
	// define the 1st occurance of the group by
	boolean firstTime = true;
	int first = -1;
	String colPart = null;
      
	for (int i=1; i < noOfCols + 1; i++)
	  {
	    tableNo = -1;
	    colRef = getSelectColRef(i);
	    colName = getSelectColName(i);
	    // Now try and work out the tablename from 
	    if (colName.indexOf("'") != -1)
	      {
		// Don't bother as we can't work out where this came from
		continue;
	      }
	    else
	      {
		// table name = table name of the one to find it from if a function was found
		if (Tools.isBlankOrNull(colRef))
		  {
		    // There was no table reference..just see what we can find out about the col name - if it exists!!
		    for (int t=0; t < getTableCount(); t++)
		      {
			if (db.hasColumn(getTableName(t),colName))
			  {
			    // Yes the column exists...the 1st table containing this column is the table we are choosing
			    tableNo = t;
			    break;
			  }
		      }
		  }
		else
		  {
		    tableNo = getTableNoFromAlias(colRef);
		  }
	      }
	    // Columns whose table cannot be found are left out of the GROUP BY.
	    if (tableNo > 0)
	      {
		// If we have already worked out the column - then skip it...don't append to list
		if (Tools.isBlankOrNull(colRef))
		  {
		    column = getSelectColName(i) + " ";
		  }
		else
		  {
		    column = getSelectColRef(i) + "." + getSelectColName(i) + " ";
		  }
		// The trailing space in column stops "t.a " from matching inside "t.ab ".
		if (groupBy.toString().toUpperCase().indexOf(column) == -1)
		  {
		    isAggregate = true;
		    if (-1 != getSelectColFunctions(i))
		      {
			for (int y=0;y<getSelectColFunctions(i);y++)
			  {
			    // only allow for groupbys to be created of non aggregate columns
			    if ("COUNT,SUM,AVG,MAX,MIN".indexOf(getSelectColFunction(i,y).toUpperCase()) != -1)
			      {
				isAggregate = false;
				break;
			      }
			  }
		      }
		    if (isAggregate)
		      {
			if (!firstTime)
			  {
			    groupBy.append(","+column);
			  }
			else
			  {
			    groupBy.append("GROUP BY "+column);
			    firstTime = false;
			  }
		      }
		  }
	      }
	  }
	return groupBy.toString();
      }
    else
      {
	// No Aggregate was found
	return null;
      }
  }

  /**
   * Sets the font size for the query - only if it is greater than 0
   */
  public void setFontSize(int fontsize) {
    if (fontsize > 0)
      {
	ht.put("fontsize",new Integer(fontsize));
      }
  }
 
  /**
   * Gets the font size for the query
   * @return int the font size set for the query - else it is 2 by default
   */
  public int getFontSize() {
    // 2 is the size returned when none has been set.
    int fontsize = 2;
    if (ht.containsKey("fontsize"))
      {
	fontsize = ((Integer)ht.get("fontsize")).intValue();
      }
    return fontsize;
  }

  /**
   * Adds an sql revision to the statements kept for the query....
   * @params String sql to add to the list of sql revisions for the query
   */
  public void setSQLRevision(String sql) {
    // Revisions count from 1. Each call stores the SQL under "sql.n" and makes n the current
    // revision.
    int revision = getRevision()+1;
    ht.put("revision",new Integer(revision));
    ht.put("sql."+revision,sql);
  }

  /**
   * Adds and sql revision to the statement revisions kept for the query...
   */
  public void setSQLRevision() {
    int revision = getRevision()+1;
    ht.put("revision",new Integer(revision));
    ht.put("sql."+revision,getSQL(false));
  }

  /**
  * Accessor for the whole built up select SQL statement
  */ 
  public String getSQL(boolean addRevision) {
    // The SQL string to be built up and passed onwards as a full query ready to be run
    String sql = null;
    // If its a new query being passed just return NEW
    if (isNewQuery())
      {
	// "New" is the text setSQL accepts back as a new blank query.
	sql = "New";
      }
    else
      {
	// Non-editable queries, such as UNION statements or statements without FROM, are returned
	// exactly as given.
	if (!editable)
	  {
	    // If the query isn't editable then don't bother with
	    // anything else and just return the query passed
	    sql = sqlString;
	  }
	else
	  {
	    // An editable query that failed parsing returns null.
	    if (isOk())
	      {
		String select = getSelect();
		sql = select + ' ' + getFrom();
		String where = getWhere();
		if (null != where)
		  {
		    sql = sql + ' ' + where;
		  }
		String groupby = getGroupBy(true);
		if (null != groupby)
		  {
		    sql = sql + ' ' + groupby;
		  }
		
		// Append values of the group by and having statements onto the query string passed
		String having = getHaving();
		if (null != having)
		  {
		    sql = sql + ' ' + having;
		  }
		
		String orderby = getOrderBy();
		
		if (null != orderby)
		  {
		    sql = sql + ' ' + orderby;
		  }
		
		String limit = getLimit();
		if (null != limit)
		  {
		    sql = sql + ' ' + limit;
		  }
		// Subqueries go back in last, so their text never passes through the clause rebuilding.
		sql = insertSubQueries(sql);

		if (addRevision)
		  {
		    setSQLRevision(sql);
		  }
	      }
	  }
      }
    return sql;
  }

  /**
  * Accessor for the whole selects SQL statement built up in a more readable format using <P> attributes
  */ 
  public String getDisplaySQL() {
    // The SQL string to be built up and passed onwards as a full query ready to be run
    String sql = null;
    String tmp = null;
    if (isOk())
      {
	
	String select = getSelect();
	// $#P and $#/P mark paragraph breaks, so forHTMLTag escapes the SQL without touching them;
	// they become <P> and </P> afterwards. Returns null when the query is not OK. Every comma gets
	// a space after it.
	sql = "$#P"+select.replaceAll(",",", ")+"$#/P";

	String from = getFrom();
	if (null != from)
	  {
	    sql +="$#P"+ from.replaceAll(",",", ")+"$#/P";
	  }

	String where = getWhere();
	if (null != where)
	  {
	    sql +="$#P"+ where.replaceAll(",",", ")+"$#/P";
	  }

	String groupby = getGroupBy(true);
	if (null != groupby)
	  {
	    sql +="$#P"+ groupby.replaceAll(",",", ")+"$#/P";
	  }
	
	// Append values of the group by and having statements onto the query string passed
	String having = getHaving();
	if (null != having)
	  {
	    sql +="$#P"+ having.replaceAll(",",", ")+"$#/P";
	  }

	String orderby = getOrderBy();
	
	if (null != orderby)
	  {
	    sql +="$#P"+ orderby.replaceAll(",",", ")+"$#/P";
	  }
	
	String limit = getLimit();
	if (null != limit)
	  {
	    sql +="$#P"+ limit.replaceAll(",",", ")+"$#/P";
	  }
	tmp = insertSubQueries(sql);

	// Encode special characters ( & A = [> < " ' etc ) correctly
	tmp = ResultTable.forHTMLTag(tmp);

	// Replace the $#P and $#/P with <P> and </P>
	tmp = Tools.replaceSubStr(tmp,"$#P","<P>",true);
	tmp = Tools.replaceSubStr(tmp,"$#/P","</P>",true);

      }
    return tmp;
  }

  public String insertSubQueries(String qry)
    // ArgCheck
    {
      // Null is rejected with IllegalArgumentException.
      if (qry == null) 
	throw new IllegalArgumentException("null or empty String");
      String paramName = null;
      String value = null;
      int paramNo = -1;
      // Subqueries are numbered in the order found, so the first number not in the text ends the
      // search.
      for (int i = 1; i < getSubqueryCount()+1; i++)
	{
	  paramName = "SUBQUERY."+i;
	  if (qry.indexOf(paramName) != -1)
	    {
	      // The brackets removed when the subquery was cut out are put back here.
	      value = "("+getSubquery(i)+")";
	      qry = Tools.replaceSubStr(qry,paramName,value,true);
	    }
	  else
	    {
	      i = getSubqueryCount()+1;
	    }
	}
      return qry;
    }

  /* Accessors */
  public String getName() {
    if (ht.containsKey("name"))
      {
	return (String)ht.get("name");
      }
    return null;
  }

  public String getDescription() {
    if (ht.containsKey("description"))
      {
	return (String)ht.get("description");
      }
    return null;
  }

  /**
   * Resolve resourcebundle name or description and returned resolved version - else you get named
   */
  public String getName(Locale locale) {
    if (ht.containsKey("name"))
      {
	String value = (String)ht.get("name");
	// A one-word name is taken as a resource bundle key and looked up for the locale. Names with
	// spaces are returned as they are.
	if ((null != value) && (value.indexOf(" ") == -1) && (!value.equals("")))
	  {
	    // just assume that...1 word only is a resource bundle reference
	    // so resolve the reference for the current locale
	    value = Props.getInstance().getResource(value,locale,false);
	  }
	return value;
      }
    return null;
  }

  /**
   * Resolve resourcebundle name or description and returned resolved version - else you get named
   */
  public String getDescription(Locale locale) {
    if (ht.containsKey("description"))
      {
	String value = (String)ht.get("description");
	if ((null != value) && (value.indexOf(" ") == -1) && (!value.equals("")))
	  {
	    // just assume that...1 word only is a resource bundle reference
	    // so resolve the reference for the current locale
	    value = Props.getInstance().getResource(value,locale,false);
	  }
	return value;
      }
    return null;
  }
  public int getKey() {
    if (ht.containsKey("queryKey"))
      {
	return ((Integer)ht.get("queryKey")).intValue();
      }
    return 0;
  }
  public int getRevision() {
    if (ht.containsKey("revision"))
      {
	return ((Integer)ht.get("revision")).intValue();
      }
    return 0;
  }

  /**
   * Gets the table count as a single no
   * @return int a count of the number of tables
   */
  public int getTableCount() {
    if (ht.containsKey("tableCount"))
      {
	return ((Integer)ht.get("tableCount")).intValue();
      }
    return 0;
  }

  /**
   * Sets the count of conditions of the given type
   * @param type the type of conditions being set 0 = where, otherwise the table number of the on
   * @param items a count of the number of conditions
   */
  public void setConditionsCount(int type, int items) {
    ht.put("conditionsCount."+type,new Integer(items));
  }

  /**
   * Gets the total count of the current conditions <type>
   * @param type the type of conditions being set 0 = where, otherwise the table number of the on
   * @return int a count of the number of conditions
   */
  public int getConditionsCount(int type) {
    if (ht.containsKey("conditionsCount."+type))
      {
	return ((Integer)ht.get("conditionsCount."+type)).intValue();
      }
    return 0;
  }

  /**
   * Add a count of tables to the table list
   * @param int a count of the number of table details to store
   */
  public void setTableCount(int items) {
    ht.put("tableCount",new Integer(items));
  }

  public int getSubqueryCount() {
    if (ht.containsKey("SubQueryCount"))
      {
	return ((Integer)ht.get("SubQueryCount")).intValue();
      }
    return 0;
  }
  private void setSubqueryCount(int items) {
    ht.put("SubQueryCount",new Integer(items));
  }
  private int addSubQuery(String qry) {
    int subqueryNo = 0;
    subqueryNo = getSubqueryCount()+1;
    setSubqueryCount(subqueryNo);
    // A subquery mentioning DATETIME or DATE_TIME is parsed and rebuilt as a Query of its own, so
    // its column names match the ones its tables hold.
    if (qry.toUpperCase().indexOf("DATE_TIME") != -1 ||
	qry.toUpperCase().indexOf("DATETIME") != -1)
      {
	qry = new Query(qry).getSQL(false);
      }
    ht.put("SubQuery."+subqueryNo,qry);
    return subqueryNo;
  }
  public String getSubquery(int no) {
    if (ht.containsKey("SubQuery."+no))
      {
	return (String)ht.get("SubQuery."+no);
      }
    return null;
  }

  public String getSQLRevision(int revision) {
    if (ht.containsKey("sql."+revision))
      {
	// Going back makes that number current, so the next setSQLRevision overwrites the revision
	// after it. The stored SQL is also re-parsed into this query.
	ht.put("revision",new Integer(revision));
	String sql = (String)ht.get("sql."+revision);
	// Now set the statement
	setSQL(sql);
	return sql;
      }
    return null;
  }
  public void setName(String name) {
    if (null != name)
      {
	ht.put("name",name);
      }
  }
  public void setDescription(String description) {
    if (null != description)
      {
	ht.put("description",description);
      }
  }
  public void setKey(int key) {
    // Zero is not stored, so getKey returns 0 both when there is no key and when the key is 0.
    if (0 != key)
      {
	ht.put("queryKey",new Integer(key));
      }
  }
  public void setSelectCol(int num, String selColName) {
    if (null != selColName)
      {
	ht.put("selColName."+num,selColName);
      }
  }
  public void setTableSchema(int num, String table) {
    if (null != table)
      {
	ht.put("tableSchema."+num,table);
      }
  }
  public void setTableName(int num, String table) {
    if (null != table)
      {
	ht.put("tableName."+num,table);
      }
  }
  public void setTableAlias(int num, String alias) {
    if (null != alias)
      {
	ht.put("tableAlias."+num,alias);
      }
  }
  public void setTable(int num, String schema, String table, String alias) {
    setTableSchema(num,schema);
    setTableName(num,table);
    setTableAlias(num,alias);
  }
  public String getTableSchema(int tableNo) {
    if (ht.containsKey("tableSchema."+tableNo))
      {
	String table = (String)ht.get("tableSchema."+tableNo);
	return table;
      }
    return null;
  }
  public String getTableName(int tableNo) {
    if (ht.containsKey("tableName."+tableNo))
      {
	String table = (String)ht.get("tableName."+tableNo);
	return table;
      }
    return null;
  }
  public String getTableAlias(int tableNo) {
    if (ht.containsKey("tableAlias."+tableNo))
      {
	String alias = (String)ht.get("tableAlias."+tableNo);
	return alias;
      }
    return null;
  }

  /** Returns the alias of the table whose name matches
   */
  public String getTableAlias(String table) {
    return getTableAlias(getTableNo(table));
  }

  /** Returns the number of the (last) table whose name matches
   */
  public int getTableNo(String table) {
    // -1 when no table matches; when several do, the last one wins.
    int tableNo = -1;
    if (null != table)
      {
	for (int i=1; i< getTableCount()+1; i++)
	  {
	    if (table.equalsIgnoreCase(getTableName(i)))
	      {
		tableNo = i;
	      }
	  }
      }
    return tableNo;
  }

  public void setSelectCol(int num, String distinct, String table, 
			   String column, String alias, String func, String seperator) {
	if (null != distinct)
	  {
	    ht.put("selColDistinct."+num,distinct);
	  }
	if (null != table)
	  {
	    ht.put("selColRef."+num,table);
	  }
	if (null != column)
	  {
	    ht.put("selColName."+num,column);
	  }
	if (null != alias)
	  {
	    ht.put("selColAlias."+num,alias);
	  }
	if (null != func)
	  {
	    ht.put("selColFunction."+num,func);
	  }
	if (null != seperator)
	  {
	    ht.put("selColSeperator."+num,seperator);
	  }
  }

  public int getSelectColOpenBracketNo(int selectCol) {
    if (ht.containsKey("selColOpenBracket."+selectCol))
      {
	return ((Integer)ht.get("selColOpenBracket."+selectCol)).intValue();
      }
    return 0;
  }

  public void setSelectColOpenBracketNo(int selectCol, int brackets) {
      ht.put("selColOpenBracket."+selectCol,new Integer(brackets));
  }

  public void setSelectColCloseBracketNo(int selectCol, int brackets) {
      ht.put("selColCloseBracket."+selectCol,new Integer(brackets));
  }

  public int getSelectColCloseBracketNo(int selectCol) {
    if (ht.containsKey("selColCloseBracket."+selectCol))
      {
	return ((Integer)ht.get("selColCloseBracket."+selectCol)).intValue();
      }
    return 0;
  }

  public String getConditionOpenBracket(int type, int cond) {
    if (ht.containsKey("condOpenBracket."+type+"."+cond))
      {
	return (String)ht.get("condOpenBracket."+type+"."+cond);
      }
    return null;
  }

  public void setConditionOpenBracket(int type, int cond, String opene) {
    if (null != opene)
      {
	ht.put("condOpenBracket."+type+"."+cond,opene);
      }
    else
      {
	if (ht.containsKey("condOpenBracket."+type+"."+cond))
	  {
	    ht.remove("condOpenBracket."+type+"."+cond);
	  }
      }
  }

  public String getConditionCloseBracket(int type, int cond) {
    if (ht.containsKey("condCloseBracket."+type+"."+cond))
      {
	return (String)ht.get("condCloseBracket."+type+"."+cond);
      }
    return null;
  }

  public void setConditionCloseBracket(int type, int cond, String closee) {
    if (null != closee)
      {
	ht.put("condCloseBracket."+type+"."+cond,closee);
      }
    else
      {
	if (ht.containsKey("condCloseBracket."+type+"."+cond))
	  {
	    ht.remove("condCloseBracket."+type+"."+cond);
	  }
      }
  }

  public String getConditionOperator(int type, int cond) {
    if (ht.containsKey("condOperator."+type+"."+cond))
      {
	return (String)ht.get("condOperator."+type+"."+cond);
      }
    return null;
  }

  public void setConditionOperator(int type, int cond, String operator) {
    if (null != operator)
      {
	ht.put("condOperator."+type+"."+cond,operator);
      }
    else
      {
	if (ht.containsKey("condOperator."+type+"."+cond))
	  {
	    ht.remove("condOperator."+type+"."+cond);
	  }
      }
  }

  public String getConditionFunction(int type, int cond, int side) {
    if (ht.containsKey("condFunction."+type+"."+cond+"."+side))
      {
	return (String)ht.get("condFunction."+type+"."+cond+"."+side);
      }
    return null;
  }

  public void setConditionFunction(int type, int cond, int side, String function) {
    if (null != function)
      {
	ht.put("condFunction."+type+"."+cond+"."+side,function);
      }
    else
      {
	if (ht.containsKey("condFunction."+type+"."+cond+"."+side))
	  {
	    ht.remove("condFunction."+type+"."+cond+"."+side);
	  }
      }
  }

  public String getConditionAlias(int type, int cond, int side) {
    if (ht.containsKey("condAlias."+type+"."+cond+"."+side))
      {
	return (String)ht.get("condAlias."+type+"."+cond+"."+side);
      }
    return null;
  }

  public void setConditionAlias(int type, int cond, int side, String alias) {
    if (null != alias)
      {
	ht.put("condAlias."+type+"."+cond+"."+side,alias);
      }
    else
      {
	if (ht.containsKey("condAlias."+type+"."+cond+"."+side))
	  {
	    ht.remove("condAlias."+type+"."+cond+"."+side);
	  }
      }
  }

  public String getConditionColumn(int type, int cond, int side) {
    if (ht.containsKey("condColumn."+type+"."+cond+"."+side))
      {
	return (String)ht.get("condColumn."+type+"."+cond+"."+side);
      }
    return null;
  }

  public void setConditionColumn(int type, int cond, int side, String column) {
    if (null != column)
      {
	ht.put("condColumn."+type+"."+cond+"."+side,column);
      }
    else
      {
	if (ht.containsKey("condColumn."+type+"."+cond+"."+side))
	  {
	    ht.remove("condColumn."+type+"."+cond+"."+side);
	  }
      }
  }


  public String getConditionLink(int type, int cond) {
    if (ht.containsKey("condLink."+type+"."+cond))
      {
	return (String)ht.get("condLink."+type+"."+cond);
      }
    return null;
  }

  public void setConditionLink(int type, int cond, String link) {
    if (null != link)
      {
	ht.put("condLink."+type+"."+cond,link);
      }
    else
      {
	if (ht.containsKey("condLink."+type+"."+cond))
	  {
	    ht.remove("condLink."+type+"."+cond);
	  }
      }
  }


  /* Selected Column Details */
  public String getSelectColDistinct(int selectCol) {
    if (ht.containsKey("selColDistinct."+selectCol))
      {
	return (String)ht.get("selColDistinct."+selectCol);
      }
    return null;
  }
  public void setSelectColDistinct(int selectCol, String distinct) {
    if (null != distinct)
      {
	ht.put("selColDistinct."+selectCol,distinct);
      }
    else
      {
	if (ht.containsKey("selColDistinct."+selectCol))
	  {
	    ht.remove("selColDistinct."+selectCol);
	  }
      }
  }

  public String getSelectColRef(int selectCol) {
    if (ht.containsKey("selColRef."+selectCol))
      {
	return (String)ht.get("selColRef."+selectCol);
      }
    return null;
  }
  public void setSelectColRef(int selectCol, String table) {
    if (null != table)
      {
	ht.put("selColRef."+selectCol,table);
      }
    else
      {
	// If the table is not a 'real' table name - then remove it from the hashtable as there is no value in 'null'
	if (ht.containsKey("selColRef."+selectCol))
	  {
	    ht.remove("selColRef."+selectCol);
	  }
      }
  }

  public String getSelectColName(int selectCol) {
    if (ht.containsKey("selColName."+selectCol))
      {
	return (String)ht.get("selColName."+selectCol);
      }
    return null;
  }
  public void setSelectColName(int selectCol, String column) {
    if (null != column)
      {
	ht.put("selColName."+selectCol,column);
      }
    else
      {
	// If the column name is not a 'real' column name - then remove it from the hashtable as there is no value in 'null'
	if (ht.containsKey("selColName."+selectCol))
	  {
	    ht.remove("selColName."+selectCol);
	  }
      }
  }

  public String getSelectColAlias(int selectCol) {
    if (ht.containsKey("selColAlias."+selectCol))
      {
	return (String)ht.get("selColAlias."+selectCol);
      }
    return null;
  }
  public void setSelectColAlias(int selectCol, String alias) {
    if (null != alias)
      {
	ht.put("selColAlias."+selectCol,alias);
      }
    else
      {
	// If the alias is not a 'real' alias - then remove it from the hashtable as there is no value in 'null'
	if (ht.containsKey("selColAlias."+selectCol))
	  {
	    ht.remove("selColAlias."+selectCol);
	  }
      }
  }

  public String getSelectColFunction(int selectCol, int funcNo) {
    if (ht.containsKey("selColFunction."+selectCol+"."+funcNo))
      {
	return (String)ht.get("selColFunction."+selectCol+"."+funcNo);
      }
    return null;
  }
  public void setSelectColFunction(int selectCol, int funcNo, String func) {
    if (null != func)
      {
	ht.put("selColFunction."+selectCol+"."+funcNo,func);
      }
    else
      {
	if (ht.containsKey("selColFunction."+selectCol+"."+funcNo))
	  {
	    ht.remove("selColFunction."+selectCol+"."+funcNo);
	  }
      }
  }

  public String getSelectColSeperator(int selectCol) {
    if (ht.containsKey("selColSeperator."+selectCol))
      {
	return (String)ht.get("selColSeperator."+selectCol);
      }
    return null;
  }
  public void setSelectColSeperator(int selectCol, String seperator) {
    if (null != seperator)
      {
	ht.put("selColSeperator."+selectCol,seperator);
      }
    else
      {
	if (ht.containsKey("selColSeperator."+selectCol))
	  {
	    ht.remove("selColSeperator."+selectCol);
	  }
      }
  }

  public String getTableSeperator(int table) {
    if (ht.containsKey("tableSeperator."+table))
      {
	return (String)ht.get("tableSeperator."+table);
      }
    return null;
  }

  public void setTableSeperator(int table, String seperator) {
    if (null != seperator)
      {
	ht.put("tableSeperator."+table,seperator);
      }
    else
      {
	if (ht.containsKey("tableSeperator."+table))
	  {
	    ht.remove("tableSeperator."+table);
	  }
      }
  }

  /**
   * Looks at a query and ensures all the columns exist...if they don't in the tables in DBInfo then
   * it returns false
   */
  public boolean checkColumnsAreValid() {
    // Only select columns with a table reference are checked, and columns of subquery tables are
    // skipped. A DATETIME or DATE_TIME the table does not hold is renamed to the spelling it does
    // hold, which also drops the stored GROUP BY. Any other unknown column makes the query not OK.
    boolean queryValid = true;
    DBInfo db = DBInfo.getInstance();
    String tableAlias = null;
    String colName = null;
    int tableNo = -1;
    String tableName = null;
    boolean itdid = false;
    
    // Alias any columns without aliases in the query
    addTableAliasIfRequired();

    for (int i = 1; i < getSelectCols()+1; i++)
      {
	colName = getSelectColName(i);
	tableAlias = getSelectColRef(i);
	if (null != tableAlias)
	  {
	    tableNo = getTableNoFromAlias(tableAlias);
	    // Don't process if part of a subquery
	    if (!isSubQuery(tableNo))
	      {
		tableName = getTableName(tableNo);
		// See if the column exists in the database as well
		if (!db.hasColumn(tableName,colName))
		  {
		    Log.console("DEBUG","Column reference not valid ["+tableName+"."+colName+"]");
		    // Try and see if the DATETIME exists..
		    if (colName.equalsIgnoreCase("DATETIME") && db.hasColumn(tableName,"DATE_TIME"))
		      {
			setSelectColName(i,"DATE_TIME");
			colName = "DATE_TIME";
			Log.console("DEBUG","Changed column Name from ["+tableName+".DATETIME]"+ " TO [" + tableName + ".DATE_TIME]");
			// ONLY DO THIS AS A LAST RESORT - DELETE THE GROUP BY!!!!!
			setGroupBy(null);
			itdid = true;
		      }
		    else
		      {
			if (colName.equalsIgnoreCase("DATE_TIME") && db.hasColumn(tableName,"DATETIME"))
			  {
			    setSelectColName(i,"DATETIME");
			    colName = "DATETIME";
			    Log.console("DEBUG","Changed column Name from ["+tableName+".DATE_TIME]"+ " TO [" + tableName + ".DATETIME]");
			    // ONLY DO THIS AS A LAST RESORT!!!!!
			    setGroupBy(null);
			    itdid = true;
			  }
			else
			  {
			    // The column wasn't found so get out NOW!
			    queryValid = false;
			    break;
			  }
		      }
		  }
	      }
	  }
      }
    // do this anyway!!!!! -  may fix some issues
    if (!checkOrderBy())
      {
	// The order-by check runs whatever the column result.
	Log.console("Setting orderby to null");
	setOrderBy(null);
      }
    return queryValid;
  }

  /**
   * Look at the orderbys in this query - and correct the errors in them or null the entire thing
   */
  public boolean checkOrderBy() {
    // Items without a reference are not checked. An item whose reference matches no table, or
    // matches a subquery table, makes the result false. DATETIME and DATE_TIME are renamed in
    // place, as for select columns.
    boolean orderOk = true;
    DBInfo db = DBInfo.getInstance();

    String tableAlias = null;
    String colName = null;
    int tableNo = -1;
    String tableName = null;

    // Loop through looking for columns that don't exist
    for (int i = 1; i < getOrderByCols()+1; i++)
      {
	tableAlias = getOrderByRef(i);
	colName = getOrderByColumn(i);
	if (null != colName && null != tableAlias)
	  {
	    tableNo = getTableNoFromAlias(tableAlias);

	    if (tableNo > 0 && !isSubQuery(tableNo))
	      {
		tableName = getTableName(tableNo);
		// See if the column exists in the database
		if (!db.hasColumn(tableName,colName))
		  {
		    if (colName.equalsIgnoreCase("DATETIME") && db.hasColumn(tableName,"DATE_TIME"))
		      {
			setOrderByColumn(i,"DATE_TIME");
			colName = "DATE_TIME";
			Log.console("DEBUG","Changed orderby column name from ["+tableName+".DATETIME]"+ " TO [" + tableName + ".DATE_TIME]");
		      }
		    else
		      {
			if (colName.equalsIgnoreCase("DATE_TIME") && db.hasColumn(tableName,"DATETIME"))
			  {
			    setOrderByColumn(i,"DATETIME");
			    colName = "DATETIME";
			    Log.console("DEBUG","Changed orderby column name from ["+tableName+".DATE_TIME]"+ " TO [" + tableName + ".DATETIME]");
			  }
		      }
		  }
	      }
	    else
	      {
		orderOk = false;
		break;
	      }
	  }
      }
    return orderOk;
  }

  /**
   * Look at the conditions in this query - and correct the errors in them or null the entire thing
   */
  public boolean checkConditions() {
    // Works like checkOrderBy for conditions. It returns false as soon as a referenced alias
    // matches no table or matches a subquery table.
    boolean ok = true;
    DBInfo db = DBInfo.getInstance();

    String tableAlias = null;
    String colName = null;
    int tableNo = -1;
    String tableName = null;

    for (int type = 0;type <= getTableCount();type++)
      {
	// Loop through looking for columns that don't exist
	for (int i = 1; i <= getConditionsCount(0); i++)
	  {
	    for (int side = 0;side <= 1;side++)
	      {
		tableAlias = getConditionAlias(type,i,side);
		colName = getConditionColumn(type,i,side);
		if (null != colName && null != tableAlias)
		  {
		    tableNo = getTableNoFromAlias(tableAlias);
		    if (tableNo > 0 && !isSubQuery(tableNo))
		      {
			tableName = getTableName(tableNo);
			// See if the column exists in the database
			if (!db.hasColumn(tableName,colName))
			  {
			    if (colName.equalsIgnoreCase("DATETIME") && db.hasColumn(tableName,"DATE_TIME"))
			      {
				setConditionColumn(type,i,side,"DATE_TIME");
				colName = "DATE_TIME";
				Log.console("DEBUG","Changed condition column name from ["+tableName+".DATETIME]"+ " TO [" + tableName + ".DATE_TIME]");
			      }
			    else
			      {
				if (colName.equalsIgnoreCase("DATE_TIME") && db.hasColumn(tableName,"DATETIME"))
				  {
				    setConditionColumn(type,i,side,"DATETIME");
				    colName = "DATETIME";
				    Log.console("DEBUG","Changed condition column name from ["+tableName+".DATE_TIME]"+ " TO [" + tableName + ".DATETIME]");
				  }
			      }
			  }
		      }
		    else
		      {
			return false;
		      }
		  }
	      }
	  }
      }
    return ok;
  }

  public boolean isSubQuery(int tableNo) {
    // setFrom reads the cut-out subquery "SUBQUERY.n alias" as schema SUBQUERY, table name n and
    // the given alias. That schema is therefore the only mark of a subquery, and its table name is
    // a number, not a real table.
    String subQuery = getTableSchema(tableNo);
    if ((null != subQuery) && (subQuery.equals("SUBQUERY")))
      {
	return true;
      }
    else
      {
	return false;
      }
  }

  public int getSelectCols() {
    if (ht.containsKey("selectCols"))
      {
	return ((Integer)ht.get("selectCols")).intValue();
      }
    return 0;
  }

  public void setSelectCols(int selectCols) {
    // Zero is not stored, so the previous count stays. -1 is stored and means "no select list".
    if (0 != selectCols)
      {
	ht.put("selectCols",new Integer(selectCols));
      }
  }

  public int getSelectColFunctions(int selectCol) {
    if (ht.containsKey("selectColFunctions."+selectCol))
      {
	return ((Integer)ht.get("selectColFunctions."+selectCol)).intValue();
      }
    // -1 means the piece was never given a function count.
    return -1;
  }

  public void setSelectColFunctions(int selectCol, int cols) {
      ht.put("selectColFunctions."+selectCol,new Integer(cols));
  }

  /**
   * The count is reset first, so a null or blank WHERE leaves no conditions.
   */
  public void setWhere(String where) {
    // First of all set the conditions count
    setConditionsCount(0,0);
    // If we aren't setting it to null
    if (null!=where && where.trim() != "")
      {
	// Parse out the new condition settings
	parseWhere(where);
      }
  }

  public void setGroupBy(String groupBy) {
    if (null != groupBy)
      {
	ht.put("groupby",groupBy.trim());
      }
    else
      {
	if (ht.containsKey("groupby"))
	  {
	    ht.remove("groupby");
	  }
      }
  }

  public void appendOrderBy(String orderByClause) {
    if (null != orderByClause)
      {
	// An item already contained in the current clause, compared as text ignoring case, is not
	// added again. The clause is passed on with its ORDER BY words, which setOrderBy strips.
	String orderByOld = getOrderBy();
	if (!Tools.isBlankOrNull(orderByOld))
	  {
	    // Check to make sure this ordering clause isn't already included in the existing
	    // clause - if it is..then simply discard it
	    if (orderByOld.toUpperCase().indexOf(orderByClause.toUpperCase()) == -1)
	      {
		setOrderBy(orderByOld+","+orderByClause);
	      }
	  }
	else
	  {
	    setOrderBy("ORDER BY "+orderByClause);
	  }
      }
  }

  public String getSelectConditions() {
    if (ht.containsKey("selConditions"))
      {
	return (String)ht.get("selConditions");
      }
    return null;
  }

  public void setSelectConditions(String selectCondtions) {
    if (null != selectCondtions)
      {
	ht.put("selConditions",selectCondtions.trim());
      }
  }

  public String getLimit() {
    if (ht.containsKey("limit"))
      {
	return (String)ht.get("limit");
      }
    return null;
  }

  public void setLimit(String limit) {
    if (null != limit)
      {
	ht.put("limit",limit);
      }
  }

  public String getInto() {
    if (ht.containsKey("into"))
      {
	return (String)ht.get("into");
      }
    return null;
  }

  public void setInto(String into) {
    if (null != into)
      {
	ht.put("into",into.trim());
      }
  }

  public String getHaving() {
    if (ht.containsKey("having"))
      {
	return (String)ht.get("having");
      }
    return null;
  }

  public void setHaving(String having) {
    if (null != having)
      {
	ht.put("having",having.trim());
      }
  }

  //**************************************************
  // Static Methods
  //**************************************************

  /**
   * Gets the query_font_size for the query
   * @param queryNo the query number
   * @return int returns the font_size value found for the query number passed
   */
  public static int getQueryFontSize(int queryNo) {
    int fontsize = DB.getInt("FONTSIZE","SELECT FONTSIZE FROM "+DBInfo.getInstance().getSchema("QUERY")+".QUERY WHERE QUERYKEY ="+queryNo);
    return fontsize;
  }

  public static String getQueryAuth(int queryNo) {
    // Defaults to N when no authority is found
    String auth = DB.getString("AUTHORITY","SELECT AUTHORITY FROM "+DBInfo.getInstance().getSchema("QUERY")+".QUERY WHERE QUERYKEY ="+queryNo);
    if (null == auth)
      {
	auth="N";
      }
    return auth;
  }

  public static String getQueryName(int queryNo) {
    String name = DB.getString("NAME","SELECT NAME FROM "+DBInfo.getInstance().getSchema("QUERY")+".QUERY WHERE QUERYKEY ="+queryNo);
    return name;
  }

  /**
   * Attempts to resolve the name of a query searching the resourcebundle for the given locale
   */
  public static String getQueryName(int queryNo, Locale locale) {
    String name = DB.getString("NAME","SELECT NAME FROM "+DBInfo.getInstance().getSchema("QUERY")+".QUERY WHERE QUERYKEY ="+queryNo);
    if ((null != name) && (name.indexOf(" ") == -1) && (!name.equals("")))
      {
	// just assume that...1 word only is a resource bundle reference
	// so resolve the reference for the current locale
	name = Props.getInstance().getResource(name,locale,false);
      }
    return name;
  }

  public static String getQueryDescription(int queryNo) {
    String description = DB.getString("DESCRIPTION","SELECT DESCRIPTION FROM "+DBInfo.getInstance().getSchema("QUERY")+".QUERY WHERE QUERYKEY ="+queryNo);
    return description;
  }

  /**
   * Attempts to resolve the description of a query searching the resourcebundle for the given locale
   */
  public static String getQueryDescription(int queryNo, Locale locale) {
    String description = DB.getString("DESCRIPTION","SELECT DESCRIPTION FROM "+DBInfo.getInstance().getSchema("QUERY")+".QUERY WHERE QUERYKEY ="+queryNo);
    if ((null != description) && (description.indexOf(" ") == -1) && (!description.equals("")))
      {
	// just assume that. . . 1 word only is a resource bundle reference.
	  // so resolve the reference for the current locale
	description = Props.getInstance().getResource(description,locale,false);
      }
    return description;
  }

  public static String getCustomQueryName(int queryNo) {
    String name = DB.getString("NAME","SELECT NAME FROM "+DBInfo.getInstance().getSchema("CUSTOM_QUERY")+".CUSTOM_QUERY WHERE CUSTOM_QUERYKEY ="+queryNo);
    return name;
  }

  public static int getQueryKey(String queryName) {
    // Escape single quotes so the name can't break out of the SQL literal
    int queryKey = DB.getInt("QUERYKEY","SELECT QUERYKEY FROM "+DBInfo.getInstance().getSchema("QUERY")+".QUERY WHERE UPPER(NAME) ='"+queryName.toUpperCase().replace("'","''")+"'");
    return queryKey;
  }

  public static String getQueryAuth(String queryName) {
    // Escape single quotes so the name can't break out of the SQL literal
    String queryKey = DB.getString("AUTHORITY","SELECT AUTHORITY FROM "+DBInfo.getInstance().getSchema("QUERY")+".QUERY WHERE UPPER(NAME) ='"+queryName.toUpperCase().replace("'","''")+"'");
    return queryKey;
  }

  /**
  * run an SQL query that is passed. Returns a result table in all senarios.
  * In an error situation it will return the sql as the column header
  * and the Keyword Error: followed by the error there is no defined way to 
  * determine if its actually an error ro m the resultset. 
  */
  public static ResultTable runQuery(String queryString) {
    // Run the query passed
    ResultSet rset = null;
    Statement stmt = null;
    Connection conn = null;
    // The result table to return
    ResultTable rTable = null;

    // Ensure that the select statement passed IS select 
    if (queryString != null)
      {
	if (queryString.trim().toUpperCase().startsWith("SELECT "))
	  {
	    // Every ~ becomes a double quote, then DBInfo resolves the schema markers before the SQL
	    // runs.
	    queryString=queryString.replace('~','"');
	    queryString = DBInfo.getInstance().resolveSchemas(queryString);
	    try
	      {
		conn = DB.getConnection();
		// When no connection is returned, rTable stays null and null is returned.
		if (null != conn)
		  {
		    stmt = conn.createStatement();
		    rset = stmt.executeQuery(queryString);
		    rTable = new ResultTable(rset,queryString);
		    rTable.setReturnCode(0);
		  }
	      
	      }
	    catch (SQLException exe)
	      {
		Log.console("ERROR","Running SQL["+queryString+"] caused error ["+exe.getMessage()+"]");
		// A failure still returns a table, with return code 1 and the message stored through
		// setError.
		rTable = ResultTable.getResultTable("Error returned from running SQL",exe.getMessage()+" - ["+queryString+"]");
		rTable.setReturnCode(1);
		rTable.setError("Error running sql["+exe.getMessage()+"]");
	      }
	    finally
	      {
		// The finally block closes the result set, statement and connection on both the success
		// and the error path.
		DB.CloseRS(rset);
		DB.CloseStmt(stmt);
		DB.CloseConn(conn);
	      }
	  }
	else 
	  {
	    Log.console("ERROR","SQL being run is not a SELECT type query ["+queryString+"]");
	    // The result table to return
	    rTable = ResultTable.getResultTable("SQL being run is not a SELECT type query","["+queryString+"]");
	    rTable.setError("SQL being run is not a SELECT type query");
	    rTable.setReturnCode(1);
	  }
      }
    else
      {
	Log.console("ERROR","SQL is null");
	rTable = ResultTable.getResultTable("Query to run was null","null");
	rTable.setError("SQL passed is null");
	rTable.setReturnCode(1);
      }
    // return the Resulttable
    return rTable;
  }

  /**
  * run an SQL query that is passed. Returns a result table in all senarios.
  * In an error situation it will return the sql as the column header (only for
  * users with A authority) and the Keyword Error: followed by the error there is no defined way to 
  * determine if its actually an error ro m the resultset. 
  */
  public static ResultTable runQuery(String queryString, String userKey) {
    // Run the query passed
    ResultSet rset = null;
    Statement stmt = null;
    Connection conn = null;
    // The result table to return
    ResultTable rTable = null;

    // Ensure that the select statement passed IS select 
    if (queryString != null)
      {
	if (queryString.trim().toUpperCase().startsWith("SELECT "))
	  {
	    queryString=queryString.replace('~','"');
	    queryString = DBInfo.getInstance().resolveSchemas(queryString);
	    try
	      {
		conn = DB.getConnection();
		stmt = conn.createStatement();
		rset = stmt.executeQuery(queryString);
		rTable = new ResultTable(rset,queryString);
		rTable.setReturnCode(0);
	      
	      }
	    catch (SQLException exe) 
	      {
		Log.console("ERROR","Running SQL["+queryString+"] caused error ["+exe.getMessage()+"]");
		// The failing SQL text is shown only to users with authority A; others get a plain
		// "Error".
		if (User.checkAuth(userKey,"A"))
		  {
		    rTable = ResultTable.getResultTable("SQL",queryString);
		  }
		else
		  {
		    rTable = ResultTable.getResultTable("Error","Error");
		  }
		rTable.setError("Error running sql["+exe.getMessage()+"]");
		rTable.setReturnCode(1);
	      }
	    finally
	      {
		DB.CloseRS(rset);
		DB.CloseStmt(stmt);
		DB.CloseConn(conn);
	      }
	  } // end starts with select
	else 
	  {
	    // The result table to return
	    rTable = ResultTable.getResultTable("SQL being run is not a SELECT type query","["+queryString+"]");
	    rTable.setReturnCode(1);
	    rTable.setError("SQL being run is not a SELECT type query");
	  }
      }
    else
      {
	Log.console("ERROR","SQL is null");
	rTable = ResultTable.getResultTable("Query to run was null","null");
	rTable.setError("SQL passed is null");
	rTable.setReturnCode(1);
      }
    // return the Resulttable
    return rTable;
  }

  public static ResultTable runQuery(int queryNo) {
    return runQuery(getSQL(queryNo));
  }

  public static ResultTable runQueryFromProperty(String property) {
    int queryNo = -1;
    if (Props.getInstance().hasProperty(property))
      {
	queryNo = Props.getInstance().getIntProperty(property);
	return runQuery(queryNo);
      }
    else
      {
	// null when the property is not set.
	return null;
      }
  }

  public static ResultTable runQueryByName(String queryName) {
    return runQuery(getSQL(queryName));
  }

  public static String getSQL(int key) {

    // The SQL query to return
    String qry = null;

    // The SQL_DATA column is read when the QUERY table has it, otherwise SQL. String, CLOB and
    // other column types each need their own read.
    String column = "SQL";
    DBInfo db = DBInfo.getInstance();
    if (db.hasColumn("QUERY","SQL_DATA"))
      {
	column = "SQL_DATA";
      }

    // The statement to get the query
    String retrieve = "SELECT "+column+" FROM $#SCHEMA.QUERY WHERE QUERYKEY ="+key;

    // We may need to do a funny thing here and deal with the column as a string or abd as a clob

    // See if its a string or not...and do something accordingly
    if (db.isString("QUERY",column))
      {
	qry = DB.getString(column,retrieve);
      }
    else
      {
	// See if its a clob or something else and do as appropriate
	if (DBInfo.getInstance().isClob("QUERY",column))
	  {
	    qry = DB.getClobString(column,retrieve);	
	  }
	else
	  {
	    qry = DB.getAsString(column,retrieve);
	  }
      }
    if (null != qry)
      {
	// Resolve any schema attributes that haven't been
	// set up OK within the queries from this module
	qry = db.resolveSchemas(qry);
	// To remain consistent across the databases - allow + to concat strings on MS SQL Server as well
	if (db.isMicrosoftSQLServer() && qry.indexOf("|") != -1)
	  {
	    qry = qry.replace('|','+');
	  }
	// Also allow us to refer to a catch all DATETIME column and state that all date_time columns should really be DATE_TIME
	if (qry.toUpperCase().indexOf("DATE_TIME") != -1 ||
	    qry.toUpperCase().indexOf("DATETIME") != -1)
	  {
	    // Statements mentioning DATETIME or DATE_TIME are parsed and rebuilt so those names match
	    // the tables. The stored text is kept when the rebuild returns null.
	    String rebuilt = new Query(qry).getSQL(false);
	    if (null != rebuilt)
	      {
		qry = rebuilt;
	      }
	  }
      }
    return qry;
  }

  public static String getSQLFromProperty(String propName) {
    int key = Props.getInstance().getIntProperty(propName);
    return getSQL(key);
  }

  public static String getSQL(String name) {
    return getSQL(getQueryKey(name));
  }

  /**
   * @return the tables used by the query, excluding subqueries
   */
  public SortedSet getTables() {
    // Temporary instances
    SortedSet list = Collections.synchronizedSortedSet(new TreeSet());
    String tableName = null;
    for (int i = 1; i < getTableCount()+1; i++)
    {
        // Subquery entries are left out, since their table name is a subquery number.
        if (!"SUBQUERY".equalsIgnoreCase(getTableSchema(i)))
            list.add((String) getTableName(i));
    }
    return list;
  }

  public SortedSet getColumns() {
    // Temporary instances
    SortedSet list = Collections.synchronizedSortedSet(new TreeSet());
    String columnName = null;
    for (int i = 1; i < getSelectCols()+1; i++)
      {
	columnName = getSelectColName(i);
	list.add(columnName);
      }
    return list;
  }

  /**
  * Returns a list of tables not in the current query
  */
   public SortedSet getUnlinkedTables() {
     // Temporary instances
     SortedSet list = Collections.synchronizedSortedSet(new TreeSet());
     DBInfo db = DBInfo.getInstance();
     String tableName = null;

     // Loop ONLY through the available tables
     for (int i = 0; i < db.getTableCount(); i++)
       {
	 // DBInfo numbers its tables from 0, unlike the 1-based table numbers of the query.
	 tableName = db.getTableName(i);
	 if (!this.containsTable(tableName))
	   {
	     list.add(tableName);
	   }
       }
     return list;
   }

  /**
  * Returns a list of tables not in the current query that are join
  * compatible
  */
   public SortedSet getCompatibleUnlinkedTables() {
     // Temporary instances
     SortedSet list = Collections.synchronizedSortedSet(new TreeSet());
     DBInfo db = DBInfo.getInstance();
     String tableName = null;

     // Loop ONLY through the available tables
     for (int i = 0; i < db.getTableCount(); i++)
       {
	 tableName = db.getTableName(i);
	 // A table is compatible when a column ending in KEY in some query table also exists in it.
	 if (!this.containsTable(tableName) && this.isCompatibleTableFromAllColumns(i))
	   {	
	     list.add(tableName);
	   }
       }
     return list;
   }

  /**
  * Returns whether or not the table is compatible or not (i.e. contains a common key)
  */
   public boolean isCompatibleTable(int tableNo) {
     String colname = null;
     boolean isCompatible = false;
     DBInfo db = DBInfo.getInstance();
     // First look at the columns in the query and determine if there are any keys in them
     int end = getSelectCols()+1;
     // Only select column names ending in KEY count here.
     for (int x=1; x < end;x++)
       {
	 colname = getSelectColName(x);
	 if (null != colname &&
	     colname.toUpperCase().endsWith("KEY") &&
	     db.hasColumn(tableNo,colname))
	   {
	     isCompatible = true;
	     break;
	   }
       }
     return isCompatible;
   }

   /**
    * Returns whether or not the table is compatible or not. Searches through all columns in the query tables for
    * keys. If the tableNo passed has a common key then it is judged as true
    */
   public boolean isCompatibleTableFromAllColumns(int tableNo) {
     String colname = null;
     boolean isCompatible = false;
     DBInfo db = DBInfo.getInstance();
       {
	 for (int t=1; t < getTableCount()+1;t++)
	   {
	     // for every Table in the current tables check the keys of this table...against our table no
	     String tableName = getTableName(t);
		
	     // All all the columns in this TABLE!!!!!
	     for (int i=0;i< db.getColumnCount(tableName);i++)
	       {
		 // If the column has KEY at its end it may well be a foreign key to the query table! - check if we can modify the
		 // query based around this column on the original table!!
		 String columnName = db.getColumnName(db.getTableNo(tableName),i);
		 if (null != columnName &&
		     columnName.toUpperCase().endsWith("KEY") &&
		     db.hasColumn(tableNo,columnName))
		   {
		     isCompatible = true;
		     return isCompatible;
		   }
	       }
	   }
       }
     return isCompatible;
   }

   public SortedSet getUnlinkedColumnsFromTable(String tableName) {
     // Temporary instances
     SortedSet list = Collections.synchronizedSortedSet(new TreeSet());
     DBInfo db = DBInfo.getInstance();
     int tableNo = db.getTableNo(tableName);
     String columnName = null;
     // Loop through all selected columns and look for the table name as well
     for (int i = 0; i < db.getColumnCount(tableName); i++)
       {
	 columnName = db.getColumnName(tableNo,i);
	 if (!this.containsColumn(tableName,columnName))
	   {
	     list.add(tableName+"."+columnName);
	   }
       }
     return list;
   }

  /**
  * Returns a list of column / table names that are not in the existing query
  * but could be added on the image of a key. So cycle through each of the 
  * tables and for each one holding a key of the query
  * add any of its columns not already selected
  */
   public Set getUnlinkedColumnsFromAllTables() {
     // Temporary instances
     SortedSet list = Collections.synchronizedSortedSet(new TreeSet());
     DBInfo db = DBInfo.getInstance();
     String tableName = null;
     String keyColumn = null;
     String columnName = null;
     int tableNo = -1;
     Iterator iter = null;

     // A new query offers every column of every table. Otherwise only tables sharing a KEY or ID
     // column with the query tables are offered, minus the columns already selected.
     if (isNewQuery())
       {
	 for (int t = 0; t < db.getTableCount(); t++)
	   {
	     tableName = db.getTableName(t);

	     // All all the columns in this TABLE!!!!!
	     for (int i = 0; i< db.getColumnCount(tableName);i++)
	       {
		 columnName = db.getColumnName(t,i);
		 list.add(tableName+"."+columnName);
	       }
	   }
       }
     else
       {
	 Set keys = getKeyColumns();

	 // Loop through all the tables available and add those which have keys on them
	 for (int t = 0; t < db.getTableCount(); t++)
	   {
	     tableName = db.getTableName(t);
	     iter = keys.iterator();
	     
	     // Loop through the keys until one we can associate to this table is found, if
	     // there is a key that corresponds to that column in the table...add it 
	     // THEN break and go look at the next table to see if it has a new key
	     while (iter.hasNext())
	       {
		 keyColumn = (String)iter.next();

		 if (db.hasColumn(tableName,keyColumn))
		   {
		     // As we have found a key that references this table
		     // put all the columns in this table into the list
		     for (int i = 0; i < db.getColumnCount(tableName);i++)
		       {
			 columnName = db.getColumnName(t,i);

			 // Not a current col in the select..so add it to the list of possible selects
			 if (!this.containsColumn(tableName,columnName))
			   {
			     list.add(tableName+"."+columnName);
			   }
		       }
		     // One shared key is enough, so the key loop stops at the first.
		     break;
		   }
	       }
	   } // Table has key loop
       }

     return list;
   }

  /**
  * Returns a list of column / table names that are not in the existing query
  */
   public SortedSet getUnlinkedColumns() {
     // Temporary instances
     SortedSet list = Collections.synchronizedSortedSet(new TreeSet());
     DBInfo db = DBInfo.getInstance();
     String tableName = null;
     String columnName = null;
     // Loop through all selected columns and look for the table name as well
     for (int t= 1; t < getTableCount()+1; t++)
       {
	 tableName = getTableName(t);

	 for (int i = 0; i < db.getColumnCount(tableName); i++)
	   {
	     columnName = db.getColumnName(db.getTableNo(tableName),i);
	     if (!this.containsColumn(tableName,columnName))
	       {
		 list.add(tableName+"."+columnName);
	       }
	   }
       }
     return list;
   }

  /**
  * Returns whether or not the table contains the column specified
  */
  public boolean containsColumn(String tableName, String colName) {
    // A column matches only when its reference resolves to tableName. A bare reference resolves
    // only in a single-table query.
    boolean contains = false;
    if (null != colName)
      {
	// Loop through all selected columns and look for the table name as well
	for (int i=1; i < getSelectCols()+1; i++)
	  {
	    // Only look for columns referenced for this table!
	    if (colName.equalsIgnoreCase(getSelectColName(i)) &&
		tableName.equalsIgnoreCase(getTableNameFromAlias(getSelectColRef(i))))
	      {
		contains = true;
		break;
	      }
	  }
      }
    return contains;
  }

  /**
  * Returns whether or not the selects contain the Column Name give as a table has been found
  * containing that column. So find a table with the column name then return true. 
  */
  public boolean containsKey(String colname) {
    boolean tableContains = false;
    String tableName = null;
    DBInfo db = DBInfo.getInstance();
 
    // Loop through the tables looking to find the column passed in the current query
    for (int t = 1; t < getTableCount(); t++)
      {
	tableName = getTableName(t);
	if (db.hasColumn(tableName,colname))
	  {
	    tableContains = true;
	    break;
	  }
      } 
    return tableContains;
  }

  /**
  * Returns whether or not the user requested column exists in the selected columns 
  * NOT WEATHER IT CAN BE USED IN A QUERY WITHOUT TOO MUCH TROUBLE OR NOT
  */
  public boolean containsColumn(String col) {
    // Loop through all selected columns and look for the table name as well
    boolean contains = false;
    if (null != col)
      {
	for (int i=1; i < getSelectCols()+1; i++)
	  {
	    // Only look for columns referenced for this table!
	    if (col.equalsIgnoreCase(getSelectColName(i)))
	      {
		contains = true;
		break;
	      }
	  }
      }
    return contains;
  }

  /**
  * Returns whether or not the user requested columns exists in the tables in the query
  */
  public boolean containsColumnInQueryTables(String col) {
    // Loop through all tables for this new query looking for the column
    boolean contains = false;
    // Searches the DBInfo columns of the query's tables, not the select list.
    DBInfo db = DBInfo.getInstance();
    if (null != col)
      {
	for (int t=1; t<getTableCount()+1; t++)
	  {
	    // Only get the information for the columns currently associated to the tables in the query
	    int tableNo = db.getTableNo(getTableName(t));
	    for (int i=0; i<db.getColumnCount(tableNo); i++)
	      {
		if (col.equalsIgnoreCase(db.getColumnName(tableNo,i)))
		  {
		    contains = true;
		    return contains;
		  }
	      }
	  }
      }
    return contains;
  }

  /**
  * Returns whether or not the user requested tables exists in the current query
  */
  public boolean containsTable(String tablename) {
    boolean contains = false;
    for (int i=1; i < getTableCount()+1; i++)
      {
	if (tablename.equalsIgnoreCase(getTableName(i)))
	  {
	    contains = true;
	    break;
	  }
      }
    return contains;
  }

  /**
   * Returns the actual tablename instead of the alias passed
   * @param tableAlias alias set up on the tablename in the query
   * @return String the tablename not the alias
   */
  public String getTableNameFromAlias(String tableAlias) {
    // A null alias stands for a bare column, which resolves only when the query has one table.
    // Aliases match ignoring case, and the first match wins.
    String tableRealName = null;
    if (null != tableAlias)
      {
	for (int x=1; x < getTableCount()+1; x++)
	  {
	    if (tableAlias.equalsIgnoreCase(getTableAlias(x)))
	      {
		tableRealName = getTableName(x);
		break;
	      }
	  }
      }
    else
      {
	// If there is only 1 table then use as table in current statemnet
	if (getTableCount()==1)
	  {
	    tableRealName = getTableName(1);
	  }
	else
	  {
	    // Otherwise ensure non can be used as a reference
	    tableRealName = null;
	  }
      }
    return tableRealName;
  }

  /**
   * Returns the schema of the table with the alias passed
   * @param tableAlias alias set up on the tablename in the query
   * @return String the schema of the table
   */
  public String getTableSchemaFromAlias(String tableAlias) {
    String schema = null;
    if (null != tableAlias)
      {
	for (int x=1; x < getTableCount()+1; x++)
	  {
	    if (tableAlias.equalsIgnoreCase(getTableAlias(x)))
	      {
		schema = getTableSchema(x);
		break;
	      }
	  }
      }
    else
      {
	// If there is only 1 table then use as table in current statemnet
	if (getTableCount()==1)
	  {
	    schema = getTableSchema(1);
	  }
	else
	  {
	    // Otherwise ensure no can be used as a reference
	    schema = null;
	  }
      }

    return schema;
  }

  /**
   * Returns the table no instead of the alias passed
   * @param String tableAlias - the alias set up on the tablename in the query
   * @return int the table number
   */
  public int getTableNoFromAlias(String tableAlias) {
    int tableNo = -1;
    if (null != tableAlias)
      {
	for (int x=1; x < getTableCount()+1; x++)
	  {
	    if (tableAlias.equalsIgnoreCase(getTableAlias(x)))
	      {
		tableNo = x;
		break;
	      }
	  }
      }
    else
      {
	// If there is only 1 table then use as table in current statemnet
	if (getTableCount()==1)
	  {
	    tableNo = 1;
	  }
	else
	  {
	    // Otherwise ensure non can be used as a reference
	    tableNo = -1;
	  }
      }
    return tableNo;
  }

  public static String replaceMathsVariablesInSQLOLD(String sql) {
    // Handles only the first $#TS in the text.
    int start = -1;
    long millis = -1;
    Long no = null;
    String operator = null;
    String periodString = null;
    int endString = -1;

    // Try and see if a time serial $#TS can be found
    start = sql.toUpperCase().indexOf("$#TS");
    if (start != -1)
      {
	// If we find a $#TS then see if there is a MINS or DAYS or
	// HOURS or WEEKS or MONTHS or YEARS
	periodString = Tools.getFirstOccurance(sql,"MINS~MIN~HOURS~HOUR~DAYS~DAY~WEEKS~WEEK~MONTHS~MONTH~YEARS~YEAR",start);
	if (null != periodString) 
	  {
	    if (periodString.equalsIgnoreCase("MIN") || periodString.equalsIgnoreCase("MINS"))
	      {
		millis = 1000*60;
	      }
	    else
	      {
		if (periodString.equalsIgnoreCase("HOUR") || periodString.equalsIgnoreCase("HOURS"))
		  {
		    millis = 1000*60*60;
		  }
		else
		  {
		    if (periodString.equalsIgnoreCase("DAY") || periodString.equalsIgnoreCase("DAYS"))
		      {
			millis = 1000*60*60*24;
		      }
		    else
		      {
			if (periodString.equalsIgnoreCase("WEEK") || periodString.equalsIgnoreCase("WEEKS"))
			  {
			    millis = 1000*60*60*24*7;
			  }
			else
			  {
			    if (periodString.equalsIgnoreCase("MONTH") || periodString.equalsIgnoreCase("MONTHS"))
			      {
				// MONTH and YEAR use long arithmetic (4L, 365L) because their millisecond counts
				// pass the int range: a month of 4 weeks is 2 419 200 000 ms. A week, 604 800 000
				// ms, still fits in an int.
				millis = 4L*7*24*60*60*1000;
			      }
			    else
			      {
				if (periodString.equalsIgnoreCase("YEAR") || periodString.equalsIgnoreCase("YEARS"))
				  {
				    millis = 365L*24*60*60*1000;
				  }
				else
				  {
				    Log.console("ERROR","Unrecognised periodString");
				  }
			      }
			  }
		      }
		  }
	      }
	    // Now the periodstring has been found the next job is to scoop
	    // out the number of minutes/days/hours/weeks/months that we need to
	    // go back/forward in time from the current timestamp
	    endString = sql.toUpperCase().indexOf(periodString,start) + periodString.length();
	    String timeChunk = sql.substring(start,endString);
	    // Now see whether the time stamp is in the past or future ( - or + )
	    operator = null;
	    if (null != timeChunk)
	      {
		if (timeChunk.indexOf("-") != -1)
		  {
		    operator = "-";
		  }
		else
		  {
		    if (timeChunk.indexOf("+") != -1) 
		      {
			operator = "+";
		      }
		  }
	      }
	    // Carry on if we have an operator
	    if (null != operator)
	      {
		// Try and get the number out
		String no_min = timeChunk.substring(timeChunk.indexOf(operator)+1,timeChunk.indexOf(periodString)).trim();
		if (no_min != null)
		  {
		    no = Long.valueOf(no_min);
		  }
	      }
	    // Now there is a valid no!!
	    if (null != no)
	      {
		long timestamp = 1;
		long period = no.longValue() * millis;
		if (operator.equals("-"))
		  {
		    // Subtract value from current date time and insert into string
		    timestamp = System.currentTimeMillis() - period;
		  }
		if (operator.equals("+"))
		  {
		    // Add value from current date time and insert into string
		    timestamp = System.currentTimeMillis() + period;
		  }
		// Now build up the sub string
		sql = Tools.replaceSubStr(sql,timeChunk,(new Timestamp(timestamp).toString()),true);
	      }
	  }
	else
	  {
	    sql = Tools.replaceSubStr(sql,"$#TS",(new Timestamp(System.currentTimeMillis()).toString()),true,false);
	  }
      }
    return sql;
  }

  /**
   * Replaces each $#TS [+|- amount period] in the SQL with the resulting timestamp.
   * Months are taken as 4 weeks and years as 365 days.
   */
  public static String replaceMathsVariablesInSQL(String sql) {
    // Loop round until it ends
    boolean againSearch = true;
    // The starting postion of the timestamp
    int timestampPos = -1;
    // The current position of the loop
    int curPos = 0;
    // The type of period which has been outlined by the +/-
    int periodType = -1;
    // Amount of period the timestamp is being added or subtracted by
    String amount = "";
    // Number of milis that amount has to be added or subtracted by
    long milis = -1;

    // initial set to se the type of operation being made in the +/-
    char operation = '+';

    // The numeric chars
    String digits = "0123456789";

    String timestamp = null;

    // Find each $#TS in turn and work out the time it refers to from the +/-, the amount and the period after it
    do
      {
	// Each pass finds the first remaining $#TS. After a replacement the search restarts from 0,
	// which works because the inserted timestamp holds no $#TS. "$#TS - 2 DAYS" becomes the time 2
	// × 86 400 000 = 172 800 000 ms before now, in Timestamp.toString form.
	timestampPos = sql.toUpperCase().indexOf("$#TS",curPos);
	if (timestampPos != -1)
	  {
	    // Move the currentPosition up to the character after the $#TS
	    curPos = timestampPos + "$#TS".length();

	    // Ok - a timeStamp has been found so get rid of whitespace in the sql string
	    boolean leadingspaces = true;
	    do
	      {
		// Only the space character is skipped here, not tabs.
		if (curPos < sql.length() && sql.charAt(curPos) == ' ')
		  {
		    curPos++;
		    if (curPos >= sql.length())
		      {
			Log.console("DEBUG", "CurPos too high");
			// If the text ends inside these spaces, it is returned unchanged, with this $#TS still
			// in it.
			return sql;
		      }
		  }
		else
		  {
		    leadingspaces = false;
		  }
	      }
	    while(leadingspaces);

	    // Get the type of operation required for the timestamp
	    operation = (curPos < sql.length()) ? sql.charAt(curPos) : ' ';
	      
	    // If were are anything other than a - or a +
	    // then we need to get out
	    if (operation != '+' && operation != '-')
	      {
		Log.console("DEBUG","No valid function found...just replace the $#TS..a valid follow on is not valid.");
		// Without a following + or -, $#TS alone becomes the current time and what follows is left
		// as it is.
		sql = sql.substring(0,timestampPos)+(new Timestamp(System.currentTimeMillis())) +sql.substring(timestampPos+"$#TS".length());
		// Search again for the current timestamp
		curPos = 0;
	      }
	    else
	      {
		// Move the cursor up to the first character
		curPos++;
		if (curPos >= sql.length())
		  {
		    Log.console("DEBUG", "CurPos too high");
		    return sql;
		  }
		    
		// Get rid of any more leading whit espace
		leadingspaces = true;
		do
		  {
		    if (sql.charAt(curPos) == ' ')
		      {
			curPos++;
			if (curPos >= sql.length())
			  {
			    return sql;
			  }
		      }
		    else
		      {
			leadingspaces = false;
		      }
		  }
		while(leadingspaces);

		// Ok everything should be lined up now...there shouldn't be any whitespace now and we should be ready to cook
		amount = "";
		boolean findnumberoffset = true;
		// Loop round till we find a non numeric character - not from digits array
		do
		  {
		    // Digits are collected up to the first non-digit. With no digits, $#TS alone is
		    // replaced by the current time.
		    if (digits.indexOf(sql.charAt(curPos)) == -1)
		      {
			findnumberoffset = false;
			// look after the amount value
			if (!Tools.isBlankOrNull(amount)) 
			  {
			    // Find the period after the number to work out whether
			    // its days hours weeks or whatever!
			    long offset = Long.valueOf(amount).longValue();
			    int identifierPos = curPos;

			    String identifier = Tools.getFirstStartStringFromList(sql,"MINS~MIN~HOURS~HOUR~DAYS~DAY~WEEKS~WEEK~MONTHS~MONTH~YEARS~YEAR",curPos);
			    // With no period word the amount is taken as milliseconds, and only $#TS, the sign
			    // and the digits are replaced.
			    if (null != identifier)
			      {
				identifierPos = curPos + identifier.length();
				if (identifier.equalsIgnoreCase("MIN") || identifier.equalsIgnoreCase("MINS"))
				  {
				    // offset is a long, so these products stay exact. One year is 365 × 86 400 000
				    // = 31 536 000 000 ms, beyond the int range.
				    offset = offset * 1000 * 60;
				  }
				else
				  {
				    if (identifier.equalsIgnoreCase("HOUR") || identifier.equalsIgnoreCase("HOURS"))
				      {
					offset = offset * 1000 * 60 * 60;
				      }
				    else
				      {
					if (identifier.equalsIgnoreCase("DAY") || identifier.equalsIgnoreCase("DAYS"))
					  {
					    offset = offset * 1000 * 60 * 60 * 24;
					  }
					else
					  {
					    if (identifier.equalsIgnoreCase("WEEK") || identifier.equalsIgnoreCase("WEEKS"))
					      {
						offset = offset * 1000 * 60 * 60 * 24 * 7;
					      }
					    else
					      {
						if (identifier.equalsIgnoreCase("MONTH") || identifier.equalsIgnoreCase("MONTHS"))
						  {
						    // Lets assume a month is 4 weeks for the time being
						    offset = offset * 1000 * 60 * 60 * 24 * 7 * 4;
						  }
						else
						  {
						    //YEARS
						    if (identifier.equalsIgnoreCase("YEAR") || identifier.equalsIgnoreCase("YEARS"))
						      {
							// Assume FULL 365 days!
							offset = offset * 1000 * 60 * 60 * 24 * 365;
						      }
						    else
						      {
							Log.console("ERROR","Unrecognised periodString");
						      }
						  }
					      }
					  }
				      }
				  }
			      }
				  
			    // Work out the timestamp and insert into string
			    long timenow = System.currentTimeMillis();
			    if (operation == '-')
			      {
				offset = timenow - offset;
			      }
			    else if (operation == '+')
			      {
				offset = timenow + offset;
			      }
			    timestamp = (new Timestamp(offset)).toString();
			    // ok now put the timestamp inside the sql in place of the $#TS up to the end of the period
			    sql = Tools.replaceSubStr(sql,sql.substring(timestampPos,identifierPos),timestamp,true);
			  }
			else
			  {
			    Log.console("DEBUG","Never found a numeric value...just replace the $#TS..a valid follow on is not valid.");
			    sql = sql.substring(0,timestampPos)+(new Timestamp(System.currentTimeMillis())) +sql.substring(timestampPos+"$#TS".length());
			  }
			// Do this again to pick up the next timestamp
			curPos = 0;
			timestamp = null;
		      }
		    else
		      {
			// The next characters are part of the number offset of the timestamp
			amount += sql.charAt(curPos);
			curPos++;
			if (curPos >= sql.length())
			  {
			    // When the digits run to the end of the text, nothing more is replaced.
			    return sql;
			  }
		      }
		  }
		while(findnumberoffset);
	      } // check for operation
	  } // end if timestamp has been found
	else
	  {
	    // The string does not contain the time constant again
	    againSearch = false;
	  }
      }
    while(againSearch);
    return sql;
  }

  public boolean isOk() {
    return queryOK;
  }

  public void setOk(boolean isOK) {
    queryOK = isOK;
  }

  public String getOrderByRef(int orderByCol) {
    if (ht.containsKey("orderByRef."+orderByCol))
      {
	return (String)ht.get("orderByRef."+orderByCol);
      }
    return null;
  }

  public void setOrderByRef(int orderByCol, String ref) {
    if (null != ref)
      {
	ht.put("orderByRef."+orderByCol,ref);
      }
    else
      {
	if (ht.containsKey("orderByRef."+orderByCol))
	  {
	    ht.remove("orderByRef."+orderByCol);
	  }
      }
  }

  public String getOrderByColumn(int orderByCol) {
    if (ht.containsKey("orderByName."+orderByCol))
      {
	return (String)ht.get("orderByName."+orderByCol);
      }
    return null;
  }

  public void setOrderByColumn(int orderByCol, String column) {
    if (null != column)
      {
	ht.put("orderByName."+orderByCol,column);
      }
    else
      {
	if (ht.containsKey("orderByName."+orderByCol))
	  {
	    ht.remove("orderByName."+orderByCol);
	  }
      }
  }

  public String getOrderByCondition(int orderByCol) {
    if (ht.containsKey("orderByCondition."+orderByCol))
      {
	return (String)ht.get("orderByCondition."+orderByCol);
      }
    return null;
  }

  public void setOrderByCondition(int orderByCol, String condition) {
    if (null != condition)
      {
	ht.put("orderByCondition."+orderByCol,condition);
      }
    else
      {
	if (ht.containsKey("orderByCondition."+orderByCol))
	  {
	    ht.remove("orderByCondition."+orderByCol);
	  }
      }
  }

  public int getOrderByCols() {
    if (ht.containsKey("orderByCols"))
      {
	return ((Integer)ht.get("orderByCols")).intValue();
      }
    return 0;
  }

  public void setOrderByCols(int noCols) {
    // Zero is not stored, so the previous count stays. -1 is stored and means "no ORDER BY".
    if (0 != noCols)
      {
	ht.put("orderByCols",new Integer(noCols));
      }
  }

  /**
   * Get the name of the query held in the session as the title
   */
  public static String getTitle(HttpSession session) {
    String title = "Query results";
    // "Query results" is returned only when the session holds no query.
    if ((null != session.getAttribute("query")))
      {
	Query query = (Query)session.getAttribute("query");
	title = query.getName();
	query = null;
      }
    return title;
  }


  /**
   * Is the servlet passed in the request a printer friendly version or not?
   */
  public static boolean isPrintable(HttpServletRequest request) {
    boolean printer = false;
    if (request.getParameter("printable") != null)
      {
	// Only the exact value "yes" counts.
	printer = request.getParameter("printable").equals("yes");
      }
    return printer;
  }

  public Set getKeyColumns() {
    // Loop through all tables in the query
    DBInfo db = DBInfo.getInstance();
    // A HashSet, so a key name shared by several tables appears once and its iteration order is
    // not defined.
    Set keys = new HashSet();
    String keyColumn = null;
    int tableNo = -1;

    // Loop through all the tables for the current query looking for columns ending in KEY or ID
    for (int t = 1; t <= getTableCount(); t++)
      {
	tableNo = db.getTableNo(getTableName(t));
	keys.addAll(db.getColumnNamesEndingIn(tableNo,"KEY"));
	keys.addAll(db.getColumnNamesEndingIn(tableNo,"ID"));
      }
    return keys;
  }

  public boolean isNewQuery() {
    return newQuery;
  }

  public void setNewQuery(boolean newQuery) {
    this.newQuery = newQuery;
  }

  public boolean isEditable() {
    return editable;
  }

	/*
	 * @return the results of running the query
	 */
	public ResultTable run() {
		// Builds the SQL without recording a revision.
		return Query.runQuery(this.getSQL(false));
	}

	public String getExecutedSQL() {
	    return executedSQL;
	}

	public void setExecutedSQL(String executedSQL) {
	    this.executedSQL = executedSQL;
	}

 }
