package com.ibm.uk.greenock.ayudame.gui;

/**
 * Help adaptor that provides no help; showHelp always
 * reports that no help was shown.
 * 
 */
public class URLHelpAdaptor implements HelpAdaptor
{
    /**
     * There is nothing to set up for this adaptor.
     */
    public void init()
    {
        // Nothing to initialize.
    }
    
    public boolean showHelp()
    {
        // Always false, so callers see that no help was shown.
        return false;
    }
}
