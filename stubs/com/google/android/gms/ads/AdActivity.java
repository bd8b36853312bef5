// Stand-in for Google's mobile-ads SDK AdActivity (no network): the screen an interstitial shows,
// a plain screen marked "Ad" with a close button.
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdActivity extends Activity {

    /** The interstitial shown here; null when the screen was opened again after closing. */
    private InterstitialAd ad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ad = InterstitialAd.showing;

        FrameLayout root = new FrameLayout(this);

        TextView adView = new TextView(this);
        // A fixed label is shown, where the SDK shows the ad's own content.
        adView.setText("Ad");
        adView.setTextSize(48);
        adView.setTextColor(0xFF607D8B);
        adView.setBackgroundColor(0xFFCFD8DC);
        adView.setGravity(Gravity.CENTER);
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ad != null && ad.listener != null) {
                    ad.listener.onAdLeftApplication();
                }
                close();
            }
        });
        root.addView(adView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Button closeButton = new Button(this);
        closeButton.setText("Close");
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        root.addView(closeButton, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END));

        setContentView(root);
    }

    @Override
    public void onBackPressed() {
        close();
    }

    /** Finishes and tells the interstitial's listener onAdClosed, once. */
    private void close() {
        finish();
        if (ad != null) {
            InterstitialAd closed = ad;
            ad = null;
            if (InterstitialAd.showing == closed) {
                InterstitialAd.showing = null;
            }
            if (closed.listener != null) {
                closed.listener.onAdClosed();
            }
        }
    }
}
