/*
 * Groups labels under one domain. The label list is created empty and handed out live by
 * getChildLabel, so callers add labels to it directly.
 */
package com.garbenor.gocom.improtocol;

import java.util.ArrayList;
import java.util.List;

/**
 * A domain and the labels defined in it.
 */
public class RootLabel {

	private String domainId;
	private String domainName;
	private List<Label> childLabel = new ArrayList<Label>();

	public void setDomainId(String domainId) {
		this.domainId = domainId;
	}

	public String getDomainName() {
		return domainName;
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	public List<Label> getChildLabel() {
		return childLabel;
	}
}
