/*
 * Runs a payment page in a full-screen WebView and hands its outcome back to the caller as a JSON
 * string. The TOKEN and COID extras from the starting intent are posted as a form body to the
 * chosen URL, and a spinner shows until the page finishes loading. The page reports back through
 * two JavaScript objects: GPSDKInit stores interim values in the codeResult fields, while GPSDK
 * ends the activity at once. The close button ends it with whatever was last stored, and each exit
 * goes through codeResult, which sets result code 1 with an SDKRESULT extra.
 */
package com.nordaro.gpclientsdk;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

public class SdkActivity extends Activity {
	
	ProgressBar pb;
	String path ="";
	
	/**
	 * Filled from the intent extras in onCreate; either is null if the caller left that extra out.
	 */
	String ccbToken = "";
	String ccbCoid = "";
    /**
     * Last non-empty values sent through GPSDKInit; they stay empty strings until the page reports
     * them, and they are what the close button returns.
     */
    String codeResultToken = "";
    String codeResultCoid = "";
    String codeResultRrn = "";
    String codeResultRcode = "";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
        ccbToken = intent.getStringExtra("TOKEN");
        ccbCoid = intent.getStringExtra("COID");
       
        // Values are percent-encoded, and a missing extra becomes the text "null" through string
        // concatenation.
        String postData = "TOKEN="+Uri.encode(ccbToken)+"&"+"COID="+Uri.encode(ccbCoid);
        
        Log.i("GASHSDK","token = "+ccbToken +" coid = " + ccbCoid);
        
        // Select the payment endpoint for the configured environment
        if("2".equals("0"))
        	path = "http://alpha.payments.example/GPSv2/GPSPay/SDKPay";
        else if("2".equals("1"))
        	path = "https://stage-api.payments.example/GPSv2/GPSPay/SDKPay";
        else if("2".equals("2"))
        	path = "https://api.payments.example/GPSv2/GPSPay/SDKPay";
        else 
        	path = "file:///android_asset/new.html";
        
        RelativeLayout rootRelLayout = new RelativeLayout(this);//创建布局
        // 设置带进度的环形进度条出现的位置
        RelativeLayout.LayoutParams pbParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        pb = new ProgressBar(this);
        pbParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        //WebView的形式应用
        RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        final WebView webView = new WebView(this);//创建WebView
        webViewParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        //创建关闭按钮
        RelativeLayout.LayoutParams closeBtnParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        closeBtnParams.setMargins(20, 12, 12, 20);
        ImageView closeBtn = new ImageView(this);
        closeBtn.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel));
        
        closeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	finishAndPassData();
            }
        });
        closeBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

            // Views draw in the order added, so the spinner and close button, added after the
            // WebView, sit on top of it.
            rootRelLayout.addView(webView,webViewParams);
            rootRelLayout.addView(pb,pbParams);
            rootRelLayout.addView(closeBtn,closeBtnParams);
        setContentView(rootRelLayout);


        // Older releases hide the status bar through a window flag; newer ones use a system UI
        // flag and also hide the action bar if there is one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        }
        

        // createInstance must run before getInstance is used here and in onResume and onPause.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        CookieSyncManager.getInstance().sync();
	    pb.setVisibility(View.VISIBLE);
	    webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH); 
	    webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
	    webView.getSettings().setJavaScriptEnabled(true);
	    // The page calls these by the names GPSDKInit and GPSDK; only methods marked
	    // @JavascriptInterface are reachable from it.
	    webView.addJavascriptInterface(new InitTransactionResult(this), "GPSDKInit");
	    webView.addJavascriptInterface(new TransactionResult(this), "GPSDK");
	    webView.setWebChromeClient(new WebChromeClient());
	    webView.setWebViewClient(new WebViewClient(){
	        public void onReceivedError(WebView view, int errorCode, String description,String failingUrl) {
	                // Swaps the error page for a blank document, leaving the close button as the
	                // way out.
	                view.loadData(" ", "text/html","UTF-8");
	                
	        }
	        public void onReceivedSslError(WebView view,
	                   SslErrorHandler handler, SslError error) {
                  Log.e("onReceivedSslError","error = "+error.getPrimaryError());
                  // Any certificate error stops the load instead of proceeding.
                  handler.cancel();
	        }  
	        public void onPageFinished(WebView view, String url) {   
	        	pb.setVisibility(View.GONE);
	        	CookieSyncManager.getInstance().sync();
	        }
	        @Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	           
	            // Keeps the default, so followed links load inside this WebView.
	            return super.shouldOverrideUrlLoading(view, url);
	        }
	    });
	    // Posts the form body, e.g. a token "a b" and coid "7" give TOKEN=a%20b&COID=7.
	    webView.postUrl(path, EncodingUtils.getBytes(postData, "UTF-8"));  //通过post方式传参
	    
    }
    
    /**
     * Reports the values stored by onInitTransactionResult, or empty strings if the page never
     * sent any.
     */
    private void finishAndPassData() {  
    	codeResult(codeResultToken, codeResultCoid, codeResultRrn, codeResultRcode);
    }
    
    private class InitTransactionResult 
    {
	    InitTransactionResult(Context c) 
	    {
	    	
	    }

	    @JavascriptInterface
	    public void onInitTransactionResult(String token, String coid, String rrn, String rcode) 
	    {
	        Log.i("onInitTransactionResult","token = "+ token +" coid = " + coid + " rrn = "+ rrn + " rcode = " + rcode);
	        
	        // Empty arguments do not overwrite; e.g. a call with rrn "" keeps the rrn from an
	        // earlier call.
	        if(!token.isEmpty()) codeResultToken = token;
	        if(!coid.isEmpty()) codeResultCoid = coid;
	        if(!rrn.isEmpty()) codeResultRrn = rrn;
	        if(!rcode.isEmpty()) codeResultRcode = rcode;
	    }
    }
    
    private class TransactionResult 
    {
	    Context mContext;

	    TransactionResult(Context c) {
	        mContext = c;
	    }

	    @JavascriptInterface
	    public void onTransactionResult(String token, String coid, String rrn, String rcode) 
	    {
	        Log.i("onTransactionResult","token = "+ token +" coid = " + coid + " rrn = "+ rrn + " rcode = " + rcode);
	        
	        // Ends at once with the values passed in, ignoring any stored earlier through
	        // GPSDKInit.
	        codeResult(token, coid, rrn, rcode);
	    }
    }
    
    public void codeResult(String token, String coid, String rrn, String rcode) {
              
	        // JSONObject.put removes a key whose value is null, so e.g. a null rrn yields JSON
	        // with no RRN entry.
	        JSONObject sdkResult = new JSONObject();
	        
	        try {
				sdkResult.put("TOKEN", token);
				sdkResult.put("COID", coid);
				sdkResult.put("RRN", rrn);
				sdkResult.put("RCODE", rcode);
	        } catch (Exception e) {
				e.printStackTrace();
			}

			Intent i = new Intent();
			i.putExtra("SDKRESULT", sdkResult.toString());
			// Result code 1 is the value UnityBridgeActivity checks before reading SDKRESULT.
			setResult(1, i);
            finish();
    }
    
    // Back navigation is disabled; the close button ends the payment flow
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onResume() {
       super.onResume();
       // Cookie syncing runs only while the activity is in the foreground, paired with stopSync in
       // onPause.
       CookieSyncManager.getInstance().startSync();
    }

    @Override
    protected void onPause() {
       super.onPause();

       CookieSyncManager.getInstance().stopSync();

    }

}
