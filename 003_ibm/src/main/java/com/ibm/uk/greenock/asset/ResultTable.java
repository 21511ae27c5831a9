package com.ibm.uk.greenock.asset;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * This class provides the data capturing and storage function for the
 * results of a query. It contains a Hashtable containing all the query
 * data and additional keys for rows, columns, etc, which are as follows: 
 * "rows" -> number of rows
 * "columns" -> number of columns
 * "queryname" -> query name
 * "coltotallength" -> width of column length
 * <br />
 * "colname." -> column name
 * "coltype." -> column type ( see java.sql.Types for types list )
 * "coltypename." -> column type name
 * <br />
 * "action." -> URL/GET/FORM
 * "action2." -> URL/GET/FORM
 * "action3." -> URL/GET/FORM
 * "actionLogo." -> file name
 * "actionLogo2." -> file name
 * "actionLogo3." -> file name
 * "colour." -> colour list
 * "align." -> table alignment definition
 * <br />
 * "summary." -> indicates that a column will show a summary option (check for this then use REPLACES to replace this value with the target column)
 * <br />
 * "popup." -> indicates that a column will show a popup option
 */
public class ResultTable
{

    private Hashtable ht;
    
    /* Return code - 0 unless set otherwise */
    int returnCode;
    
    /* The error message line - set if there is an error */
    String error;
    
	/**
	 * Public constructor for creating ResultTable from a given ResultSet
	 * @param rs - ResultSet for which the ResultTable will be created
	 */
	public ResultTable(ResultSet rs){
	    // Constructor 
	    ht = new Hashtable();
	    this.returnCode = 0;
	    this.error = null;
	    try{
	        // Metadata must be set before data, because setDataContent reads the column count and
	        // the CLOB types from it.
	        ResultSetMetaData resultSetMetaData = rs.getMetaData();
		    this.setTableInfo(resultSetMetaData);
		    this.setDataContent(rs);
	    } catch(SQLException se2) {
			se2.printStackTrace();
			System.err.println(se2.getMessage());
			this.returnCode = 1;
			this.error = se2.getMessage();
		}
	  }
	
	/**
	 * Empty Constructor - need to use the setXXX methods to populate.
	 * <br> The return code is set to 0 automatically and therefore there 
	 * will be no error message.
	 */
	public ResultTable() {
	    // Initiate the object
	    ht = new Hashtable();
	    this.returnCode = 0;
	    this.error = null;
	}
	
	/**
	 * Public constructor for creating ResultTable from a given ResultSet and
	 * a SQL String. The SQL is stored as a possible export option.
	 * The return code is set to 0, or to 1 with an error message when
	 * the result set cannot be read.
	 * @param rs - ResultSet for which the ResultTable will be created
	 * @param sql - SQL String
	 */
	public ResultTable(ResultSet rs, String sql) {
	    // Initiate the object
	    ht = new Hashtable();
	    this.returnCode = 0;
	    if(sql!=null) {
	        // Set when there is SQL to save else ignore
	        this.setSQLInfo(sql);
	    }
	    try {
	        ResultSetMetaData resultSetMetaData = rs.getMetaData();
		    this.setTableInfo(resultSetMetaData);
		    this.setDataContent(rs);
	    } catch(SQLException se2) {
			se2.printStackTrace();
			System.err.println(se2.getMessage());
			this.returnCode = 1;
			this.error = se2.getMessage();
		}
	}
	
    /**
     * Creates a ResultTable holding a single VARCHAR column with a single row.
     * The return code is set to 1.
     * @param columnName
     * @param columnValue
     */
    public static ResultTable getResultTable(String columnName, String columnValue) {
        // Columns and rows are numbered from 1. The cell is stored under "1.1" and the return code
        // is set to 1 to mark this as a message table.
        ResultTable rt = new ResultTable();
        int colCount = 1;
        rt.setColumnCount(colCount);
        rt.setColumnName(colCount, columnName);
        rt.setColumnTypeName(colCount, "VARCHAR");
        rt.setColumnType(colCount, Types.VARCHAR);
        rt.setColumnLabel(colCount,columnName);
        int rowCount = 1;
        rt.setRowCount(rowCount);
        rt.setDataObject(rowCount, colCount, columnValue);
        rt.setReturnCode(1);
        return rt;
    }
    
    /**
     * Method to set the table information - actual data must be set using 
     * the setDataContent method
     * @param rsmd - ResultSetMetaData
     */
	public void setTableInfo(ResultSetMetaData rsmd) {
		try {
	        //Setting up table info
		    //Get number of columns
		    int columns = rsmd.getColumnCount();
		    this.setColumnCount(columns);
			
		    //Get table info
		    for(int i=1;i<columns+1;i++){
		        this.setColumnName(i,rsmd.getColumnName(i));
		        this.setColumnTypeName(i, rsmd.getColumnTypeName(i));
		        this.setColumnType(i, rsmd.getColumnType(i));
		        this.setColumnLabel(i,rsmd.getColumnLabel(i));
		    }			
		} catch(SQLException se2) {
			se2.printStackTrace();
			System.err.println(se2.getMessage());
		}
	}
	
	/**
	 * Method to return the columns focused as a comma separated String
	 * @return String containing comma separated columns representing the focus
	 * of this ResultTable, or built from the query columns which will match the 
	 * query focus
	 */
	public String getFocusString(){
	    StringBuffer buff = new StringBuffer();
		for(int j=1;j<(this.getColumnCount()+1);j++){
		    if(j>1){ 
		        buff.append(","); 
		        }
		    buff.append(this.getColumnName(j));
		}
		// The column list is upper-cased as a whole after joining.
		return buff.toString().toUpperCase();
	}
	
	/**
     * This methods returns an array of integers for the values in a describe column in the rowset that we know are ints. 
     * Return Integer[] containing the int data contained in the column called 'describe' for the selected rows specified.
     * @param describe - the column name describing the data we require
     * @param rowString - String containing the rows we need and can be one of the following formats: <br />
     * - All (for all rows of data) <br />
     * - 1,2,9 (listing for specific rows) <br />
     * - 5 can also be just one row returned
     * @return Integer[] containing all data describeed for the selected rows specified in rowString as ints
     */
	 public Integer[] getSelectedArray(String rowString, String describe) {
	     /*
	      * Method to return an array of integers not a strings
	      */
	     Integer[] arrayToReturn = null;
	     Log.console("DEBUG","Getting "+describe+" data for rows :"+rowString);
	     
	     // Create an array sized to the rows requested
	     if (rowString.equalsIgnoreCase("All") || rowString.indexOf(",")!=-1) {
	         // we know we have multiples
	         if (rowString.equalsIgnoreCase("All")) {
	    	     arrayToReturn = new Integer[this.getRowCount()];
	  	         for(int k=0;k<this.getRowCount();k++) {
	  	             // Row numbers are 1-based while the array is 0-based, hence k+1. Missing or
	  	             // non-integer cells come back as -1 from getInt.
	  	             arrayToReturn[k] = new Integer(getInt(k+1,describe));
	  	         } 
	         } else {
	       	    // Each listed row gets a slot, in the order given; a token that is not a number is
	       	    // skipped. For example, "1, x,3" gives [v1, v3].
	       	    StringTokenizer st = new StringTokenizer(rowString,",");
	       	    int tokenCount = st.countTokens(); 
	       	    arrayToReturn = new Integer[tokenCount];
	       	    int counter = 0;
	           	while (st.hasMoreTokens()) {
	     		    try {
	     		        int row = Integer.valueOf(st.nextToken().trim());
	     		        arrayToReturn[counter] = new Integer(getInt(row,describe));
	     		        counter++;
	     		    } catch (NumberFormatException nfe) {
	     		        Log.console(nfe.getMessage());
	     		    }
	     	    }
	     	    arrayToReturn = Arrays.copyOf(arrayToReturn, counter);
	          }
	     } else {
	    	// they only specified a single Integer
	    	 try {
    			int row = Integer.valueOf(rowString.trim());
    			arrayToReturn = new Integer[1];
    			arrayToReturn[0] = new Integer(getInt(row,describe)); 
	    	 } catch (NumberFormatException nfe) {
     		     Log.console(nfe.getMessage());
     		}
	     }	    
	     return arrayToReturn;
	 }
	    
	/**
	* This methods returns a Set of unique integers for the values in a describe column in the rowset. 
	* 
	* Return Set containing all distinct int data contained in the column called 'describe' for the selected rows specified.
	* @param describe - the column name describing the data we require
	* @param rowString - String containing the rows we need and can be one of the following formats: <br />
	* - All (for all rows of data) <br />
	* - 1,2,9 (listing for specific rows) <br />
	* - 5 can also be just one row returned
	* @return Set containing all distinct int data contained in the column called 'describe' for the selected rows specified from the ResultTable
	*/
	 public Set getSelectedIntegerSet(String rowString, String describe) {
	     /*
	      * Method to return a certain column data for selected rows
	      */
	     Set Returnset = new HashSet();
	     Log.console("DEBUG","Getting "+describe+" data for rows :"+rowString);
	     if(rowString.equalsIgnoreCase("All") || rowString.indexOf(",")!=-1){
	         // we know we have multiples
	         if(rowString.equalsIgnoreCase("All")){
	  	         for(int k=1;k<(this.getRowCount()+1);k++){
	  	             // Duplicates collapse in the Set. Cells that are missing or not integers all
	  	             // add the same -1.
	  	             Returnset.add(new Integer(getInt(k,describe)));
	  	         }
	         }else{
	       	    StringTokenizer st = new StringTokenizer(rowString,",");
	       	    int tokenCount = st.countTokens(); 
	           	while (st.hasMoreTokens()) {
	     		    // The inner loop consumes every token on the first pass of the while, so the
	     		    // outer loop runs once. A token that is not a number throws
	     		    // NumberFormatException to the caller, unlike getSelectedArray.
	     		    for(int j=0;j<tokenCount;j++){
	     			    int row = Integer.valueOf(st.nextToken());
	     			    Returnset.add(new Integer(getInt(row,describe)));    
	     			}
	     	    }
	         }
	     }else{
	    	// they only specified a single integer
	    	int row = Integer.valueOf(rowString);
	    	Returnset.add(new Integer(getInt(row,describe)));
	     }	    
	     return Returnset;
	 }
	    
	   public Set getSelectedStringSet(String rowString, String describe) {
	     /*
	      * Method to return a certain column data for selected rows
	      */
	     Set Returnset = new HashSet();
	     Log.console("DEBUG","Getting "+describe+" data for rows :"+rowString);
		    
		 if(rowString.equalsIgnoreCase("All") || rowString.indexOf(",")!=-1){
	         // we know we have multiples
	     	if(rowString.equalsIgnoreCase("All")){
		  	    for(int k=1; k<(this.getRowCount()+1);k++){
		  	       Returnset.add(getString(k,describe));
		  	    }
	     	}else{
	     	    // List of integers listing required rows
	       	    StringTokenizer st = new StringTokenizer(rowString,",");
	       	    int tokenCount = st.countTokens();
	           	while (st.hasMoreTokens()) {
			       // As with the integer version, all tokens are read in one inner pass. Missing
			       // cells add null to the set.
			       for(int j=0; j<tokenCount;j++){
	     		      int row = Integer.valueOf(st.nextToken()).intValue();
	       	    	  Returnset.add(getString(row,describe));    
	       	       }
		   	   }
	       	}
	    }else{
	    	// they only specified a single integer
	    	int row = Integer.valueOf(rowString).intValue();
	    	Returnset.add(getString(row,describe));
	    }	    
	    return Returnset;
	 }
	    
	/**
	* This methods returns a Set of unique integers for the values in a describe column over all rows
	* Return Set containing all distinct int data contained in the column called 'describe' for all the selected rows specified.
	* @param describe - the column name describing the data we require
	*/
	 public Set getSelectedIntegerSet(String describe) {
	     /*
	      * Method to return a certain column data for all rows
	      */
	     Set Returnset = new HashSet();
	     	for(int k=1;k<(this.getRowCount()+1);k++){
	  	         Returnset.add(new Integer(getInt(k,describe)));
	  	    }  
	     return Returnset;
	 }

