/*
 * Defines the client's Swing look: shared color, border and font-size constants, a routine that
 * writes them into the global UIManager defaults table, and a builder for the dialog banner panel.
 * setDefaults changes process-wide defaults, so it should run before the components it is meant to
 * style are created, because UI delegates read these keys when they are installed. getDialogBanner
 * loads its two images through this class's resource lookup, caching the Class object in
 * guiValuesClass on first use.
 */
package com.ibm.webd.client.common;

import java.awt.Color;
import java.awt.Font;
import java.util.Enumeration;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.BorderUIResource;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;

public class GUIValues {
    public static final ColorUIResource c282D57 =
        new ColorUIResource(40, 45, 87);
    public static final ColorUIResource c8085B2 =
        new ColorUIResource(128, 133, 178);
    public static final ColorUIResource cC0C3D9 =
        new ColorUIResource(192, 195, 217);
    public static final ColorUIResource cE9EAF1 =
        new ColorUIResource(233, 234, 241);
    public static final ColorUIResource cE4E5EE =
        new ColorUIResource(228, 229, 238);
    public static final ColorUIResource cBLACK =
        new ColorUIResource(Color.black);
    public static final ColorUIResource cGREEN =
        new ColorUIResource(Color.green);
    public static final ColorUIResource cGREEN_DARKER =
        new ColorUIResource(Color.green.darker());
    public static final ColorUIResource cRED =
        new ColorUIResource(Color.red);
    public static final ColorUIResource cWHITE =
        new ColorUIResource(Color.white);
    /**
     * Role names alias the raw colors rather than copying them, so editing one raw constant
     * recolors every role that shares it; BUTTON_FG, TABLE_HDR_BG and BORDER_COLOR, for example,
     * are the same instance.
     */
    public static final ColorUIResource DEFAULT_FG = c282D57;
    public static final ColorUIResource DEFAULT_BG = cWHITE;
    public static final ColorUIResource DIALOG_BG = cE4E5EE;
    public static final ColorUIResource BANNER_BG = cE9EAF1;
    public static final ColorUIResource TABLE_HDR_BG = c8085B2;
    public static final ColorUIResource TABLE_HDR_FG = cWHITE;
    public static final ColorUIResource INPROGRESS_BG = cBLACK;
    public static final ColorUIResource INPROGRESS_FG = cGREEN;
    public static final ColorUIResource INSTALLED_FG = cRED;
    public static final ColorUIResource NOT_INSTALLED_FG = cGREEN_DARKER;
    public static final ColorUIResource BUTTON_FG = c8085B2;
    public static final ColorUIResource BUTTON_BG = cC0C3D9;
    public static final ColorUIResource SELECTED_BG = cE4E5EE;
    public static final ColorUIResource BORDER_COLOR = c8085B2;
    public static final int BORDER_THICKNESS = 1;
    public static final int TITLE_PT_SIZE = 13;
    public static final int LABEL_PT_SIZE = 10;
    public static final int BODY_PT_SIZE = 10;
    public static final int BREADCRUMB_PT_SIZE = 9;
    public static final int BUTTON_PT_SIZE = 9;
    /**
     * A line border of BORDER_THICKNESS pixels in BORDER_COLOR, wrapped as a UIResource so a
     * look-and-feel update may replace it on components that still carry it.
     */
    public static final BorderUIResource DEFAULT_BORDER =
        new BorderUIResource(
            new BorderUIResource.LineBorderUIResource(
                BORDER_COLOR,
                BORDER_THICKNESS));

    /**
     * Only static members are used, so instances are never needed.
     */
    private GUIValues() {
    }

