/*
 * Runs a single background thread that periodically deletes old rows from five database log
 * tables, using per-table maximum ages in days and a sleep interval read once from Props when the
 * class loads. startDBCleaner creates the singleton, marks it active and starts it; run first
 * waits for the "dbready" system property, then loops: if the database checks pass it logs a
 * cleanup event through reflection and issues one DELETE per enabled table, then sleeps.
 * stopDBCleaner clears the shared active flag and interrupts the sleep, so the loop ends after its
 * current pass.
 */
package com.ibm.uk.greenock.cleaner;

import com.ibm.uk.greenock.asset.DB;
import com.ibm.uk.greenock.asset.DBInfo;
import com.ibm.uk.greenock.asset.Log;
import com.ibm.uk.greenock.asset.Props;
import com.ibm.uk.greenock.asset.Query;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Thread that periodically deletes old entries from the database log
 * tables, as often as the dbcleaner.frequency and dbleaner.interval.period
 * properties determine.
 */
public class DBCleaner extends Thread
{
    /**
     * active is the loop's keep-going flag, shared between the cleaner thread and the callers of
     * startDBCleaner and stopDBCleaner; running is true only while run is executing.
     */
    private boolean active = false;
    private boolean running = false;
    private static DBCleaner dBCleaner = null;
    
    /**
     * These statics are read once when the class loads, so later property changes have no effect
     * until restart. sleeptime counts units of period.
     */
    private static int sleeptime = Props.getInstance().getIntProperty("dbcleaner.frequency", 1);
    private static String period = Props.getInstance().getProperty("dbleaner.interval.period", "days");
    
    /**
     * Maximum ages in days for each table; a value of zero or less turns off cleaning for that
     * table.
     */
    private static int serverLog = Props.getInstance().getIntProperty("server.log.max.age", 60);
    private static int txLog = Props.getInstance().getIntProperty("tx.log.max.age", 60);
    private static int taskLog = Props.getInstance().getIntProperty("task.log.max.age", 60);
    private static int transfer = Props.getInstance().getIntProperty("transfers.history.max.age", 360);
    private static int userAccess = Props.getInstance().getIntProperty("user.access.max.age", 720);
    
    /** 
     * Private Constructor.
     */
    private DBCleaner()
    {
        
    }
    
    /**
     * get the singleton instance
     * @return the singleton instance
     */
    public static DBCleaner getInstance()
    {
        // The first call creates the instance; each later call returns that same object.
        if(dBCleaner == null)
        {
            dBCleaner = new DBCleaner();
        }
        return dBCleaner;    
    }
    