	 /**
	  * Method to return the columns focused as a comma separated String
	  * in the format 'Col1','Col2',...'Coln'
	  * @return String containing comma separated quoted columns representing the focus
	  * of this ResultTable, or built from the query columns which will match the 
	  * query focus
	  */
	 public String getQueryFocusString() {
	    StringBuffer buff = new StringBuffer();
		for(int j=1;j<(this.getColumnCount()+1);j++){
		    if(j>1){ 
		        buff.append(","); 
		    }
		    // Each name is passed through Tools.cleanString before quoting and upper-casing.
		    buff.append("'"+Tools.cleanString(this.getColumnName(j))+"'");
		}
		return buff.toString().toUpperCase();
	}
	
	/**
	 * Method to indicate if the results table contains data for a certain field.
	 * @param name - the column name to check for
	 * @return boolean - true if found, otherwise false
	 */
	public boolean containsColumn(String name){
	    // iterate the columns and return true if one matches the name
	    boolean found = false;
	    if(-1!=this.getColIDFromName(name)) found=true;
	    return found;
	}
	
	
	/**
	 * Method to set the total number of columns
	 * @param cols - Integer representing the number of columns in the Results Table
	 */
	public void setColumnCount(int cols) {
		ht.put("columns",new Integer(cols));
	}
	
	/**
	 * Method to set the total number of rows
	 * @param rows - Integer representing the number of rows in the Results Table
	 */
	public void setRowCount(int rows) {
		ht.put("rows",new Integer(rows));
	}
	
	/**
	 * Method to set the SQL information
	 * @param sql - SQL String
	 */
	public void setSQLInfo(String sql) {
	    if(null!=sql) {
	        ht.put("sql",sql);
	    }
	}

	/**
	 * Method to change the user variables within the SQL to the actual variable.
	 * i.e. replaces $#USERID with the actual user id
	 * @param userId - String user id
	 */
	public void setSQLUserVariables(String colName, String userId, int queryKey) {
	    int colCount = this.getColumnCount();
	    int rows = this.getRowCount();
	    String cellData = null;
	    for(int i=1;i<(colCount+1);i++){
			String colname = this.getColumnName(i);
			if (colname.equalsIgnoreCase(colName)) {
		    	for(int row=1; row<(rows+1); row++) {
		    		// The rewritten text is stored back into the same cell, so calling this twice
		    		// applies the substitutions to already-substituted text.
		    		cellData = this.getStringNotNull(row,i);
		    		// The quoted form '$#USERID' must be replaced before the bare $#USERID. The
		    		// quoted placeholder then becomes 'id' rather than the bare replacement adding
		    		// a second set of quotes around it. The same order applies to '$#N' and $#N
		    		// below.
		    		cellData = Tools.replaceSubStr(cellData,"'$#USERID'","'"+userId+"'",true,false);
		    		cellData = Tools.replaceSubStr(cellData,"$#USERID","'"+userId+"'",true,false);
		    		cellData = Tools.replaceSubStr(cellData,"$#USERKEY",Integer.toString(queryKey),true,false);
		    		cellData = Tools.replaceSubStr(cellData,"'$#N'","'N'",true,false);
		    		cellData = Tools.replaceSubStr(cellData,"$#N","'N'",true,false);
					// $#COL# is turned into a single quote after the other placeholders, so quotes
					// it introduces cannot join a placeholder.
					cellData = Tools.replaceSubStr(cellData,"$#COL#","'",true,false);
		    		this.setDataObject(row, i, cellData);
		    	}
		    }
	    }
	}
	
	/**
	 * Method to set the actual data within a ResultTable.
	 * as set in the ResultSetMetaData. 
	 * @param rs - ResultSet
	 */
	public void setDataContent(ResultSet rs){
	    // j is the 1-based row number of the cell keys and also the final row count.
	    int j=0;
	    int maxResults = Props.getInstance().getIntProperty("query.max.results", -1);
	    Object o = null;
	    int colcount = this.getColumnCount();
	    try {
	    	// Iterate through the result set, up to query.max.results rows (-1: no limit)
			while((maxResults == -1 || j < maxResults) && rs.next()){
			// Just put data in an object append type @ runtime
			    j++;
			    // Columns are 1-based, matching JDBC. Cells are stored under the key "row.col",
			    // for example "3.2" for row 3, column 2.
			    for(int k=1;k<(colcount+1);k++){
			       o = null;
		    		// CLOB columns are read fully into a String here, so later getters see text
		    		// rather than a driver object. The length is cast to int, so only the first
		    		// Integer.MAX_VALUE characters can be addressed.
		    		if (this.isClob(k)) {
		    			Clob clob = rs.getClob(k);
		    			if (null!=clob) o = clob.getSubString(1, (int)clob.length());
		    		}else {
						o = rs.getObject(k);
		    		}
			    	// SQL NULLs are not stored at all. A missing "row.col" key is how every getter
			    	// recognises a null cell.
			    	if(null!=o){  		
			    		setDataObject(j,k,o);
			    }
			    }
			}
			// The row count is written only after the loop. If an exception is caught part way
			// through, the rows already stored stay in the table but "rows" is not updated.
			this.setRowCount(j);
		}catch(SQLException se2) {
			se2.printStackTrace();
			Log.console("ERROR","Exception getting data from resultset -"+se2.getMessage());
			this.returnCode = 1;
			this.error = se2.getMessage();
	    }catch(Exception e) {
	        e.printStackTrace();
	        Log.console("ERROR","Exception thrown whilst getting data from resultSet -"+e.getMessage());
	    }
	}
	
	/*
	Set methods
	*/
	
	/**
	 * Method to set a toggle to state if the results for a column 
	 * can be deleted. This determines if a column will show a checkbox 
	 * in the results page to allow deletion.  
	 * @param arg0 - int setting of the column
	 * @param b - byte int value 
	 * ( 1=allowed ) ( 0=not allowed )
	 */
	public void setDeleteable(int arg0, int b) {
		ht.put("deleteable."+arg0,new Integer(b));
	}

	/**
	 * Method to set a toggle to state if the results for a column 
	 * can be displayed.
	 * @param arg0
	 * @param b - byte int value 
	 * ( 1=allowed ) ( 0=not allowed )
	 */
	public void setDisplayCol(int arg0, int b) {
		ht.put("displaycol."+arg0,new Integer(b));
	}
	
	/**
	 * Method to set a toggle to state def if the results for a column 
	 * can be set. if display is not allowed then this is unused 
	 * data, generally used for linking to the next table in a
	 * GET of the table itself. 
	 * @param arg0 - int setting of the column
	 * @param b - byte int value 
	 * ( 1=allowed ) ( 0=not allowed )
	 */
	public void setDisplayData(int arg0, int b) {
		ht.put("displaydata."+arg0,new Integer(b));
	}
	
	
	/**
	 * Method to set the alias definition for a column in a 
	 * resultset
	 * @param arg0 - int setting of the column
	 * @param b - String alias
	 */
	public void setAlias(int arg0, String b) {
	    if(null!=b) ht.put("alias."+arg0,b);
	}

	/**
	 * Method to set the action for a column in a 
	 * resultset
	 * @param arg0 - int setting of the column
	 * @param b - Action - could be FORM, URL, GET (for display of 1/0 results) 
	 */
	public void setAction(int arg0, String b) {
	    if(null!=b) {
	        if(!b.equalsIgnoreCase("")) {
	            ht.put("action."+arg0,b);
	        }
	    }
	}
	
	/**
	 * Method to set the action for a column in a 
	 * resultset
	 * @param arg0 - int setting of the column
	 * @param b - Action 
	 */
	public void setAction2(int arg0, String b) {
	    if(null!=b) {
	        if(!b.equalsIgnoreCase("")) {
	            ht.put("action2."+arg0,b);
	        }
	    }

	}	
	
	/**
	 * Method to set the action for a column in a 
	 * resultset
	 * @param arg0 - int setting of the column
	 * @param b - Action   
	 */
	public void setAction3(int arg0, String b) {
	    if(null!=b) {
	        if(!b.equalsIgnoreCase("")) {
	            ht.put("action3."+arg0,b);
	        }
	    }

	}	
	
	/**
	 * Method to set the logo for an action for a 
	 * resultset
	 * @param arg0 - int setting of the column
	 * @param b - logo definition (filename.extension) 
	 */
	public void setActionLogo(int arg0, String b) {
	    if(null!=b) ht.put("actionLogo."+arg0,b);
	}
	
	/**
	 * Method to set the logo for an action for a 
	 * resultset
	 * @param arg0 - int setting of the column
	 * @param b - logo definition (filename.extension) 
	 */
	public void setActionLogo2(int arg0, String b) {
	    if(null!=b) ht.put("actionLogo2."+arg0,b);
	}
	
	/**
	 * Method to set the logo for an action for a 
	 * resultset
	 * @param arg0 - int setting of the column
	 * @param b - logo definition (filename.extension) 
	 */
	public void setActionLogo3(int arg0, String b) {
	    if(null!=b) ht.put("actionLogo3."+arg0,b);
	}
	
	/**
	 * Method to set the popup for an action for a 
	 * resultset
	 * @param arg0 - int setting of the column
	 * @param b - popup definition
	 */
	public void setActionPopup(int arg0, String b) {
	    if(null!=b) ht.put("actionPopup."+arg0,b);
	}

	
	/**
	 * Method to set the popup for an action for a 
	 * resultset
	 * @param arg0 - int setting of the column
	 * @param b - popup definition
	 */
	public void setActionPopup2(int arg0, String b) {
	    if(null!=b) ht.put("actionPopup2."+arg0,b);
	}
	
	/**
	 * Method to set the popup for an action for a 
	 * resultset
	 * @param arg0 - int setting of the column
	 * @param b - popup definition
	 */
	public void setActionPopup3(int arg0, String b) {
	    if(null!=b) ht.put("actionPopup3."+arg0,b);
	}

	
	/**
	 * Method to set the colour array for the rows in a 
	 * resultset
	 * @param arg0 - int setting of the column
	 * @param b - Colour array ("1,#FFFFFF", "0,#CECACA")
	 */
	public void setColour(int arg0, String b) {
	    if(null!=b) ht.put("colour."+arg0,b);

	}

	/**
	 * Method to set the alignment for a given resultset
	 * @param arg0 - int setting of the column
	 * @param b - alignment string - left / right / center
	 */
	public void setAlign(int arg0, String b) {
	    if(null!=b) ht.put("align."+arg0,b);

	}
	
	/**
	 * Method to set the Summary (action) for the column
	 * @param arg0 - int setting of the column
	 * @param b - the target column to populate 
	 */
	public void setSummary(int arg0, String b) {
	    if(null!=b) ht.put("summary."+arg0,b);

	}

	/**
	 * Method to set the Popup for the column
	 * @param arg0 - int setting of the column
	 * @param b - the popup definition
	 */
	public void setPopup(int arg0, String b) {
	    if(null!=b) ht.put("popup."+arg0,b);

	}
	
	/*
	Get methods
	*/
	
	/**
	 * Method to return the state of a toggle to see if the 
	 * column itself can be displayed on the page.
	 * @param arg0 - int setting of the column
	 * @return int - 0 = hide 1 = show
	 */
	public int getDisplayCol(int arg0) {
		// Display, data and deletable flags default to 1 (allowed) when no setting has been
		// stored.
		int out = 1;
		if(ht.containsKey("displaycol."+arg0)){
			out = ((Integer)ht.get("displaycol."+arg0)).intValue();
		}
		return out;
	}

	/**
	 * Method to return the state of a toggle to see if the 
	 * column should be used in the web application (show)
	 * @param arg0 - int setting of the column
	 * @return int - 0 = hide 1 = show
	 */
	public int getDisplayData(int arg0) {
		int out = 1;
		if(ht.containsKey("displaydata."+arg0)){
			out = ((Integer)ht.get("displaydata."+arg0)).intValue();
		}
		return out;
	}
	
	/**
	 * Method to return the alias definition by the column ID
	 * @param arg0 - int setting of the column
	 * @return String - column alias
	 */
	public String getAlias(int arg0) {
		String out = null;
		if(ht.containsKey("alias."+arg0)){
			out = (String)ht.get("alias."+arg0);
		}
		return out;
	}

	/**
	 * Method to return type of action for a column
	 * @param arg0 - int setting of the column
	 * @return String - action (FORM/URL/GET/)
	 */
	public String getAction(int arg0) {
		String out = null;
		if(ht.containsKey("action."+arg0)){
			out = (String)ht.get("action."+arg0);
		}
		return out;
	}
	
