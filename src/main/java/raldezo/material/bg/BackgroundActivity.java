/*
 * Lets the user choose the background image: on start it shows the wallpaper saved in private
 * storage, else a default asset, else the system wallpaper, and records the resulting mode bits. A
 * menu switches between the system and app wallpaper, a thumbnail strip loads bundled asset
 * images, and a pick button fetches an image through a content picker, retrying after a storage
 * permission grant. The set button compares the current mode with the starting one: unchanged
 * finishes, a new image is saved as JPEG on a background task, and a system choice deletes the
 * saved file and clears the default pref. Bitmaps are sized to the view through BitmapLoader, so
 * loads wait until the view has a nonzero size.
 */
package raldezo.material.bg;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import com.toolkit.DisplayUtils;
import com.base.prefs.Prefs;
import com.helpers.data.RawResources;
import raldezo.common.utils.LockerSettings;
import raldezo.material.ActionMenuHelper;
import raldezo.material.R;

public class BackgroundActivity extends AppCompatActivity
        implements ActionMenuView.OnMenuItemClickListener, View.OnClickListener {

    private PhotoView photoView;

    /**
     * Bit 1 of the mode means the view shows what the stored settings already select, so the app
     * wallpaper menu item has nothing to reload; applyWallpaper always sets it.
     */
    private final int baseFlag = 1 << 0;

    private final int maskFlag = 1 << 0;

    // Mode bit flags: 2 = system wallpaper shown, 4 = a new image shown but not saved yet.
    private int currentMode;

    /**
     * Mode right after onCreate; the set button compares against it to finish without writing when
     * nothing changed.
     */
    private int initialMode;

    /**
     * Image whose load failed for lack of storage permission, reloaded once permission is granted;
     * cleared after a load that does not throw.
     */
    private Uri pendingUri;

    /**
     * Shows the saved, the default or the system wallpaper and returns the resulting mode.
     */
    public static int applyWallpaper(final PhotoView view) {
        // Returns 1 when the saved file or the default asset is shown and 3 when it falls back to
        // the system wallpaper.
        int mode = 1 << 0;

        Context context = view.getContext();
        File file = context.getFileStreamPath("WCBQ4wHqHp");
        if (file.exists()) {
            view.setBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
        } else {
            final String defaultWallpaper = getDefaultWallpaper(context);
            if (defaultWallpaper.isEmpty()) {
                applySystemWallpaper(view);
                mode = (1 << 1) | (1 << 0);
            } else if (view.getWidth() > 0 && view.getHeight() > 0) {
                view.setBitmap(loadAssetBitmap(defaultWallpaper, view));
            } else {
                // The asset loader needs the view's size, so before the first layout the load
                // waits for a layout pass with a nonzero size, then removes the listener so it
                // runs once; the mode is still returned at once.
                view.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                if (view.getWidth() > 0 && view.getHeight() > 0) {
                                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                    view.setBitmap(loadAssetBitmap(defaultWallpaper, view));
                                }
                            }
                        });
            }
        }
        // Stored wallpapers are not draggable; only a newly chosen image enables the drag mover.
        view.setDragMoverEnabledTemporarily(false);
        return mode;
    }

    private static String getDefaultWallpaper(Context context) {
        // A stored value, even an empty one, overrides the resource default; the set button stores
        // an empty string, which makes applyWallpaper fall through to the system wallpaper.
        String wp = Prefs.getString(context, "ui", "default_wp", null);
        if (wp == null) {
            wp = context.getString(R.string.default_wp);
        }
        return wp;
    }

    private void loadWhenLaidOut(final Uri uri) {
        // Same deferral as in applyWallpaper, since the URI loader also needs the view's size.
        if (photoView.getWidth() > 0 && photoView.getHeight() > 0) {
            loadUriBitmap(uri);
        } else {
            photoView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (photoView.getWidth() > 0 && photoView.getHeight() > 0) {
                                photoView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                loadUriBitmap(uri);
                            }
                        }
                    });
        }
    }

    static Bitmap loadAssetBitmap(String assetPath, View view) {
        return new BitmapLoader.AssetBitmapLoader(
                assetPath, view.getWidth(), view.getHeight(), view.getContext()).load();
    }

    private void loadUriBitmap(Uri uri) {
        // The content resolver may throw SecurityException, which load() does not catch; a failed
        // decode instead yields a null bitmap and still switches to mode 4.
        try {
            photoView.setBitmap(new BitmapLoader.UriBitmapLoader(
                    uri, photoView.getWidth(), photoView.getHeight(), this).load());
            photoView.setDragMoverEnabledTemporarily(true);
            currentMode = 1 << 2;
            pendingUri = null;
        } catch (SecurityException e) {
            // The permission is requested only when missing; if it is already granted the
            // exception is dropped and the view is unchanged.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                pendingUri = uri;
                // Request code 1 routes the answer to onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
            }
        }
    }

    private static void applySystemWallpaper(PhotoView view) {
        Context context = view.getContext();

        WallpaperManager manager = WallpaperManager.getInstance(context);

        // On KitKat and later, with the status bar hidden and a live wallpaper set,
        // the window shows the wallpaper itself. Otherwise the wallpaper is drawn into the view.
        if (!(Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT
                && !LockerSettings.isStatusBarShown(context)
                && manager.getWallpaperInfo() != null)) {

            Drawable drawable = manager.getDrawable();
            if (drawable != null) {
                view.setBitmap(drawableToBitmap(drawable));
            } else {
                // Dark grey fallback.
                view.setBackgroundColor(0xFF303030);
            }

        } else if (context instanceof Activity) {
            // Clearing the bitmap and background lets the window's own wallpaper show through the
            // view; when the context is not an Activity neither branch runs and the view keeps its
            // content.
            view.setBitmap(null);
            view.setBackgroundColor(Color.TRANSPARENT);

            Window window = ((Activity) context).getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    private static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // A BitmapDrawable's bitmap is returned as is, without drawing it again.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        Bitmap bitmap;
        // Drawables without an intrinsic size report -1, as a ColorDrawable does, and are rendered
        // into a 1x1 bitmap.
        if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    private static String[] loadWallpaperList(Context context) {
        String[] thumbnails = null;
        try {
            InputStream is = context.getAssets().open("BGmceJvfNiT2qn7htvcv");
            String content = RawResources.readAll(is);
            is.close();

            // Each entry is an asset path later used as a thumbnail tag; split drops trailing
            // empty entries, so "a;b;" gives two names. A read failure returns null and no strip
            // is added.
            thumbnails = content.split(";");
        } catch (IOException ignored) {
        }
        return thumbnails;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        // The system choice gets mode 2, plus bit 1 when no saved file exists and the default is
        // empty, because then the stored settings already resolve to the system wallpaper (mode
        // 3).
        if (id == R.id.system_wallpaper) {
            applySystemWallpaper(photoView);
            photoView.setDragMoverEnabledTemporarily(false);
            currentMode = 1 << 1;
            if (!getFileStreamPath("WCBQ4wHqHp").exists()
                    && getDefaultWallpaper(this).isEmpty()) {
                currentMode |= baseFlag;
            }

        } else if (id == R.id.app_wallpaper) {
            // With bit 1 set the stored choice is already on screen; otherwise it is reloaded and
            // the mode reset, discarding an unsaved pick.
            if ((currentMode & baseFlag) == 0) {
                currentMode = applyWallpaper(photoView);
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the image picker started from onClick; a cancelled pick or one without
        // a URI is ignored.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            loadWhenLaidOut(data.getData());
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.pick) {
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.setType("image/*");
            try {
                startActivityForResult(i, 1);
            } catch (ActivityNotFoundException e) {
                DisplayUtils.showToast("No app found to pick image.", this);
            }

        } else if (id == R.id.set) {
            // Example: start in mode 1 with a saved file, pick the system item (mode 2), press
            // set: the file is deleted and the empty default stored, so the next applyWallpaper
            // returns 3. Mode 4 is saved instead and finishes only once the task succeeds.
            if (initialMode == currentMode) {
                finish();
            } else if ((currentMode & 1 << 2) != 0) {
                // A null bitmap, as from a failed decode, leaves the activity open with nothing
                // saved.
                Bitmap bitmap = photoView.getBitmap();
                if (bitmap != null) {
                    new SaveWallpaperTask().execute(bitmap);
                }
            } else if ((currentMode & 1 << 1) != 0) {
                getFileStreamPath("WCBQ4wHqHp").delete();
                Prefs.putString(this, "ui", "default_wp", "");
                finish();
            }

        } else {
            // Other clicks come from thumbnails, whose tag holds the asset path set in
            // onBindViewHolder.
            String tag = (String) view.getTag();
            photoView.setBitmap(loadAssetBitmap(tag, photoView));
            photoView.setDragMoverEnabledTemporarily(true);
            currentMode = 1 << 2;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // Window flags per API level let the content extend under the system bars; below KitKat
        // this happens only when the status bar is set hidden.
        if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);

        } else if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT) {
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        } else if (!LockerSettings.isStatusBarShown(this)) {
            if (Build.VERSION_CODES.JELLY_BEAN <= Build.VERSION.SDK_INT) {
                // lay out behind the system bars
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        setContentView(R.layout.background);

        photoView = (PhotoView) findViewById(R.id.background);
        // The handler is kept on the view's touchHandler field and also installed as its touch
        // listener; single taps go to TapToggleListener.
        photoView.setOnTouchListener(photoView.touchHandler =
                photoView.new TouchHandler(new TapToggleListener()));

        // Both start equal, so pressing set before any change just finishes.
        initialMode = currentMode = applyWallpaper(photoView);

        ActionMenuView settings = (ActionMenuView) findViewById(R.id.settings);
        ActionMenuHelper.inflateActionMenu(settings, R.menu.background2, this);

        String[] thumbnails = loadWallpaperList(this);
        // Without a readable list or with no entries, no strip is added.
        if (thumbnails != null && thumbnails.length != 0) {
            RecyclerView recycler = new RecyclerView(this);
            recycler.setAdapter(new ThumbnailAdapter(thumbnails));
            recycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;

            LinearLayout toggleBottom = (LinearLayout) findViewById(R.id.toggle_bottom);
            // Index 0 puts the strip first among the bottom controls.
            toggleBottom.addView(recycler, 0, params);
        }

        findViewById(R.id.pick).setOnClickListener(this);
        findViewById(R.id.set).setOnClickListener(this);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            // An empty result means the request was interrupted and is treated like a denial.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                DisplayUtils.showToast("Permission denied.", this);
            } else if (pendingUri != null) {
                loadWhenLaidOut(pendingUri);
            }
        }
    }

    private class TapToggleListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            // A single tap shows or hides the whole control overlay.
            View toggle = findViewById(R.id.toggle_root);
            if (toggle.getVisibility() == View.VISIBLE) {
                toggle.setVisibility(View.GONE);
            } else {
                toggle.setVisibility(View.VISIBLE);
            }
            return true;
        }
    }

    private class SaveWallpaperTask extends AsyncTask<Bitmap, Void, Boolean> {

        private Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Indeterminate and not cancelable, so the user waits until the write finishes.
            progressDialog = ProgressDialog.show(
                    BackgroundActivity.this, null, "Setting background...", true, false);
        }

        @Override
        protected Boolean doInBackground(Bitmap... bitmaps) {
            Boolean saved = true;
            try {
                // Overwrites the saved file that applyWallpaper reads first; JPEG at quality 80
                // drops any transparency.
                FileOutputStream os = new FileOutputStream(
                        getFileStreamPath("WCBQ4wHqHp"));
                // compress returns false when it cannot encode, which also counts as failure.
                saved = bitmaps[0].compress(Bitmap.CompressFormat.JPEG, 80, os);
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
                saved = false;
            }
            return saved;
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            super.onPostExecute(saved);
            // Any exception from cancel, such as when the activity's window is gone, is ignored so
            // the result is still handled.
            try {
                progressDialog.cancel();
            } catch (Exception ignored) {
            }

            // On success the activity closes; on failure it stays open so the user can retry.
            if (saved) {
                finish();
            } else {
                DisplayUtils.showToast("Failed to set background", BackgroundActivity.this);
            }
        }
    }

    private final class ThumbnailHolder extends RecyclerView.ViewHolder {

        private ImageView thumbView;

        public ThumbnailHolder(ImageView view) {
            super(view);
            thumbView = view;
            // Each thumbnail routes clicks to the activity's onClick, which takes its thumbnail
            // branch because the view has neither the pick nor the set id.
            thumbView.setOnClickListener(BackgroundActivity.this);
        }
    }

    private final class ThumbnailAdapter extends RecyclerView.Adapter {

        /**
         * Displayed edge length in pixels, from a dimension resource.
         */
        private final int thumbSize;

        private final String[] thumbnails;

        public ThumbnailAdapter(String[] thumbnails) {
            this.thumbnails = thumbnails;
            this.thumbSize = getResources().getDimensionPixelSize(R.dimen.bg_thumbnail_size);
        }

        @Override
        public int getItemCount() {
            return thumbnails.length;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ThumbnailHolder(new ImageView(parent.getContext()));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThumbnailHolder ho = (ThumbnailHolder) holder;
            Context context = ho.thumbView.getContext();

            // The tag is set before loading so a click still works when the decode fails.
            ho.thumbView.setTag(thumbnails[position]);

            // Decoded and center-cropped to 128x128 on the main thread at every bind; the
            // ImageView then shows it at thumbSize.
            Bitmap src = new BitmapLoader.AssetBitmapLoader(thumbnails[position], 128, 128, context).load();
            Bitmap bitmap = src != null ? ThumbnailUtils.extractThumbnail(src, 128, 128) : null;
            ho.thumbView.setImageBitmap(bitmap);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(thumbSize, thumbSize);
            // Margins are 1dp, doubled at both ends so the outer gaps match the 2dp between
            // neighbours (1dp + 1dp).
            int margin = (int) DisplayUtils.dpToPx(1.0f, context);
            params.topMargin = params.bottomMargin = params.rightMargin = params.leftMargin = margin;
            if (position == 0) {
                params.leftMargin = margin * 2;
            }
            if (position == thumbnails.length - 1) {
                params.rightMargin = margin * 2;
            }
            ho.thumbView.setLayoutParams(params);
        }
    }
}
