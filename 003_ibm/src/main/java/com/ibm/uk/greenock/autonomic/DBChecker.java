package com.ibm.uk.greenock.autonomic;

import com.ibm.uk.greenock.asset.DB;
import com.ibm.uk.greenock.asset.DBInfo;
import com.ibm.uk.greenock.asset.Email;
import com.ibm.uk.greenock.asset.Log;
import com.ibm.uk.greenock.asset.Props;
import com.ibm.uk.greenock.asset.Query;
import com.ibm.uk.greenock.asset.ResultTable;
import com.ibm.uk.greenock.asset.Tools;
import com.ibm.uk.greenock.asset.User;
import com.ibm.uk.greenock.db.PromptedQuery;
import com.ibm.uk.greenock.server.ServerLog;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;

/**
 * Thread which runs at server startup to check the database is compatible
 * with the current server. To check this it examines all of the tables in the
 * database comparing the current state with that required by the server
 * and will add tables or columns and alter column types and lengths as necessary.
 * Once the check has run it will call ServerLog.logStartup() 
 */
public class DBChecker extends Thread {

  public final String fileSeparator = System.getProperty("file.separator");

  /**
   * Main run thread of class
   */
  public void run() {
    
    setName("DBChecker");
    Log.console("INFO","Application version["+Props.getInstance().getProperty("version.number")+"] date["+Props.getInstance().getProperty("version.date")+"]");
    if (!DB.getInstance().isOk() || !DB.getInstance().testConnection()) {
      Log.console("ERROR", "Database connection error - DBChecker is exiting");    
      System.setProperty("dbready", "ERROR");
    } else {
      DBInfo dbInfo = DBInfo.getInstance();
      if (dbInfo.isOk()) {
        try { 
          // Update tables which have been changed for this release
          // Obtain database config files directory from properties and make sure directory exists
          String root = System.getProperty("contextpath");
          File f= null;
          String inString=null,table=null,newTableSchema=null,schema=null,columnStr=null,columnName=null,columnType=null,str=null,sql=null;
          boolean flag = false;
          boolean newTableFlag = true,checkColumns = true,stateChanged=false;
          int i=-1,j=-1,firstSpace=-1,index=-1,newColumnSize=-1,columnSize=-1,datatype=-1;
          Vector databaseLineData = null;
          Log.console("DEBUG", "Dir["+Props.getInstance().getProperty("generic.database.directory","\\database\\generic")+"]");            
          f =  new File(root + Props.getInstance().getProperty("generic.database.directory",this.fileSeparator + "database" + this.fileSeparator + "generic"));
          String databaseTableSchemaFile = Props.getInstance().getProperty("generic.database.create","create.ddl");
          String indexFileName = Props.getInstance().getProperty("generic.database.index","create_index.ddl");
          String populateFileName = Props.getInstance().getProperty("generic.database.populate","isic\\populate.ddl");          
          File file = null;
          if (null != f ) {
            if (f.isDirectory()) {
              // Create file object using filename supplied in properties, open it and get its contents
              file = new File(f.getAbsolutePath() + fileSeparator + databaseTableSchemaFile);
              Log.console("DEBUG", "Opening file[" + file.getAbsolutePath() + "]");
              if (file.isFile()) {
                Log.console("INFO", "Updating database tables using file[" + databaseTableSchemaFile + "]");
                Vector fileData = Tools.getFileAsStringVector(file.getAbsolutePath());
                // Loop to get line from database schema file. Make sure the line held a value
                for (i=0; i<fileData.size(); i++) {
                  String lineStr = (String)fileData.get(i);
                  if (null!=lineStr) {
                    inString = DB.editSQLString(Tools.replaceSubStr(lineStr,"\t"," ",true));
                    // Get just the sql string part
                    sql = inString.trim().toUpperCase();
                    if (sql.endsWith(";")) {
                      sql = sql.substring(0,sql.length()-1).trim();                
                    }
                    if (sql.startsWith("CREATE ")) { // Create table
                      // Drops the leading "CREATE " (7 characters) so the rest can be tested for
                      // "TABLE ". Only lines whose whole statement sits on one line of the file
                      // are seen here; a CREATE TABLE split over several lines gives no "(" on the
                      // first line and is skipped.
                      sql = sql.substring(7).trim();
                      if (sql.startsWith("TABLE ")) {
                        sql = sql.substring(6).trim();
                        // Try and locate open bracket. If we find it extract table name and column data
                        firstSpace = sql.indexOf("(");                      
                        if (firstSpace != -1) {                          
                          table      = sql.substring(0,firstSpace);
                          columnStr  = sql.substring(firstSpace);
                          // Parse schema and table name
                          index = table.indexOf(".");
                          if (index != -1) {
                            schema = table.substring(0,index).trim();
                            table  = table.substring(index+1).trim();
                            flag   = true;
                          } else {  // No schema defined
                            flag = false;
                          }
                        } else {                          
                          flag=false;                      
                        }
                        // Try and obtain the table schema. The schema name should be at the start of the table
                        if (flag) {
                          // Loops only after a DROP TABLE. A successful drop sets newTableFlag, dbInfo is
                          // rebuilt, and the next pass no longer finds the table, so it falls into
                          // the create branch, which always clears newTableFlag. If the drop fails
                          // the loop ends and the column check is skipped.
                          do {                            
                            if (dbInfo.hasTable(table)) {                              
                              index = dbInfo.getTableNo(table);
                              newTableSchema = dbInfo.getTableSchema(index);                              
                              if (newTableSchema.equalsIgnoreCase(schema)) {                                
                                newTableFlag=false;
                                checkColumns=true;
                              } else {                                
                                Log.console("DEBUG","Table["+table+"] schema["+schema+"] is [" + newTableSchema + "]");
                                ServerLog.logEvent(9,"Table["+table+"] schema["+schema+"] is [" + newTableSchema + "]");
                                // A table found under any schema other than COMMON, ASSET or SDC
                                // is dropped and recreated under the schema named in the file. A
                                // table in one of those three is kept where it is, and its columns
                                // are still checked against the file.
                                if (!"COMMON".equalsIgnoreCase(newTableSchema) && !"ASSET".equalsIgnoreCase(newTableSchema) && !"SDC".equalsIgnoreCase(newTableSchema)) {
                                  Log.console("INFO","The table is not found in either the COMMON or ASSET or SDC schemas...deleting table");
                                  ServerLog.logEvent(8,"The table["+table+"] schema["+newTableSchema+"] is not found in either the COMMON or ASSET or SDC schemas...deleting table");
                                  flag = DB.executeUpdate("DROP TABLE " + newTableSchema + "." + table);
                                  // Rebuilds the cached metadata after the drop so hasTable() on
                                  // the next loop pass reflects the table being gone.
                                  dbInfo.reCreate(false);
                                  newTableFlag=flag;
                                } else { // Otherwise alter column as schema just incorrect
                                  newTableFlag=false;
                                  checkColumns=true;
                                }
                              }
                            } else { // Table doesn't exist - add it
                              Log.console("INFO","Table["+table+"] not found...creating");
                              newTableSchema = schema;
                              // Only Cloudscape gets an explicit CREATE SCHEMA before the table is
                              // created; other databases are left to create the table in the named
                              // schema themselves.
                              if (dbInfo.isCloudscape()) {                              
                                if (!dbInfo.hasSchema(newTableSchema)) {
                                  Log.console("INFO","Adding schema["+newTableSchema+"]");                                  
                                  ServerLog.logEvent(8,"Adding schema["+newTableSchema+"]");
                                  DB.executeUpdate("CREATE SCHEMA " + newTableSchema);                                                                    
                                }
                              }
                              // Runs the whole original line, not the upper-cased copy in sql, so
                              // the case of quoted literals and defaults in the file is kept.
                              flag = DB.executeUpdate(DB.editSQLString(inString));
                              if (flag) {
                                ServerLog.logEvent(8,"Added Table["+table+"] schema["+schema+"]");                                
                                // Update DBInfo object with new table
                                dbInfo.addTableInfo(schema, table, true);
                              } else {
                                Log.console("ERROR", "Error running SQL[" + DB.editSQLString(inString) + "]");                              
                              }
                              // A newly created table already matches the file, so the column
                              // check below is skipped for it.
                              newTableFlag=false;
                              checkColumns=false;
                            }                            
                          } while (newTableFlag);
                            
                          // flag is true here either from the schema parse (table already existed)
                          // or from a successful CREATE; checkColumns tells the two apart.
                          if (flag && checkColumns) { // Only check column data for a table that already existed
                            // Extract column data
                            // If a column is not found in the table we add it
                            // If a column is found but data is different we alter it
                            databaseLineData = DBInfo.getColumnDataVector(columnStr);
                            
                            // Reset per table. newColumnSize is not reset per column, so a column
                            // with no "(size)" keeps the size parsed from the column before it.
                            columnName = columnType = null;
                            newColumnSize = columnSize = index = -1;
                            flag=false;
                            for (j=0; j<databaseLineData.size(); j++) {
                              str = (String)databaseLineData.get(j);                              
                              if (null != str) {
                                // flag is reused from here on to mean "this column is declared
                                // DEFAULT AUTOINCREMENT", and is compared with the database's
                                // setting below.
                                flag = false;                              
                                // Check to see if autoincrement used
                                if (str.toUpperCase().indexOf("DEFAULT AUTOINCREMENT") != -1) { 
                                  flag=true;
                                }
                                if (str.indexOf("'") != -1) {
                                }
                                // Table-level PRIMARY, FOREIGN and UNIQUE constraint lines are not
                                // compared with the database.
                                if ((str.toUpperCase().startsWith("PRIMARY")) || (str.toUpperCase().startsWith("FOREIGN")) || (str.toUpperCase().startsWith("UNIQUE"))) { // Don't bother with key constraints
                                  // Nothing to do for key constraints
                                } else {
                                  // Set column name / type
                                  firstSpace = str.indexOf(" ");                                
                                  if (firstSpace != -1) {
                                    columnName = str.substring(0,firstSpace).trim();
                                    columnType = str.substring(firstSpace+1).trim();
                                    // NOT NULL, GENERATED BY and DEFAULT clauses are cut off in
                                    // that order so only the bare type is left. For "VARCHAR(64)
                                    // NOT NULL DEFAULT ''" columnType ends as "VARCHAR(64)".
                                    index = columnType.indexOf("NOT NULL");
                                    if (index != -1) {
                                      columnType = columnType.substring(0,index).trim();
                                    }
                                    // Strip out any GENERATED BY  / DEFAULT values
                                    index = columnType.indexOf("GENERATED BY");
                                    if (index != -1) {
                                      columnType = columnType.substring(0,index).trim();
                                    }
                                    index = columnType.indexOf("DEFAULT");
                                    if (index != -1) {
                                      columnType = columnType.substring(0,index).trim();
                                    }
                                    // Extract column size if present e.g. VARCHAR(64) for example
                                    if ((columnType.indexOf("(") != -1) && (columnType.indexOf(")") != -1)) {
                                      // Reads the number between the brackets and leaves only the
                                      // type name. "VARCHAR(64)" gives newColumnSize 64 and
                                      // columnType "VARCHAR"; "DECIMAL(10,2)" passes "10,2" to
                                      // getIntValue.
                                      newColumnSize = Tools.getIntValue(columnType.substring(columnType.indexOf("(")+1,columnType.indexOf(")")).trim());
                                      columnType  = columnType.substring(0,columnType.indexOf("(")).trim();                                    
                                    }
                                    // Look up the table number
                                    index = dbInfo.getTableNo(newTableSchema,table);                                    
                                    // Check column name
                                    if (!dbInfo.hasColumn(index,columnName)) {
                                      Log.console("INFO", "Table["+newTableSchema+"."+table + "] is missing Column[" + columnName + "]");
                                      // Ignore adding/altering of DATETIME column if it already exists
                                      if (columnName.equalsIgnoreCase("DATE_TIME") || columnName.equalsIgnoreCase("DATETIME")) {
                                        if (dbInfo.hasColumn(index, "DATETIME")) {
                                          // Column DATETIME already exists
                                          if (dbInfo.isCloudscape()) {
                                            // Rename DATETIME column to DATE_TIME                                          
                                            if (DB.alterColumnName(newTableSchema, table, "DATETIME","DATE_TIME")) {                                            
                                              Log.console("INFO","Renamed column successfully");
                                              // Recreate the DBInfo object
                                              dbInfo.reCreate(false);                                            
                                            } else {
                                              Log.console("ERROR", "Could not rename column");
                                            }
                                          }
                                          
                                          else {
                                            // Don't run SQL to add column as DATETIME already exists
                                            Log.console("DEBUG","Not adding column["+columnName+"] as column[DATETIME] already exists");
                                            ServerLog.logEvent(9,"Table["+table+"] is missing Column["+columnName+"] but has column[DATETIME]");
                                          }                                            
                                        } else if (dbInfo.hasColumn(index, "DATE_TIME")) {
                                          // Column DATETIME does not exist but DATE_TIME does - nothing is added
                                          Log.console("DEBUG","not adding column["+columnName+"] as column[DATE_TIME] already exists");
                                          ServerLog.logEvent(9,"Table["+table+"] is missing Column["+columnName+"] but has column[DATE_TIME]");
                                        } else if (DB.addColumn(newTableSchema,table,DB.editSQLString(str))) {
                                          // Neither date column exists - add the one required
                                          ServerLog.logEvent(8,"Table["+table+"] Schema["+newTableSchema+"] has Column["+columnName+"] added");
                                          dbInfo.updateTableData(newTableSchema, table, false);
                                        } else {
                                          Log.console("ERROR", "Error adding column data");
                                        }
                                      } else {
                                        // Not DATETIME column
                                        if (DB.addColumn(newTableSchema,table,DB.editSQLString(str))) {
                                          ServerLog.logEvent(8,"Table["+table+"] Schema["+newTableSchema+"] has Column["+columnName+"] added");                                            
                                        // Table data has changed - need to recreate cached object
                                          dbInfo.updateTableData(newTableSchema, table, false);
                                        } else {
                                          Log.console("ERROR", "Error adding column data");
                                          ServerLog.logEvent(8,"Table["+table+"] Schema["+newTableSchema+"] error adding Column["+DB.exitCharacters(str)+"]");                                          
                                        }
                                      }
                                    } else if (index != -1) {
                                      // Column present - check column type/length
                                      // First check type in database matches types required in table above
                                      int columnNo = dbInfo.getColumnNo(index,columnName);
                                      datatype = dbInfo.getColumnType(index,columnNo);
                                      String colStr = dbInfo.getColumnTypeName(index,columnNo);                                      
                                      if (null != colStr) {
                                        // Check VARCHAR type
                                        if ((columnType.equalsIgnoreCase("VARCHAR")) && ((datatype == Types.VARCHAR) || (datatype == Types.LONGVARCHAR))) {
                                          if (newColumnSize != -1) {
                                            columnSize = dbInfo.getColumnSize(index,columnNo);
                                            // If the new column size is larger alter the table
                                            if (newColumnSize > columnSize) {
                                              if (DB.alterVarCharColumnLength(newTableSchema,table,columnName,newColumnSize,columnSize)) {
                                                // Refresh the cached table data
                                                dbInfo.updateTableData(newTableSchema, table, true); 
                                              }                                          
                                            }
                                          }
                                        // Check integer type
                                        } else if (((columnType.equalsIgnoreCase("INTEGER")) || (columnType.equalsIgnoreCase("INT"))) && (datatype == Types.INTEGER) ) {
                                          // Check if Cloudscape column is auto-incrementing
                                          if (dbInfo.isCloudscape()) {
                                            // Auto-increment is compared only on Cloudscape, and a
                                            // difference in either direction is altered to match
                                            // the file. stateChanged makes the index and populate
                                            // scripts run later.
                                            if (flag != dbInfo.isColumnAutoIncrement(index,columnNo)) {
                                              if (flag) {
                                                Log.console("INFO", "Table["+table+"] Column["+columnName+"] should be autoincrementing");
                                                if (DB.alterIntColumn(newTableSchema, table, columnName, "DEFAULT AUTOINCREMENT INITIAL 1 INCREMENT 1")) {
                                                  Log.console("Table["+table+"] Schema["+newTableSchema+"] has Column["+columnName+"] default changed to autoincrementing");
                                                  ServerLog.logEvent(8,"Table["+table+"] Schema["+newTableSchema+"] has Column["+columnName+"] default changed to autoincrementing");
                                                  // Table data has changed - need to recreate cached object
                                                  dbInfo.updateTableData(newTableSchema, table, true);
                                                  stateChanged=true;
                                                }                                              
                                              } else {
                                                Log.console("INFO", "Table["+table+"] Column["+columnName+"] should not be autoincrementing");
                                                if (DB.alterIntColumn(newTableSchema, table, columnName, "DEFAULT NULL")) {
                                                  Log.console("Table["+table+"] Schema["+newTableSchema+"] has Column["+columnName+"] default changed to not autoincrementing");
                                                  ServerLog.logEvent(8,"Table["+table+"] Schema["+newTableSchema+"] has Column["+columnName+"] default changed to not autoincrementing");
                                                  // Table data has changed - need to recreate cached object
                                                  dbInfo.updateTableData(newTableSchema, table, true);                                              
                                                  stateChanged=true;
                                                }
                                              }
                                            }
                                          }
                                        // Check char type
                                        } else if ( ( (columnType.toUpperCase().startsWith("CHAR")) && (datatype == Types.CHAR)      ) ||
                                                    ( (columnType.equalsIgnoreCase("BLOB"))      && ((datatype == Types.BLOB)     || (datatype == Types.VARBINARY) || (datatype == Types.LONGVARBINARY) )  ) ||
                                                    ( (columnType.equalsIgnoreCase("LONG VARBINARY"))      && ((datatype == Types.BLOB)     || (datatype == Types.VARBINARY) || (datatype == Types.LONGVARBINARY) )  ) ||
                                                    ( (columnType.equalsIgnoreCase("CLOB"))      && ( (datatype == Types.VARCHAR) || (datatype == Types.LONGVARCHAR ) )          ) 
                                          ) {
                                        } else if(colStr.equalsIgnoreCase(columnType)) {
                                          // Column matches db
                                        } else {
                                          Log.console("INFO", "Table["+table+"] Column["+columnName+"] of type["+dbInfo.getColumnTypeName(index,columnNo)+"] should be [" + columnType + "]");
                                          // Any other type mismatch drops the table and recreates
                                          // it from the file, only for these four tables. The drop
                                          // loses their rows; stateChanged makes the populate
                                          // script run again to refill them.
                                          if (  table.equalsIgnoreCase("EMAIL_TEMPLATE") || 
                                                table.equalsIgnoreCase("SWLLICENCETYPE") ||
                                                table.equalsIgnoreCase("MENU_ACTIONS") ||  // Only these tables are dropped and recreated
                                                table.equalsIgnoreCase("MENU_LINKS")
                                          ) {  
                                            Log.console("INFO", "Dropping table[" + table + "]");
                                            if (DB.executeUpdate("DROP TABLE " + newTableSchema + "." + table)) {
                                              Log.console("DEBUG", "Drop table sucessful - recreate table");
                                              if (DB.executeUpdate(DB.editSQLString(inString))) {
                                                Log.console("INFO", "Created table[" + table + "]");
                                                // Table data has changed - need to recreate cached object
                                                dbInfo.updateTableData(newTableSchema, table, true);
                                                // Force the index and populate scripts to run
                                                stateChanged=true;
                                                // Leaves the column loop, because the recreated
                                                // table already matches the whole line.
                                                break;
                                              } else {
                                                Log.console("ERROR", "Error creating table[" + table + "]");                                              
                                              }
                                            } else {
                                              Log.console("ERROR", "Error dropping table[" + table + "]");
                                            }                                          
                                          } else {
                                            Log.console("DEBUG", "Not dropping and recreating table[" + table + "] as it may be linked by a foreign key (Not currently checked)");                                        
                                          }
                                        }
                                      }
                                    }                                   
                                  } else {
                                    Log.console("ERROR", "Invalid column data[" + str + "] found for table["+table);
                                  }
                                }
                              }
                            }
                          }
                        }
                      }
                    }
                  }
                }
                Log.console("INFO", "Completed updating database tables");
              } // End of if-statement to check if file found
              
              // Make sure a admin user exists on the database
              if (User.getUserCount() == 0) {
                Log.console("INFO","Creating default user [ADMIN]");
                ServerLog.logEvent(8,"Creating default user [ADMIN]");
                // Add standard admin user if required
                // Only supply the key if the column is not auto-incrementing
                String sqlStr = "INSERT INTO $#SCHEMA.USERS (USERKEY,USERID,EMAIL,FORENAME,SURNAME,AUTHORITY,PASSWORD,EXPIRED) VALUES (1,'ADMIN','admin@mailhost.example','Default','Administrator','A','password','Y')";
                // USERKEY is given explicitly as 1 only when the column is not auto-incrementing.
                if (dbInfo.isAutoIncrementing("USERS","USERKEY")) {
                  sqlStr = "INSERT INTO $#SCHEMA.USERS (USERID,EMAIL,FORENAME,SURNAME,AUTHORITY,PASSWORD,EXPIRED) VALUES ('ADMIN','admin@mailhost.example','Default','Administrator','A','password','Y')";
                }
                DB.executeUpdate(DB.editSQLString(sqlStr),false,true);
              }

              // Create indexes and repopulate if this is a new server version or a table was changed
              if (!ServerLog.isNewVersion() && !stateChanged) {
                Log.console("INFO","Server version is current - Will not run populate or indexing scripts");
                ServerLog.logEvent(10,"Server version is current - Will not run populate or indexing scripts");
              } else {
                file = new File(f.getAbsolutePath() + fileSeparator + indexFileName);
                if (file.isFile()) {
                  Log.console("INFO", "Creating indexes as required using file[" + f.getAbsolutePath() + "\\" + indexFileName + "]");
                  ServerLog.logEvent(8,"Creating indexes as required using file[" + f.getAbsolutePath() + "\\" + indexFileName + "]");
                  // Loop to run SQL statements
                  Vector indexData = Tools.getFileAsStringVector(file.getAbsolutePath());                
                  for (i=0; i<indexData.size(); i++) {
                    String lineStr = (String)indexData.get(i);
                    if (null != lineStr) {
                      sql = lineStr.trim();
                      // Only lines starting with CREATE INDEX are run. The error flags differ from
                      // the populate call, so indexes that already exist are tolerated.
                      if (sql.toUpperCase().startsWith("CREATE INDEX")) {
                        DB.executeUpdate(DB.editSQLString(sql),false, false);
                      }
                    }
                  }
                }
              
                // Create file object using filename supplied in properties, open it and get its contents
                file = new File(f.getAbsolutePath() + fileSeparator + populateFileName);
                if (file.isFile()) {
                  Log.console("INFO", "Repopulating database using file[" + f.getAbsolutePath() + "\\" + populateFileName + "]");
                  ServerLog.logEvent(8,"Repopulating database using file[" + f.getAbsolutePath() + "\\" + populateFileName + "]");
                  // Loop to run SQL statements
                  Vector populateData = Tools.getFileAsStringVector(file.getAbsolutePath());                
                  Log.console("INFO", "Please wait while the database is populated...");
                  // i now records the last progress percentage reported, so that each of 25, 50
                  // and 75 is logged once. With 200 lines "25% complete" is logged at k=50.
                  i = 0;
                  for (int k=0; k<populateData.size(); k++) {
                    String lineStr = (String)populateData.get(k);
                    if (null != lineStr) {
                      sql = lineStr.trim();
                      // Only single-line DELETE and INSERT statements are run; everything else in
                      // the populate file is ignored.
                      if ((sql.toUpperCase().startsWith("DELETE")) || (sql.toUpperCase().startsWith("INSERT"))) {
                        DB.executeUpdate(DB.editSQLString(sql),true, false);
                      }
                    }
                    if (i<25) {
                      if (((k*100)/populateData.size())>=25) {
                        i=25;
                        Log.console("INFO","25% complete");
                      }
                    }
                    if (i<50) {
                      if (((k*100)/populateData.size())>=50) {
                        i=50;
                        Log.console("INFO","50% complete");
                      }
                    }
                    if (i<75) {
                      if (((k*100)/populateData.size())>=75) {
                        i=75;
                        Log.console("INFO","75% complete");
                      }
                    }                              
                  }
                  Log.console("INFO","100% complete. Database population completed");
                } else {
                  Log.console("ERROR", "File not found[" + file.getAbsolutePath() + "]");                              
                }
              }
              
            } else {
              Log.console("ERROR", "Directory [" + f.getAbsolutePath() + "] was not found");              
            }
          } else {
            Log.console("ERROR", "Directory was null");
          }

          
          
        } catch (Exception e) {
          Log.console("ERROR", "Exception[" + e.getMessage() + "]");
          e.printStackTrace();
        }
      
        // Update menu action authorities
        Tools.updateMenuActionAuth();
        
        // Update menu static item authorities
        Tools.updateMenuStaticItemsAuth();
        
        // Check if EMAIL_TEMPLATE resources need importing into the database
        importMailTemplateStrings();                
    
        // Update the server log
        ServerLog.logStartup();
          
        // Database table sync is complete
        System.setProperty("dbready", "READY");
        
      } else {
        Log.console("Cannot syncronise database as the DBInfo object was not able to collect current data");
        Log.console("ERROR", "Database connection error - DBChecker is exiting");    
        System.setProperty("dbready", "ERROR");
      }
    }
  } // End of run method

