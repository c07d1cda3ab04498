/*
 * Static fields shared by every screen for the life of the process; nothing here resets them.
 */
package com.mivenix.emissio.Utils;

import com.mivenix.emissio.AfterLoginModules.Pojos.PhotoGridDataResponsePojo;

import java.util.ArrayList;

public class Constants {

    // true while the home screen shows HomeFragment, so the next back press closes the app
    public static boolean flag_close_app = true;
    /**
     * Null until something assigns it.
     */
    public static String GCM_REG_ID;
    /**
     * One process-wide photo list; whatever is added stays until some caller clears it.
     */
    public static ArrayList<PhotoGridDataResponsePojo> photoGridDataResponsePojos = new ArrayList<>();
}
