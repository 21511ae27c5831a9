/*
 * Wraps a Vector of PropBean entries and a file name, growing the Vector on indexed access.
 */
package com.ibm.uk.greenock.properties;

import java.util.Vector;

public class PropFileBean {
  private Vector properties = null;
  private String filename = null;
public PropFileBean() {
  super();
  properties = new Vector();
}
public PropFileBean(Vector v, String file) {
  filename = file;
  properties = v;
}
public Vector getProperties() {
  return properties;
}
public void setProperties(Vector vector) {
  properties = vector;
}
/**
 * Pads with empty PropBeans up to num; with size 2 and num 4, entries 2, 3 and 4 are added and the
 * new empty entry 4 is returned.
 */
public PropBean getProperty(int num) {
  while( num >= getProperties().size() ) getProperties().add( new PropBean() );
  return( (PropBean)getProperties().get(num) );
}
/**
 * Pads the same way first, so set never runs past the end.
 */
public void setProperty(int num, PropBean p) {
  while( num >= getProperties().size() ) getProperties().add( new PropBean() );
  getProperties().set(num, p);
}
public String getFilename() {
  return filename;
}
public void setFilename(String string) {
  filename = string;
}
}
