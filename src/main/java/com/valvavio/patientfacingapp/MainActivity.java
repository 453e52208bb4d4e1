package com.valvavio.patientfacingapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

/**
 * The app's start: its content is the assistant tab, and its one menu item opens the doctor chat.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new AssistanceTabActivity()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add("Doctor Chat").setIntent(new Intent(this, ChatViewActivity.class));
        return super.onCreateOptionsMenu(menu);
    }
}
