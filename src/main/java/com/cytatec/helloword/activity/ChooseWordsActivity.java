/*
 * Screen for choosing the words of a recitation for one student before a video call. On create it
 * reads the student and the sequence range from the Intent and queries candidate words: old words
 * fill a checkable list, and new words can be opened on another screen. Confirm checks the entered
 * end sequence, collects the ids of the checked old words and uploads them with the range. The
 * returned recite id and word list then go to VideoCallActivity, and this screen finishes. Query
 * callbacks only store results and post a message, and myHandler does the UI work.
 */
package com.cytatec.helloword.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.cytatec.helloword.R;
import com.cytatec.helloword.activity.hx.VideoCallActivity;
import com.cytatec.helloword.adapter.ErrorWordListAdapter;
import com.cytatec.helloword.entity.Word;
import com.cytatec.helloword.entity.response.CandidateWords;
import com.cytatec.helloword.entity.response.ReciteWords;
import com.cytatec.helloword.http.OnResultListener;
import com.cytatec.helloword.http.QueryTask;
import com.cytatec.helloword.http.query.CandidateWordsQuery;
import com.cytatec.helloword.http.query.UploadWordsQuery;
import com.cytatec.helloword.response.GeneralResponse;
import com.cytatec.helloword.util.NotificationUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 选择默写单
 */
public class ChooseWordsActivity extends BaseActivity implements View.OnClickListener {
    private static final int MSG_UPDATE_UI = 0;
    private static final int MSG_JUMP = 1;
    private int studentId;
    private int startSeq;
    private int endSeq;
    private ImageButton confirmButton;
    private TextView wordRangeView;
    private EditText startSeqEdit;
    private EditText endSeqEdit;
    private Button viewWordsButton;
    private ArrayList<Word> words;
    private int reciteId;
    private String easemobName;
    private String studentName;
    /**
     * Starts as an empty object and is replaced by the candidate query's result.
     */
    private CandidateWords candidates = new CandidateWords();
    private ListView errorWordList;
    private ErrorWordListAdapter errorWordAdapter;

    /**
     * Created on the main thread along with the activity, so handleMessage runs there; the query
     * callbacks post here rather than touching views or starting activities themselves.
     */
    private Handler myHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_UPDATE_UI:
                    if (candidates.getOldWords() != null) {
                        errorWordAdapter.setErrorWords(candidates.getOldWords());
                        errorWordAdapter.notifyDataSetChanged();
                    }
                    break;
                case MSG_JUMP:

