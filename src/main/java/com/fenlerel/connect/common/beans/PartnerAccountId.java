/*
 * Holds a short description of a partner account: a numeric id, a name and an email. Each field
 * carries Description text and an Example sample value for API documentation.
 */
package com.fenlerel.connect.common.beans;

import com.fenlerel.connect.common.io.Description;
import com.fenlerel.connect.common.io.Example;

/**
 * Short form of a partner account: id, name and email.
 */
public class PartnerAccountId {

    /**
     * The id is a primitive long, so a bean built with the no-argument constructor has 0 rather
     * than null. The LargeLong builder supplies 1234567890123 as its sample.
     */
    @Description("Partner account id")
    @Example(builder = Example.LargeLong.class)
    private long id;

    /**
     * The literal "Partner 1" is the sample name.
     */
    @Description("Partner account name")
    @Example("Partner 1")
    private String name;

    /**
     * EmailBuilder supplies a fixed sample address.
     */
    @Description("Partner account email")
    @Example(builder = Example.EmailBuilder.class)
    private String email;

    public PartnerAccountId() {
    }

    public PartnerAccountId(long id, String name, String email) {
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
        // Quotes name and email, so a null field prints as 'null'.
        return "PartnerAccountId{id=" + id + ", name='" + name + "', email='" + email + "'}";
    }
}
