package com.lorvevia.ergedd.ui.phone.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.router.RouteHelper;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.fragment.FilmListFragment;

/**
 * The album list of one category, opened by a study plan row's "more" and a level sheet's category
 * tile (the PARAMS_ extras), or by a category link ("/home/videoAlbum?id=31&name=..."): the
 * category's name as title over a FilmListFragment narrowed to that category and tab.
 */
@Route(path = "/home/videoAlbum")
public class VideoAlbumActivity extends UIBaseActivity {

    /** A category link's id (an int extra, as ARouter hands it) and name. */
    @Autowired(name = "id")
    public int linkCategoryId;
    @Autowired(name = "name")
    public String linkCategoryName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_album);
        RouteHelper.getInstance().inject(this);

        int tabId = getIntent().getIntExtra("PARAMS_TAB_ID", 0);
        int categoryId = getIntent().getIntExtra("PARAMS_CATEGORY_ID", linkCategoryId);
        String categoryName = getIntent().hasExtra("PARAMS_CATEGORY_NAME")
                ? getIntent().getStringExtra("PARAMS_CATEGORY_NAME") : linkCategoryName;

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
