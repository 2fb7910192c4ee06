/*
 * Offers two ways out of the first-run state: adding a novel or, when archived novels exist,
 * opening the archive. Each path starts a child screen for a result. onActivityResult finishes
 * this screen with RESULT_OK once a novel has been added, or once the visit to the archive leaves
 * at least one active novel. A caller can therefore read RESULT_OK as "there is now an active
 * novel".
 */
package com.priravan.writeometer.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.priravan.writeometer.R;
import com.priravan.writeometer.TrackedActivity;
import com.priravan.writeometer.data.DataFactory;
import com.priravan.writeometer.novel.NovelDao;

/**
 * First-run screen for adding a novel, or viewing archived novels (if any).
 */
public class AddFirstNovelActivity extends TrackedActivity {

    /**
     * Request codes let onActivityResult tell which child screen returned; the archive code, 11,
     * is declared further down.
     */
    private static final int REQUEST_CODE_ADD_NOVEL = 10;
    private static final int REQUEST_CODE_UNARCHIVED = 12;

    private NovelDao novelStore;
    @Bind(R.id.first_archived) TextView mArchived;
    @Bind(R.id.first_archived_icon) ImageView mArchivedIcon;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_novel_first);
        ButterKnife.bind(this);

        novelStore = DataFactory.createNovelRepositoryFromContext(this);
        // With no archived novels, the archived entry keeps the enabled state the layout gives it,
        // and only its icon is greyed.
        if (novelStore.countArchived() > 0) {
            mArchived.setEnabled(true);
            mArchived.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    onViewArchived();
                }
            });
        } else {
            mArchivedIcon.setColorFilter(Color.GRAY);
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_ADD_NOVEL && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        } else if (requestCode == REQUEST_CODE_ARCHIVED || requestCode ==
                REQUEST_CODE_UNARCHIVED) {
            // Any result code is accepted from the archive screen. What matters is whether a novel
            // became active there, for example by being unarchived; if none did, this screen stays
            // open.
            if (novelStore.countActive() > 0) {
                setResult(RESULT_OK);
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @OnClick({R.id.first_add, R.id.first_button}) void onAddNovel() {
        startActivityForResult(new Intent(this, AddNovelActivity.class),
                REQUEST_CODE_ADD_NOVEL);
    }

    private static final int REQUEST_CODE_ARCHIVED = 11;

    @OnClick(R.id.first_archived) void onViewArchived() {
        startActivityForResult(new Intent(this, ArchivedNovelsActivity.class),
                REQUEST_CODE_ARCHIVED);
    }

    @Override protected String getScreenName() {
        return "Add first novel";
    }
}
