/*
 * Holds one row of the study page. Plan rows carry albums, while rows of the other kinds keep
 * their content in the game, banner, tags or stars lists. Those lists and the kind have setters,
 * so app code can build such a row and fill it. Serializing a row also serializes its lists, so
 * their element types must be Serializable as well.
 */
package com.lorvevia.ergedd.data;

import java.io.Serializable;
import java.util.List;

/**
 * One row of the study page. other_template_type picks the row: 1 games, 2 banners, 3 category
 * tags, 4 stars, 5 the charge center; otherwise a plan with its albums.
 */
public class StudyPlan implements Serializable {

    private int id;
    private String name;
    private String icon;
    private String v2_icon;
    private boolean show_game;
    /**
     * Zero, the int default when the field is absent, falls to the plan case, as does any value
     * outside 1 to 5.
     */
    private int other_template_type;
    /**
     * Only the plan case reads this; rows of other kinds use the lists below.
     */
    private List<Album> albums;
    private List<GameDataBean> gameListBean;
    private List<BannerData> bannerDataList;
    /**
     * Tags and stars share the BannerData type with banners, so only other_template_type tells
     * which list a row uses.
     */
    private List<BannerData> tagsDataList;
    private List<BannerData> starsDataList;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getV2_icon() {
        return v2_icon;
    }

    public boolean getShow_game() {
        return show_game;
    }

    public int getOther_template_type() {
        return other_template_type;
    }

    public void setOther_template_type(int other_template_type) {
        this.other_template_type = other_template_type;
    }

    public List<Album> getAlbums() {
        return albums;
    }

    public List<GameDataBean> getGameListBean() {
        return gameListBean;
    }

    public void setGameListBean(List<GameDataBean> gameListBean) {
        this.gameListBean = gameListBean;
    }

    public List<BannerData> getBannerDataList() {
        return bannerDataList;
    }

    public void setBannerDataList(List<BannerData> bannerDataList) {
        this.bannerDataList = bannerDataList;
    }

    public List<BannerData> getTagsDataList() {
        return tagsDataList;
    }

    public void setTagsDataList(List<BannerData> tagsDataList) {
        this.tagsDataList = tagsDataList;
    }

    public List<BannerData> getStarsDataList() {
        return starsDataList;
    }

    public void setStarsDataList(List<BannerData> starsDataList) {
        this.starsDataList = starsDataList;
    }
}
