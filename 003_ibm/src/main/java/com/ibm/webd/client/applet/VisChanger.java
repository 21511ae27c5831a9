/*
 * Changes a component's visibility on the Swing event dispatch thread, so that other threads can
 * show or hide it. One helper queues the change and returns at once. The other waits for it to
 * finish, or applies it directly when it is already on that thread.
 */
package com.ibm.webd.client.applet;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

public class VisChanger implements Runnable
{
    Component thing;
    boolean visible;

    public static void nonblockingSetVisible(Component thing, boolean visible)
    {
        if (SwingUtilities.isEventDispatchThread()) {
            thing.setVisible(visible);
        }
        // Queues the change on the event dispatch thread and returns without waiting for it.
        SwingUtilities.invokeLater(new VisChanger(thing, visible));
    }

    public static void blockingSetVisible(Component thing, boolean visible)
    {
        if (SwingUtilities.isEventDispatchThread()) {
            thing.setVisible(visible);
            // invokeAndWait must not be called from the event dispatch thread
            return;
        }
        try {
            // Waits until run has executed on the event thread. An interrupt ends the wait
            // silently, and an exception from setVisible is printed.
            SwingUtilities.invokeAndWait(new VisChanger(thing, visible));
        }
        catch (InterruptedException e) {
        }
        catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Private, so instances come only from the two static helpers.
     */
    private VisChanger(Component thing, boolean visible) 
    {
        this.thing = thing;
        this.visible = visible;
    }

    public void run() 
    {
        thing.setVisible(visible);
    }
}
