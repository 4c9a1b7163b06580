/*
 * Runs the video call screen of a word check from both ends, picking the role in onCreate from the
 * isComingCall extra. Call state changes from the chat SDK are moved to the main thread and
 * handled in onCallState, and every disconnect closes the screen. Teacher marks arrive from the
 * adapter as myHandler messages, and student marks arrive as command broadcasts. Both kinds end in
 * markWord, which changes the isRecited list shared with the adapter and refreshes the counters.
 * Network queries run through QueryTask and post their results back through myHandler.
 */
package com.cytatec.helloword.activity.hx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cytatec.helloword.R;
import com.cytatec.helloword.activity.ReciteResultActivity;
import com.cytatec.helloword.adapter.ReciteWordListAdapter;
import com.cytatec.helloword.common.temprecite.TempRecite;
import com.cytatec.helloword.common.temprecite.TempReciteHelper;
import com.cytatec.helloword.constant.ReciteState;
import com.cytatec.helloword.entity.UserBean;
import com.cytatec.helloword.entity.Word;
import com.cytatec.helloword.entity.response.ReciteResult;
import com.cytatec.helloword.http.OnResultListener;
import com.cytatec.helloword.http.QueryTask;
import com.cytatec.helloword.http.query.FinishReciteQuery;
import com.cytatec.helloword.http.query.GetUserByEasemobQuery;
import com.cytatec.helloword.http.query.ReciteWordsQuery;
import com.cytatec.helloword.response.ArrayResponse;
import com.cytatec.helloword.response.GeneralResponse;
import com.easemob.chat.EMCallStateChangeListener;
import com.easemob.chat.EMChatManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.UUID;

/**
 * 视频通话默写界面
 * Teacher (outgoing, isComingCall false): calls the student "username" and marks each word of the
 * check; the marks go to the student as command messages and are kept by TempReciteHelper until
 * the check is finished. Student (isComingCall true): answers or refuses; after answering, the
 * words of the check are shown and each command message of the teacher marks its word.
 */
public class VideoCallActivity extends CallActivity implements View.OnClickListener {

	// what of the adapter's messages: 0 correct, 1 unfamiliar, 2 wrong; arg1 the position
	private static final int MSG_CORRECT = 0;
	private static final int MSG_UNFAMILIAR = 1;
	private static final int MSG_WRONG = 2;
	/**
	 * These three are posted only by this class's own query callbacks, so the view work they start
	 * runs on the handler's thread.
	 */
	private static final int MSG_UPDATE_WORDS = 3;
	private static final int MSG_UPDATE_NICK = 4;
	private static final int MSG_FINISH_RECITE = 5;

	private TextView nickTextView;
	private TextView callStateTextView;
	private TextView errorCountTextView;
	private TextView errorPercentageTextView;
	private Chronometer chronometer;
	private ListView reciteWordList;
	private LinearLayout comingCallLayout;
	private Button answerButton;
	private Button refuseButton;
	private Button hangupButton;
	private Button reciteFinishedButton;

	/**
	 * Set only on the teacher side, from the intent; on the student side both stay 0.
	 */
	private int reciteId;
	private int studentId;
	private String nickName;
	private ArrayList<Word> words;
	/**
	 * Holds one ReciteState per word, at the same index as words. The adapter holds these same two
	 * list objects, so they are changed in place and never replaced.
	 */
	private ArrayList<Integer> isRecited;
	private ReciteWordListAdapter reciteWordAdapter;
	private ReciteResult reciteResult;
	/**
	 * Stays -1 until the dial tone is played.
	 */
	private int streamID = -1;
	// 是否是本方挂断/拒接
	private boolean endCallTriggerByMe = false;
	/**
	 * Set only when a call is answered, so onDestroy unregisters only a receiver that was
	 * registered; Android throws on unregistering an unknown receiver.
	 */
	private boolean isCmdReceiverRegistered = false;

	@Override
	public String getTag() {
		return "VideoCallActivity";
	}

