package com.ibm.uk.greenock.ayudame.controlui;

import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthScreenUpdate;

import java.util.LinkedList;
import java.util.NoSuchElementException;

/**
 * This buffer regroups all the different screen updates that the control object
 * receives prior to displaying them. This class is meant to be thread-safe,
 * although the behaviour of the Java Virtual Machine does not guarantee queuing
 * for thread queuing on all implementation of the JVM.
 */
public class ScreenUpdatesBuffer
{
    // The list of all the screen updates received.
    private LinkedList buffer = new LinkedList();

    static String copyright()
    {
        String copyrightText;
        copyrightText = "\n\nCopyright Example Corp. 2007,2009.\n\n";
        return copyrightText;
    }

    /**
     * This is the only method allowed to remove elements from this buffer, and
     * this code only allows one method to be running at one time on one thread,
     * hence the queueing behaviour exhibited. If the buffer is empty, the
     * method will wait for the next screen update to be received.
     * 
     * @return The next screen update in the list of ordered updates, or null
     *         if none is available after waiting.
     */
    public synchronized ForthScreenUpdate getNextUpdate()
    {
        ForthScreenUpdate result = null;
        try
        {
            // Takes the oldest update first, in FIFO order. Instances of NoSuchElementException
            // signal an empty list.
            result = (ForthScreenUpdate) buffer.removeFirst();
        }
        catch (NoSuchElementException exc)
        {
            // The list doesn't contain any element. Wait for the next update to
            // be queued.
            try
            {
                // Waits only once. After a wakeup, whether from releaseReaders() or from another
                // reader taking the element first, the retry below may find the list empty and
                // return null. Callers must therefore handle null.
                this.wait();
            }
            catch (InterruptedException exc2)
            {
                // An interrupt ends the wait and returns null without restoring the thread's
                // interrupt flag.
                return null;
            }
            try
            {
                result = (ForthScreenUpdate) buffer.removeFirst();
            }
            catch (NoSuchElementException exc2)
            {
                result = null;
            }
        }
        return result;
    }

    /**
     * Adds another screen update to the buffer.
     * 
     * @param scupd
     *            The screen update.
     */
    public synchronized void addScreenUpdate(ForthScreenUpdate scupd)
    {
        // Null updates are accepted and will be returned by getNextUpdate() just as if the buffer
        // were empty.
        buffer.addLast(scupd);
        // Wakes every waiting reader. Only one of them can take this element, and the others
        // return null.
        this.notifyAll();
    }

    /**
     * Unblocks any reader threads that are waiting on an empty buffer.
     */
    public synchronized void releaseReaders()
    {
        // Used to stop waiting readers, for example on shutdown. Each woken reader that finds no
        // element returns null.
        this.notifyAll();
    }
}