	/**
	 * Method to return type of action for a column
	 * @param arg0 - int setting of the column
	 * @return String - action (FORM/URL/GET/)
	 */
	public String getAction2(int arg0) {
		String out = null;
		if(ht.containsKey("action2."+arg0)){
			out = (String)ht.get("action2."+arg0);
		}
		return out;
	}
	
	/**
	 * Method to return type of action for a column
	 * @param arg0 - int setting of the column
	 * @return String - action 3
	 */
	public String getAction3(int arg0) {
		String out = null;
		if(ht.containsKey("action3."+arg0)){
			out = (String)ht.get("action3."+arg0);
		}
		return out;
	}
	
	/**
	 * Method to return logo for action for a column
	 * @param arg0 - int setting of the column
	 * @return String - logo filename
	 */
	public String getActionLogo(int arg0) {
		String out = null;
		if(ht.containsKey("actionLogo."+arg0)){
			out = (String)ht.get("actionLogo."+arg0);
		}
		return out;
	}
	
	/**
	 * Method to return logo for action for a column
	 * @param arg0 - int setting of the column
	 * @return String - logo filename
	 */
	public String getActionLogo2(int arg0) {
		String out = null;
		if(ht.containsKey("actionLogo2."+arg0)){
			out = (String)ht.get("actionLogo2."+arg0);
		}
		return out;
	}
	
	/**
	 * Method to return logo for action for a column
	 * @param arg0 - int setting of the column
	 * @return String - logo filename
	 */
	public String getActionLogo3(int arg0) {
		String out = null;
		if(ht.containsKey("actionLogo3."+arg0)){
			out = (String)ht.get("actionLogo3."+arg0);
		}
		return out;
	}
	
	
	/**
	 * Method to return popup definition for action for a column
	 * @param arg0 - int setting of the column
	 * @return String - popup definition
	 */
	public String getActionPopup(int arg0) {
		String out = null;
		if(ht.containsKey("actionPopup."+arg0)){
			out = (String)ht.get("actionPopup."+arg0);
		}
		return out;
	}
	
	/**
	 * Method to return popup definition for action for a column
	 * @param arg0 - int setting of the column
	 * @return String - popup definition
	 */
	public String getActionPopup2(int arg0) {
		String out = null;
		if(ht.containsKey("actionPopup2."+arg0)){
			out = (String)ht.get("actionPopup2."+arg0);
		}
		return out;
	}
	
	/**
	 * Method to return popup definition for action for a column
	 * @param arg0 - int setting of the column
	 * @return String - popup definition
	 */
	public String getActionPopup3(int arg0) {
		String out = null;
		if(ht.containsKey("actionPopup3."+arg0)){
			out = (String)ht.get("actionPopup3."+arg0);
		}
		return out;
	}
	
	
	/**
	 * Method to return colour definition for action for a column
	 * @param arg0 - int setting of the column
	 * @return String - colour definition
	 */
	public String getColour(int arg0) {
		String out = null;
		if(ht.containsKey("colour."+arg0)){
			out = (String)ht.get("colour."+arg0);
		}
		return out;
	}

	/**
	 * Method to return the alignment definition for action for a column
	 * @param arg0 - int setting of the column
	 * @return String - alignment definition
	 */
	public String getAlign(int arg0) {
		String out = null;
		if(ht.containsKey("align."+arg0)){
			out = (String)ht.get("align."+arg0);
		}
		return out;
	}

	/**
	 * Method to return the summary indicator for the column
	 * @param arg0 - int setting of the column
	 * @return String - summary definition
	 */
	public String getSummary(int arg0) {
		String out = null;
		if(ht.containsKey("summary."+arg0)){
			out = (String)ht.get("summary."+arg0);
		}
		return out;
	}


	/**
	 * Method to return the popup indicator for the column
	 * @param arg0 - int setting of the column
	 * @return String - popup definition
	 */
	public String getPopup(int arg0) {
		String out = null;
		if(ht.containsKey("popup."+arg0)){
			out = (String)ht.get("popup."+arg0);
		}
		return out;
	}


	/**
	 * Method to return the deletable indicator for the column
	 * @param arg0 - int setting of the column
	 * @return int - setting of allowance
	 * ( 1=allowed ) ( 0=not allowed )
	 */
	public int getDeleteable(int arg0) {
		int i = 1;
		if(ht.containsKey("deleteable."+arg0)){
			i = ((Integer)ht.get("deleteable."+arg0)).intValue();
		}
		return i;
	}

	public Object getObject(int row, int colid) {
		Object i = null;
		String key = row + "." + colid;
		if(ht.containsKey(key)){
			i = ht.get(key);
		}
		return i;
	}
	
	/**
	 * Returns an object that is guaranteed to not be null.
	 * An empty String is returned where there is no value
	 * @param row
	 * @param colid
	 * @return Object i
	 */
	public Object getObjectNotNull(int row, int colid) {
		Object i = null;
		String key = row + "." + colid;
		if(ht.containsKey(key)){
			i = ht.get(key);
		}
		if(null==i) i = new String("");
		return i;
	}
	
	public Object getObject(int row, String colName) {
		Object i = null;
		int colid = this.getColIDFromName(colName);
		if(-1!=colid){
			String key = row + "." + colid;
			if(ht.containsKey(key)){
				i = ht.get(key);
			}
		}
		return i;
	}
	
	/**
	 * Returns an object that is not null for a known column.
	 * An empty String is returned where there is no value, null if the column is not found
	 * @param row
	 * @param colName
	 * @return Object i
	 */
	public Object getObjectNotNull(int row, String colName) {
		Object i = null;
		int colid = this.getColIDFromName(colName);
		if(-1!=colid){
			String key = row + "." + colid;
			if(ht.containsKey(key)){
				i = ht.get(key);
			}
			if(null==i) i = new String("");
		}
		return i;
	}
	
	/**
	 * Method to get the column ID (integer) from the columnName in a resultset 
	 * @param columnName - String containing column name
	 * @return int - the column ID that the column maps to, -1 if not found
	 */
	public int getColIDFromName(String columnName){
		for(int j=1;j<(this.getColumnCount()+1);j++){
			// Names match case-insensitively and the first matching column wins. -1 is the
			// not-found value, and the name-based getters test for it.
			if(columnName.equalsIgnoreCase(this.getColumnName(j))){
				return j;
			}
		}
		return -1;
	}
	
	/**
	 * Method to write a CSV output file containing the resultset
	 * The method produces the data as a file using the OutputStream provided
	 * using the data and properties inherent in the resultset 
	 * The encoding used is defaulted to UTF-8. 
	 * @param out - OutputStream - the OutputStream to populate 
	 */
	public void writeCSVOut(OutputStream out) {
		writeCSVOut(out, "UTF-8");
	}
	
	/**
	 * Method to write a CSV output file containing the resultset
	 * The method produces the data as a file using the OutputStream provided
	 * using the data and properties inherent in the resultset 
	 * The encoding used is as specified in the charsetName as long as it is supported, otherwise UTF-8
	 * @param out - OutputStream - the OutputStream to populate 
	 * @param charsetName - String - the name of the character set in which the CSV file is to be encoded and a supported Charset
	 */
	public void writeCSVOut(OutputStream out, String charsetName) {
		String newline = "\r\n";
		// Only UTF-8 and UTF-16 variants are accepted
		if(null==charsetName || !Charset.isSupported(charsetName) || !(charsetName.equalsIgnoreCase("UTF-8")||charsetName.equalsIgnoreCase("UTF-16")||charsetName.equalsIgnoreCase("UTF-16BE")||charsetName.equalsIgnoreCase("UTF-16LE"))) {
			charsetName = "UTF-8";
		}
		// First write the column headings from the columns
		String outString = "";
		// The header line ends with "\n" while each data row ends with "\r\n". The newline
		// variable here is not used.
		outString = this.getCSVHeaders(null, null);
		for(int i=1;i<(this.getRowCount()+1);i++){
		    // The whole export is built in memory before any byte is written. Repeated String
		    // concatenation makes this quadratic in the number of rows.
		    outString = outString + this.getCSVString(i, null, null);
		}
		try {
			byte[] b =  outString.getBytes(charsetName);
			// When csv.export.use.byte.order.mark is true, the byte order mark for the chosen
			// encoding is written before the encoded body. That is EF BB BF for UTF-8, FE FF for
			// big-endian UTF-16 and FF FE for little-endian.
			if (Props.getInstance().isTrue("csv.export.use.byte.order.mark")) {
				if(charsetName.equalsIgnoreCase("UTF-8")) {
					out.write(0xEF);
					out.write(0xBB);
					out.write(0xBF);
				} else if (charsetName.equalsIgnoreCase("UTF-16")||charsetName.equalsIgnoreCase("UTF-16BE")) {
					out.write(0xFE);
					out.write(0xFF);
	
				} else if (charsetName.equalsIgnoreCase("UTF-16LE")) {
					out.write(0xFF);
					out.write(0xFE);
				}
			}
			// Write failures are only logged. The caller still owns the stream and must close it.
			out.write(b);
		} catch (IOException e) {
			Log.console("Error exporting CSV file -"+e.getMessage());
		}
	}
	
	/**
	 * Method to write a TSV (Tab Separated Values) output file containing the resultset
	 * The method produces the data as a file using the OutputStream provided
	 * using the data and properties inherent in the resultset 
	 * The field separator used is the tab character. Blank quotes are used for the headers. 
	 * The encoding used is defaulted to UTF-8. 
	 * @param out - OutputStream - the OutputStream to populate 
	 */
	public void  writeTSVOut(OutputStream out) {
		writeTSVOut(out, "UTF-8");
	}

	/**
	 * Method to write a TSV (Tab Separated Values) output file containing the resultset
	 * The method produces the data as a file using the OutputStream provided
	 * using the data and properties inherent in the resultset 
	 * The field separator used is the tab character. Blank quotes are used for the headers.
	 * The encoding used is as specified in the charsetName as long as it is supported, otherwise UTF-8
	 * @param out - OutputStream - the OutputStream to populate 
	 * @param charsetName - String - the name of the character set in which the TSV file is to be encoded and a supported Charset
	 */
	public void  writeTSVOut(OutputStream out, String charsetName) {
		String newline = "\r\n";
		// Only UTF-8 and UTF-16 variants are accepted
		if(null==charsetName || !Charset.isSupported(charsetName) || !(charsetName.equalsIgnoreCase("UTF-8")||charsetName.equalsIgnoreCase("UTF-16")||charsetName.equalsIgnoreCase("UTF-16BE")||charsetName.equalsIgnoreCase("UTF-16LE"))) {
			charsetName = "UTF-8";
		}
		// First write the column headings from the columns
		String outString = "";
		String separator = "\t";
		String quote = "";
		// TSV headers are written with an empty wrapper, but data rows pass null and so keep the
		// default double quotes around non-integer fields.
		outString = this.getCSVHeaders(separator, quote);
		for(int i=1;i<(this.getRowCount()+1);i++){
		    outString = outString + this.getCSVString(i, separator, null);
		}
		try {
			byte[] b =  outString.getBytes(charsetName);
			if (Props.getInstance().isTrue("csv.export.use.byte.order.mark")) {
				if(charsetName.equalsIgnoreCase("UTF-8")) {
					out.write(0xEF);
					out.write(0xBB);
					out.write(0xBF);
				} else if (charsetName.equalsIgnoreCase("UTF-16")||charsetName.equalsIgnoreCase("UTF-16BE")) {
					out.write(0xFE);
					out.write(0xFF);
	
				} else if (charsetName.equalsIgnoreCase("UTF-16LE")) {
					out.write(0xFF);
					out.write(0xFE);
				}
			}
			out.write(b);
		} catch (IOException e) {
			Log.console("Error exporting CSV file -"+e.getMessage());
		}
	}
	
	/**
	 * Method to return the CSV output data as an input stream - this is useful for streaming the data
	 * The method produces the data as an inputStream using the data and properties inherent in the resultset 
	 * The encoding used is defaulted to UTF-8. 
	 * @return InputStream representing the CSV data or null if the data cannot be generated
	 */
	public InputStream getCSVInputStream() {
		return getCSVInputStream("UTF-8");
	}
	
