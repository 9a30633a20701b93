/*
 * Describes a reseller under a partner: its id, name, email, creation and last-edit times, the
 * editor's email, free-form metadata, a deactivation time and whether anything refers to it.
 * Instances come from the no-argument constructor plus setters, from a marker constructor with
 * sample values, or from a constructor that takes every field. PartnerBatchProfile holds one of
 * these as its reseller.
 */
package com.fenlerel.connect.common.beans;

import com.fenlerel.connect.common.io.Description;
import com.fenlerel.connect.common.io.Example;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Descriptor of a Connect partner reseller.
 */
public class PartnerResellerProfile {

    @Description("Partner reseller id")
    @Example(builder = Example.LargeLong.class)
    private long id;

    @Description("Partner reseller name")
    @Example("Reseller 1")
    private String name;

    @Description("Partner reseller email")
    @Example(builder = Example.EmailBuilder.class)
    private String email;

    @Description("Timestamp of when the partner reseller was created")
    @Example(builder = Example.DateBuilder.class)
    private Date created;

    @Description("Additional fields for the partner reseller")
    @Example("{address:address, phone:+35912345678, contact:contact}")
    private Map<String, String> meta;

    @Description("Timestamp of when the partner reseller was deactivated.\n" +
            "If the reseller is not deactivated, this field will be null.\n")
    @Example(builder = Example.DateBuilder.class)
    private Date deactivated;

    @Description("True if reseller is referred to by a subscription or a subscription key batch")
    @Example("false")
    private Boolean hasAnyReferences;

    @Description("Timestamp of when the partner reseller profile was last edited")
    @Example(builder = Example.DateBuilder.class)
    private Date lastEdit;

    @Description("Email of the admin who last edited the reseller profile")
    @Example(builder = Example.EmailBuilder.class)
    private String editor;

    public PartnerResellerProfile() {
        meta = new HashMap<>();
    }

    public Date getCreated() {
        return created;
    }

    public Date getDeactivated() {
        return deactivated;
    }

    public String getEditor() {
        return editor;
    }

    public String getEmail() {
        return email;
    }

    public Boolean getHasAnyReferences() {
        return hasAnyReferences;
    }

    public long getId() {
        return id;
    }

    public Date getLastEdit() {
        return lastEdit;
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

    public void setDeactivated(Date deactivated) {
        this.deactivated = deactivated;
    }

    public void setEditor(String editor) {
        this.editor = editor;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setHasAnyReferences(Boolean hasAnyReferences) {
        this.hasAnyReferences = hasAnyReferences;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLastEdit(Date lastEdit) {
        this.lastEdit = lastEdit;
    }

    public void setMeta(Map<String, String> meta) {
        this.meta = meta;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // Prints only id, name, email, created and meta. Deactivated, hasAnyReferences, lastEdit
        // and editor are left out.
        return "PartnerResellerProfile{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", email='" + email + '\'' +
                ", created=" + created +
                ", meta=" + meta +
                '}';
    }

    /**
     * Creates an instance filled with sample values.
     */
    public PartnerResellerProfile(String marker) {
        // The marker argument is ignored. The id comes from Math.random() scaled by
        // Long.MAX_VALUE, which gives a random non-negative long. Deactivated, hasAnyReferences,
        // lastEdit and editor stay null.
        meta = new HashMap<>();
        id = (long) (Math.random() * 9223372036854775807L);
        name = "Reseller 1";
        email = "email@reseller.com";
        created = new Date();
        meta.put("address", "address");
        meta.put("phone", "phone");
        meta.put("contact", "contact");
    }

    public PartnerResellerProfile(
            long id,
            String name,
            String email,
            Date created,
            Map<String, String> meta,
            Date deactivated,
            Boolean hasAnyReferences,
            Date lastEdit,
            String editor
    ) {
        // Copies each argument into its field as given, with no null checks and without copying
        // the meta map.
        this.id = id;
        this.name = name;
        this.email = email;
        this.created = created;
        this.meta = meta;
        this.deactivated = deactivated;
        this.hasAnyReferences = hasAnyReferences;
        this.lastEdit = lastEdit;
        this.editor = editor;
    }

}
