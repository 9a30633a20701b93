/*
 * Describes a partner reseller with the same three fields as PartnerAccountId. Each field carries
 * its own Description text and Example sample.
 */
package com.fenlerel.connect.common.beans;

import com.fenlerel.connect.common.io.Description;
import com.fenlerel.connect.common.io.Example;

/**
 * Short form of a partner reseller: id, name and email.
 */
public class PartnerResellerId {

    /**
     * A primitive long that defaults to 0 in a bean built with the no-argument constructor.
     * LargeLong gives 1234567890123 as its sample.
     */
    @Description("Partner reseller id")
    @Example(builder = Example.LargeLong.class)
    private long id;

    /**
     * The sample name is the literal "Reseller 1".
     */
    @Description("Partner reseller name")
    @Example("Reseller 1")
    private String name;

    /**
     * Uses the same fixed sample email builder as the partner account class.
     */
    @Description("Partner reseller email")
    @Example(builder = Example.EmailBuilder.class)
    private String email;

    public PartnerResellerId() {
    }

    public PartnerResellerId(long id, String name, String email) {
        this.id = id;
        this.name = name;
        this.email = email;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public String toString() {
        // Quotes the string fields, for example name='Reseller 1'.
        return "PartnerResellerId{id=" + id + ", name='" + name + "', email='" + email + "'}";
    }
}
