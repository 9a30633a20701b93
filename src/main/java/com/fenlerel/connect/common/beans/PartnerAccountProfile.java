/*
 * Holds a partner's view of an account: id, name, email, creation date and a map of free-form
 * string metadata. The @Example marks come from the project's io package. The spec constructor
 * fills in a fixed sample with a random id.
 */
package com.fenlerel.connect.common.beans;

import com.fenlerel.connect.common.io.Example;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@Example
public class PartnerAccountProfile {
	private long id;
	private String name;
	private String email;
	private Date created;
	
	@Example("3")
	private Map<String,String> meta=new HashMap<String, String>();
	
	public PartnerAccountProfile() {
	}
	/**
	 * Copies meta into this object's own map, so later changes to the caller's map do not show
	 * here. A null meta throws NullPointerException from putAll.
	 */
	public PartnerAccountProfile(long id, String name, String email, Date created, Map<String,String> meta) {
		super();
		this.id = id;
		this.name = name;
		this.email = email;
		this.created = created;
		this.meta.putAll(meta);
	}
	public PartnerAccountProfile(String spec) {
		// Math.random() is in [0, 1), so the id falls in [0, Long.MAX_VALUE) and changes on every
		// call.
		id=(long)(Math.random()*Long.MAX_VALUE);
		name="John Smith";
		email="cto@partner.example";
		created=new Date();
		meta.put("city", "Sofia");
		meta.put("phone", "+555-000-111");
	}

	@Override
	public String toString() {
		return "PartnerAccountProfile{" +
				"id=" + id +
				", name='" + name + '\'' +
				", email='" + email + '\'' +
				", created=" + created +
				", meta=" + meta +
				'}';
	}

	public Date getCreated() {
		return created;
	}
	public String getEmail() {
		return email;
	}
	public long getId() {
		return id;
	}
	public Map<String, String> getMeta() {
		return meta;
	}
	public String getName() {
		return name;
	}
	public void setCreated(Date created) {
		this.created = created;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public void setId(long id) {
		this.id = id;
	}
	/**
	 * Unlike the constructor, this stores the caller's map reference itself.
	 */
	public void setMeta(Map<String, String> meta) {
		this.meta = meta;
	}
	public void setName(String name) {
		this.name = name;
	}
}
