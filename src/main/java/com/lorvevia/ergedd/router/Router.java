package com.lorvevia.ergedd.router;

import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.ActivityUtils;

/**
 * Opens the screen an app link names. The link's path is the screen's route (for example
 * "hlerge://router.example/home/video?videoId=1&albumId=2&start_at=30" opens "/home/video") and
 * each query parameter reaches the screen as an extra of the same name: a String, or the type of
 * the screen's @Autowired field of that name (ARouter puts it from the link's Uri, over the String).
 */
public class Router {

    public static void navigate(String link) {
        navigate(link, null);
    }

    /**
     * title, when given, reaches the screen as the "title" extra.
     */
    public static void navigate(String link, String title) {
        if (TextUtils.isEmpty(link)) {
            return;
        }
        Uri uri = Uri.parse(link);
        // A link without a path (e.g. a bare web address) names no screen.
        if (TextUtils.isEmpty(uri.getPath())) {
            return;
        }
        Postcard postcard = ARouter.getInstance().build(uri);
        for (String name : uri.getQueryParameterNames()) {
            postcard.withString(name, uri.getQueryParameter(name));
        }
        if (title != null) {
            postcard.withString("title", title);
        }
        postcard.navigation(ActivityUtils.getTopActivity());
    }
}
