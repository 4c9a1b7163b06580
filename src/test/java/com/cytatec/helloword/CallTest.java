/*
 * Robolectric tests of the video-call word check. Before each test, kept recite progress is
 * cleared and the teacher signs in and uploads words 26 to 29 for student 11. VideoCallActivity is
 * then built from intent extras for either side, and chat events arrive as broadcasts. Rows are
 * marked by clicking views from the list adapter. The tests check on-screen counts, the chat
 * messages sent, and the results the server stored, read back through direct posts parsed by the
 * app's own query classes.
 */
package com.cytatec.helloword;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cytatec.helloword.activity.ReciteResultActivity;
import com.cytatec.helloword.activity.TeacherMainActivity;
import com.cytatec.helloword.activity.hx.VideoCallActivity;
import com.cytatec.helloword.common.temprecite.TempReciteHelper;
import com.cytatec.helloword.entity.Word;
import com.cytatec.helloword.entity.response.CandidateWords;
import com.cytatec.helloword.entity.response.ReciteResult;
import com.cytatec.helloword.entity.response.ReciteWords;
import com.cytatec.helloword.http.query.CandidateWordsQuery;
import com.cytatec.helloword.http.query.ReciteResultQuery;
import com.cytatec.helloword.http.query.UploadWordsQuery;
import com.cytatec.helloword.response.GeneralResponse;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 17-19: the word check over a video call, teacher and student sides, and the call record. */
public class CallTest extends AppTestCase {
    /**
     * The teacher's session token from openCheck.
     */
    private String token;
    /**
     * The check currently under test, holding the reciteId and the four words uploaded.
     */
    private ReciteWords check;

    @Test
    public void teacherMarksWordsThenFinishShowsAndStoresResult() throws Exception {
        VideoCallActivity call = teacherCall(check.getReciteId()).get();
        assertEquals("张小明", text(call, R.id.tv_nick));
        // The ACCEPTED call-state broadcast switches the state text to in-call.
        callState("ACCEPTED", null);
        assertEquals(app.getString(R.string.In_the_call), text(call, R.id.tv_call_state));
        // Tapping a row's centre marks it correct, and the two buttons mark it wrong or
        // unfamiliar. Each mark sends a command message carrying the action, the row position and
        // the student as receiver.
        mark(call, 0, R.id.ll_center);
        mark(call, 1, R.id.btn_wrong);
        mark(call, 2, R.id.btn_unfamiliar);
        assertEquals(Arrays.asList("correct 0 hwstudent1", "wrong 1 hwstudent1", "unfamiliar 2 hwstudent1"),
                messages(EMMessage.Type.CMD));
        assertEquals("错词：1", text(call, R.id.tv_error_count));
        // The error rate counts wrong words only: 1 wrong of 4 words gives 25.0%, and the
        // unfamiliar mark does not raise it.
        assertEquals("错误率：25.0%", text(call, R.id.tv_error_percentage));

        click(call, R.id.btn_recite_finished);
        Intent shown = nextStarted(call);
        assertTrue(call.isFinishing());
        assertTrue(shown.getBooleanExtra("isReciteFinish", false));
        ReciteResultActivity result = launch(ReciteResultActivity.class, shown);
        // 4 words checked, 1 wrong and 1 unfamiliar leave 2 words that were neither, so the
        // accuracy is 2/4 = 50.0%.
        assertEquals("4 1 1 50.0%", text(result, R.id.text_checked_words_total) + " "
                + text(result, R.id.text_error_words_count) + " "
                + text(result, R.id.text_unfamiliar_words_count) + " " + text(result, R.id.text_accuracy));
        click(result, R.id.btn_confirm);
        assertEquals(TeacherMainActivity.class.getName(), nextStarted(result).getComponent().getClassName());

        // The unchecked cast assumes that ReciteResultQuery parses into a GeneralResponse wrapping
        // a ReciteResult.
        ReciteResult stored = ((GeneralResponse<ReciteResult>) new ReciteResultQuery().parseResponse(
                post("/getLastestReciteResult", "token", token, "studentId", "11"))).getObject();
        assertEquals(check.getWords().get(1).getEnglish(), stored.getErrorWords().get(0).getEnglish());
        assertEquals(check.getWords().get(2).getEnglish(), stored.getUnfamiliarWords().get(0).getEnglish());
        assertEquals(0.5f, stored.getAccuracy(), 1e-6);
        CandidateWords next = ((GeneralResponse<CandidateWords>) new CandidateWordsQuery().parseResponse(
                post("/teacher/getCandidateWords", "token", token, "studentId", "11"))).getObject();
        // The next new word offered is 30, the one after the range 26 to 29 just checked.
        assertEquals(30, next.getNewWords().get(0).getWordId());
    }