	/**
	 * Method to return the CSV output data as an input stream - this is useful for streaming the data
	 * The method produces the data as an inputStream using the data and properties inherent in the resultset 
	 * The encoding used is as specified in the charsetName as long as it is supported, otherwise UTF-8
	 * @return InputStream representing the CSV data or null if the data cannot be generated
	 */
	public InputStream getCSVInputStream(String charsetName) {
		ByteArrayInputStream in = null;
		// Only UTF-8 and UTF-16 variants are accepted
		if(null==charsetName || !Charset.isSupported(charsetName) || !(charsetName.equalsIgnoreCase("UTF-8")||charsetName.equalsIgnoreCase("UTF-16")||charsetName.equalsIgnoreCase("UTF-16BE")||charsetName.equalsIgnoreCase("UTF-16LE"))) {
			charsetName = "UTF-8";
		}
		StringBuffer outBuff = new StringBuffer();
		outBuff.append(this.getCSVHeaders(null, null));
		for(int i=1;i<(this.getRowCount()+1);i++){
			outBuff.append(this.getCSVString(i, null, null));
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (Props.getInstance().isTrue("csv.export.use.byte.order.mark")) {
				if(charsetName.equalsIgnoreCase("UTF-8")) {
					out.write(0xEF);
					out.write(0xBB);
					out.write(0xBF);
				} else if (charsetName.equalsIgnoreCase("UTF-16")||charsetName.equalsIgnoreCase("UTF-16BE")) {
					out.write(0xFE);
					out.write(0xFF);
	
				} else if (charsetName.equalsIgnoreCase("UTF-16LE")) {
					out.write(0xFF);
					out.write(0xFE);
				}
			}
			out.write(outBuff.toString().getBytes(charsetName));
			in = new ByteArrayInputStream(out.toByteArray());
			// The byte array is copied into the input stream before the output stream is closed.
			// If encoding or writing fails, null is returned.
			out.close();
		} catch (UnsupportedEncodingException e) {
			Log.console("Unsupported encoding exception thrown geting the CSV bytes "+e.getMessage());
		} catch (IOException e) {
			Log.console("IOException thrown geting the CSV bytes - "+e.getMessage());
		}
		return in;
	}

	/**
	 * Method to return the TSV output data as an input stream - this is useful for streaming the data
	 * The method produces the data as an inputStream using the data and properties inherent in the resultset 
	 * The encoding used is as specified in the charsetName as long as it is supported, otherwise UTF-8
	 * @return InputStream representing the TSV data or null if the data cannot be generated
	 */
	public InputStream getTSVInputStream(String charsetName) {
		ByteArrayInputStream in = null;
		// Only UTF-8 and UTF-16 variants are accepted
		if(null==charsetName || !Charset.isSupported(charsetName) || !(charsetName.equalsIgnoreCase("UTF-8")||charsetName.equalsIgnoreCase("UTF-16")||charsetName.equalsIgnoreCase("UTF-16BE")||charsetName.equalsIgnoreCase("UTF-16LE"))) {
			charsetName = "UTF-8";
		}
		StringBuffer outBuff = new StringBuffer();
		//retrieve headers includes newline
		outBuff.append(this.getCSVHeaders("\t", ""));
		for(int i=1;i<(this.getRowCount()+1);i++){
			outBuff.append(this.getCSVString(i, "\t", null));
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (Props.getInstance().isTrue("csv.export.use.byte.order.mark")) {
				if(charsetName.equalsIgnoreCase("UTF-8")) {
					out.write(0xEF);
					out.write(0xBB);
					out.write(0xBF);
				} else if (charsetName.equalsIgnoreCase("UTF-16")||charsetName.equalsIgnoreCase("UTF-16BE")) {
					out.write(0xFE);
					out.write(0xFF);
	
				} else if (charsetName.equalsIgnoreCase("UTF-16LE")) {
					out.write(0xFF);
					out.write(0xFE);
				}
			}
			out.write(outBuff.toString().getBytes(charsetName));
			in = new ByteArrayInputStream(out.toByteArray());
			out.close();
		} catch (UnsupportedEncodingException e) {
			Log.console("Unsupported encoding exception thrown geting the CSV bytes "+e.getMessage());
		} catch (IOException e) {
			Log.console("IOException thrown geting the CSV bytes - "+e.getMessage());
		}
		return in;
	}
	
	
	/**
	 * Method to write a CSV output file from the resultset
	 * The method produces the data as a file using the data and properties inherent in
	 * the resultset 
	 * @param outDir - File - the directory to write to
	 * @param filename - String - the name of the file to create
	 * @return File object representing the written physical output file (path/filename.ext)
	 */
	public File writeCSVFile(File outDir, String filename) {
		// Have a file to hold the data under.
		File file = new File(outDir,filename);
		OutputStream outs;
		try {
			// The file is created or truncated even if writing then fails, and the File is
			// returned either way. The stream is not closed when writeCSVOut fails before close is
			// reached, although writeCSVOut itself logs rather than throws IOException.
			outs = new FileOutputStream(file);
			writeCSVOut(outs);
			outs.close();
			Log.console("INFO",file.getName()+" File created successfully");
		} catch (FileNotFoundException e) {
			Log.console("ERROR","New file "+filename+" could not be created");
		} catch (IOException e) {
			Log.console("ERROR", "IOExcetion - New file "+filename+" could not be created");
		}
		return file;
	}
	
	/**
	 * Method to write a CSV output file from the resultset
	 * The method produces the data as a file using the data and properties inherent in
	 * the resultset 
	 * @param outDir - File - the directory to write to
	 * @param filename - String - the name of the file to create
	 * @param charsetName - String - the character set for the file
	 * @return File object representing the written physical output file (path/filename.ext)
	 */
	public File writeCSVFile(File outDir, String filename, String charsetName) {
		// Have a file to hold the data under.
		File file = new File(outDir,filename);
		OutputStream outs;
		try {
			outs = new FileOutputStream(file);
			writeCSVOut(outs, charsetName);
			outs.close();
			Log.console("INFO",file.getName()+" File created successfully");
		} catch (FileNotFoundException e) {
			Log.console("ERROR","New file "+filename+" could not be created");
		} catch (IOException e) {
			Log.console("ERROR", "IOException - New file "+filename+" could not be created");
		}
		return file;
	}
	
	/**
	 * Method to write a TSV (Tab Separated Values) output file from the resultset
	 * The method produces the data as a file using the data and properties inherent in
	 * the resultset 
	 * @param outDir - File - the directory to write to
	 * @param filename - String - the name of the file to create
	 * @param charsetName - String - the character set for the file
	 * @return File object representing the written physical output file (path/filename.ext)
	 */
	public File writeTSVFile(File outDir, String filename, String charsetName) {
		// Have a file to hold the data under.
		File file = new File(outDir,filename);
		OutputStream outs;
		try {
			outs = new FileOutputStream(file);
			writeTSVOut(outs, charsetName);
			outs.close();
			Log.console("INFO",file.getName()+" File created successfully");
		} catch (FileNotFoundException e) {
			Log.console("ERROR","New file "+filename+" could not be created");
		} catch (IOException e) {
			Log.console("ERROR", "IOException - New file "+filename+" could not be created");
		}
		return file;
	}
	
	/**
	 * Method to return the CSV headers as a String
	 * The separator and fieldWrapper allow fine tuning of the character to separate the fields in the CSV String
	 * and the character to wrap each field - comma and double-quotes are the defaults.
	 * These tuning fields allow the CSV routines to be used for TSV fields, space separated fields, particular columns etc.
	 * @param separator - String representing the delimiter - leave NULL for comma
	 * @param fieldWrapper - String representing the character to wrap the field in - leave NULL for double-quotes
	 */
	public String getCSVHeaders(String separator, String fieldWrapper) {
		StringBuffer outString = new StringBuffer();
		String delim = "\n";
		int colCount = this.getColumnCount();
		// Set the separator to comma if not supplied
		if (null==separator) separator = ",";
		// Set the field wrapper to double-quotes if not supplied
		if (null==fieldWrapper) fieldWrapper = "\"";
		for(int c=1;c<(colCount+1);c++){
			// Enclose columns with field tuning token
			outString.append(fieldWrapper);
			// Header names are written without escaping, so a wrapper character inside a name
			// passes through as is.
			outString.append(this.getColumnName(c));
			outString.append(fieldWrapper);
		    if(c<colCount){
		    	outString.append(separator);
		    }
		}
		// Add some newline
		outString.append(delim);
		return outString.toString();
	}
	
	/**
	 * Method to return the row as a CSV String
	 * The separator and fieldWrapper allow fine tuning of the character to separate the fields in the CSV String
	 * and the character to wrap each field - comma and double-quotes are the defaults.
	 * These tuning fields allow the CSV routines to be used for TSV fields, space separated fields, particular columns etc.
	 * @param row - int representing the row to work with
	 * @param separator - String representing the delimiter - leave NULL for comma
	 * @param fieldWrapper - String representing the character to wrap the field in - leave NULL for double-quotes
	 */
	public String getCSVString(int row, String separator, String fieldWrapper) {
		 StringBuffer outString = new StringBuffer();
		 String delim = "\r\n";
		 int colCount = this.getColumnCount();
		 // Set the separator to comma if not supplied
		 if (null==separator) separator = ",";
		 // Set the field wrapper to double-quotes if not supplied
		 if (null==fieldWrapper) fieldWrapper = "\"";
		 for(int c=1;c<(colCount+1);c++){
				if(c>1){
					outString.append(separator);
				}
				// Integer-like columns (INTEGER, BIGINT, SMALLINT, TINYINT) are written without
				// the wrapper. Every other type is wrapped, and an empty cell becomes "" in that
				// case.
				if((this.isIntOrSimilar(c))) {
				    // Integer values are not wrapped
				    outString.append(this.getStringNotNull(row,c));
				} else {
				    // Enclose the text with field tuning token
					outString.append(fieldWrapper);
					outString.append(this.getStringNotNull(row,c));
					outString.append(fieldWrapper);
				}
		 }
		 // Add some newline
		 outString.append(delim);
		 return outString.toString(); 
	}
	
	/*
	Is methods
	*/
	
	/**
	 * Method to return a bollean result if the column data is a String
	 * @param arg - int representing the column
	 * @return - boolean - true if it is a String
	 */
	public boolean isString(int arg) {
		boolean b = false;
		int type = this.getColumnType(arg);
		if(type==Types.CHAR||type==Types.VARCHAR||type==Types.CLOB||type==Types.LONGVARCHAR){
			b = true;
		}
		return b;
	}
	
	/**
	 * Method to return a bollean result if the column data is a Integer
	 * @param arg - int representing the column
	 * @return - boolean - true if it is an integer
	 */
	public boolean isInt(int arg) {
		boolean b = false;
		int type = this.getColumnType(arg);
		if(type==Types.INTEGER){
			b = true;
		}
		return b;
	}
	
	/**
	 * Method to return a bollean result if the column data is a BigInt/SmallInt/TinyInt/Integer
	 * @param arg - int representing the column
	 * @return - boolean - true if it is an integer
	 */
	public boolean isSmallInt(int arg) {
		boolean b = false;
		int type = this.getColumnType(arg);
		if(type==Types.INTEGER||type==Types.BIGINT||type==Types.SMALLINT||type==Types.TINYINT){
			b = true;
		}
		return b;
	}
	
	/**
	 * Method to return a bollean result if the column data is a BigInt/SmallInt/TinyInt/Integer
	 * @param arg - int representing the column
	 * @return - boolean - true if it is an integer
	 */
	public boolean isTinyInt(int arg) {
		boolean b = false;
		int type = this.getColumnType(arg);
		if(type==Types.INTEGER||type==Types.BIGINT||type==Types.SMALLINT||type==Types.TINYINT){
			b = true;
		}
		return b;
	}
	
	/**
	 * Method to return a bollean result if the column data is a BigInt/SmallInt/TinyInt/Integer
	 * @param arg - int representing the column
	 * @return - boolean - true if it is an integer
	 */
	public boolean isIntOrSimilar(int arg) {
		boolean b = false;
		int type = this.getColumnType(arg);
		if(type==Types.INTEGER||type==Types.BIGINT||type==Types.SMALLINT||type==Types.TINYINT){
			b = true;
		}
		return b;
	}
	
	
	public boolean isClob(int arg) {
		boolean b = false;
		int type = this.getColumnType(arg);
		if(type==Types.CLOB){
			b = true;
		}
		return b;
	}

