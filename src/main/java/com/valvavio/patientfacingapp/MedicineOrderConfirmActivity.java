/*
 * Shows the order's record id, record, delivery name and phone, address and address id, all string
 * extras of the opening intent, in one TextView; an absent extra prints as null.
 */
package com.valvavio.patientfacingapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Confirmation of a medicine order, opened from a medicine order card.
 */
public class MedicineOrderConfirmActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        TextView text = new TextView(this);
        // Name and phone share one line, joined by a comma and a space.
        text.setText("Record Id: " + intent.getStringExtra("RecordId")
                + "\nRecord: " + intent.getStringExtra("RecordImg")
                + "\nDeliver to: " + intent.getStringExtra("Name") + ", " + intent.getStringExtra("Phone")
                + "\nAddress: " + intent.getStringExtra("Address")
                + "\nAddress Id: " + intent.getStringExtra("AddressId"));
        setContentView(text);
    }
}
