/*
 * Shows the intent's service name, then price, Saas Id and product Id lines, in one TextView that
 * is the whole screen; each value is a string extra, and an absent one prints as null.
 */
package com.valvavio.patientfacingapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Booking of an instant video consult, opened from a booking card.
 */
public class BookSlotActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        TextView text = new TextView(this);
        text.setText(intent.getStringExtra("slot_service_name")
                + "\nPrice: " + intent.getStringExtra("slot_service_price")
                + "\nSaas Id: " + intent.getStringExtra("slot_saas_id")
                + "\nProduct Id: " + intent.getStringExtra("slot_prod_id"));
        setContentView(text);
    }
}