	public boolean isBlob(int arg) {
		boolean b = false;
		int type = this.getColumnType(arg);
		if(type==Types.BLOB){
			b = true;
		}
		return b;
	}
	
	/**
	 * Method to return a bollean result if the column data is a BigInt
	 * @param arg - int representing the column
	 * @return - boolean - true if it is an BigInt
	 */
	public boolean isBigInt(int arg) {
		boolean b = false;
		int type = this.getColumnType(arg);
		if(type==Types.BIGINT){
			b = true;
		}
		return b;
	}
	
	/**
	 * Method to return a bollean result if the column data is a Decimal
	 * @param arg - int representing the column
	 * @return - boolean - true if it is an Decimal
	 */
	public boolean isDecimal(int arg) {
		boolean b = false;
		int type = this.getColumnType(arg);
		if(type==Types.DECIMAL){
			b = true;
		}
		return b;
	}
	
	/**
	 * Method to return a bollean result if the column data is a TimeStamp
	 * @param arg - int representing the column
	 * @return - boolean - true if it is an TimeStamp
	 */
	public boolean isTimestamp(int arg) {
		boolean b = false;
		int type = this.getColumnType(arg);
		if(type==Types.TIMESTAMP){
			b = true;
		}
		return b;
	}
	
	
	/**
	 * Method to return a bollean result if the column data is a Time value
	 * @param arg - int representing the column
	 * @return - boolean - true if it is a Time
	 */
	public boolean isTime(int arg) {
		boolean b = false;
		int type = this.getColumnType(arg);
		if(type==Types.TIME){
			b = true;
		}
		return b;
	}
	
	/**
	 * Method to return a bollean result if the column data is a Date value
	 * @param arg - int representing the column
	 * @return - boolean - true if it is a Date
	 */
	public boolean isDate(int arg) {
		boolean b = false;
		int type = this.getColumnType(arg);
		if(type==Types.DATE){
			b = true;
		}
		return b;
	}

	/*
	Get Methods
	*/
	
	/**
	 * Method to return Row, Col data
	 * @param arg - int representing the row
	 * @param arg2 - int representing the column
	 * @return String object containing the data for the row and column
	 */
	public String getString(int arg,int arg2) {
		String st = null;
		String key = Integer.toString(arg)+"."+Integer.toString(arg2);
	    Object data = ht.get(key);
	    if(null!=data){
	    	// Only CHAR, VARCHAR, CLOB and LONGVARCHAR cells are cast directly. Every other type
	    	// is rendered with String.valueOf.
	    	if(this.isString(arg2)){
	    		st = (String)data;
	    	} else {
	    		st = String.valueOf(ht.get(key));
	    	}
	    }
	    return st;
	}
	/**
	 * Method to return Row, Col data
	 * @param arg - int representing the row
	 * @param arg2 - int representing the column
	 * @param locale - Locale for which the date/time will better displayed, if this is a date column
	 * @return String object containing the data for the row and column
	 */
	public String getString(int arg,int arg2, Locale locale) {
		String st = null;
		String key = Integer.toString(arg)+"."+Integer.toString(arg2);
		Timestamp aTimeStamp = null;
		// Date and time types are formatted in the SHORT style of the given locale. If formatting
		// throws, the raw value's String form is used instead. A missing date cell gives null.
		if(this.isString(arg2)){
		    st = (String)ht.get(key);
		}else{
			if(this.isTimestamp(arg2)) {
				try {
					aTimeStamp = this.getTimestamp(arg, arg2);
					if(null!=aTimeStamp) {
						DateFormat df = this.getDateFormat(arg2,locale);
						st = df.format(aTimeStamp);
					}
				} catch (Exception e) {
					Log.console("Exception getting timestamp: "+e.getMessage());
					st = String.valueOf(ht.get(key));
				}
			} else if (this.isTime(arg2)) {
				Time aTime;
				try {
					aTime = this.getTime(arg, arg2);
					if(null!=aTime) {
						DateFormat df = this.getDateFormat(arg2,locale);
						st = df.format(aTime);
					}
				} catch (Exception e) {
					Log.console("Exception getting time: "+e.getMessage());
					st = String.valueOf(ht.get(key));
				}
			} else if (this.isDate(arg2)) {
				Date aDate;
				try {
					aDate = this.getDate(arg, arg2);
					if(null!=aDate) {
						DateFormat df = this.getDateFormat(arg2,locale);
						st = df.format(aDate);
					}
				} catch (Exception e) {
					Log.console("Exception getting date: "+e.getMessage());
					st = String.valueOf(ht.get(key));
				}
			} else {
			    st = String.valueOf(ht.get(key));
			}
		}
		return st;
	}

	/**
	 * Method to return Row, Col data - returned data is cleaned
	 * @param arg - int representing the row
	 * @param name - String representing the column name
	 * @return String object containing the data for the row and column
	 */
	public String getStringCleaned(int arg, String name) {
		String st = null;
		int colid = this.getColIDFromName(name);
		if(-1!=colid){
			st = this.getStringCleaned(arg, colid);
		}
			return st;
	}
	
	
	/**
	 * Method to return Row, Col data - returned data is cleaned
	 * @param arg - int representing the row
	 * @param arg2 - int representing the column
	 * @return String object containing the data for the row and column
	 */
	public String getStringCleaned(int arg, int arg2) {
		String st = null;
		// Double quotes become single quotes first. Text is HTML-escaped only when Tools.hasScript
		// reports a script, and a missing cell gives "".
		st = Tools.replaceSubStr(Tools.getValue(this.getString(arg,arg2),""),"\"","\'",true);
		// now check for a script
		if (Tools.hasScript(st)) st = forHTMLTag(st);
		return st;
	}
	
	/**
	 * Method to return Row, Col data - no nulls returned
	 * @param arg - int representing the row
	 * @param arg2 - int representing the column
	 * @return String object containing the data for the row and column
	 */
	public String getStringNotNull(int arg, int arg2) {
		String st = this.getString(arg,arg2);
		if(null==st) st = "";
		return st;
	}
	
	/**
	 * Method to return the Row, Col data, cleaned and ready for display on an HTML page.
	 * The data will always contain a value though &nbsp; may be used if there is no value to 
	 * display.
	 * @param arg - int representing the row
	 * @param arg2 - int representing the column
	 * @return String object containing the data for the row and column
	 */
	public String getStringDisplayed(int arg, int arg2) {
		// HTML escaping is applied first, and &nbsp; stands in for a null cell so table cells
		// never collapse.
		String st = Tools.getValue(forHTMLTag(this.getString(arg,arg2)),"&nbsp;");
		return st;
	}
	
	/**
	 * Method to return the Row, Col data, cleaned and ready for display on an HTML page.
	 * The data will always contain a value though &nbsp; may be used if there is no value to 
	 * display.
	 * @param arg - int representing the row
	 * @param arg2 - int representing the column
	 * @param locale - the Locale used to format date/time values
	 * @return String object containing the data for the row and column
	 */
	public String getStringDisplayed(int arg, int arg2, Locale locale) {
		String st = Tools.getValue(forHTMLTag(this.getString(arg,arg2,locale)),"&nbsp;");
		return st;
	}
	
	/**
	 * Method to return the Row, Col data, cleaned and ready for display on an HTML page
	 * translated into the required language provided through the locale
	 * The data will always contain a value though &nbsp; may be used if there is no value to 
	 * display.
	 * @param arg - int representing the row
	 * @param name - String repesenting the name of the column
	 * @param locale - the Locale for the data representing the language to to be used for this request
	 * @return String object containing the data for the row and column
	 */
	public String getStringDisplayedTranslated(int arg, String name, Locale locale) {
		return this.getStringDisplayedTranslated(arg,this.getColIDFromName(name),locale);
	}
	
	/**
	 * Method to return the Row, Col data, cleaned and ready for display on an HTML page
	 * translated into the required language provided through the locale
	 * The data will always contain a value though &nbsp; may be used if there is no value to 
	 * display.
	 * @param arg - int representing the row
	 * @param arg2 - int representing the column
	 * @param locale - the Locale for the data representing the language to to be used for this request
	 * @return String object containing the data for the row and column
	 */
	public String getStringDisplayedTranslated(int arg, int arg2, Locale locale) {
		return Props.getInstance().getResource(this.getStringDisplayed(arg,arg2,locale),locale, false);
	}
	
	/**
	 * Method to return Row, Col data
	 * @param arg - int representing the row
	 * @param name - String representing the column name
	 * @return String object containing the data for the row and column
	 */
	public String getString(int arg,String name) {
		String st = null;
		int colid = this.getColIDFromName(name);
		if(-1!=colid){
			st = this.getString(arg, colid);
		}
		return st;
	}
	
	/**
	 * Method to return all data for a given column
	 * @param name - String containing the column name 
	 * @return String[] object containing all the data for the column
	 */
	public String[] getStringArray(String name) {
		String[] array = new String[this.getRowCount()];
		for(int k=0;k<this.getRowCount();k++){
			array[k] = this.getString(k+1,name);
		}
		return array;
	}
	
	/**
	 * Method to return all data for a given column where only those rows with unique values are returned.
	 * Useful when looking for unique values for a particular column
	 * @param name - String containing the column name 
	 * @return List containing the unique Strings in row order.
	 */
	public List getColumnValues(String name) {
		List array = new ArrayList();
		for(int k=0;k<this.getRowCount();k++){
			// Uniqueness is checked with equals and row order is kept, so the first occurrence of
			// each value wins.
			if(!array.contains(this.getString(k+1,name))){
				array.add(this.getString(k+1,name));
			}
				
		}
		return array;
	}
	
	
	
	/**
	 * Method to return Row, Col data - no nulls returned
	 * @param arg - int representing the row
	 * @param name - String representing the column name
	 * @return String object containing the data for the row and column
	 */
	public String getStringNotNull(int arg,String name) {
		String st = this.getString(arg,name);
		if(null==st) st = "";
		return st;
	}

	public char getChar(int arg,int arg2){
		char st = ' ';
		String key = arg+"."+arg2;
		String colTypeName = this.getColumnTypeName(arg2);
		// Only columns whose type name is "char" or "character" (any case) are read. The result is
		// the first character of the stored text, and a space is returned for a missing cell or
		// another type.
		if( colTypeName.equalsIgnoreCase("character") || colTypeName.equalsIgnoreCase("char")){
		    if(ht.containsKey(key)){
		    	st = ((String)ht.get(key)).charAt(0);
		    }
		}
		return st;
	}
	
	public char getChar(int arg, String name){
		char st = ' ';
		int colid = this.getColIDFromName(name);
		if(-1!=colid){
			String key = arg+"."+colid;
			String colTypeName = this.getColumnTypeName(colid);
			if( colTypeName.equalsIgnoreCase("character") || colTypeName.equalsIgnoreCase("char")){
			    if(ht.containsKey(key)){
			    	st = ((String)ht.get(key)).charAt(0);
			    }
			}
		}
		return st;
	}
	
	public int getInt(int arg,int arg2){
		// -1 is returned for a missing cell, for a non-integer column type, or when conversion
		// fails. A stored -1 cannot be told apart from these cases.
		int i = -1;
		String key = arg+"."+arg2;        
		try {
			if(ht.containsKey(key)){
				// BIGINT cells hold a driver-supplied Long-like object, so the value goes through
				// its String form into an Integer. Values outside the int range fail the parse and
				// fall through to -1.
				if(this.isBigInt(arg2)){
					// It's a big int - we cast to String then to int
					i = (new Integer(this.getString(arg,arg2))).intValue();
				}else if(this.isIntOrSimilar(arg2)){
					// its smaller than that and the normal int conversion works fine
					i = ((Integer)ht.get(key)).intValue();
				}
			}
		}catch (Exception e) {
		    Log.console("ERROR","Exception thrown getting an integer value from the ResultTable");
		}
		return i;
	}

	public int getInt(int arg, String name){
		int i = -1;
		int colid = this.getColIDFromName(name);
		if(-1!=colid){
			i = this.getInt(arg, colid);
		}
		return i;
	}
	
	/**
	 * Method to return the timestamp for Row, Col data
	 * @param row - int representing the row
	 * @param column - int representing the column
	 * @return Timestamp object containing the timestamp for the row and column
	 */
	public Timestamp getTimestamp(int row,int column) {
		Timestamp aTimestamp = null;
		String key = Integer.toString(row)+"."+Integer.toString(column);
		if(this.isTimestamp(column)) {
		    if(ht.containsKey(key)){
			    aTimestamp = (Timestamp)ht.get(key);
		    }
		}
		return aTimestamp;
	}
	
