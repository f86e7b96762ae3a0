/*
 * Shows one feedback conversation, whose id comes from the "conversation_id" intent extra, inside
 * a FeedbackFragment. onCreate picks a theme by API level and removes the title bar before the
 * content view is set. The home item closes the screen, and resume and pause report the page to
 * the analytics agent in matching pairs.
 */
package com.pelvetor.newshelf;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.Window;

import com.pelvetor.zlibrary.ui.android.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.fragment.FeedbackFragment;

public class ConversationDetailActivity extends FragmentActivity {
	


	private FeedbackFragment feedbackFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The theme has to be applied before super.onCreate and setContentView so the window and
		// layout are built with it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            setTheme(R.style.umeng_fb_holo_theme);
        else
        	setTheme(R.style.umeng_fb_normal_theme);
		
		// Window features must be requested before any content is set, so this sits ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.umeng_fb_activity_main);
		// The fragment is added only on first creation; after recreation the fragment manager
		// restores it, and this field stays null.
		if(savedInstanceState == null){
			feedbackFragment = FeedbackFragment.newInstance(getIntent().getStringExtra("conversation_id"));
			getSupportFragmentManager().beginTransaction().add(R.id.container, feedbackFragment).commit();
			
		}
	}
	


    /**
     * Left empty on purpose in effect: a new intent does not switch conversations, so the screen
     * keeps the id it was created with.
     */
    @Override
    protected void onNewIntent(Intent intent) {

    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;
		switch (item.getItemId()) {
		// The home button closes the screen and reports the event as consumed.
		case android.R.id.home:
			finish();
			consumed = true;
			break;

		default:
			consumed = super.onOptionsItemSelected(item);
			break;
		}

		return consumed;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Each page start here is matched by a page end under the same name in onPause, so the
		// time spent on the page can be measured.
		MobclickAgent.onPageStart("ConversationDetailActivity->友盟反馈");
		MobclickAgent.onResume(this);
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ConversationDetailActivity->友盟反馈"); 
		MobclickAgent.onPause(this);
	}

}
