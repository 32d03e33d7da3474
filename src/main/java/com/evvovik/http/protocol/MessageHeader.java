/*
 * Builds the opening of a "<req" XML element with ch_id, c_s and ua attributes taken from its
 * fields, which default to "0000" and Config values. The tag is left unclosed, so more text can
 * follow. Also maps the Config screen size to a numeric type.
 */
package com.evvovik.http.protocol;

import com.evvovik.config.Config;

public class MessageHeader {

    public String ch_id = "0000";
    public int c_s = Config.c_s;
    public String ua= Config.ua;


    /**
     * Values are placed in quotes without escaping; with the defaults this gives <req ch_id="0000"
     * c_s="..." ua="...".
     */
    public String getMsgHeadler() {

        StringBuffer st = new StringBuffer();
        st.append("<req");
        st.append(" ch_id=" + "\"" + ch_id + "\"");
        st.append(" c_s=" + "\"" + c_s + "\"");
        st.append(" ua=" + "\"" + ua + "\"");
        return st.toString();
    }

    private int getScreenType(){
        // A "width*height" string picks a code; for example "320*480" gives 1, and an unlisted
        // size keeps the default 4.
        int scr_type = 4;
        String screenSize = Config.screen_width + "*" + Config.screen_height;
        System.out.println(screenSize);
        if (screenSize.equals("320*480")) {
            scr_type = 1;
        } else if (screenSize.equals("360*640")) {
            scr_type = 2;
        } else if (screenSize.equals("240*320")) {
            scr_type = 3;
        } else if (screenSize.equals("480*800")) {
            scr_type = 4;
        } else if (screenSize.equals("480*854")) {
            scr_type = 5;
        } else if (screenSize.equals("320*240")) {
            scr_type = 7;
        } else if (screenSize.equals("1024*768")) {
            scr_type = 8;
        } else if (screenSize.equals("640*960")) {
            scr_type = 9;
        } else if (screenSize.endsWith("720*1280")) {
            scr_type = 5;
        }

        return  scr_type;
    }
}
