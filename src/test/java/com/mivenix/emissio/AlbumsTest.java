/*
 * Robolectric tests driving the album screens end to end: they log in through TestSupport helpers,
 * open HomeScreenActivity, PhotoGridActivity, AddAlbumActivity or GroupsPopupActivity, and wait
 * for the asynchronous replies before asserting on views, toasts and started intents. Each test
 * does its own login, since the token and role live in the LOGIN_PREFS_DEMO_2 preferences that
 * every screen reads. The set-up step runs before each test so that permissions and Picasso are
 * ready in every one.
 */
package com.mivenix.emissio;

import static com.mivenix.emissio.TestSupport.choose;
import static com.mivenix.emissio.TestSupport.login;
import static com.mivenix.emissio.TestSupport.openHome;
import static com.mivenix.emissio.TestSupport.pick;
import static com.mivenix.emissio.TestSupport.runUpload;
import static com.mivenix.emissio.TestSupport.shown;
import static com.mivenix.emissio.TestSupport.tap;
import static com.mivenix.emissio.TestSupport.type;
import static com.mivenix.emissio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivenix.emissio.AfterLoginModules.AddAlbumActivity;
import com.mivenix.emissio.AfterLoginModules.GroupsPopupActivity;
import com.mivenix.emissio.AfterLoginModules.HomeScreenActivity;
import com.mivenix.emissio.AfterLoginModules.PhotoGridActivity;
import com.mivenix.emissio.Registration.MainActivity;
import com.squareup.picasso.PicassoProvider;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Albums on the stand-in: album 1 is only read here; uploads go to album 2 and to new albums. */
@RunWith(RobolectricTestRunner.class)
public class AlbumsTest {

    @Before
    public void hostAllowsCameraAndStorage() {
        // Grants these up front so screens that check camera or storage permission find it already
        // granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Picasso.get() takes its context from this provider; without it the grid's image loads
        // would fail.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /**
     * Sends the same extras PhotosFragment does, an int id and the album name; setup() runs create
     * through resume.
     */
    private static PhotoGridActivity openGrid(int albumId, String albumName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoGridActivity.class)
                .putExtra("id", albumId).putExtra("album_name", albumName);
        return Robolectric.buildActivity(PhotoGridActivity.class, intent).setup().get();
    }

    private static int loadedPhotos(PhotoGridActivity grid) {
        // A stopped refresh spinner marks the end of loading; the count is read only after that.
        waitFor(() -> !((SwipeRefreshLayout) grid.findViewById(R.id.swiperefresh_photo_grid)).isRefreshing());
        return ((GridView) grid.findViewById(R.id.gridview)).getAdapter().getCount();
    }