	/**
	 * Method to return the Timestamp for a Row, Col data
	 * @param row - int representing the row
	 * @param name - String representing the column name
	 * @return Timestamp object containing the timestamp for the row and column
	 */
	public Timestamp getTimestamp(int row,String name) {
		Timestamp aTimestamp = null;
		int column = this.getColIDFromName(name);
		if(-1!=column){
			aTimestamp = this.getTimestamp(row, column);
		}
		return aTimestamp;
	}

	/**
	 * Method to return the time for Row, Col data
	 * @param row - int representing the row
	 * @param column - int representing the column
	 * @return Time object containing the time for the row and column
	 */
	public Time getTime(int row,int column) {
		Time aTime = null;
		String key = Integer.toString(row)+"."+Integer.toString(column);
		if(this.isTime(column)) {
		    if(ht.containsKey(key)){
			    aTime = (Time)ht.get(key);
		    }
		}
		return aTime;
	}
	
	/**
	 * Method to return the Time for a Row, Col data
	 * @param row - int representing the row
	 * @param name - String representing the column name
	 * @return Time object containing the time for the row and column
	 */
	public Time getTime(int row,String name) {
		Time aTime = null;
		int column = this.getColIDFromName(name);
		if(-1!=column){
			aTime = this.getTime(row, column);
		}
		return aTime;
	}


	/**
	 * Method to return the date for Row, Col data
	 * @param row - int representing the row
	 * @param column - int representing the column
	 * @return Date object containing the date for the row and column
	 */
	public Date getDate(int row,int column) {
		Date aDate = null;
		String key = Integer.toString(row)+"."+Integer.toString(column);
		if(this.isDate(column)) {
		    if(ht.containsKey(key)){
			    aDate = (Date)ht.get(key);
		    }
		}
		return aDate;
	}
	
	/**
	 * Method to return the Date for a Row, Col data
	 * @param row - int representing the row
	 * @param name - String representing the column name
	 * @return Date object containing the date for the row and column
	 */
	public Date getDate(int row,String name) {
		Date aDate = null;
		int column = this.getColIDFromName(name);
		if(-1!=column){
			aDate = this.getDate(row, column);
		}
		return aDate;
	}

	/**
	 * An empty table reports 0 columns, so every column loop is skipped.
	 */
	public int getColumnCount() {
		int i = 0;
		if(ht.containsKey("columns")){
			i = ((Integer)ht.get("columns")).intValue();
		}
		return i;
	}

	public String getColumnLabel(int j) {
		String st = null;
		if(ht.containsKey("collabel."+j)){
			st = (String)ht.get("collabel."+j);
		}
		return st;
	}
	
	/**
	 * Method to set the column label - or header if you like
	 * @param arg - int representing the column ID
	 * @param b - String representing the column Label
	 */
	public void setColumnLabel(int arg,String b) {
	    if(null!=b) ht.put("collabel."+arg,b);
	}
	
	/**
	 * Method to return the column name for columnId
	 * @param j - int containing column int id
	 * @return String containing the column name
	 */
	public String getColumnName(int j) {
		String st = null;
		if(ht.containsKey("colname."+j)){
			st = (String)ht.get("colname."+j);
		}
		return st;
	}

	/**
	 * Method to return the display name for columnId. Single word names are looked up as a
	 * translation named title.word (lowercased), else the column name is returned where no translation exists
	 * @param j - int containing column int id
	 * @param locale - Locale to control the use of titles using the Props translation functionality
	 * @return String containing the column name
	 */
	public String getDisplayName(int j, Locale locale) {
		String st = null;
		if(ht.containsKey("colname."+j)){
			st = (String)ht.get("colname."+j);
		}
		if(null!=st&&st.indexOf(" ")==-1){
			// Only single-word names are translated, using the key "title." plus the name in
			// lowercase. A result that still starts with "title." is taken to mean there is no
			// translation, and the raw name is kept.
			String newSt = Props.getInstance().getResource("title."+st.toLowerCase(), locale, false);
			if(!newSt.startsWith("title."))st = newSt;
		}
		return st;
	}

	/**
	 * Method to set the column name for columnId
	 * @param j - int containing column int id
	 * @param b - String containing the column name
	 */
	public void setColumnName(int j,String b) {
		if(null!=b) ht.put("colname."+j,b);
	}

	public int getColumnType(int j) {
		// -1 is returned when no type is stored. It matches no java.sql.Types constant the
		// is-methods test for.
		int i = -1;
		if(ht.containsKey("coltype."+j)){
			i = ((Integer)ht.get("coltype."+j)).intValue();
		}
		return i;
	}

	public void setColumnType(int j, int b) {
		ht.put("coltype."+j,new Integer(b));
	}

	public int getColumnLength(int j) {
		int i = -1;
		if(ht.containsKey("collength."+j)){
			i = ((Integer)ht.get("collength."+j)).intValue();
		}
		return i;
	}

	public void setColumnLength(int j, int b) {
		ht.put("collength."+j,new Integer(b));
	}
	
	public int getTotalColumnLength() {
		int i = -1;
		if(ht.containsKey("coltotallength")){
			i = ((Integer)ht.get("coltotallength")).intValue();
		}
		return i;
	}

	public void setTotalColumnLength(int b) {
		ht.put("coltotallength",new Integer(b));
	}

	public void setDataObject(int arg,int arg2, Object o) {
		String key = arg+"."+arg2;
		ht.put(key,o);
	}

	public String getColumnTypeName(int arg) {
		String st = null;
		if(ht.containsKey("coltypename."+arg)){
			st = (String)ht.get("coltypename."+arg);
		}
		return st;
	}
	
	public void setColumnTypeName(int arg1, String arg2) {
	    if(null!=arg2) ht.put("coltypename."+arg1,arg2);
	}
	
	public int getRowCount() {
		int i = 0;
		if(ht.containsKey("rows")){
			i = ((Integer)ht.get("rows")).intValue();
		}
		return i;
	}
	
	public boolean isEmpty() {
		return (0==this.getRowCount());
	}
	
	/**
	 * Method to return the total number of rows on the page for display.
	 * @return Integer of the number of rows to be displayed on this page
	 */
	public int getRowsDisplayed() {
		// The result is end minus start, not end minus start plus one. For example, rows 21 to 25
		// give 4.
		return this.getPageRowEnd() - this.getPageRowStart();
	}
	/**
	 * Method to return the columnName values and data for the rowid
	 * passed in.
	 * @param i - int containing row id
	 * @return String containing the multiple column names and values for the rowid specified.
	 * Provides a reporting output type format. 
	 * eg.
	 * <br>CAT_ID=1
	 * <br>CAT_CODE=ABC
	 * <br>CAT_DESC=POWER
	 */
	public String getColumnValuePairs(int i) {
		int colcount = this.getColumnCount();
		StringBuffer buff = new StringBuffer();
			for(int k=1;k<(colcount+1);k++){
				buff.append(this.getColumnName(k));
				buff.append("=");
				buff.append(this.getString(i,k));
				buff.append("\n");
			}
		return buff.toString();
	}
	
	public List getColumnValuePairsList(int row) {
		int colCount = this.getColumnCount();
		ArrayList returnList = new ArrayList();
		for(int k=1;k<(colCount+1);k++){
			StringBuffer myString = new StringBuffer();
			myString.append(this.getColumnName(k));
			myString.append("=");
			myString.append(this.getString(row,k));
			returnList.add(myString.toString());
		}
		return returnList;
	}
	
	
	public Map getColumnValuePairsMap(int row) {
		int colCount = this.getColumnCount();
		Map returnMap = new HashMap();
		for(int j=1;j<(colCount+1);j++){
			returnMap.put(this.getColumnName(j),this.getString(row,j));
		}
		return returnMap;
	}
	
	/**
	 * Method to set the query name
	 * @param st - query name String
	 */
	public void setQueryName(String st) {
		if(null!=st) ht.put("queryname",st);
	}

	public String getQueryName() {
		// return the query name OR NULL for an undefined query name
		String st = null;
		if(ht.containsKey("queryname")){
			st = (String)ht.get("queryname");
		}
		return st;
	}
	
	/**
	 * Method to return the query name translated into the language required
	 * by the user. 
	 *@param locale java.util.Locale representing the language being used.
	 */
	public String getQueryName(Locale locale) {
		// return the query name OR NULL for an undefined query name
		String st = getQueryName();
		if(null!=st) {
		    // Only non-empty single-word query names are looked up as resource keys. Names
		    // containing spaces are returned as stored.
		    if(st.indexOf(" ")==-1&&!st.equals("")){
		        st = Props.getInstance().getResource(st, locale, false);
		    }
		}
		return st;
	}

	/*
	Display data methods - for views etc.
	*/
	
	/**
	 * Method to set the font size - as an integer. 
	 * @param i - font size integer
	 */
	public void setFontSize(int i){
		if(i>0)ht.put("fontsize",new Integer(i));	    
	}
	
	/**
	 * Method to return the font size
	 * @return i - int as the font size
	 */
	public int getFontSize() {
		// The font size defaults to 2. setFontSize ignores values of 0 or less, so that default
		// cannot be overwritten with them.
		int i = 2;
		if(ht.containsKey("fontsize")){
			i = ((Integer)ht.get("fontsize")).intValue();
	    }
	    return i;
	}
	
	/**
	 * Method to set the number of rows to be displayed on each page.
	 * @param i - Number of rows to be displayed on this page
	 */
	public void setPageRows(int i) {
	    ht.put("pagerows",new Integer(i));
	}
	
	public int getPageRows() {
		int i = 0;
		if(ht.containsKey("pagerows")){
			i = ((Integer)ht.get("pagerows")).intValue();
		}
		return i;
	}

	/**
	 * Method to set the page viewed by the user
	 * @param i - Integer page referenced
	 */
	public void setViewPage(int i) {
	    ht.put("viewpage",new Integer(i));
	}
	
	public int getViewPage() {
		int i = 0;
		if(ht.containsKey("viewpage")){
			i = ((Integer)ht.get("viewpage")).intValue();
		}
		return i;
	}
	
	/**
	 * Method to return the number of pages for the current query
	 */
	public int getPages() {
		int pages=1;
		if(this.getPageRows()>0){
			// Pages are rounded up. For example, 25 rows at 10 per page gives 2 plus a remainder
			// page, so 3. With pagerows 0 or unset, there is a single page.
			pages = this.getRowCount()/this.getPageRows();
			if((this.getRowCount()%this.getPageRows())>0) pages++;
		}
	    return pages;
	}
	
	/**
	 * Method to return the number of the first row to be included on the current page.
	 * @return int of the first rowID to be displayed on the current page.
	 */
	public int getPageRowStart() {
	    int start = 1;
	    if((this.getViewPage()>1)&&(this.getPageRows()>0)){
	        // Page 3 at 10 rows per page starts at row 1 + 2*10 = 21. Page 0 or 1, or pagerows
	        // unset, starts at row 1.
	        start = start+(((this.getViewPage()-1)*this.getPageRows()));
	    }
	    return start;
	}
	
	/**
	 * Method to return the number of the last row to be included on the current page.
	 * @return int of the last rowID to be displayed on the current page.
	 */
	public int getPageRowEnd() {
	    int end = this.getRowCount();
	    if((this.getViewPage()>=1)&&(this.getPageRows()>0)){
	        // The end is page*pageRows, capped at the row count below. Page 3 of 25 rows at 10 per
	        // page gives 30, capped to 25.
	        end = (this.getPageRows()+(((this.getViewPage()-1)*this.getPageRows())));
	        // We may need to cap the end
	    }
	    if(end>this.getRowCount())end = this.getRowCount();
	    return end;
	}
	
