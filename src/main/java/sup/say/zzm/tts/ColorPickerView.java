/*
 * Draws twelve colour swatches in a grid of four 60-pixel columns, with a bar below filled with
 * the current colour. Lifting a finger over a swatch makes it current, tells the listener and
 * redraws, so the bar and getColor follow the last pick.
 */
package sup.say.zzm.tts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/** A grid of colour swatches above a bar in the picked colour; a touch on a swatch picks it. */
public class ColorPickerView extends View {
	static final int[] COLORS = {Color.WHITE, Color.LTGRAY, Color.GRAY, Color.BLACK, Color.RED, 0xFFFF8800,
			Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, 0xFF8B4513};
	static final int COLUMNS = 4, CELL = 60;
	final ColorPickerPreferences.OnColorChangedListener listener;
	final Paint paint = new Paint();
	int color;

	public ColorPickerView(Context context, ColorPickerPreferences.OnColorChangedListener listener,
			int initialColor) {
		super(context);
		this.listener = listener;
		this.color = initialColor;
	}

	public int getColor() {
		return color;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Rows are length / COLUMNS + 1, so 12 colours give 3 swatch rows plus the bar: 240 by 240
		// pixels, whatever the parent offers.
		setMeasuredDimension(COLUMNS * CELL, (COLORS.length / COLUMNS + 1) * CELL);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int i = 0; i < COLORS.length; i++) {
			paint.setColor(COLORS[i]);
			int x = i % COLUMNS * CELL, y = i / COLUMNS * CELL;
			canvas.drawRect(x + 2, y + 2, x + CELL - 2, y + CELL - 2, paint);
		}
		paint.setColor(color);
		canvas.drawRect(2, COLORS.length / COLUMNS * CELL + 2, COLUMNS * CELL - 2, getHeight() - 2, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Integer division maps a touch to a cell, so x = 130, y = 70 gives column 2, row 1, index
		// 6 (yellow). column < COLUMNS stops a touch right of the grid from wrapping into the next
		// row, and a bar touch gives an index of 12 or more, which is ignored.
		int column = (int) event.getX() / CELL, row = (int) event.getY() / CELL;
		int index = row * COLUMNS + column;
		if (event.getAction() == MotionEvent.ACTION_UP && column < COLUMNS && index >= 0 && index < COLORS.length) {
			color = COLORS[index];
			listener.onColorChanged(color);
			invalidate();
		}
		return true;
	}
}