	/**
	 * Created while the activity is built on the main thread, so the no-argument Handler is bound
	 * to the main looper and every case may touch views.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Each teacher mark is saved at once through keepProgress, so progress survives a
			// dropped call.
			case MSG_CORRECT:
				markWord(msg.arg1, ReciteState.CORRECT);
				keepProgress();
				break;
			case MSG_UNFAMILIAR:
				markWord(msg.arg1, ReciteState.UNFAMILIAR);
				keepProgress();
				break;
			case MSG_WRONG:
				markWord(msg.arg1, ReciteState.ERROR);
				keepProgress();
				break;
			case MSG_UPDATE_WORDS:
				reciteWordAdapter.notifyDataSetChanged();
				refreshErrorCount();
				break;
			case MSG_UPDATE_NICK:
				nickTextView.setText(nickName);
				break;
			// The flag is set before endCall, so the disconnect that follows shows the call as
			// hung up by this side.
			case MSG_FINISH_RECITE:
				// 结束通话，显示默写结果
				endCallTriggerByMe = true;
				EMChatManager.getInstance().endCall();
				Intent intent = new Intent();
				intent.setClass(VideoCallActivity.this, ReciteResultActivity.class);
				intent.putExtra("reciteResult", reciteResult);
				intent.putExtra("studentId", studentId);
				intent.putExtra("isReciteFinish", true);
				startActivity(intent);
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Command messages of the teacher: action correct, wrong or unfamiliar, attribute position.
	 */
	private BroadcastReceiver cmdMessageReceiver = new BroadcastReceiver() {
		// Runs on the student side only, because it is registered only on answering.
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getStringExtra(EMChatManager.EXTRA_ACTION);
			// The position arrives as a string extra and is parsed here.
			int position = Integer.parseInt(intent.getStringExtra("position"));
			// Marks can come before the words of the check have arrived.
			if (position >= isRecited.size()) {
				return;
			}
			// An unknown action is ignored. The constant comes first, so a null action gives false
			// rather than an exception. No progress is kept here, because only the teacher side
			// keeps progress.
			if ("correct".equals(action)) {
				markWord(position, ReciteState.CORRECT);
			} else if ("unfamiliar".equals(action)) {
				markWord(position, ReciteState.UNFAMILIAR);
			} else if ("wrong".equals(action)) {
				markWord(position, ReciteState.ERROR);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_call);
		setupViews();

		// A new random id is made for each call screen.
		msgid = UUID.randomUUID().toString();
		isInComingCall = getIntent().getBooleanExtra("isComingCall", false);
		username = getIntent().getStringExtra("username");

		// onCallState touches views, so it is always run through runOnUiThread.
		callStateListener = new EMCallStateChangeListener() {
			@Override
			public void onCallStateChanged(final CallState callState, final CallError error) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onCallState(callState, error);
					}
				});
			}
		};
		// The listener is added before makeVideoCall at the end of the teacher branch, so no early
		// state change is missed.
		EMChatManager.getInstance().addCallStateChangeListener(callStateListener);

		if (!isInComingCall) {
			// 老师：拨打视频电话
			reciteId = getIntent().getIntExtra("reciteId", -1);
			studentId = getIntent().getIntExtra("studentId", -1);
			nickName = getIntent().getStringExtra("nickName");
			words = (ArrayList<Word>) getIntent().getSerializableExtra("words");
			// 恢复同样单词（同样顺序）保存的进度，重新开始的检查也算；检查以新的reciteId结束
			TempRecite kept = TempReciteHelper.getInstance(this).getTempRecite(studentId);
			// ArrayList.equals compares element by element, so the ids must match in order. For
			// example, kept ids [3, 5, 9] do not match words [3, 9, 5], and the check starts
			// fresh. The kept states are copied, so later marks change only this screen's list
			// until keepProgress saves them.
			if (kept != null && kept.getIsRecited() != null && wordIds(kept.getWordList()).equals(wordIds(words))) {
				isRecited = new ArrayList<Integer>(kept.getIsRecited());
			} else {
				isRecited = new ArrayList<Integer>();
				// A fresh check starts with every word in WAIT_RECITING.
				for (int i = 0; i < words.size(); i++) {
					isRecited.add(ReciteState.WAIT_RECITING);
				}
			}
			nickTextView.setText(nickName);
			comingCallLayout.setVisibility(View.GONE);
			// The last argument is false here and true on the student side.
			reciteWordAdapter = new ReciteWordListAdapter(this, words, isRecited, username, myHandler, false);
			reciteWordList.setAdapter(reciteWordAdapter);
			refreshErrorCount();

			// The pool holds at most one stream at a time and plays on the ring stream.
			soundPool = new SoundPool(1, AudioManager.STREAM_RING, 0);
			outgoing = soundPool.load(this, R.raw.outgoing, 1);
			// Loading is asynchronous, so the dial tone starts only in this callback. Status 0
			// means the load succeeded. If the call is already NORMAL (answered) by then, no tone
			// is played.
			soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool pool, int sampleId, int status) {
					// 对方未接听前播放拨号音
					if (sampleId == outgoing && status == 0 && callingState != CallingState.NORMAL) {
						streamID = playMakeCallSounds();
					}
				}
			});
			callStateTextView.setText(R.string.Are_connected_to_each_other);
			// The call is placed last, after the views, the adapter and the listener are ready.
			EMChatManager.getInstance().makeVideoCall(username);
		} else {
			// 学生：来电，接听后才显示单词
			words = new ArrayList<Word>();
			isRecited = new ArrayList<Integer>();
			nickTextView.setText(username);
			comingCallLayout.setVisibility(View.VISIBLE);
			// The hang-up button stays hidden until the call is answered.
			hangupButton.setVisibility(View.INVISIBLE);
			reciteFinishedButton.setVisibility(View.GONE);
			reciteWordAdapter = new ReciteWordListAdapter(this, words, isRecited, username, myHandler, true);
			reciteWordList.setAdapter(reciteWordAdapter);
			refreshErrorCount();
		}
	}

	/**
	 * Must run right after setContentView, because onCreate uses these views straight away.
	 */
	private void setupViews() {
		nickTextView = (TextView) findViewById(R.id.tv_nick);
		callStateTextView = (TextView) findViewById(R.id.tv_call_state);
		chronometer = (Chronometer) findViewById(R.id.chronometer);
		errorCountTextView = (TextView) findViewById(R.id.tv_error_count);
		errorPercentageTextView = (TextView) findViewById(R.id.tv_error_percentage);
		reciteWordList = (ListView) findViewById(R.id.list_recite_word);
		comingCallLayout = (LinearLayout) findViewById(R.id.ll_coming_call);
		answerButton = (Button) findViewById(R.id.btn_answer_call);
		refuseButton = (Button) findViewById(R.id.btn_refuse_call);
		hangupButton = (Button) findViewById(R.id.btn_hangup_call);
		reciteFinishedButton = (Button) findViewById(R.id.btn_recite_finished);
		answerButton.setOnClickListener(this);
		refuseButton.setOnClickListener(this);
		hangupButton.setOnClickListener(this);
		reciteFinishedButton.setOnClickListener(this);
	}

	/**
	 * Runs on the main thread. Every end of the call saves the call record with the state reached
	 * and closes the screen.
	 */
	private void onCallState(EMCallStateChangeListener.CallState callState,
			EMCallStateChangeListener.CallError error) {
		switch (callState) {
		case CONNECTING:
		case CONNECTED:
			callStateTextView.setText(R.string.Are_connected_to_each_other);
			break;
		case ACCEPTED:
			// 接通：停止拨号音，打开扬声器，开始计时
			if (soundPool != null) {
				soundPool.stop(streamID);
			}
			openSpeakerOn();
			chronometer.setBase(SystemClock.elapsedRealtime());
			chronometer.start();
			callStateTextView.setText(R.string.In_the_call);
			// NORMAL marks the call as answered. The load listener uses it to skip the dial tone,
			// and the default disconnect case uses it to tell an unanswered call.
			callingState = CallingState.NORMAL;
			break;
		case DISCONNNECTED:
			chronometer.stop();
			// The duration is read after stopping the clock, so it holds the final value for
			// saveCallRecord.
			callDruationText = chronometer.getText().toString();
			if (soundPool != null) {
				soundPool.stop(streamID);
			}
			switch (error) {
			case REJECTED:
				callingState = CallingState.BEREFUESD;
				callStateTextView.setText(R.string.The_other_party_refused_to_accept);
				break;
			// A transport error leaves callingState as it was.
			case ERROR_TRANSPORT:
				callStateTextView.setText(R.string.Connection_failure);
				break;
			case ERROR_UNAVAILABLE:
				callingState = CallingState.OFFLINE;
				callStateTextView.setText(R.string.The_other_party_is_not_online);
				break;
			case ERROR_BUSY:
				callingState = CallingState.BUSY;
				callStateTextView.setText(R.string.The_other_is_on_the_phone_please);
				break;
			case ERROR_NORESPONSE:
				callingState = CallingState.NORESPONSE;
				callStateTextView.setText(R.string.The_other_party_did_not_answer_new);
				break;
			// Any other error is shown by who ended the call. An incoming call that was never
			// NORMAL is recorded as UNANSWERED.
			default:
				if (endCallTriggerByMe) {
					callStateTextView.setText(R.string.hanging_up);
				} else {
					callStateTextView.setText(R.string.The_other_is_hang_up);
					// 来电未接听对方就挂断了
					if (isInComingCall && callingState != CallingState.NORMAL) {
						callingState = CallingState.UNANSWERED;
					}
				}
				break;
			}
			// The record is saved before finish, with whatever callingState the cases above set.
			saveCallRecord(0);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_answer_call:
			// 接听
			comingCallLayout.setVisibility(View.GONE);
			hangupButton.setVisibility(View.VISIBLE);
			EMChatManager.getInstance().answerCall();
			registerReceiver(cmdMessageReceiver, new IntentFilter(EMChatManager.ACTION_CMD_MESSAGE));
			isCmdReceiverRegistered = true;
			startGetUserQuery(new GetUserByEasemobQuery(username, this));
			startReciteWordsQuery(new ReciteWordsQuery(this));
			break;
		case R.id.btn_refuse_call:
			// 拒接
			callingState = CallingState.REFUESD;
			endCallTriggerByMe = true;
			EMChatManager.getInstance().rejectCall();
			break;
		case R.id.btn_hangup_call:
			// The button is disabled so repeated presses cannot call endCall again. The screen
			// closes when the disconnect reaches onCallState.
			hangupButton.setEnabled(false);
			endCallTriggerByMe = true;
			callStateTextView.setText(R.string.hanging_up);
			EMChatManager.getInstance().endCall();
			break;
		case R.id.btn_recite_finished:
			finishRecite();
			break;
		default:
			break;
		}
	}

	/**
	 * Back ends the call as the hang-up button does.
	 */
	@Override
	public void onBackPressed() {
		// super is not called, so Back does not close the screen itself. The screen closes only
		// when the disconnect arrives.
		endCallTriggerByMe = true;
		EMChatManager.getInstance().endCall();
	}

	@Override
	protected void onDestroy() {
		if (isCmdReceiverRegistered) {
			unregisterReceiver(cmdMessageReceiver);
		}
		super.onDestroy();
	}

	/**
	 * position must be below isRecited.size(). The receiver checks this, and the handler path
	 * takes positions from the adapter.
	 */
	private void markWord(int position, int state) {
		isRecited.set(position, state);
		reciteWordAdapter.notifyDataSetChanged();
		refreshErrorCount();
	}

	/**
	 * A null list gives an empty list, so the comparison in onCreate never meets null.
	 */
	private static ArrayList<Integer> wordIds(ArrayList<Word> list) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; list != null && i < list.size(); i++) {
			ids.add(list.get(i).getWordId());
		}
		return ids;
	}

	/**
	 * 保存默写进度
	 */
	private void keepProgress() {
		// Passes the live lists together with the current ids for this student.
		TempReciteHelper.getInstance(this).setTempRecite(studentId, reciteId, words, isRecited);
	}

	/**
	 * Error count: the words marked wrong; error share: their part of all the words, e.g. 2 of
	 * 8 gives "25.0%".
	 */
	private void refreshErrorCount() {
		int errorCount = 0;
		for (Integer state : isRecited) {
			if (state == ReciteState.ERROR) {
				errorCount++;
			}
		}
		// With no words the share is 0, which shows "0.0%".
		float share = words.size() > 0 ? (float) errorCount / words.size() : 0;
		// The pattern "0.0" keeps one decimal, so 1 of 3 shows "33.3%".
		DecimalFormat df = new DecimalFormat("0.0");
		errorCountTextView.setText(getString(R.string.error_count, errorCount));
		errorPercentageTextView.setText(getString(R.string.error_percentage, df.format(share * 100) + "%"));
	}

	/**
	 * 结束默写：错词和生词的id用逗号连接，正确率为既非错词也非生词的比例
	 */
	private void finishRecite() {
		// Any state other than ERROR or UNFAMILIAR counts as right, WAIT_RECITING included. For
		// example, ids [3, 5, 7, 9] with states [ERROR, CORRECT, UNFAMILIAR, ERROR] give "3,9",
		// "7", rightCount 1 and accuracy 0.25.
		StringBuilder errorWords = new StringBuilder();
		StringBuilder unfamiliarWords = new StringBuilder();
		int rightCount = 0;
		for (int i = 0; i < words.size(); i++) {
			int state = isRecited.get(i);
			if (state == ReciteState.ERROR) {
				errorWords.append(words.get(i).getWordId()).append(",");
			} else if (state == ReciteState.UNFAMILIAR) {
				unfamiliarWords.append(words.get(i).getWordId()).append(",");
			} else {
				rightCount++;
			}
		}
		// These steps drop the trailing comma, and an empty builder stays "".
		if (errorWords.length() > 0) {
			errorWords.deleteCharAt(errorWords.length() - 1);
		}
		if (unfamiliarWords.length() > 0) {
			unfamiliarWords.deleteCharAt(unfamiliarWords.length() - 1);
		}
		float accuracy = (float) rightCount / words.size();
		startFinishReciteQuery(new FinishReciteQuery(this, studentId, errorWords.toString(),
				unfamiliarWords.toString(), reciteId, accuracy));
	}

	/**
	 * Starting a new finish query cancels the previous task first, and the same pattern is used
	 * for the other two queries.
	 */
	private QueryTask<GeneralResponse<ReciteResult>> lastFinishReciteQueryTask = null;

	private void startFinishReciteQuery(FinishReciteQuery query) {
		if (lastFinishReciteQueryTask != null) {
			lastFinishReciteQueryTask.cancel(true);
		}
		lastFinishReciteQueryTask = new QueryTask<GeneralResponse<ReciteResult>>(
				new OnResultListener<GeneralResponse<ReciteResult>>() {
					@Override
					public void onQueryResult(GeneralResponse<ReciteResult> response) {
						// Kept progress is dropped only after the server answers.
						// MSG_FINISH_RECITE then ends the call and opens the result screen.
						TempReciteHelper.getInstance(VideoCallActivity.this).removeTempRecite(studentId);
						reciteResult = response.getObject();
						myHandler.obtainMessage(MSG_FINISH_RECITE).sendToTarget();
					}
				}, this);
		showQueryDialog(lastFinishReciteQueryTask);
		lastFinishReciteQueryTask.execute(query);
	}

	private QueryTask<GeneralResponse<UserBean>> lastGetUserQueryTask = null;

	/**
	 * 查询来电老师的信息
	 */
	private void startGetUserQuery(GetUserByEasemobQuery query) {
		if (lastGetUserQueryTask != null) {
			lastGetUserQueryTask.cancel(true);
		}
		lastGetUserQueryTask = new QueryTask<GeneralResponse<UserBean>>(
				new OnResultListener<GeneralResponse<UserBean>>() {
					@Override
					public void onQueryResult(GeneralResponse<UserBean> response) {
						// With no user in the response, the nick stays as the chat username set in
						// onCreate.
						if (response.getObject() != null) {
							nickName = response.getObject().getUsername();
							myHandler.obtainMessage(MSG_UPDATE_NICK).sendToTarget();
						}
					}
				}, this);
		showQueryDialog(lastGetUserQueryTask);
		lastGetUserQueryTask.execute(query);
	}

	private QueryTask<ArrayResponse<Word>> lastReciteWordsQueryTask = null;

	/**
	 * 查询本次默写的单词
	 */
	private void startReciteWordsQuery(ReciteWordsQuery query) {
		if (lastReciteWordsQueryTask != null) {
			lastReciteWordsQueryTask.cancel(true);
		}
		lastReciteWordsQueryTask = new QueryTask<ArrayResponse<Word>>(
				new OnResultListener<ArrayResponse<Word>>() {
					@Override
					public void onQueryResult(ArrayResponse<Word> response) {
						// A null list leaves the words as they were, but the list is still
						// refreshed.
						if (response.gettList() != null) {
							// The lists are cleared and refilled in place because the adapter
							// holds these same objects, and each word restarts in WAIT_RECITING.
							words.clear();
							words.addAll(response.gettList());
							isRecited.clear();
							for (int i = 0; i < words.size(); i++) {
								isRecited.add(ReciteState.WAIT_RECITING);
							}
						}
						myHandler.obtainMessage(MSG_UPDATE_WORDS).sendToTarget();
					}
				}, this);
		showQueryDialog(lastReciteWordsQueryTask);
		lastReciteWordsQueryTask.execute(query);
	}
}
