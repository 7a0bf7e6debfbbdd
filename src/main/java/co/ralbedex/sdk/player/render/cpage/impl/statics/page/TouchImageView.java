/*
 * Keeps the image's transform in one Matrix, applied through ScaleType.MATRIX. onSizeChanged
 * resets the matrix to fit the drawable centred in the view. The scale listener multiplies it
 * around the pinch focus, and one-finger moves translate it while zoomed. scale tracks the zoom
 * relative to that fitted state and is clamped to 1..4. After every change, keepImageOverView
 * translates the result back so the image either covers the view or is centred in it.
 */
package co.ralbedex.sdk.player.render.cpage.impl.statics.page;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image view whose image fits the view and can be zoomed by pinching (up to MAX_SCALE times)
 * and, while zoomed, panned with one finger, always keeping the image over the view.
 */
public class TouchImageView extends ImageView {

	private static final float MAX_SCALE = 4f;

	private final Matrix imageMatrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	/**
	 * Measured relative to the fitted matrix, not the drawable's pixels; at 1 the image is fitted
	 * and panning is disabled.
	 */
	private float scale = 1f;
	private float lastX;
	private float lastY;

	public TouchImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// For example, at scale 3 a pinch factor of 2 is clamped to 4, so the matrix is
				// scaled by only 4/3.
				float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
				float factor = newScale / scale;
				scale = newScale;
				imageMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				keepImageOverView();
				return true;
			}
		});
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		Drawable drawable = getDrawable();
		// A drawable set after sizing is not fitted here, because this code runs only when the
		// size changes.
		if (drawable != null && w > 0 && h > 0) {
			imageMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
					new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
			scale = 1f;
			setImageMatrix(imageMatrix);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every event first, so a pinch in progress can block panning below.
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// The isInProgress check stops the two-finger motion of a pinch from also panning the
			// image.
			if (!scaleDetector.isInProgress() && event.getPointerCount() == 1 && scale > 1f) {
				imageMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				keepImageOverView();
			}
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// When a finger lifts, the remaining pointer's position becomes the last position, so
			// the next move does not jump. If index 0 lifts, index 1 is used; otherwise index 0 is
			// used.
			int remaining = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(remaining);
			lastY = event.getY(remaining);
			break;
		}
		// Consuming every event keeps the rest of the gesture coming to this view.
		return true;
	}

	/**
	 * An image larger than the view may not leave a gap at any edge; a smaller one stays centred.
	 */
	private void keepImageOverView() {
		Drawable drawable = getDrawable();
		if (drawable != null) {
			RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			// mapRect gives the image's current bounds in view coordinates.
			imageMatrix.mapRect(rect);
			imageMatrix.postTranslate(correction(rect.left, rect.right, getWidth()),
					correction(rect.top, rect.bottom, getHeight()));
		}
		setImageMatrix(imageMatrix);
	}

	private static float correction(float start, float end, float viewSize) {
		if (end - start <= viewSize) {
			// For example, in a view 1000 wide, an image 600 wide at left 50 moves by
			// (1000-600)/2-50 = 150, to left 200.
			return (viewSize - (end - start)) / 2f - start;
		}
		// A larger image that leaves a gap at its start is pulled back by that gap, e.g. start 30
		// shifts by -30.
		if (start > 0) {
			return -start;
		}
		// A larger image that leaves a gap at its end is pushed forward to close it, e.g. end 970
		// in a view 1000 wide shifts by 30.
		if (end < viewSize) {
			return viewSize - end;
		}
		return 0;
	}
}
