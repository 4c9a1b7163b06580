/*
 * Covers the student front page, the reminder alarms and notification services, student home, the
 * pigeon list, the rank list, the latest check result and the leave screen. Each test works
 * against the seeded server data, mostly by signing in as a seeded account and launching a screen.
 * The date helpers build expected values from the real clock. at fixes today plus an offset at a
 * given hour and minute, with seconds and milliseconds cleared so it can equal alarm trigger
 * times. day formats midnight of such a day. Several tests first change server state through post,
 * such as moving a check time, finishing a check, scheduling a course or storing a leave, and
 * expect the next launch to reflect it.
 */
package com.cytatec.helloword;

import android.app.*;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cytatec.helloword.activity.*;
import com.cytatec.helloword.fragment.DatePickerFragment;
import com.cytatec.helloword.service.ReciteNotifyService;
import com.cytatec.helloword.service.TeacherReciteNotifyService;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Student jobs 4-8, 11, 24 (../shared/JOBS.md) and the pigeon, leave, next-check and rank rules. */
public class StudentTest extends AppTestCase {
    /** Today plus offset days at hour:minute. */
    private static Date at(int offset, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        // Seconds and milliseconds are cleared so the result compares equal to alarm trigger times
        // to the millisecond.
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    private static String fmt(String pattern, Date d) {
        return new SimpleDateFormat(pattern).format(d);
    }

    private static String day(String pattern, int offset) {
        return fmt(pattern, at(offset, 0, 0));
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the view and requires the next started activity to be of class c, returning its
     * intent for extra checks; if nothing was started, getComponent on null throws.
     */
    private Intent opens(Activity a, int id, Class<?> c) {
        click(a, id);
        Intent i = nextStarted(a);
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    /** The text of that view in each row of the list. */
    private static List<String> rows(Activity a, int listId, int textId) {
        ListView list = a.findViewById(listId);
        List<String> out = new ArrayList<>();
        // A list with no adapter yields an empty list instead of failing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            out.add(text(list.getAdapter().getView(i, null, list), textId));
        }
        return out;
    }

    /**
     * Every seeded account used here shares the same password, so only the phone number varies.
     */
    private void as(String phone) throws Exception {
        signIn(phone, "123456");
    }

    /**
     * Signs in first, so the launched front page loads that account's data.
     */
    private StudentMainActivity front(String phone) throws Exception {
        as(phone);
        return launch(StudentMainActivity.class);
    }

    private List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private String notificationText() {
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        // Each call requires exactly one notification to be present at that moment.
        assertEquals(1, all.size());
        return all.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private String dialogMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null both when no dialog was ever created and when the latest one is no longer
        // showing.
        return d == null || !d.isShowing() ? null : shadowOf(d).getMessage().toString();
    }

    /** Picks the date in the leave screen's picker of that tag. */
    private void pick(LeaveActivity a, int viewId, String tag, Date d) {
        click(a, viewId);
        // Runs the pending fragment transaction so the picker fragment can be found by its tag
        // right away.
        a.getFragmentManager().executePendingTransactions();
        Calendar c = Calendar.getInstance();
        // onDateSet follows DatePickerDialog's listener, whose month is zero-based like
        // Calendar.MONTH, so the month is passed unchanged.
        c.setTime(d);
        ((DatePickerFragment) a.getFragmentManager().findFragmentByTag(tag))
                .onDateSet(null, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    /** As the parent 李妈妈 opens it for 李小红 (ParentMainActivity). */
    private LeaveActivity parentsLeave() throws Exception {
        // Signs in as the second seeded parent and opens the leave screen for student id 12.
        as("13700000002");
        return launch(LeaveActivity.class, new Intent(app, LeaveActivity.class).putExtra("studentId", 12));
    }

    private void confirmLeave(LeaveActivity a, int start, int end, String toast) {
        // Both ends are picked at midnight of today plus the offset and then confirmed; the toast
        // reports the outcome.
        pick(a, R.id.view_show_start_picker, "startPicker", at(start, 0, 0));
        pick(a, R.id.view_show_end_picker, "endPicker", at(end, 0, 0));
        click(a, R.id.btn_confirm);
        assertEquals(toast, lastToast());
    }

    @Test
    public void frontPageFiguresAlarmAndButtons() throws Exception {
        // The expected figures follow the seeded data: a leave from 8 to 6 days ago, six pigeons,
        // a reverse-order CET_4 course, and a check shown for tomorrow at 07:30.
        StudentMainActivity a = front("13900000002");
        assertEquals("李小红", text(a, R.id.text_student_name));
        assertEquals("86-13900000002", text(a, R.id.text_student_phone_num));
        assertEquals(day("MM/dd", -8) + "~" + day("MM/dd", -6), text(a, R.id.text_leave));
        assertEquals("6", text(a, R.id.text_pigeon));
        assertEquals("CET_4 逆序", text(a, R.id.text_dictionary_type));
        assertEquals(fmt("MM-dd HH:mm", at(1, 7, 30)), text(a, R.id.text_current_recite_time));
        assertEquals("33~40", text(a, R.id.text_current_recite_range));
        assertEquals("1", text(a, R.id.text_current_rank));
        assertEquals("1", text(a, R.id.text_history_rank));
        assertEquals(View.GONE, a.findViewById(R.id.image_time_up).getVisibility());
        assertNull(dialogMessage()); // 李小红 scored her teacher this month

        // The reminder alarm fires five minutes before the check, at 07:25 tomorrow, and repeats
        // every 86,400,000 ms, which is one day; its saved intent carries the check time itself.
        ScheduledAlarm alarm = alarms().get(0);
        assertEquals(at(1, 7, 25).getTime(), alarm.getTriggerAtMs());
        assertEquals(86400000L, alarm.getIntervalMs());
        Intent service = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(ReciteNotifyService.class.getName(), service.getComponent().getClassName());
        assertEquals(at(1, 7, 30), service.getSerializableExtra("reciteTime"));

        opens(a, R.id.btn_setting, SettingActivity.class);
        opens(a, R.id.btn_view_last_recite, ReciteResultActivity.class);
        opens(a, R.id.btn_view_rank, RankListActivity.class);
        opens(a, R.id.image_student_portrait, StudentHomeActivity.class);
        // Each click starts its screen; the intents are not checked further here.
        opens(a, R.id.btn_view_detail, PigeonDetailActivity.class);

        // the teacher ends the course meanwhile: coming back shows the page and drops the alarm
        String teacher = signIn("13800000001", "123456").getToken();
        // The teacher ends the student's course on the server; the student signs back in and the
        // already-running activity is resumed. It must still show her page and must cancel the
        // alarm.
        post("/teacher/finishClassInAdvance", "token", teacher, "studentId", "12");
        as("13900000002");
        // Calls onResume directly on the instance already shown instead of launching a new one.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
        settle();
        assertEquals("李小红", text(a, R.id.text_student_name));
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void reminderServicesNotifyAndMainScreenShowsDialog() throws Exception {
        StudentMainActivity a = front("13900000002");
        // Starts the reminder service with the exact intent saved in the scheduled alarm.
        Robolectric.buildService(ReciteNotifyService.class, shadowOf(alarms().get(0).operation).getSavedIntent())
                .create().startCommand(0, 1);
        settle();
        // The notification names the check time; the still-running main screen then shows the
        // five-minute warning dialog.
        assertEquals("检查时间为07:30", notificationText());
        assertEquals("离检查时间还差5分钟", dialogMessage());
        // restarted by the system with no intent: nothing is posted
        Robolectric.buildService(ReciteNotifyService.class).create().get().onStartCommand(null, 0, 2);

        // Launching the teacher main screen schedules alarms whose intents name a student. Only
        // the alarm for the student checked here is started, and the one notification present must
        // then carry the teacher's text.
        as("13800000001");
        launch(TeacherMainActivity.class);
        for (ScheduledAlarm alarm : alarms()) {
            Intent i = shadowOf(alarm.operation).getSavedIntent();
            if ("李小红".equals(i.getStringExtra("studentName"))) {
                Robolectric.buildService(TeacherReciteNotifyService.class, i).create().startCommand(0, 1);
            }
        }
        assertEquals("学生李小红的检查时间为07:30", notificationText());
    }

    /** 张小明 has checked this month and not scored: the prompt shows from the 15th on. */
    @Test
    public void scoringPromptFromThe15thAndNoRankToday() throws Exception {
        // The current rank shows the none placeholder while the history rank is 5.
        StudentMainActivity a = front("13900000001");
        assertEquals("暂无", text(a, R.id.text_current_rank));
        assertEquals("5", text(a, R.id.text_history_rank));
        // Before the 15th no dialog may show and the test ends early; from the 15th the prompt
        // must lead to the score screen.
        if (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) < 15) {
            assertNull(dialogMessage());
            return;
        }
        assertEquals("请前往打分界面对助教打分后继续", dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // Reads the next started activity from the application shadow.
        Intent score = shadowOf(app).getNextStartedActivity();
        assertEquals(ScoreActivity.class.getName(), score.getComponent().getClassName());
        assertNotNull(score.getSerializableExtra("teacher"));
    }

    /** Today's check time while today has no finished check, past it the time-up mark; then tomorrow's. */
    @Test
    public void timeUpMarkAlarmNextCheckAndRankAroundACheck() throws Exception {
        as("13800000001");
        String teacher = app.getToken();
        // Moves this student's check time to 00:00, so today's check is always already due when
        // the test runs and the time-up mark shows.
        post("/teacher/modifyReciteTime", "token", teacher, "studentId", "11", "time", "00:00");
        as("13900000001");
        // Scoring the teacher first keeps the monthly prompt away, so no dialog is expected.
        post("/scoreTeacher", "token", app.getToken(), "teacherId", "1", "fromType", "0",
                "score", "[{\"item\":\"0\",\"score\":\"5\"}]");
        StudentMainActivity a = launch(StudentMainActivity.class);
        assertEquals(day("MM-dd HH:mm", 0), text(a, R.id.text_current_recite_time));
        assertEquals(View.VISIBLE, a.findViewById(R.id.image_time_up).getVisibility());
        assertNull(dialogMessage());
        // With today's 00:00 check unfinished, the alarm is set five minutes before tomorrow's:
        // midnight today + 86,400,000 ms - 300,000 ms, which is 23:55 today.
        assertEquals(at(0, 0, 0).getTime() + 86400000L - 300000, alarms().get(0).getTriggerAtMs());

        // After the check is recorded with full accuracy, the next launch must show tomorrow at
        // 00:00, hide the mark, rank the student first and move to the next range, 31~35.
        post("/teacher/finishRecite", "token", teacher, "studentId", "11", "reciteId", "6",
                "errorWords", "", "unfamiliarWords", "", "accuracy", "1.0");
        a = launch(StudentMainActivity.class);
        assertEquals(day("MM-dd HH:mm", 1), text(a, R.id.text_current_recite_time));
        assertEquals(View.GONE, a.findViewById(R.id.image_time_up).getVisibility());
        assertEquals("1", text(a, R.id.text_current_rank));
        assertEquals("31~35", text(a, R.id.text_current_recite_range));
    }

    @Test
    public void laterCourseIsFirstCheckedOnItsStartDate() throws Exception {
        as("13800000001");
        // Schedules a course for student 15 that starts two days from today at 09:15; the first
        // check shown must fall on that start date, not tomorrow.
        post("/teacher/schedule", "token", app.getToken(), "studentId", "15", "dictionaryId", "5",
                "countPerTime", "6", "reciteTime", "09:15", "startDate", day("yyyy-MM-dd", 2),
                "isBigChaos", "false");
        StudentMainActivity a = front("13900000005");
        assertEquals(fmt("MM-dd HH:mm", at(2, 9, 15)), text(a, R.id.text_current_recite_time));
    }

    @Test
    public void studentHomeAsStudentAndAsParent() throws Exception {
        // The student's own home is opened from the portrait click, and the parent opens it by id
        // with FROM_PARENT; both must show the same figures.
        Intent i = opens(front("13900000001"), R.id.image_student_portrait, StudentHomeActivity.class);
        StudentHomeActivity own = launch(StudentHomeActivity.class, i);
        as("13700000001");
        StudentHomeActivity parents = launch(StudentHomeActivity.class, new Intent(app, StudentHomeActivity.class)
                .putExtra("studentId", 11).putExtra("from", StudentHomeActivity.FROM_PARENT));
        for (StudentHomeActivity a : Arrays.asList(own, parents)) {
            assertEquals("张小明", text(a, R.id.text_student_name));
            assertEquals("86-13900000001", text(a, R.id.text_student_phone_num));
            assertEquals("暂无", text(a, R.id.text_leave));
            assertEquals("1", text(a, R.id.text_pigeon));
            assertEquals("词库：CET_4 正序", text(a, R.id.text_dictionary));
            assertEquals("正确率：73.1%", text(a, R.id.text_accuracy));
            assertEquals("已默写单词：26/40", text(a, R.id.text_recited_word_count));
            assertEquals(Arrays.asList("CET_4 正序"), rows(a, R.id.list_history_accuracy, R.id.text_dictionary));
            ListView list = a.findViewById(R.id.list_history_accuracy);
            LineChart chart = list.getAdapter().getView(0, null, list).findViewById(R.id.chart_accuracy);
            // The chart in the first history row must have five points, the fourth exactly 0.857.
            List<Entry> points = chart.getData().getDataSets().get(0).getYVals();
            assertEquals(5, points.size());
            assertEquals(0.857f, points.get(3).getVal(), 0);

            assertEquals("家长：张爸爸", text(a, R.id.text_parent));
            // Each link carries the id of its target: parent 21, teacher 1, student 11.
            assertEquals(21, opens(a, R.id.text_parent, ParentHomeActivity.class).getIntExtra("parentId", 0));
            assertEquals(1, opens(a, R.id.text_teacher, TeacherHomeActivity.class).getIntExtra("teacherId", 0));
            assertEquals(11, opens(a, R.id.ll_pigeon, PigeonDetailActivity.class).getIntExtra("studentId", 0));
        }
    }

    /** 李小红 missed six checks; the days of her leave (6 to 8 days ago) are no pigeons. */
    @Test
    public void pigeonDetailListsTheMissedCheckDates() throws Exception {
        as("13900000002");
        PigeonDetailActivity a = launch(PigeonDetailActivity.class);
        List<String> expected = new ArrayList<>();
        // The leave covers days -6 to -8, so the missed days jump from -5 to -9; the list runs
        // newest first.
        for (int d : new int[] {-1, -2, -3, -4, -5, -9}) {
            expected.add(day("yyyy.MM.dd", d));
        }
        assertEquals(expected, rows(a, R.id.list_pigeon, R.id.text_pigeon_time));
    }

    @Test
    public void rankListShowsTodayAndHistoryTabs() throws Exception {
        as("13900000002");
        RankListActivity a = launch(RankListActivity.class);
        // Today's tab shows two students in falling accuracy, 87.5% then 83.3%; the second tab
        // lists six.
        assertEquals(Arrays.asList("李小红", "刘小军"), rows(a, R.id.list_rank_today, R.id.text_username));
        assertEquals(Arrays.asList("87.5%", "83.3%"), rows(a, R.id.list_rank_today, R.id.text_accuracy));
        click(a, R.id.tab_rb_2);
        assertEquals(Arrays.asList("李小红", "刘小军", "赵小丽", "陈小华", "张小明", "王小刚"),
                rows(a, R.id.list_rank_history, R.id.text_username));

        // rotated while the ranks load, then left before they come
        ActivityController<RankListActivity> c = Robolectric.buildActivity(RankListActivity.class).setup();
        // Recreating, stopping and saving state while loads may still be pending must not break
        // the restart; the reloaded today list must match the first one.
        settle();
        c.recreate().pause().stop().saveInstanceState(new Bundle());
        settle();
        c.start().resume();
        settle();
        assertEquals(Arrays.asList("李小红", "刘小军"), rows(c.get(), R.id.list_rank_today, R.id.text_username));
    }

    @Test
    public void latestResultIsShownCopiedAndConfirmed() throws Exception {
        as("13900000002");
        ReciteResultActivity a = launch(ReciteResultActivity.class);
        assertEquals("CET_4 逆序", text(a, R.id.text_dictionary));
        // The current range is 25 to 32 and the next one 33 to 40, eight words each.
        assertEquals("第25到第32个单词", text(a, R.id.text_current_recite_range));
        assertEquals("第33到第40个单词", text(a, R.id.text_next_recite_range));
        assertEquals("1", text(a, R.id.text_unfamiliar_words_count));
        assertEquals("87.5%", text(a, R.id.text_accuracy));
        // The first unfamiliar word in the list must appear in the copied text at the start of a
        // line, followed by a tab.
        List<String> unfamiliar = rows(a, R.id.list_unfamiliar_words, R.id.text_english);

        click(a, R.id.btn_copy);
        assertEquals("文本已复制", lastToast());
        String clip = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(clip, clip.contains("检查内容：CET_4 逆序 第1次\n检查范围：第25到第32个单词"));
        assertTrue(clip, clip.contains("\n" + unfamiliar.get(0) + "\t"));
        click(a, R.id.btn_confirm);
        // Confirming closes the result screen.
        assertTrue(a.isFinishing());
    }

    @Test
    public void leaveOverThreeDaysRefusedThenStoredLeaveShown() throws Exception {
        LeaveActivity a = parentsLeave();
        // The limit compares the day difference: 5 - 1 = 4 is over 3 and is refused, leaving the
        // screen open, while 4 - 1 = 3 is accepted and closes it.
        confirmLeave(a, 1, 5, "请假时间不能多于3天");
        assertFalse(a.isFinishing());
        confirmLeave(a, 1, 4, "请假成功");
        assertTrue(a.isFinishing());
        // The student's front page then shows the stored leave as MM/dd~MM/dd.
        assertEquals(day("MM/dd", 1) + "~" + day("MM/dd", 4),
                text(front("13900000002"), R.id.text_leave));
    }

    @Test
    public void leaveDateRulesAsToasts() throws Exception {
        LeaveActivity a = parentsLeave();
        // The rules are checked in order, missing start, missing end, then end before start; each
        // toast appears only once the earlier rule passes.
        click(a, R.id.btn_confirm);
        assertEquals("起始时间不能为空", lastToast());
        pick(a, R.id.view_show_start_picker, "startPicker", at(3, 0, 0));
        // The start view shows the picked date as yyyy-MM-dd.
        assertEquals(day("yyyy-MM-dd", 3), text(a, R.id.view_show_start_picker));
        click(a, R.id.btn_confirm);
        assertEquals("结束时间不能为空", lastToast());
        pick(a, R.id.view_show_end_picker, "endPicker", at(2, 0, 0));
        click(a, R.id.btn_confirm);
        assertEquals("结束时间不能早于开始时间", lastToast());
        assertFalse(a.isFinishing());
    }

    /** A leave covering past days, both ends included, takes those days off the pigeons. */
    @Test
    public void leaveOverMissedDaysRemovesPigeons() throws Exception {
        // A leave from two days ago to yesterday, both included, removes two of the six pigeons,
        // leaving 4.
        confirmLeave(parentsLeave(), -2, -1, "请假成功");
        assertEquals("4", text(front("13900000002"), R.id.text_pigeon));
        PigeonDetailActivity a = launch(PigeonDetailActivity.class);
        // The newest listed missed day then becomes three days ago.
        assertEquals(day("yyyy.MM.dd", -3), rows(a, R.id.list_pigeon, R.id.text_pigeon_time).get(0));
    }
}
