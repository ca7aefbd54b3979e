/*
 * Shows VocabularyFragment as a screen of its own: start opens it, and onCreate sets the layout
 * and adds the fragment once.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.fragment.VocabularyFragment;

/**
 * 生词本 as a screen of its own, opened from the profile: the same list as the vocabulary tab.
 */
public class VocabularyActivity extends UIBaseActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, VocabularyActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vocabulary);
        setStatusBarAndNavigation();
        // After a recreation the fragment manager restores the existing fragment, so adding it
        // again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.vocabulary_container, new VocabularyFragment())
                    .commit();
        }
    }
}
