/*
 * Exercises the parent main screen, the parent and teacher home screens and the teacher-scoring
 * screen against the seeded server data, signing in before each launch. Static text helpers read a
 * TextView from an activity or from a list row. day formats today's date shifted by whole days, so
 * expected dates follow the real clock. The scoring test relies on order: a student and then a
 * parent score the same teacher, each front page afterwards must show no prompt and report scored,
 * and the teacher home rows must then show averages that include both new scores.
 */
package com.cytatec.helloword;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cytatec.helloword.activity.LeaveActivity;
import com.cytatec.helloword.activity.ParentHomeActivity;
import com.cytatec.helloword.activity.ParentMainActivity;
import com.cytatec.helloword.activity.RankListActivity;
import com.cytatec.helloword.activity.ReciteResultActivity;
import com.cytatec.helloword.activity.ScoreActivity;
import com.cytatec.helloword.activity.SettingActivity;
import com.cytatec.helloword.activity.StudentHomeActivity;
import com.cytatec.helloword.activity.StudentMainActivity;
import com.cytatec.helloword.activity.TeacherHomeActivity;
import com.cytatec.helloword.entity.UserBean;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 9, 10, 12, 14: parent main screen, parent home, scoring the teacher, teacher home. */
public class ParentTest extends AppTestCase {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Shifting by Calendar.DATE rolls over month and year ends, so offset -1 on the 1st gives the
     * last day of the previous month; the default locale and time zone decide the text.
     */
    private static String day(int offset, String pattern) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return new SimpleDateFormat(pattern).format(c.getTime());
    }

    @Test
    public void parentMainShowsChildTeacherRanksAndRoutesButtons() throws Exception {
        signIn("13700000001", "123456");
        ParentMainActivity a = launch(ParentMainActivity.class);
        // 张小明: 10 coupons, checks on days -6..-1 but -3 (one pigeon), no leave, course CET_4 at 20:00
        // from word 26, last check yesterday at 60%, not checked today, fifth by average accuracy.
        assertEquals(Arrays.asList("张爸爸", "86-13700000001", "张小明", "10", "1", "暂无", "CET_4 正序", "26~30",
                day(0, "MM-dd") + " 20:00", day(-1, "M月d日"), "60.0%", "暂无", "5", "王老师"),
                Arrays.asList(text(a, R.id.text_parent_name), text(a, R.id.text_parent_phone_num),
                        text(a, R.id.text_student_name), text(a, R.id.text_coupon_count),
                        text(a, R.id.text_pigeon_count), text(a, R.id.text_leave_time),
                        text(a, R.id.text_dictionary_type), text(a, R.id.text_current_recite_range),
                        text(a, R.id.text_current_recite_time), text(a, R.id.text_last_recite_date),
                        text(a, R.id.text_accuracy), text(a, R.id.text_current_rank),
                        text(a, R.id.text_history_rank), text(a, R.id.text_teacher_name)));

        // The child checked this month and the parent has not scored: the prompt shows from the 15th.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // Whether the prompt appears depends on today's day of month, so the test branches. From
        // the 15th, the positive button must open the score screen for the teacher with user id 1.
        // Before the 15th, no dialog may exist at all.
        if (Calendar.getInstance().get(Calendar.DATE) >= 15) {
            prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            settle();
            Intent score = nextStarted(a);
            assertEquals(ScoreActivity.class.getName(), score.getComponent().getClassName());
            assertEquals(1, ((UserBean) score.getSerializableExtra("teacher")).getUserId());
        } else {
            assertNull(prompt);
        }

        // The coupon link only shows a not-yet-available toast and must start nothing.
        click(a, R.id.text_buy_coupon);
        assertEquals("暂未开通", lastToast());
        assertNull(nextStarted(a));

        // Buttons and expected screens are matched by index, so both arrays must keep the same
        // order; each click's started intent is kept for the extra checks below.
        int[] buttons = {R.id.btn_view_student, R.id.btn_view_last_recite, R.id.btn_leave, R.id.btn_view_rank,
                R.id.btn_view_teacher, R.id.image_parent_portrait, R.id.btn_setting};
        Class<?>[] opens = {StudentHomeActivity.class, ReciteResultActivity.class, LeaveActivity.class,
                RankListActivity.class, TeacherHomeActivity.class, ParentHomeActivity.class, SettingActivity.class};
        List<Intent> started = new ArrayList<>();
        for (int i = 0; i < buttons.length; i++) {
            click(a, buttons[i]);
            started.add(nextStarted(a));
            assertEquals(opens[i].getName(), started.get(i).getComponent().getClassName());
        }
        // Index 0 is the student home, opened with the child's id 11 and from value 1; indices 1
        // and 2 carry the same student id, and index 4, the teacher home, carries teacherId 1.
        assertEquals(11, started.get(0).getIntExtra("studentId", 0));
        assertEquals(1, started.get(0).getIntExtra("from", 0));
        assertEquals(11, started.get(1).getIntExtra("studentId", 0));
        assertEquals(11, started.get(2).getIntExtra("studentId", 0));
        assertEquals(1, started.get(4).getIntExtra("teacherId", 0));

        // Signing in again switches the account used by the next launch; a big-shuffle course is
        // shown with the 大乱序 suffix instead of an order word.
        signIn("13700000003", "123456"); // 刘小军's course is a big shuffle
        assertEquals("GRE-大乱序", text(launch(ParentMainActivity.class), R.id.text_dictionary_type));
    }

    @Test
    public void parentHomeShowsOwnProfileOrTheParentById() throws Exception {
        signIn("13700000001", "123456");
        // Without a parentId extra the screen shows the signed-in parent; with parentId 22 it
        // loads that parent instead.
        ParentHomeActivity own = launch(ParentHomeActivity.class);
        assertEquals("张爸爸 86-13700000001",
                text(own, R.id.text_parent_name) + " " + text(own, R.id.text_parent_phone_num));
        ParentHomeActivity other = launch(ParentHomeActivity.class,
                new Intent(app, ParentHomeActivity.class).putExtra("parentId", 22));
        assertEquals("李妈妈 86-13700000002",
                text(other, R.id.text_parent_name) + " " + text(other, R.id.text_parent_phone_num));
    }

    /** Signs in and opens the score screen for 王老师. */
    private ScoreActivity scoreScreen(String phone) throws Exception {
        signIn(phone, "123456");
        // The bean carries only the id and name; the heading checked below must be built from the
        // name.
        UserBean teacher = new UserBean();
        teacher.setUserId(1);
        teacher.setUsername("王老师");
        ScoreActivity s = launch(ScoreActivity.class, new Intent(app, ScoreActivity.class).putExtra("teacher", teacher));
        assertEquals("为王老师评分", text(s, R.id.text_score_for_teacher));
        return s;
    }

    /**
     * Every listed view must have exactly this visibility, whether VISIBLE or GONE.
     */
    private static void assertShown(Activity a, int visibility, int... ids) {
        for (int id : ids) {
            assertEquals(visibility, a.findViewById(id).getVisibility());
        }
    }

    /** Sets the bars (id, stars, ...), confirms and checks the reply. */
    private void rateAndConfirm(ScoreActivity s, int... idStars) {
        // Arguments come in pairs, view id then star count, so their number must be even; a rating
        // of 0 is still sent on confirm.
        for (int i = 0; i < idStars.length; i += 2) {
            ((RatingBar) s.findViewById(idStars[i])).setRating(idStars[i + 1]);
        }
        click(s, R.id.btn_confirm);
        // Confirming must show the success toast and close the screen.
        assertEquals("打分成功", lastToast());
        assertTrue(s.isFinishing());
    }

    /** Teacher home rows as "from item average". */
    private List<String> scoreRows(TeacherHomeActivity t) {
        // Rows are built through the adapter's getView rather than read from on-screen children,
        // so rows that are not laid out are still read.
        ListView list = (ListView) t.findViewById(R.id.list_score_item);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            rows.add(text(row, R.id.text_from) + " " + text(row, R.id.text_score_item) + " "
                    + text(row, R.id.text_average_score));
        }
        return rows;
    }

    @Test
    public void scoringAsStudentAndParentStopsThePromptAndShowsOnTeacherHome() throws Exception {
        // A student account sees the three student items and none of the parent items.
        ScoreActivity s = scoreScreen("13900000001");
        assertShown(s, View.VISIBLE, R.id.ll_score_patience, R.id.ll_score_punctual, R.id.ll_score_responsibility);
        assertShown(s, View.GONE, R.id.ll_score_feedback, R.id.ll_score_query);
        // These stars feed the averages checked at the end: responsibility (5 + 4 + 0) / 3 = 3.0,
        // patience (4 + 5 + 3) / 3 = 4.0, punctual (5 + 4 + 5) / 3 = 14/3.
        rateAndConfirm(s, R.id.rating_responsibility, 0, R.id.rating_patience, 3, R.id.rating_punctual, 5);
        // The label beside the patience bar repeats its rating with one decimal and the 分 suffix.
        assertEquals("3.0分", text(s, R.id.text_rating_patience));
        // After scoring, the student front page must open without the prompt, and the server's
        // front-page reply must contain scored true.
        launch(StudentMainActivity.class);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(post("/student/studentFrontPage", "token", app.getToken()).contains("\"scored\":true"));

        // A parent account sees only the feedback and query items.
        ScoreActivity p = scoreScreen("13700000001");
        assertShown(p, View.VISIBLE, R.id.ll_score_feedback, R.id.ll_score_query);
        assertShown(p, View.GONE, R.id.ll_score_patience, R.id.ll_score_punctual, R.id.ll_score_responsibility);
        // Feedback averages to (4 + 0) / 2 = 2.0 and query to (5 + 3) / 2 = 4.0 in the final rows.
        rateAndConfirm(p, R.id.rating_feedback, 0, R.id.rating_query, 3);
        launch(ParentMainActivity.class);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(post("/parent/parentFrontPage", "token", app.getToken()).contains("\"scored\":true"));

        // Seeded: students 5, 4, 5 and 4, 5, 4; parent 4 and 5. Each average takes the new score in.
        assertEquals(Arrays.asList("学生 责任心 3.0", "学生 耐心 4.0", "学生 守时 " + (float) (14 / 3.0),
                "家长 反馈 2.0", "家长 答疑 4.0"),
                scoreRows(launch(TeacherHomeActivity.class,
                        new Intent(app, TeacherHomeActivity.class).putExtra("teacherId", 1))));
    }

    @Test
    public void teacherHomeShowsOwnProfileAndSeededAverages() throws Exception {
        signIn("13800000001", "123456");
        // Without a teacherId extra the screen shows the signed-in teacher. Its rows hold the
        // seeded averages before any new score, for example student responsibility (5 + 4) / 2 =
        // 4.5 and parent feedback 4 / 1 = 4.0.
        TeacherHomeActivity t = launch(TeacherHomeActivity.class);
        assertEquals("王老师 86-13800000001",
                text(t, R.id.text_teacher_name) + " " + text(t, R.id.text_teacher_phone_num));
        assertEquals(Arrays.asList("学生 责任心 4.5", "学生 耐心 4.5", "学生 守时 4.5", "家长 反馈 4.0", "家长 答疑 5.0"),
                scoreRows(t));
    }
}
