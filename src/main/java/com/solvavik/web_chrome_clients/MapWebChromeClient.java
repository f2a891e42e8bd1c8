/*
 * Turns page alerts into debug log lines tagged CityMap, confirming each at once so no dialog
 * shows and the script resumes.
 */
package com.solvavik.web_chrome_clients;

import android.util.Log;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class MapWebChromeClient extends WebChromeClient {

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        Log.d("CityMap",message);
        result.confirm();
        return true;
    }
}