	/**
	 * Method to get the actions held as metadata for this query for this user and populate this resultset against the metadata
	 * @param userKey - int containing the user key
	 * @param queryKey - int containing the query key
	 */
	public void getQueryActions(int userKey, int queryKey) {
		String authority = User.getAuth(userKey);
		ResultSet resultSet = null;
	    Statement stmt = null;
		Connection connection = null;
	    String actionSQL = "";
	    int sysQueryPosition = 0;
	    // Get details of metadata held for each field, both for this query and the system defaults (QUERYKEY 0)
	    actionSQL="SELECT * FROM "+DBInfo.getInstance().getSchema("QUERY_COL_INFO")+".QUERY_COL_INFO WHERE QUERYKEY ="+queryKey+" OR QUERYKEY = 0";
		try {
			connection = DB.getConnection();		
			stmt = connection.createStatement();
			// Declare our name for the resultset
			resultSet = stmt.executeQuery(actionSQL);
			// The settings are wrapped in a ResultTable so they can be looked up by column name.
			// The lookups below rely on NAME, QUERYKEY and AUTHORITY being present in
			// QUERY_COL_INFO.
			ResultTable results = new ResultTable(resultSet,actionSQL);
			for(int look=1;look<(this.getColumnCount()+1);look++) {
				// This is the column position in the original RT
				String lookForName = this.getColumnName(look);
				boolean foundMatch = false;
				int shareRow = -1;
				int userRow = -1;
				int selectedRow = -1;
				int adminRow = -1;
				// Look for settings for this specific query first
				for(int i=1;i<results.getRowCount()+1;i++) {
					// Rows for this specific query are searched first. System rows (QUERYKEY 0)
					// are only considered when no row for this query matched this column name.
					// When several rows share an authority, the last one wins.
					if((results.getStringNotNull(i, "NAME").equalsIgnoreCase(lookForName))&&(results.getInt(i, "QUERYKEY")==queryKey)){
						if((results.getStringNotNull(i, "AUTHORITY").equalsIgnoreCase("A"))){
							// Set to the admin row
							adminRow = i;
							foundMatch = true;
						}
						if((results.getStringNotNull(i, "AUTHORITY").equalsIgnoreCase("S"))){
							// Set to the shared row
							shareRow = i;
							foundMatch = true;
						}
						if((results.getStringNotNull(i, "AUTHORITY").equalsIgnoreCase("U"))){
							// Set to the user row for this specific query
							userRow = i;
							foundMatch = true;
						}
					}
				}
				if(!foundMatch){
					// There is no match for the query so use system settings
					for(int i=1;i<results.getRowCount()+1;i++) {
						if((results.getString(i, "NAME").equalsIgnoreCase(lookForName))&&(0==results.getInt(i, "QUERYKEY"))){
							if((results.getStringNotNull(i, "AUTHORITY").equalsIgnoreCase("A"))){
								// Set to the admin row
								adminRow = i;
								foundMatch = true;
							}
							if((results.getStringNotNull(i, "AUTHORITY").equalsIgnoreCase("S"))){
								// Set to the shared row
								shareRow = i;
								foundMatch = true;
							}
							if((results.getStringNotNull(i, "AUTHORITY").equalsIgnoreCase("U"))){
								// Set to the user row
								userRow = i;
								foundMatch = true;
							}
							
						}							
					}
				}
				// Get value from the most appropriate row
				if(foundMatch){
					// Admin takes priority, then shared, then user, as far as the authority allows
					boolean foundSetting = false;
					// Precedence is admin, then shared, then user. Each level applies only when
					// the caller's authority allows it: "A" may use any row, "S" may use shared or
					// user rows, and "U" may use only user rows. An authority outside these three
					// selects nothing, and the column keeps its defaults.
					if(authority.equalsIgnoreCase("A")&&(adminRow!=-1)){
						selectedRow = adminRow;
						foundSetting = true;
					}
					if(!foundSetting&&(authority.equalsIgnoreCase("A")||authority.equalsIgnoreCase("S"))&&(shareRow!=-1)){
						selectedRow = shareRow;
						foundSetting = true;
					}
					if(!foundSetting&&(authority.equalsIgnoreCase("A")||authority.equalsIgnoreCase("S")||authority.equalsIgnoreCase("U"))&&(userRow!=-1)){
						selectedRow = userRow;
						foundSetting = true;
					}
					if(selectedRow!=-1){
						this.setDisplayCol(look, results.getInt(selectedRow, "DISPLAYCOL"));
						this.setDisplayData(look, results.getInt(selectedRow, "DISPLAYDATA"));
						this.setDeleteable(look, results.getInt(selectedRow, "DELETEABLE"));
						this.setAlias(look, results.getString(selectedRow, "ALIAS"));
						this.setAction(look, results.getString(selectedRow, "ACTION1"));
						this.setAction2(look, results.getString(selectedRow, "ACTION2"));
						this.setAction3(look, results.getString(selectedRow, "ACTION3"));
						this.setActionLogo(look, results.getString(selectedRow, "ACTION_LOGO"));
						this.setActionLogo2(look, results.getString(selectedRow, "ACTION_LOGO2"));
						this.setActionLogo3(look, results.getString(selectedRow, "ACTION_LOGO3"));
						this.setActionPopup(look, results.getString(selectedRow, "ACTION_POPUP"));
						this.setActionPopup2(look, results.getString(selectedRow, "ACTION_POPUP2"));
						this.setActionPopup3(look, results.getString(selectedRow, "ACTION_POPUP3"));
						this.setColour(look, results.getString(selectedRow, "COLOUR"));
						this.setAlign(look, results.getString(selectedRow, "ALIGN"));
						this.setSummary(look, results.getString(selectedRow, "SUMMARY"));
						this.setPopup(look, results.getString(selectedRow, "POPUP"));
					}
				}
		    }
		} catch (SQLException sqle){
		    sqle.printStackTrace();
		    System.err.println(sqle.getMessage());
		} catch (Exception e) {
		    Log.console("ERROR","Error whilst getting the query actions :"+e.getMessage());
		} finally {
			// The result set, statement and connection are released in the finally block, whether
			// the lookup succeeded or failed.
			DB.CloseRS(resultSet);
			DB.CloseStmt(stmt);
			DB.CloseConn(connection);
		}
	}


	/**
	 * Method to determine if the table is selectable by one key.
	 * @return boolean value true if this table has a column ending in KEY
	 */
	public boolean isSelectable() {
		boolean result = false;
		if(this.containsColumnEndingIn("KEY")) {
			result = true;
		}
		return result;
	}
	

	/**
	 * Method to replace the column name i.e. $#name with the data content for the column for the rowId passed in. 
	 * @return String the parameter provided with its replaced values
	 */
	public String replaceStringVars(String oldString, int rowId) {
	    String retString = oldString;
	    // Strings without "$#" are returned unchanged without scanning the columns.
	    if (-1!=retString.indexOf("$#")) {
		    for(int i=1;i<(this.getColumnCount()+1);i++){
		        // If the string contains a key column name then replace it
		        if (-1!=retString.toUpperCase().indexOf("$#"+this.getColumnName(i).toUpperCase())) {
		           	retString = Tools.replaceSubStr(retString, "$#"+this.getColumnName(i), this.getStringNotNull(rowId,i), true, false);
		           	}
		    }
	    }
		return retString;
	}
	
	/**
	 * Method to replace the column name i.e. $#name with the data content for selected column for the rows passed in. 
	 * @param oldString - the old query string in which the substitution takes place
	 * @param rows - the string FORMATTED as 2,5,6 etc where the numbers are then the rows from the existing table including each value that we want to use.
	 * @return String the parameter provided with its replaced values
	 */
	public String replaceMultipleStringVars(String oldString, String rows) {
	    String retString = oldString;
	    if (-1!=retString.indexOf("$#")) {
			Set colData =null;
			String useString = null;
		    for(int i=1;i<(this.getColumnCount()+1);i++){
		        // If the string contains a key column name then replace it
		        String upperCaseColumn = this.getColumnName(i).toUpperCase();
		        if (-1!=retString.toUpperCase().indexOf("$#"+upperCaseColumn)) {
		           	useString = null;
		           	String delim = null;
			        if(this.isIntOrSimilar(i)){
			        	delim="";
			        }else{
					    /* check for a declared delimiter */
					    if (-1!=retString.toUpperCase().indexOf("'$#"+upperCaseColumn+"'"))  {
					    	// Have a specific delimiter so use that
					    	delim="";
					    } else {
					    	delim="\'";
					    }
			        }
		           	// The values come from a HashSet, so duplicates are removed and the order of
		           	// the comma-separated list is not defined. For example, rows "1,2" holding A
		           	// and A give just 'A'.
		           	colData = this.getSelectedStringSet(rows, upperCaseColumn);
			       	Iterator it = colData.iterator();
			       	while (it.hasNext()) {
			       		String value = (String)it.next();
			       		if(null!=value && !this.isIntOrSimilar(i)) {
			       			// Double any quotes so the value stays a single string literal
			       			value = value.replace("'", "''");
			       		}
			       		// useString stays null if the set is empty, for instance when rows lists
			       		// no tokens.
			       		if(null==useString) {
			       			useString = delim +value+delim;
			       		} else {
			       			useString = useString+","+delim+value+delim;
			       		}
			       	}
		           	// Replace with the comma separated list of values
		           	retString =Tools.replaceSubStr(retString, "$#"+this.getColumnName(i), useString,true,false);
		           	Log.console("DEBUG","ReplaceMultipleStringVars: Replaced variable $#"+this.getColumnName(i)+" with "+useString);
		        }
		    }
	    }
		return retString;
	}

	

	/**
	Method to convert a ResultSet to one Hashtable per row              
	One Hashtable per row of the ResultSet                              
	Each Hashtable is key based on column name                          
	First Hashtable has the column count as a special key               
	Returns null if it fails                                            
	*/
	public Hashtable[] makeHashTable(ResultSet results) {
		int row = 0;
		int totalRow = 0;
		// Set up result data structure
		Hashtable[] verarray = new Hashtable[20];
		Hashtable ptr;
		// Populate the data a row at a time
		try {
			ResultSetMetaData metaData = results.getMetaData();
			int columnCount = metaData.getColumnCount();
			// Take note of the order of the columns, store in a Hashtable
			if (columnCount > 0) {
				verarray[0] = columnOrder(metaData,columnCount);
				totalRow++;
				}
			while (results.next()) {
				if (totalRow == verarray.length) {
					Hashtable[] temparray = new Hashtable[verarray.length
						+20];
					for (row=0;row<verarray.length;row++) {
						temparray[row] = verarray[row];
					}
					verarray = temparray;
				}
				ptr = new Hashtable(1);
				for (int column=1;column<=columnCount;column++) {
					Object object = null;
					try {
						object = results.getObject(column);
					} catch (Exception e) { }
					// Nulls, and cells whose read throws, become "", because Hashtable cannot hold
					// null values.
					if (object == null) { object = new String(""); }
					// Cells are keyed by column label. Columns with the same label overwrite each
					// other within a row.
					ptr.put(metaData.getColumnLabel(column),object);
				}
				verarray[totalRow] = ptr;
				totalRow++;
			}
		} catch (SQLException se) {
		}
		// Null is returned when there are no columns, or when metadata fails before the order
		// entry is built.
		if (verarray[0] == null) { return null; }
		return cleanHashTable(verarray);
	}

	private Hashtable[] cleanHashTable(Hashtable[] s) {
		Hashtable[] s2 = null;
		int len = s.length;
		for (int ii=0; ii<s.length; ii++) {
			if (s[ii] == null) {
				len = ii;
				// This assignment ends the loop at the first null. len is then the number of
				// filled entries.
				ii = s.length+1000;
			}
		}
		if (len < s.length) {
			s2 = new Hashtable[len];
			for (int ii=0; ii<len; ii++) {
				s2[ii] = s[ii];
			}
			s = s2;
			s2 = null;
		}
		return s;
	}

	private Hashtable columnOrder(ResultSetMetaData metaData, int count) {
		// The capacity is sized for the count entry plus one entry per column, with load factor
		// 1.0 so it does not rehash.
		Hashtable ht = new Hashtable(count + 3,(float)1.0);
		try {
			ht.put("Column_Count",String.valueOf(count));
			for (int i=1;i<=count;i++) {
				ht.put(String.valueOf(i),metaData.getColumnLabel(i));
			}
		} catch (SQLException se) {
			ht = null;
		}
		return ht;
	}




