package com.lorvevia.ergedd.ui.phone.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brironix.ergedd.api.ApiFactory;
import com.brironix.ergedd.api.service.ApiService;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.data.Album;
import com.lorvevia.ergedd.data.CategoryWordCardBean;
import com.lorvevia.ergedd.data.StudyPlan;
import com.lorvevia.ergedd.router.Router;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.adapter.ChildModeAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.ChildMyWordCardAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener;
import com.lorvevia.ergedd.util.Utility;

import java.util.List;

/**
 * 儿童模式主页: the albums of the baby's study plan (the grade chosen in the plan set-up) and the
 * word cards of the videos watched. The main page stays in child mode (Preferences
 * mainPageChildMode) until the exit button leaves it for the main screen.
 */
public class ChildMainActivity extends UIBaseActivity {

    /**
     * Child-mode study plans are those of tab 0, the backend's plans made for one grade.
     */
    private static final int CHILD_MODE_TAB = 0;
    private static final int WATCHED_WORD_CARDS = 2;

    private final ChildModeAdapter albumAdapter = new ChildModeAdapter();
    private final ChildMyWordCardAdapter wordCardAdapter = new ChildMyWordCardAdapter();
    private View wordCardTitle;
    private String gradeCode;

    /**
     * The child home becomes the only screen of the task; uri, the data the main screen was
     * opened with, is handed back to it when child mode is left.
     */
    public static void start(Context context, Uri uri) {
        Intent intent = new Intent(context, ChildMainActivity.class);
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_main);

        RecyclerView albumList = findViewById(R.id.child_main_albums);
        albumList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        albumList.setAdapter(albumAdapter);
        albumAdapter.setListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, Object data, int position, int index) {
                Utility.preventRepeatClick(view);
                openAlbum(mActivity, (Album) data);
            }
        });

        wordCardTitle = findViewById(R.id.child_main_word_card_title);
        RecyclerView wordCardList = findViewById(R.id.child_main_word_cards);
        wordCardList.setLayoutManager(new GridLayoutManager(this, 3));
        wordCardList.setAdapter(wordCardAdapter);
        wordCardAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, Object data, int position, int index) {
                Router.navigate("hlerge://router.example/home/wordCard");
            }
        });

        findViewById(R.id.child_main_plan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectBabyAgeActivity.start(mActivity, false);
            }
        });
        findViewById(R.id.child_main_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitChildMode();
            }
        });
    }

    /**
     * Loads on every return, so a grade changed in the plan set-up shows at once.
     */
    @Override
    public void onResume() {
        super.onResume();
        String grade = Preferences.getInstance(this).getGradeCode();
        if (!grade.equals(gradeCode)) {
            gradeCode = grade;
            loadAlbums();
        }
        if (Utility.isLogin()) {
            loadWordCards();
        }
    }

    private void loadAlbums() {
        ApiFactory.create(ApiService.class).getStudyPlans(gradeCode, CHILD_MODE_TAB)
                .enqueue(new BaseApiListener<List<StudyPlan>>() {
                    @Override
                    public void onApiSuccess(List<StudyPlan> plans) {
                        albumAdapter.getItems().clear();
                        if (plans != null) {
                            for (StudyPlan plan : plans) {
                                if (plan.getAlbums() != null) {
                                    albumAdapter.addItems(plan.getAlbums());
                                }
                            }
                        }
                        albumAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onApiFailure(ApiErrorMessage error) {
                    }
                });
    }

    /**
     * The word cards of the videos watched (the word card page's second group), each word once.
     */
    private void loadWordCards() {
        ApiFactory.create(ApiService.class).getWordCards(WATCHED_WORD_CARDS, 1, 30)
                .enqueue(new BaseApiListener<List<CategoryWordCardBean>>() {
                    @Override
                    public void onApiSuccess(List<CategoryWordCardBean> groups) {
                        if (groups != null) {
                            for (CategoryWordCardBean group : groups) {
                                wordCardAdapter.addItems(group.getCards());
                            }
                        }
                        wordCardTitle.setVisibility(wordCardAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onApiFailure(ApiErrorMessage error) {
                    }
                });
    }

    /**
     * Leaves child mode for the main screen, with the data this screen was opened with.
     */
    private void exitChildMode() {
        Preferences.getInstance(this).setMainPageChildMode(false);
        MainActivity.startWithData(this, getIntent().getData());
        finish();
    }

    /**
     * Audio albums open the audio screen; every other album opens the video player by its route.
     */
    public static void openAlbum(Context context, Album album) {
        if (album.getType() == 2) {
            Intent intent = new Intent(context, AudiosActivity.class);
            intent.putExtra("KEY_ALBUM", album);
            context.startActivity(intent);
        } else {
            Router.navigate("hlerge://router.example/home/video?videoId=0&albumId=" + album.getId());
        }
    }
}
