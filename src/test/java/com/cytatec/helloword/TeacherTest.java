/*
 * Drives the teacher's screens under Robolectric against the in-process StubServer. Each test
 * signs in as the teacher account, launches TeacherMainActivity and finds student rows by username
 * through the list adapter. After a row click, the test reads the next started intent and launches
 * the target activity with it, so the extras arrive exactly as the app set them. The helpers here
 * call settle() after the actions they perform, before anything is read. Results of child
 * activities are handed back with receiveResult, and a pull-to-refresh then checks that the server
 * kept the same change.
 */
package com.cytatec.helloword;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cytatec.helloword.activity.ChooseWordsActivity;
import com.cytatec.helloword.activity.ScheduleActivity;
import com.cytatec.helloword.activity.StudentHomeActivity;
import com.cytatec.helloword.activity.TeacherHomeActivity;
import com.cytatec.helloword.activity.TeacherMainActivity;
import com.cytatec.helloword.activity.ViewWordsActivity;
import com.cytatec.helloword.activity.hx.VideoCallActivity;
import com.cytatec.helloword.entity.StudentBean;
import com.cytatec.helloword.entity.Word;
import com.cytatec.helloword.server.StubServer;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 13, 5 (as teacher), 15 and 16: the teacher's list, a student's course, scheduling, choosing words. */
public class TeacherTest extends AppTestCase {

    /**
     * This account's teacher is 王老师, and its student list holds the five names the tests look up.
     */
    private TeacherMainActivity teacher() throws Exception {
        signIn("13800000001", "123456");
        return launch(TeacherMainActivity.class);
    }

    /**
     * The student list is a PullToRefreshListView, so the inner ListView is unwrapped to reach its
     * adapter. Every other id is cast straight to ListView, so a view of another type throws
     * ClassCastException.
     */
    private ListView list(Activity a, int id) {
        View v = a.findViewById(id);
        return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
    }

    /**
     * Passing no convertView makes the adapter build a new row from its current data, so the row
     * shows state after any change. Clicks on it run whatever listeners getView attached, though
     * the view is not the one on screen.
     */
    private View rowAt(ListView lv, int position) {
        return lv.getAdapter().getView(position, null, lv);
    }

