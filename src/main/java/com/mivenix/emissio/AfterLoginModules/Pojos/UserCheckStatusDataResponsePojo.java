package com.mivenix.emissio.AfterLoginModules.Pojos;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The data object of a status reply, holding its students array; without an initializer the list
 * is null when that key is absent.
 */
public class UserCheckStatusDataResponsePojo {

    @SerializedName("students")
    private ArrayList<StudentLoginResponsePojo> studentLoginResponsePojoArrayList;

    public ArrayList<StudentLoginResponsePojo> getStudentLoginResponsePojoArrayList() {
        return studentLoginResponsePojoArrayList;
    }
}
