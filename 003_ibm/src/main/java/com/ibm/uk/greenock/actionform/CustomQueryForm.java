package com.ibm.uk.greenock.actionform;

import com.ibm.uk.greenock.group.GroupBean;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * Form holding one custom query's details and the groups it is linked to.
 */
public final class CustomQueryForm extends ActionForm {
	
	// Instance data

	private int      userkey        = -1;
	/**
	 * Unlike the other fields this one is package-private, so classes in this package can reach it
	 * directly.
	 */
	int              customQueryKey = -1; 
	private String   name           = null;
	private String   menu_name      = null;
	private String   description    = null;
	private String   sql_data       = null;	
	private String   action         = null;
	private boolean	 validForm      = false;
	private Vector   groups         = null;
	private String   runQuery		= null;
	// Largest number of groups that getGroup may pad up to, taken from the current request's
	// parameter count in reset.
	private int      maxGroups      = Integer.MAX_VALUE;
	
	public CustomQueryForm() {
		
		// Starts out empty rather than null, so getGroup and setGroup can grow the list straight
		// away.
		groups = new Vector();
		
	} // constructor
	
	public ActionErrors validate(ActionMapping mapping,
                                 HttpServletRequest request) {
	      
      // No checks are made here, so every submission passes validation.
      ActionErrors errors = new ActionErrors();
    
      return errors;
      
  	} // validate
	   
	/**
	 * Only the limit for getGroup is taken from the request. Nothing is cleared, so values carry
	 * over between requests while the form instance is reused.
	 */
	public void reset(ActionMapping mapping,
		              HttpServletRequest request) {
		
		maxGroups = request.getParameterMap().size();
			      		
	} // reset
	
	public int getCustomQueryKey() {
		return customQueryKey;
	}

	public int getUserkey() {
		return userkey;
	}
	
	public boolean isValidForm() {
		return validForm;
	}
	
	public void setCustomQueryKey(int i) {
		customQueryKey = i;
	}

	public void setUserkey(int i) {
		userkey = i;
	}

	public void setValidForm(boolean b) {
		validForm = b;
	}

	/**
	 * @return Returns the groups.
	 */
	public Vector getGroups() {
		return groups;
	}
	
	/**
	 * @param groups The groups to set.
	 */
	public void setGroups(Vector groups) {
		this.groups = groups;
	}	
	
	/**
	 * Indexed getter for property paths such as group[3]; the list is padded with empty beans
	 * first, so group[3] on an empty list adds four beans and returns the last.
	 */
	public GroupBean getGroup(int i) {
		
		if (i >= getGroups().size() && i >= maxGroups)
			throw new IndexOutOfBoundsException("group index " + i);
		
		while (i >= getGroups().size())
			getGroups().add(new GroupBean());
		
		return (GroupBean)getGroups().get(i);
		
	} // getGroup
	
	/**
	 * Pads the list with empty beans the same way before replacing entry i, so indexes past the
	 * end never throw.
	 */
	public void setGroup(int i, GroupBean obj) {   
		
		while (i >= getGroups().size())
			getGroups().add(new GroupBean());
		
		getGroups().set(i, (Object)obj);
		
	} // setGroup
	
	/**
	 * @return Returns the action.
	 */
	public String getAction() {
		return action;
	}
	/**
	 * @param action The action to set.
	 */
	public void setAction(String action) {
		this.action = action;
	}
	/**
	 * @return Returns the description.
	 */
	public String getDescription() {
		return description;
	}
	/**
	 * @return Returns the menu_name.
	 */
	public String getMenu_name() {
		return menu_name;
	}
	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}
	/**
	 * @return Returns the sql_data.
	 */
	public String getSql_data() {
		return sql_data;
	}
	/**
	 * @param description The description to set.
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	/**
	 * @param menu_name The menu_name to set.
	 */
	public void setMenu_name(String menu_name) {
		this.menu_name = menu_name;
	}
	/**
	 * @param name The name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @param sql_data The sql_data to set.
	 */
	public void setSql_data(String sql_data) {
		this.sql_data = sql_data;
	}

	/**
	 * @return Returns the action to run the query.
	 */	
	public String getRunQuery() {		
		return runQuery;		
	} // getRunQuery
	
	/**
	 * @param runQuery The action to run the query to set.
	 */	
	public void setRunQuery(String runQuery) {	
		this.runQuery = runQuery;		
	} // setRunQuery
	
} // CustomQueryForm
