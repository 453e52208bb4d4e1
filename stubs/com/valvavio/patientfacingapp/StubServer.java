// Stand-in for the app's own server, which can't be had here: a small JDK HttpServer on the port
// of server_url, doing the chat, slot, cancel and delay work on data.json beside this file.
package com.valvavio.patientfacingapp;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class StubServer {

    public final JSONObject data;
    private final HttpServer server;

    public StubServer() throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/com/valvavio/patientfacingapp/data.json")), "UTF-8"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                int status = 200;
                String answer;
                try {
                    String path = exchange.getRequestURI().getPath();
                    synchronized (data) {
                        if (path.startsWith("/chat/")) {
                            answer = data.getJSONArray(path.substring(6)).toString();
                        } else {
                            answer = post(path, new JSONObject(new String(exchange.getRequestBody().readAllBytes(), "UTF-8")));
                        }
                    }
                } catch (IllegalArgumentException e) {
                    status = 404;
                    answer = "{\"message\":" + JSONObject.quote(e.getMessage()) + "}";
                } catch (Exception e) {
                    status = 500;
                    answer = "{\"message\":" + JSONObject.quote(e.toString()) + "}";
                }
                byte[] bytes = answer.getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(status, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private String post(String path, JSONObject body) throws Exception {
        JSONArray chat = data.getJSONArray("assistant");
        JSONObject appointments = data.getJSONObject("appointments");
        String message;

        if (path.equals("/doctor/slots")) {
            String docId = body.getString("doc_id");
            JSONObject doctor = data.getJSONObject("doctors").optJSONObject(docId);
            if (doctor == null) {
                throw new IllegalArgumentException("No doctor with id " + docId);
            }
            chat.put(new JSONObject().put("Type", "Self").put("ChatMessage", body.getString("doc_name")).put("ChatTime", now()));

            SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm");
            JSONArray slots = doctor.getJSONArray("slots");
            JSONArray services = doctor.getJSONArray("services");
            int added = 0;
            for (int i = 0; i < slots.length(); i++) {
                String slot = slots.getString(i);
                if (isBooked(docId, slot)) {
                    continue;
                }
                for (int j = 0; j < services.length(); j++) {
                    JSONObject service = services.getJSONObject(j);
                    Date end = new Date(format.parse(slot).getTime() + service.getInt("minutes") * 60000L);
                    chat.put(new JSONObject().put("Type", "BookApt").put("BookAptChatSubType", "2")
                            .put("BookAptChatMessage", service.getString("label")).put("BookAptChatPrice", service.getString("price"))
                            .put("BookAptChatSlot", slot).put("BookAptChatEndSlot", format.format(end))
                            .put("BookAptId", service.getString("id")).put("BookAptServiceId", service.getString("service_id"))
                            .put("BookAptMinPerUse", service.getString("minutes")).put("CommonServiceId", service.getString("common_id"))
                            .put("BookApptTime", now()));
                    added++;
                }
            }
            message = added + " slots added";
        } else if (path.equals("/appointments/cancel")) {
            String apptIds = body.getString("appt_ids");
            String[] ids = apptIds.split(",");
            for (String id : ids) {
                if (!appointments.has(id.trim())) {
                    throw new IllegalArgumentException("No appointment with id " + id.trim());
                }
            }
            ArrayList<String> slots = new ArrayList<>();
            for (String id : ids) {
                slots.add(((JSONObject) appointments.remove(id.trim())).getString("slot"));
            }
            message = "Cancelled your appointments at " + String.join(" and ", slots);
            for (int i = 0; i < chat.length(); i++) {
                JSONObject row = chat.getJSONObject(i);
                if (row.getString("Type").equals("DelayIntimate") && row.getString("DelayApptIds").equals(apptIds)) {
                    row.put("ChatStatus", "1").put("ChatMessage", message);
                }
            }
        } else if (path.equals("/delay")) {
            String delay = body.getString("amount") + " " + body.getString("unit");
            JSONObject card = null;
            for (int i = 0; i < chat.length(); i++) {
                JSONObject row = chat.getJSONObject(i);
                if (row.getString("Type").equals("DelayIntimate") && !row.getString("ChatStatus").equals("1")) {
                    card = row;
                }
            }
            if (card == null) {
                throw new IllegalArgumentException("No pending delay to inform of");
            }
            for (String id : card.getString("DelayApptIds").split(",")) {
                appointments.getJSONObject(id.trim()).put("delay", delay);
            }
            message = "Told the doctor that you will be " + delay + " late";
            card.put("ChatStatus", "1").put("ChatMessage", message);
        } else {
            throw new IllegalArgumentException("No such request: " + path);
        }
        return new JSONObject().put("message", message).toString();
    }

    private boolean isBooked(String docId, String slot) throws Exception {
        JSONObject appointments = data.getJSONObject("appointments");
        JSONArray ids = appointments.names();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject appointment = appointments.getJSONObject(ids.getString(i));
            if (appointment.getString("doc_id").equals(docId) && appointment.getString("slot").equals(slot)) {
                return true;
            }
        }
        return false;
    }

    private static String now() {
        return new SimpleDateFormat("HH:mm").format(new Date());
    }
}
