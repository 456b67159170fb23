/*
 * Holds a fixed set of name and contact strings, turns every null argument into the empty string,
 * and picks a best name once in the constructor. The best name is the nickname if it is non-empty,
 * otherwise the formatted name, otherwise empty. The getters return the stored values unchanged.
 */
package com.ixdator.yellochat.data.roster;

public class StructuredName {

    private final String nickName;
    private final String formattedName;
    private final String firstName;
    private final String bareAddress;
    private final String middleName;
    private final String lastName;
    private final String bestName;
    private final String address_home;
    private final String phone_home;
    private final String email_home;

    public StructuredName(String nickName, String formattedName,
                          String firstName, String bareAddress, String middleName, String lastName, String address_home, String phone_home, String email_home) {
        super();
        // Normalising here means no getter ever returns null.
        this.nickName = nickName == null ? "" : nickName;
        this.formattedName = formattedName == null ? "" : formattedName;
        this.firstName = firstName == null ? "" : firstName;
        this.bareAddress = bareAddress == null ? "" : bareAddress;
        this.middleName = middleName == null ? "" : middleName;
        this.lastName = lastName == null ? "" : lastName;
        this.address_home = address_home == null ? "" : address_home;
        this.phone_home = phone_home == null ? "" : phone_home;
        this.email_home = email_home == null ? "" : email_home;

        // Example: a null nickName and the formattedName "Ann Lee" give the bestName "Ann Lee"; a
        // nickName of "annie" wins over any formatted name.
        if (!"".equals(this.nickName)) {
            bestName = this.nickName;
        } else if (!"".equals(this.formattedName)) {
            bestName = this.formattedName;
        } else {
            bestName = "";
        }
    }

    public String getNickName() {
        return nickName;
    }

    public String getFormattedName() {
        return formattedName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getBareAddress() {
        return bareAddress;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getBestName() {
        return bestName;
    }

    public String getAddress_home() {
        return address_home;
    }

    public String getPhone_home() {
        return phone_home;
    }

    public String getEmail_home() {
        return email_home;
    }



}
