/*
 * Holds a user's profile as a mutable bean: email, name, phone, identity id, picture links, a
 * numeric connect type, verification and presence flags, aliases, metadata and the current alias.
 * Most fields carry a Description annotation with a short text. The no-argument constructor keeps
 * the field defaults, with isVerified true and connectType 0. The single-string constructor puts
 * its argument into email, fills most other fields with fixed literals and sets isVerified false.
 */
package com.fenlerel.connect.common.beans;

import com.fenlerel.connect.common.io.Description;
import com.fenlerel.connect.common.io.Example;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Example("")
public class UserProfile {

    /**
     * The argument becomes the email; connectType 3 makes isCustomProfile() return false,
     * hasPhoneNumber and hasEmail are set true, and currentAlias, aliases and metadata keep their
     * defaults.
     */
    public UserProfile(String name) {
        this.email = name;
        this.identityId = "10000000000**********";
        this.name = "User Name";
        this.phoneNumber = "+1-555-555-0100";
        this.profilePic = "https://lh6.googleusercontent.com/-XaaaAAAaaaAA/AAAAAAAAAAI/AAAAAAAABbM/aaaBbbAa-HT/photo.jpg?sz=512";
        this.profileCoverPic = "https://lh3.googleusercontent.com/abcdefghijYur1B1kCYDTquDDaIh_qT2mIaA-9-Ab-W4W-5yupNNzv3qRDcggxabcdefghij=s630-fcrop64=1,00000000ffffffff";
        this.isVerified = false;
        this.connectType = 3;
        this.hasPhoneNumber = true;
        this.hasEmail = true;
    }

    public UserProfile() {
    }

    @Description("User email")
    private String email;
    @Description("User real name")
    private String name;
    @Description("Phone number")
    private String phoneNumber;
    @Description("Facebook/Google/Custom ID.")
    private String identityId;

    @Description("Profile picture url (if google or facebook user)")
    private String profilePic;
    @Description("Cover picture url (if google or facebook user)")
    private String profileCoverPic;

    /**
     * A long holding a small code; only the value 1 is given meaning here, through
     * isCustomProfile.
     */
    @Description("Connect type: Might be 1,2,3")
    private long connectType;
    /**
     * Defaults to true, so a profile built without ever calling setVerified reads as verified.
     */
    @Description("Is user verified via email")
    private boolean isVerified = true;
    /**
     * Starts empty, as does metadata, so both getters are non-null unless a setter stores null.
     */
    @Description("All aliases of the user")
    private List<Alias> aliases = new ArrayList<>();

    private Map<String, String> metadata = new HashMap<>();

    @Description("Current logged in account alias")
    private String currentAlias;
    @Description("If user has custom identity")
    private boolean hasCustomIdentity;

    @Description("If user has email address")
    private boolean hasEmail;
    @Description("If user has phone number")
    private boolean hasPhoneNumber;

    public List<Alias> getAliases() {
        return aliases;
    }

    public long getConnectType() {
        return connectType;
    }

    public String getCurrentAlias() {
        return currentAlias;
    }

    public String getEmail() {
        return email;
    }

    public boolean getHasEmail() {
        return hasEmail;
    }

    public boolean getHasPhoneNumber() {
        return hasPhoneNumber;
    }

    public String getIdentityId() {
        return identityId;
    }

    public Map<String, String> getMetadata() {
        return metadata;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getProfileCoverPic() {
        return profileCoverPic;
    }

    public String getProfilePic() {
        return profilePic;
    }

    /**
     * True only when connectType is exactly 1; the values 2 and 3 and the default 0 all give
     * false.
     */
    public boolean isCustomProfile() {
        return connectType == 1;
    }

    /**
     * Pairs with setHasCustomIdentity, giving the bean property the name hasCustomIdentity.
     */
    public boolean isHasCustomIdentity() {
        return hasCustomIdentity;
    }

    public boolean isVerified() {
        return isVerified;
    }

    public void setAliases(List<Alias> aliases) {
        this.aliases = aliases;
    }

    public void setConnectType(long connectType) {
        this.connectType = connectType;
    }

    public void setCurrentAlias(String currentAlias) {
        this.currentAlias = currentAlias;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setHasCustomIdentity(boolean hasCustomIdentity) {
        this.hasCustomIdentity = hasCustomIdentity;
    }

    public void setHasEmail(boolean hasEmail) {
        this.hasEmail = hasEmail;
    }

    public void setHasPhoneNumber(boolean hasPhoneNumber) {
        this.hasPhoneNumber = hasPhoneNumber;
    }

    public void setIdentityId(String identityId) {
        this.identityId = identityId;
    }

    public void setMetadata(Map<String, String> metadata) {
        this.metadata = metadata;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setProfileCoverPic(String profileCoverPic) {
        this.profileCoverPic = profileCoverPic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    /**
     * Pairs with isVerified, so the bean property is named verified even though the field is
     * isVerified.
     */
    public void setVerified(boolean verified) {
        isVerified = verified;
    }
}
