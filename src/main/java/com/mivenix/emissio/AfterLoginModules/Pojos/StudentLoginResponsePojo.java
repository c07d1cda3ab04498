package com.mivenix.emissio.AfterLoginModules.Pojos;

import com.orm.SugarRecord;

/**
 * A student of the signed-in user, stored with Sugar.
 */
public class StudentLoginResponsePojo extends SugarRecord {

    private String user_id;
    private String first_name;

    /**
     * Sugar builds rows it reads back through this no-argument constructor.
     */
    public StudentLoginResponsePojo() {
    }

    public String getUser_id() {
        return user_id;
    }

    public String getFirst_name() {
        return first_name;
    }
}
