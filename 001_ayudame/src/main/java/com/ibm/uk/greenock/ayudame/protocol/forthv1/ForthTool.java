package com.ibm.uk.greenock.ayudame.protocol.forthv1;

/**
 * A tool registered on the target, as listed in the session acceptance: an id byte and a
 * description.
 */
public class ForthTool {
	private byte id;
	private String description = "";

	public byte getId() {
		return id;
	}

	public void setId(byte id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
