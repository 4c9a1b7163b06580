/*
 * Lets the logged-in user rate a teacher passed in through the intent and send the ratings to the
 * server. onCreate reads the teacher and the user's role, shows only the rating rows that role may
 * fill in, and wires each bar to onRatingChanged, which echoes the bar's value into its label.
 * Tapping confirm makes onClick turn the role's bars into a JSON array of item/score pairs and
 * pass it to startScoreQuery, which runs a ScoreQuery, toasts the server's message and closes the
 * screen. The role field set in onCreate drives both the visible rows and the payload.
 */
package com.cytatec.helloword.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cytatec.helloword.HelloWordApplication;
import com.cytatec.helloword.R;
import com.cytatec.helloword.entity.UserBean;
import com.cytatec.helloword.entity.constant.Role;
import com.cytatec.helloword.http.OnResultListener;
import com.cytatec.helloword.http.QueryTask;
import com.cytatec.helloword.http.query.ScoreQuery;
import com.cytatec.helloword.response.ObjectResponse;
import com.cytatec.helloword.util.NotificationUtils;

public class ScoreActivity extends BaseActivity implements RatingBar.OnRatingBarChangeListener, View.OnClickListener {
    private RatingBar feedbackBar;
    private RatingBar patienceBar;
    private RatingBar punctualBar;
    private RatingBar queryBar;
    private RatingBar responsibilityBar;

    private TextView feedbackRatingText;
    private TextView patienceRatingText;
    private TextView punctualRatingText;
    private TextView queryRatingText;
    private TextView responsibilityRatingText;

    private LinearLayout feedbackRatingLayout;
    private LinearLayout patienceRatingLayout;
    private LinearLayout punctualRatingLayout;
    private LinearLayout queryRatingLayout;
    private LinearLayout responsibilityRatingLayout;

    private ImageButton confirmButton;

    private TextView teacherNameView;
    /**
     * Read from the "teacher" intent extra; onCreate calls getUsername on it at once, so the extra
     * must be present when the activity starts.
     */
    private UserBean teacher;
    /**
     * Set once in onCreate from the login info; onClick switches on it again, so the rows shown
     * and the items sent come from the same role.
     */
    private short role;

    /**
     * Kept so that a later submission can cancel the one still held here before starting its own.
     */
    private QueryTask<ObjectResponse> lastScoreQueryTask = null;

    @Override
    public String getTag() {
        return "ScoreActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_score);
        initBackButton();

        feedbackBar = (RatingBar) findViewById(R.id.rating_feedback);
        patienceBar = (RatingBar) findViewById(R.id.rating_patience);
        punctualBar = (RatingBar) findViewById(R.id.rating_punctual);
        queryBar = (RatingBar) findViewById(R.id.rating_query);
        responsibilityBar = (RatingBar) findViewById(R.id.rating_responsibility);

        feedbackRatingText = (TextView) findViewById(R.id.text_rating_feedback);
        patienceRatingText = (TextView) findViewById(R.id.text_rating_patience);
        punctualRatingText = (TextView) findViewById(R.id.text_rating_punctual);
        queryRatingText = (TextView) findViewById(R.id.text_rating_query);
        responsibilityRatingText = (TextView) findViewById(R.id.text_rating_responsibility);

        feedbackRatingLayout = (LinearLayout) findViewById(R.id.ll_score_feedback);
        patienceRatingLayout = (LinearLayout) findViewById(R.id.ll_score_patience);
        punctualRatingLayout = (LinearLayout) findViewById(R.id.ll_score_punctual);
        queryRatingLayout = (LinearLayout) findViewById(R.id.ll_score_query);
        responsibilityRatingLayout = (LinearLayout) findViewById(R.id.ll_score_responsibility);

        feedbackBar.setOnRatingBarChangeListener(this);
        patienceBar.setOnRatingBarChangeListener(this);
        punctualBar.setOnRatingBarChangeListener(this);
        queryBar.setOnRatingBarChangeListener(this);
        responsibilityBar.setOnRatingBarChangeListener(this);

        confirmButton = (ImageButton) findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);

        teacherNameView = (TextView) findViewById(R.id.text_score_for_teacher);
        teacher = (UserBean) getIntent().getSerializableExtra("teacher");

