package com.ibm.webd.client.common;

import com.ibm.webd.client.common.pkg.pkgBase;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class DBundle implements Cloneable, Selectable {
    private static final String copyright = "(c) Copyright IBM Corporation 2004";

    String key;

    String name;

    boolean selectable = false;

    String descr;

    String stampFile;

    DSet targetPlatforms;

    Vector pkgList;

    boolean selected = false;

    boolean installed = false;

    boolean mandate = false;

    /*
     * Indexes of fields in a line of data for a Bundle table entry. These need
     * to match getBundleFromStreamTok and getLineFromBundle.
     */

    private static final int BUNDLE_KEY_INDEX = 0;

    private static final int BUNDLE_NAME_INDEX = 1;

    private static final int BUNDLE_SELECTABLE_INDEX = 2;

    private static final int BUNDLE_DESCRIPTION_INDEX = 3;

    private static final int BUNDLE_STAMPFILE_INDEX = 4;

    private static final int BUNDLE_PLATFORM_INDEX = 5;

    private static final int BUNDLE_EXPECTED_FIELDS = 6;

    /**
     * Constructor.
     */
    public DBundle() {
        // Every bundle starts with its own empty package list and platform set.
        pkgList = new Vector();
        targetPlatforms = new DSet();
    }//end DBundle() ###################################################   

    // Make a shallow copy
    public DBundle copy() {
        DBundle b;

        try {
            b = (DBundle) clone();
            // Still have a shallow copy even though done a clone because
            // reference to Vector is the same so set to new Vector
            b.pkgList = new Vector();

        } catch (CloneNotSupportedException e) {
            return null;
        }// end try

        return b;
    }// end of copy() ###################################################

    /**
     * Set the key field.
     * 
     * @param key -
     *            the key field value.
     */
    public void setKey(String key) {
        this.key = key;
    }// end of setKey() ##################################################

    /**
     * Get the key field.
     * 
     * @return the key field value.
     */
    public String getKey() {
        return key;
    }//end of getKey() ################################################# 

    public void setName(String name) {
        this.name = name;
    }//end of setName() ##################################################

    public String getName() {
        return name;
    }//end of getName() #################################################### 

    /**
     * Can it be selected via the GUI or is it a rollup bundle for other bundles (and thus is always selected).
     * 
     * @param -
     *            boolean set when call from user selectable via GUI.
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }//end of setSelectable() ##########################################

    /**
     * Get Selectable field
     * 
     * @return Selectable field..
     */
    public boolean isSelectable() {
        return selectable;
    }//end of isSelectable() #############################################

    /*
     * Indicates if the bundle is mandate-to-install or not. @return the mandate
     * value of this bundle
     */
    public boolean getMandate() {
        return this.mandate;
    }//end of getMandate() ###########################################

    /**
     * Set whether or not the bundle is mandate
     * 
     */
    public void setMandate(boolean mandate) {
        this.mandate = mandate;
    }//end of setMandate() ############################################

    /**
     * Only "true" in any case gives true; a null argument throws.
     */
    public void setMandate(String mandate) {
        this.mandate = mandate.equalsIgnoreCase("true");
    }//end of setMandate() ##############################################

    public void setDescr(String descr) {
        this.descr = descr;
    }// end of setDescr() ################################################

    public String getDescr() {
        return this.descr;
    }//end of getDescr() ################################################ 

    public void setStamp(String stamp) {
        this.stampFile = stamp;
    }//end of setStamp() ################################################

    public String getStamp() {
        return this.stampFile;
    }//end of getStamp() ################################################

    /**
     * Set a targetPlatform for the bundle
     */
    public void setTargetPlatform(String platform) {
        targetPlatforms.clear();
        targetPlatforms.add(platform);
    }//end of setTargetPlatform() #######################################

    public void setTargetPlatforms(String platforms[])
            throws IllegalArgumentException {
        targetPlatforms.clear();

        for (int i = 0; i < platforms.length; i++) {
            targetPlatforms.add(platforms[i]);
        }// end for all platforms
    }//end of setTargetPlatforms() #####################################

    /**
     * Set multiple target platforms at the same time.
     * 
     * @param set
     *            - the set of target platforms.
     */
    public void setTargetPlatforms(Set set) throws IllegalArgumentException {
        targetPlatforms.clear();
        targetPlatforms.addAll(set);
    }//end of setTargetPlatforms() ###########################################

    public String[] getTargetPlatforms() {
        return (String[]) targetPlatforms.toArray(new String[0]);
    }//end of getTargetPlatforms() #####################################

    public DSet getTargetPlatformSet() {
        return targetPlatforms;
    }//end of getTargetPlatformSet() #####################################    

    public Vector getPkgList() {
        return pkgList;
    }//end of getPkgList() #################################################

    public void setSelected(boolean selected) {
        this.selected = selected;
        // if the bundle is not selectable, all the pkgs in it is not selectable
        if (!this.selectable) {
            Vector pkg = getPkgList();
            for (Iterator i = pkg.iterator(); i.hasNext();) {
                ((Selectable) i.next()).setSelected(selected);
            }//end for
        }// end if not selectable
    }//end of setSelected() ##########################################

    public boolean isSelected() {
        return this.selected;
    }// end of isSelected() ##############################################

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }//end of setInstalled() #################################################

    public boolean isInstalled() {
        return this.installed;
    }//end of isInstalled() #################################################

    //-- operators -------------------------------------------------------------------
    //--------------------------------------------------------------------------

    /**
     * Parse an entry from the Bundles table.
     * 
     * @param line -
     *            the current line of data to parse.
     * @return a Bundle object that represents the input data, or null if the
     *         line has too few fields or a field could not be read.
     */
    public static DBundle getBundleFromLine(String line) {
        return getBundleFromStreamTok(new DStreamTok(line));
    }//end of getBundleFromLine() ##################################

    /**
     * Like getBundleFromLine() but takes a DStreamTok object that has already been
     * initialized with a bundle entry string. Handy when you already are
     * creating DStreamTok objec tsand dont want to recreate one for no reason.
     */
    public static DBundle getBundleFromStreamTok(DStreamTok dst) {
        Vector entriesV = new Vector();
        int type;
        String val;

        // parse the line
        try {
            // Numeric tokens are turned back into integer text, so "1.5" becomes "1".
            while ((type = dst.nextToken()) != DStreamTok.TT_EOL
                    && type != DStreamTok.TT_EOF) {
                if (type == dst.TT_NUMBER) {
                    val = Integer.toString((int) dst.nval);
                } else
                    val = dst.sval;

                // A token with no string value makes the whole line invalid.
                if (val != null)
                    entriesV.add(val);
                else
                    // val was null. return
                    return null;
            }//end while
        } catch (IOException ioe) {
        }//end try

        // Lines with fewer than six fields give null; extra fields are ignored.
        if (entriesV.size() < BUNDLE_EXPECTED_FIELDS)
            return null;

        // convert Vector into array to make things easier to index
        String entries[] = new String[entriesV.size()];
        for (int i = 0; i < entries.length; i++)
            entries[i] = (String) entriesV.get(i);

        char c;

        DBundle b = new DBundle(); // this is what we send back

        // key should always be set. limited debug info out of here.
        b.setKey(entries[BUNDLE_KEY_INDEX]);
        b.setName(entries[BUNDLE_NAME_INDEX]);

        // Only the first letter counts: "true", "T", "yes" and "y" all select; an empty field
        // throws.
        c = entries[BUNDLE_SELECTABLE_INDEX].toLowerCase().charAt(0);
        b.setSelectable(c == 't' || c == 'y'); // handle both t/f and y/n

        b.setDescr(entries[BUNDLE_DESCRIPTION_INDEX]);

        b.setStamp(entries[BUNDLE_STAMPFILE_INDEX]);

        // The platform field is itself a list of platforms, tokenized again.
        DStreamTok dst2 = new DStreamTok(entries[BUNDLE_PLATFORM_INDEX]);

        try {
            while ((type = dst2.nextToken()) != DStreamTok.TT_EOL
                    && type != DStreamTok.TT_EOF)
                b.targetPlatforms.add(dst2.sval);
        } catch (IOException ioe) {
        }//end try
        return b;
    }//end of getBundleFromStreamTok() ######################################

    /**
     * Print the Bundle in a neat line, each field quoted and separated
     * by spaces.
     * 
     * @return the properly formated line
     */
    public String getLineFromBundle() {
        String table[] = new String[BUNDLE_EXPECTED_FIELDS];
        String line;
        String tsep = null;

        // Fields are written in the order of the index constants so getBundleFromLine can read
        // them back.
        table[BUNDLE_KEY_INDEX] = '"' + this.getKey() + '"';
        table[BUNDLE_NAME_INDEX] = '"' + this.getName() + '"';
        tsep = isSelectable() ? "true" : "false";
        table[BUNDLE_SELECTABLE_INDEX] = '"' + tsep + '"';
        table[BUNDLE_DESCRIPTION_INDEX] = '"' + this.getDescr() + '"';
        table[BUNDLE_STAMPFILE_INDEX] = '"' + this.getStamp() + '"';
        tsep = null;

        Iterator i = targetPlatforms.iterator();
        String s;
        while (i.hasNext()) {
            s = (String) i.next();
            tsep = tsep == null ? s : tsep + " " + s;
        }//end while

        // With no platforms this writes "null" in quotes.
        table[BUNDLE_PLATFORM_INDEX] = '"' + tsep + '"';

        line = table[BUNDLE_KEY_INDEX];
        for (int j = 1; j < table.length; j++) {
            line += "   " + table[j];
        }// end for
        // return constructed line
        return line;
    }// end of method getLineFromBundle()

    /**
     * like getLineFromBundle() but create a line formated as XML.
     * 
     * @see #getLineFromBundle()
     * @return bundle information formated in xml.
     */
    public String getLineFromBundleXML() {
        StringBuffer sb = new StringBuffer();
        final String indBundle = "\n\t\t";
        final String indItem = indBundle + "\t";
        sb.append(indBundle); sb.append("<bundle>");

        appendXML(sb, indItem, "bundleKey", getKey());
        appendXML(sb, indItem, "name", getName());
        appendXML(sb, indItem, "description", getDescr());
        appendXML(sb, indItem, "stampFile", getStamp());
        // Unlike getLineFromBundle, the XML form also carries the mandate flag.
        appendXML(sb, indItem, "mandate", mandate? "true": "false");
        appendXML(sb, indItem, "selectable", isSelectable()? "true": "false");

        Iterator i = targetPlatforms.iterator();
        String s;
        String tsep = null;
        while (i.hasNext()) {
            s = (String) i.next();
            tsep = tsep == null ? s : tsep + " " + s;
        }//end while
        appendXML(sb, indItem, "platforms", tsep);

        sb.append(indBundle); sb.append("</bundle>");
        return sb.toString(); 
    }//end of getLineFromBundleXML() ###########################################

    private final void appendXML(StringBuffer sb, String ind, String tag, String val) {
        // Null or empty values leave out the element entirely.
        if (null==val || 0==val.length())return;
        sb.append(ind); sb.append("<"); sb.append(tag); sb.append(">");
        sb.append(pkgBase.escapeXML(val));
        sb.append("</"); sb.append(tag); sb.append(">");

    }//end of appendXML() #####################################################

    public boolean isCompatibleOS() {
        return isCompatibleOS(System.getProperties());
    }//end of isCompatibleOS() #################################################

    public boolean isCompatibleOS(Map p) {
        // Compatible when at least one target platform matches an OS name that Config derives from
        // the given properties.
        Set set = Config.getInstance().getOsList().getMatchingNameSet(p);
        return this.getTargetPlatformSet().containsAtLeastOne(set);
    }//end of isCompatibleOS() ###############################################

    /**
     * Silent only if every package is silent; an empty bundle counts as silent.
     */
    public boolean getSilent() {
        Vector pl = getPkgList();
        for (int i = 0; i < pl.size(); i++)
            if (!((pkgBase) pl.get(i)).getSilent())
                return false;
        return true;
    }//end getSilent() ########################################################

    /**
     * A reboot is needed if any package either reboots automatically or needs a forced reboot.
     */
    public boolean hasReboot() {
        Vector pl = getPkgList();
        for (int i = 0; i < pl.size(); i++) {
            if (((pkgBase) pl.get(i)).isAutoReboot()) {
                return true;
            } else if ((((pkgBase) pl.get(i)).needsForcedReboot())) {
                return true;
            }//end if autoreboot or forced reboot
        }//end for
        return false;
    }//end hasReboot() ##########################################################
}//end of class DBundle
