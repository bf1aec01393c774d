/*
 * Exposes methods that page JavaScript can call through the WebView bridge. Android runs these
 * methods off the UI thread, so the dialog is posted back to the view. Values flow back to the
 * page by building a script string and running it with executeJS. Every other call is forwarded to
 * PlatformHelper or to the owning VDARWebView.
 */
package com.ixtanix.android.vdarsdk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.JavascriptInterface;

class VDARJavascriptInterface {
    VDARWebView mWebView;

    public VDARJavascriptInterface(VDARWebView webView) {
        mWebView = webView;
    }

    @JavascriptInterface
    public void playMovie(String url) {
        PlatformHelper.playMovie(url, null, true, 0);
    }

    @JavascriptInterface
    public void alert(final String text, final String title) {
        // The dialog is created on the view's UI thread.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                AlertDialog al = new AlertDialog.Builder(mWebView.getContext()).setMessage(text).setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                }).create();
                if ((title != null) && title.length() > 0)
                    al.setTitle(title);
                al.setCanceledOnTouchOutside(true);
                al.show();
            }
        });
    }

    @JavascriptInterface
    public void prompt(String text) {
        PlatformHelper.showAlert(text, "");
    }

    @JavascriptInterface
    public void getPhoneLanguageCallbackString(String callback) {
        String lang = PlatformHelper.getPhoneLanguage();
        // For callback "f" and language "en", this builds "var c = f; c('en')".
        String js = "var c = " + callback + "; c('" + lang + "')";

        mWebView.executeJS(js);
    }

    @JavascriptInterface
    public void getUserLocalizationCallbackString(String callback) {
        float lat = PlatformHelper.getDeviceLatitude();
        float lng = PlatformHelper.getDeviceLongitude();

        // For callback "cb", this builds "cb(lat,lng)", with the two floats printed by Java's
        // default float formatting.
        String js = callback + "(" + lat + "," + lng + ")";

        mWebView.executeJS(js);
    }

    @JavascriptInterface
    public void evalAnnotationJS(String script) {
        mWebView.evalAnnotationJS(script);
    }

    @JavascriptInterface
    public void closeBrowser() {
        mWebView.closeBrowser();
    }

    @JavascriptInterface
    public void openInternalURL(String url) {
        mWebView.openInternalURL(url);
    }

    @JavascriptInterface
    public int getAPIVersion() {
        // Always returns the constant 4.
        return 4;
    }

}