                    // Carries the chat user name, recite id, student id, nick name and uploaded
                    // words to the call screen; finish() then takes this screen off the back
                    // stack.
                    Intent intent = new Intent();
                    intent.putExtra("username", easemobName);
                    intent.putExtra("reciteId", reciteId);
                    intent.putExtra("studentId", studentId);
                    intent.putExtra("nickName", studentName);
                    intent.putExtra("words", words);
                    logi(String.valueOf(reciteId));
                    intent.setClass(getApplicationContext(), VideoCallActivity.class);
                    startActivity(intent);
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_choose_words);
        initBackButton();
        
        // Missing int extras default to -1, so the range label would read "-1~-1".
        studentId = getIntent().getIntExtra("studentId", -1);
        startSeq = getIntent().getIntExtra("startSeq", -1);
        easemobName = getIntent().getStringExtra("easemobName");
        studentName = getIntent().getStringExtra("studentName");
        endSeq = getIntent().getIntExtra("endSeq", -1);
        // 初始化被选择的词组的list
        errorWordList = (ListView) findViewById(R.id.list_error_words);
        errorWordAdapter = new ErrorWordListAdapter(this, new ArrayList<Word>());
        errorWordList.setAdapter(errorWordAdapter);
        confirmButton = (ImageButton) findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);
        // 设置选择单词title的seq范围
        wordRangeView = (TextView) findViewById(R.id.text_words_range);
        wordRangeView.setText(startSeq + "~" + endSeq);
        // 初始化终点
        startSeqEdit = (EditText) findViewById(R.id.edit_start_seq);
        startSeqEdit.setText(String.valueOf(startSeq));
        endSeqEdit = (EditText) findViewById(R.id.edit_end_seq);
        endSeqEdit.setText(String.valueOf(endSeq));
        viewWordsButton = (Button) findViewById(R.id.btn_view_words);
        viewWordsButton.setOnClickListener(this);
        // 初始化单词列表
        words = new ArrayList<Word>();
        startCandidateWordsQuery(new CandidateWordsQuery(this, studentId));

    }

    /**
     * 每个部分的点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                // 对于终点单词有新的设置
                if(TextUtils.isEmpty(endSeqEdit.getText().toString().trim())) {
                    NotificationUtils.showToast(this, R.string.empty_end_seq);
                    break;
                }
                int myEndSeq;
                try {
                    myEndSeq = Integer.parseInt(endSeqEdit.getText().toString().trim());
                } catch (NumberFormatException e) {
                    NotificationUtils.showToast(this, getString(R.string.invalid_end_seq, startSeq, endSeq));
                    break;
                }
                if (myEndSeq > endSeq || myEndSeq < startSeq) {
                    NotificationUtils.showToast(this, getString(R.string.invalid_end_seq, startSeq, endSeq));
                    break;
                }
                // 分析哪些错词被选中
                StringBuilder selectedWords = new StringBuilder();
                // The selection map is keyed by row index, in the same order as the candidates'
                // old words.
                HashMap<Integer, Boolean> isSelected = errorWordAdapter.getIsSelected();
                if (candidates.getOldWords() != null && candidates.getOldWords().size()>0) {
                    for (int i = 0; i < candidates.getOldWords().size(); i++) {
                        if (isSelected.get(i)) {
                            selectedWords.append(candidates.getOldWords().get(i).getWordId()).append(",");
                        }
                    }
                    // Strips the trailing comma, so ids 12 and 37 become "12,37"; with none
                    // checked an empty string is uploaded.
                    if (selectedWords.length() > 0) {
                        selectedWords.deleteCharAt(selectedWords.length() - 1);
                    }
                }
                 startUploadWordsQuery(new UploadWordsQuery(this, studentId, selectedWords.toString(), startSeq,
                 myEndSeq));
                break;
            case R.id.btn_view_words:
                // Passes the new words and startSeq to ViewWordsActivity; nothing happens while
                // the new-word list is still null.
                if (candidates.getNewWords() != null) {
                    Bundle b = new Bundle();
                    b.putSerializable("words", (ArrayList<Word>) candidates.getNewWords());
                    b.putInt("startSeq", startSeq);
                    jumpToActivity(ViewWordsActivity.class, b);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public String getTag() {
        return "ChooseWordsActivity";
    }

    private QueryTask<GeneralResponse<CandidateWords>> lastCandidateWordsQueryTask = null;
    /**
     * 查询候选单词列表
     * @param query
     */
    private void startCandidateWordsQuery(CandidateWordsQuery query) {
        // Cancels any earlier candidate query so that only the latest result reaches the list.
        if (this.lastCandidateWordsQueryTask != null) {
            this.lastCandidateWordsQueryTask.cancel(true);
        }
        this.lastCandidateWordsQueryTask = new QueryTask<GeneralResponse<CandidateWords>>(
                new OnResultListener<GeneralResponse<CandidateWords>>() {
                    @Override
                    public void onQueryResult(GeneralResponse<CandidateWords> response) {
                        candidates= response.getObject();
                        // Stores the result and leaves the list refresh to myHandler.
                        myHandler.obtainMessage(MSG_UPDATE_UI).sendToTarget();
                    }
                }, this);
        // The loading dialog is bound to this task, so cancelling the dialog cancels the query.
        this.showQueryDialog(lastCandidateWordsQueryTask);
        this.lastCandidateWordsQueryTask.execute(query);
    }
    
    private QueryTask<GeneralResponse<ReciteWords>> lastUploadeWordsQueryTask = null;
    /**
     * 上传选择的单词
     * @param query
     */
    private void startUploadWordsQuery(UploadWordsQuery query) {
        // Cancels any earlier upload task before starting another one.
        if (this.lastUploadeWordsQueryTask != null) {
            this.lastUploadeWordsQueryTask.cancel(true);
        }
        this.lastUploadeWordsQueryTask = new QueryTask<GeneralResponse<ReciteWords>>(
                new OnResultListener<GeneralResponse<ReciteWords>>() {
                    @Override
                    public void onQueryResult(GeneralResponse<ReciteWords> response) {
                        // Keeps the recite id and the returned word list for the MSG_JUMP extras.
                        reciteId = response.getObject().getReciteId();
                        words = (ArrayList<Word>) response.getObject().getWords();
                        myHandler.obtainMessage(MSG_JUMP).sendToTarget();
                    }
                }, this);
        this.showQueryDialog(lastUploadeWordsQueryTask);
        this.lastUploadeWordsQueryTask.execute(query);
    }

}
