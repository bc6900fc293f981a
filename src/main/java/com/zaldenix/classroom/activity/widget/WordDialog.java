/*
 * Shows a word card. searchWord looks the key up case-insensitively in the shared database's word
 * table, fills the views, and shows the add button only when a row was found. The add button
 * stores the found word in the user's word book through NewWordOp unless it is already there, then
 * sends an insert request whose response is ignored. The dialog closes in both cases.
 */
package com.zaldenix.classroom.activity.widget;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaldenix.classroom.R;
import com.zaldenix.classroom.activity.protocol.WordUpdateRequest;
import com.zaldenix.classroom.activity.sqlite.ImportDatabase;
import com.zaldenix.classroom.activity.sqlite.mode.NewWord;
import com.zaldenix.classroom.activity.sqlite.op.NewWordOp;
import com.zaldenix.classroom.activity.widget.cdialog.CustomToast;
import com.zaldenix.classroom.frame.components.ConfigManager;
import com.zaldenix.classroom.frame.network.ClientSession;
import com.zaldenix.classroom.frame.network.IResponseReceiver;
import com.zaldenix.classroom.frame.protocol.BaseHttpRequest;
import com.zaldenix.classroom.frame.protocol.BaseHttpResponse;

/**
 * 查词卡片：在内容数据库的单词表中查词，显示单词、音标和释义；可加入当前用户的单词本
 */
public class WordDialog extends Dialog {

	private Context mContext;
	private TextView wordText, pronText, defText;
	private Button addButton;
	private NewWord curWord;

	public WordDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
		setContentView(R.layout.word_card);
		wordText = (TextView) findViewById(R.id.word);
		pronText = (TextView) findViewById(R.id.pron);
		defText = (TextView) findViewById(R.id.def);
		addButton = (Button) findViewById(R.id.word_add);
		addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveNewWord();
			}
		});
		findViewById(R.id.word_close).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
	}

	/**
	 * 查词并显示结果，查不到时显示提示
	 */
	public void searchWord(String key) {
		// Clearing this first means a failed lookup cannot leave the previous word ready to be
		// added.
		curWord = null;
		// collate nocase with limit 1 lets "Apple" find the row for "apple", and only the first
		// match is shown.
		Cursor cursor = new ImportDatabase(mContext).openDatabase().rawQuery(
				"select word, pron, def, audio from word where word=? collate nocase limit 1",
				new String[] { key });
		if (cursor.moveToFirst()) {
			curWord = new NewWord();
			curWord.word = cursor.getString(0);
			curWord.pron = cursor.getString(1);
			curWord.def = cursor.getString(2);
			curWord.audio = cursor.getString(3);
		}
		cursor.close();
		if (curWord != null) {
			wordText.setText(curWord.word);
			pronText.setText(curWord.pron == null ? "" : curWord.pron);
			defText.setText(curWord.def);
			addButton.setVisibility(View.VISIBLE);
		} else {
			wordText.setText(key);
			pronText.setText("");
			defText.setText(R.string.no_word_interpretation);
			addButton.setVisibility(View.GONE);
		}
	}

	/**
	 * 加入单词本（本地和服务器）
	 */
	private void saveNewWord() {
		if (curWord == null) {
			return;
		}
		// The user id is stored as a string in ConfigManager and parsed here; the same number
		// becomes the row's uid and goes into the request.
		int userId = Integer.valueOf(ConfigManager.Instance().loadString(
				"userId"));
		NewWordOp newWordOp = new NewWordOp(mContext);
		// This check keeps a second tap or a repeated lookup from storing a duplicate row or
		// sending another insert.
		if (newWordOp.isExistData(userId, curWord.word)) {
			CustomToast.showToast(mContext, "单词已加入单词本", 1000);
		} else {
			curWord.uid = userId;
			newWordOp.saveData(curWord);
			CustomToast.showToast(mContext, "成功加入单词本", 1000);
			ClientSession.Instace().asynGetResponse(
					new WordUpdateRequest(userId, "insert", curWord.word),
					new IResponseReceiver() {

						@Override
						public void onResponse(BaseHttpResponse response,
								BaseHttpRequest request, int rspCookie) {
						}
					}, null, null);
		}
		// The dialog closes after the duplicate message as well as after a successful save.
		dismiss();
	}
}
