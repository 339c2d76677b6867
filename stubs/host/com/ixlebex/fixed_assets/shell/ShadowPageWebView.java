package com.ixlebex.fixed_assets.shell;

import android.webkit.WebView;
import java.nio.charset.StandardCharsets;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** The launcher's WebView: Robolectric's keeps no record of a form posted with postUrl, this one does. */
@Implements(WebView.class)
public class ShadowPageWebView extends ShadowWebView {
    public String postedUrl;
    public String postedBody;

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        postedUrl = url;
        postedBody = new String(postData, StandardCharsets.UTF_8);
    }
}
