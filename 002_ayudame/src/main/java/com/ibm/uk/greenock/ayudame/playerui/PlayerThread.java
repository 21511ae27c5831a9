package com.ibm.uk.greenock.ayudame.playerui;

import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthPacket;

/**
 * Thread class responsible for calling newPacket calls after playback delays. This allows Forth
 * packets to be processed at the correct speed and for the contents of a complete session to be
 * viewed.
 */
public class PlayerThread extends Thread
{
    static String copyright()
    {
        return "\n\nCopyright Example Corp. 2007,2009.\n\n";
    }

    private SessionPlayer parent; // Reference to parent SessionPlayer

    private ReaderThread readerThread; // Reader thread that provides packets for
    // this thread.

    private long timerPosition = 0; // Current timer position (updated whenever a
    // new packet is read).

    private boolean threadRunning; // Boolean flag used to determine whether to
    // keep the thread running

    private boolean paused; // Boolean pause flag

    /**
     * Constructor for the PlayerThread class
     */
    public PlayerThread(SessionPlayer parent, ReaderThread readerThread)
    {
        this.readerThread = readerThread;
        this.parent = parent;

        this.setName("Player Thread");
        threadRunning = false;
        paused = false;
    }

    /**
     * Main loop used to process packets as they become available, and react to play/pause events.
     */
    public void run()
    {
        threadRunning = true;
        paused = false;

        // Milliseconds still to wait before the current packet is sent on. At 0 or below, a new
        // packet is fetched.
        long delay = 0; // Time to pause before newPacket call (unadjusted)
        ForthPacket forthPacket = null; // Current packet

        while (threadRunning)
        {
            // Pause if needed:
            if (paused)
            {
                // Entering wait requires the monitor. resumePlay is synchronized so that its
                // notify can wake this thread.
                synchronized (this)
                {
                    try
                    {
                        wait();
                    }
                    catch (InterruptedException ie)
                    {
                        stopThread();
                        return;
                    }
                }
            }

            // Grab the required packet (type 769 marks the end of the recording)
            if (delay <= 0)
            {
                forthPacket = readerThread.getNext();
                if (forthPacket != null
                    && forthPacket.getHeader().getType() != 769)
                {
                    // Reserved1 holds the packet's recorded time. The wait is the gap since the
                    // last position: for example, a packet at 3500 with the position at 1000 waits
                    // 2500 ms.
                    delay = forthPacket.getHeader().getReserved1() - timerPosition;
                }
                else
                {
                    // A null packet (reader interrupted) or type 769 ends playback for both this
                    // thread and the parent player.
                    stopThread();
                    parent.stop();
                    return;
                }
            }

            // Pause the correct amount of time:
            if (delay > 1000)
            {
                // Long gaps are slept in 1-second steps so the play timer display moves forward
                // each second. For example, a gap of 2500 becomes 1000, 1000 and then a final 500.
                delay -= 1000;
                timerPosition += 1000;
                try
                {
                    Thread.sleep(1000);
                }
                catch (InterruptedException ie)
                {
                    stopThread();
                    return;
                }
                parent.updatePlayTimer(timerPosition);
                continue;
            }
            else if (delay > 0)
            {
                try
                {
                    Thread.sleep(delay);
                }
                catch (InterruptedException ie)
                {
                    stopThread();
                    return;
                }
            }

            // Send the packet on:
            if (threadRunning)
            {
                // threadRunning can be cleared by stopThread during a sleep; this check keeps a
                // stopped thread from delivering one more packet.
                delay = 0;
                parent.newPacket(forthPacket);
                // The position jumps to the packet's own timestamp, which absorbs any rounding
                // left over from the step-wise sleeps.
                timerPosition = forthPacket.getHeader().getReserved1();
            }

        }
    }

    /**
     * Function that indicates to the playPlayerThread that it should continue with playback. It is
     * possible that the thread has not yet been paused, but this isn't an issue since playback will
     * technically resume at that point.
     */
    public void play()
    {
        // Only clears the flag. A thread already blocked in wait stays blocked until resumePlay
        // calls notify.
        paused = false;
    }

    /**
     * Fully resumes the thread (playPlayer thread should have been paused using pause)
     */
    public synchronized void resumePlay()
    {
        paused = false;
        this.notify();
    }

    /**
     * Function to pause playback.
     */
    public void pause()
    {
        paused = true;
    }

    /**
     * Resets the timer position and clears the pause flag.
     */
    public void fastForward()
    {
        // Setting the position to -1 makes the next delay at least the packet time plus 1, so
        // timing restarts from that packet.
        timerPosition = -1;
        paused = false;
    }

    /**
     * Used to stop the thread from running.
     */
    public synchronized void stopThread()
    {
        threadRunning = false;
        interrupt();
    }

    /**
     * Used to force playback to sync with a new timer value by resetting the timer position.
     */
    public synchronized void seek(long timerValue, GUIComponents components)
    {
        // The timerValue and components arguments are not used. Only the timer position is reset,
        // in the same way as fastForward.
        timerPosition = -1;
    }
}
