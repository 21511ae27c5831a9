/*
 * Combines listeners for the top install screen into a binary tree of multicaster nodes, so that a
 * single reference passes each event to both halves. add makes a node only when both sides are
 * non-null. The static remove walks the tree, drops the matching listener and rebuilds the path
 * with addInternal. Callers must keep the returned value as their new listener reference.
 */
package com.ibm.webd.client.applet;

import java.awt.AWTEventMulticaster;
import java.util.EventListener;
import java.util.EventObject;

public class TopInstallScreenListenerEventMulticaster extends AWTEventMulticaster implements TopInstallScreenListener
{
    public static final String copyright = "(c) Copyright Example Corp 2004";
    
    protected TopInstallScreenListenerEventMulticaster(EventListener a, EventListener b)
    {
        super(a, b);
    }
    
    public static TopInstallScreenListener add(TopInstallScreenListener a, TopInstallScreenListener b)
    {
        return (TopInstallScreenListener)addInternal(a, b);
    }

    /**
     * Hides the superclass version so that nodes are built as this type, which the event methods
     * need when they cast a and b; add(null, x) returns x itself, with no wrapper.
     */
    protected static EventListener addInternal(EventListener a, EventListener b)
    {
        if (a == null)  return b;
        if (b == null)  return a;
        return new TopInstallScreenListenerEventMulticaster(a, b);
    }
    
    /**
     * The a side is always notified before the b side; each nested node repeats this order down
     * the tree.
     */
    public void detailsButtonAction_actionPerformed(EventObject e)
    {
        ((TopInstallScreenListener)a).detailsButtonAction_actionPerformed(e);
        ((TopInstallScreenListener)b).detailsButtonAction_actionPerformed(e);
    }
    
    public void installButtonAction_actionPerformed(EventObject e)
    {
        ((TopInstallScreenListener)a).installButtonAction_actionPerformed(e);
        ((TopInstallScreenListener)b).installButtonAction_actionPerformed(e);
    }
    
    /**
     * Matches by identity. For example, removing y from (x, (y, z)) leaves x and reduces the inner
     * node to z, giving a new node (x, z).
     */
    protected EventListener remove(TopInstallScreenListener oldl)
    {
        if (oldl == a)  return b;
        if (oldl == b)  return a;
        EventListener a2 = remove((TopInstallScreenListener)a, oldl);
        EventListener b2 = remove((TopInstallScreenListener)b, oldl);
        // If neither subtree changed, the same node is kept and nothing new is allocated.
        if (a2 == a && b2 == b) {
            return this;    // it's not here
        }
        return addInternal(a2, b2);
    }
    
    public static TopInstallScreenListener remove(TopInstallScreenListener l, TopInstallScreenListener oldl)
    {
        // Removing the only listener, or removing from nothing, leaves an empty (null) reference.
        if (l == oldl || l == null) {
            return null;
        }
        if (l instanceof TopInstallScreenListenerEventMulticaster) {
            return (TopInstallScreenListener)(((TopInstallScreenListenerEventMulticaster)l).remove(oldl));
        }
        return l;       // it's not here
    }
}