    /**
     * Waits until the database is ready, then repeatedly deletes
     * entries older than the configured maximum ages from the log
     * tables and sleeps for the configured period, until stopped.
     */
    public void run()
    {
        this.setName("DBCleaner");
        Log.console("INFO", "DBCleaner running...");
        setRunning(true);
        
        // The database-ready check is repeated once a minute; an interrupt here only logs its
        // message and the wait goes on.
        while(System.getProperty("dbready") == null)
        {
            try
            {
                Log.console("INFO", "DBCleaner: Database "+
                " initialisation incomplete - sleeping for 1 minute(s)");
                this.sleep(60000);
                Log.console("INFO", "DBCleaner awake");
            }
            catch(InterruptedException ie) 
            { 
                Log.console("INFO", ie.getMessage());
            }
        }
        setActive(true);
        /*
         * Do this until the thread is stopped 
         */
        Object ob = null; 
        
        do
        {
            // Both checks must pass. Otherwise only an error is logged, and the thread still
            // sleeps a full period before it tries again.
            if(DB.getInstance().isOk() == true && DB.getInstance().testConnection() == true)
            {
                /*
                 * Log the Cleaning activity
                 */
                Log.console("INFO", "DBCleaner: "+
                "Cleaning database logs...");
                try
                {
                    // ServerLog is looked up by name at run time. If the class is absent, the
                    // ClassNotFoundException is swallowed and cleaning goes ahead without the
                    // event.
                    Class serverLog = Class.forName(
                    "com.ibm.uk.greenock.server.ServerLog");
                    Object obServerLog = serverLog.newInstance();
                    // The parameter types (int, String) must match logEvent's signature exactly
                    // for getMethod to find it. stringClass caches String.class after the first
                    // lookup.
                    Class parameters[] = 
                    {
                        int.class, (stringClass == null ?
                        (stringClass = classForName("java.lang.String")) : stringClass)
                    };
                    // DB_CLEANUP_EVENT is read as an int from the new instance and boxed, because
                    // invoke takes Object arguments.
                    Object arglist[] = {new Integer(serverLog.getField("DB_CLEANUP_EVENT").getInt(obServerLog)), 
                    "Automatically cleaning database logs"};
                    Method method;
                    
                    method = serverLog.getMethod("logEvent", parameters);
                    // With a null target, invoke works only if logEvent is static.
                    method.invoke(null, arglist);
                }
                catch(ClassNotFoundException cnfe) {}
                catch(InvocationTargetException ite) 
                {
                    Log.console("InvocationTarget[" + ite.getMessage() + "]");
                }
                catch(InstantiationException ie) 
                {
                    Log.console("Instantiation[" + ie.getMessage() + "]");
                }
                catch(NoSuchFieldException nsfe) 
                {
                    Log.console("NoSuchField[" + nsfe.getMessage() + "]");
                }
                catch(IllegalAccessException iae)
                {
                    Log.console("IllegalAccess[" + iae.getMessage() + "]");
                }
                catch(NoSuchMethodException nsme)
                {
                    Log.console("NoSuchMethod[" + nsme.getMessage() + "]");
                }
                // This reads the field directly, so a stop that arrives during the event logging
                // skips every DELETE in this pass.
                if(active == true)
                {

                    // serverLog here is the static int age; the Class variable of the same name
                    // existed only inside the try block.
                    if(serverLog > 0)
                    {
                        Log.console("INFO", "DBCleaner: "+
                        "Cleaning SERVER_LOG table for entries older than ["+
                        serverLog+"] days");
                        // The timestamp column name differs between schemas: DATETIME is used if
                        // SERVER_LOG has it, otherwise DATE_TIME. The same fallback applies to
                        // TX_LOG, TASK_LOG and USER_ACCESS.
                        String dateTime = "DATETIME";
                        if(!DBInfo.getInstance().hasColumn("SERVER_LOG", dateTime))
                        {
                            dateTime = "DATE_TIME";
                        }
                        // With the default of 60, the text passed to replaceMathsVariablesInSQL
                        // ends in "DATETIME < '$#TS-60DAYS'". That method resolves the $#
                        // placeholders before DB.executeUpdate runs the statement.
                        DB.executeUpdate(Query.replaceMathsVariablesInSQL("DELETE FROM $#SCHEMA.SERVER_LOG WHERE "+dateTime+" < '$#TS-"+serverLog+"DAYS'"));
                    }
                    else
                    {
                        Log.console("INFO", "DBCleaner: SERVER_LOG cleaning disabled");
                    }
                    
                    if(txLog > 0)
                    {
                        Log.console("INFO", "DBCleaner: "+
                        "Cleaning TX_LOG table for entries older than ["+
                        txLog+"] days");
                        String dateTime = "DATETIME";
                        if(!DBInfo.getInstance().hasColumn("TX_LOG", dateTime))
                        {
                            dateTime = "DATE_TIME";
                        }
                        DB.executeUpdate(Query.replaceMathsVariablesInSQL("DELETE FROM $#SCHEMA.TX_LOG WHERE "+dateTime+" < '$#TS-"+txLog+"DAYS'"));
                    }
                    else
                    {
                        Log.console("INFO", "DBCleaner: TX_LOG cleaning disabled");
                    }
                    
                    if(taskLog > 0)
                    {
                        Log.console("INFO", "DBCleaner: "+
                        "Cleaning TASK_LOG table for entries older than ["+
                        taskLog+"] days");
                        String dateTime = "DATETIME";
                        if(!DBInfo.getInstance().hasColumn("TASK_LOG", dateTime))
                        {
                            dateTime = "DATE_TIME";
                        }
                        DB.executeUpdate(Query.replaceMathsVariablesInSQL("DELETE FROM $#SCHEMA.TASK_LOG WHERE "+dateTime+" < '$#TS-"+taskLog+"DAYS'"));
                    }
                    else
                    {
                        Log.console("INFO", "DBCleaner: TASK_LOG cleaning disabled");
                    }
                    
                    if(transfer > 0)
                    {
                        Log.console("INFO", "DBCleaner: "+
                        "Cleaning TRANSFERS table for entries older than ["+
                        transfer+"] days");
                        // TRANSFERS has no DATETIME/DATE_TIME check and always filters on its
                        // CREATED column.
                        DB.executeUpdate(Query.replaceMathsVariablesInSQL("DELETE FROM $#SCHEMA.TRANSFERS WHERE CREATED < '$#TS-"+transfer+"DAYS'"));
                    }
                    else
                    {
                        Log.console("INFO", "DBCleaner: TRANSFERS cleaning disabled");
                    }
                    
                    if(userAccess > 0)
                    {
                        Log.console("INFO", "DBCleaner: "+
                        "Cleaning USER_ACCESS table for entries older than ["+
                        userAccess+"] days");
                        String dateTime = "DATETIME";
                        if(!DBInfo.getInstance().hasColumn("USER_ACCESS", dateTime))
                        {
                            dateTime = "DATE_TIME";
                        }
                        DB.executeUpdate(Query.replaceMathsVariablesInSQL("DELETE FROM $#SCHEMA.USER_ACCESS WHERE "+dateTime+" < '$#TS-"+userAccess+"DAYS'"));
                    }
                    else
                    {
                        Log.console("INFO", "DBCleaner: USER_ACCESS cleaning disabled");
                    }
                }
            }
            else
            {
                Log.console("DBCleaner: "+
                "Database connection error...");
            }
            /*
             * Sleep for the given period
             */
            try
            {
                // Only "mins", "minutes" and "hours" (ignoring case) are recognised; any other
                // value, including the default "days", falls through to the day branch.
                if(period.equalsIgnoreCase("mins") ||
                period.equalsIgnoreCase("minutes"))
                {
                    Log.console("INFO", "DBCleaner: Sleeping for "+
                    sleeptime+" minute(s)");
                    // The 60000L literal makes the product a long, so large sleeptime values
                    // cannot overflow int arithmetic.
                    this.sleep( sleeptime * 60000L );
                }
                else if(period.equalsIgnoreCase("hours"))
                {
                    Log.console("INFO", "DBCleaner: Sleeping for "+
                    sleeptime+" hour(s)");
                    this.sleep( sleeptime * 60000L * 60 );
                }
                else
                {
                    Log.console("INFO", "DBCleaner: Sleeping for "+
                    sleeptime+" day(s)");
                    // For example, sleeptime 1 gives 1 × 60000 × 60 × 24 = 86,400,000 ms, which is
                    // one day.
                    this.sleep( sleeptime * 60000L * 60 * 24);
                }
                Log.console("INFO", "DBCleaner awake");
            }
            catch(InterruptedException ie) { Log.console("INFO", ie.getMessage()); }
            
        } while( (isActive() == true) && (ob == null));
        
        Log.console("INFO", "DBCleaner has stopped!");
        // running is cleared only after the loop ends, so isRunning stays true throughout a stop's
        // final pass.
        setRunning(false);
    } 
    
