package com.talvarel.nb_sraddha_tv;

/**
 * One pirith tile: its title, the recording's file name and the tile's image.
 */
public class DataHolder {
    /**
     * The header has only a setter; the footer and image id are the fields read back.
     */
    private String header;
    private String footer;
    private int img_ids;

    public void setHeader(String header) {
        this.header = header;
    }

    public String getFooter() {
        return footer;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public int getImg_ids() {
        return img_ids;
    }

    public void setImg_ids(int img_ids) {
        this.img_ids = img_ids;
    }
}
