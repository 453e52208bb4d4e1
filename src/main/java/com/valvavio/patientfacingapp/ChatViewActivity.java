/*
 * Shows the doctor chat as a list. On create it asks server_url + chat/doctor once for an array.
 * It adds each object as a row of string values through AssistanceTabActivity.addRows and
 * refreshes the adapter on the main thread.
 */
package com.valvavio.patientfacingapp;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * The chat with the doctor, where own messages show their time and read ticks.
 */
public class ChatViewActivity extends Activity {

    private ArrayList<HashMap<String, String>> rows = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ListView list = new ListView(this);
        // No fragment is given to the adapter, unlike the assistant tab, which passes itself.
        final ChatRoomListAdapter adapter = new ChatRoomListAdapter(this, rows, null);
        list.setAdapter(adapter);
        setContentView(list);

        // No error listener is given, so a failed load leaves the list empty and adds no error
        // row.
        Volley.newRequestQueue(this).add(new JsonArrayRequest(getString(R.string.server_url) + "chat/doctor", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                AssistanceTabActivity.addRows(response, rows);
                adapter.notifyDataSetChanged();
            }
        }, null));
    }
}
