/*
 * Holds one drawer entry's sort order, action and label, and stores it as a Sugar table row.
 */
package com.mivenix.emissio.AfterLoginModules.Pojos;

import com.orm.SugarRecord;

/**
 * One drawer entry, stored with Sugar; entries sort by their sort value.
 */
public class MobileSideBarDataResponsePojo extends SugarRecord implements Comparable<MobileSideBarDataResponsePojo> {

    private int sort;
    private String action;
    private String display_name;

    /**
     * Sugar builds rows it reads back through this no-argument constructor.
     */
    public MobileSideBarDataResponsePojo() {
    }

    public int getSort() {
        return sort;
    }

    public String getAction() {
        return action;
    }

    public String getDisplay_name() {
        return display_name;
    }

    @Override
    public int compareTo(MobileSideBarDataResponsePojo other) {
        // Integer.compare cannot overflow as a subtraction could; a sort puts lower values first,
        // so 1 comes before 5.
        return Integer.compare(sort, other.sort);
    }
}
