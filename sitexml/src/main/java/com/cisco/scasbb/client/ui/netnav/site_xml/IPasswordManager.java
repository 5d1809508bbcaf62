/*
 * Declares the password, encrypted password, user name and last-given password accessors shared by
 * Device and Site; PasswordAction reads hasPassword and getPassword, and writes the last given
 * password and user name.
 */
package com.cisco.scasbb.client.ui.netnav.site_xml;

public interface IPasswordManager {

    // -------------------------- OTHER METHODS --------------------------
    
    String getEncryptedPassword();

    void setEncryptedPassword(String aPassword);

    void setPassword(String aPassword);

    String getPassword();

    void setUserName(String user);

    String getUserName();

    boolean hasPassword();

    boolean isPasswordsEqual(String aPassword);

    String getLastGivenPassword();

    void setLastGivenPassword(String aPassword);
}
