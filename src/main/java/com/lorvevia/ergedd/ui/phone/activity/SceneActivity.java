package com.lorvevia.ergedd.ui.phone.activity;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.fragment.SceneFragment;

/**
 * Opened by the AI chat entries' route "/home/ai/chat": the AI chat scenes page on its own.
 */
@Route(path = "/home/ai/chat")
public class SceneActivity extends UIBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.scene_container, new SceneFragment())
                    .commit();
        }
    }
}
