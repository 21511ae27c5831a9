/*
 * Contract for objects that hold a settable text description.
 */
package com.ibm.uk.greenock.task;

public interface Describable {
	public void setDescription(String description);
	
	public String getDescription();
}
