/*
 * Holds one property's name, current and old values and comments, and sorts by property name.
 */
package com.ibm.uk.greenock.properties;

public class PropBean implements Comparable {
  private String property = null;
  private String value = null;
  private String old_value = null;
  private String comment = null;
  private String displayComment = null;
public PropBean() {
  super();
}
/**
 * Leaves comment and displayComment null.
 */
public PropBean(String prop, String val, String old) {
  property = prop;
  value = val;
  old_value = old;
}
public PropBean(
		String prop,
		String val,
		String old,
		String comm) {
  property = prop;
  value = val;
  old_value = old;
  comment = comm;
}
public String getOld_value() {
  return old_value;
}
public String getProperty() {
  return property;
}
public String getValue() {
  return value;
}
public void setOld_value(String string) {
  old_value = string;
}
public void setProperty(String string) {
  property = string;
}
public void setValue(String string) {
  value = string;
}
/* (non-Javadoc)
 * @see java.lang.Comparable#compareTo(java.lang.Object)
 */
public int compareTo(Object arg0) {
  // Anything other than a PropBean throws ClassCastException.
  if( arg0 instanceof PropBean == false ) throw new ClassCastException();

  PropBean compare = (PropBean) arg0;
  // Ordering uses the name alone, so beans with the same name and different values compare as
  // equal; a null name throws NullPointerException.
  return( this.property.compareTo(compare.property) );
}
public String getComment() {
  return( comment );
}
public void setComment( String s ) {
  comment = s;
}
/**
 * The first call sets the comment; later calls join without a separator, so "a" then "b" gives
 * "ab".
 */
public void appendComment( String s ) {
  if( null == comment ) {
    comment = s;
  } else {
    comment = comment + s;
  }
}
public String getDisplayComment() {
  return( displayComment );
}
public void setDisplayComment( String s ) {
  displayComment = s;
}
}
