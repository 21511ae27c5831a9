/*
 * Holds one menu entry's display and click data as public fields, filled in by the constructor.
 */
package com.ibm.uk.greenock.menu;

public class MenuItem implements java.io.Serializable {
  public String name;
  public String multiple;
  public String id;
  public String icon;
  public String clickType;
  public String clickParam;
  public String description;
  /**
   * The constructor always overwrites this with menuAuthority, so "U" survives only if that
   * argument is "U".
   */
  public String authority = "U";
  /**
   * A reference to another MenuItem.
   */
  public MenuItem parent = null;
  public boolean visible = true;
  public String focusString;
public MenuItem( String menuId,
                 String menuName,
                 MenuItem menuParent,
                 boolean menuVisible,
                 String menuMultiple,
                 String menuIcon,
                 String menuClickType,
                 String menuClickParam,
                 String menuDescription,
                 String menuAuthority ) {
  // Every field except focusString is set here.
  super();
  
  id = menuId;
  name = menuName;
  visible = menuVisible;
  multiple = menuMultiple;
  icon = menuIcon;
  clickType = menuClickType;
  clickParam = menuClickParam;
  description = menuDescription;
  authority = menuAuthority;
  parent = menuParent;
  
}
}
