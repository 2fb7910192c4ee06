package com.priravan.writeometer.typography;

import android.os.Bundle;
import android.support.v4.a.j;
import android.support.v4.a.o;

import com.priravan.writeometer.R;
import com.priravan.writeometer.TrackedActivity;

/**
 * Hosts a single fragment in R.id.fragment_container.
 */
public abstract class SinglePaneActivity extends TrackedActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutId());

        o fragmentManager = f();
        j fragment = fragmentManager.a(R.id.fragment_container);

        // A new fragment is only created when the container is empty, so after recreation the
        // restored fragment is kept and not doubled.
        if (fragment == null) {
            fragment = createFragment();
            // A null from createFragment closes the activity.
            if (fragment == null) {
                finish();
                return;
            }
            fragmentManager.a()
                    .a(R.id.fragment_container, fragment)
                    .c();
        }
    }

    /**
     * Overrides must return a layout that contains R.id.fragment_container.
     */
    protected int getLayoutId() {
        return R.layout.activity_single_pane;
    }

    protected void showFragment(j fragment) {
        f().a()
                .b(R.id.fragment_container, fragment)
                .a((String) null)
                .c();
    }

    protected abstract j createFragment();
}