    public static void setDefaults() {
        UIDefaults defaults = UIManager.getDefaults();
        // All four text component kinds and titled borders share this single border instance.
        defaults.put("TextField.border", DEFAULT_BORDER);
        defaults.put("TextPane.border", DEFAULT_BORDER);
        defaults.put("PasswordField.border", DEFAULT_BORDER);
        defaults.put("TextArea.border", DEFAULT_BORDER);

        defaults.put("TitledBorder.border", DEFAULT_BORDER);
        defaults.put("TitledBorder.titleColor", DEFAULT_FG);
        defaults.put("CheckBox.background", DIALOG_BG);
        defaults.put("OptionPane.background", DIALOG_BG);
        defaults.put("Panel.background", DIALOG_BG);
        defaults.put("RadioButton.background", DIALOG_BG);
        defaults.put("TabbedPane.background", DIALOG_BG);
        defaults.put("Table.background", cWHITE);
        defaults.put("TableHeader.background", TABLE_HDR_BG);
        defaults.put("Table.focusCellBackground", SELECTED_BG);
        defaults.put("Table.selectionBackground", SELECTED_BG);
        defaults.put("CheckBox.foreground", DEFAULT_FG);
        defaults.put("ComboBox.foreground", DEFAULT_FG);
        defaults.put("Label.foreground", DEFAULT_FG);
        defaults.put("Panel.foreground", DEFAULT_FG);
        defaults.put("RadioButton.foreground", DEFAULT_FG);
        defaults.put("TabbedPane.foreground", DEFAULT_FG);
        defaults.put("TableHeader.foreground", TABLE_HDR_FG);
        defaults.put("Table.foreground", DEFAULT_FG);
        defaults.put("Table.focusCellForeground", DEFAULT_FG);
        defaults.put("Table.selectionForeground", DEFAULT_FG);
        // convert all bold fonts to plain fonts
        for (Enumeration enu = defaults.keys(); enu.hasMoreElements();) {
            Object key = enu.nextElement();
            Object value = defaults.get(key);
            if (value instanceof FontUIResource) {
                FontUIResource froot = (FontUIResource) value;
                if (froot.isBold()) {
                    FontUIResource fu =
                        new FontUIResource(froot.deriveFont(Font.PLAIN,
                            froot.getSize()));
                    defaults.put(key, fu);
                }
            }
        }
        // Written after the font loop; as a color it would not be touched by that loop either way.
        defaults.put("text", DEFAULT_FG);
    }

    /**
     * Builds three nested panels. The outer one, on DIALOG_BG, adds a 5-pixel gap below. The
     * BORDER_COLOR panel shows through under the body as a 2-pixel rule because of its vertical
     * strut. The body, on BANNER_BG, holds one image at each end, pushed apart by horizontal glue
     * with 5-pixel side margins.
     */
    public static JComponent getDialogBanner() {
        JPanel banner = new JPanel();
        banner.setLayout(new BoxLayout(banner, BoxLayout.Y_AXIS));
        banner.setBackground(DIALOG_BG);
        JPanel bannerBorder = new JPanel();
        bannerBorder.setLayout(new BoxLayout(bannerBorder, BoxLayout.Y_AXIS));
        bannerBorder.setBackground(BORDER_COLOR);
        JPanel bannerBody = new JPanel();
        bannerBody.setLayout(new BoxLayout(bannerBody, BoxLayout.X_AXIS));
        bannerBody.setBackground(BANNER_BG);
        bannerBody.add(Box.createHorizontalStrut(5));
        // The leading slash makes getResource resolve the image path from the classpath root
        // rather than from this class's package.
        bannerBody.add(new JLabel(new ImageIcon((guiValuesClass == null ? (guiValuesClass = classForName("com.ibm.webd.client.common.GUIValues")) : guiValuesClass).getResource("/com/ibm/webd/client/images/banner_sml_Tivbrand.gif"))));
        bannerBody.add(Box.createHorizontalGlue());
        bannerBody.add(new JLabel(new ImageIcon((guiValuesClass == null ? (guiValuesClass = classForName("com.ibm.webd.client.common.GUIValues")) : guiValuesClass).getResource("/com/ibm/webd/client/images/banner_sml_TivIBM.gif"))));
        bannerBody.add(Box.createHorizontalStrut(5));
        bannerBorder.add(bannerBody);
        bannerBorder.add(Box.createVerticalStrut(2));
        banner.add(bannerBorder);
        banner.add(Box.createVerticalStrut(5));
        return banner;
    }

    /**
     * Null until the first banner is built; later calls reuse it instead of looking the class up
     * by name again.
     */
    static Class guiValuesClass;

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so the
     * lookup can sit inside an expression without a try block while keeping the original message.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException save) {
            throw new NoClassDefFoundError(save.getMessage());
        }
    }

}
