/*
 * Singleton that keeps the passage data in use and builds the SubtitleSum shown for it.
 * setSubtitleSum copies each TextDetail into a Subtitle and remembers the detail list.
 * changeLanguage later rewrites those same subtitles by index. That means setSubtitleSum must run
 * first, with the same details, for the two to line up.
 */
package com.zaldenix.classroom.activity.manager;

import com.zaldenix.classroom.activity.sqlite.mode.TextDetail;
import com.zaldenix.classroom.activity.sqlite.mode.UsePassage;
import com.zaldenix.classroom.activity.widget.subtitle.Subtitle;
import com.zaldenix.classroom.activity.widget.subtitle.SubtitleSum;

import java.util.ArrayList;
import java.util.List;

public class TextDataManager {
    private static TextDataManager instance;
    
    public UsePassage passageTemp;
    public List<UsePassage> passagesTemp=new ArrayList<UsePassage>();
    public List<TextDetail> textDetailsTemp=new ArrayList<TextDetail>();
    public SubtitleSum subtitleSum;
 
    private TextDataManager() {
    }
 
    /**
     * Lazily creates the single instance; synchronized so two threads making the first call at
     * once still get one object.
     */
    public synchronized static TextDataManager Instace() {
        if (instance == null) {
            instance = new TextDataManager();
 
        }
        return instance;
    }
    /**
     * A null detail list leaves all state untouched; otherwise passage must be non-null and a
     * fresh SubtitleSum replaces the old one.
     */
    public void setSubtitleSum(UsePassage passage,List<TextDetail> textDetails){
     if(textDetails!=null){
      textDetailsTemp=textDetails;
      subtitleSum=new SubtitleSum();
     
      subtitleSum.pid=passage.pid;
      subtitleSum.articleTitle=passage.title;
      subtitleSum.mp3Url=passage.audio;
    if(subtitleSum.subtitles==null){
      subtitleSum.subtitles=new ArrayList<Subtitle>();
      subtitleSum.subtitles.clear();
     }
      for(int i=0;i<textDetails.size();i++){
       Subtitle st=new Subtitle();
     st.articleTitle=passage.title;
     // A detail with an empty Chinese sentence shows English only; otherwise English, a newline,
     // then Chinese.
     if(textDetails.get(i).sentenceCn.equals("")){
      st.content=textDetails.get(i).sentence;
     }else{
      st.content=(textDetails.get(i).sentence+"\n"+textDetails.get(i).sentenceCn);
     }
     // Each subtitle keeps the detail's start time, so subtitle order follows the detail list
     // order.
     st.pointInTime=textDetails.get(i).startTime;
     subtitleSum.subtitles.add(st);
      }
     }
    }
    /**
     * Subtitle i is rewritten from detail i. true gives English only; false always appends a
     * newline and the Chinese text, even when the Chinese text is empty. Before any setSubtitleSum
     * call the list is empty, so nothing happens.
     */
    public void changeLanguage(boolean eng){
     if(textDetailsTemp!=null){
      for(int i=0;i<textDetailsTemp.size();i++){
        Subtitle st=subtitleSum.subtitles.get(i);
        if(eng){
         st.content=textDetailsTemp.get(i).sentence;
        }else{
         st.content=(textDetailsTemp.get(i).sentence+"\n"+textDetailsTemp.get(i).sentenceCn);
         
        }
        
       }
     }
    }
    
}
