/*
 * Hosts a single fragment that either adds a new novel or edits an existing one, depending on
 * whether the starting intent carries a novel id. start opens edit mode for a given id. An intent
 * without the extra, such as the one from the first-run screen, opens add mode.
 */
package com.priravan.writeometer.home;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.priravan.writeometer.R;
import com.priravan.writeometer.typography.SinglePaneActivity;

/**
 * Wrapper for the novel-adding / novel-editing experience.
 */
public class AddNovelActivity extends SinglePaneActivity {

    private static final String EXTRA_NOVEL_ID = "com.valrotix.writeometer.novelId";

    public static void start(Context ctx, long novelId) {
        Intent starter = new Intent(ctx, AddNovelActivity.class);
        starter.putExtra(EXTRA_NOVEL_ID, novelId);
        ctx.startActivity(starter);
    }

    @Override protected Fragment createFragment() {
        // A missing extra yields -1, so any negative id means add mode, while ids of 0 and up are
        // treated as existing novels.
        long existingNovelId = getIntent().getLongExtra(EXTRA_NOVEL_ID, -1);
        if (existingNovelId < 0) {
            setTitle(R.string.add_n_title);
            return new AddNovelFragment();
        } else {
            setTitle(R.string.edit_n_title);
            return UpdateNovelFragment.newInstance(existingNovelId);
        }
    }

    /** Lets {@link UpdateNovelFragment} consume the back press, if it's the current screen. */
    @Override public void onBackPressed() {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (current instanceof UpdateNovelFragment) {
            UpdateNovelFragment frag = ((UpdateNovelFragment) current);
            if (frag.handleBackPressed()) return;
        }
        super.onBackPressed();
    }
}
