/*
 * Shows one recitation result: word counts, accuracy, the current and next word ranges, and the
 * lists of error and unfamiliar words. It also lets the user copy all of it as plain text. The
 * result comes either from a serialized "reciteResult" intent extra or, when that is absent, from
 * a ReciteResultQuery for a student. Both paths store it in rr and post an empty message to
 * myHandler, which fills every view from rr. getClipContent later reads back the filled text views
 * plus rr's word lists, so copying gives full text only after the handler has run.
 */
package com.cytatec.helloword.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cytatec.helloword.HelloWordApplication;
import com.cytatec.helloword.R;
import com.cytatec.helloword.adapter.WordListAdapter;
import com.cytatec.helloword.entity.Word;
import com.cytatec.helloword.entity.constant.Role;
import com.cytatec.helloword.entity.response.ReciteResult;
import com.cytatec.helloword.http.OnResultListener;
import com.cytatec.helloword.http.QueryTask;
import com.cytatec.helloword.http.query.ReciteResultQuery;
import com.cytatec.helloword.response.GeneralResponse;
import com.cytatec.helloword.util.NotificationUtils;
import com.cytatec.helloword.view.MyListView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class ReciteResultActivity extends BaseActivity implements
		View.OnClickListener {

	private MyListView errorWordsList;
	private MyListView unfamiliarWordsList;
	private TextView dictionaryTextView;
	private TextView timesTextView;
	private TextView currentRangeTextView;
	private TextView nextRangeTextView;
	private TextView checkedWordsTotalTextView;
	private TextView errorWordsCountTextView;
	private TextView unfamiliarCountTextView;
	private TextView accuracyTextView;
	private TextView expectedAccuracyTextView;
	private TextView checkSummaryTextView;
	private Button copyButton;
	private ImageButton confirmButton;
	/**
	 * The result on screen. It is set in onCreate from the intent or in the query callback, and
	 * read by the handler and by getClipContent.
	 */
	private ReciteResult rr;
	private int studentId;
	/**
	 * Passed by the caller. When true, the confirm button may start TeacherMainActivity before
	 * closing.
	 */
	private boolean isReciteFinish;
	private WordListAdapter errorWrodsAdapter;
	private WordListAdapter unfamiliarWordsAdapter;
	private ClipboardManager mClipboard;

	@Override
	public String getTag() {
		return "ReciteResultActivity";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recite_result);
		setupViews();
		rr = (ReciteResult) getIntent().getSerializableExtra("reciteResult");
		// -1 marks that no student id was passed in.
		studentId = getIntent().getIntExtra("studentId", -1);
		isReciteFinish = getIntent().getBooleanExtra("isReciteFinish", false);
		if (null != rr) {
			// The result is already at hand, so no query runs and the handler fills the views
			// directly.
			myHandler.obtainMessage().sendToTarget();
		} else {
			// Without a passed id, the logged-in user's own id is queried instead.
			if (studentId == -1) {
				studentId = ((HelloWordApplication) getApplicationContext())
						.getLoginInfo().getUserId();
			}
			startReciteResultQuery(new ReciteResultQuery(this, studentId));
		}
		mClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
	}

	private void setupViews() {
		errorWordsList = (MyListView) findViewById(R.id.list_error_words);
		unfamiliarWordsList = (MyListView) findViewById(R.id.list_unfamiliar_words);
		dictionaryTextView = (TextView) findViewById(R.id.text_dictionary);
		timesTextView = (TextView) findViewById(R.id.text_current_times);
		currentRangeTextView = (TextView) findViewById(R.id.text_current_recite_range);
		nextRangeTextView = (TextView) findViewById(R.id.text_next_recite_range);
		checkedWordsTotalTextView = (TextView) findViewById(R.id.text_checked_words_total);
		errorWordsCountTextView = (TextView) findViewById(R.id.text_error_words_count);
		unfamiliarCountTextView = (TextView) findViewById(R.id.text_unfamiliar_words_count);
		accuracyTextView = (TextView) findViewById(R.id.text_accuracy);
		expectedAccuracyTextView = (TextView) findViewById(R.id.text_expected_accuracy);
		copyButton = (Button) findViewById(R.id.btn_copy);
		confirmButton = (ImageButton) findViewById(R.id.btn_confirm);
		checkSummaryTextView = (TextView) findViewById(R.id.text_check_summary);
		confirmButton.setOnClickListener(this);
		copyButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			// Only a teacher, after a finished recitation, gets jumpToActivity called with
			// TeacherMainActivity; every case then closes this screen.
			if (isReciteFinish) {
				if (((HelloWordApplication) getApplicationContext())
						.getLoginInfo().getRole() == Role.TEACHER) {
					jumpToActivity(TeacherMainActivity.class);
				}
			}
			finish();
			break;
		case R.id.btn_copy:
			ClipData clip = ClipData
					.newPlainText("recite result", getClipContent());
			mClipboard.setPrimaryClip(clip);
			NotificationUtils.showToast(this, "文本已复制");
			break;
		default:
			break;
		}

	}

	/**
	 * Builds the copied text line by line in screen order: summary, dictionary and times, both
	 * ranges, a block of counts and accuracy, then the error and unfamiliar words from rr. Labels
	 * come from string resources and values from the already-filled text views.
	 */
	private String getClipContent() {
		String content = "";
		content += (checkSummaryTextView.getText() + "\n");
		content += (getResources().getString(R.string.check_content)
				+ dictionaryTextView.getText() + " " + timesTextView.getText() + "\n");
		content += (getResources().getString(R.string.check_range)
				+ currentRangeTextView.getText() + "\n");
		content += (getResources().getString(R.string.next_check_range)
				+ nextRangeTextView.getText() + "\n");
		content += ("\n" + getResources().getString(R.string.summary) + "\n");
		content += (getResources().getString(R.string.checked_words_total)
				+ checkedWordsTotalTextView.getText() + "\n");
		content += (getResources().getString(R.string.error_words_count)
				+ errorWordsCountTextView.getText() + "\n");
		content += (getResources().getString(R.string.unfamiliar_words_count)
				+ unfamiliarCountTextView.getText() + "\n");
		content += (getResources().getString(R.string.accuracy) + "："
				+ accuracyTextView.getText() + "\n");
		// The expected accuracy is written as a fixed 90% and is not read from
		// expectedAccuracyTextView.
		content += (getResources().getString(R.string.expected_accuracy) + 90 + "%" + "\n");
		content += ("\n" + getResources().getString(R.string.error_words) + "\n");
		content += (getWordContent(rr.getErrorWords()));
		content += ("\n" + getResources().getString(R.string.unfamiliar_words) + "\n");
		content += (getWordContent(rr.getUnfamiliarWords()));
		return content;
	}

	/**
	 * Returns one line per word: English, property and Chinese separated by tabs. A null or empty
	 * list yields an empty string, so that section's header is followed by nothing.
	 */
	private String getWordContent(final List<Word> words) {
		String wordStr = "";
		if (words != null && words.size() > 0)  {
			for (Word w : words) {
				wordStr += (w.getEnglish() + "\t" + w.getProperty() + "\t"
						+ w.getChinese() + "\n");
			}
		}
		return wordStr;
	}

	/**
	 * Created as a field during construction on the main thread, so it is bound to the main Looper
	 * and handleMessage can touch views even when the message is posted from a query callback. The
	 * message content is ignored; rr must be set before the message is sent.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The recite date is shown as month and day only, two digits each.
			SimpleDateFormat sdf=new SimpleDateFormat("MM-dd");
			checkSummaryTextView.setText(getResources().getString(
					R.string.check_summary, sdf.format(rr.getReciteDate())));
			// 默写的单词中有错误的单词不为0时，才显示错误单词列表
			if (rr.getErrorWordCount() > 0) {
				errorWrodsAdapter = new WordListAdapter(
						getApplicationContext(), rr.getErrorWords(),
						R.color.red);
				errorWordsList.setAdapter(errorWrodsAdapter);
				setLvHeight(errorWordsList);
			}
			// 默写的单词中有生词的单词不为0时，才显示生词列表
			if (rr.getUnfamiliarWordCount() > 0) {
				unfamiliarWordsAdapter = new WordListAdapter(
						getApplicationContext(), rr.getUnfamiliarWords(),
						R.color.orange);
				unfamiliarWordsList.setAdapter(unfamiliarWordsAdapter);
				setLvHeight(unfamiliarWordsList);
			}
			dictionaryTextView.setText(rr.getDictionaryName());
			timesTextView.setText("第" + rr.getDictionaryTimes() + "次");
			currentRangeTextView.setText("第" + rr.getCurrentStartSeq() + "到第"
					+ rr.getCurrentEndSeq() + "个单词");
			// The next range starts right after the current end and spans countPerTime words; for
			// example, an end of 50 with 20 per time gives 51 to 70.
			nextRangeTextView.setText("第" + (rr.getCurrentEndSeq() + 1) + "到第"
					+ (rr.getCurrentEndSeq() + rr.getCountPerTime())
					+ "个单词");
			checkedWordsTotalTextView.setText(String.valueOf(rr
					.getTotalWordCount()));
			errorWordsCountTextView.setText(String.valueOf(rr
					.getErrorWordCount()));
			unfamiliarCountTextView.setText(String.valueOf(rr
					.getUnfamiliarWordCount()));
			// Accuracy is a fraction scaled to a percent with one decimal; for example, 0.8756
			// becomes "87.6%".
			DecimalFormat df = new DecimalFormat("0.0");
			accuracyTextView.setText(df.format(rr.getAccuracy() * 100) + "%");
		}

	};

	private QueryTask<GeneralResponse<ReciteResult>> lastReciteResultQueryTask = null;

	/**
	 * Cancels any earlier query task, then creates the new one, shows the query dialog and
	 * executes it. Its callback stores the response object in rr and posts to myHandler, just like
	 * the intent path.
	 */
	private void startReciteResultQuery(ReciteResultQuery q) {
		if (lastReciteResultQueryTask != null) {
			lastReciteResultQueryTask.cancel(true);
		}
		lastReciteResultQueryTask = new QueryTask<GeneralResponse<ReciteResult>>(
				new OnResultListener<GeneralResponse<ReciteResult>>() {
					public void onQueryResult(
							GeneralResponse<ReciteResult> response) {
						rr = response.getObject();
						myHandler.obtainMessage().sendToTarget();
					}
				}, this);
		showQueryDialog(lastReciteResultQueryTask);
		lastReciteResultQueryTask.execute(q);
	}

}
