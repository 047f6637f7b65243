/*
 * Screen that shows the about layout and fills its content_frame container with a new
 * AboutFragment each time it is created.
 */
package com.sytavan.kt;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

public class AboutActivity extends AppCompatActivity {

    private AboutFragment contentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        contentFragment = new AboutFragment();
        // Unlike add, replace first removes any fragment the manager restored into the container
        // after recreation, so only one copy shows.
        transaction.replace(R.id.content_frame, contentFragment);
        transaction.commit();
    }
}
