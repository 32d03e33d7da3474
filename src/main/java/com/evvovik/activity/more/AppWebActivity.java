/*
 * Shows a web page whose address comes from the starting intent's "url" extra, in a WebView with
 * JavaScript and zoom controls enabled. The back button closes the screen.
 */
package com.evvovik.activity.more;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.widget.Button;

import com.evvovik.R;
import com.evvovik.activity.base.BaseActivity;

/**
 * 推荐的应用的网页展示
 */
public class AppWebActivity extends BaseActivity implements OnClickListener{

	private Button back = null;
	private WebView appWeb = null;
	@Override
	public void initView() {
		back = (Button) findViewById(R.id.back);
		appWeb = (WebView) findViewById(R.id.app_webview);
		back.setOnClickListener(this);
		String url = null;
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			url = bundle.getString("url");
		}
		// Wide viewport plus overview mode lay the page out at its own width and then zoom out so
		// that whole width fits the view.
		appWeb.getSettings().setUseWideViewPort(true);    
		appWeb.getSettings().setLoadWithOverviewMode(true);    
		WebSettings ws = appWeb.getSettings();  
		ws.setJavaScriptEnabled(true); 
		appWeb.getSettings().setSupportZoom(true);
		appWeb.getSettings().setDefaultZoom(ZoomDensity.FAR);
		appWeb.getSettings().setBuiltInZoomControls(true); 
		// Loading starts only after all settings are applied, so the first render already uses
		// them.
		appWeb.loadUrl(url);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_appweb);
		initView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}
}
