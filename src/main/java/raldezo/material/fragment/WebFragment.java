/*
 * Shows the page given by the "url" argument in a WebView with JavaScript on, and keeps every
 * followed link inside the view. A thin progress bar tinted from the theme color tracks loading
 * and fades out at 100. Back steps through the WebView's history before the caller handles it.
 */
package raldezo.material.fragment;

import android.app.Fragment;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import raldezo.material.R;

public final class WebFragment extends Fragment implements FragmentNavigator.BackPressHandler {
    private WebView webView;
    private ProgressBar progressBar = null;
    
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.web, null, false);
        
        webView = (WebView) view.findViewById(R.id.web);
        webView.setWebViewClient(new WebNavigationClient());
        webView.setWebChromeClient(new ProgressChromeClient());
        
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        
        String url = getArguments().getString("url");
        webView.loadUrl(url);
        
        int color = getResources().getColor(R.color.colorTheme);

        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        // Keeps the theme color's RGB and replaces its alpha byte with 0x48, so the bar's
        // background is a translucent version of the theme color.
        progressBar.setBackgroundColor(color & 0x00ffffff | 0x48 << 24);
        
        boolean API21 = Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT;
        // Below Lollipop, the progress drawable is tinted here to the theme color.
        if (!API21) {
            progressBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        
        return view;
    }
    
    private final class ProgressChromeClient extends WebChromeClient {
        @Override 
        public final void onProgressChanged(WebView view, int newProgress) { 
            progressBar.setProgress(newProgress);
            // Alpha is reset on every update under 100, so the bar reappears when a new page
            // starts after a fade-out.
            if (newProgress < 100) {
                progressBar.setAlpha(1f);
            } else {
                progressBar.animate().alpha(0f);
            }
        } 
    }
    
    private static final class WebNavigationClient extends WebViewClient {
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL in the same view and returning true keeps every navigation inside
            // this WebView.
            view.loadUrl(url);
            return true;
        }
    }
    
    @Override
    public final boolean handleBackPress() {
        boolean consumed = false;
        
        if (webView.canGoBack()) {
            webView.goBack();
            consumed = true;
        }
        
        return consumed;
    }
}
