/*
 * Shows the groups from a GET request as rows with check boxes and returns the ticked ones to the
 * caller. onCreate wires the list and the done button, then starts the request, whose reply
 * refills the field-held list in place. Pressing done sends back RESULT_OK with a group_ids String
 * ArrayList in row order, which may be empty, and closes. A 403 or 406 answer clears the stored
 * token and opens MainActivity.
 */
package com.mivenix.emissio.AfterLoginModules;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.mivenix.emissio.AfterLoginModules.Pojos.GroupDataResponsePojo;
import com.mivenix.emissio.AfterLoginModules.Pojos.GroupPojo;
import com.mivenix.emissio.R;
import com.mivenix.emissio.Registration.MainActivity;
import com.mivenix.emissio.Utils.Singleton;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Lists the groups; the ticked ones go back to AddAlbumActivity as the "group_ids" extra.
 */
public class GroupsPopupActivity extends AppCompatActivity {

    private final ArrayList<GroupDataResponsePojo> groupDataResponsePojoArrayList = new ArrayList<>();
    private ArrayAdapter<GroupDataResponsePojo> groupAdapter;
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groups_popup);
        sharedPreferences = getSharedPreferences("LOGIN_PREFS_DEMO_2", 0);

        final ListView lv_groups = findViewById(R.id.lv_groups);
        // Ticks are read back through getCheckedItemPositions, which reports them only while the
        // ListView is in a multiple choice mode.
        groupAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, groupDataResponsePojoArrayList);
        lv_groups.setAdapter(groupAdapter);

        findViewById(R.id.btn_done_groups).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> group_ids = new ArrayList<>();
                // The array holds only positions that were toggled; get(i) is false for any other
                // row.
                SparseBooleanArray checked = lv_groups.getCheckedItemPositions();
                // Walking the data list keeps ids in row order: rows 0 and 2 ticked over ids "1",
                // "2", "3" give ["1", "3"].
                for (int i = 0; i < groupDataResponsePojoArrayList.size(); i++) {
                    if (checked.get(i)) {
                        group_ids.add(groupDataResponsePojoArrayList.get(i).getId());
                    }
                }
                // With nothing ticked the result is still RESULT_OK, with an empty list.
                setResult(RESULT_OK, new Intent().putStringArrayListExtra("group_ids", group_ids));
                finish();
            }
        });
        callGroupsApi();
    }

    private void callGroupsApi() {
        final String api_token = sharedPreferences.getString("accessToken", null);
        // A null body and no Content-Type header, unlike the albums request.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, "https://api.service.example/api/groups",
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A reply without a data key leaves GroupPojo's list empty, so no rows appear.
                GroupPojo groupPojo = new Gson().fromJson(response.toString(), GroupPojo.class);
                groupDataResponsePojoArrayList.clear();
                groupDataResponsePojoArrayList.addAll(groupPojo.getGroupDataResponsePojoArrayList());
                groupAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A null networkResponse means no HTTP answer came back, so only then the network
                // message shows; other statuses show nothing.
                if (error.networkResponse != null) {
                    if (error.networkResponse.statusCode == 403 || error.networkResponse.statusCode == 406) {
                        sharedPreferences.edit().putString("accessToken", null).commit();
                        startActivity(new Intent(GroupsPopupActivity.this, MainActivity.class));
                        Toasty.error(GroupsPopupActivity.this, getString(R.string.please_login_again), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toasty.error(GroupsPopupActivity.this, getString(R.string.network_error_message), Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // The same fixed Client-Id and raw token as the albums request.
                headers.put("Client-Id", "1");
                headers.put("Authorization", api_token);
                return headers;
            }
        };
        jsonObjReq.setShouldCache(false);
        Singleton.getInstance().addToRequestQueue(jsonObjReq, "groups api calling");
    }
}
