/*
 * Bean of one content item whose named attributes sit in a nested ContentAttributes object.
 * JsonMapper fills it from the server's JSON field by field.
 */
package com.zalsavo.faar.protocol.content;

/**
 * One content item as the server describes it. expires is a time in milliseconds, or null.
 */
public class ContentDescriptor {
	private String uuid;
	private String campaignId;
	private String title;
	private String description;
	/**
	 * A nested object: JsonMapper writes it as a JSON object holding an attributes map, and reads
	 * it back through the no-argument constructor of ContentAttributes.
	 */
	private ContentAttributes contentAttributes;
	/**
	 * A boxed Long, so a missing key or a JSON null keeps it null.
	 */
	private Long expires;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getCampaignId() {
		return campaignId;
	}

	public void setCampaignId(String campaignId) {
		this.campaignId = campaignId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public ContentAttributes getContentAttributes() {
		return contentAttributes;
	}

	public void setContentAttributes(ContentAttributes contentAttributes) {
		this.contentAttributes = contentAttributes;
	}

	public Long getExpires() {
		return expires;
	}

	public void setExpires(Long expires) {
		this.expires = expires;
	}
}
