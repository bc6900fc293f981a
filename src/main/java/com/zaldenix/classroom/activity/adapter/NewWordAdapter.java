/*
 * Lists a user's saved words, each shown with its word, its pronunciation and definition rendered
 * from HTML, a speaker button that plays the word's audio, and a delete button. Deletion calls
 * NewWordOp, built once from the context in the constructor, for the uid given at construction. It
 * then drops the word from the in-memory list and rebinds, so the stored data and the shown list
 * change together.
 */
package com.zaldenix.classroom.activity.adapter;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldenix.classroom.R;
import com.zaldenix.classroom.activity.sqlite.mode.NewWord;
import com.zaldenix.classroom.activity.sqlite.op.NewWordOp;
import com.zaldenix.classroom.activity.widget.Player;

import java.util.List;

public class NewWordAdapter extends BaseAdapter{
	private static final String TAG = NewWordAdapter.class.getSimpleName();
	private Context mContext;
	private List<NewWord> mList;
	/**
	 * User id passed to NewWordOp.deleteData so a deletion targets this user's entry for the word.
	 */
	private int uid;
	private NewWordOp newWordOp;
	
	public NewWordAdapter(Context context,List<NewWord> newWordList, int uid) {
		mContext = context;
		mList = newWordList;
		this.uid = uid;
		newWordOp = new NewWordOp(mContext);
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public ViewHolder viewHolder;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final NewWord newWord = mList.get(position);
		if(convertView == null){
			convertView = ((LayoutInflater)mContext
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
							.inflate(R.layout.listitem_new_word, null);
			viewHolder = new ViewHolder();
			viewHolder.key = (TextView)convertView.findViewById(R.id.word_key);
			viewHolder.pron = (TextView)convertView.findViewById(R.id.word_pron);
			viewHolder.def = (TextView)convertView.findViewById(R.id.word_def);
			viewHolder.delete = (ImageView)convertView.findViewById(R.id.word_delete);
			viewHolder.speaker = (ImageView)convertView.findViewById(R.id.word_speaker);
									
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		viewHolder.key.setText(newWord.word);
		// Pronunciation and definition are parsed as HTML only when non-blank; otherwise the field
		// is cleared so a recycled row does not keep the previous word's text.
		if(newWord.pron!=null&&!newWord.pron.trim().equals("")){
			viewHolder.pron.setText(Html.fromHtml(newWord.pron));
		}else{
			viewHolder.pron.setText("");
		}
		if(newWord.def!=null&&!newWord.def.trim().equals("")){
			viewHolder.def.setText(Html.fromHtml(newWord.def));
		}else{
			viewHolder.def.setText("");
		}
		// With no audio path the speaker is hidden with INVISIBLE, which keeps its space in the
		// row; it is made visible again for words that have audio, since the row may be recycled.
		if(newWord.audio==null||newWord.audio.trim().length()==0){
			viewHolder.speaker.setVisibility(View.INVISIBLE);
		}else{
			viewHolder.speaker.setVisibility(View.VISIBLE);
		}
		// A new listener is set on every bind so it captures this row's word, replacing the one
		// left by a recycled row.
		viewHolder.speaker.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//播放声音
				Player newPlayer = new Player(mContext,null,null);
				Log.v(TAG, "newWord.audio.substring(0,5)="+newWord.audio.substring(0,5));
				String wordUrl;
				// Audio values whose first five characters are "sound" are treated as relative
				// paths and prefixed with the fixed base address; anything else is played as
				// given.
				if (newWord.audio.substring(0,5).equals("sound")) {
					wordUrl = "http://static2.sound.example/band/" + newWord.audio;
				}else {
					wordUrl = newWord.audio;
				}
				newPlayer.playUrl(wordUrl);
			}
		});
		viewHolder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//删除该条目
				newWordOp.deleteData(uid, mList.get(position).word);
				// The list entry is removed after the stored one, and notifyDataSetChanged makes
				// the view re-read getCount and rebind, so later words move up one position.
				mList.remove(position);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
	
	public class ViewHolder {
		TextView key;
		TextView pron;
		TextView def;
		ImageView delete,speaker;
	}
}