  /**
   * Method to check if EMAIL_TEMPLATE resource values in .properties
   * files match the values in the database, adding missing translations.
   */
  public static void importMailTemplateStrings() {
    
    DBInfo dbInfo = DBInfo.getInstance();
    if (dbInfo.hasTable("EMAIL_TEMPLATE")) {
      Log.console("INFO", "Updating EMAIL_TEMPLATE translations");
      Log.console("DEBUG","Retrieving emailKeys from database");
      // Get list of all email keys so that we can add any new ones found
      ResultTable emailTemplateData = Query.runQuery("SELECT * FROM $#SCHEMA.EMAIL_TEMPLATE WHERE LOWER(LOCALE)='en' ORDER BY EMAILKEY");
      // Get list of locales which should have translations for email content      
      Locale [] locales = Email.getAllLocales();
      Set translationLocales = new HashSet();      
      Locale localeObj=null;
      // Temp variables for store resultset data in
      String emailDescription=null,emailTitle=null,emailBody=null,emailName=null,emailFrom=null,creator=null;
      Timestamp createDate=null;
      int key=-1;
      // If we can find a property file then can add its locale to list of translations to be checked
      for (int i=0; i<locales.length; i++) {
        localeObj = locales[i];
        if (Props.getInstance().hasResourceFile(localeObj)) {
          translationLocales.add(localeObj);
        }
      }
      localeObj = null;
      // Loop for all resultset rows
      for (int j=1; j<emailTemplateData.getRowCount()+1; j++) {
        // Get the emailKey for this email
        key = emailTemplateData.getInt(j, "EMAILKEY");
        if (key != -1) {
          // Get business/email translation data
          localeObj = new Locale("en");
          emailDescription = emailTemplateData.getString(j,"DESCRIPTION");
          emailTitle       = emailTemplateData.getString(j,"TITLE");
          emailBody        = emailTemplateData.getString(j,"CONTENT");
          emailName        = emailTemplateData.getString(j,"NAME");
          emailFrom        = emailTemplateData.getString(j,"EMAIL_FROM");
          creator          = emailTemplateData.getString(j,"CREATOR");
          createDate       = emailTemplateData.getTimestamp(j,"CREATED");
          // The English row itself is also updated from the English resources when they differ.
          updateTemplate(key,emailDescription,emailTitle,emailBody,localeObj);
          // Get an object array of translation locales
          Object [] localeArr = translationLocales.toArray();
          // Loop for each locale found in the resource bundles for properties files
          for (int k=0; k<localeArr.length; k++) {
            // Get the locale for this translation set
            localeObj = (Locale)localeArr[k];
            // Check if this tanslation already exists in the email template table
            ResultTable translations = Query.runQuery("SELECT * FROM $#SCHEMA.EMAIL_TEMPLATE WHERE LOCALE='"+localeObj+"' AND EMAILKEY="+key);
            // If the translation was found read its data, otherwise add it
            if (translations.getRowCount() > 0 && translations.getReturnCode() == 0) {
              // The translated values read here are not used afterwards; an existing translation
              // is never updated.
              emailDescription = translations.getString(k,"DESCRIPTION");
              emailTitle       = translations.getString(k,"TITLE");
              emailBody        = translations.getString(k,"CONTENT");                
            } else {
              // A row is inserted only when at least one of description, title or body has a
              // resource for this locale; see addTemplate.
              addTemplate(key, emailName, emailFrom, creator, createDate, localeObj);              
            }
          }
        }
      }     
    } else {
      Log.console("ERROR","EMAIL_TEMPLATE table was not found to update");
    }
    Log.console("INFO","Completed importing email template translations");
    
  }
  
/**
 * Updates the row for key and locale when any of the three resources differs from the database
 * value. All three columns are written, so a missing resource sets that column to null.
 */
private static void updateTemplate (int key, 
      String emailDescription,
      String emailTitle,
      String emailBody,
      Locale localeObj) {
    
    String descStr = null;
    String titleStr = null;
    String bodyStr = null;
    StringBuffer sqlBuf = null;
    boolean flag = false;
    
    // Description
    descStr = Props.getInstance().getResource("email.template.description."+key,localeObj,false);    
    // getResource returns the key itself when no text is found, so a result equal to the key
    // counts as missing.
    if ( (null != descStr) &&                                      // Make sure we got a resource
        !(descStr.equals("email.template.description."+key)) &&    // Check we didn't just get the key value back
         !(descStr.equals(emailDescription)) ) {                   // Check it differs from the database value
      flag=true;
    }
    // Title
    titleStr = Props.getInstance().getResource("email.template.title."+key,localeObj,false);    
    if ( (null != titleStr) &&                                     // Make sure we got a resource
        !(titleStr.equals("email.template.title."+key)) &&         // Check we didn't just get the key value back
         !(titleStr.equals(emailTitle)) ) {                        // Check it differs from the database value
      flag=true;
    }
    // Body
    bodyStr = Props.getInstance().getResource("email.template.body."+key,localeObj,false);    
    if ( (null != bodyStr) &&                                      // Make sure we got a resource
        !(bodyStr.equals("email.template.body."+key)) &&           // Check we didn't just get the key value back
         !(bodyStr.equals(emailBody)) ) {                          // Check it differs from the database value
      flag=true;
    }     
    
    if (flag) {
      Log.console("DEBUG","Updating emailkey[" + key + "] locale[" + localeObj + "]");    
      sqlBuf = new StringBuffer();
      sqlBuf.append("UPDATE $#SCHEMA.EMAIL_TEMPLATE SET ");
      sqlBuf.append("DESCRIPTION=?, TITLE=?,CONTENT=? ");
      sqlBuf.append("WHERE EMAILKEY=" + key);
      sqlBuf.append(" AND LOWER(LOCALE)='" + localeObj.toString().toLowerCase()+"'");
      Connection conn = DB.getConnection();
      try {
        PromptedQuery mdsQuery = new PromptedQuery(conn,sqlBuf.toString());        
        mdsQuery.setString(1, descStr);
        mdsQuery.setString(2, titleStr);
        mdsQuery.setString(3, bodyStr);
        
        mdsQuery.executeUpdate();          
      } catch (SQLException sqle) {
        Log.console("ERROR","SQLException - " + sqle.getMessage());
      }
      // Runs after a failure as well, because the SQLException is caught above.
      DB.CloseConn(conn);
    }
    
  }

/**
 * Inserts a translation row for a locale when at least one resource exists, using the English
 * row's name, sender, creator and date. A resource that is missing is stored as the key text, or
 * as null.
 */
private static void addTemplate (int key,
                                 String emailName,
                                 String emailFrom,
                                 String creator,
                                 Timestamp createDate,                                   
                                 Locale localeObj) {
    
    String emailDescription = null;
    String emailTitle = null;
    String emailBody = null;
    StringBuffer sqlBuf = null;
    boolean flag = false;
    
    // Description
    emailDescription = Props.getInstance().getResource("email.template.description."+key,localeObj,false);    
    if ( (null != emailDescription) &&                                       // Make sure we got a resource
        !(emailDescription.equals("email.template.description."+key)) ) {    // Check we didn't just get the key value back
      flag=true;
    }
    // Title
    emailTitle = Props.getInstance().getResource("email.template.title."+key,localeObj,false);    
    if ( (null != emailTitle) &&                                             // Make sure we got a resource
        !(emailTitle.equals("email.template.title."+key))  ) {               // Check we didn't just get the key value back
      flag=true;
    }
    // Body
    emailBody = Props.getInstance().getResource("email.template.body."+key,localeObj,false);    
    if ( (null != emailBody) &&                                              // Make sure we got a resource
        !(emailBody.equals("email.template.body."+key)) ) {                  // Check we didn't just get the key value back
      flag=true;
    }     
    
    if (flag) {
      Log.console("DEBUG","Adding emailkey[" + key + "] name[" + emailName + "] locale[" + localeObj + "]");
      sqlBuf = new StringBuffer();
      sqlBuf.append("INSERT INTO $#SCHEMA.EMAIL_TEMPLATE (");
      sqlBuf.append("EMAILKEY,LOCALE,NAME,DESCRIPTION,EMAIL_FROM,TITLE,CONTENT,CREATOR,CREATED");
      sqlBuf.append(") VALUES(?,?,?,?,?,?,?,?,?)");
      Connection conn = DB.getConnection();
      try {
        PromptedQuery mdsQuery = new PromptedQuery(conn,sqlBuf.toString());
        mdsQuery.setInt(1, key);                
        mdsQuery.setString(2, localeObj.toString());
        mdsQuery.setString(3, emailName);
        mdsQuery.setString(4, emailDescription);
        mdsQuery.setString(5, emailFrom);
        mdsQuery.setString(6, emailTitle);
        mdsQuery.setString(7, emailBody);
        mdsQuery.setString(8, creator);
        mdsQuery.setTimestamp(9, createDate);
        mdsQuery.executeUpdate();  
      } catch (SQLException sqle) {
        Log.console("ERROR","SQLException - " + sqle.getMessage());
      }
      DB.CloseConn(conn);
    }
    
  }

}
