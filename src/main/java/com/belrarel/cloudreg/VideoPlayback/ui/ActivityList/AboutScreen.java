/*
 * Shows a web page in a WebView next to a start button that opens the VideoPlaybackCloud activity.
 * onCreate turns on JavaScript and installs a client that keeps clicked links inside the same
 * WebView. It also installs a chrome client that feeds load progress to the window's progress bar.
 * Because links stay in the view, onKeyDown can walk back through the page history before the
 * activity handles the back key. A button click goes through onClick to startARActivity, which
 * builds an explicit intent from the package and class name stored in onCreate.
 */
package com.belrarel.cloudreg.VideoPlayback.ui.ActivityList;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.zalvanix.aralbum.R;
import com.belrarel.cloudreg.VideoPlayback.app.VideoPlaybackCloud;

/** This activity shows a web page and a button that starts the AR activity */
public class AboutScreen extends Activity implements View.OnClickListener
{
    private WebView mAboutWebText;
    private Button mStartButton;

    
    /**
     * Fully qualified class name; together with mClassToLaunchPackage it forms the explicit target
     * used by startARActivity.
     */
    private String mClassToLaunch;
    private String mClassToLaunchPackage;
    
    private static final String LOGTAG = "AboutScreen";
    
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.about_screen);
        
        mClassToLaunchPackage = getPackageName();
        mClassToLaunch = VideoPlaybackCloud.class.getName();
        
        mAboutWebText = (WebView) findViewById(R.id.about_html_text);
        mAboutWebText.getSettings().setJavaScriptEnabled(true);
        mAboutWebText.loadUrl("http://www.baidu.com");
        mAboutWebText.setWebViewClient(new mWebViewClient());
        mAboutWebText.setWebChromeClient(new WebChromeClient() {
        	 @Override
             public void onProgressChanged(WebView view, int newProgress) {
             AboutScreen.this.setTitle(R.string.app_name);
             // Progress arrives as 0 to 100 and is scaled to the window's 0 to 10000 range, so 37
             // becomes 3700 and 100 becomes 10000.
             AboutScreen.this.setProgress(newProgress * 100);
             if (newProgress == 100) {
                 AboutScreen.this.setTitle(R.string.app_name);
             }
         }
         });
        mStartButton = (Button) findViewById(R.id.button_start);
        mStartButton.setOnClickListener(this);
    }
    
    
    
    // goes back within the web page if possible
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is consumed only while the page has history; otherwise it falls through and the
        // activity handles the key as usual.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mAboutWebText.canGoBack())
        {
            mAboutWebText.goBack();
            return true;
        }
        
        return super.onKeyDown(keyCode, event);
    }
    
    
    private void startARActivity()
    {
        Intent i = new Intent();
        i.setClassName(mClassToLaunchPackage, mClassToLaunch);
        
        startActivity(i);
        
    }


	@Override
	public void onClick(View v)
	{
		switch (v.getId())
        {
            // starts the respective AR activity
            case R.id.button_start:
                startARActivity();
                break;

           
             
        }    }
	
	private class mWebViewClient extends WebViewClient {
	    /**如果不需要其他对点击链接事件的处理返回true， 否则返回false.*/
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {        
	        // Loading the URL here and returning true keeps navigation inside this WebView, which
	        // gives onKeyDown a history to step back through.
	        view.loadUrl(url);
	        return true;
	     }
	    
	}
    
}
