/*
 * Hosts one fragment at a time in a single container and swaps it from the options menu. A fresh
 * launch shows the profile fragment. Each menu choice replaces the current fragment and pushes the
 * change onto the back stack, so Back returns to the previous screen. The leave request item opens
 * a separate activity instead.
 */
package com.jalrovex.sandeep.PlaneteSchool;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Runs only on a fresh start: after recreation the fragment manager restores the existing
        // fragment, and adding another would put two in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new Profile()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every case either assigns this or returns early, which lets the transaction below use
        // it.
        Fragment fragment;
        switch (item.getItemId()) {
            case R.id.nav_profile:
                fragment = new Profile();
                break;
            case R.id.nav_attendance:
                fragment = new Attendance();
                break;
            case R.id.nav_finance:
                fragment = new Finance();
                break;
            case R.id.nav_homework:
                fragment = new Homework();
                break;
            case R.id.nav_documents:
                fragment = new Documents();
                break;
            case R.id.nav_gallery:
                fragment = new Gallery();
                break;
            case R.id.nav_holidays:
                fragment = new Holidays();
                break;
            case R.id.nav_examination:
                fragment = new Examination();
                break;
            case R.id.nav_classtest:
                fragment = new Classtest();
                break;
            case R.id.nav_periodictest:
                fragment = new PeriodicTest();
                break;
            case R.id.nav_messages:
                fragment = new Messages();
                break;
            case R.id.nav_notifications:
                fragment = new Notification();
                break;
            case R.id.nav_leaverequest:
                // Returns before the transaction, so the displayed fragment and the back stack
                // stay unchanged.
                startActivity(new Intent(this, LeaveRequest.class));
                return true;
            case R.id.nav_changepassword:
                fragment = new Changepassword();
                break;
            case R.id.nav_changesession:
                fragment = new Changesession();
                break;
            case R.id.nav_switchuser:
                fragment = new Anotherchild();
                break;
            default:
                // Items not listed here go to the default handling, and its result is returned.
                return super.onOptionsItemSelected(item);
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        // A null name means Back pops this entry, but it cannot be looked up by name.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        return true;
    }
}
