/*
 * Draws a centered horizontal row of max equal dots and highlights them by progress. In
 * accumulative mode the first progress dots are fully opaque and the rest are dim. Otherwise only
 * the dot at index progress is bright. Item size and gap come from layout attributes, fall back to
 * dimension resources, and also fix the measured size.
 */
package raldezo.password;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class IndicatorView extends View {
	private boolean accumulative;
	private float itemGap;
	private float itemSize;
	private int max = 4;
	private Paint paint;
	private int progress;

	public IndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IndicatorView);
		// A negative result, including the -1 default for a missing attribute, selects the
		// resource value.
		this.itemSize = a.getDimension(R.styleable.IndicatorView_itemSize, -1);
		if (this.itemSize < 0) {
			this.itemSize = context.getResources().getDimension(R.dimen.iv_item_size);
		}

		this.itemGap = a.getDimension(R.styleable.IndicatorView_itemGap, -1);
		if (this.itemGap < 0) {
			this.itemGap = context.getResources().getDimension(R.dimen.iv_item_gap);
		}
		this.accumulative = a.getBoolean(R.styleable.IndicatorView_accumulative, true);
		a.recycle();

		this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.paint.setColor(Color.WHITE);
	}

	private float getDesiredHeight() {
		return this.itemSize;
	}

	private float getDesiredWidth() {
		// Example: size 10, gap 5 and max 4 give 4*10 + 3*5 = 55, the dots plus the gaps between
		// them.
		return this.itemSize * this.max + (this.max - 1) * this.itemGap;
	}

	public int getMax() {
		return this.max;
	}

	public int getProgress() {
		return this.progress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		final int width = getWidth();
		final int height = getHeight();

		if (width <= 0 || height <= 0) {
			return;
		}

		float cy = height * 0.5f;
		// Center of the first dot: the row is centered in the view, then moved right by one
		// radius.
		float cx = (width - getDesiredWidth()) * 0.5f + this.itemSize * 0.5f;

		final float unitWidth = this.itemSize + this.itemGap;
		final float radius = this.itemSize * 0.5f;

		if (this.accumulative) {
			this.paint.setAlpha(255);
			for (int i = 0; i < progress; cx += unitWidth, i++)
				canvas.drawCircle(cx, cy, radius, paint);

			// The second loop continues from the cx where the first stopped, so the dim dots
			// follow the bright ones.
			this.paint.setAlpha(68);
			for (int i = progress; i < max; cx += unitWidth, i++)
				canvas.drawCircle(cx, cy, radius, paint);
		} else {
			this.paint.setAlpha(68);
			for (int i = 0; i < max; cx += unitWidth, i++) {
				if (i != progress) {
					canvas.drawCircle(cx, cy, radius, paint);
				}
			}

			this.paint.setAlpha(255);
			// cx has been advanced by the loop, so the bright dot's position is recomputed from
			// progress.
			cx = (width - getDesiredWidth()) * 0.5f + this.itemSize * 0.5f + progress
					* unitWidth;
			canvas.drawCircle(cx, cy, radius, paint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measure specs are ignored; the view always asks for exactly the row's size.
		int width = (int) Math.ceil(getDesiredWidth());
		int height = (int) Math.ceil(getDesiredHeight());
		setMeasuredDimension(width, height);
	}

	public void setMax(int max) {
		if (this.max != max) {
			this.max = max;
			// max changes the width, so a layout pass is needed, unlike setProgress.
			requestLayout();
		}
	}

	public void setProgress(int progress) {
		if (this.progress != progress) {
			this.progress = progress;
			invalidate();
		}
	}
}