    private static String started(Activity activity) {
        // getNextStartedActivity consumes the intent, so a second call returns the next one, or
        // null.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static AddAlbumActivity openAddAlbum() {
        return Robolectric.buildActivity(AddAlbumActivity.class).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void albumScreenListsAlbumsAndOpensOnesPhotos() {
        HomeScreenActivity home = openHome("parent@school.example", "parent123").get();
        choose(home, "Albums");
        ListView albums = home.findViewById(R.id.lv_albums);
        // At least two rows must be present before the first row's name is checked.
        waitFor(() -> albums.getAdapter().getCount() >= 2);
        assertEquals("sports day", albums.getAdapter().getItem(0).toString());

        // Row 0 is the album with id 1, which the extras below must carry.
        albums.performItemClick(albums, 0, 0);
        Intent grid = shadowOf(home).getNextStartedActivity();
        assertEquals(PhotoGridActivity.class.getName(), grid.getComponent().getClassName());
        // Read with getIntExtra, because PhotosFragment puts the id as an int.
        assertEquals(1, grid.getIntExtra("id", 0));
        assertEquals("sports day", grid.getStringExtra("album_name"));
    }

    @Test
    public void addButtonsAreHiddenForParentsOnly() {
        HomeScreenActivity home = openHome("parent@school.example", "parent123").get();
        choose(home, "Albums");
        // A parent's role keeps both the list's add button and the grid's add icon hidden.
        assertFalse(shown(home.findViewById(R.id.btn_add_album)));
        assertFalse(shown(openGrid(1, "sports day").findViewById(R.id.iv_add)));

        HomeScreenActivity staffHome = openHome("teacher@school.example", "teacher123").get();
        choose(staffHome, "Albums");
        // A staff role makes the button visible, so the tap starts AddAlbumActivity.
        tap(staffHome, R.id.btn_add_album);
        assertEquals(AddAlbumActivity.class.getName(), started(staffHome));
        assertTrue(shown(openGrid(1, "sports day").findViewById(R.id.iv_add)));
    }

    @Test
    public void photoGridShowsEachImageOnceUnderTheAlbumsName() {
        login("parent@school.example", "parent123");
        PhotoGridActivity grid = openGrid(1, "sports day");
        // Expects three photos for album 1 and a title with a capital first letter, though the
        // extra is all lower case.
        assertEquals(3, loadedPhotos(grid));
        assertEquals("Sports day", text(grid, R.id.tv_toolbar_title));
    }

    @Test
    public void theGridsPhotosChangeOnlyOnTheMainThread() throws Exception {
        login("parent@school.example", "parent123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoGridActivity.class).putExtra("id", 1);
        // Only create(), so the activity never resumes and the loop below watches it while the
        // request is still in flight.
        PhotoGridActivity grid = Robolectric.buildActivity(PhotoGridActivity.class, intent).create().get();
        GridView photos = grid.findViewById(R.id.gridview);
        // the answer comes on a worker thread within this time; the main thread does not run meanwhile
        for (int i = 0; i < 100; i++) {
            // GridView keeps its own copy of the item count, so a backing list grown off the main
            // thread without a notify would make these two counts differ.
            assertEquals(photos.getCount(), photos.getAdapter().getCount());
            // A hundred samples 20 ms apart cover about two seconds.
            Thread.sleep(20);
        }
        assertEquals(3, loadedPhotos(grid));
    }

    @Test
    public void adminsReadTheAdminEndpointOthersTheirOwn() {
        login("teacher@school.example", "teacher123");
        // The same album gives 3 photos to the staff login and 2 to the other user, since each
        // reads a different endpoint.
        assertEquals(3, loadedPhotos(openGrid(1, "sports day")));
        login("leo@school.example", "leo123");
        assertEquals(2, loadedPhotos(openGrid(1, "sports day")));
    }

    @Test
    public void gridErrorsShowTheFirstErrorOrSendToLogin() {
        login("parent@school.example", "parent123");
        // Album 99 makes the server answer with an error, and the first error's message is
        // toasted.
        openGrid(99, "lost");
        waitFor(() -> "No such album".equals(ShadowToast.getTextOfLatestToast()));

        // Replacing the token makes the next request fail, so the grid shows the session toast and
        // starts MainActivity.
        RuntimeEnvironment.getApplication().getSharedPreferences("LOGIN_PREFS_DEMO_2", 0).edit().putString("accessToken", "ended").commit();
        PhotoGridActivity grid = openGrid(1, "sports day");
        waitFor(() -> "Your session has ended, please login again".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(MainActivity.class.getName(), started(grid));
    }

    @Test
    public void backFromAPushOpensHome() {
        login("parent@school.example", "parent123");
        // The push extra marks a launch from a notification, after which back starts home and
        // finishes the grid.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoGridActivity.class).putExtra("id", 1).putExtra("push", true);
        PhotoGridActivity grid = Robolectric.buildActivity(PhotoGridActivity.class, intent).setup().get();
        grid.onBackPressed();
        assertEquals(HomeScreenActivity.class.getName(), started(grid));
        assertTrue(grid.isFinishing());
    }

    @Test
    public void addedPhotosAppearAfterARefresh() throws Exception {
        login("teacher@school.example", "teacher123");
        PhotoGridActivity grid = openGrid(2, "science fair");
        int before = loadedPhotos(grid);
        tap(grid, R.id.iv_add);
        // pick and runUpload come from TestSupport: two images are chosen, then the pending upload
        // work is run.
        pick(grid, 2);
        runUpload();
        waitFor(() -> "2 images added".equals(ShadowToast.getTextOfLatestToast()));

        SwipeRefreshLayout swipe = grid.findViewById(R.id.swiperefresh_photo_grid);
        // the pull gesture ends in the layout calling its listener, which the host calls here
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The album now holds exactly the two uploaded photos more than before.
        assertEquals(before + 2, loadedPhotos(grid));
    }

    @Test
    public void groupsPopupReturnsTheTickedGroupIds() {
        login("teacher@school.example", "teacher123");
        GroupsPopupActivity popup = Robolectric.buildActivity(GroupsPopupActivity.class).setup().get();
        ListView groups = popup.findViewById(R.id.lv_groups);
        waitFor(() -> groups.getAdapter().getCount() == 3);
        // Clicking rows 0 and 2 ticks them, so the ids of the first and third groups, "1" and "3",
        // come back.
        groups.performItemClick(groups, 0, 0);
        groups.performItemClick(groups, 2, 2);
        tap(popup, R.id.btn_done_groups);

        assertEquals(Activity.RESULT_OK, shadowOf(popup).getResultCode());
        assertEquals(List.of("1", "3"), shadowOf(popup).getResultIntent().getStringArrayListExtra("group_ids"));
    }

    @Test
    public void newAlbumIsUploadedWithItsGroupsAndImages() throws Exception {
        login("teacher@school.example", "teacher123");
        AddAlbumActivity add = openAddAlbum();
        type(add, R.id.et_title_add_album, "Art week");
        tap(add, R.id.et_groups_add_album);
        // getNextStartedActivityForResult returns a wrapper whose intent field is the request that
        // opens the popup.
        Intent groupsRequest = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(GroupsPopupActivity.class.getName(), groupsRequest.getComponent().getClassName());
        // Delivers the popup's answer directly, without running GroupsPopupActivity.
        shadowOf(add).receiveResult(groupsRequest, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("group_ids", new ArrayList<>(List.of("1", "2"))));
        tap(add, R.id.et_images_add_album);
        pick(add, 3);
        // The fields show counts of what was chosen, not the chosen items themselves.
        assertEquals("2 groups selected", text(add, R.id.et_groups_add_album));
        assertEquals("3 images selected", text(add, R.id.et_images_add_album));

        tap(add, R.id.btn_add_album);
        runUpload();
        // The add screen finishes once the server accepts the album.
        waitFor(add::isFinishing);
        assertEquals("Album created with 3 images", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void countTextsTakeTheSingularForOne() {
        // No login is needed, since only the field's text after the popup result is checked.
        AddAlbumActivity add = openAddAlbum();
        tap(add, R.id.et_groups_add_album);
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("group_ids", new ArrayList<>(List.of("3"))));
        // A count of one takes the singular, "group".
        assertEquals("1 group selected", text(add, R.id.et_groups_add_album));
    }

    @Test
    public void emptyTitleShowsTheServersErrorAndStaysWithEveryFieldCleared() throws Exception {
        login("teacher@school.example", "teacher123");
        AddAlbumActivity add = openAddAlbum();
        tap(add, R.id.et_groups_add_album);
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("group_ids", new ArrayList<>(List.of("1"))));
        tap(add, R.id.et_images_add_album);
        pick(add, 2);
        tap(add, R.id.btn_add_album);
        runUpload();
        // The server, not the app, rejects the empty title, and its message is toasted.
        waitFor(() -> "Please enter the album's title".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isFinishing());
        // After the failure the image field is emptied, so the retry below uploads no images.
        assertEquals("", text(add, R.id.et_images_add_album));

        type(add, R.id.et_title_add_album, "Art week");
        tap(add, R.id.btn_add_album);
        runUpload();
        waitFor(add::isFinishing);
        // The retry carries the title but no images, hence 0.
        assertEquals("Album created with 0 images", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingAFieldsClearIconEmptiesIt() {
        AddAlbumActivity add = openAddAlbum();
        EditText title = add.findViewById(R.id.et_title_add_album);
        title.setText("Art week");
        // ACTION_UP at x = getRight() - 1 and y = 1 lands inside the drawable at the field's right
        // end.
        MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, title.getRight() - 1, 1, 0);
        // dispatchTouchEvent returns true only when the field consumed the event.
        assertTrue(title.dispatchTouchEvent(up));
        assertEquals("", title.getText().toString());
    }
}
