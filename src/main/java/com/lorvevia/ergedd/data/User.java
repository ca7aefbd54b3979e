package com.lorvevia.ergedd.data;

import java.io.Serializable;

/**
 * The signed-in account as GET v1/me returns it. The one current user is kept in the static
 * current field (read as User.current and User.getCurrent()); the VIP checks read it.
 */
public class User implements Serializable {

    public static User current = new User();

    public String id;
    public String nickname;
    public String avatar;
    public String mobile;
    public boolean is_vip;
    public boolean is_svip;
    public boolean is_free_vip;
    public boolean is_buy_album;
    public String vip_expire_date;
    public String today_study_hours_text;
    public String study_hours_text;
    public int card_count;
    public int video_play_count;
    public int word_count;
    public int sentence_count;

    public static User getCurrent() {
        return current;
    }

    public static boolean isVip() {
        return current != null && current.is_vip;
    }

    public static boolean isSVip() {
        return current != null && current.is_svip;
    }

    public static boolean isBuyAlbum() {
        return current != null && current.is_buy_album;
    }
}
