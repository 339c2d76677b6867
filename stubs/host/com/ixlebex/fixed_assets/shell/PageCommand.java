package com.ixlebex.fixed_assets.shell;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import java.util.Arrays;
import org.robolectric.shadows.ShadowWebView;

/**
 * `page file ACCEPT`: Robolectric's WebView loads no page, so the launcher plays it. The page's file
 * input (ACCEPT: its accept types, comma separated) asks for a file: the WebView calls the screen's
 * WebChromeClient.onShowFileChooser, and what the page receives prints as `page files [URI, …]`
 * (`page files null` for none).
 */
final class PageCommand implements Host.DeviceCommand {
    @Override
    public void run(Host host, String args) {
        String[] parts = args.trim().split("\\s+");
        WebView web = webView(host.topActivity().getWindow().getDecorView());
        if (!parts[0].equals("file") || parts.length < 2 || web == null) {
            host.print(web == null ? "no web page" : "usage: page file ACCEPT");
            return;
        }
        WebChromeClient client = shadowOf(web).getWebChromeClient();
        ValueCallback<Uri[]> page = uris -> host.print("page files " + (uris == null ? "null" : Arrays.toString(uris)));
        if (client == null || !client.onShowFileChooser(web, page, params(parts[1].split(",")))) {
            host.print("page files null");
        }
    }

    /** ` url=URL`, and ` post=BODY` for a posted form: what a WebView on the screen loaded. */
    static String state(WebView view) {
        ShadowWebView shadow = shadowOf(view);
        if (shadow instanceof ShadowPageWebView && ((ShadowPageWebView) shadow).postedUrl != null) {
            ShadowPageWebView page = (ShadowPageWebView) shadow;
            return " url=" + page.postedUrl + " post=" + page.postedBody;
        }
        return " url=" + shadow.getLastLoadedUrl();
    }

    private static WebView webView(View view) {
        if (view instanceof WebView && view.isShown()) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = webView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static WebChromeClient.FileChooserParams params(String[] accept) {
        return new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return accept; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return null; }
        };
    }
}
