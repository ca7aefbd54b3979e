package com.lorvevia.ergedd.ui.phone.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.fragment.FilmListFragment;

/**
 * The album list of one category, opened by a study plan row's "more": the category's name as
 * title over a FilmListFragment narrowed to that category and tab.
 */
public class VideoAlbumActivity extends UIBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_album);

        int tabId = getIntent().getIntExtra("PARAMS_TAB_ID", 0);
        int categoryId = getIntent().getIntExtra("PARAMS_CATEGORY_ID", 0);
        String categoryName = getIntent().getStringExtra("PARAMS_CATEGORY_NAME");

        TextView titleText = findViewById(R.id.title_text);
        titleText.setText(categoryName);
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.video_album_container, FilmListFragment.newInstance(categoryId, tabId))
                    .commit();
        }
    }
}
