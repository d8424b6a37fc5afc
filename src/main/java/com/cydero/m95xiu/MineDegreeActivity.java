/*
 * Shows the signed-in user's star and wealth level progress above a web page of level privileges.
 * onCreate sets the layout and title, fills two ExperienceView widgets from the User held in
 * AppPreferences, then loads the privilege page in a WebView with the user's uid and session id as
 * query parameters. Script in the page can call back through a bridge object named "android" to
 * open MarketActivity. Link clicks stay inside the WebView and load only when their host matches
 * the privilege URL's. The WebView is destroyed and cleared in finish, and onDestroy destroys it
 * only if it is still held.
 */
package com.cydero.m95xiu;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.ExperienceView;
import com.cydero.m95xiu.View.TitleBar;
import com.cydero.m95xiu.adapter.PageViewAdapter;
import com.cydero.m95xiu.adapter.WealthDegreeAdapter;
import com.cydero.m95xiu.bean.User;
import com.cydero.m95xiu.live.ggwebview.LiveGGWebView;
import com.cydero.m95xiu.live.level.LevelConfig;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppLog;
import com.cydero.m95xiu.util.AppPreferences;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class MineDegreeActivity extends BaseActivity {

    private ViewPager viewpager;
    private TabPageIndicator indicator;
    private List<ListView> mViews;
    private List<String> mTitles;

    /**
     * Base address for the initial load and the reference host for the same-host check on every
     * link click.
     */
    private static final String PRIVILEGE_URL = "https://www.showsite.example/Userlevelprivilege/phoneprivilege";

    private WebView webview;
    private ExperienceView exp_start;
    private ExperienceView exp_wealth;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView( R.layout.activity_degree );

        pageName = "等级特权";
        new TitleBar( this ).setTitles("我的", "特权中心");
        initExperienceView();
        initWebView();

    }
    
    private void initWebView() {
        webview = (WebView) findViewById(R.id.wv);
        webview.getSettings().setDefaultTextEncodingName("UTF8");
        // Page script reaches the @JavascriptInterface methods of WebAppinterface through
        // window.android, for example android.recharge(2).
        webview.addJavascriptInterface(new WebAppinterface(this), "android");
        webview.setWebChromeClient(new WebChromeClient(){
        	
        	@Override
        	public boolean onJsAlert(WebView view, String url, String message,
        			JsResult result) {
        		return super.onJsAlert(view, url, message, result);
        	}
            
        });
        webview.setWebViewClient(new WebViewClient() {
        	
        	@Override
        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
        		// only the privilege site's own pages open here, with the app's bridge
        		if (LiveGGWebView.isSameHost(PRIVILEGE_URL, url)) {
        			view.loadUrl(url);
        		}
        		// Returning true tells the WebView the app handled the click, so links to other
        		// hosts are dropped rather than loaded, and same-host links load only through the
        		// explicit loadUrl above.
        		return true;
        	}
        });
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setSupportMultipleWindows(true);
        // The uid and session id are read from the stored User once, at load time; later changes
        // to the stored user do not reach this page unless it is reloaded.
        String url = PRIVILEGE_URL + "?uid="+AppPreferences.getInstance().getUser().getuId()+"&session_id="+AppPreferences.getInstance().getUser().getuSessionId()+"&is_ios=2";
        webview.loadUrl(url);
    }
    
    private void initExperienceView(){
    	exp_start = (ExperienceView) findViewById(R.id.exp_start);
    	exp_wealth = (ExperienceView) findViewById(R.id.exp_wealth);
    	
    	User user = AppPreferences.getInstance().getUser();
    	
    	//明星等级
    	long start_exp = user.getuStarLevNextExps() - user.getuCurStarExps();
    	int start_dwgId = LevelConfig.getStarLevel(user.getuStarLev()).resId;
    	// Points still needed are the next-level threshold minus the current points; with a
    	// threshold of 5000 and 3200 earned, 1800 is shown, styled, between the two text pieces.
    	SpannableStringBuilder start_builder = new SpannableStringBuilder("升级还需");
    	start_builder.append(getSpannableString(start_exp+"")).append("明星值");
    	// Both long point values are narrowed to int for the widget, so values above
    	// Integer.MAX_VALUE would wrap.
    	exp_start.setExperience("明星等级",start_builder,(int)user.getuStarLevNextExps(),(int)user.getuCurStarExps(),start_dwgId);
    	
    	//财富等级
    	long wealth_exp = user.getuWealthLevNextExps() - user.getuCurWealthExps();
    	// Same steps as the star level, using the wealth threshold, points and level icon.
    	int wealth_dwgId = LevelConfig.getWealthLevel(user.getuWealthLev()).resId;
    	SpannableStringBuilder wealth_builder = new SpannableStringBuilder("升级还需");
    	wealth_builder.append(getSpannableString(wealth_exp+"")).append("财富值");
    	exp_wealth.setExperience("财富等级",wealth_builder,(int)user.getuWealthLevNextExps(),(int)user.getuCurWealthExps(),wealth_dwgId);
	}

    private void initViewPager() {
    	mTitles = new ArrayList<String>();
    	mTitles.add("财富等级");
    	mTitles.add("明星等级");
        
        // Both tabs inflate the same list layout, each getting its own ListView instance.
        ListView wealthList = (ListView) LayoutInflater.from(this).inflate(R.layout.degree_listview, null);
        ListView startList = (ListView) LayoutInflater.from(this).inflate(R.layout.degree_listview, null);
        
        LinearLayout layout = new LinearLayout(this);
        View view = new View(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(2,AndroidUtils.dpToPx(24));
        params.setMargins(AndroidUtils.dpToPx(32), 0, 0, 0);
        view.setLayoutParams(params);
        view.setBackgroundColor(0xffdbdbdb);
        layout.addView(view); 
        wealthList.addHeaderView(layout);
        startList.addHeaderView(layout);
        
        WealthDegreeAdapter wealthAdapter = new WealthDegreeAdapter(
                MineDegreeActivity.this, LevelConfig.wealthLevels,1);
        WealthDegreeAdapter starAdapter = new WealthDegreeAdapter(
                MineDegreeActivity.this, LevelConfig.starLevels,2);
        
        wealthList.setAdapter(wealthAdapter);
        startList.setAdapter(starAdapter);

        mViews = new ArrayList<ListView>();
        mViews.add(wealthList);
        mViews.add(startList);
        
        // Titles and views are matched by index: 0 is wealth, 1 is star.
        viewpager.setAdapter(new PageViewAdapter(mViews,mTitles));
        indicator.setViewPager(viewpager);
    }
    
    /**
     * Colors and sizes the whole string with spans from 0 to its length; an empty string gets
     * zero-length spans and shows nothing.
     */
    private SpannableString getSpannableString(String str){
    	SpannableString span = new SpannableString(str);
    	span.setSpan(new ForegroundColorSpan(0xFFFF5722), 0, span.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    	span.setSpan(new AbsoluteSizeSpan(AndroidUtils.dpToPx(12)), 0, span.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    	return span;
    }
    
    
    /**
     * Bridge object handed to the WebView; it keeps the Activity only to start other screens from
     * it.
     */
    public class WebAppinterface {
        private Activity mActivity;
        /** Instantiate the interface and set the context */
        public WebAppinterface(Activity c) {
            mActivity = c;
        }

        @JavascriptInterface
        public void recharge(int type) {
            AppLog.info("bqt", "++++++调用recharge--"+type);
            Bundle bundle = new Bundle();
        	// The page's type is one-based while the market's item index is zero-based, so type 1
        	// opens item 0.
        	bundle.putInt("item", type-1);
            AndroidUtils.startActivityWithExtras(mActivity, MarketActivity.class,bundle);
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(webview != null){
        	webview.destroy();
        }
    }

    @Override
    public void finish() {
    	// Destroying and nulling here means onDestroy's null check skips a second destroy on the
    	// same WebView.
    	if(webview != null){
    		webview.destroy();
    		webview = null;
    	}
    	super.finish();
    }
}
