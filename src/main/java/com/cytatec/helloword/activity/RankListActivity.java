/*
 * Shows two rank tabs, today and history, in a ViewPager under a radio-button bar with a sliding
 * red underline. The pager has no adapter until the rank query returns. The result is split into
 * two fragments, each given its list through an argument bundle, and then the bar is enabled.
 * Picking a radio button moves the pager and animates the underline. Swiping a page checks the
 * matching button, which runs the same listener.
 */
package com.cytatec.helloword.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cytatec.helloword.R;
import com.cytatec.helloword.activity.tab.RankHistoryFragment;
import com.cytatec.helloword.activity.tab.RankTodayFragment;
import com.cytatec.helloword.entity.response.RankList;
import com.cytatec.helloword.http.OnResultListener;
import com.cytatec.helloword.http.QueryTask;
import com.cytatec.helloword.http.query.RankListQuery;
import com.cytatec.helloword.response.GeneralResponse;

import java.util.ArrayList;
import java.util.List;

public class RankListActivity extends BaseActivity {

	private ViewPager mViewPager;
	private LinearLayout mRedLine;
	/**
	 * preX and currentX are the underline's start and end x in pixels: 0 for the first tab, half
	 * the screen width for the second.
	 */
	private float preX;
	private float currentX;
	/**
	 * Screen width in pixels, read from the display metrics.
	 */
	private int SCREEN_WIDTH;
	private RadioGroup rg;
	private RadioButton firstBtn;
	private RadioButton secondBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DisplayMetrics metric = new DisplayMetrics();     
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		SCREEN_WIDTH = metric.widthPixels;
		
		setContentView(R.layout.activity_rank_list);
		
		initBackButton();
		
		rg = (RadioGroup)findViewById(R.id.tab_rg_menu);
		firstBtn = (RadioButton)findViewById(R.id.tab_rb_1);
        secondBtn = (RadioButton)findViewById(R.id.tab_rb_2);
        mViewPager = (ViewPager)findViewById(R.id.pager);
        mRedLine = (LinearLayout)findViewById(R.id.tab_menu_red_line);
		
        // The underline is one tab wide, half the screen, and 4 pixels tall; a 1080-pixel screen
        // gives 540.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(SCREEN_WIDTH/2,4);
        mRedLine.setLayoutParams(params);
        
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				 logi("onCheckedChanged");
				 switch (checkedId) {
				case R.id.tab_rb_1:
					// The old end becomes the new start, so the animation begins where the line
					// last stopped.
					preX = currentX ;
					currentX = 0;
					mViewPager.setCurrentItem(0);
					break;
				case R.id.tab_rb_2:
					preX = currentX ;
					// Half the screen width; for example 540 on a 1080-pixel screen.
					currentX = SCREEN_WIDTH * 1 / 2 ;
					mViewPager.setCurrentItem(1);
					break;
				default:
					break;
				}
				Animation tranlateAnimation = new TranslateAnimation(preX, currentX, 0.0f, 0.0f);
		    	tranlateAnimation.setFillAfter(true);//动画终止时停留在最后一帧，不然会回到没有执行前的状态
		    	tranlateAnimation.setDuration(500);
		    	mRedLine.setAnimation(tranlateAnimation);
			}
		});
        // The bar is disabled here and enabled again in the query callback once the pager has its
        // adapter.
        rg.setEnabled(false);
        startRankListQuery(new RankListQuery(this));
	}

	@Override
	public String getTag() {
		return "RankListActivity";
	}
	
	class ViewPagerListener implements ViewPager.OnPageChangeListener {  
		  
        @Override  
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {  
        }  
  
        @Override  
        public void onPageSelected(int index) {  
        	if(index == 0){
        		firstBtn.setChecked(true);
        	}else if(index == 1){
        		secondBtn.setChecked(true);
        	}
        }  
  
        @Override  
        public void onPageScrollStateChanged(int state) {  
        }  
  
    }  
	
	/**
	 * Pairs each fragment with the bundle at the same position, so both lists must have the same
	 * length and order.
	 */
	class MenuAdapter extends FragmentPagerAdapter{
		private List<Fragment> list;

	    public MenuAdapter(FragmentManager fm, List<Fragment> list,List<Bundle> bundles) {  
	        super(fm);  
	        this.list = list;
	        this.bundles = bundles;
	    }

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}
		
		@Override
		public int getCount() {
			return list.size();
		}
		
		@Override
	    public Object instantiateItem(ViewGroup container, int position) {
	        Fragment f = (Fragment) super.instantiateItem(container, position);
	        // Arguments go only to this adapter's own fragments. A fragment the system restored
	        // (after a rotation) is already active and keeps its own.
	        if (f == list.get(position))
	            f.setArguments(bundles.get(position));
	        return f;
	    }
		
		/**
		 * Argument bundles, indexed like list.
		 */
		private List<Bundle> bundles;
	}
	
	private QueryTask<GeneralResponse<RankList>> lastRankListQueryTask = null;
	
	 private void startRankListQuery(RankListQuery query) {
	        if (lastRankListQueryTask != null) {
	        	lastRankListQueryTask.cancel(true);
	        }
	        lastRankListQueryTask = new QueryTask<GeneralResponse<RankList>>(new OnResultListener<GeneralResponse<RankList>>() {
	            @Override
	            public void onQueryResult(GeneralResponse<RankList> response) {
	            	// Each list is cast to ArrayList so it can be stored as Serializable under
	            	// "ranks". A list of any other type would throw ClassCastException.
	            	RankTodayFragment todayFragment = new RankTodayFragment();  
	            	Bundle todayBundle = new Bundle();
	            	todayBundle.putSerializable("ranks", (ArrayList)response.getObject().getToday());
	            	
	            	RankHistoryFragment historyFragment = new RankHistoryFragment();  
	            	Bundle historyBundle = new Bundle();
	            	historyBundle.putSerializable("ranks", (ArrayList)response.getObject().getHistory());
	            	
	            	List<Fragment> list = new ArrayList<Fragment>();
	            	List<Bundle> bundles = new ArrayList<Bundle>();
	            	list.add(todayFragment);
	            	list.add(historyFragment);
	            	bundles.add(todayBundle);
	            	bundles.add(historyBundle);
	            	
	        		// A new adapter is set on every result, with today first, so index 0 and tab
	        		// one match.
	        		mViewPager.setAdapter(new MenuAdapter(getSupportFragmentManager(), list,bundles));    
	        		mViewPager.setOnPageChangeListener(new ViewPagerListener());    
	        		mViewPager.setCurrentItem(0);
	        		rg.setEnabled(true);
	            }
	        }, this);
	        showQueryDialog(lastRankListQueryTask);
	        lastRankListQueryTask.execute(query);
	    }
}