    @Test
    public void incomingCallAnsweredShowsWordsTeacherAndMarks() throws Exception {
        signIn("13900000001", "123456");
        // The incoming call starts VideoCallActivity from the application context, so the started
        // intent is read from the application's shadow.
        app.sendBroadcast(new Intent(EMChatManager.ACTION_INCOMING_CALL).putExtra(EMChatManager.EXTRA_FROM, "hwteacher1"));
        settle();
        Intent incoming = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoCallActivity.class.getName(), incoming.getComponent().getClassName());
        VideoCallActivity call = launch(VideoCallActivity.class, incoming);
        // Only an incoming call shows the answer button.
        assertTrue(call.findViewById(R.id.btn_answer_call).isShown());

        click(call, R.id.btn_answer_call);
        assertEquals("王老师", text(call, R.id.tv_nick));
        ListView list = call.findViewById(R.id.list_recite_word);
        // After answering, the student side shows the same four words the teacher uploaded.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals(check.getWords().get(0).getEnglish(), ((Word) list.getAdapter().getItem(0)).getEnglish());

        app.sendBroadcast(new Intent(EMChatManager.ACTION_CMD_MESSAGE).putExtra(EMChatManager.EXTRA_FROM, "hwteacher1")
                .putExtra(EMChatManager.EXTRA_ACTION, "wrong").putExtra("position", "1"));
        settle();
        assertEquals(app.getColor(R.color.red), topColour(call, 1));
        assertEquals(app.getColor(R.color.white), topColour(call, 0));
        assertEquals("错词：1", text(call, R.id.tv_error_count));
    }

    @Test
    public void refusedAndNormalCallsSaveTheirRecords() throws Exception {
        ActivityController<VideoCallActivity> refused = screen(new Intent(app, VideoCallActivity.class)
                .putExtra("username", "hwteacher1").putExtra("isComingCall", true));
        click(refused.get(), R.id.btn_refuse_call);
        assertTrue(refused.get().isFinishing());
        refused.destroy();

        VideoCallActivity call = teacherCall(check.getReciteId()).get();
        callState("ACCEPTED", null);
        // Reads the chronometer before hanging up, because the duration message repeats the text
        // shown then.
        String duration = text(call, R.id.chronometer);
        click(call, R.id.btn_hangup_call);
        assertTrue(call.isFinishing());
        // Text messages are saved in order: first the refused call's record, then the duration of
        // the normal call.
        assertEquals(Arrays.asList(app.getString(R.string.Refused), app.getString(R.string.call_duration) + duration),
                messages(EMMessage.Type.TXT));
    }

    @Test
    public void startingTheSameWordsAgainRestoresTheirMarks() throws Exception {
        ActivityController<VideoCallActivity> first = teacherCall(check.getReciteId());
        mark(first.get(), 1, R.id.btn_wrong);
        // Destroying the screen keeps the marks as stored progress.
        first.destroy();
        // the same words in another order do not take them
        Collections.reverse(check.getWords());
        ActivityController<VideoCallActivity> other = teacherCall(6);
        assertEquals("错词：0", text(other.get(), R.id.tv_error_count));
        other.destroy();
        // Restores the uploaded order for the rest of the test.
        Collections.reverse(check.getWords());

        check = upload(); // started again from her list: a new reciteId
        VideoCallActivity again = teacherCall(check.getReciteId()).get();
        // Marks come back for a new reciteId when the words and their order are the same, so
        // restoring them does not depend on the reciteId.
        assertEquals("错词：1", text(again, R.id.tv_error_count));
        assertEquals("错误率：25.0%", text(again, R.id.tv_error_percentage));
        click(again, R.id.btn_recite_finished);
        // Finishing ends the check on the server, which then answers a second finish request with
        // the message that the check has already ended.
        assertTrue(post("/teacher/finishRecite", "token", token, "studentId", "11",
                "reciteId", String.valueOf(check.getReciteId())).contains("该检查已经结束"));
    }

    @Test
    public void accuracySentIsShareOfWordsNeitherWrongNorUnfamiliar() throws Exception {
        VideoCallActivity call = teacherCall(check.getReciteId()).get();
        mark(call, 0, R.id.btn_wrong);
        // Marking row 0 correct after wrong replaces the earlier mark, so only the last mark
        // counts.
        mark(call, 0, R.id.ll_center);
        mark(call, 1, R.id.btn_unfamiliar);
        mark(call, 2, R.id.btn_wrong);
        click(call, R.id.btn_recite_finished);

        ReciteResult stored = ((GeneralResponse<ReciteResult>) new ReciteResultQuery().parseResponse(
                post("/getLastestReciteResult", "token", token, "studentId", "11"))).getObject();
        // Rows 1 and 2 are unfamiliar and wrong, and rows 0 and 3 count as neither, so the
        // accuracy is 2/4 = 0.5.
        assertEquals(0.5f, stored.getAccuracy(), 1e-6);
        assertEquals(1, stored.getErrorWordCount());
        assertEquals(1, stored.getUnfamiliarWordCount());
        // Finishing the check removes the stored progress for student 11.
        assertNull(TempReciteHelper.getInstance(app).getTempRecite(11));
    }

    /** No kept progress; the teacher signs in and picks words 26-29 of 张小明, as ChooseWordsActivity does. */
    @Before
    public void openCheck() throws Exception {
        // Without this, marks kept by an earlier test could be restored into the next call screen.
        TempReciteHelper.getInstance(app).removeAllTempRecite();
        token = signIn("13800000001", "123456").getToken();
        check = upload();
    }

    private ReciteWords upload() throws Exception {
        // An empty errorWords value and the sequence range 26 to 29 give a check of four words and
        // a new reciteId on each call.
        return ((GeneralResponse<ReciteWords>) new UploadWordsQuery().parseResponse(post("/teacher/uploadSelectedWords",
                "token", token, "studentId", "11", "errorWords", "", "startWordSeq", "26", "endWordSeq", "29"))).getObject();
    }

    private ActivityController<VideoCallActivity> teacherCall(int reciteId) {
        // The teacher-side extras. The words are copied into a new ArrayList for the intent.
        return screen(new Intent(app, VideoCallActivity.class).putExtra("username", "hwstudent1")
                .putExtra("reciteId", reciteId).putExtra("studentId", 11).putExtra("nickName", "张小明")
                .putExtra("words", new ArrayList<>(check.getWords())));
    }

    private ActivityController<VideoCallActivity> screen(Intent intent) {
        // Returns the controller rather than the activity, so callers can destroy the screen and
        // keep the saved progress.
        ActivityController<VideoCallActivity> c = Robolectric.buildActivity(VideoCallActivity.class, intent).setup();
        settle();
        return c;
    }

    private void callState(String state, String error) {
        app.sendBroadcast(new Intent(EMChatManager.ACTION_CALL_STATE).putExtra(EMChatManager.EXTRA_STATE, state)
                .putExtra(EMChatManager.EXTRA_ERROR, error));
        settle();
    }

    private View row(Activity a, int position) {
        ListView list = a.findViewById(R.id.list_recite_word);
        // Passing a null convertView builds a fresh row, so each call reflects the adapter's
        // current marks and not a recycled on-screen row.
        return list.getAdapter().getView(position, null, list);
    }

    private void mark(Activity a, int position, int id) {
        row(a, position).findViewById(id).performClick();
        settle();
    }

    private int topColour(Activity a, int position) {
        // Assumes the row's top area has a plain colour background.
        return ((ColorDrawable) row(a, position).findViewById(R.id.rl_top).getBackground()).getColor();
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The chat store's messages of a type: a text's body, or a command's action, position and receiver. */
    private List<String> messages(EMMessage.Type type) {
        List<String> out = new ArrayList<>();
        for (EMMessage m : EMChatManager.getInstance().getAllMessages()) {
            if (m.getType() == type) {
                // Text messages contribute their body, and command messages contribute their
                // action, the position attribute and the receiver, joined by spaces, for example
                // "wrong 1 <receiver>".
                out.add(type == EMMessage.Type.TXT ? ((TextMessageBody) m.getBody()).getMessage()
                        : ((CmdMessageBody) m.getBody()).getAction() + " " + m.getStringAttribute("position") + " " + m.getTo());
            }
        }
        // The list keeps the order in which the chat store returns the messages.
        return out;
    }
}
