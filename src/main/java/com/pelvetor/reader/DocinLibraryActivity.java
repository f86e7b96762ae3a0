/*
 * Hosts the bookstore as a three-tab screen whose tabs embed DocinRecommend, DocinCategory and
 * DocinSearch as child activities through the local activity manager. onCreate inflates a custom
 * indicator layout for each tab and keeps its text and image views in fields. onResume and the
 * tab-change listener then restyle those views: the selected tab gets a "yes" drawable and green
 * text, and the others get "no" drawables and gray text. The TabHost is also held in a public
 * static field and cleared on destroy. The static getWebViewContent fetches a URL's body as one
 * string for DocinRecommend and DocinSearch.
 */
package com.pelvetor.reader;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.pelvetor.util.DocinCon;
import com.pelvetor.util.L;
import com.pelvetor.util.MM;
import com.pelvetor.zlibrary.ui.android.R;
import com.mobclick.android.MobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import app.util.IoUtils;

/**
 *      DOCIN 书城 Tab
 */

public class DocinLibraryActivity extends ActivityGroup {
    
    /**
     * Indicator views for the three tabs, filled in onCreate and restyled on every tab switch:
     * left is recommend (index 0), middle is category (1), right is search (2).
     */
    private TextView tabLeftTextView;
    private ImageView tabLeftImageview;

    private TextView tabMiddleTextView;
    private ImageView tabMiddleImageview;

    private TextView tabRightTextView;
    private ImageView tabRightImageview;

    /**
     * Public and static, so it outlives this instance; onDestroy nulls it only while it still
     * points at this activity's host.
     */
    public static TabHost tab_host;
    private Context mContext;
    
    /**
     * Text color for unselected tab labels.
     */
    final int gray = Color.rgb(187,191,195);
    /**
     * Text color for the selected tab label.
     */
    final int green = Color.rgb(193,255,128);
    
       
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
       
        setContentView(R.layout.docin_library);
           
        mContext = this;
        if (DocinCon.catchExceptionFlag) {
            MobclickAgent.onError(this);
        }
        
         RelativeLayout layout_left = (RelativeLayout)LayoutInflater.from(this).
                  inflate(R.layout.docin_tab_left, null);
         tabLeftTextView=(TextView)layout_left.findViewById(R.id.tab_textview_l);
         tabLeftImageview=(ImageView)layout_left.findViewById(R.id.tabimageview_left);

         RelativeLayout layout_middle = (RelativeLayout)LayoutInflater.from(this).
                  inflate(R.layout.docin_tab_middle, null);
         tabMiddleTextView=(TextView)layout_middle.findViewById(R.id.tab_textview_m);
         tabMiddleImageview=(ImageView)layout_middle.findViewById(R.id.tabimageview_middle);
       

         RelativeLayout layout_right = (RelativeLayout)LayoutInflater.from(this).
                  inflate(R.layout.docin_tab_right, null);
         tabRightTextView=(TextView)layout_right.findViewById(R.id.tab_textview_r);
         tabRightImageview=(ImageView)layout_right.findViewById(R.id.tabimageview_right);
      
         tab_host = (TabHost)findViewById(R.id.edit_item_tab_host);
         // Setup with the local activity manager is required before adding tabs whose content is
         // an Intent; without it addTab throws.
         tab_host.setup(this.getLocalActivityManager());
         // The order of the addTab calls fixes the indices that both styling switches rely on:
         // recommend 0, category 1, search 2.
         TabHost.TabSpec tabSpec1 = tab_host.newTabSpec("recommand");
         tabSpec1.setIndicator(layout_left);
         tabSpec1.setContent(new Intent(this, DocinRecommend.class));
         tab_host.addTab(tabSpec1);

         TabHost.TabSpec tabSpec2 = tab_host.newTabSpec("category");
         tabSpec2.setIndicator(layout_middle);
         tabSpec2.setContent(new Intent(DocinLibraryActivity.this, DocinCategory.class));
         tab_host.addTab(tabSpec2);

