package com.lorvevia.ergedd.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.lorvevia.ergedd.data.PrivacyContentBean;

import java.util.List;

/**
 * 文字样式: agreement links and two-colour titles.
 */
public class TextStyleUtil {
    // 协议链接颜色
    private static final int LINK_COLOR = Color.parseColor("#007AFF");

    /**
     * Makes the first occurrence of each bean's content, searched from startIndex on, a link that
     * opens the bean's page; underline underlines the links.
     */
    public static SpannableStringBuilder buildLinkText(final Context context, String text, int startIndex,
                                                       List<PrivacyContentBean> list, final boolean underline) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        for (final PrivacyContentBean bean : list) {
            if (TextUtils.isEmpty(bean.getContent())) {
                continue;
            }
            int start = text.indexOf(bean.getContent(), Math.min(startIndex, text.length()));
            if (start < 0) {
                continue;
            }
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bean.getLink()));
                    intent.putExtra(Intent.EXTRA_TITLE, bean.getWeb_title());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(LINK_COLOR);
                    ds.setUnderlineText(underline);
                }
            }, start, start + bean.getContent().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /**
     * A link for buildLinkText: the page at url, titled by its text.
     */
    public static PrivacyContentBean link(String content, String url) {
        PrivacyContentBean bean = new PrivacyContentBean();
        bean.setContent(content);
        bean.setLink(url);
        bean.setWeb_title(content);
        return bean;
    }

    /**
     * The text up to its first space takes color, the rest takes highlightColor ("启蒙 L1": "启蒙"
     * and " L1"); a text without a space takes highlightColor whole.
     */
    public static CharSequence colorText(String text, int color, int highlightColor) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        int split = Math.max(builder.toString().indexOf(' '), 0);
        builder.setSpan(new ForegroundColorSpan(color), 0, builder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(highlightColor), split, builder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return builder;
    }
}
