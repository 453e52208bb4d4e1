package com.valvavio.patientfacingapp;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The assistant tab: the assistant chat from the server, and the actions that its cards hand back.
 * Each action is sent to the server, and the chat is then shown as the server now has it.
 */
public class AssistanceTabActivity extends Fragment {

    private ArrayList<HashMap<String, String>> rows = new ArrayList<>();
    private ChatRoomListAdapter adapter;
    private RequestQueue queue;

    /**
     * A failed request adds an Error row with the server's message, or the failure where the
     * server gave none.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            String message = error.toString();
            if (error.networkResponse != null) {
                try {
                    message = new JSONObject(new String(error.networkResponse.data, "UTF-8")).getString("message");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            HashMap<String, String> row = new HashMap<>();
            row.put("Type", "Error");
            row.put("ChatMessage", message);
            rows.add(row);
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        adapter = new ChatRoomListAdapter(getActivity(), rows, this);
        list.setAdapter(adapter);

        queue = Volley.newRequestQueue(getActivity());
        loadChat();
        return list;
    }

    private void loadChat() {
        queue.add(new JsonArrayRequest(getString(R.string.server_url) + "chat/assistant", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                rows.clear();
                addRows(response, rows);
                adapter.notifyDataSetChanged();
            }
        }, errorListener));
    }

    /**
     * Adds each object of the server's array as a row of its string values.
     */
    static void addRows(JSONArray array, ArrayList<HashMap<String, String>> rows) {
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                HashMap<String, String> row = new HashMap<>();
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    row.put(key, object.getString(key));
                }
                rows.add(row);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void send(String path, HashMap<String, String> params) {
        queue.add(new JsonObjectRequest(Request.Method.POST, getString(R.string.server_url) + path, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                loadChat();
            }
        }, errorListener));
    }

    /**
     * The server adds the doctor's bookable slots to the chat as booking cards.
     */
    public void getDocDetail(String docId, String docName) {
        HashMap<String, String> params = new HashMap<>();
        params.put("doc_id", docId);
        params.put("doc_name", docName);
        send("doctor/slots", params);
    }

    /**
     * The server cancels the appointments of a delay card, given as its DelayApptIds.
     */
    public void cancelAppt(String apptIds) {
        HashMap<String, String> params = new HashMap<>();
        params.put("appt_ids", apptIds);
        send("appointments/cancel", params);
    }

    /**
     * A delay intimation to inform sends its duration's amount and unit, and the server tells the
     * doctor of the delay.
     */
    public void getAiRequest(JSONObject dataJson) throws JSONException {
        JSONObject parameters = dataJson.getJSONObject("result").getJSONObject("parameters");

        if (parameters.getString("type").equalsIgnoreCase("delay_intimation") && parameters.getString("intimate").equalsIgnoreCase("inform")) {
            JSONObject duration = parameters.getJSONObject("duration");
            HashMap<String, String> params = new HashMap<>();
            params.put("amount", duration.getString("amount"));
            params.put("unit", duration.getString("unit"));
            send("delay", params);
        }
    }
}
