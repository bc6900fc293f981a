/*
 * Runs a timed study session for one passage across three pager pages: word cards with audio, the
 * passage text synced to a shared player, and an eight-question practice quiz. onCreate reads the
 * user, band, unit, difficulty and passage ids from ConfigManager, builds the three pages, and
 * binds listeners to the player held by the background service. It then starts the countdown and
 * requests the questions. In practice mode the tabs are hidden and paging by touch is off; review
 * mode shows the tabs and allows swiping. Submitting, the countdown reaching zero, and confirming
 * the leave prompt each run the same chain: stop playback, keep the typed answer, score and store
 * locally, upload in practice mode, and show the result page.
 */
package com.zaldenix.classroom.activity;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.zaldenix.classroom.R;
import com.zaldenix.classroom.activity.adapter.ViewPagerAdapter;
import com.zaldenix.classroom.activity.manager.AccountManager;
import com.zaldenix.classroom.activity.manager.BackgroundManager;
import com.zaldenix.classroom.activity.manager.TextDataManager;
import com.zaldenix.classroom.activity.protocol.GetUseQuesRequest;
import com.zaldenix.classroom.activity.protocol.GetUseQuesResponse;
import com.zaldenix.classroom.activity.protocol.UpdateUseQuesRequest;
import com.zaldenix.classroom.activity.protocol.UpdateUseQuesResponse;
import com.zaldenix.classroom.activity.protocol.WordUpdateRequest;
import com.zaldenix.classroom.activity.setting.Constant;
import com.zaldenix.classroom.activity.sqlite.mode.NewWord;
import com.zaldenix.classroom.activity.sqlite.mode.UsePassage;
import com.zaldenix.classroom.activity.sqlite.mode.UseQuestion;
import com.zaldenix.classroom.activity.sqlite.mode.Word;
import com.zaldenix.classroom.activity.sqlite.op.NewWordOp;
import com.zaldenix.classroom.activity.sqlite.op.TextDetailOp;
import com.zaldenix.classroom.activity.sqlite.op.UsePassageOp;
import com.zaldenix.classroom.activity.sqlite.op.UseQuestionOp;
import com.zaldenix.classroom.activity.sqlite.op.WordOp;
import com.zaldenix.classroom.activity.util.NetWorkState;
import com.zaldenix.classroom.activity.widget.MySeekBar;
import com.zaldenix.classroom.activity.widget.MyViewPager;
import com.zaldenix.classroom.activity.widget.VideoView;
import com.zaldenix.classroom.activity.widget.WordDialog;
import com.zaldenix.classroom.activity.widget.cdialog.CustomDialog;
import com.zaldenix.classroom.activity.widget.cdialog.CustomToast;
import com.zaldenix.classroom.activity.widget.cdialog.WaittingDialog;
import com.zaldenix.classroom.activity.widget.subtitle.SubtitleSum;
import com.zaldenix.classroom.activity.widget.subtitle.SubtitleSynView1;
import com.zaldenix.classroom.activity.widget.subtitle.TextPageSelectTextCallBack;
import com.zaldenix.classroom.frame.components.ConfigManager;
import com.zaldenix.classroom.frame.crash.CrashApplication;
import com.zaldenix.classroom.frame.network.ClientSession;
import com.zaldenix.classroom.frame.network.INetStateReceiver;
import com.zaldenix.classroom.frame.network.IResponseReceiver;
import com.zaldenix.classroom.frame.protocol.BaseHttpRequest;
import com.zaldenix.classroom.frame.protocol.BaseHttpResponse;
import com.zaldenix.classroom.frame.protocol.ErrorResponse;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PassageActivity extends ActivityGroup {
	/**
	 * Message codes for videoHandler: PROGRESS_CHANGED refreshes position, time labels and
	 * subtitle sync; BUFFER_CHANGED carries a buffering percentage in arg1.
	 */
	private static final int PROGRESS_CHANGED = 0;
	private static final int BUFFER_CHANGED = 2;
	/**
	 * Session length in seconds; 900 is shown as 15:00. useTime is later derived as TOTAL_TIME
	 * minus remainTime.
	 */
	private static final int TOTAL_TIME = 900;
	/**
	 * Counts down by one on each runnable tick, starting from TOTAL_TIME.
	 */
	private int remainTime = TOTAL_TIME;
	private int bandId;
	private int unitId;
	private int diffcultyId;
	private int pid;
	private int userId;
	/**
	 * Parsed from a string intent extra; 0 starts practice mode and 1 review mode. init copies it
	 * into isPracticeOrReview, and getPracticeData sends 1 - isCompletion.
	 */
	private int isCompletion;
	private int rightNum;
	/**
	 * All answers joined with commas in question order, built by getPracticeResult and sent in the
	 * upload request.
	 */
	private String userAnswer;
	/**
	 * rightNum divided by totalNum; for example, 6 right out of 8 gives 0.75.
	 */
	private double correctRate;
	private int totalNum;
	private int useTime;
	WordDialog wordDialog;
	private Context mContext;
	private LayoutInflater inflater;
	private View practiceView;
	private View textView;
	private View wordView;
	private ViewPagerAdapter viewPagerAdapter;
	/**
	 * Pager pages in order: index 0 words, 1 text, 2 practice. setBackGround, the tab handlers and
	 * setCurrentItem calls all depend on this order.
	 */
	private List<View> mList;
	private MyViewPager container = null;

	private RelativeLayout tabLayout, playLayout, reviewTextLayout;
	private LinearLayout wordTabLayout, textTabLayout, practiceTabLayout;
	private ImageView wordLine, textLine, practiceLine;
	private RelativeLayout bottomLayout;
	private TextView passageTitleTag, passageTitle;
	private TextView totalTime, curTime; // 时间
	private TextView textTitle, pracCurTime, pracTotalTime;
	private MySeekBar seekBar, pracSeekBar; // seek
	private TextView wordButton, textButton, practiceButton;
	private ImageView playImage, pracPlayImage;
	private ImageView personHome;
	/**
	 * Shared play/pause flag for the bottom play button and the text page's play image, so
	 * toggling either one flips the same state.
	 */
	private boolean isPlay = false;

	private NewWordOp newWordOp;
	private WordOp wordOp;
	private Button formerWord;
	private Button nextWord;
	private Button continuousPlay;
	private Button nextPart;
	private TextView wordNumText;
	private MediaPlayer wordPlayer;
	private ImageView wordCollect;
	private TextView word;
	private TextView pron;
	private TextView def;
	private ImageView wordSpeaker;
	private TextView wordTip;
	private List<Word> wordList;
	/**
	 * Automatic word stepping flag, also saved under "isContiPlay" in ConfigManager; wordHandler
	 * and continuousWord read the saved value, not this field.
	 */
	private boolean isContiPlay;
	/**
	 * Index into wordList of the word on screen; showFormerWord and showNextWord keep it within
	 * 0..size-1.
	 */
	private int curWord = 0;
	/**
	 * Speaker state: 0 idle, 1 playing, 2 read-after prompt. The speaker click acts only in states
	 * 0 and 1.
	 */
	private int wordState = 0;
	/**
	 * Direction for automatic stepping: -1 previous, 1 next, 0 none. continuousWord does nothing
	 * for 0.
	 */
	private int autoStep = 1;
	private static final String FILLING_TITLE = "Fill in";
	private static final String JUDGE_TITLE = "True or false";
	/**
	 * Values of UseQuestion.type that choose the fill-in or the true/false layout; any other type
	 * switches neither layout.
	 */
	private static final int FILLING_TYPE = 1;
	private static final int JUDGE_TYPE = 2;

	private TextDetailOp textDetailOp;
	private ImageView showChineseImage;
	private RelativeLayout practiceTextLayout;
	private TextView startPractice;
	private boolean isShowChinese;
	private ImageView backButton;
	/**
	 * One-based paragraph index from subtitleSum.getParagraph. A result of 0 means no paragraph
	 * matched, and the text sync is skipped.
	 */
	private int currParagraph = 1;
	private int lastParegraph = 0;
	private VideoView videoView = null;
	private SubtitleSum subtitleSum; // 某一段的复合类
	private SubtitleSynView1 textCenter;
	/**
	 * Set by checkIsShowResult; when true, each question shown also shows its right answer.
	 */
	private boolean isShowRightAnswer;

	private ScrollView practiceScroll;
	private TextView pracTitle;
	private RelativeLayout fillingLayout;
	private ImageView quesPlay;
	private TextView fillingQues;
	private EditText userAnswerEdit;
	private RelativeLayout fillingRightAnswerLayout;
	private TextView fillingRightAnswer;
	private RelativeLayout judgeLayout;
	private TextView judgeQuesNum;
	private TextView judgeQues;
	private RelativeLayout trueAnswerLayout;
	private RelativeLayout falseAnswerLayout;
	private ImageView trueImage;
	private ImageView falseImage;
	private TextView trueAnswer;
	private TextView falseAnswer;
	private RelativeLayout judgeRightAnswerLayout;
	private TextView judgeRightAnswer;
	private Button formerQuesButton;
	private TextView quesNumText;
	private Button nextQuesButton;
	private Button submitButton;
	private RelativeLayout resultLayout;
	private RelativeLayout tipLayout;
	private Button yesButton;
	private Button noButton;
	private TextView totalNumText;
	private TextView rightNumText;
	private TextView useTimeText;
	private Button review;
	private Button backToBand;
	private List<UseQuestion> quesList = new ArrayList<UseQuestion>();

	private UseQuestionOp useQuesOp;
	private UsePassageOp usePassageOp;
	private UsePassage usePassage;

	/**
	 * Index of the question on screen; -1 means none yet, so the first nextQuestion moves it to 0.
	 */
	private int curQuesId = -1;

	private MediaPlayer quesPlayer;

	/**
	 * Last selected pager page, restored in onResume.
	 */
	private int curPage;

	/**
	 * Current mode: 0 practice, 1 review. It starts from isCompletion and becomes 1 after the
	 * review button.
	 */
	private int isPracticeOrReview = 0;

	/**
	 * Local media folder for this unit, built in onCreate. Word, question and passage audio are
	 * looked up here before falling back to a remote path.
	 */
	private String BASE_FOLDER;

	/**
	 * Only network errors do anything here: the waiting dialog closes and a toast asks the user to
	 * check the network. Every other callback is empty.
	 */
	private INetStateReceiver mNetStateReceiver = new INetStateReceiver() {

		@Override
		public void onStartSend(BaseHttpRequest request, int rspCookie,
				int totalLen) {
		}

		@Override
		public void onStartRecv(BaseHttpRequest request, int rspCookie,
				int totalLen) {
		}

		@Override
		public void onStartConnect(BaseHttpRequest request, int rspCookie) {
		}

		@Override
		public void onSendFinish(BaseHttpRequest request, int rspCookie) {
		}

		@Override
		public void onSend(BaseHttpRequest request, int rspCookie, int len) {
		}

		@Override
		public void onRecvFinish(BaseHttpRequest request, int rspCookie) {
		}

		@Override
		public void onRecv(BaseHttpRequest request, int rspCookie, int len) {
		}

		@Override
		public void onNetError(BaseHttpRequest request, int rspCookie,
				ErrorResponse errorInfo) {
			waitHandler.sendEmptyMessage(2);
			CustomToast.showToast(mContext, R.string.please_check_network, 1000);
		}

		@Override
		public void onConnected(BaseHttpRequest request, int rspCookie) {
		}

		@Override
		public void onCancel(BaseHttpRequest request, int rspCookie) {
		}
	};

	private CustomDialog waitDialog;

	/**
	 * Message 0 arrives after the questions load or after an upload. It resets curQuesId to -1 and
	 * calls nextQuestion, so question one is shown, then closes the dialog. Message 1 shows the
	 * dialog and message 2 dismisses it.
	 */
	public Handler waitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				curQuesId = -1;
				nextQuestion();
				waitDialog.dismiss();
				break;
			case 1:
				waitDialog.show();
				break;
			case 2:
				waitDialog.dismiss();
				break;
			}
		}
	};

	/**
	 * Layout ids are looked up first, then the three pages are built; init and getPracticeData run
	 * last because they need the views and subtitle data those steps create.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.passage);
		mContext = PassageActivity.this;
		waitDialog = new WaittingDialog().waittingDialog(mContext);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		CrashApplication.getInstance().addActivity(this);

		// Integer.valueOf throws NumberFormatException if the stored userId is missing or not
		// numeric.
		userId = Integer.valueOf(ConfigManager.Instance().loadString("userId"));
		bandId = ConfigManager.Instance().loadInt("bandId");
		unitId = ConfigManager.Instance().loadInt("unitId");
		diffcultyId = ConfigManager.Instance().loadInt("diffcultyId");
		pid = ConfigManager.Instance().loadInt("pid");
		// For example, band 4, difficulty 1 and unit 2 give VIDEO_ADDR + "/unit4_1_2/".
		BASE_FOLDER = Constant.VIDEO_ADDR + "/unit" + bandId + "_"
				+ diffcultyId + "_" + unitId + "/";
		isCompletion = Integer.valueOf(getIntent().getStringExtra(
				"isCompletion"));
		wordDialog = new WordDialog(mContext, R.style.MyDialogStyle);
		passageTitleTag = (TextView) findViewById(R.id.passage_title_tag);
		passageTitle = (TextView) findViewById(R.id.passage_title);
		useQuesOp = new UseQuestionOp(PassageActivity.this);
		usePassageOp = new UsePassageOp(PassageActivity.this);
		// The passage chosen on an earlier screen, shared through TextDataManager. Its number and
		// title fill the header, and playVideo and getPracticeResult use it.
		usePassage = TextDataManager.Instace().passageTemp;
		passageTitleTag.setText("Passage " + usePassage.number);
		passageTitle.setText(usePassage.title);
		remainTimeText = (TextView) findViewById(R.id.remain_time);

		backButton = (ImageView) findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Same rule as onBackPressed: while results are hidden the leave prompt opens;
				// once results show, playback stops and the activity finishes.
				if (!resultLayout.isShown()) {
					tipLayout.setVisibility(View.VISIBLE);
				} else {
					videoView.stopPlayback();
					finish();
				}
			}
		});

		personHome = (ImageView) findViewById(R.id.person_home);

		personHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();

				intent.setClass(mContext, PersonHomeActivity.class);
				startActivity(intent);
			}
		});

		tabLayout = (RelativeLayout) findViewById(R.id.tab_layout);
		wordTabLayout = (LinearLayout) findViewById(R.id.word_tab_layout);
		textTabLayout = (LinearLayout) findViewById(R.id.text_tab_layout);
		practiceTabLayout = (LinearLayout) findViewById(R.id.practice_tab_layout);
		wordButton = (TextView) findViewById(R.id.word_tab_text);
		textButton = (TextView) findViewById(R.id.text_tab_text);
		practiceButton = (TextView) findViewById(R.id.practice_tab_text);
		wordLine = (ImageView) findViewById(R.id.word_tab_line);
		textLine = (ImageView) findViewById(R.id.text_tab_line);
		practiceLine = (ImageView) findViewById(R.id.practice_tab_line);
		bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
		totalTime = (TextView) findViewById(R.id.total_time);
		curTime = (TextView) findViewById(R.id.cur_time);
		seekBar = (MySeekBar) findViewById(R.id.seek_bar);
		// Stops the parent from intercepting the drag, so moving the thumb does not swipe the
		// pager.
		seekBar.getParent().requestDisallowInterceptTouchEvent(true);
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {

			}

			@Override
			public void onProgressChanged(SeekBar seekbar, int progress,
					boolean fromUser) {
				// Only user drags seek; progress set by videoHandler arrives with fromUser false.
				// The position in ms is divided by 1000.0 so getParagraph gets seconds, for
				// example 61,500 ms becomes 61.5.
				if (fromUser) {
					videoView.seekTo(progress);
					currParagraph = subtitleSum.getParagraph(videoView
							.getCurrentPosition() / 1000.0);
					lastParegraph = currParagraph - 1;

					if (currParagraph != 0) {
						textCenter.snyParagraph(currParagraph);
					}

				}
			}
		});

		playImage = (ImageView) findViewById(R.id.play_image);

		playLayout = (RelativeLayout) findViewById(R.id.play_layout);
		playLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The flag is flipped first, so the icon shows the action the next tap will take.
				isPlay = !isPlay;
				if (isPlay) {
					playImage.setImageResource(R.drawable.stop_white);

					videoView.start();
				} else {
					playImage.setImageResource(R.drawable.play_white);

					videoView.pause();
				}

			}
		});
		inflater = getLayoutInflater();

		container = (MyViewPager) findViewById(R.id.mainBody);

		wordView = inflater.inflate(R.layout.word, null);
		textView = inflater.inflate(R.layout.text, null);
		practiceView = inflater.inflate(R.layout.practice, null);

		mList = new ArrayList<View>();
		mList.add(wordView);
		mList.add(textView);
		mList.add(practiceView);

		viewPagerAdapter = new ViewPagerAdapter(mList);

		wordTabLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// In review mode the word tab shows practiceTextLayout; in practice mode it hides
				// the bottom bar.
				if (isPracticeOrReview == 0) {
					bottomLayout.setVisibility(View.GONE);
				} else {
					practiceTextLayout.setVisibility(View.VISIBLE);
				}

				container.setCurrentItem(0);
			}
		});

		textTabLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text page shows the practice header in practice mode and the review layout
				// in review mode.
				if (isPracticeOrReview == 0) {
					bottomLayout.setVisibility(View.GONE);
					practiceTextLayout.setVisibility(View.VISIBLE);
				} else {
					practiceTextLayout.setVisibility(View.GONE);
					reviewTextLayout.setVisibility(View.VISIBLE);
				}
				container.setCurrentItem(1);
			}
		});

		practiceTabLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The bottom bar is shown only when the practice page is chosen through this tab.
				bottomLayout.setVisibility(View.VISIBLE);
				container.setCurrentItem(2);
			}
		});

		viewPagerAdapter.notifyDataSetChanged();
		container.setAdapter(viewPagerAdapter);
		// Page changes record curPage for onResume and repaint the tabs. The bottom bar is hidden
		// on every page in practice mode and shown on every page in review mode.
		container.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				curPage = position;
				setBackGround(position);
				if (isPracticeOrReview == 0) {
					bottomLayout.setVisibility(View.GONE);

				} else {
					bottomLayout.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// The player comes from the bound background service. controlVideo attaches its listeners
		// to this instance, and playVideo uses the service tag to tell whether this passage is
		// already loaded.
		videoView = BackgroundManager.bindService.getPlayer();

		// Order matters: these calls create wordList, subtitleSum, textCenter, the practice views
		// and the layouts that controlVideo, init, initTip and the handlers use.
		initWordView();
		initTextView();
		initPracticeView();

		controlVideo();
		init();
		initTip();
		// Runs last: the waiting dialog stays up until the question list arrives, and curQuesId
		// stays -1 until then.
		getPracticeData();

	}

	public void init() {
		// Registers the callback through which text selected in the passage view opens the
		// dictionary dialog.
		textCenter.setTpstcb(tp);

		isPracticeOrReview = isCompletion;
		setPracticeOrReview();
		container.setCurrentItem(0);
		setBackGround(0);
		// Starts the countdown; the first tick comes one second later.
		setRemainTime();
	}

	/**
	 * Values other than 0 and 1 leave every layout unchanged.
	 */
	public void setPracticeOrReview() {
		switch (isPracticeOrReview) {
		case 0: // practice模式
			tabLayout.setVisibility(View.GONE);
			reviewTextLayout.setVisibility(View.GONE);
			practiceTextLayout.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.GONE);
			// Swiping is turned off in practice mode, so pages change only through the buttons.
			container.isCanTouch = false;
			break;
		case 1: // review模式
			tabLayout.setVisibility(View.VISIBLE);
			reviewTextLayout.setVisibility(View.VISIBLE);
			practiceTextLayout.setVisibility(View.GONE);

			bottomLayout.setVisibility(View.VISIBLE);
			container.isCanTouch = true;
			break;
		}
	}

	public void initWordData() {
		wordOp = new WordOp(mContext);
		newWordOp = new NewWordOp(mContext);
		// Loads the words stored for this passage id; showWord reads this list by curWord index.
		wordList = wordOp.findData(pid);

		Log.v("initWordData", "pid=" + pid);
		Log.v("initWordData", "wordList.size()=" + wordList.size());

		for (int i = 0; i < wordList.size(); i++) {
			Log.v("wordList.get(i).word", "wordList.get(i).word="
					+ wordList.get(i).word);
		}
	}

	public void initTextData() {
		textDetailOp = new TextDetailOp(mContext);

		// Stores the sentences in TextDataManager, where setSubtitleSum combines them with the
		// passage into the subtitleSum read back below.
		TextDataManager.Instace().textDetailsTemp = textDetailOp.findData(pid);
		Log.v("initTextData", "pid=" + pid);

		for (int i = 0; i < TextDataManager.Instace().textDetailsTemp.size(); i++) {
			Log.v("initTextData",
					"TextDataManager.Instace().textDetailsTemp.get(i).sentenceCn="
							+ TextDataManager.Instace().textDetailsTemp.get(i).sentenceCn);
		}
		TextDataManager.Instace().setSubtitleSum(usePassage,
				TextDataManager.Instace().textDetailsTemp);
		subtitleSum = TextDataManager.Instace().subtitleSum;
	}

	public void getPracticeData() {

		waitHandler.sendEmptyMessage(1);

		// The third argument is 1 in practice mode and 0 in review mode. The response replaces
		// quesList entirely, and message 0 then shows question one and closes the dialog.
		ClientSession.Instace().asynGetResponse(
				new GetUseQuesRequest(userId, pid, 1 - isCompletion),
				new IResponseReceiver() {

					@Override
					public void onResponse(BaseHttpResponse response,
							BaseHttpRequest request, int rspCookie) {
						GetUseQuesResponse quesResponse = (GetUseQuesResponse) response;
						quesList = quesResponse.useQuestionList;

						waitHandler.sendEmptyMessage(0);

					}
				}, null, mNetStateReceiver);
	}

	public void initWordView() {
		Log.v("initWordView", "initWordView1");
		initWordData();
		Log.v("initWordView", "initWordView2");
		// One player is reused for every word; playWordVideo resets it before each new source, and
		// onPrepared starts it once asynchronous preparation ends.
		wordPlayer = new MediaPlayer();
		Log.v("initWordView", "initWordView3");
		wordPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		Log.v("initWordView", "initWordView4");

		wordPlayer.setOnPreparedListener(new OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				wordPlayer.start();
			}
		});
		Log.v("initWordView", "initWordView5");
		wordPlayer.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer arg0) {
				// On completion, message 0 at once switches the speaker to the read-after prompt.
				// Message 1, three seconds later, returns it to idle and, in auto mode, steps to
				// another word.
				wordHandler.sendEmptyMessage(0);
				wordHandler.sendEmptyMessageDelayed(1, 3000);
			}
		});
		Log.v("initWordView", "initWordView6");
		wordCollect = (ImageView) wordView.findViewById(R.id.collect_word);
		word = (TextView) wordView.findViewById(R.id.word);
		pron = (TextView) wordView.findViewById(R.id.pron);
		def = (TextView) wordView.findViewById(R.id.def);
		wordSpeaker = (ImageView) wordView.findViewById(R.id.word_play);
		wordTip = (TextView) wordView.findViewById(R.id.word_tip);
		formerWord = (Button) wordView.findViewById(R.id.former_word);
		nextWord = (Button) wordView.findViewById(R.id.next_word);
		continuousPlay = (Button) wordView.findViewById(R.id.continuous_play);
		nextPart = (Button) wordView.findViewById(R.id.next_part);
		wordNumText = (TextView) wordView.findViewById(R.id.word_num_text);
		Log.v("initWordView", "initWordView7");
		wordSpeaker.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicks in state 2, during the read-after pause, fall through and do nothing.
				switch (wordState) {
				case 0: // 播放读音
					if (wordList.get(curWord).audio != null) {
						// With auto mode saved, the click steps in the autoStep direction, which
						// plays the neighbouring word rather than the current one.
						if (!ConfigManager.Instance().loadBoolean("isContiPlay")) {
							playWordVideo();
						} else {
							continuousWord();
						}
					}
					break;
				case 1:
					wordPlayer.pause();
					wordSpeaker.setImageResource(R.drawable.word_play);
					wordTip.setText("原文朗读");
					wordState = 0;
					break;
				}
			}
		});
		Log.v("initWordView", "initWordView8");
		wordCollect.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The collected flag on the list entry was set by showWord from the local word
				// book, so a word already saved only shows a toast.
				Word tempWord = wordList.get(curWord);
				if (tempWord.isCollect) { // 已在单词本里
					CustomToast.showToast(mContext,
							"单词已加入单词本", 1000);
				} else {
					NewWord word = new NewWord();
					word.uid = userId;
					word.word = tempWord.word;
					word.audio = tempWord.audio;
					word.pron = tempWord.pron;
					word.def = tempWord.def;
					Log.v("word.uid", "word.uid=" + word.uid);
					Log.v("word.word", "word.word=" + word.word);
					Log.v("word.audio", "word.audio=" + word.audio);
					Log.v("word.pron", "word.pron=" + word.pron);
					Log.v("word.def", "word.def=" + word.def);

					// Marked only when the word was saved.
					if (saveNewWords(word)) {
						tempWord.isCollect = true;
						wordCollect.setImageResource(R.drawable.collected_word);
					}
				}
			}
		});

		Log.v("initWordView", "initWordView9");
		formerWord.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Log.e("isContiPlay", "isContiPlay");
				// In auto mode the direction is kept, so later automatic steps keep going
				// backwards; manual mode sets 0 so nothing steps on its own.
				if (isContiPlay) {
					autoStep = -1;
				} else {
					autoStep = 0;
				}
				showFormerWord();
			}
		});
		Log.v("initWordView", "initWordView10");
		nextWord.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Same rule as the previous button, but forwards.
				if (isContiPlay) {
					autoStep = 1;
				} else {
					autoStep = 0;
				}
				showNextWord();
			}
		});

		Log.v("initWordView", "initWordView11");
		continuousPlay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flips the mode, saves it for the handlers and later sessions, and relabels the
				// button.
				isContiPlay = !isContiPlay;
				ConfigManager.Instance().putBoolean("isContiPlay", isContiPlay);
				setContinuousPlay();
			}
		});

		Log.v("initWordView", "initWordView12");
		nextPart.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Moves to the text page with the header that fits the current mode, like the text
				// tab does.
				if (isPracticeOrReview == 0) {
					bottomLayout.setVisibility(View.GONE);
					practiceTextLayout.setVisibility(View.VISIBLE);
				} else {
					practiceTextLayout.setVisibility(View.GONE);
					reviewTextLayout.setVisibility(View.VISIBLE);
				}
				container.setCurrentItem(1);
			}
		});

		Log.v("initWordView", "initWordView13");
		// The saved mode is restored before the first word is shown, so the button label is right
		// from the start.
		isContiPlay = ConfigManager.Instance().loadBoolean("isContiPlay");
		Log.v("initWordView", "initWordView14");
		setContinuousPlay();
		Log.v("initWordView", "initWordView15");
		showWord();
		Log.v("initWordView", "initWordView16");

	}

	/**
	 * The label names the mode a tap would switch to: the manual label while auto is on, the auto
	 * label while it is off.
	 */
	public void setContinuousPlay() {
		if (isContiPlay) {
			continuousPlay.setText("手动播放");
		} else {
			continuousPlay.setText("自动播放");
		}
	}

	public void showFormerWord() {
		// At index 0 only a toast shows, so backward auto stepping stops at the first word.
		if (curWord == 0) {
			CustomToast.showToast(mContext, "已是第一个单词", 1000);

		} else if (curWord > 0) {
			curWord--;
			showWord();
			playWordVideo();
		}
	}

	public void showNextWord() {
		Log.e("showNextWord", curWord + "dasdasdad");
		Log.e("showNextWord", wordList.size() + "*****");
		// At the last index nothing happens, so forward auto stepping stops at the last word.
		if (curWord < wordList.size() - 1) {
			curWord++;
			showWord();
			playWordVideo();
		}
	}

	private final void showWord() {
		Log.v("showWord", "showWord1");
		// Shows the next button unless curWord is the last index; the check below then swaps it
		// for the next-part button at the last word.
		if (curWord != wordList.size() - 1) {
			nextWord.setVisibility(View.VISIBLE);
			nextPart.setVisibility(View.GONE);
		}

		Log.v("showWord", "showWord2");
		if (curWord == wordList.size() - 1) {
			nextWord.setVisibility(View.GONE);
			nextPart.setVisibility(View.VISIBLE);
		}

		Log.v("showWord", "showWord3");
		Log.v("showWord", "curWord=" + curWord);
		if (wordList.get(curWord) != null) {
			Log.v("不为空", "不为空");
			Log.v("wordList.get(curWord).number",
					"wordList.get(curWord).number="
							+ wordList.get(curWord).number);
		} else {
			Log.v("空", "空");
			Log.v("wordList.get(curWord).number",
					"wordList.get(curWord).number="
							+ wordList.get(curWord).number);
		}
		Word tempWord = wordList.get(curWord);
		Log.v("showWord", "showWord4");
		word.setText(tempWord.word.trim());
		// The pronunciation may hold HTML markup and is rendered with Html.fromHtml; when it is
		// null, the pronunciation view is left unchanged.
		if (tempWord.pron != null) {
			pron.setText(Html.fromHtml(tempWord.pron.trim()));
		}

		Log.v("showWord", "showWord5");
		def.setText(tempWord.def.trim());
		Log.v("showWord", "showWord6");
		// One-based counter; for example, index 2 of 10 words shows "3/10".
		wordNumText.setText(curWord + 1 + "/" + wordList.size());
		Log.v("showWord", "showWord7");
		// The collected state is read again from the local word book each time a word is shown,
		// and the list entry and star icon follow it.
		if (newWordOp.isExistData(userId, tempWord.word)) {
			Log.v("showWord", "showWord8");
			tempWord.isCollect = true;
			wordCollect.setImageResource(R.drawable.collected_word);
		} else {
			Log.v("showWord", "showWord9");
			tempWord.isCollect = false;
			wordCollect.setImageResource(R.drawable.collect_word);
		}

		Log.v("showWord", "showWord10");

	}

	/**
	 * Sets state 1 before preparing so the next speaker click pauses. The file name is the fourth
	 * "/"-separated part of the audio path; "a/b/c/w.mp3" gives "w.mp3" in BASE_FOLDER. If that
	 * file is missing, the whole relative path is appended to the remote base.
	 */
	public void playWordVideo() {
		try {
			wordSpeaker.setImageResource(R.drawable.word_stop);
			wordPlayer.reset();
			wordState = 1;

			String wordUrl = BASE_FOLDER+wordList.get(curWord).audio.split("/")[3];
			Log.v("音频播放Url", wordUrl);
			File file = new File(wordUrl);
			if (!file.exists()) {
				wordUrl = "http://static.media-host.example/band/"+wordList.get(curWord).audio;
			}
			Log.e("word", wordUrl);
			// prepareAsync returns at once; playback begins in the onPrepared listener set in
			// initWordView.
			wordPlayer.setDataSource(wordUrl);
			wordPlayer.prepareAsync();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// Nothing plays, so the speaker goes back to its idle state.
			wordSpeaker.setImageResource(R.drawable.word_play);
			wordState = 0;
		}
	}

	/**
	 * Runs the word-audio steps on the main thread: 0 shows the read-after prompt, 1 returns to
	 * idle, 2 performs one automatic step.
	 */
	Handler wordHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				wordSpeaker.setImageResource(R.drawable.word_read);
				wordTip.setText("请跟读");
				wordState = 2;
				break;
			case 1:
				wordSpeaker.setImageResource(R.drawable.word_play);
				wordTip.setText("原文朗读");
				wordState = 0;
				// The saved flag decides whether to move on, so turning auto mode off during the
				// three-second pause stops the chain.
				if (ConfigManager.Instance().loadBoolean("isContiPlay")) {
					wordHandler.sendEmptyMessage(2);
				}
				break;
			case 2:
				continuousWord();
				break;
			}
		}
	};

	/**
	 * Does nothing when auto mode is off or autoStep is 0. Each step plays a word whose completion
	 * schedules the next step, so the chain ends at the first or last word.
	 */
	public void continuousWord() {
		if (ConfigManager.Instance().loadBoolean("isContiPlay")) {
			switch (autoStep) {
			case -1:
				showFormerWord();
				break;
			case 1:
				showNextWord();
				break;
			}
		}
	}

	/**
	 * Returns true only after a local save succeeds; the caller marks the word as collected only
	 * then. Without a login it opens the login screen and returns false, and an exception during
	 * the save also returns false.
	 */
	private boolean saveNewWords(NewWord wordTemp) {
		if (!AccountManager.Instace(PassageActivity.this).checkUserLogin()) {
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			mContext.startActivity(intent);
		} else {
			try {
				newWordOp.saveData(wordTemp);
				CustomToast.showToast(mContext, "成功加入单词本", 1000);
				addWordToServer(wordTemp.word);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Fire-and-forget: the response is ignored and no network-state receiver is passed, so a
	 * failed upload goes unnoticed here.
	 */
	public void addWordToServer(String wordTemp) {
		ClientSession.Instace().asynGetResponse(
				new WordUpdateRequest(AccountManager
						.Instace(PassageActivity.this).userId, "insert",
						wordTemp), new IResponseReceiver() {

					@Override
					public void onResponse(BaseHttpResponse response,
							BaseHttpRequest request, int rspCookie) {

					}
				}, null, null);
	}

	/**
	 * initTextData has to run first, because textCenter receives the subtitleSum it builds.
	 */
	public void initTextView() {
		initTextData();
		showChineseImage = (ImageView) textView
				.findViewById(R.id.is_show_chinese);

		reviewTextLayout = (RelativeLayout) textView
				.findViewById(R.id.review_text_layout);
		textCenter = (SubtitleSynView1) textView.findViewById(R.id.text_center);

		textCenter.setSubtitleSum(subtitleSum);

		showChineseImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Toggles the setting, saves it, then swaps the subtitle language and the icon.
				isShowChinese = !isShowChinese;

				ConfigManager.Instance()
						.putBoolean("isShowChinese", isShowChinese);

				setShowChineseButton();
				setShowChineseImage();

			}
		});

		practiceTextLayout = (RelativeLayout) textView
				.findViewById(R.id.practice_text_layout);
		textTitle = (TextView) textView.findViewById(R.id.title);
		pracPlayImage = (ImageView) textView.findViewById(R.id.prac_play_image);
		pracSeekBar = (MySeekBar) textView.findViewById(R.id.seek_bar);
		pracCurTime = (TextView) textView.findViewById(R.id.prac_cur_time);
		pracTotalTime = (TextView) textView.findViewById(R.id.prac_total_time);
		startPractice = (TextView) textView.findViewById(R.id.start_practice);
		// Sets curPage here as well, so onResume returns to the practice page.
		startPractice.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Log.e("startPractice", "startPractice");
				curPage = 2;
				container.setCurrentItem(2);
				bottomLayout.setVisibility(View.VISIBLE);
			}
		});
		textTitle.setText(usePassage.title);
		pracPlayImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Shares isPlay with the bottom play button, so both controls agree on whether
				// playback is running.
				isPlay = !isPlay;
				if (isPlay) {
					pracPlayImage.setImageResource(R.drawable.stop_green);

					videoView.start();
				} else {
					pracPlayImage.setImageResource(R.drawable.play_gray);
					videoView.pause();
				}
			}
		});

		pracSeekBar.getParent().requestDisallowInterceptTouchEvent(true);
		pracSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {

			}

			@Override
			public void onProgressChanged(SeekBar seekbar, int progress,
					boolean fromUser) {
				// Same seeking and paragraph sync as the bottom seek bar, applied to the text
				// page's bar.
				if (fromUser) {
					videoView.seekTo(progress);
					currParagraph = subtitleSum.getParagraph(videoView
							.getCurrentPosition() / 1000.0);
					lastParegraph = currParagraph - 1;

					if (currParagraph != 0) {
						textCenter.snyParagraph(currParagraph);
					}

				}
			}
		});

		// The saved language choice is restored, and only the icon is set here; onResume applies
		// the language itself.
		isShowChinese = ConfigManager.Instance().loadBoolean("isShowChinese");

		setShowChineseImage();

	}

	public void setShowChineseImage() {
		if (isShowChinese) {
			showChineseImage.setImageResource(R.drawable.show_chinese);
		} else {
			showChineseImage.setImageResource(R.drawable.unshow_chinese);
		}
	}

	/**
	 * changeLanguage gets the opposite of isShowChinese, the same mapping RefreshData uses, and
	 * the subtitle view is redrawn.
	 */
	private void setShowChineseButton() {
		if (isShowChinese) {
			TextDataManager.Instace().changeLanguage(false);
			textCenter.updateSubtitleView();
		} else {
			TextDataManager.Instace().changeLanguage(true);
			textCenter.updateSubtitleView();
		}
	}

	/**
	 * finish forces the path to be reloaded even when this passage is already loaded in the
	 * service; onResume passes false so playback that is already running continues.
	 */
	public void playVideo(boolean finish) {
		String url = BASE_FOLDER+usePassage.audio.split("/")[3];
		
		File file = new File(url);
		if(!file.exists()){
			url = "http://static.media-host.example/band/"+usePassage.audio;
		}
		
		Log.e("passage", url);
		int netType = new NetWorkState(mContext).getAPNType();

		// A downloaded copy of the passage audio, named by passage id; when present it is used
		// instead of streaming, and the buffer bars are filled completely.
		String pathString = Constant.TEMP_TEXT_PATH + usePassage.pid + ".zip"; // 原文路径
		Log.v("原文音频存放路径pathString", "pathString=" + pathString);
		Log.v("原文音频存放路径url", "url=" + url);

		File fileTemp = new File(pathString);

		if (BackgroundManager.bindService.getTag() == pid) { // 正在进行播放，不需重新初始化
			if (fileTemp.exists()) {
				seekBar.setSecondaryProgress(seekBar.getMax());
				pracSeekBar.setSecondaryProgress(pracSeekBar.getMax());
				if (finish) {
					videoView.setVideoPath(pathString);
				}
			} else {
				// Without the local copy, the stream is reloaded only when forced or when playback
				// has not moved from position 0.
				if (finish || videoView.getCurrentPosition() == 0) {
					videoView.setVideoPath(url);
				}
			}
		} else {
			// The tag is set before loading, so later calls for this pid take the branch above.
			// Network type 0 only shows a toast and sets no path; types 1 and 2 stream, and type 1
			// first warns about data use.
			BackgroundManager.bindService.setTag(pid);
			if (fileTemp.exists()) {
				seekBar.setSecondaryProgress(seekBar.getMax());
				pracSeekBar.setSecondaryProgress(pracSeekBar.getMax());
				videoView.setVideoPath(pathString);
			} else {
				if (netType == 0) { // 无法连接
					CustomToast.showToast(mContext, R.string.study_info4, 1000);
				} else if (netType == 1) { // 流量
					CustomToast.showToast(mContext, R.string.study_info2, 2000);
					videoView.setVideoPath(url);
					// Buffer bars start empty and are filled by BUFFER_CHANGED messages.
					seekBar.setSecondaryProgress(0);
					pracSeekBar.setSecondaryProgress(0);
				} else if (netType == 2) { // 空闲
					videoView.setVideoPath(url);
					seekBar.setSecondaryProgress(0);
					pracSeekBar.setSecondaryProgress(0);
				}
			}
		}
	}

	public void controlVideo() {

		// Once prepared, the seek bar maximum is set from the duration and the progress loop
		// starts.
		videoView.setOnPreparedListener(new OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer arg0) {
				setSeekbar();

				videoHandler.sendEmptyMessage(PROGRESS_CHANGED);
			}
		});

		videoView.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {

			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				// Forwards the buffering percentage to the main-thread handler through arg1.
				android.os.Message msg = android.os.Message.obtain();
				msg.arg1 = percent;
				msg.what = BUFFER_CHANGED;
				videoHandler.sendMessage(msg);
			}
		});

		videoView.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer arg0) {
				// At the end of playback both play icons reset, and the start-practice button
				// appears.
				pracPlayImage.setImageResource(R.drawable.play_gray);
				playImage.setImageResource(R.drawable.play_gray);
				startPractice.setVisibility(View.VISIBLE);
			}
		});
	}

	Handler videoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case PROGRESS_CHANGED:

				// The position in ms also becomes the seek bar progress. For example, 125,000 ms
				// gives 125 s and "02:05"; minutes wrap at 60, so 3,700 s shows "01:40".
				int i = videoView.getCurrentPosition();
				seekBar.setProgress(i);
				pracSeekBar.setProgress(i);

				i /= 1000;
				int minute = i / 60;
				int second = i % 60;
				minute %= 60;
				curTime.setText(String.format("%02d:%02d", minute, second));
				pracCurTime.setText(String.format("%02d:%02d", minute, second));

				try {
					// While playing, the text follows the current paragraph; while paused, the
					// highlight is cleared and the play icon restored.
					if (videoView.isPlaying()) {

						currParagraph = subtitleSum.getParagraph(videoView
								.getCurrentPosition() / 1000.0);

						if (currParagraph != 0) {

							textCenter.snyParagraph(currParagraph);
						}
						playImage.setImageResource(R.drawable.stop_white);

					} else {

						if (textCenter != null) {
							playImage.setImageResource(R.drawable.play_white);
							textCenter.unsnyParagraph();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// In finally, so the progress loop keeps polling every 3 seconds even when a
					// paragraph lookup throws; a tick sent meanwhile is dropped, so one loop runs.
					removeMessages(PROGRESS_CHANGED);
					sendEmptyMessageDelayed(PROGRESS_CHANGED, 3 * 1000);
				}

				break;
			case BUFFER_CHANGED:

				// Both bars are scaled by pracSeekBar's maximum, which setSeekbar sets to the same
				// duration as seekBar; for example, 40 percent of 200,000 gives 80,000.
				seekBar.setSecondaryProgress(msg.arg1
						* pracSeekBar.getMax() / 100);
				pracSeekBar.setSecondaryProgress(msg.arg1
						* pracSeekBar.getMax() / 100);
				break;
			}
		}
	};

	public void pauseVideoView() {
		videoView.pause();
	}

	/**
	 * Reloads subtitleSum from TextDataManager, returns to paragraph 1 and reapplies the saved
	 * language before handing the data to the text view.
	 */
	private void RefreshData() {
		subtitleSum = TextDataManager.Instace().subtitleSum;
		currParagraph = 1;
		TextDataManager.Instace()
				.changeLanguage(
						!ConfigManager.Instance().loadBoolean("isShowChinese"));
		textCenter.setSubtitleSum(subtitleSum);
	}

	/**
	 * Receives text selected in the passage view and passes it to the dictionary dialog.
	 */
	private TextPageSelectTextCallBack tp = new TextPageSelectTextCallBack() {

		@Override
		public void selectTextEvent(String selectText) {
			// Any open lookup is closed first. matches requires the whole selection to be ASCII
			// letters, so "river" opens a lookup and "river," shows a toast.
			wordDialog.dismiss();
			if (selectText.matches("^[a-zA-Z]*")) {
				wordDialog.searchWord(selectText);
				wordDialog.show();
			} else {
				CustomToast.showToast(mContext,
						R.string.play_please_take_the_word, 1000);
			}
		}

		@Override
		public void selectParagraph(int paragraph) {

		}
	};

	public void initPracticeView() {
		Log.e("quesPlayer", "quesPlayer");
		// A separate player for question audio, started from onPrepared after the asynchronous
		// preparation in olc.
		quesPlayer = new MediaPlayer();
		quesPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

		quesPlayer.setOnPreparedListener(new OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				quesPlayer.start();
			}
		});

		practiceScroll = (ScrollView) practiceView
				.findViewById(R.id.practice_scroll);
		pracTitle = (TextView) practiceView.findViewById(R.id.prac_title);

		fillingLayout = (RelativeLayout) practiceView
				.findViewById(R.id.filling_layout);
		quesPlay = (ImageView) practiceView.findViewById(R.id.ques_play);
		fillingQues = (TextView) practiceView
				.findViewById(R.id.filling_question);
		userAnswerEdit = (EditText) practiceView.findViewById(R.id.user_answer);
		fillingRightAnswerLayout = (RelativeLayout) practiceView
				.findViewById(R.id.filling_right_answer_layout);
		fillingRightAnswer = (TextView) practiceView
				.findViewById(R.id.filling_right_answer);
		Log.e("judgeLayout", "judgeLayout");
		judgeLayout = (RelativeLayout) practiceView
				.findViewById(R.id.judge_layout);
		judgeQuesNum = (TextView) practiceView.findViewById(R.id.judge_ques_num);
		judgeQues = (TextView) practiceView.findViewById(R.id.judge_question);

		trueAnswerLayout = (RelativeLayout) practiceView
				.findViewById(R.id.true_answer_layout);
		falseAnswerLayout = (RelativeLayout) practiceView
				.findViewById(R.id.false_answer_layout);
		trueImage = (ImageView) practiceView.findViewById(R.id.true_image);
		falseImage = (ImageView) practiceView.findViewById(R.id.false_image);
		trueAnswer = (TextView) practiceView.findViewById(R.id.true_answer);
		falseAnswer = (TextView) practiceView.findViewById(R.id.false_answer);
		judgeRightAnswerLayout = (RelativeLayout) practiceView
				.findViewById(R.id.judge_right_answer_layout);
		judgeRightAnswer = (TextView) practiceView
				.findViewById(R.id.judge_right_answer);
		formerQuesButton = (Button) practiceView
				.findViewById(R.id.former_question);
		nextQuesButton = (Button) practiceView.findViewById(R.id.next_question);
		submitButton = (Button) practiceView.findViewById(R.id.submit);
		quesNumText = (TextView) practiceView.findViewById(R.id.ques_num_text);

		Log.e("resultLayout", "resultLayout");
		resultLayout = (RelativeLayout) practiceView
				.findViewById(R.id.result_layout);
		totalNumText = (TextView) practiceView.findViewById(R.id.total_num);
		rightNumText = (TextView) practiceView.findViewById(R.id.right_num);
		useTimeText = (TextView) practiceView.findViewById(R.id.use_time);
		review = (Button) practiceView.findViewById(R.id.review);
		backToBand = (Button) practiceView.findViewById(R.id.back_to_band);

		Log.e("userAnswerEdit", "userAnswerEdit");
		// While the answer box has focus, the review text layout is hidden, giving the keyboard
		// room; it comes back when focus leaves.
		userAnswerEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (userAnswerEdit.hasFocus()) {
					reviewTextLayout.setVisibility(View.GONE);
				} else {
					reviewTextLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		Log.e("quesPlay", "quesPlay");
		// All practice buttons share one listener, which switches on the view id.
		quesPlay.setOnClickListener(olc);
		trueAnswerLayout.setOnClickListener(olc);
		falseAnswerLayout.setOnClickListener(olc);
		formerQuesButton.setOnClickListener(olc);
		nextQuesButton.setOnClickListener(olc);
		submitButton.setOnClickListener(olc);
		review.setOnClickListener(olc);
		backToBand.setOnClickListener(olc);

		// Runs after the right-answer layouts are found, because it sets their visibility.
		checkIsShowResult();

	}

	private String publishTime;

	/**
	 * Sets isShowRightAnswer and both right-answer layouts once during setup; updateQuestionThread
	 * reads the flag for each question shown.
	 */
	public void checkIsShowResult() {

		publishTime = ConfigManager.Instance().loadString("publishTime");

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = df.format(new Date());
		// Both sides are "yyyy-MM-dd HH:mm:ss" strings, so compareTo orders them by time; answers
		// stay hidden until publishTime has passed or when it is missing or blank.
		if (publishTime == null || publishTime.trim().equals("")
				|| publishTime.compareTo(date) > 0) {
			fillingRightAnswerLayout.setVisibility(View.GONE);
			judgeRightAnswerLayout.setVisibility(View.GONE);
			isShowRightAnswer = false;
		} else {
			fillingRightAnswerLayout.setVisibility(View.VISIBLE);
			judgeRightAnswerLayout.setVisibility(View.VISIBLE);
			isShowRightAnswer = true;
		}
	}

	/**
	 * Dispatches practice-page clicks by view id; each answer branch writes into the UseQuestion
	 * at curQuesId.
	 */
	OnClickListener olc = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ques_play:
				// Uses the same local-then-remote path rule as playWordVideo; a question without
				// audio does nothing.
				if (quesList.get(curQuesId).audio != null) {
					try {
						quesPlayer.reset();
						
						String quesUrl = BASE_FOLDER+quesList.get(curQuesId).audio.split("/")[3];
						File file = new File(quesUrl);
						if(!file.exists()){
							quesUrl = "http://static.media-host.example/band/"+quesList.get(curQuesId).audio;
						}
						Log.e("question",quesUrl);
						quesPlayer.setDataSource(quesUrl);
						quesPlayer.prepareAsync();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
			// Highlights true, clears false and records "T"; the false branch mirrors this with
			// "F".
			case R.id.true_answer_layout:
				trueImage.setImageResource(R.drawable.right_answer);
				trueAnswer.setTextColor(getResources().getColor(
						R.color.right_answer));
				trueAnswerLayout
						.setBackgroundResource(R.color.right_answer);
				falseImage.setImageResource(R.drawable.unselect_answer);
				falseAnswer.setTextColor(getResources().getColor(
						R.color.unselect_answer));
				falseAnswerLayout
						.setBackgroundResource(R.color.unselect_answer);
				quesList.get(curQuesId).userAnswer = "T";
				Log.e("quesList", "quesList");
				break;
			case R.id.false_answer_layout:
				falseImage.setImageResource(R.drawable.right_answer);
				falseAnswer.setTextColor(getResources().getColor(
						R.color.right_answer));
				falseAnswerLayout
						.setBackgroundResource(R.color.right_answer);
				trueImage.setImageResource(R.drawable.unselect_answer);
				trueAnswer.setTextColor(getResources().getColor(
						R.color.unselect_answer));
				trueAnswerLayout
						.setBackgroundResource(R.color.unselect_answer);
				quesList.get(curQuesId).userAnswer = "F";
				break;
			case R.id.former_question:
				formerQuestion();
				break;
			case R.id.next_question:
				nextQuestion();
				break;
			case R.id.submit:
				// isStopTime stops the countdown from rescheduling. saveFillingRecord runs before
				// scoring so the answer still in the edit box counts.
				isStopTime = true;
				videoView.stopPlayback();
				saveFillingRecord();
				getPracticeResult();
				uploadPracticeResult();
				setResultView();
				break;
			case R.id.review:
				// Switches to review mode: results are hidden and paging is enabled again; the
				// questions restart at question one and the word list at 0.
				isPracticeOrReview = 1;
				container.setCurrentItem(0);
				practiceScroll.setVisibility(View.VISIBLE);
				resultLayout.setVisibility(View.GONE);
				setPracticeOrReview();
				curQuesId = -1;
				nextQuestion();
				curWord = 0;
				showWord();
				break;
			case R.id.back_to_band:
				finish();
				break;
			}
		}
	};

	/**
	 * Scores quesList, saves the answers and the passage result locally, and sets the fields that
	 * the upload and result page use. Example: 6 right gives correctRate 0.75, and 300 seconds
	 * left gives useTime 600.
	 */
	public void getPracticeResult() {
		rightNum = 0;
		// The total is fixed at QUES_NUM (8) rather than quesList.size(); the rate below divides by
		// 8 even if fewer questions were loaded.
		totalNum = UseQuestionOp.QUES_NUM;
		userAnswer = "";
		for (UseQuestion tempQuestion : quesList) {
			// Each question is stamped with the user and passage ids before it is saved.
			tempQuestion.uid = userId;
			tempQuestion.pid = pid;
			Log.e("tempQuestion.userAnswer",tempQuestion.userAnswer);
			Log.e("tempQuestion.rightAnswer",tempQuestion.rightAnswer);
			// Joined with a trailing comma that the substring below removes; "T", "F", "river"
			// gives "T,F,river".
			userAnswer = userAnswer + tempQuestion.userAnswer + ",";
			// Exact, case-sensitive comparison with no trimming, so "River" against "river" counts
			// as wrong.
			if (tempQuestion.rightAnswer
					.equals(tempQuestion.userAnswer)) {
				rightNum++;
			}
		}
		userAnswer = userAnswer.substring(0, userAnswer.length() - 1);
		correctRate = rightNum / Double.valueOf(totalNum);
		useTime = TOTAL_TIME - remainTime;

		// The rows are inserted first (saveData keeps existing ones), so the updates below have
		// rows to change.
		useQuesOp.saveData(quesList);
		useQuesOp.updateData(quesList);

		// Carries the results written by updateData; usePassage is inserted first so there is a
		// row to update.
		UsePassage tempPassage = new UsePassage();
		tempPassage.uid = userId;
		tempPassage.pid = pid;
		tempPassage.useTime = useTime;
		tempPassage.correctRate = (rightNum / Double
				.valueOf(totalNum));
		tempPassage.isCompletion = 1;

		usePassage.uid = userId;
		usePassageOp.saveData(java.util.Collections.singletonList(usePassage));
		usePassageOp.updateData(tempPassage);
	}

	/**
	 * Only practice mode uploads; review submissions are stored locally only.
	 */
	public void uploadPracticeResult() {
		if (isPracticeOrReview == 0) {
			uploadToResultServer();
		}
	}

	/**
	 * A result of "1" counts as success. Message 0 then resets to question one and closes the
	 * dialog.
	 */
	public void uploadToResultServer() {
		ClientSession.Instace().asynGetResponse(
				new UpdateUseQuesRequest(userId, bandId, unitId, pid,
						diffcultyId, correctRate, userAnswer, useTime),
				new IResponseReceiver() {

					@Override
					public void onResponse(BaseHttpResponse response,
							BaseHttpRequest request, int rspCookie) {
						UpdateUseQuesResponse quesResponse = (UpdateUseQuesResponse) response;
						Log.e("quesResponse",
								quesResponse.result + "********");

						if (quesResponse.result.equals("1")) {
							CustomToast.showToast(mContext, "答案上传成功！",
									2000);
						} else {
							CustomToast.showToast(mContext, "答案上传失败！",
									2000);
						}
						waitHandler.sendEmptyMessage(0);

					}
				}, null, mNetStateReceiver);
	}

	/**
	 * Sends the same request and handles the response the same way as uploadToResultServer.
	 */
	public void uploadResultToEcollege() {
		ClientSession
				.Instace()
				.asynGetResponse(
						new UpdateUseQuesRequest(userId, bandId, unitId, pid,
								diffcultyId, correctRate, userAnswer, useTime),
						new IResponseReceiver() {

							@Override
							public void onResponse(BaseHttpResponse response,
									BaseHttpRequest request, int rspCookie) {
								UpdateUseQuesResponse quesResponse = (UpdateUseQuesResponse) response;
								Log.e("quesResponse", quesResponse.result
										+ "********");

								if (quesResponse.result.equals("1")) {
									CustomToast.showToast(mContext,
											"答案上传成功！", 2000);
								} else {
									CustomToast.showToast(mContext,
											"答案上传失败！", 2000);
								}
								waitHandler.sendEmptyMessage(0);
							}
						}, null, mNetStateReceiver);
	}

	/**
	 * Hides the questions, shows the result page and fills in the totals from getPracticeResult,
	 * so it must run after that method.
	 */
	public void setResultView() {
		practiceScroll.setVisibility(View.GONE);
		resultLayout.setVisibility(View.VISIBLE);
		container.setCurrentItem(2);
		totalNumText.setText("共" + totalNum + "题");
		rightNumText.setText("答对" + rightNum + "题");
		useTimeText.setText("学习时间：" + transformUseTime(useTime));
		Log.e("useTimeText","useTimeText");
	}

	/**
	 * Minutes and seconds without padding; for example, 605 gives "10分5秒".
	 */
	public String transformUseTime(int useTime) {
		String result = "";

		result = result + useTime / 60 + "分";
		result = result + useTime % 60 + "秒";
		return result;
	}

	/**
	 * Keeps the typed answer before moving back; at -1, before any question loads, nothing
	 * happens.
	 */
	public void formerQuestion() {
		if (curQuesId >= 0) {
			saveFillingRecord();
			curQuesId--;

			if (curQuesId < 0) {
				// Stays on question one, which is still shown.
				curQuesId = 0;
				CustomToast.showToast(mContext, "已是第一题",
						1000);
			} else {
				// Leaving index 7 for 6 means leaving the last question, so the next button
				// replaces submit again.
				if (curQuesId == 6) {
					nextQuesButton.setVisibility(View.VISIBLE);
					submitButton.setVisibility(View.GONE);
				}
				// run is called directly, so the question is redrawn synchronously on the calling
				// thread.
				updateQuestionThread.run();
			}
		}
	}

	/**
	 * Indexes stop at 7, the eighth question, where submit replaces the next button; at 7 the call
	 * does nothing.
	 */
	public void nextQuestion() {
		if (curQuesId < 7) {
			saveFillingRecord();
			curQuesId++;

			if (curQuesId == 7) {
				nextQuesButton.setVisibility(View.GONE);
				submitButton.setVisibility(View.VISIBLE);
			} else {
				nextQuesButton.setVisibility(View.VISIBLE);
				submitButton.setVisibility(View.GONE);
			}
			Log.e("curQuesId", curQuesId + "********");
			Log.e("quesList", quesList.size() + "********");
			updateQuestionThread.run();
		}
	}

	/**
	 * Shows the layout for the question's type, fills in its text and restores the saved answer,
	 * then adds the right answer when allowed.
	 */
	Runnable updateQuestionThread = new Runnable() {

		@Override
		public void run() {
			Log.e("useQuestion", "useQuestion");
			UseQuestion useQuestion = quesList.get(curQuesId);
			Log.e("switch", "switch");
			switch (useQuestion.type) {
			case FILLING_TYPE:
				Log.e("fillingLayout", "fillingLayout");
				fillingLayout.setVisibility(View.VISIBLE);
				Log.e("judgeLayout", "judgeLayout");
				judgeLayout.setVisibility(View.GONE);
				Log.e("showFillingQuestion", "showFillingQuestion");
				showFillingQuestion(useQuestion);
				Log.e("setFillingRecord", "setFillingRecord");
				setFillingRecord(useQuestion);
				Log.e("setFillingRecord", "setFillingRecord");
				break;
			case JUDGE_TYPE:
				fillingLayout.setVisibility(View.GONE);
				judgeLayout.setVisibility(View.VISIBLE);
				showJudgeQuestion(useQuestion);
				setJudgeRecord(useQuestion);
				break;
			}
			Log.e("isShowRightAnswer", "isShowRightAnswer");
			if (isShowRightAnswer) {
				setRightAnswer(useQuestion);
			}
		}
	};

	public void showFillingQuestion(UseQuestion useQuestion) {
		pracTitle.setText(FILLING_TITLE);
		fillingQues.setText(useQuestion.number + "." + useQuestion.question);
		quesNumText.setText(useQuestion.number + "/" + UseQuestionOp.QUES_NUM);
	}

	/**
	 * Clears both choices first; setJudgeRecord then highlights the saved one.
	 */
	public void showJudgeQuestion(UseQuestion useQuestion) {
		pracTitle.setText(JUDGE_TITLE);
		judgeQuesNum.setText(useQuestion.number+"");
		judgeQues.setText(useQuestion.question);
		trueImage.setImageResource(R.drawable.unselect_answer);
		trueAnswer.setTextColor(getResources().getColor(
				R.color.unselect_answer));
		trueAnswerLayout.setBackgroundResource(R.color.unselect_answer);
		falseImage.setImageResource(R.drawable.unselect_answer);
		falseAnswer.setTextColor(falseAnswer.getResources().getColor(
				R.color.unselect_answer));
		falseAnswerLayout.setBackgroundResource(R.color.unselect_answer);
		quesNumText.setText(useQuestion.number + "/" + UseQuestionOp.QUES_NUM);
	}

	/**
	 * Only fill-in answers are read from the edit box; true/false answers are written directly by
	 * the click branches in olc.
	 */
	public void saveFillingRecord() {
		if (curQuesId > -1) {
			UseQuestion tempQuestion = quesList.get(curQuesId);
			if (tempQuestion.type == FILLING_TYPE) {
				tempQuestion.userAnswer = userAnswerEdit
						.getText().toString();
			}
		}
	}

	public void setFillingRecord(UseQuestion useQuestion) {
		// Null, blank, or the text "null" all show an empty box.
		if (useQuestion.userAnswer != null&&!useQuestion.userAnswer.trim().equals("")&&!useQuestion.userAnswer.trim().equals("null")) {
			userAnswerEdit.setText(useQuestion.userAnswer);
		} else {
			userAnswerEdit.setText("");
		}
	}

	public void setJudgeRecord(UseQuestion useQuestion) {
		// Only the first character is checked: 'T' or 'F' highlights that choice, any other
		// character leaves both cleared, and a blank answer clears both.
		if(!useQuestion.userAnswer.trim().equals("")){
			switch (useQuestion.userAnswer.charAt(0)) {
			case 'T':
				trueImage.setImageResource(R.drawable.right_answer);
				trueAnswer.setTextColor(getResources().getColor(
						R.color.right_answer));
				trueAnswerLayout.setBackgroundResource(R.color.right_answer);
				break;
			case 'F':
				falseImage.setImageResource(R.drawable.right_answer);
				falseAnswer.setTextColor(getResources().getColor(
						R.color.right_answer));
				falseAnswerLayout
						.setBackgroundResource(R.color.right_answer);
				break;
			}
		} else {
			trueImage.setImageResource(R.drawable.unselect_answer);
			trueAnswer.setTextColor(getResources().getColor(
					R.color.unselect_answer));
			trueAnswerLayout
					.setBackgroundResource(R.color.unselect_answer);
			falseImage.setImageResource(R.drawable.unselect_answer);
			falseAnswer.setTextColor(getResources().getColor(
					R.color.unselect_answer));
			falseAnswerLayout
					.setBackgroundResource(R.color.unselect_answer);
		}
		

	}

	/**
	 * Shows the right answer in the layout that matches the question type.
	 */
	public void setRightAnswer(UseQuestion useQuestion) {

		switch (useQuestion.type) {
		case FILLING_TYPE:
			setFillingRightAnswer(useQuestion);
			break;
		case JUDGE_TYPE:
			setJudgeRightAnswer(useQuestion);
			break;
		}
	}

	public void setFillingRightAnswer(UseQuestion useQuestion) {
		fillingRightAnswerLayout.setVisibility(View.VISIBLE);
		fillingRightAnswer.setText(useQuestion.rightAnswer);
	}

	public void setJudgeRightAnswer(UseQuestion useQuestion) {
		judgeRightAnswerLayout.setVisibility(View.VISIBLE);
		judgeRightAnswer.setText(useQuestion.rightAnswer);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Reports the pause to the analytics agent; onResume reports the resume.
		MobclickAgent.onPause(this);
	}

	/**
	 * Returns to the last page and reloads passage audio without forcing a reload, so playback
	 * already running for this passage continues. Then it resets the seek bar maximum, reapplies
	 * the language and refreshes progress.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		container.setCurrentItem(curPage);
		playVideo(false);
		setSeekbar();
		setShowChineseButton();
		// Refreshes the progress now; the polling loop stays a single one.
		videoHandler.sendEmptyMessage(PROGRESS_CHANGED);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the polling loop and the word steps, and releases the question and word players.
		videoHandler.removeCallbacksAndMessages(null);
		wordHandler.removeCallbacksAndMessages(null);
		quesPlayer.release();
		wordPlayer.release();
	}

	/**
	 * Resets all three tabs, then highlights the chosen one; other values leave all three
	 * unselected.
	 */
	private void setBackGround(int item) {
		wordButton.setBackgroundResource(R.color.passage_tab_unselect);
		wordLine.setBackgroundResource(R.color.passage_tab_unselect_line);
		textButton.setBackgroundResource(R.color.passage_tab_unselect);
		textLine.setBackgroundResource(R.color.passage_tab_unselect_line);
		practiceButton.setBackgroundResource(R.color.passage_tab_unselect);
		practiceLine.setBackgroundResource(R.color.passage_tab_unselect_line);
		switch (item) {
		case 0:
			wordButton.setBackgroundResource(R.color.passage_tab_select);
			wordLine.setBackgroundResource(R.color.passage_tab_select_line);
			break;
		case 1:
			textButton.setBackgroundResource(R.color.passage_tab_select);
			textLine.setBackgroundResource(R.color.passage_tab_select_line);
			break;
		case 2:
			practiceButton.setBackgroundResource(R.color.passage_tab_select);
			practiceLine.setBackgroundResource(R.color.passage_tab_select_line);
			break;
		}
	}

	/**
	 * Both bars use the duration in ms as their maximum, so progress and seeking are both in ms;
	 * the label is formatted the same way as in videoHandler.
	 */
	private void setSeekbar() {
		int i = videoView.getDuration();

		seekBar.setMax(i);
		pracSeekBar.setMax(i);

		i /= 1000;
		int minute = i / 60;
		int second = i % 60;
		minute %= 60;
		totalTime.setText(String.format("%02d:%02d", minute, second));
		pracTotalTime.setText(String.format("%02d:%02d", minute, second));
	}

	/**
	 * Set by each submit path; stops the countdown from being scheduled again.
	 */
	private boolean isStopTime = false;
	private TextView remainTimeText;
	Handler timeHandler = new Handler();
	/**
	 * Decrements, then shows the time, so the first tick after 15:00 shows 14:59. At zero it runs
	 * the same submit chain as the submit button.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			remainTime--;
			remainTimeText.setText(transformTime(remainTime));
			if (remainTime > 0) {
				// Once stopped, this tick still decrements and shows the time but posts no next
				// tick.
				if (!isStopTime) {
					timeHandler.postDelayed(this, 1000);
				}

			} else {
				isStopTime = true;
				videoView.stopPlayback();
				saveFillingRecord();
				getPracticeResult();
				uploadPracticeResult();
				setResultView();
			}

		}
	};

	/**
	 * Shows the full time at once; the first decrement comes one second later.
	 */
	public void setRemainTime() {
		remainTimeText.setText(transformTime(remainTime));
		timeHandler.postDelayed(runnable, 1000);
	}

	/**
	 * Minutes unpadded, seconds padded to two digits; 125 gives "2:05" and 600 gives "10:00".
	 */
	public String transformTime(int time) {
		String result = "";
		result = result + time / 60 + ":";
		if (time % 60 < 10) {
			result = result + "0" + (time % 60);
		} else {
			result = result + (time % 60);
		}
		return result;
	}

	public void initTip() {
		tipLayout = (RelativeLayout) findViewById(R.id.tip_layout);
		yesButton = (Button) findViewById(R.id.yes_button);
		noButton = (Button) findViewById(R.id.no_button);

		// Confirming the leave prompt submits the same way as the submit button, then finishes
		// right away.
		yesButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tipLayout.setVisibility(View.GONE);
				isStopTime = true;
				videoView.stopPlayback();
				saveFillingRecord();
				getPracticeResult();
				uploadPracticeResult();
				setResultView();
				finish();

			}
		});

		noButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tipLayout.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * While results are hidden, back opens the leave prompt instead of leaving.
	 */
	@Override
	public void onBackPressed() {
		if (!resultLayout.isShown()) {
			tipLayout.setVisibility(View.VISIBLE);
		} else {
			videoView.stopPlayback();
			finish();
		}
	}
}
