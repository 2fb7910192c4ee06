/*
 * A compact ToolboxFragment variant that inflates the toolbox_mini layout, tints with gray_dark
 * and turns the word of the day off through isWodEnabled.
 */
package com.priravan.writeometer.toolbox;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.priravan.writeometer.R;

public class MiniToolboxFragment extends ToolboxFragment {

    public static MiniToolboxFragment newInstance(long novelId) {
        MiniToolboxFragment f = new MiniToolboxFragment();

        // The novel id goes into the arguments Bundle, which the framework keeps when it recreates
        // the fragment. Code that reads it must use this exact key.
        Bundle args = new Bundle();
        args.putLong("com.valrotix.writeometer.novelId", novelId);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.toolbox_mini, container, false);
    }

    @Override protected int getTintColorRes() {
        return R.color.gray_dark;
    }

    @Override protected boolean isWodEnabled() {
        return false;
    }

}
