/*
 * Loads a url into an ImageView through Glide, using one resource as both the placeholder and the
 * error image, with an optional cross-fade.
 */
package com.lorvevia.ergedd.util;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * 图片加载 (Glide). The placeholder shows while loading and stays when the url is empty or fails.
 */
public class ImageLoader {

    public static void loadImage(String url, ImageView imageView, boolean crossFade, int placeholderRes) {
        // A null view returns before Glide is called.
        if (imageView == null) {
            return;
        }
        RequestOptions options = new RequestOptions().placeholder(placeholderRes).error(placeholderRes);
        // The cross-fade changes only how the loaded image appears. The placeholder and error
        // image are the same either way.
        if (crossFade) {
            Glide.with(imageView).load(url).apply(options)
                    .transition(DrawableTransitionOptions.withCrossFade()).into(imageView);
        } else {
            Glide.with(imageView).load(url).apply(options).into(imageView);
        }
    }
}
