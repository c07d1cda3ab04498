/*
 * Maps one entry of the login reply: the token, names, birth date, contact details, role, gender,
 * profile image, group and several ids, plus the students tied to the account, which are Sugar
 * records. Gson fills each field from the JSON key with exactly the same name.
 */
package com.mivenix.emissio.Registration.Pojos;

import com.google.gson.annotations.SerializedName;
import com.mivenix.emissio.AfterLoginModules.Pojos.StudentLoginResponsePojo;

import java.util.ArrayList;

public class LoginDataResponsePojo {

    /**
     * All thirteen fields are strings, ids and role_id included, which is why PhotosFragment
     * compares the role to the text "4".
     */
    private String api_token, first_name, middle_name, last_name, dob, mobile, email, role_id, gender,
            user_id, profile_image, group_id, cms_user_id;

    /**
     * Defaults to an empty list, so a login reply with no students key gives no students rather
     * than null.
     */
    @SerializedName("students")
    private ArrayList<StudentLoginResponsePojo> studentLoginResponsePojoArrayList = new ArrayList<>();

    public String getApi_token() {
        return api_token;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getMiddle_name() {
        return middle_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getDob() {
        return dob;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }

    public String getRole_id() {
        return role_id;
    }

    public String getGender() {
        return gender;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getProfile_image() {
        return profile_image;
    }

    public String getGroup_id() {
        return group_id;
    }

    public String getCms_user_id() {
        return cms_user_id;
    }

    public ArrayList<StudentLoginResponsePojo> getStudentLoginResponsePojoArrayList() {
        return studentLoginResponsePojoArrayList;
    }
}
