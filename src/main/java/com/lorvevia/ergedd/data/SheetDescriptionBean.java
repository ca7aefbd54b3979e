/*
 * Holds one module of a level sheet, with one data field for each template kind. A reader picks
 * the field that template_type names; for example, type 2 reads album_data and type 4 reads
 * card_data. showChildMode is the only field with a setter, so app code can switch it after
 * loading.
 */
package com.lorvevia.ergedd.data;

import java.util.List;

/**
 * One module of a level sheet. template_type picks it: 1 text, 2 albums, 3 categories, 4 word
 * cards, 5 a video.
 */
public class SheetDescriptionBean {

    private String title;
    private int template_type;
    private String text_data;
    private boolean showChildMode;
    private List<SheetAlbumBean> album_data;
    private List<SheetScreenBean> screen_data;
    private List<SheetCardBean> card_data;
    /**
     * Type 5 reads this single Video rather than a list.
     */
    private Video video_data;

    public String getTitle() {
        return title;
    }

    public int getTemplate_type() {
        return template_type;
    }

    public String getText_data() {
        return text_data;
    }

    public boolean isShowChildMode() {
        return showChildMode;
    }

    public void setShowChildMode(boolean showChildMode) {
        this.showChildMode = showChildMode;
    }

    public List<SheetAlbumBean> getAlbum_data() {
        return album_data;
    }

    public List<SheetScreenBean> getScreen_data() {
        return screen_data;
    }

    public List<SheetCardBean> getCard_data() {
        return card_data;
    }

    public Video getVideo_data() {
        return video_data;
    }
}