         TabHost.TabSpec tabSpec3 = tab_host.newTabSpec("search");
         tabSpec3.setIndicator(layout_right);
         tabSpec3.setContent(new Intent(DocinLibraryActivity.this, DocinSearch.class));
         tab_host.addTab(tabSpec3);
   
         
      
         tab_host.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
               MM.sysout(v.getId()+"");
                
            }
             
         });
            
    }
    


    @Override
    protected void onResume() {
        super.onResume();
       
      int CurrentTab;
      Intent intentFromCatalog=this.getIntent();
      // A "currentTab" extra in the launching intent picks the tab to show, and with no extra the
      // current tab is kept. Removing the extra afterwards makes the choice apply to one resume
      // only, so later resumes keep whatever tab the user moved to.
      CurrentTab=intentFromCatalog.getIntExtra("currentTab", tab_host.getCurrentTab());
      intentFromCatalog.removeExtra("currentTab");
      
      // 当 layout_left为空时
      if(tabLeftTextView==null||tabLeftImageview==null)
      {
        // Re-inflates a fresh indicator when a field is null so the switch below has views to
        // call; these copies are not attached to any tab.
        RelativeLayout layout_left = (RelativeLayout)LayoutInflater.from(this).
        inflate(R.layout.docin_tab_left, null);
        tabLeftTextView=(TextView)layout_left.findViewById(R.id.tab_textview_l);
        tabLeftImageview=(ImageView)layout_left.findViewById(R.id.tabimageview_left);        
      }  
      // 当 layout_middle为空时
      if(tabMiddleTextView==null||tabMiddleImageview==null)
      {
        RelativeLayout layout_middle = (RelativeLayout)LayoutInflater.from(this).
        inflate(R.layout.docin_tab_middle, null);
        tabMiddleTextView=(TextView)layout_middle.findViewById(R.id.tab_textview_m);
        tabMiddleImageview=(ImageView)layout_middle.findViewById(R.id.tabimageview_middle);        
      }
      
      // 当 layout_right为空时
      if(tabRightTextView==null||tabRightImageview==null)
      {
        RelativeLayout layout_right = (RelativeLayout)LayoutInflater.from(this).
        inflate(R.layout.docin_tab_right, null);
        tabRightTextView=(TextView)layout_right.findViewById(R.id.tab_textview_r);
        tabRightImageview=(ImageView)layout_right.findViewById(R.id.tabimageview_right);        
      }  
      
      // Styles the indicators for the chosen tab. A value outside 0 to 2 leaves them unchanged but
      // is still passed to setCurrentTab.
      switch(CurrentTab)
      {
          case 0:
              tabLeftImageview.setBackgroundResource(R.drawable.recommand_yes);    
              tabMiddleImageview.setBackgroundResource(R.drawable.categery_no);
              tabRightImageview.setBackgroundResource(R.drawable.search_no);
              
              tabLeftTextView.setTextColor(green);
              tabMiddleTextView.setTextColor(gray);
              tabRightTextView.setTextColor(gray);
              break;
          case 1:
              tabLeftImageview.setBackgroundDrawable(getResources().getDrawable(R.drawable.recommand_no));
              tabMiddleImageview.setBackgroundDrawable(getResources().getDrawable(R.drawable.categery_yes));
              tabRightImageview.setBackgroundDrawable(getResources().getDrawable(R.drawable.search_no));
              
              tabLeftTextView.setTextColor(gray);
              tabMiddleTextView.setTextColor(green);
              tabRightTextView.setTextColor(gray);
              break;
          case 2:
              tabLeftImageview.setBackgroundResource(R.drawable.recommand_no);
              tabMiddleImageview.setBackgroundResource(R.drawable.categery_no);
              tabRightImageview.setBackgroundResource(R.drawable.search_yes);
              
              tabLeftTextView.setTextColor(gray);
              tabMiddleTextView.setTextColor(gray);
              tabRightTextView.setTextColor(green);
              break;
      }   
    
      tab_host.setCurrentTab(CurrentTab);
      
      // The listener is registered after setCurrentTab, so this switch is styled by the block
      // above rather than by the listener; each resume replaces the previous listener with a new
      // one.
      tab_host.setOnTabChangedListener(new MyOnTabChangeListener());
     
      MobclickAgent.onResume(this);
    }
      

    @Override
    protected void onPause() {

        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Checking the context keeps a newer instance's host from being nulled if this older
        // instance is destroyed later.
        if (tab_host != null && tab_host.getContext() == this) {
            tab_host = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) // 不会响应back键
    {
        // Returning true consumes the back key, so that key never closes the tab group.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 按返回键操作并且不跳出程序
            L.l("no===================");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Opens a connection, reads the body line by line in the given charset and joins the lines
     * without their line breaks, so the lines "{" and "}" return as "{}". Returns "offline" when
     * connect fails. On a later IOException it returns whatever was read so far, which may be an
     * empty string. Callers tell JSON from other content by a leading "{".
     */
    public static String getWebViewContent(String get_url, String type) { // type: encodeing
                                                                   // "UTF-8" "gbk"

        StringBuilder page = new StringBuilder();
        HttpURLConnection httpUrl = null;
        BufferedReader br = null;

        try {
            URL url = new URL(get_url);
            httpUrl = (HttpURLConnection) url.openConnection();
            try {
                httpUrl.connect();
            } catch (Exception e) {
                e.printStackTrace();
                return "offline";
            }

            InputStreamReader isr = new InputStreamReader(httpUrl.getInputStream(), type);
            br = new BufferedReader(isr);

            String lineStr;
            while (null != (lineStr = br.readLine())) {
                page.append(lineStr);
            }

            br.close();
            isr.close();
            httpUrl.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on both paths, so an exception while reading still releases the reader and the
            // connection.
            IoUtils.closeQuietly(br);
            if (httpUrl != null) {
                httpUrl.disconnect();
            }
        }

        return page.toString();

    }
    

    
    
    /**
     * Restyles the indicators after any tab change once it is registered, reading the index from
     * the host rather than from tabId.
     */
    class MyOnTabChangeListener implements TabHost.OnTabChangeListener {

        
        @Override
        public void onTabChanged(String tabId) {
            switch(tab_host.getCurrentTab())
            {
                case 0:
                    tabLeftImageview.setBackgroundResource(R.drawable.recommand_yes);    
                    tabMiddleImageview.setBackgroundResource(R.drawable.categery_no);
                    tabRightImageview.setBackgroundResource(R.drawable.search_no);
                    
                    tabLeftTextView.setTextColor(green);
                    tabMiddleTextView.setTextColor(gray);
                    tabRightTextView.setTextColor(gray);
                    break;
                case 1:
                    tabLeftImageview.setBackgroundDrawable(getResources().getDrawable(R.drawable.recommand_no));
                    tabMiddleImageview.setBackgroundDrawable(getResources().getDrawable(R.drawable.categery_yes));
                    tabRightImageview.setBackgroundDrawable(getResources().getDrawable(R.drawable.search_no));
                    
                    tabLeftTextView.setTextColor(gray);
                    tabMiddleTextView.setTextColor(green);
                    tabRightTextView.setTextColor(gray);
                    break;
                case 2:
                    tabLeftImageview.setBackgroundResource(R.drawable.recommand_no);
                    tabMiddleImageview.setBackgroundResource(R.drawable.categery_no);
                    tabRightImageview.setBackgroundResource(R.drawable.search_yes);
                    
                    tabLeftTextView.setTextColor(gray);
                    tabMiddleTextView.setTextColor(gray);
                    tabRightTextView.setTextColor(green);
                    break;
            }   
          
        }
    }
    
}
