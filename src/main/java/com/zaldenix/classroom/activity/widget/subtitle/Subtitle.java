/*
 * Holds one subtitle line with its text, timing, paragraph index, favourite flag and language,
 * defaulting to English.
 */
package com.zaldenix.classroom.activity.widget.subtitle;

public class Subtitle {

    public final static int LANG_EN = 0;
    public final static int LANG_CH = 1;

    public String content;
    public long millisecond;
    public int paragraph;
    public double pointInTime;
    public boolean favorites;
    public String articleTitle;

    public int language = LANG_EN;
}
