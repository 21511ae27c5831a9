package com.ibm.uk.greenock.ayudame.recorder;

public class PlayerThread extends Thread
{
    private ReaderThread readerThread;

    private EventPlayer parent;
    private volatile long lastPacketTime;
    private long lastSystemTime;

    private volatile boolean threadRunning;
    private volatile boolean paused;
    private volatile boolean fastForward;

    private volatile boolean seekBreakRequest = false;
    private boolean skipNextFrame    = false;

    /**
     * The method constructs the PlayerThread object.
     * @param parent The object that controls the whole playing; used for reset and progress communication.
     * @param readerThread The object that serves packets from the file to this PlayerThread.
     */
    public PlayerThread( EventPlayer parent, ReaderThread readerThread )
    {
        this.readerThread = readerThread;
        this.parent       = parent;

        setName( "Player Thread" );

        threadRunning = false;
        paused        = true;
        fastForward   = false;
    }

    /**
     * The method starts the thread.
     */
    public void start()
    {
        // Every playing state is reset here, because the constructor leaves the thread paused
        // until it is started.
        threadRunning  = true;
        lastPacketTime = -1;
        paused         = false;
        fastForward    = false;
        seekBreakRequest = false;

        super.start();
    }

    /**
     * The method is the major playing method. It sleeps if the thread is paused,
     * otherwise it gets packets from the readerThread and handles them accordingly.
     * In case that there is currently no packet to play, this thread stops.
     */
    public void run()
    {
        RecorderPacket entry;
        skipNextFrame = false;
		try
		{
			while( threadRunning )
			{
			    if(!paused)
			    {
			        long pauseTime = 0;
			        long fastForwardTime = 0;
			        long timeDifference;
			        synchronized (this)
			        {
			            // Get all synchronous packets to play and call newPacket for each of them.
			            // This way, even if a FrameBreakPacket is overtaken, it is submitted!
			            int pacsToSync = readerThread.getPacketsWithPriority();
			            // The count is checked before it is decremented, so exactly pacsToSync
			            // packets go out untimed unless the thread is stopped first.
			            while( pacsToSync-- > 0 && threadRunning )
			                parent.newPacket(readerThread.getEntry(), false);
                        // Get the first packet from the list.
                        entry = (RecorderPacket)readerThread.getEntry();
                        // A null entry means the reader has nothing more to serve, so playback
                        // ends and the parent is reset.
                        if( entry == null )
                        {
                            stopThread();
                            return;
                        }
                        
                        // Only a frame packet (type 0) is skipped. Any other type is played even
                        // while a skip is pending.
                        if( skipNextFrame && entry.getType() == 0 )
                        {
                            entry = (RecorderPacket)readerThread.getEntry();
                            if( entry == null )
                            {
                                stopThread();
                                return;
                            }
                        }
                        skipNextFrame = false;

                        // If we have parsed a frame break packet (type 41) without a pending seek,
                        // skip the next frame packet (type 0).
			            if( entry.getType() == 41 )
			            {
                            // A frame break reached after a seek only clears the seek flag.
                            // Otherwise the frame packet that follows it is dropped.
                            if( !seekBreakRequest )
                                skipNextFrame = true;
                            else
                                seekBreakRequest = false;
			            }

                        // Initialise the bootstrap calculation based on the first packet and the system time.
                        if( lastPacketTime < 0 )
                        {
                            lastPacketTime = entry.getTimestamp();
                            lastSystemTime = System.currentTimeMillis();
                        }

                        long timePassed = System.currentTimeMillis()-lastSystemTime;

                        // Calculate the time that the thread has to wait in order to keep the normal timeline.
                        timeDifference = entry.getTimestamp() - lastPacketTime - timePassed;

                        // Calculate the fast forwarded equivalent to the time to wait.
                        if(fastForward)
                            fastForwardTime = timeDifference-timeDifference/4;

			        }
			        if( timeDifference > 0 )
			        {
			            // Wait until the packet can be played.
                        long time = System.currentTimeMillis() + timeDifference;
                        // Busy-wait until the packet is due. It ends early when play(), pause(),
                        // fastForward() or seek() reset lastPacketTime to -1, when a seek is
                        // flagged, or when the thread stops. pauseTime - time is negative, so the
                        // progress shown is the packet timestamp minus the wait still remaining.
                        while( threadRunning && lastPacketTime != -1 && !seekBreakRequest && ( ( pauseTime = System.currentTimeMillis() ) < time ) )
                        {
                            parent.setProgress(entry.getTimestamp() + (pauseTime - time) );
                        }
			        }

			        synchronized(this)
			        {
			            // Hand the packet over to the parent.
			            if( threadRunning && !seekBreakRequest )
			            {
			                parent.newPacket( entry, true );
			                if(fastForward)
			                    lastPacketTime+=fastForwardTime;
			            }
			            else
			                lastPacketTime = -1;
			        }
			    }
			    else
			        sleep( 10 );
			}
		}
		catch (InterruptedException e) {}
    }

    /**
     * This method instructs the thread to resume playing normally.
     */
    public synchronized void play()
    {
        // Resetting to -1 makes run() take the next packet as a new time reference, so the time
        // spent paused is not waited for.
        lastPacketTime = -1;
        paused         = false;
        fastForward    = false;
    }

    /**
     * This method pauses the thread.
     */
    public synchronized void pause()
    {
        lastPacketTime = -1;
        paused         = true;
        fastForward    = false;
    }

    /**
     * This method makes the thread resume playing fast forwarded (hurry mode).
     */
    public synchronized void fastForward()
    {
        lastPacketTime = -1;
        paused         = false;
        fastForward    = true;
    }

    /**
     * This method stops the thread. It resets the parent and then interrupts the thread.
     */
    public synchronized void stopThread()
    {
        // The flag is cleared before the interrupt so the loop exits. The interrupt wakes the 10
        // ms pause sleep, and run() swallows it.
        threadRunning = false;
        parent.reset();
        interrupt();
    }

    /**
     * This method alerts the other threads that a seek() has been requested. It then forwards the seek request
     * to the reader thread.
     * @param where The position where to seek.
     * @param controls The GUI components passed on to the reader thread.
     */
    public synchronized void seek(long where, GUIComponents controls)
    {
        // The flag is set before the reader seeks so that a running wait loop stops and the
        // pending packet is discarded.
        seekBreakRequest = true;
        readerThread.seek(where, controls);
        lastPacketTime = -1;
    }

}
