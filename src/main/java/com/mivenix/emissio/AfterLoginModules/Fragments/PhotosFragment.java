/*
 * Fetches the albums with a POST that carries the stored access token and shows them as plain text
 * rows. onCreateView builds the ListView over a list held in a field; onResume, which runs after
 * the view exists, refetches and replaces that list's contents in place, then notifies the
 * adapter. Tapping a row starts PhotoGridActivity with the album's id and name as extras. A 403 or
 * 406 answer clears the token and opens MainActivity for a new login; a failure with no HTTP
 * answer shows a network error toast.
 */
package com.mivenix.emissio.AfterLoginModules.Fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.mivenix.emissio.AfterLoginModules.AddAlbumActivity;
import com.mivenix.emissio.AfterLoginModules.PhotoGridActivity;
import com.mivenix.emissio.AfterLoginModules.Pojos.AlbumDataResponsePojo;
import com.mivenix.emissio.AfterLoginModules.Pojos.AlbumPojo;
import com.mivenix.emissio.R;
import com.mivenix.emissio.Registration.MainActivity;
import com.mivenix.emissio.Utils.Singleton;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The album screen: lists the albums; a tap opens the album's photos, the add button a new album.
 */
public class PhotosFragment extends Fragment {

    /**
     * The one list the adapter reads; it is refilled in place rather than replaced, so the adapter
     * keeps seeing the current albums.
     */
    private final ArrayList<AlbumDataResponsePojo> albumDataResponsePojoArrayList = new ArrayList<>();
    private ArrayAdapter<AlbumDataResponsePojo> albumAdapter;
    private SharedPreferences sharedPreferences;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photos, container, false);
        // Mode 0 is private; GroupsPopupActivity and the tests use this same file for role_id and
        // accessToken.
        sharedPreferences = getActivity().getSharedPreferences("LOGIN_PREFS_DEMO_2", 0);

        // Role "4" (a parent) may not add albums, as in PhotoGridActivity.
        Button btn_add_album = view.findViewById(R.id.btn_add_album);
        // The button is made visible only when a role is stored and, after trimming, is not "4";
        // with no role stored it keeps whatever visibility the layout gives it.
        String role_id = sharedPreferences.getString("role_id", null);
        if (role_id != null && !role_id.trim().equals("4")) {
            btn_add_album.setVisibility(View.VISIBLE);
        }
        // The listener is set for every role; a button that stays hidden cannot be tapped.
        btn_add_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AddAlbumActivity.class));
            }
        });

        ListView lv_albums = view.findViewById(R.id.lv_albums);
        // simple_list_item_1 shows each item's toString, which for an album is its album_name.
        albumAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, albumDataResponsePojoArrayList);
        lv_albums.setAdapter(albumAdapter);
        lv_albums.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent(getActivity(), PhotoGridActivity.class);
                // The id goes as an int extra, so the receiving screen must read it with
                // getIntExtra.
                intent.putExtra("id", albumDataResponsePojoArrayList.get(position).getId());
                intent.putExtra("album_name", albumDataResponsePojoArrayList.get(position).getAlbum_name());
                startActivity(intent);
            }
        });
        return view;
    }

    // Loaded on every resume, so an album added meanwhile shows up.
    @Override
    public void onResume() {
        super.onResume();
        callAlbumsApi();
    }

    private void callAlbumsApi() {
        // Read once when the request is built; a token cleared later does not change this
        // request's Authorization header.
        final String api_token = sharedPreferences.getString("accessToken", null);
        // The body is an empty JSON object; the reply is parsed as an AlbumPojo.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, "https://api.photo-albums.example/api/albums",
                new JSONObject(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Volley delivers on the main thread even after the fragment is detached; the
                // isAdded check skips the update then, since getActivity would be null.
                if (isAdded()) {
                    // A reply without a data key leaves AlbumPojo's list empty, so the screen just
                    // shows no rows.
                    AlbumPojo albumPojo = new Gson().fromJson(response.toString(), AlbumPojo.class);
                    // Clearing and refilling the same list means a repeated resume replaces the
                    // rows instead of appending duplicates.
                    albumDataResponsePojoArrayList.clear();
                    albumDataResponsePojoArrayList.addAll(albumPojo.getAlbumDataResponsePojoArrayList());
                    albumAdapter.notifyDataSetChanged();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) {
                    return;
                }
                // networkResponse is null when no HTTP answer arrived, such as on a timeout or
                // with no connection; only that case shows the network message.
                if (error.networkResponse != null) {
                    // Any other HTTP status, for example 500, falls through with no message.
                    if (error.networkResponse.statusCode == 403 || error.networkResponse.statusCode == 406) {
                        // commit writes synchronously, so the cleared token is stored before the
                        // login screen starts.
                        sharedPreferences.edit().putString("accessToken", null).commit();
                        startActivity(new Intent(getActivity(), MainActivity.class));
                        Toasty.error(getActivity(), getString(R.string.please_login_again), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toasty.error(getActivity(), getString(R.string.network_error_message), Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Client-Id is always "1" and Authorization carries the raw token, with no scheme
                // before it.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Client-Id", "1");
                headers.put("Authorization", api_token);
                return headers;
            }
        };
        // Caching is off, so every resume reaches the server and shows albums added since.
        jsonObjReq.setShouldCache(false);
        // The tag lets the shared queue cancel these requests by name.
        Singleton.getInstance().addToRequestQueue(jsonObjReq, "albums api calling");
    }
}
