package com.ibm.uk.greenock.db;

/**
 * The Reaper is a thread that asks its pool to reap
 * connections every 5 minutes.
 *
 * e.g. of usage ...
 *        JDCConnectionPool jcp = new JDCConnectionPool(...);
 *       ConnectionReaper reaper = new ConnectionReaper(jcp);
 *       reaper.start();
 */
class ConnectionReaper extends Thread
{
    private JDCConnectionPool pool;
    private final long delay = 300000; //300 sec = 5 minutes
    /*
     * @param the pool for this Reaper
     */
    ConnectionReaper(JDCConnectionPool pool)
    {
        this.pool = pool;
    }
    /**
     * Running the thread
     */
    public void run()
    {
        // Never returns; an interrupt only cuts the current wait short, and the reap still
        // happens.
        while (true)
        {
            try
            {
                sleep(delay);
            }
            catch( InterruptedException e)
            {

            }
            // Runs after every wait, so the first reap comes one delay after start.
            pool.reapConnections();
        }
    }
}
