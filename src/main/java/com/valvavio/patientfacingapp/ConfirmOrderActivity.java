/*
 * Shows one TextView built from the opening intent's extras: service, date, time, price, product,
 * service and common service ids. An absent string extra prints as null.
 */
package com.valvavio.patientfacingapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Confirmation of a consult booked from a booking card.
 */
public class ConfirmOrderActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String time = intent.getStringExtra("time_slot");
        // With an end slot the time becomes a range, so 12:30 and 12:45 give "12:30 - 12:45".
        if (intent.hasExtra("end_time_slot")) {
            time = time + " - " + intent.getStringExtra("end_time_slot");
        }

        TextView text = new TextView(this);
        // The common service id is read as an int extra, so a missing or non-int value shows as 0.
        text.setText(intent.getStringExtra("slot_service")
                + "\nDate: " + intent.getStringExtra("date")
                + "\nTime: " + time
                + "\nPrice: " + intent.getStringExtra("price")
                + "\nProduct Id: " + intent.getStringExtra("slot_prod_id")
                + "\nService Id: " + intent.getStringExtra("slot_service_id")
                + "\nCommon Service Id: " + intent.getIntExtra("common_serivce_id", 0));
        setContentView(text);
    }
}
