package com.ibm.webd.client.common;

import java.util.Map;

/** 
 * This class represents a field/value pair. It can be constructed
 * by passing it a map of values.
 * <p>
 *
 */
public class Field {

    /**
     * Defaults apply for any attribute absent from the map passed to setAttributes.
     */
    private boolean hidden = false;
    private boolean required = false;
    private String label = null;
    private String name = null;
    private String value = null;

    /** 
     * Create a new Field with an empty field/value pair
     */
    public Field() {
    }

    /** 
     * Create a new Field from the given attributes
     *
     * @param attribs  a map containing all the attributes for this field
     */
    public Field(Map attribs) {
        setAttributes(attribs);
    }

    /** 
     * Is this a hidden field?
     * @return <code>true</code> if this is a hidden field
     */
    public boolean isHidden() {
        return hidden;
    }

    /** 
     * Set if this is a hidden field.
     *
     * @param hidden  set <code>hidden</code> to true to mark this field
     *                hidden
     */
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /** 
     * get the label
     * @return the label of this field
     */
    public String getLabel() {
        return label;
    }

    /** 
     * set the label for this field.
     * @param label the label to set
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /** 
     * get the name
     * @return the name of this field
     */
    public String getName() {
        return name;
    }

    /** 
     * set the name for this field.
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /** 
     * Is this a required field?
     * @return <code>true</code> if this is a required field
     */
    public boolean isRequired() {
        return required;
    }

    /** 
     * Set if this is a required field.
     *
     * @param required  set <code>required</code> to true
     *                  to mark this field as required
     */
    public void setRequired(boolean required) {
        this.required = required;
    }

    /** 
     * get the value
     * @return the value of this field
     */
    public String getValue() {
        return value;
    }

    /** 
     * set the value for this field.
     * @param value the value to set
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Create a string representing a request for this field
     * @return a String for this request
     */
    public String toRequestString() {
        // A null name is written as "null"; only the value is escaped.
        return name + "=" + Request.escapeSpecialChars(value);
    }

    /**
     * set the attributes for this field. The table should hold 
     * name/value pairs. It is alright if this table contains 
     * additional values other than those belonging to this field. 
     * Only the ones belonging to this field are parsed out.
     * @param attrs the table of values to set
     */
    public void setAttributes(Map attrs) {
        // mark hidden if the type is hidden
        String attr = (String) attrs.remove("type");
        if (attr != null) {
            // Attributes only ever set hidden and required to true; a map cannot clear a flag
            // already set.
            if (attr.equalsIgnoreCase("hidden")) {
                setHidden(true);
            }
        }

        // set label
        attr = (String) attrs.remove("label");
        if (attr != null) {
            setLabel(attr);
        }

        // set name
        attr = (String) attrs.remove("name");
        if (attr != null) {
            setName(attr);
        }

        // set required
        attr = (String) attrs.remove("required");
        if (attr != null) {
            if (attr.equalsIgnoreCase("true")) {
                setRequired(true);
            }
        }
        
        // set value
        attr = (String) attrs.remove("value");
        // Absent keys leave the current value untouched rather than clearing it.
        if (attr != null) {
            setValue(attr);
        }
    }

}
