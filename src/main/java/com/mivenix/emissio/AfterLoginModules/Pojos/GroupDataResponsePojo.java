/*
 * One group from the groups reply: a string id returned to the caller, and its name.
 */
package com.mivenix.emissio.AfterLoginModules.Pojos;

public class GroupDataResponsePojo {

    private String id;
    private String group_name;

    public String getId() {
        return id;
    }

    // the group list shows this text
    @Override
    public String toString() {
        return group_name;
    }
}
