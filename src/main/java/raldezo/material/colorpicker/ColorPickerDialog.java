/*
 * Shows a dialog with four 0–255 sliders for alpha, red, green and blue, and a swatch that paints
 * the edited color over a checkerboard so transparency stays visible. Each slider move rewrites
 * one byte of currentColor through setChannel and pushes the result into the swatch's
 * CheckerboardDrawable. OK reports currentColor to the public listener only when it differs from
 * the starting color, and Cancel cancels the dialog.
 */
package raldezo.material.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.Locale;

import com.toolkit.DisplayUtils;
import raldezo.material.R;

public final class ColorPickerDialog extends AlertDialog implements DialogInterface.OnClickListener {
	/**
	 * Packed ARGB being edited; initialColor stays fixed so OK can tell whether anything changed.
	 */
	private int currentColor;
	private int initialColor;

	public OnColorChangedListener listener;

	public ColorPickerDialog(Context context, int initialColor) {
		super(context);

		currentColor = initialColor;
		this.initialColor = initialColor;

		View content = LayoutInflater.from(getContext()).inflate(R.layout.color_picker, null);

		View colorView = content.findViewById(R.id.color);
		colorView.setBackgroundDrawable(new CheckerboardDrawable(getContext(), initialColor));

		SeekBar.OnSeekBarChangeListener sliderListener = new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) { }

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) { }

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The hex label is found through the slider's parent, so each slider and its value
				// label must share one row view.
				TextView valueView = (TextView) ((View) seekBar.getParent()).findViewById(R.id.value);
				showHexValue(valueView, progress);

				// The tag set in setupSlider picks the byte; any tag other than R, G or B is
				// treated as alpha at shift 24.
				final String tag = (String) seekBar.getTag();
				if ("R".equals(tag)) {
					ColorPickerDialog.this.currentColor = setChannel(ColorPickerDialog.this.currentColor, progress, 16);
				} else if ("G".equals(tag)) {
					ColorPickerDialog.this.currentColor = setChannel(ColorPickerDialog.this.currentColor, progress, 8);
				} else if ("B".equals(tag)) {
					ColorPickerDialog.this.currentColor = setChannel(ColorPickerDialog.this.currentColor, progress, 0);
				} else {
					ColorPickerDialog.this.currentColor = setChannel(ColorPickerDialog.this.currentColor, progress, 24);
				}

				// Updates the swatch in place and redraws only when its color really changes; a
				// missing background gets a fresh drawable.
				final CheckerboardDrawable colorDrawable = (CheckerboardDrawable) colorView.getBackground();
				if (colorDrawable != null) {
					final int color = ColorPickerDialog.this.currentColor;
					if (color != colorDrawable.color) {
						colorDrawable.color = color;
						colorDrawable.invalidateSelf();
					}
				} else {
					colorView.setBackgroundDrawable(new CheckerboardDrawable(getContext(), ColorPickerDialog.this.currentColor));
				}
			}
		
		};

		View tableLayout = content.findViewById(R.id.table);
		View aView = tableLayout.findViewById(R.id.A);
		View rView = tableLayout.findViewById(R.id.R);
		View gView = tableLayout.findViewById(R.id.G);
		View bView = tableLayout.findViewById(R.id.B);

		setupSlider("A", aView, Color.alpha(initialColor), sliderListener);
		setupSlider("R", rView, Color.red(initialColor), sliderListener);
		setupSlider("G", gView, Color.green(initialColor), sliderListener);
		setupSlider("B", bView, Color.blue(initialColor), sliderListener);

		// Only the R, G and B rows get the 8dp top margin, which spaces them below the alpha row;
		// the cast requires the rows to be TableLayout children.
		int topMargin = (int) DisplayUtils.dpToPx(8, getContext());
		for (View view : new View[] {rView, gView, bView}) {
			TableLayout.LayoutParams layoutParams = (TableLayout.LayoutParams) view.getLayoutParams();
			layoutParams.topMargin = topMargin;
			view.setLayoutParams(layoutParams);
		}

		setView(content);
		super.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(android.R.string.ok), this);
		super.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel), this);
	}

	// Replaces the 8-bit channel found at the given bit shift.
	private static int setChannel(int color, int component, int shift) {
		// The masked color is ORed with the shifted byte, since & binds tighter than |. Example:
		// color 0xFF102030, component 0x80, shift 8: clearing bits 8-15 gives 0xFF100030, and OR
		// with 0x8000 gives 0xFF108030. component must stay within 0-255 or it spills into the
		// next channel.
		return ~(0xff << shift) & color | (component << shift);
	}

	private static void setupSlider(String name, View view, int value, SeekBar.OnSeekBarChangeListener listener) {
		TextView titleView = (TextView) view.findViewById(R.id.title);
		titleView.setText(name);

		SeekBar progressView = (SeekBar) view.findViewById(R.id.progress);
		progressView.setTag(name);
		progressView.setMax(255);
		// Progress is set before the listener is attached, so this starting value does not run the
		// listener.
		progressView.setProgress(value);
		progressView.setOnSeekBarChangeListener(listener);

		TextView valueView = (TextView) view.findViewById(R.id.value);
		valueView.setGravity(Gravity.CENTER);

		// The label is fixed to the width of three digits in its own paint, so the column stays
		// put as the hex text changes.
		int width = (int) Math.ceil(valueView.getPaint().measureText("888"));
		ViewGroup.LayoutParams layoutParams = valueView.getLayoutParams();
		layoutParams.width = width;
		valueView.setLayoutParams(layoutParams);
		showHexValue(valueView, value);
	}

	private static void showHexValue(TextView view, int progress) {
		// Two lowercase, zero-padded hex digits: 10 shows as 0a and 255 as ff.
		view.setText(String.format(Locale.US, "%02x", progress));
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
			case BUTTON_POSITIVE:
				if (this.listener != null && this.initialColor != this.currentColor) {
					this.listener.onColorChanged(this.currentColor);
				}
				break;

			case BUTTON_NEGATIVE:
				cancel();
				break;
		}
	}

	public static interface OnColorChangedListener {
		public void onColorChanged(int color);
	}

	/**
	 * Fills its bounds with a repeating tile of the checkerboard image with the color painted over
	 * it, so translucent colors let the squares show.
	 */
	public static final class CheckerboardDrawable extends Drawable {
		enum ShapeType {
			RECT, ROUND_RECT, OVAL
		};

		/**
		 * Package visible so the dialog's slider listener can set it and then call invalidateSelf.
		 */
		int color;
		private final Bitmap buffer;
		private final Canvas canvas;
		private final Bitmap checkerboard;
		private RectF bounds = new RectF();
		private Paint paint = new Paint();
		private float radius;
		private ShapeType shape = ShapeType.RECT;

		public CheckerboardDrawable(Context context, int color) {
			this.paint.setAntiAlias(true);
			this.checkerboard = BitmapFactory.decodeResource(context.getResources(), R.drawable.chess_board);
			this.buffer = Bitmap.createBitmap(this.checkerboard.getWidth(), this.checkerboard.getHeight(), Bitmap.Config.ARGB_8888);

			this.canvas = new Canvas(this.buffer);
			this.color = color;
		}

		@Override
		public void draw(Canvas canvas) {
			// The tile is rebuilt on every draw, checkerboard first and the color blended on top,
			// so lower alpha reveals more of the squares.
			this.canvas.drawBitmap(this.checkerboard, 0, 0, this.paint);
			this.canvas.drawColor(this.color);

			this.paint.setShader(new BitmapShader(this.buffer, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));

			switch (this.shape) {
				case RECT:
					canvas.drawRect(this.bounds, this.paint);
					break;
				case ROUND_RECT:
					canvas.drawRoundRect(this.bounds, this.radius, this.radius, this.paint);
					break;
				case OVAL:
					// Half the width and height as corner radii turn the rounded rectangle into an
					// ellipse.
					float rx = this.bounds.width() * 0.5f;
					float ry = this.bounds.height() * 0.5f;
					canvas.drawRoundRect(this.bounds, rx, ry, this.paint);
					break;
			}
		}

		@Override
		public int getOpacity() {
			// Translucent because the color may carry alpha below 255.
			return PixelFormat.TRANSLUCENT;
		}

		@Override
		protected void onBoundsChange(Rect bounds) {
			super.onBoundsChange(bounds);
			this.bounds.set(0, 0, bounds.width(), bounds.height());
		}

		@Override
		public void setAlpha(int alpha) {
			this.paint.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter colorFilter) {
			this.paint.setColorFilter(colorFilter);
		}
	}
}
