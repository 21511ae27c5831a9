/*
 * Keeps one shared MenuControl, created on first getInstance call, holding a single
 * scheduler-active flag that callers read and set.
 */
package com.ibm.uk.greenock.menu;

public class MenuControl {
  private static MenuControl menuControl = null;
  private boolean schedulerActive = false;
public MenuControl() {
  super();
}
public static MenuControl getInstance() {
  if( menuControl == null )  menuControl = new MenuControl();
  return( menuControl );
}
public boolean isSchedulerActive() {
  return( schedulerActive );
}
public void setSchedulerActive(boolean b) {
  schedulerActive = b;
}
}
