package com.talvarel.nb_sraddha_tv;

/**
 * One program playlist as stored under "programList": Header is its name, Footer its playlist id.
 * The public fields are filled by name from the database.
 */
public class FirebaseDataHolder {
    /**
     * These names must match the database keys exactly, capitals included.
     */
    public String Header;
    public String Footer;
    public String img_ids;

    public String getHeader() {
        return Header;
    }

    public String getFooter() {
        return Footer;
    }
}
