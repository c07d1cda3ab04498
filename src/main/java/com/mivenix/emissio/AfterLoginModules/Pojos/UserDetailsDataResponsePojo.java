/*
 * One user's email and phone number as strings from a details reply.
 */
package com.mivenix.emissio.AfterLoginModules.Pojos;

public class UserDetailsDataResponsePojo {

    private String email;
    private String phone_number;

    public String getEmail() {
        return email;
    }

    public String getPhone_number() {
        return phone_number;
    }
}
