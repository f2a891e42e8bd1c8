/*
 * Exposes two methods to script in the map page: one shows a short toast with the given text, the
 * other forwards a key and value to the running DubaiActivity.
 */
package com.solvavik.js_interface;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.solvavik.dubai.DubaiActivity;

public class MapViewJavaScriptInterface {
	
	private Context mContext;

    public MapViewJavaScriptInterface(Context c) {
        mContext = c;
    }

    /** Show a toast from the web page */
    @JavascriptInterface
    public void showToast(String toast) {
        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
    }
    
    @JavascriptInterface
    public void report(String key, String value){
    	// Depends on DubaiActivity.onCreate having stored the instance.
    	DubaiActivity.get().report(key, value);
    }
}
