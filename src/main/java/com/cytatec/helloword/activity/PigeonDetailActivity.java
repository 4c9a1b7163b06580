/*
 * Lists the dates of a student's pigeon records. The student id comes from the intent, or from the
 * logged-in user when the extra is missing. onCreate queries once, parses each returned timestamp
 * string into a Date, and gives the parsed dates to PigeonListAdapter.
 */
package com.cytatec.helloword.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.cytatec.helloword.HelloWordApplication;
import com.cytatec.helloword.R;
import com.cytatec.helloword.adapter.PigeonListAdapter;
import com.cytatec.helloword.http.OnResultListener;
import com.cytatec.helloword.http.QueryTask;
import com.cytatec.helloword.http.query.PigeonDetailQuery;
import com.cytatec.helloword.response.ArrayResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PigeonDetailActivity extends BaseActivity{
	
	private ListView pigeonList;
	private int studentId;
	private PigeonListAdapter pigeonListAdapter;
	
	@Override
    public String getTag() {
        return "PigeonDetailActivity";
    }
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pigeon_detail);
        initBackButton();
        
        // -1 marks a missing extra. Opened without studentId, the page shows the logged-in user's
        // own record.
        studentId = getIntent().getIntExtra("studentId", -1);
        if(studentId == -1){
        	studentId = ((HelloWordApplication)getApplicationContext()).getLoginInfo().getUserId();
        }
        
        pigeonList = (ListView)findViewById(R.id.list_pigeon);
        
        startPigeonDetailQuery(new PigeonDetailQuery(this, studentId));
	}
	
	private QueryTask<ArrayResponse<String>> lastPigeonDetailQueryTask = null;
    private void startPigeonDetailQuery(PigeonDetailQuery query) {
        if (lastPigeonDetailQueryTask != null) {
        	lastPigeonDetailQueryTask.cancel(true);
        }
        lastPigeonDetailQueryTask = new QueryTask<ArrayResponse<String>>(new OnResultListener<ArrayResponse<String>>() {
            @Override
            public void onQueryResult(ArrayResponse<String> response) {
            	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            	List<Date> dates = new ArrayList<Date>();
            	for(String s : response.gettList()){
            		// Every "T" is replaced by a space, so a date-T-time string matches the
            		// space-separated pattern parsed below.
            		String ss = s.replaceAll("T", " ");
            		try {
						// A string that fails to parse is logged and skipped, so the list can be
						// shorter than the response.
						dates.add(sdf.parse(ss));
					} catch (ParseException e) {
						e.printStackTrace();
					}
            	}
            	// A new adapter is built from the parsed dates on each result.
            	pigeonListAdapter= new PigeonListAdapter(getApplicationContext(), dates);
				pigeonList.setAdapter(pigeonListAdapter);
            }
        }, this);
        showQueryDialog(lastPigeonDetailQueryTask);
        lastPigeonDetailQueryTask.execute(query);
    }
}
