/*
 * Runs the signed-in main screen: a navigation drawer whose items come from a server-defined list,
 * a toolbar title, and a container whose fragment changes on drawer choices, on the launch
 * intent's "type" extra, or on back. onCreate reads the session and profile from the
 * LOGIN_PREFS_DEMO_2 preferences and builds the menu from entries cached in the local database. It
 * then sends the version, user-check and sidebar requests, whose answers refresh the cached menu
 * and stored student rows or prompt an update. Drawer choices only stage a fragment or a flag, and
 * the drawer-closed listener carries them out once the drawer has shut. The static
 * Constants.flag_close_app decides whether back exits or returns to the home fragment, and a 403
 * or 406 from most requests clears the stored token and opens MainActivity.
 */
package com.mivenix.emissio.AfterLoginModules;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.internal.NavigationMenuView;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.orm.query.Select;
import com.mivenix.emissio.AfterLoginModules.Fragments.CalendarFragment;
import com.mivenix.emissio.AfterLoginModules.Fragments.DocumentsFragment;
import com.mivenix.emissio.AfterLoginModules.Fragments.HomeFragment;
import com.mivenix.emissio.AfterLoginModules.Fragments.InstituteInfoFragment;
import com.mivenix.emissio.AfterLoginModules.Fragments.LinksFragment;
import com.mivenix.emissio.AfterLoginModules.Fragments.NotificationFragment;
import com.mivenix.emissio.AfterLoginModules.Fragments.PhotosFragment;
import com.mivenix.emissio.AfterLoginModules.Fragments.SettingsFragment;
import com.mivenix.emissio.AfterLoginModules.Fragments.VideosFragment;
import com.mivenix.emissio.AfterLoginModules.Pojos.MobileSideBarDataResponsePojo;
import com.mivenix.emissio.AfterLoginModules.Pojos.MobileSideBarPojo;
import com.mivenix.emissio.AfterLoginModules.Pojos.StudentLoginResponsePojo;
import com.mivenix.emissio.AfterLoginModules.Pojos.UserCheckStatusPojo;
import com.mivenix.emissio.AfterLoginModules.VersionControl.VersionResponsePojo;
import com.mivenix.emissio.R;
import com.mivenix.emissio.Registration.MainActivity;
import com.mivenix.emissio.Utils.Constants;
import com.mivenix.emissio.Utils.CustomTypefaceSpan;
import com.mivenix.emissio.Utils.Singleton;
import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeScreenActivity extends AppCompatActivity {

    private DrawerLayout drawerLayout;
    private NavigationView navView;
    private FragmentManager fragmentManager;
    /**
     * The fragment chosen in the drawer or header but not yet shown; onDrawerClosed puts it into
     * R.id.container. The launch branch and onBackPressed also assign it when they show a fragment
     * directly.
     */
    private Fragment fragment;
    private Toolbar toolbar;
    private ImageView img_avtar;
    private LinearLayout ll_header;
    private SharedPreferences sharedPreferences;
    /**
     * Session token read once in onCreate and sent as the Authorization header of every request in
     * this class; clearing accessToken in preferences later does not change this copy.
     */
    private String api_token;
    /**
     * Filled by getDataFromSharedPreference before the drawer header background is set from
     * color_secondary.
     */
    private String color_primary, color_secondary;
    /**
     * Set by the sign_out item so that the next drawer close starts sign-out; every other drawer
     * or header choice sets it back to false.
     */
    private boolean signout_flag = false;
    private TextView tv_title;
    private Singleton singleton;
    /**
     * Entries the selection listener searches to turn a menu item id, which is an entry's sort
     * value, back into its action and title. It holds the database rows first, then the server's
     * list once the sidebar request succeeds.
     */
    private List<MobileSideBarDataResponsePojo> finalMobileSideBarDataResponsePojoList;
    /**
     * Reused by each logout path to clear accessToken; it is reassigned from a fresh edit() every
     * time.
     */
    private SharedPreferences.Editor editor;
    /**
     * is_activity marks a pending attendance screen, which onDrawerClosed consumes and resets.
     */
    private boolean flag_nav_view = false,is_activity = false;
    private TextView tv_name;
    /**
     * Profile values from preferences; any of them is null when its key is absent, and role_id
     * both gates the header's settings shortcut and picks which attendance screen opens.
     */
    private String image_url = "",first_name="",last_name = "",middle_name = "",role_id;
    private Intent intent;
    /**
     * Marks a pending support screen; onDrawerClosed clears it as soon as it acts on it.
     */
    private boolean is_support = false;
    /**
     * Set when the forced-update dialog is shown; from then on each onResume repeats the version
     * request.
     */
    private boolean flagforceupdate = false;
    /**
     * Sent as email_id in the body of the user-check request.
     */
    private String email_address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_home_screen);

        // Every value below comes from the LOGIN_PREFS_DEMO_2 file, the same file the logout paths
        // clear accessToken in; an absent key yields null.
        sharedPreferences = getSharedPreferences("LOGIN_PREFS_DEMO_2", Context.MODE_PRIVATE);
        api_token = sharedPreferences.getString("accessToken", null);
        image_url = sharedPreferences.getString("image_url",null);
        first_name = sharedPreferences.getString("first_name",null);
        last_name = sharedPreferences.getString("last_name",null);
        middle_name = sharedPreferences.getString("middle_name",null);
        role_id = sharedPreferences.getString("role_id",null);
        email_address = sharedPreferences.getString("email_id",null);

        toolbar = findViewById(R.id.toolbar);
        tv_title = toolbar.findViewById(R.id.tv_toolbar_title);
        tv_title.setText(R.string.home_screen_title);
        setSupportActionBar(toolbar);
        // The action bar's own title is hidden because tv_toolbar_title carries the title, and
        // each screen change rewrites that view.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        singleton = Singleton.getInstance();
        // Must exist before initNavigationDrawer runs, because that method calls clear() on this
        // list.
        finalMobileSideBarDataResponsePojoList = new ArrayList<>();

        drawerLayout = findViewById(R.id.drawer);

        // Has to run before the header background is set further down, since that step parses
        // color_secondary.
        getDataFromSharedPreference();

        navView = findViewById(R.id.navigation_view);
        // A null tint list keeps each menu icon in its drawable's own colours instead of one tint
        // over all of them.
        navView.setItemIconTintList(null);

        // All three views are looked up in the drawer's first header view, which the header click
        // and name and avatar steps below rely on.
        img_avtar = navView.getHeaderView(0).findViewById(R.id.img_avtar);
        ll_header = navView.getHeaderView(0).findViewById(R.id.ll_header);
        tv_name = navView.getHeaderView(0).findViewById(R.id.tv_student_name);

        // Installs the item listener and the toolbar toggle; it needs toolbar and
        // finalMobileSideBarDataResponsePojoList set above.
        initNavigationDrawer();
        // Both requests run in the background through the queue, so their answers arrive after
        // onCreate has already built the screen.
        callVersionApi();
        callUserCheckStatus();

        //Condition used for notification screen
        intent = getIntent();
        if(intent != null)
        {
            if(intent.getStringExtra("type") != null)
            {
                String type = intent.getStringExtra("type");
                // The extra is trimmed and compared ignoring case, so " Message " opens the
                // messages list; any other value, such as "album", falls through to the home
                // fragment.
                if(type.trim().equalsIgnoreCase("message"))
                {
                    tv_title.setText(getString(R.string.messages));
                    fragmentManager = getSupportFragmentManager();
                    fragment =  new NotificationFragment();
                    // The container is filled with add here because nothing has been placed in it
                    // yet on this first pass; later changes use replace.
                    fragmentManager.beginTransaction().add(R.id.container, fragment).commit();
                    // A non-home screen was opened, so back will return to the home fragment
                    // rather than close the activity.
                    Constants.flag_close_app = false;
                }else if(type.trim().equalsIgnoreCase("link"))
                {
                    tv_title.setText(getString(R.string.links));
                    fragmentManager = getSupportFragmentManager();
                    fragment =  new LinksFragment();
                    fragmentManager.beginTransaction().add(R.id.container, fragment).commit();
                    Constants.flag_close_app = false;
                }
                else if(type.trim().equalsIgnoreCase("document"))
                {
                    tv_title.setText(getString(R.string.documents));
                    fragmentManager = getSupportFragmentManager();
                    fragment =  new DocumentsFragment();
                    fragmentManager.beginTransaction().add(R.id.container, fragment).commit();
                    Constants.flag_close_app = false;
                }
                else if(type.trim().equalsIgnoreCase("video"))
                {
                    tv_title.setText(getString(R.string.videos));
                    fragmentManager = getSupportFragmentManager();
                    fragment =  new VideosFragment();
                    fragmentManager.beginTransaction().add(R.id.container, fragment).commit();
                    Constants.flag_close_app = false;
                }
                else{
                    fragmentManager = getSupportFragmentManager();
                    fragment =  new HomeFragment();
                    fragmentManager.beginTransaction().add(R.id.container, fragment).commit();
                    // Home is showing, so back will finish the activity.
                    Constants.flag_close_app = true;
                }
            }else{
                fragmentManager = getSupportFragmentManager();
                fragment =  new HomeFragment();
                fragmentManager.beginTransaction().add(R.id.container, fragment).commit();
                Constants.flag_close_app = true;
            }
        }else{

            fragmentManager = getSupportFragmentManager();
            fragment =  new HomeFragment();
            fragmentManager.beginTransaction().add(R.id.container, fragment).commit();
            Constants.flag_close_app = true;
        }

        ll_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only a role other than "1", "2" and "3" gets the settings shortcut; a null role
                // or one of those three makes the tap do nothing.
                if(role_id !=null && !role_id.equals("1")&& !role_id.equals("2")&& !role_id.equals("3")) {

                    is_support = false;
                    is_activity = false;
                    signout_flag = false;
                    Constants.flag_close_app = false;
                    // Like a drawer item, this only stages the fragment; closing the drawer fires
                    // onDrawerClosed, which puts it in the container and keeps the title set here.
                    fragment = new SettingsFragment();
                    tv_title.setText(getString(R.string.settings));
                    drawerLayout.closeDrawers();
                }

            }
        });

        // Names are capitalised before display, for example "maria" becomes "Maria"; middle_name
        // is shown exactly as stored.
        if(first_name != null)
        first_name = capitalizeFirstLetter(first_name);
        if(last_name != null)
        last_name = capitalizeFirstLetter(last_name);
        // Picasso loads the avatar cropped to fill the view and shows ic_others if the load fails;
        // with no stored URL the view is left untouched.
        if(image_url != null)
        {
            Picasso.get().load(image_url).fit().centerCrop().error(R.drawable.ic_others).into(img_avtar);
        }

        if(middle_name != null)
            tv_name.setText(first_name+" "+middle_name);
        // This chain decides the final header text: all three parts when middle and last exist,
        // first and last when only last exists, and first alone otherwise; for example "ana", "b",
        // "cruz" shows "Ana b Cruz".
        if(middle_name!= null && last_name != null)
        {
            tv_name.setText(first_name+" "+middle_name+" "+last_name);
        }else if(middle_name == null && last_name != null)
        {
            tv_name.setText(first_name+" "+last_name);
        }else{
            tv_name.setText(first_name);
        }

        // The NavigationView's first child holds its menu list; hiding the vertical scrollbar is
        // the only change, and the null check skips it when no child is there.
        NavigationMenuView navigationMenuView = (NavigationMenuView) navView.getChildAt(0);

        if (navigationMenuView != null) {

            navigationMenuView.setVerticalScrollBarEnabled(false);
        }

        // Color.parseColor throws IllegalArgumentException for a string it cannot read, so a
        // malformed stored secondary_color stops onCreate at this point.
        ll_header.setBackgroundColor(Color.parseColor(color_secondary));

        // Registered alongside the ActionBarDrawerToggle added in initNavigationDrawer;
        // DrawerLayout notifies both listeners of every drawer event.
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener(){

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            // Carries out the choice made in the drawer or the header. Precedence is support
            // screen first, then attendance, then sign-out, and only otherwise the pending
            // fragment replaces the container content. The support and attendance choices are
            // used once, so a later close without a choice opens nothing.
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

                if (is_support) {

                    is_support = false;
                    Intent intent = new Intent(HomeScreenActivity.this,UserSupportActivity.class);
                    startActivity(intent);
                } else {

                    if(is_activity)
                    {
                        is_activity = false;
                        // With a null role_id the attendance choice is consumed but nothing opens;
                        // role "4" opens AttendanceParentViewActivity and any other role
                        // AttendanceActivity.
                        if(role_id != null)
                         {
                             if(role_id.equals("4"))
                             {
                                 Intent intent = new Intent(HomeScreenActivity.this,AttendanceParentViewActivity.class);
                                 startActivity(intent);
                             }else{

                             Intent intent = new Intent(HomeScreenActivity.this,AttendanceActivity.class);
                             startActivity(intent);
                             }
                         }
                    }else {
                        // Sign-out needs the device id, which is read only when READ_PHONE_STATE
                        // is granted; without the permission the method returns and no request is
                        // sent.
                        if(signout_flag) {
                            boolean flag = true;
                            String uuid = "";

                            try
                            {

                                TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

                                if (ActivityCompat.checkSelfPermission(HomeScreenActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                                    return;
                                }
                                // getDeviceId can throw where the platform restricts it; that case
                                // shows the phone_permissions toast and skips the request, while a
                                // null result is handled in callSignoutApi.
                                uuid = tManager.getDeviceId();
                            }catch (Exception e)
                            {
                                flag = false;
                                Toasty.info(HomeScreenActivity.this,getString(R.string.phone_permissions),Toast.LENGTH_SHORT).show();
                            }

                            if(flag) {
                                callSignoutApi(uuid);
                            }

                        }else{

                            // replace swaps out whatever the container holds and adds no
                            // back-stack entry, so back is handled by onBackPressed and not by the
                            // fragment manager.
                            fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();
                        }
                    }

                }

            }

            @Override
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);
            }
        });

        //Add dynamic title and icons
        if (MobileSideBarDataResponsePojo.count(MobileSideBarDataResponsePojo.class) != 0) {

            // Rebuilds the menu from the cached rows: each row's sort value becomes the item id
            // that the selection listener matches, and the loop index becomes the item order. An
            // action with no case below adds no item.
            for (int i = 0; i < MobileSideBarDataResponsePojo.count(MobileSideBarDataResponsePojo.class); i++) {
                // The row and its title are both read from the full table list at index i, so they
                // describe the same stored entry.
                MobileSideBarDataResponsePojo mobileSideBarDataResponsePojo = Select.from(MobileSideBarDataResponsePojo.class).list().get(i);
                int position = Select.from(MobileSideBarDataResponsePojo.class).list().get(i).getSort();

                switch (mobileSideBarDataResponsePojo.getAction()){

                    case "support" :
                        navView.getMenu().add(0, position, i, Select.from(MobileSideBarDataResponsePojo.class).list().get(i).getDisplay_name()).setIcon(R.drawable.help);
                        break;

                    case "link" :
                        navView.getMenu().add(0, position, i, Select.from(MobileSideBarDataResponsePojo.class).list().get(i).getDisplay_name()).setIcon(R.drawable.links);
                        break;

                    case "document" :
                        navView.getMenu().add(0, position, i, Select.from(MobileSideBarDataResponsePojo.class).list().get(i).getDisplay_name()).setIcon(R.drawable.documents);
                        break;

                    case "album" :
                        navView.getMenu().add(0, position, i, Select.from(MobileSideBarDataResponsePojo.class).list().get(i).getDisplay_name()).setIcon(R.drawable.photos);
                        break;

                    case "messages" :
                        navView.getMenu().add(0, position, i, Select.from(MobileSideBarDataResponsePojo.class).list().get(i).getDisplay_name()).setIcon(R.drawable.notifications);
                        break;

                    case "video" :
                        navView.getMenu().add(0, position, i, Select.from(MobileSideBarDataResponsePojo.class).list().get(i).getDisplay_name()).setIcon(R.drawable.videos);
                        break;

                    case "calendar" :
                        navView.getMenu().add(0, position, i, Select.from(MobileSideBarDataResponsePojo.class).list().get(i).getDisplay_name()).setIcon(R.drawable.calendar);
                        break;

                    case "setting" :
                        navView.getMenu().add(0, position, i, Select.from(MobileSideBarDataResponsePojo.class).list().get(i).getDisplay_name()).setIcon(R.drawable.settings);
                        break;

                    case "institute_info" :
                        navView.getMenu().add(0, position, i, Select.from(MobileSideBarDataResponsePojo.class).list().get(i).getDisplay_name()).setIcon(R.drawable.information);
                        break;

                    case "attendance" :
                        navView.getMenu().add(0, position, i, Select.from(MobileSideBarDataResponsePojo.class).list().get(i).getDisplay_name()).setIcon(R.drawable.ic_attendance);
                        break;

                    case "sign_out" :
                        navView.getMenu().add(0, position, i, Select.from(MobileSideBarDataResponsePojo.class).list().get(i).getDisplay_name()).setIcon(R.drawable.signoutblack);
                        break;

                    case "home" :
                        navView.getMenu().add(0, position, i, Select.from(MobileSideBarDataResponsePojo.class).list().get(i).getDisplay_name()).setIcon(R.drawable.home);
                        break;
                }
            }

            // Fonts are applied after every item exists; the sidebar refresh repeats this pass for
            // the items it adds.
            Menu m = navView.getMenu();
            for (int i=0;i<m.size();i++) {
                MenuItem mi = m.getItem(i);

                applyFontToMenuItem(mi);
            }
        }

        // Sent after the cached menu is built, so the drawer can be used at once and is replaced
        // only if the server returns a non-empty list.
        callSideBarApi();

    }

    /**
     * Reads the two header colours, using #31498F for either one when its key is absent.
     */
    private void getDataFromSharedPreference() {

        sharedPreferences = getSharedPreferences("LOGIN_PREFS_DEMO_2", Context.MODE_PRIVATE);

        color_primary  = sharedPreferences.getString("primary_color", "#31498F");
        color_secondary = sharedPreferences.getString("secondary_color", "#31498F");
    }

    /**
     * Seeds the id-to-action list from the database, installs the item listener and attaches the
     * toolbar toggle. The listener only stages a choice and closes the drawer; the screen change
     * waits for onDrawerClosed in onCreate.
     */
    private void initNavigationDrawer() {

        NavigationView navigationView = findViewById(R.id.navigation_view);
        drawerLayout = findViewById(R.id.drawer);

        List<MobileSideBarDataResponsePojo> mobileSideBarDataResponsePojoList = new ArrayList<>();

        // Rows saved from an earlier sidebar answer; on a first run the table is empty and no item
        // can be matched until the sidebar request succeeds.
        mobileSideBarDataResponsePojoList = Select.from(MobileSideBarDataResponsePojo.class).list();

        finalMobileSideBarDataResponsePojoList.clear();

        // After this assignment the field refers to the database list itself, so later clear()
        // calls on the field empty that list.
        finalMobileSideBarDataResponsePojoList = mobileSideBarDataResponsePojoList;

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {

                // Item ids are the entries' sort values, set when the menu was built.
                int position = menuItem.getItemId();
                System.out.println("item selected is " + position);

                String action = "";
                String title = "";


                // Linear search for the entry with this sort value; if two entries share it the
                // later one wins, and if none matches, action stays empty and the switch below
                // does nothing.
                for(int i = 0;i<finalMobileSideBarDataResponsePojoList.size();i++)
                {

                    if(position == finalMobileSideBarDataResponsePojoList.get(i).getSort())
                    {
                        action = finalMobileSideBarDataResponsePojoList.get(i).getAction();
                        title = finalMobileSideBarDataResponsePojoList.get(i).getDisplay_name();
                    }
                }

                switch (action)
                {
                    // Starting the support activity waits for onDrawerClosed, so only the flag is
                    // set here.
                    case "support" :
                        is_activity = false;
                        is_support = true;
                        signout_flag = false;
                        drawerLayout.closeDrawers();
                        break;

                    // Each fragment case follows one pattern: clear the other pending flags, stage
                    // a new fragment, set the title from the entry's display name, mark the screen
                    // as non-home for back, then close the drawer.
                    case "link" :
                        is_support = false;
                        is_activity = false;
                        System.out.println("Link clicked");
                        fragment =  new LinksFragment();
                        tv_title.setText(title);
                        Constants.flag_close_app = false;
                        signout_flag = false;
                        drawerLayout.closeDrawers();
                        break;

                    case "document" :
                        is_support = false;
                        is_activity = false;
                        System.out.println("Document clicked");
                        fragment =  new DocumentsFragment();
                        Constants.flag_close_app = false;
                        tv_title.setText(title);
                        signout_flag = false;
                        drawerLayout.closeDrawers();
                        break;

                    case "album" :
                        is_support = false;
                        is_activity = false;
                        System.out.println("Album/photos clicked");
                        fragment =  new PhotosFragment();
                        Constants.flag_close_app = false;
                        tv_title.setText(title);
                        signout_flag = false;
                        drawerLayout.closeDrawers();
                        break;

                    case "messages" :
                        is_support = false;
                        is_activity = false;
                        System.out.println("Messages/notification clicked");
                        fragment =  new NotificationFragment();
                        tv_title.setText(title);
                        Constants.flag_close_app = false;
                        signout_flag = false;
                        drawerLayout.closeDrawers();
                        break;

                    case "video" :
                        is_support = false;
                        is_activity = false;
                        System.out.println("Videos clicked");
                        fragment =  new VideosFragment();
                        tv_title.setText(title);
                        Constants.flag_close_app = false;
                        signout_flag = false;
                        drawerLayout.closeDrawers();
                        break;

                    // Unlike the other fragment choices, this case does not change the toolbar
                    // title.
                    case "calendar" :
                        is_support = false;
                        is_activity = false;
                        System.out.println("Calendar clicked");
                        fragment =  new CalendarFragment();
                        Constants.flag_close_app = false;
                        signout_flag = false;
                        drawerLayout.closeDrawers();
                        break;

                    case "setting" :
                        is_support = false;
                        is_activity = false;
                        System.out.println("Settings clicked");
                        fragment =  new SettingsFragment();
                        Constants.flag_close_app = false;
                        signout_flag = false;
                        tv_title.setText(title);
                        drawerLayout.closeDrawers();
                        break;

                    case "institute_info" :
                        is_support = false;
                        is_activity = false;
                        fragment =  new InstituteInfoFragment();
                        Constants.flag_close_app = false;
                        signout_flag = false;
                        tv_title.setText(title);
                        System.out.println("Institute info clicked");
                        drawerLayout.closeDrawers();
                        break;

                    // Which attendance activity opens is decided in onDrawerClosed from role_id.
                    case "attendance" :
                        is_support = false;
                        is_activity = true;
                        signout_flag = false;
                        System.out.println("Attendance clicked");
                        drawerLayout.closeDrawers();
                        break;

                    // The actual sign-out starts in onDrawerClosed, which reads the device id
                    // first.
                    case "sign_out" :
                        is_support = false;
                        is_activity = false;
                        signout_flag = true;
                        System.out.println("Signout clicked");
                        drawerLayout.closeDrawers();
                        break;

                    // Among the drawer choices only this one sets flag_close_app to true, so back
                    // from here finishes the activity.
                    case "home" :
                        is_support = false;
                        is_activity = false;
                        signout_flag = false;
                        fragment =  new HomeFragment();
                        tv_title.setText(title);
                        Constants.flag_close_app = true;
                        System.out.println("Home clicked");
                        drawerLayout.closeDrawers();
                        break;
                }

                // Returning true marks the tapped item as selected in the drawer, including for an
                // unmatched id.
                return true;

            }
        });

        // Ties the drawer to the toolbar's navigation button; both overrides only call through to
        // the defaults.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, this.drawerLayout, this.toolbar, R.string.drawer_open, R.string.drawer_close) {

            @Override
            public void onDrawerClosed(View v) {
                super.onDrawerClosed(v);
            }

            @Override
            public void onDrawerOpened(View v) {
                super.onDrawerOpened(v);
            }
        };

        drawerLayout.addDrawerListener(actionBarDrawerToggle);

        // syncState sets the toolbar indicator to match whether the drawer is open at this moment.
        actionBarDrawerToggle.syncState();
    }

    /**
     * Fetches the sidebar definition and, on a 200 answer with a non-empty list, replaces the
     * cached rows, the id-to-action list and the menu. That work starts in parseNetworkResponse,
     * which Volley runs off the main thread, so it is posted with runOnUiThread; the response
     * listener only logs.
     */
    private void callSideBarApi() {

        System.out.println("Api called");

        Map<String, String> params = new HashMap<String, String>();

        // A GET with an empty JSON body; the caller is identified only by the headers.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, "https://api.school-portal.example/api/mobile/sidebar",
                new JSONObject(params),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        if(response != null)
                        {
                            Log.d("Response on sidebar", response.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // A 403 or 406 is treated as an ended session: the stored token is cleared and the
                // login screen opened. Other statuses that came with a response show nothing.
                if(error.networkResponse != null) {

                    if(error.networkResponse.statusCode == 403 || error.networkResponse.statusCode == 406)
                    {

                        HomeScreenActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // commit writes synchronously, so the cleared token is on disk
                                // before the login screen starts.
                                editor = getSharedPreferences("LOGIN_PREFS_DEMO_2", Context.MODE_PRIVATE).edit();
                                editor.putString("accessToken", null);
                                editor.commit();
                                Intent intent =  new Intent(HomeScreenActivity.this,MainActivity.class);
                                startActivity(intent);
                                Toasty.error(HomeScreenActivity.this,getString(R.string.please_login_again),Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }else {

                    // Reached when no HTTP response exists at all; the toast uses the server
                    // message for a ServerError and the network message in every other case.
                    VolleyLog.d("Error", "Error: " + error.getMessage());
                    String message = getString(R.string.network_error_message);

                    System.out.println("Error is color " + error.getMessage());

                    if (error instanceof NetworkError) {
                        message = getString(R.string.network_error_message);
                    } else if (error instanceof ServerError) {
                        message = getString(R.string.server_error_message);
                    }
                    Toast.makeText(HomeScreenActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }
        }) {

            // Client-Id and the session token identify the caller; the same three headers go on
            // every request in this class.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Client-Id", "1");
                headers.put("Authorization", api_token);
                return headers;
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                return super.parseNetworkError(volleyError);
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

                if(response != null)
                {
                    try {
                        String jsonString = new String(response.data, "UTF-8");
                        System.out.println("status code is "+response.statusCode +" and response is "+jsonString);

                        // Only a 200 can replace the menu; a body that parses to null or holds an
                        // empty list leaves the cached menu and rows as they are.
                        if(response.statusCode == HttpURLConnection.HTTP_OK) {

                            Gson gson = new Gson();
                            MobileSideBarPojo mobileSideBarPojo = gson.fromJson(jsonString,MobileSideBarPojo.class);

                              if(mobileSideBarPojo != null && mobileSideBarPojo.getMobileSideBarDataResponsePojoArrayList().size() != 0) {

                                  HomeScreenActivity.this.runOnUiThread(new Runnable() {
                                      @Override
                                      public void run() {

                                          finalMobileSideBarDataResponsePojoList.clear();

                                          // The list is swapped on the UI thread, together with
                                          // the menu, so the selection listener resolves ids
                                          // against the entries that the menu shows.
                                          finalMobileSideBarDataResponsePojoList = mobileSideBarPojo.getMobileSideBarDataResponsePojoArrayList();

                                          if(navView.getMenu() != null)
                                            navView.getMenu().clear();

                                          // Old rows are removed before the new ones are saved, so
                                          // the table holds only this answer, which
                                          // initNavigationDrawer reads on the next launch.
                                          MobileSideBarDataResponsePojo.deleteAll(MobileSideBarDataResponsePojo.class);
                                          // Sorting uses the entries' own Comparable ordering and
                                          // sets the order in which rows are saved and items
                                          // added.
                                          Collections.sort(mobileSideBarPojo.getMobileSideBarDataResponsePojoArrayList());

                                          for (int i = 0; i < mobileSideBarPojo.getMobileSideBarDataResponsePojoArrayList().size(); i++) {

                                              mobileSideBarPojo.getMobileSideBarDataResponsePojoArrayList().get(i).save();
                                              // As in onCreate, the sort value becomes the menu
                                              // id, so both building paths produce ids the
                                              // selection listener can match.
                                              int position = mobileSideBarPojo.getMobileSideBarDataResponsePojoArrayList().get(i).getSort();
                                              switch (mobileSideBarPojo.getMobileSideBarDataResponsePojoArrayList().get(i).getAction()){

                                                  case "support" :
                                                      navView.getMenu().add(0, position, i, Select.from(MobileSideBarDataResponsePojo.class).list().get(i).getDisplay_name()).setIcon(R.drawable.help);
                                                      break;

                                                  case "link" :
                                                      navView.getMenu().add(0, position, i, Select.from(MobileSideBarDataResponsePojo.class).list().get(i).getDisplay_name()).setIcon(R.drawable.links);
                                                      break;

                                                  case "document" :
                                                      navView.getMenu().add(0, position, i, Select.from(MobileSideBarDataResponsePojo.class).list().get(i).getDisplay_name()).setIcon(R.drawable.documents);
                                                      break;

                                                  case "album" :
                                                      navView.getMenu().add(0, position, i, Select.from(MobileSideBarDataResponsePojo.class).list().get(i).getDisplay_name()).setIcon(R.drawable.photos);
                                                      break;

                                                  case "messages" :
                                                      navView.getMenu().add(0, position, i, Select.from(MobileSideBarDataResponsePojo.class).list().get(i).getDisplay_name()).setIcon(R.drawable.notifications);
                                                      break;

                                                  case "video" :
                                                      navView.getMenu().add(0, position, i, Select.from(MobileSideBarDataResponsePojo.class).list().get(i).getDisplay_name()).setIcon(R.drawable.videos);
                                                      break;

                                                  case "calendar" :
                                                      navView.getMenu().add(0, position, i, Select.from(MobileSideBarDataResponsePojo.class).list().get(i).getDisplay_name()).setIcon(R.drawable.calendar);
                                                      break;

                                                  case "setting" :
                                                      navView.getMenu().add(0, position, i, Select.from(MobileSideBarDataResponsePojo.class).list().get(i).getDisplay_name()).setIcon(R.drawable.settings);
                                                      break;

                                                  case "institute_info" :
                                                      navView.getMenu().add(0, position, i, Select.from(MobileSideBarDataResponsePojo.class).list().get(i).getDisplay_name()).setIcon(R.drawable.information);
                                                      break;

                                                  case "attendance" :
                                                      navView.getMenu().add(0, position, i, Select.from(MobileSideBarDataResponsePojo.class).list().get(i).getDisplay_name()).setIcon(R.drawable.ic_attendance);
                                                      break;

                                                  case "sign_out" :
                                                      navView.getMenu().add(0, position, i, Select.from(MobileSideBarDataResponsePojo.class).list().get(i).getDisplay_name()).setIcon(R.drawable.signoutblack);
                                                      break;

                                                  case "home" :
                                                      navView.getMenu().add(0, position, i, Select.from(MobileSideBarDataResponsePojo.class).list().get(i).getDisplay_name()).setIcon(R.drawable.home);
                                                      break;
                                              }
                                          }

                                          Menu m = navView.getMenu();
                                          for (int i=0;i<m.size();i++) {
                                              MenuItem mi = m.getItem(i);

                                              applyFontToMenuItem(mi);
                                          }
                                      }
                                  });

                              }
                          }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                // Whatever happened above, the super call still parses the body into the
                // JSONObject given to the listener, or into a parse error if the body is not JSON.
                return super.parseNetworkResponse(response);
            }

        };

        // Each attempt may take up to 60 seconds, with the library's default retry count and
        // backoff multiplier.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Caching is off, so every call reaches the server and the menu follows its current
        // answer.
        jsonObjReq.setShouldCache(false);
        // Adding request to request queue
        singleton.addToRequestQueue(jsonObjReq, "side bar api calling");
    }

    /**
     * Posts the device id to the sign-out endpoint; a 200 or 304 clears the stored token, opens
     * MainActivity and finishes this screen, while a 403 or 406 clears the token and opens login
     * without finishing.
     */
    private void callSignoutApi(String uuid) {

        String device_uuid = "";

        // A null id, for example when getDeviceId returned nothing, falls back to
        // Settings.Secure.ANDROID_ID.
        if(uuid != null)
        {
            device_uuid = uuid;
        }else
        {
            device_uuid = Settings.Secure.getString(
                    getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        System.out.println("Api called");

        Map<String, String> params = new HashMap<String, String>();
        params.put("device_uuid", device_uuid);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, "https://api.school-portal.example/api/user/signout",
                new JSONObject(params),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        if(response != null)
                        {
                            Log.d("Response on sidebar", response.toString());
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if(error.networkResponse != null) {
                    if (error.networkResponse.statusCode == 403 || error.networkResponse.statusCode == 406) {

                        HomeScreenActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                editor = getSharedPreferences("LOGIN_PREFS_DEMO_2", Context.MODE_PRIVATE).edit();
                                editor.putString("accessToken", null);
                                editor.commit();
                                Intent intent = new Intent(HomeScreenActivity.this, MainActivity.class);
                                startActivity(intent);
                                Toasty.error(HomeScreenActivity.this,getString(R.string.please_login_again),Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }else
                {
                    VolleyLog.d("Error", "Error: " + error.getMessage());
                    String message = getString(R.string.network_error_message);

                    System.out.println("Error is color " + error.getMessage());

                    if (error instanceof NetworkError) {
                        message = getString(R.string.network_error_message);
                    } else if (error instanceof ServerError) {
                        message = getString(R.string.server_error_message);
                    }
                    Toast.makeText(HomeScreenActivity.this, message, Toast.LENGTH_SHORT).show();

                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Client-Id", "1");
                headers.put("Authorization", api_token);
                return headers;
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                return super.parseNetworkError(volleyError);
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

                if(response != null)
                {
                    try {
                        String jsonString = new String(response.data, "UTF-8");
                        System.out.println("status code is "+response.statusCode +" and response is "+jsonString);

                        // 304 counts as success alongside 200; the result is acted on from the
                        // worker thread by posting to the UI thread.
                        if(response.statusCode == HttpURLConnection.HTTP_OK || response.statusCode == HttpURLConnection.HTTP_NOT_MODIFIED) {

                            HomeScreenActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    editor =getSharedPreferences("LOGIN_PREFS_DEMO_2", Context.MODE_PRIVATE).edit();
                                    editor.putString("accessToken",null);
                                    editor.commit();
                                    Intent intent =  new Intent(HomeScreenActivity.this,MainActivity.class);
                                    startActivity(intent);
                                    // finish removes this screen so it is not left below the login
                                    // screen after a successful sign-out.
                                    finish();
                                }
                            });
                        }
                    }
                    catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                return super.parseNetworkResponse(response);
            }

        };

        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        jsonObjReq.setShouldCache(false);
        // Adding request to request queue
        singleton.addToRequestQueue(jsonObjReq, "signout api calling");
    }

    /**
     * Upper-cases only the first character, using the default locale, and keeps the rest as is:
     * "maria" becomes "Maria" and "mARIA" becomes "MARIA"; null and empty strings come back
     * unchanged.
     */
    public String capitalizeFirstLetter(String original){
        if(original == null || original.length() == 0){
            return original;
        }
        return original.substring(0, 1).toUpperCase() + original.substring(1);
    }

    /**
     * Replaces the item's title with a copy spanned end to end by a CustomTypefaceSpan built from
     * the light font in assets. The font file is loaded again on each call, so once per menu item.
     */
    private void applyFontToMenuItem(MenuItem mi)
    {
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/ProximaNova-Light.otf");
        SpannableString mNewTitle = new SpannableString(mi.getTitle());
        // Inclusive flags at both ends make the span also cover text later inserted at either
        // edge.
        mNewTitle.setSpan(new CustomTypefaceSpan("" , font), 0 , mNewTitle.length(),  Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        mi.setTitle(mNewTitle);
    }

    /**
     * Back never uses the fragment back stack: from home, where flag_close_app is true, it
     * finishes the activity; from any other screen it replaces the container with a new
     * HomeFragment and restores the home title.
     */
    @Override
    public void onBackPressed() {

        if (Constants.flag_close_app) {
            finish();
        } else {
            fragment = new HomeFragment();
            fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();
            Constants.flag_close_app = true;
            tv_title.setText(getString(R.string.home_screen_title));
        }
    }

    /**
     * Posts the stored email to the user-check endpoint. A 200 or 304 carrying a non-empty student
     * list replaces every stored StudentLoginResponsePojo row, a 400 shows the server's error
     * text, and a 403 or 406 ends the session. All parsing happens in the parse overrides; the
     * listeners only log or redirect.
     */
    private void callUserCheckStatus() {

        System.out.println("Api called");

        Map<String, String> params = new HashMap<String, String>();
        params.put("email_id", email_address);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, "https://api.school-portal.example/api/user/check/valid",
                new JSONObject(params),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        Log.d("Response on user check", response.toString());



                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if(error != null)
                {
                    VolleyLog.d("Error", "Error: " + error.getMessage());




                    System.out.println("Error is forgot pass " + error.getMessage());

                    if (error != null && error.networkResponse != null) {

                        // Same session-ended handling as the sidebar and sign-out requests: token
                        // cleared, login screen opened, error toast shown.
                        if(error.networkResponse.statusCode == 403 || error.networkResponse.statusCode == 406) {

                            HomeScreenActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    editor = getSharedPreferences("LOGIN_PREFS_DEMO_2", Context.MODE_PRIVATE).edit();
                                    editor.putString("accessToken", null);
                                    editor.commit();
                                    Intent intent = new Intent(HomeScreenActivity.this, MainActivity.class);
                                    startActivity(intent);
                                    Toasty.error(HomeScreenActivity.this, getString(R.string.please_login_again), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Client-Id", "1");
                headers.put("Authorization", api_token);
                return headers;
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {

                if(volleyError != null && volleyError.networkResponse != null)
                {
                    System.out.println("User Check Status " + volleyError.networkResponse.statusCode);

                    // Only a 400 is read for a message; its JSON body must contain an "error"
                    // string, otherwise getString throws and the JSONException is only printed.
                    if (volleyError.networkResponse.statusCode == 400) {

                        try {
                            final String jsonString = new String(volleyError.networkResponse.data, "UTF-8");

                            System.out.println(jsonString);
                            JSONObject jsonObject = new JSONObject(jsonString);
                            final String error = jsonObject.getString("error");

                            // parseNetworkError runs on Volley's worker thread, so the toast is
                            // posted to the UI thread.
                            HomeScreenActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    if (error != null) {

                                        Toasty.error(HomeScreenActivity.this, error, Toast.LENGTH_SHORT).show();

                                    }
                                }
                            });

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
                // The error still reaches the error listener, which handles 403 and 406.
                return super.parseNetworkError(volleyError);
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

                if(response != null)
                {
                    try {
                        String jsonString = new String(response.data, "UTF-8");
                        System.out.println("status code is "+response.statusCode +" and response is "+jsonString);

                        // Parsed before the status check; malformed JSON makes Gson throw, which
                        // the generic catch absorbs, leaving the stored rows untouched.
                        Gson gson = new Gson();
                        final UserCheckStatusPojo userCheckStatusPojo = gson.fromJson(jsonString,UserCheckStatusPojo.class);

                        if(response.statusCode == HttpURLConnection.HTTP_OK || response.statusCode == HttpURLConnection.HTTP_NOT_MODIFIED) {

                            HomeScreenActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // A missing or empty student list keeps the current rows, so
                                    // such a reply never wipes them.
                                    if(userCheckStatusPojo != null && userCheckStatusPojo.getUserCheckStatusDataResponsePojo() != null &&
                                            userCheckStatusPojo.getUserCheckStatusDataResponsePojo().getStudentLoginResponsePojoArrayList() != null &&
                                            userCheckStatusPojo.getUserCheckStatusDataResponsePojo().getStudentLoginResponsePojoArrayList().size() != 0) {

                                        System.out.println("kids before update " + StudentLoginResponsePojo.listAll(StudentLoginResponsePojo.class).size());

                                        // Delete then save: the table ends up holding exactly the
                                        // students in this reply, in reply order.
                                        StudentLoginResponsePojo.deleteAll(StudentLoginResponsePojo.class);

                                        for (int i = 0; i < userCheckStatusPojo.getUserCheckStatusDataResponsePojo().getStudentLoginResponsePojoArrayList().size(); i++) {

                                            StudentLoginResponsePojo studentLoginResponsePojo = userCheckStatusPojo.getUserCheckStatusDataResponsePojo().getStudentLoginResponsePojoArrayList().get(i);
                                            studentLoginResponsePojo.save();
                                        }
                                        System.out.println("kids after update "+StudentLoginResponsePojo.listAll(StudentLoginResponsePojo.class).size());
                                    }
                                }
                            });

                       }
                    }
                    catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                // The super call still turns the body into the JSONObject that the listener logs.
                return super.parseNetworkResponse(response);
            }

        };

        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        jsonObjReq.setShouldCache(false);
        // Adding request to request queue
        singleton.addToRequestQueue(jsonObjReq, "check user status api calling");
    }

    /**
     * Fetches the current version rules and, on a 200 or 304, hands them to checkForcedUpdate on
     * the UI thread. No retry policy or cache flag is set, so Volley's defaults apply.
     */
    private void callVersionApi() {

        Map<String, String> params = new HashMap<String, String>();

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, "https://api.school-portal.example/api/version",
                new JSONObject(params),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        Log.d("Response", response.toString());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Error", "Error: " + error.getMessage());
            }
        }) {

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

                if(response != null)
                System.out.println("Response code from parse Network response is "+response.statusCode +" and data is "+response.toString()+" and data is "+response.data);

                if(response != null && (response.statusCode == HttpURLConnection.HTTP_OK || response.statusCode == HttpURLConnection.HTTP_NOT_MODIFIED)) {

                    HomeScreenActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Gson gson = new Gson();

                            String jsonString = null;
                            try {
                                // If decoding fails jsonString stays null; Gson returns null for
                                // null input, and checkForcedUpdate then shows nothing.
                                jsonString = new String(response.data, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }

                            System.out.println("Response from parse Network response is "+jsonString);
                            VersionResponsePojo versionResponsePojo = gson.fromJson(jsonString,VersionResponsePojo.class);

                            // The fixed value 21 is what checkForcedUpdate compares with the
                            // server's android_version.
                            int versionCode = 21;

                              checkForcedUpdate(versionResponsePojo,versionCode);
                        }
                    });

                }
                return super.parseNetworkResponse(response);
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError)
            {
                // Only logs the status and body; the error listener receives the error unchanged.
                final NetworkResponse networkResponse = volleyError.networkResponse;
                if ( networkResponse != null )
                {
                    String jsonString = "";
                    try {
                        jsonString = new String(networkResponse.data, "UTF-8");

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    System.out.println("Network response is "+networkResponse.statusCode + jsonString);



                }
                return super.parseNetworkError(volleyError);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Client-Id", "1");
                headers.put("Authorization",api_token);
                return headers;
            }

        };

        singleton.addToRequestQueue(jsonObjReq,"Version api calling");
    }

    /**
     * Once a forced-update dialog has been shown, every return to this screen asks for the version
     * again, so leaving for the store without updating brings the blocking dialog back.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if(flagforceupdate)
        {
            callVersionApi();
        }else
            flagforceupdate = false;
    }

    /**
     * Shows an update prompt only when versionCode is below the server's android_version: force
     * flag 0 gives a dismissable dialog, and flag 1 gives a non-cancelable one and sets
     * flagforceupdate. For example, server version 23 with flag 1 blocks the screen, while server
     * version 21 or lower, or a flag other than 0 or 1, shows nothing.
     */
    private void checkForcedUpdate(VersionResponsePojo data,int versionCode) {
        if (data != null && data.getVersionDataResponsePojo() != null) {

             if(versionCode < data.getVersionDataResponsePojo().getAndroid_version() && data.getVersionDataResponsePojo().getAndroid_force_update() == 0)
             {
                 new AlertDialog.Builder(HomeScreenActivity.this).setTitle("Update App")
                         .setMessage("Do you want to update the application?")
                         .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                             public void onClick(DialogInterface dialog, int which)
                             {
                                 // Tries the store app through a market: URI first; if no app can
                                 // handle it, the ActivityNotFoundException branch opens the same
                                 // page over https.
                                 String appPackageName = getPackageName();
                                 try {
                                     HomeScreenActivity.this.startActivity(new Intent(Intent.ACTION_VIEW,
                                             Uri.parse("market://details?id=" + appPackageName)));
                                 } catch (ActivityNotFoundException anfe) {
                                     HomeScreenActivity.this.startActivity(new Intent(Intent.ACTION_VIEW,
                                             Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));

                                 }
                             }
                         })
                         .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                             // Dismisses the optional prompt; it appears again only when the
                             // version request runs again.
                             public void onClick(DialogInterface dialog, int which) {

                             }
                         })
                         .setIcon(R.mipmap.ic_launcher)
                         .show();
             }else if(versionCode < data.getVersionDataResponsePojo().getAndroid_version() && data.getVersionDataResponsePojo().getAndroid_force_update() == 1) {

                    flagforceupdate = true;

                 // With setCancelable(false) and only a positive button, back and outside taps
                 // cannot close this dialog. Update opens the store and closes the dialog, and
                 // onResume then repeats the check on return.
                 new AlertDialog.Builder(HomeScreenActivity.this)
                         .setCancelable(false)
                         .setTitle("Update App")
                         .setMessage("Please update to continue using the application. This should only take a few moments.")
                         .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                             public void onClick(DialogInterface dialog, int which) {
                                 String appPackageName = getPackageName();
                                 try {
                                     HomeScreenActivity.this.startActivity(new Intent(Intent.ACTION_VIEW,
                                             Uri.parse("market://details?id=" + appPackageName)));

                                 } catch (ActivityNotFoundException anfe) {
                                     HomeScreenActivity.this.startActivity(new Intent(Intent.ACTION_VIEW,
                                             Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));

                                 }
                             }
                         })
                         .setIcon(R.mipmap.ic_launcher)
                         .show();
             }
        }
    }
}
