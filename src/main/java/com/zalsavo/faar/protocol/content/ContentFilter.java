package com.zalsavo.faar.protocol.content;

import java.util.List;
import java.util.Map;

/**
 * A content search: content matches when any of its attributes has one of the listed values.
 */
public class ContentFilter {
	private Map<String, List<Object>> searchAttributes;

	public Map<String, List<Object>> getSearchAttributes() {
		return searchAttributes;
	}

	public void setSearchAttributes(Map<String, List<Object>> searchAttributes) {
		this.searchAttributes = searchAttributes;
	}
}
