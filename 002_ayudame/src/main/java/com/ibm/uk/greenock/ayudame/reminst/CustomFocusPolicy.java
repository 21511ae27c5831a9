package com.ibm.uk.greenock.ayudame.reminst;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.util.Vector;

/**
 * Focus order comes from a private copy of the given list, so later changes to the caller's Vector
 * do not affect traversal.
 */
public class CustomFocusPolicy extends FocusTraversalPolicy {
    private Vector order;

    static String copyright() { return "\n\nCopyright Example Vendor 2007,2009.\n\n"; }

    public CustomFocusPolicy( Vector order) {
        this.order = new Vector( order.size());
        this.order.addAll(order);
    }
    public Component getComponentAfter( Container focusCycleRoot, Component aComponent) {
        // An unknown component gives indexOf -1, so the result starts at index 0; an empty order
        // throws ArithmeticException from the modulo.
        int idx = ( order.indexOf( aComponent) + 1) % order.size();
        Component n = ( Component)order.get( idx);
        // skip disabled components
        while ( !n.isEnabled()) {
            idx = idx + 1;
            idx = idx % order.size();
            n = ( Component)order.get( idx);
        }
        return n;
    }
    public Component getComponentBefore( Container focusCycleRoot, Component aComponent) {
        // Disabled components are not skipped going backwards, and an unknown component wraps to
        // the last entry.
        int idx = order.indexOf( aComponent) - 1;
        if ( idx < 0) {
            idx = order.size() - 1;
        }
        return ( Component)order.get( idx);
    }
    public Component getFirstComponent( Container focusCycleRoot) {
        // An empty order throws here and in the two methods below.
        return ( Component) order.get( 0);
    }
    public Component getLastComponent( Container focusCycleRoot) {
        return ( Component) order.lastElement();
    }
    public Component getDefaultComponent( Container focusCycleRoot) {
        return ( Component)order.get( 0);
    }
}
