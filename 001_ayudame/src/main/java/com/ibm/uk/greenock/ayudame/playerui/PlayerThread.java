package com.ibm.uk.greenock.ayudame.playerui;

import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthPacket;

/**
 * Class that Generates packets for display at the correct amount of 
 * time after the previous packet.
 */

public class PlayerThread extends Thread {
	
	private long timerPosition = 0L;
	private ReaderThread readerThread;	
	private SessionPlayer parent;
	private boolean threadRunning;
	private boolean paused;
	private boolean fastForward;

	private boolean seekBreakRequest;
	private boolean skipNextFrame;
	private int counter;

	/**
	 * Constructor.
	 * @param parent The parent object creating this thread
	 * @param readerThread The reader thread to take packets from
	 */
	public PlayerThread(SessionPlayer parent, ReaderThread readerThread)
	{
		this.readerThread = readerThread;
		this.parent = parent;
		
		setName("Player Thread");
		threadRunning = false;
		paused = false;
		fastForward = false;
	}
	
	/**
	 * Start thread
	 */
	public void run()
	{
		long readerLatency = 0L;		
		ForthPacket packet = null;
		
		threadRunning = true;
		paused = false;
		fastForward = false;
		
		seekBreakRequest = false;
		skipNextFrame = false;
		
		while(threadRunning) {
			if (paused) {
				synchronized(this) {				
					try {	
						wait();
					} catch (InterruptedException e) {
						stopThread();					
						return;
					}
				}											
			}
		
			if (readerLatency <= 0) {
				packet = readerThread.getNext();
				
				/*
				 * Type 769 marks the end of the stream.
				 */
				if ((packet == null) || (packet.getHeader().getType() == 769)) {
					stopThread();					
					parent.stop();
					return;		
				}
							
				// The header's reserved1 field holds the packet's play time in ms; the wait is
				// that time minus the current position.
				readerLatency = packet.getHeader().getReserved1() - timerPosition;
			}

			/*
			 * Fast forward delivers packets without waiting.
			 */
			if (fastForward) {
				readerLatency = 0L;
			}

			/*
			 * Handle sending blocks of latency greater than 1s
			 */
			if (readerLatency > 1000) {
				readerLatency -= 1000;
				timerPosition += 1000;
				
				try {
					Thread.sleep(1000);					
				} catch (InterruptedException e) {
					stopThread();					
					return;					
				}				
			
				//	Update timer text field
				parent.updatePlayTimer(timerPosition);
			
				continue;
			}			

			if (readerLatency > 0) {
				try {
					Thread.sleep(readerLatency);					
				} catch (InterruptedException e) {
					stopThread();					
					return;					
				}				
			}
				
			/**
			 * Check whether the thread has been stopped meanwhile.
			 */
			if (threadRunning) {
				// A packet is only delivered if no stop request arrived while sleeping.
				readerLatency = 0l;	
				parent.newPacket(packet);			
				timerPosition = packet.getHeader().getReserved1();
			}
		}
	}	
	
	/**
	 * Start or continue playing.
	 */
	public void play()
	{
		// Only clears the flags; a thread already blocked in wait stays blocked until resumePlay
		// notifies it.
		paused = false;
		fastForward = false;
	}
	
	/**
	 * Synchronized method to start or continue playing.
	 */
	public synchronized void resumePlay()
	{
		paused = false;		
		notify();
	}
	
	/**
	 * Pause playing.
	 */
	public void pause()
	{
		paused = true;
		fastForward = false;
	}

	/**
	 * Fast forward playing.
	 */
	public void fastForward()
	{
		// The flag makes packets go on without waiting until play or pause; the position is
		// then taken from each packet sent.
		timerPosition = -1;
		paused = false;
		fastForward = true;
	}

	/**
	 * Stop the thread.
	 */
	public synchronized void stopThread()
	{
		threadRunning = false;
		interrupt();
	}
	
	/**
	 * Seek.
	 */
	public synchronized void seek(long timeMS, GUIComponents gui)
	{
		seekBreakRequest = true;
		timerPosition = -1;		
	}	
}
