/*
 * Offers a choice of install-now or a deferral delay, capped by the maximum number of hours passed
 * to the constructor, and maps the selected index back to a number of hours.
 */
package com.ibm.webd.client.applet;

import com.ibm.webd.client.common.DMessages;

import javax.swing.JComboBox;

public class DeferralComboBox extends JComboBox {

  public static final String copyright = "(c) Copyright Sample Vendor 2005";

  private static final int[] HOURS = {0,1,2,3,4,5,6,8,12,18,24,30,36,40,48,54,60,66,72,96,120,144,168};
  public DeferralComboBox(int maxDeferralHours) {
    super();

    addItem(DMessages.getString("install_now"));
    int i = 1;
    for(; HOURS[i] < 72 && HOURS[i] <= maxDeferralHours; ++i)
      addItem(DMessages.getMessage("defer_x_hours", new Integer(HOURS[i])));

    for(int j = 3; j * 24 <= maxDeferralHours && j <= 7; ++j)
      addItem(DMessages.getMessage("defer_x_days", new Integer(j)));

  }
  /**
   * Item index equals HOURS index. For example, with a maximum of 100 the hour items cover indices
   * 1 to 17, and "3 days" and "4 days" land at 18 and 19, which are 72 and 96.
   */
  public int getSelectedHours() {
    int index = getSelectedIndex();
    if(index >= 0 && index < HOURS.length)
      return HOURS[index];
    else
      return 0;
  }
}
