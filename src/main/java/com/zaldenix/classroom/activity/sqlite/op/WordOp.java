/*
 * Reads the words stored for a passage from the word table, with each word's number, audio,
 * pronunciation and definition. findData is the only query; it opens the database through the
 * inherited importDatabase, maps each row to a Word and calls closeDatabase(null) before
 * returning.
 */
package com.zaldenix.classroom.activity.sqlite.op;

import android.content.Context;
import android.database.Cursor;

import com.zaldenix.classroom.activity.sqlite.db.DatabaseService;
import com.zaldenix.classroom.activity.sqlite.mode.Word;

import java.util.ArrayList;
import java.util.List;

public class WordOp extends DatabaseService {

    //生词表
    public static final String TABLE_NAME = "word";
    public static final String PID = "pid";
    public static final String NUMBER = "number";
    public static final String WORD = "word";
    public static final String AUDIO = "audio";
    public static final String PRON = "pron";
    public static final String DEF = "def";

    public WordOp(Context context) {
        super(context);
    }

    /**
     * 按照文章ID,查找生词表中生词
     */
    public synchronized List<Word> findData(int pid) {
        // Returns every word whose pid equals the given passage id; the list is empty, not null,
        // when the passage has none.
        Cursor cursor = importDatabase.openDatabase()
                .rawQuery(
                        "select " + PID + "," + NUMBER + "," + WORD + "," + AUDIO + "," + PRON + "," + DEF + " from " + TABLE_NAME + " where " + PID + "=?",
                        new String[]{String.valueOf(pid)});
        List<Word> data = new ArrayList<>();
        Word word;
        // Indexes 0 to 5 follow the select list order pid, number, word, audio, pron, def, so they
        // must change with it.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            word = new Word();
            word.pid = cursor.getInt(0);
            word.number = cursor.getInt(1);
            word.word = cursor.getString(2);
            word.audio = cursor.getString(3);
            word.pron = cursor.getString(4);
            word.def = cursor.getString(5);
            data.add(word);
        }
        if (cursor != null) {
            cursor.close();
        }
        closeDatabase(null);
        return data;
    }
}