        teacherNameView.setText(getResources().getString(R.string.score_for_sb,
                teacher.getUsername()));

        role = ((HelloWordApplication) getApplication()).getLoginInfo().getRole();

        // Role 3 rates feedback and query items, role 4 rates patience, punctuality and responsibility
        switch (role) {
        case Role.PARENT:
            feedbackRatingLayout.setVisibility(View.VISIBLE);
            queryRatingLayout.setVisibility(View.VISIBLE);
            patienceRatingLayout.setVisibility(View.GONE);
            punctualRatingLayout.setVisibility(View.GONE);
            responsibilityRatingLayout.setVisibility(View.GONE);
            confirmButton.setEnabled(true);
            break;

        case Role.STUDENT:
            feedbackRatingLayout.setVisibility(View.GONE);
            queryRatingLayout.setVisibility(View.GONE);
            patienceRatingLayout.setVisibility(View.VISIBLE);
            punctualRatingLayout.setVisibility(View.VISIBLE);
            responsibilityRatingLayout.setVisibility(View.VISIBLE);
            confirmButton.setEnabled(true);
            break;

        // For any other role the row visibilities keep their layout defaults and confirm is
        // disabled, which matches onClick's early return for the same case.
        default:
            confirmButton.setEnabled(false);
            break;
        }
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        switch (ratingBar.getId()) {
        case R.id.rating_feedback:
            feedbackRatingText.setText(rating + "分");
            break;

        case R.id.rating_patience:
            patienceRatingText.setText(rating + "分");
            break;

        case R.id.rating_punctual:
            punctualRatingText.setText(rating + "分");
            break;

        case R.id.rating_query:
            queryRatingText.setText(rating + "分");
            break;

        case R.id.rating_responsibility:
            responsibilityRatingText.setText(rating + "分");
            break;

        default:
            break;
        }

    }

    private void startScoreQuery(ScoreQuery query) {
        // The previous task is cancelled before the field is replaced, so repeated taps on confirm
        // do not leave the earlier query running.
        if (null != lastScoreQueryTask) {
            lastScoreQueryTask.cancel(true);
        }
        lastScoreQueryTask = new QueryTask<ObjectResponse>(new OnResultListener<ObjectResponse>() {
            @Override
            public void onQueryResult(ObjectResponse response) {
                NotificationUtils.showToast(ScoreActivity.this.getApplicationContext(),
                        response.getResultDesp());
                ScoreActivity.this.finish();
            }
        }, this);
        showQueryDialog(lastScoreQueryTask);
        lastScoreQueryTask.execute(query);
    }

    @Override
    public void onClick(View v) {
        // Casting the float rating to short drops any fraction, so a bar at 4.5 is sent as 4.
        short feedback = (short) feedbackBar.getRating();
        short patience = (short) patienceBar.getRating();
        short punctual = (short) punctualBar.getRating();
        short query = (short) queryBar.getRating();
        short responsibility = (short) responsibilityBar.getRating();

        // The payload is built by hand as a JSON array string; each score is written as a quoted
        // string and each row has a fixed item number.
        StringBuilder score = new StringBuilder();
        score.append("[{");
        short fromType;

        switch (role) {
        case Role.PARENT:
            // Example: feedback at 4.5 and query at 3 give [{"item":"3","score":
            // "4"},{"item":"4","score": "3"}] with fromType 1.
            score.append("\"item\":\"3\",\"score\": \"" + feedback + "\"},{");
            score.append("\"item\":\"4\",\"score\": \"" + query + "\"}]");
            fromType = 1;
            break;

        case Role.STUDENT:
            // Patience, responsibility and punctuality are sent in that order as items 1, 0 and 2,
            // with fromType 0.
            score.append("\"item\":\"1\",\"score\": \"" + patience + "\"},{");
            score.append("\"item\":\"0\",\"score\": \"" + responsibility + "\"},{");
            score.append("\"item\":\"2\",\"score\": \"" + punctual + "\"}]");
            fromType = 0;
            break;

        default:
            // Nothing is sent for other roles; onCreate has already disabled the button for them.
            return;
        }

        // The teacher's id, the built array string and fromType go into one ScoreQuery, which
        // startScoreQuery then runs.
        startScoreQuery(new ScoreQuery(this, teacher.getUserId(), score.toString(), fromType));
    }
}
