package com.lorvevia.ergedd.data;

/**
 * An album listed in a level sheet, with its introduction text. It is an Album, so the sheet's
 * albums can open in child mode and the player as they are.
 */
public class SheetAlbumBean extends Album {

    private String introduce_text;

    public String getIntroduce_text() {
        return introduce_text;
    }
}
