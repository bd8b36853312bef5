/*
 * Draws a 3-column by 4-row keypad, labelled row by row from ROW_LABELS, and turns touches into
 * key taps. keyIndexAt maps a touch to a key index (row*3 + column) or -1, and onTouchEvent tracks
 * that index as the pressed key. Down records it, moving off clears it, and lifting on the same
 * key reports its label to keyTapListener and calls performClick. Each key is painted by a
 * pluggable KeyPainter chosen by setDrawer, which is told whether the key is pressed; with no
 * painter nothing is drawn.
 */
package raldezo.password;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.toolkit.DisplayUtils;
import butterknife.ButterKnife;

import raldezo.password.painter.AltPathKeyPainter;
import raldezo.password.painter.CircleKeyPainter;
import raldezo.password.painter.KeyPainter;
import raldezo.password.painter.PathKeyPainter;
import raldezo.password.painter.RoundRectKeyPainter;
import raldezo.password.painter.ShapeKeyPainter;

public class KeypadView extends View {
	private float keyGap;
	private float keySize;
	/**
	 * -1 means no key is pressed.
	 */
	private int pressedKeyIndex;

	private KeyPainter drawer;
	private KeyTapListener keyTapListener;

	public static char keyLabel(int i) {
		// Indexes follow keyIndex, so 9 is L, 10 is 0 and 11 is R.
		return ROW_LABELS.charAt(i);
	}

	public static int keyIndex(int row, int column) {
		return row * 3 + column;
	}

	// Returns the index of the key under the touch, or -1 when it falls outside a key.
	private int keyIndexAt(MotionEvent event) {
		// The grid is centered, so these offsets are the grid's top-left corner in view
		// coordinates, as in onDraw.
		float dx = (getWidth() - getDesiredWidth()) * 0.5f;
		float dy = (getHeight() - getDesiredHeight()) * 0.5f;

		float x = event.getX();
		float y = event.getY();

		if (x < dx) {
			return -1;
		}

		float fltCol = (x - dx) / (this.keySize + this.keyGap);
		int intCol = (int) fltCol;
		// A fractional column position past keySize/(keySize+keyGap) falls in the gap after a key.
		// Example: size 60 and gap 20 give a ratio of 0.75, so x-dx = 70 gives 0.875, which is in
		// the gap. Past the third column there is no key.
		if (intCol > 2 || fltCol - intCol > this.keySize / (this.keySize + this.keyGap)) {
			return -1;
		}

		if (y < dy) {
			return -1;
		}

		float fltRow = (y - dy) / (this.keySize + this.keyGap);
		int intRow = (int) fltRow;
		// Same test as for columns, with four rows instead of three, so touches below the grid
		// miss.
		if (intRow > 3 || fltRow - intRow > this.keySize / (this.keySize + this.keyGap)) {
			return -1;
		}

		return intRow * 3 + intCol;
	}

	/**
	 * These match the labels of the bottom-left key (index 9) and the bottom-right key (index 11).
	 */
	static boolean isLeftKey(char ch) {
		return ch == KeypadView.ROW_LABELS.charAt(9);
	}

	static boolean isRightKey(char ch) {
		return ch == KeypadView.ROW_LABELS.charAt(11);
	}

	private int color = Color.WHITE;

	private float getDesiredHeight() {
		// Example: size 60 and gap 20 give 4*60 + 3*20 = 300 high and 3*60 + 2*20 = 220 wide.
		return 4 * this.keySize + 3 * this.keyGap;
	}

	private float getDesiredWidth() {
		return 3 * this.keySize + 2 * this.keyGap;
	}	

	private void setPressedKeyIndex(int index) {
		// Redraws only on change, so repeated move events over the same state cost nothing.
		if (this.pressedKeyIndex != index) {
			this.pressedKeyIndex = index;
			invalidate();
		}
	}

	static final String ROW_LABELS = "123456789L0R";

	private boolean showOutline = true;

	public KeypadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.pressedKeyIndex = -1;