    /**
     * Call this to start the DBCleaner if it has not
     * been created yet.
     */
    public static void startDBCleaner()
    {
        // Nothing happens once an instance exists, so after stopDBCleaner a second call does not
        // start a new thread; a Thread object cannot be started twice in any case.
        if(dBCleaner == null)
        {
            DBCleaner dbC = DBCleaner.getInstance();
            if( dbC.isActive() == false)
            {
                Log.console("INFO", "DBCleaner starting...");
                // active is set before start so the flag is already true when the thread begins;
                // run sets it again after the database-ready wait.
                dbC.setActive(true);
                if(dbC.isAlive() == false)
                {
                    dbC.start();
                }  
                else
                {
                    Log.console("INFO", "DBCleaner: still alive");
                }
            }
        }
    }
    
    /**
     * The thread finishes when active = false.
     */
    public static void stopDBCleaner()
    {
        if(dBCleaner != null)
        {
            Log.console("INFO", "DBCleaner stopping...");
            // Clears the flag and interrupts the thread, so it exits without waiting for its
            // current sleep to end.
            dBCleaner.setActive(false);
            dBCleaner.interrupt();
            Log.console("INFO", "Awakening sleeping thread...");
        }
        else
        {
            Log.console("INFO", "DBCleaner is not alive.");
        }
        
    }

    /**
     * These accessors are synchronized so that a flag change made by one thread is seen by the
     * other.
     */
    public synchronized void setActive(boolean active)
    {
        this.active = active;
    }
    
    /**
     * @return the active
     */
    public synchronized boolean isActive()
    {
        return active;
    }
    
    /**
     * @return the running
     */
    public synchronized boolean isRunning()
    {
        return running;
    }

    /**
     * @param running the running to set
     */
    public synchronized void setRunning(boolean running)
    {
        this.running = running;
    }

    /**
     * @return the period
     */
    public static String getPeriod()
    {
        // Returns the period string as loaded at class initialisation; it is interpreted only in
        // run.
        return period;
    }
    
    /**
     * @return sleep time
     */
    public static int getSleeptime()
    {
        return sleeptime;
    }

    /**
     * Used internally within the DBCleaner process to look up classes
     * @param className class name to be found
     * @return the class found
     */
    static Class classForName(String className)
    {
        // Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so it
        // can be called inside the array initialiser in run.
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException x)
        {
            NoClassDefFoundError error = new NoClassDefFoundError(
            x.getMessage());
            throw error;
        }
    }

    /**
     * Lazily set cache for String's Class object; it stays null until the first cleanup pass fills
     * it.
     */
    static Class stringClass; //used internally within the DBCleaner process

}
