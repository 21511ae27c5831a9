package com.ibm.webd.client.common;

/**
 * Monitors the download throughput and marks the download for aborting
 * when the rate stays below the threshold.
 * The threshold can be specified with setThreshold.
 */
public class DefaultDownloadMonitor implements DownloadMonitor
{
   private long totalStartTime = 0;
   private boolean abortDownload = false;
   private long threshold = 0;
   private long initialBytesRead = 0;
   private int violations = 0;

   //For the error to be triggered, two consecutive violations
   //(throughput below the threshold) must occur
   private final static int MAX_VIOLATIONS = 1;

   public DefaultDownloadMonitor()
   {
   }
   
   public void setFileSize(long fileSize) {}

   public void setBytesRead(long bytesRead)
   {
      // Attempt to start the timer when the monitor is notified
      // for the first time.
      if (totalStartTime == 0)
      {
         totalStartTime = System.currentTimeMillis();
         initialBytesRead = bytesRead;
      }
      else // Take samplings to measure the download speed
      {
         // subtract the start time from the current time -> result is the number of mSeconds
         // That is how long it has taken to download the number of bytes received since the download began
         // (bytesRead - initialBytesRead)
         long totalTime = System.currentTimeMillis();
         // Calculate bits/ms
         long totalBytesRead = bytesRead - initialBytesRead;
         // This check avoids division by zero when two samples fall in the same millisecond.
         if ( totalTime != totalStartTime)
         {
            // Rate is in bits per millisecond, averaged since the first sample. For example,
            // 125000 bytes over 1000 ms gives 8*125000/1000 = 1000 bits/ms.
            long rate = ( 8 * totalBytesRead ) / (totalTime - totalStartTime);

            System.err.println("bytesRead:" + totalBytesRead +
                               ", rate:" + rate);

            // If the rate is below the threshold, count a violation;
            // too many in a row mark the download for aborting
            if (rate < threshold )
               violations++;
            else
               violations = 0;

            if ( violations > MAX_VIOLATIONS)
               abortDownload = true;
         }
      }
   }

   public boolean isInterrupted()
   {
      return( abortDownload );
   }
   //
   // Set/Get the threshold in bits/msec
   //
   public long getThreshold()
   {
      return( threshold );
   }
   public void setThreshold( long thresholdValue )
   {
      threshold = thresholdValue;
   }
   public void reset()
   {
      totalStartTime = 0;
      abortDownload = false;
      initialBytesRead = 0;
      violations = 0;
   }
}