		final TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.KeypadView);
		this.keySize = a.getDimension(R.styleable.KeypadView_keySize, -1);
		if (this.keySize < 0) {
			this.keySize = context.getResources().getDimension(R.dimen.kv_key_size);
		}

		this.keyGap = a.getDimension(R.styleable.KeypadView_keyGap, -1);
		if (this.keyGap < 0) {
			this.keyGap = context.getResources().getDimension(R.dimen.kv_key_gap);
		}
		a.recycle();
		ButterKnife.inject(this);
	}	

	public int getColor() {
		return color;
	}

	public float getKeySize() {
		return keySize;
	}

	public boolean getShowOutline() {
		return showOutline;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (this.drawer == null) {
			return;
		}

		final int width = getWidth();
		final int height = getHeight();

		if (width <= 0 || height <= 0) {
			return;
		}

		// Called once per frame, before any of the twelve keys is painted.
		this.drawer.updateTextColor();

		float left = (width - getDesiredWidth()) * 0.5f;
		float top = (height - getDesiredHeight()) * 0.5f;
		float unitSize = this.keySize + this.keyGap;

		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 3; j++) {
				// Key (i, j) sits one unit step per column and row from the grid's corner; the
				// pressed flag uses the same row*3 + column index as keyIndexAt.
				drawer.draw(canvas, i, j, left + j * unitSize, top + i
						* unitSize, this.keySize, i * 3 + j == this.pressedKeyIndex);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Adds 3dp on every side of the grid; since drawing is centered, this becomes an even
		// margin. Measure specs are ignored.
		float extra = DisplayUtils.dpToPx(3, getContext());
		float width = getDesiredWidth() + 2 * extra;
		float height = 2 * extra + getDesiredHeight();					
		setMeasuredDimension((int) Math.ceil(width), (int) Math.ceil(height));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				setPressedKeyIndex(keyIndexAt(event));
				// Returning false on a miss declines the gesture, so this view gets no further
				// events for it.
				if (this.pressedKeyIndex == -1) {
					return false;
				}
				break;

			case MotionEvent.ACTION_UP:
				if (this.pressedKeyIndex >= 0
						&& this.pressedKeyIndex == keyIndexAt(event)) {
					if (this.keyTapListener != null) {
						this.keyTapListener.onKeyTap(ROW_LABELS.charAt(this.pressedKeyIndex));
					}
					performClick();
				}
				setPressedKeyIndex(-1);
				break;

			case MotionEvent.ACTION_CANCEL:
				setPressedKeyIndex(-1);
				break;

			case MotionEvent.ACTION_MOVE:
				if (this.pressedKeyIndex >= 0
						&& this.pressedKeyIndex != keyIndexAt(event)) {
					setPressedKeyIndex(-1);
				}
				break;
		}

		return true;
	}

	public void setColor(int color) {
		this.color = color;
		invalidate();
	}

	public void setDrawer(String type) {
		// Unknown codes leave the current painter in place; the view is redrawn either way.
		if ("3".equals(type)) {
			this.drawer = new PathKeyPainter(this, 3);
		} else if ("4".equals(type)) {
			this.drawer = new RoundRectKeyPainter(this);
		} else if ("42".equals(type)) {
			this.drawer = new PathKeyPainter(this, 4);
		} else if ("5".equals(type)) {
			this.drawer = new PathKeyPainter(this, 5);
		} else if ("6".equals(type)) {
			this.drawer = new PathKeyPainter(this, 6);
		} else if ("0".equals(type)) {
			this.drawer = new CircleKeyPainter(this);
		} else if ("02".equals(type)) {
			this.drawer = new ShapeKeyPainter(this);
		} else if ("43".equals(type)) {
			this.drawer = new AltPathKeyPainter(this, 4);
		} else if ("52".equals(type)) {
			this.drawer = new AltPathKeyPainter(this, 5);
		} else if ("62".equals(type)) {
			this.drawer = new AltPathKeyPainter(this, 6);
		} else if ("10".equals(type)) {
			this.drawer = new AltPathKeyPainter(this, 10);
		}

		invalidate();
	}

	public void setDrawer(KeyPainter drawer) {
		this.drawer = drawer;
		invalidate();
	}

	public void setKeyTapListener(KeyTapListener listener) {
		this.keyTapListener = listener;
	}

	public void setShowOutline(boolean show) {
		this.showOutline = show;
		invalidate();
	}

	public static interface KeyTapListener {
		public void onKeyTap(char ch);
	}
}
