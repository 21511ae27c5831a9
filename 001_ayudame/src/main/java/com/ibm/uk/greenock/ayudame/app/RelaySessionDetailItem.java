package com.ibm.uk.greenock.ayudame.app;

/**
 * One session detail that the relay asks for before it gives a connection code: the reference
 * id and title of the field, its maximum length, and the text the user entered.
 */
public class RelaySessionDetailItem {
	private int refId;
	private int length;
	private String title;
	private String content;
	private int contentLength;

	public int getRefId() {
		return refId;
	}

	public void setRefId(int refId) {
		this.refId = refId;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getContentLength() {
		return contentLength;
	}

	public void setContentLength(int contentLength) {
		this.contentLength = contentLength;
	}
}