	public String hastToTabFile(Hashtable[] hashArray,boolean includeColumnHeadings) {
		String answer = "";
		if (hashArray == null) { return answer; }

		String key = "Column_Count";
		int topRecords = hashArray.length;
		Hashtable ht = (Hashtable)hashArray[0];
		String totalVariables0 = (ht.get(key)).toString();

		int totalVariables = 0;
		try {
			totalVariables = Integer.parseInt(totalVariables0);
		} catch (NumberFormatException e) {
			// If Column_Count is not a number, the unordered fallback is used. There, headings and
			// values follow Hashtable key order rather than column order.
			return hashToTab(hashArray,includeColumnHeadings);
		}

		// Retrieve the column titles
		String[] colName = new String[totalVariables];
		for (int j=0; j<totalVariables; j++) {
			colName[j] = ht.get(String.valueOf(j+1)).toString();
			if (includeColumnHeadings) {
				answer = answer + colName[j] + "\t";
			}
		}
		if (includeColumnHeadings) {
			answer = answer + "\n";
		}

		// Row 0 is the column-order table, so data starts at index 1.
		for (int i=1; i<topRecords; i++) {
			Hashtable temp = (Hashtable)hashArray[i];
			if (temp != null) {
				for (int j=0; j<totalVariables; j++) {
					answer = answer + (temp.get(colName[j])).toString()
						+ "\t";
				}
				answer = answer + "\n";
			}
		}
		return answer;
	}

	private String hashToTab(Hashtable[] hashArray,
		boolean includeColumnHeadings) {
		String answer = "";
		int topRecords;
		int i;

		if (hashArray == null) { return answer; }

		if (includeColumnHeadings) {
			Hashtable ht = (Hashtable)hashArray[0];
			Enumeration e = ht.keys();
			while (e.hasMoreElements()) {
				String key = e.nextElement().toString() + "\t";
				answer = answer+key;
			}
			answer = answer + "\n";
		}
		topRecords = hashArray.length;
		// This loop starts at 0, so the column-order table is itself written as the first data
		// line.
		for (i=0; i<topRecords; i++) {
			Hashtable ht = (Hashtable)hashArray[i];
			if (ht != null) {
			 Enumeration e = ht.keys();
			 while (e.hasMoreElements()) {
				String key = e.nextElement().toString();
				String value = (ht.get(key)).toString() + "\t";
				answer = answer + value;
			 }
			 answer = answer + "\n";
			}
		}
		return answer;
	}
	
	public void calculateColumnWidths() {
		int sampleSize = Props.getInstance().getIntProperty("row.sample", 10);
		int minWidth = -1;
		int maxWidth = -1;
		// The running total starts at -1, not 0, so the stored total is one less than the sum of
		// the column widths unless the scale-up branch below recomputes it from 0.
		int totalWidth = -1;
		int charWidth = Props.getInstance().getIntProperty("character.width", 10);
		int maxColChars = Props.getInstance().getIntProperty("max.column.character.width", 50);
		int minTableWidth = Props.getInstance().getIntProperty("min.table.character.width", 800);
		
		// Pages showing fewer than 10 rows are sampled row by row. A page with no rows gives a
		// sample size of 0, which skips sampling so nothing divides by zero.
		if (this.getRowsDisplayed() < 10) {
			sampleSize = this.getRowsDisplayed();
		}
		
		// Store data for all the columns...
		int cols =  this.getColumnCount();
		int[] runningTotalCharCount = new int[cols+1];
		int[] runningMaxCharCount = new int[cols+1];
		int charCount = 0;
		
		//calculate running totals
		
		if (sampleSize > 0) {
			for (int row=0; row < sampleSize +1; row++) {
				// Row 0 samples the first row of the page. Later samples step evenly across the
				// page. For example, with start 21, 9 rows displayed and a sample of 9, the rows
				// read are 21, 22, … 30. There are sampleSize+1 samples in all, which is why the
				// average below divides by sampleSize+1.
				int rowIndex = (row == 0) ? this.getPageRowStart() : this.getPageRowStart()+((row * this.getRowsDisplayed()/sampleSize));
				for (int i=1; i<(cols+1); i++){
					runningTotalCharCount[i] = runningTotalCharCount[i] + this.getStringNotNull(rowIndex, i).length();
					// check for longest word
					charCount = Tools.getLongestWordLength(this.getStringNotNull(rowIndex, i));
					if (charCount > runningMaxCharCount[i]) {
						runningMaxCharCount[i] = charCount;
					}
				}
			}
		}
		//now put it all together
		int charAverage =0;
		for (int col=1;col<(cols+1);col++){
			//work out who wins average or maximum word length
			if (sampleSize > 0) {
				charAverage = ((int)runningTotalCharCount[col] / (sampleSize+1));
				if (runningMaxCharCount[col] > charAverage) {
					charAverage = runningMaxCharCount[col];
				}
			} else {
				charAverage = 0;
			}
			// add a char for the column title
			charCount = 2 + Tools.getLongestWordLength(this.getColumnLabel(col));
			if (charCount > charAverage) charAverage = charCount;
			
			// cap the column at the maximum width
			charAverage = (charAverage > maxColChars) ? maxColChars : charAverage;
			this.setColumnLength(col, charAverage * charWidth);
			totalWidth = totalWidth + charAverage * charWidth; 
		}
		//scale up if necessary
		if (totalWidth > 0 && totalWidth < minTableWidth) {
			// scaleRatio uses integer division, so widths only grow by whole multiples. For
			// example, a 1000 minimum over a 300 total gives 3, and each column is tripled, for a
			// total of 900. A 1000 minimum over a 600 total gives 1, and nothing is scaled.
			int scaleRatio = (int)(minTableWidth / totalWidth);
			if (scaleRatio > 1) {
				totalWidth = 0;
				for(int col =1;col<(cols+1);col++){
					this.setColumnLength(col, this.getColumnLength(col) * scaleRatio);
					totalWidth = totalWidth + this.getColumnLength(col);
				}
			}
		}
		this.setTotalColumnLength(totalWidth);
	}
	
	/**
	 * @return the returnCode
	 */
	public int getReturnCode() {
		return returnCode;
	}

	/**
	 * @param returnCode the returnCode to set
	 */
	public void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
	}
	
	/**
	 * Method to get the column names from this ResultTable that end in a specific 
	 * string.
	 * @param endingWithSt - the String to search for... e.g ID 
	 * @return Set of Strings of column names that end with the String parameter
	 */
	public Set getColumnNamesEndingIn(String endingWithSt) {
		Set idFields = new HashSet();
	    for(int j=1;j<(this.getColumnCount()+1);j++){
	 	    // Collect the column if its name ends with the String
	 	    String colName = this.getColumnName(j);
	 	    // The suffix match ignores case. For example, "userKey" ends in "KEY".
	 	    if (colName.toUpperCase().endsWith(endingWithSt.toUpperCase())) {
	 	    	idFields.add(colName);
	 	    }
		}
	    return idFields;
	}
	
	/**
	 * Method to return a boolean true if this ResultTable contains any
	 * columns that end with the String parameter
	 * @return true if this ResultTable contains column names ending with the specified String 
	 */
	public boolean containsColumnEndingIn(String endingWithSt) {
	    for(int j=1;j<(this.getColumnCount()+1);j++){
	 	    // Check if the column name ends with the String
	 	    String colName = this.getColumnName(j);
	 	    if (colName.toUpperCase().endsWith(endingWithSt.toUpperCase())) {
	 	    	return true;
	 	    }
		}
	    return false;
	}
	
	/**
	 * Method to get the page links for a query based at 10 pages before and 10 after the current page
	 * @param locale - the user's Locale needed to generate the correct translations using the Props object
	 * @return String of the HTML fragment containing the page links
	 */
	public String getHTMLPageLinks(Locale locale) {
		String pageLinks = Props.getInstance().getResource("word.page", locale)+":";
		int currentPage = this.getViewPage();
		int totalPages = this.getPages();
		int firstPage = 1;
		int lastPage = totalPages;
		// Get the actual first page
		if(currentPage>1){
			pageLinks = pageLinks+"<a href=\"runQuery.do?viewPage=1\">"+Props.getInstance().getResource("word.first", locale)+"</a>";
			pageLinks = pageLinks+"<a>      </a>";
			pageLinks = pageLinks+"<a href=\"runQuery.do?viewPage="+(currentPage-1)+"\">"+Props.getInstance().getResource("word.previous", locale)+"</a>";
			pageLinks =  pageLinks+"<a>      </a>";
		}
		// Now calculate the block of pages to show from current page -10 to current page + 10
		if(currentPage>10){
			firstPage = currentPage-10;
		}
		if((totalPages-currentPage)>10){
			lastPage = currentPage+10;
		}
		for(int p=firstPage;p<(lastPage+1);p++){
			// Write out the firstPage to the last page
			if(p==currentPage) {
				pageLinks=pageLinks+"<span class=\"red\">"+p+"</span>";
			} else {
				pageLinks=pageLinks+"<a href=\"runQuery.do?viewPage="+p+"\">"+p+"</a>";
			}
			// Add comma separators 
			if(p<lastPage) {
				pageLinks = pageLinks+",";
			}
		}
		
		// Get the last page
		if(currentPage<totalPages){
			pageLinks =  pageLinks+"<a>      </a>";
			// The "next" and "last" links appear only when the current page is before the total.
			// "First" and "previous" appear only after page 1.
			pageLinks = pageLinks+"<a href=\"runQuery.do?viewPage="+(this.getViewPage()+1)+"\">"+Props.getInstance().getResource("word.next", locale)+"</a>";
			pageLinks = pageLinks+"<a>      </a>";
			pageLinks = pageLinks+"<a href=\"runQuery.do?viewPage="+this.getPages()+"\">"+Props.getInstance().getResource("word.last", locale)+"</a>";
		}
		return pageLinks;
	}
	
	/**
	 * Method to get the error 
	 * @return the error
	 */
	public String getError() {
		return error;
	}

	/**
	 * Method to set the error 
	 * @param error the error to set
	 */
	public void setError(String error) {
		this.error = error;
	}

	/**
	 * Method to get the DateFormat required to display a column in the RS
	 * @param column - int - the column id for the date/time field being displayed
	 * @param locale - Locale - the Locale in which the DateFormat is required
	 * @return DateFormat - the data format for the column
	 */
	public DateFormat getDateFormat(int column, Locale locale) {
		DateFormat df = null;
		if (this.isTimestamp(column)) {
			df =  DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale);
		} else if (this.isTime(column)) {
			df = DateFormat.getTimeInstance(DateFormat.SHORT, locale);
		} else if (this.isDate(column)) {
			df = DateFormat.getDateInstance(DateFormat.SHORT, locale);
		}
		return df;
	}

	/**
	 * Method to get the DateFormat pattern required to display a column in the RS
	 * @param column - int - the column id for the date/time field being displayed
	 * @param locale - Locale - the Locale in which the DateFormat is required
	 * @return String - the data format pattern for the column
	 */
	public String getDateFormatPattern(int column, Locale locale) {
		// The cast assumes the JDK's SimpleDateFormat, and it throws for columns that are not
		// date, time or timestamp, because getDateFormat returns null for them.
		SimpleDateFormat sdf = (SimpleDateFormat)this.getDateFormat(column, locale);
		return sdf.toLocalizedPattern();
	}
	
	/*
	HTML table columns widths
	*/
	public String getTableColWidths() {
		String width = "";
		// <COL WIDTH=112>
		for(int col = 1;col<=this.getColumnCount();col++){
			width = width+"<COL WIDTH="+this.getColumnLength(col)+">";
		}
		return width;
		
		
	}
	
	public static String forHTMLTag(String aText){
	  final StringBuffer result = new StringBuffer();
	  // Null and empty input are returned unchanged, so callers can still receive null.
	  if (null!=aText && aText.length()>0) {
		  final StringCharacterIterator iterator = new StringCharacterIterator(aText);
		  char character =  iterator.current();
		  while (character != StringCharacterIterator.DONE ){
			  if (character == '<') {
				  result.append("&lt;");
			  }
			  else if (character == '>') {
				  result.append("&gt;");
			  }
			  else if (character == '\"') {
				  result.append("&quot;");
			  }
			  else if (character == '\'') {
				  result.append("&#039;");
			  }
			  else if (character == '\\') {
				  result.append("&#092;");
			  }
			  else if (character == '&') {
				  // '&' is handled character by character, so existing entities in the input are
				  // escaped again. For example, &lt; becomes &amp;lt;.
				  result.append("&amp;");
			  }
			  else {
				  //the char is not a special one
				  //add it to the result as is
				  result.append(character);
			  }
			  character = iterator.next();
		  }
	  } else {
		  return aText;
	  }
	  return result.toString();
	}
        
}