    /**
     * Rows are rebuilt on every call, so calling again after an action reads the updated row.
     * Items that are not StudentBean are skipped, and a missing name fails the test with that
     * name.
     */
    private View row(TeacherMainActivity a, String name) {
        ListView lv = list(a, R.id.list_student);
        ListAdapter ad = lv.getAdapter();
        for (int i = 0; i < ad.getCount(); i++) {
            if (ad.getItem(i) instanceof StudentBean && name.equals(((StudentBean) ad.getItem(i)).getUsername())) {
                return rowAt(lv, i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static boolean shown(View v, int id) {
        return v.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @SuppressWarnings("unchecked")
    private void pullToRefresh(TeacherMainActivity a) {
        // Calls the library view's private listener field directly instead of simulating a swipe.
        // If the activity registered no OnRefreshListener2, the field is null and this throws
        // NullPointerException.
        PullToRefreshListView v = a.findViewById(R.id.list_student);
        ((PullToRefreshBase.OnRefreshListener2<ListView>) ReflectionHelpers.getField(v, "mOnRefreshListener2"))
                .onPullDownToRefresh(v);
        settle();
    }

    /** Clicks the view of a row, returns what that started. */
    private Intent clickRow(TeacherMainActivity a, String name, int id) {
        // The click lands on the child view with this id inside the row, which is not necessarily
        // the whole row.
        row(a, name).findViewById(id).performClick();
        settle();
        return nextStarted(a);
    }

    private int alarms() {
        // Counts what is scheduled on Robolectric's shadow AlarmManager.
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size();
    }

    /** Sets the time in the picker fragment shown under the tag and confirms it. */
    private void pickTime(Activity a, String tag, int hour, int minute) {
        // DialogFragment.show only commits a fragment transaction, so the picker must be settled
        // in first; otherwise findFragmentByTag returns null.
        settle();
        TimePickerDialog d = (TimePickerDialog) ((DialogFragment) a.getFragmentManager().findFragmentByTag(tag)).getDialog();
        d.updateTime(hour, minute);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    private void confirmDialog() {
        // Acts on the most recently shown AlertDialog, so the caller must have opened one just
        // before. A DatePickerDialog counts, being an AlertDialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void teacherListShowsRowStatesAlarmsAndRefreshes() throws Exception {
        TeacherMainActivity a = teacher();
        assertEquals("王老师", text(a.getWindow().getDecorView(), R.id.text_teacher_name));
        // A locked student's row hides the start-check action.
        assertTrue(shown(row(a, "王小刚"), R.id.text_locked));
        assertFalse(shown(row(a, "王小刚"), R.id.text_start_check));
        assertTrue(shown(row(a, "赵小丽"), R.id.text_coupon_not_enough));
        assertTrue(shown(row(a, "陈小华"), R.id.text_schedule));
        assertEquals("暂无", text(row(a, "陈小华"), R.id.text_dictionary_name));
        View ready = row(a, "张小明");
        assertTrue(shown(ready, R.id.text_start_check));
        assertEquals("CET_4 正序", text(ready, R.id.text_dictionary_name));
        assertTrue(text(ready, R.id.text_recite_time).endsWith(" 20:00"));
        assertFalse(shown(ready, R.id.text_pigeon_count));
        assertEquals("6", text(row(a, "李小红"), R.id.text_pigeon_count));
        assertTrue(shown(row(a, "李小红"), R.id.text_pigeon_count));
        // 张小明, 赵小丽, 王小刚 and 李小红 have courses, giving 4.
        assertEquals(4, alarms()); // every student with a course, 陈小华 has none

        String token = app.getToken();
        // Changes the time on the server behind the app's back. The row shows the new time only
        // after the refresh, cut from "08:05:00" to "08:05".
        post("/teacher/modifyReciteTime", "token", token, "studentId", "11", "time", "08:05:00");
        pullToRefresh(a);
        assertTrue(text(row(a, "张小明"), R.id.text_recite_time).endsWith(" 08:05"));
        // The count stays at 4 after the change, so the app replaced 张小明's alarm rather than
        // adding one.
        assertEquals(4, alarms());

        // the teacher's students all moved away: the list empties
        for (Object user : ((Map<?, ?>) ReflectionHelpers.getField(ReflectionHelpers.getStaticField(StubServer.class, "store"), "users")).values()) {
            // Reflection clears teacherId on every user in StubServer's store, so the next list
            // request finds no students.
            ReflectionHelpers.setField(user, "teacherId", null);
        }
        pullToRefresh(a);
        ListView lv = list(a, R.id.list_student);
        // ListView's own count follows its adapter only once it has been told the data changed, so
        // equality shows the view caught up.
        assertEquals(lv.getAdapter().getCount(), lv.getCount());
    }

    @Test
    public void rowOpensStudentHomeLongPressEndsCoursePortraitOpensTeacherHome() throws Exception {
        TeacherMainActivity a = teacher();
        Intent home = clickRow(a, "张小明", R.id.rl_top);
        assertEquals(StudentHomeActivity.class.getName(), home.getComponent().getClassName());
        // 11 is 张小明's student id on the server, as the schedule test also uses.
        assertEquals(11, home.getIntExtra("studentId", -1));
        assertEquals(StudentHomeActivity.FROM_TEACHER, home.getIntExtra("from", -1));

        assertTrue(row(a, "张小明").findViewById(R.id.rl_top).performLongClick()); // taken, no click follows
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("张小明"));
        confirmDialog();
        assertEquals("结束成功", lastToast());
        // Ending the course leaves the row like one with no course: schedule shown, start check
        // hidden.
        assertTrue(shown(row(a, "张小明"), R.id.text_schedule));
        assertFalse(shown(row(a, "张小明"), R.id.text_start_check));

        click(a, R.id.image_teacher_portrait);
        assertEquals(TeacherHomeActivity.class.getName(), nextStarted(a).getComponent().getClassName());
    }

    @Test
    public void teacherChangesCheckTimeAndCountOnStudentHome() throws Exception {
        TeacherMainActivity a = teacher();
        Intent open = clickRow(a, "张小明", R.id.rl_top);
        StudentHomeActivity home = launch(StudentHomeActivity.class, open);

        click(home, R.id.rl_recite_time);
        pickTime(home, "modifyTime", 21, 15);
        assertEquals("修改成功", lastToast());
        assertEquals("21:15", ((TextView) home.findViewById(R.id.text_recite_time)).getText().toString());

        // 99999999999 is above Integer.MAX_VALUE (2147483647), so the entry cannot be taken as a
        // count.
        click(home, R.id.rl_count_per_time);
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("99999999999");
        confirmDialog(); // no int: nothing changes
        click(home, R.id.rl_count_per_time);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(d).getView()).setText("7");
        confirmDialog();
        // The label keeps its full-width colon prefix before the number.
        assertEquals("：7", ((TextView) home.findViewById(R.id.text_count_per_time)).getText().toString());

        // Passes StudentHomeActivity's result back as onActivityResult would. The first
        // assertChanged sees the list updated locally, and the second, after a refresh, sees it
        // from the server.
        shadowOf(a).receiveResult(open, shadowOf(home).getResultCode(), shadowOf(home).getResultIntent());
        assertChanged(a);
        pullToRefresh(a); // the server kept both
        assertChanged(a);
    }

    private void assertChanged(TeacherMainActivity a) {
        assertTrue(text(row(a, "张小明"), R.id.text_recite_time).endsWith(" 21:15"));
        Intent check = clickRow(a, "张小明", R.id.text_start_check);
        // The course still starts at word 26; with 7 words per time it ends at 26 + 7 - 1 = 32.
        assertEquals(26, check.getIntExtra("startSeq", -1));
        assertEquals(32, check.getIntExtra("endSeq", -1));
    }

    /**
     * Sets the count, picks 21:00 and accepts the date picker's preset day. It returns the same
     * activity so a confirm click can follow.
     */
    private ScheduleActivity schedule(ScheduleActivity s, String count) {
        ((TextView) s.findViewById(R.id.edit_count_per_time)).setText(count);
        click(s, R.id.view_show_time_picker);
        pickTime(s, "timePicker", 21, 0);
        click(s, R.id.view_show_date_picker);
        confirmDialog(); // the date picker opens on today
        return s;
    }

    @Test
    public void scheduleFromRowShowsCourseInRow() throws Exception {
        TeacherMainActivity a = teacher();
        Intent open = clickRow(a, "陈小华", R.id.text_schedule);
        ScheduleActivity s = launch(ScheduleActivity.class, open);
        assertTrue(((TextView) s.findViewById(R.id.text_schedule_for_student)).getText().toString().contains("陈小华"));
        Spinner dictionaries = s.findViewById(R.id.spinner_dictionary);
        // The spinner holds the five dictionaries the server sends.
        assertEquals(5, dictionaries.getAdapter().getCount());
        click(s, R.id.btn_confirm);
        // Confirming before a count is entered only shows the hint toast.
        assertEquals(s.getString(R.string.count_per_day_hint), lastToast());

        schedule(s, "6");
        ((Spinner) s.findViewById(R.id.spinner_dictionary)).setSelection(1);
        click(s, R.id.btn_confirm);
        assertEquals(s.getString(R.string.schedule_success), lastToast());
        // A successful schedule finishes the activity, which makes its result available at once.
        assertTrue(s.isFinishing());

        shadowOf(a).receiveResult(open, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        assertScheduled(a);
        pullToRefresh(a);
        assertScheduled(a);
    }

    private void assertScheduled(TeacherMainActivity a) {
        View r = row(a, "陈小华");
        assertTrue(shown(r, R.id.text_start_check));
        assertEquals("CET_4 逆序", text(r, R.id.text_dictionary_name));
        // The date is today's, because the date picker was accepted as it opened.
        assertEquals(new SimpleDateFormat("MM-dd").format(new Date()) + " 21:00", text(r, R.id.text_recite_time));
    }

    @Test
    public void scheduleRefusedShowsServerText() throws Exception {
        // Signs in without the list screen, and ScheduleActivity gets hand-built extras.
        signIn("13800000001", "123456");
        Intent hasCourse = new Intent(app, ScheduleActivity.class).putExtra("studentId", 11).putExtra("studentName", "张小明");
        // 张小明 already has a course, so the server refuses and its own message is shown as the
        // toast.
        ScheduleActivity s = schedule(launch(ScheduleActivity.class, hasCourse), "5");
        click(s, R.id.btn_confirm);
        assertEquals("该学生已有正在进行的课程", lastToast());
        assertFalse(s.isFinishing());

        Intent none = new Intent(app, ScheduleActivity.class).putExtra("studentId", 15).putExtra("studentName", "陈小华");
        // A count of 0 reaches the server, which rejects it with its own text.
        s = schedule(launch(ScheduleActivity.class, none), "0");
        click(s, R.id.btn_confirm);
        assertEquals("每次单词数须为正整数", lastToast());
        assertFalse(s.isFinishing());

        // no dictionary list came: confirm sends nothing
        try (ServerSocket closed = new ServerSocket(0)) {
            // Closing the socket frees the port with nothing listening. Requests made while the
            // activity launches fail, and the real port is restored right after launch.
            System.setProperty("helloword.port", String.valueOf(closed.getLocalPort()));
        }
        s = launch(ScheduleActivity.class, none);
        System.setProperty("helloword.port", String.valueOf(StubServer.getPort()));
        click(schedule(s, "5"), R.id.btn_confirm);
        assertEquals(s.getString(R.string.network_failure), lastToast());
        assertFalse(s.isFinishing());
    }

    private static List<String> english(List<Word> words) {
        List<String> out = new ArrayList<>();
        for (Word w : words) {
            out.add(w.getEnglish());
        }
        return out;
    }

    /** The new words as ViewWordsActivity numbers them: "seq english". */
    private List<String> viewWords(ChooseWordsActivity c) {
        click(c, R.id.btn_view_words);
        ListView lv = list(launch(ViewWordsActivity.class, nextStarted(c)), R.id.list_words);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View r = rowAt(lv, i);
            out.add(text(r, R.id.text_seq) + " " + text(r, R.id.text_word));
        }
        return out;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void chooseWordsSendsTickedOldWordsAndOpensCall() throws Exception {
        TeacherMainActivity a = teacher();
        ChooseWordsActivity c = launch(ChooseWordsActivity.class, clickRow(a, "张小明", R.id.text_start_check));
        // The range is 26 to 30: five words from the course's next start.
        assertEquals("26~30", ((TextView) c.findViewById(R.id.text_words_range)).getText().toString());
        ListView old = list(c, R.id.list_error_words);
        assertEquals(2, old.getAdapter().getCount());
        assertEquals("adapt", text(rowAt(old, 0), R.id.text_word));
        assertEquals(List.of("26 admire", "27 admit", "28 adopt", "29 advance", "30 advantage"), viewWords(c));

        EditText end = c.findViewById(R.id.edit_end_seq);
        end.setText("31");
        click(c, R.id.btn_confirm);
        // 31 lies past the range end of 30.
        assertEquals("终点单词的序号应在26到30之间", lastToast());
        end.setText("99999999999");
        click(c, R.id.btn_confirm);
        // A value too big for an int gets the same range message.
        assertEquals("终点单词的序号应在26到30之间", lastToast());

        // Tick adapt, tick the second old word, then untick adapt, so only adequate stays ticked.
        rowAt(old, 0).findViewById(R.id.checkbox_word).performClick();
        rowAt(old, 1).findViewById(R.id.checkbox_word).performClick();
        rowAt(old, 0).findViewById(R.id.checkbox_word).performClick(); // untick adapt again
        end.setText("28");
        click(c, R.id.btn_confirm);
        Intent call = nextStarted(c);
        assertEquals(VideoCallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("hwstudent1", call.getStringExtra("username"));
        assertEquals(25, call.getIntExtra("reciteId", -1));
        assertEquals(11, call.getIntExtra("studentId", -1));
        assertEquals("张小明", call.getStringExtra("nickName"));
        // The ticked old words come first, then the new words from 26 up to the chosen end of 28.
        assertEquals(List.of("adequate", "admire", "admit", "adopt"),
                english((List<Word>) call.getSerializableExtra("words")));
    }

    @Test
    public void candidatesOfCheckedTodayStudentFollowCourseOrder() throws Exception {
        TeacherMainActivity a = teacher();
        row(a, "李小红").findViewById(R.id.text_start_check).performClick();
        // Pressing start on a student already checked today asks first; the intent starts only
        // after confirming.
        confirmDialog(); // already checked today
        Intent open = nextStarted(a);
        assertEquals(33, open.getIntExtra("startSeq", -1));
        // 33 to 40 spans eight words, the whole count this student's course gives per time.
        assertEquals(40, open.getIntExtra("endSeq", -1));
        ChooseWordsActivity c = launch(ChooseWordsActivity.class, open);
        assertEquals("accent", text(rowAt(list(c, R.id.list_error_words), 0), R.id.text_word));
        List<String> fresh = viewWords(c); // CET_4 逆序: the dictionary's last eight, reversed
        assertEquals(8, fresh.size());
        // The reversed order puts the dictionary's last word in the highest slot: 33 abundant
        // first, 40 abandon at the end.
        assertEquals("33 abundant", fresh.get(0));
        assertEquals("40 abandon", fresh.get(7));
    }
}
