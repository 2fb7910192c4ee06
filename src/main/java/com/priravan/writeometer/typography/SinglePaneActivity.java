/*
 * Base for activities whose layout holds one fragment container; subclasses supply the first
 * fragment and can swap in others.
 */
package com.priravan.writeometer.typography;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.priravan.writeometer.R;
import com.priravan.writeometer.TrackedActivity;

public abstract class SinglePaneActivity extends TrackedActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutId());

        FragmentManager fragmentManager = getSupportFragmentManager();
        // After a recreation the fragment manager has already restored the fragment, so a new one
        // is added only when none is present, which avoids two stacked copies.
        Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_container);

        if (fragment == null) {
            fragment = createFragment();
            // A subclass can return null to close the activity without showing anything.
            if (fragment == null) {
                finish();
                return;
            }
            fragmentManager.beginTransaction()
                    .add(R.id.fragment_container, fragment)
                    .commit();
        }
    }

    /**
     * An overriding layout must still contain the fragment_container id.
     */
    protected int getLayoutId() {
        return R.layout.activity_single_pane;
    }

    protected void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    protected abstract Fragment createFragment();
}
