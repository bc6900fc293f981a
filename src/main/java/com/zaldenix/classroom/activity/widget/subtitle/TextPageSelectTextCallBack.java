/*
 * Callback that receives a selected paragraph number or a selected word.
 */
package com.zaldenix.classroom.activity.widget.subtitle;

public interface TextPageSelectTextCallBack {

    public void selectParagraph(int num);

    public void selectTextEvent(String word);
}
