// Stand-in for Google's mobile-ads SDK AdView (no network): a banner that, once loaded, shows a
// plain box marked "Ad".
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class AdView extends View {

    private final Paint boxPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final AdLoader loader;
    private String adUnitId;
    private AdSize adSize;
    private AdListener listener;

    public AdView(Context context) {
        super(context);
        boxPaint.setColor(0xFFCFD8DC);
        textPaint.setColor(0xFF607D8B);
        textPaint.setTextAlign(Paint.Align.CENTER);
        loader = new AdLoader(new Runnable() {
            @Override
            public void run() {
                requestLayout();
                invalidate();
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        requestLayout();
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Starts loading an ad; it is loaded shortly after, and the listener hears onAdLoaded. */
    public void loadAd(AdRequest request) {
        // The request, ad unit ID and ad size go unchecked here, where the SDK throws
        // IllegalStateException at loadAd when the size or unit ID is unset.
        loader.load();
    }

    /** Holds a load in progress while the host is paused. */
    public void pause() {
        loader.pause();
    }

    /** Goes on with a load held by pause(). */
    public void resume() {
        loader.resume();
    }

    /** Drops the ad and any load in progress; the listener hears nothing more. */
    public void destroy() {
        loader.reset();
        listener = null;
        invalidate();
    }

    /** The full width given, and the ad size's height. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = adSize == null ? 0 : adSize.getHeightInPixels(getContext());
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A fixed box and label are drawn, where the SDK shows the ad's own content.
        if (loader.isLoaded()) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), boxPaint);
            textPaint.setTextSize(getHeight() / 2f);
            float baseline = (getHeight() - textPaint.ascent() - textPaint.descent()) / 2f;
            canvas.drawText("Ad", getWidth() / 2f, baseline, textPaint);
        }
    }
}
