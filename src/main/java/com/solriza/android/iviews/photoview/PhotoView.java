/*
 * ImageView drawn through a matrix made of two parts: base fits the drawable into the view, and
 * supp holds the zoom and pan. draw is their product and is passed to setImageMatrix. Pinch, drag
 * and fling events from ScaleDragDetector change supp, and every change goes through apply, which
 * shifts supp so the picture stays centred or covers the view. fit rebuilds base and clears supp
 * whenever the drawable or the view's size changes. The touch code also tells the parent whether
 * it may take the drag.
 */
package com.solriza.android.iviews.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.OverScroller;

import com.solriza.android.hxviews.SDK16;

/**
 * An ImageView that fits its picture and lets it be zoomed by pinching (1x to 3x), moved by dragging
 * and flung; long clicks reach the view's own listener. While zoomed it keeps the drag from the
 * enclosing ViewPager until the picture's edge is reached.
 */
public class PhotoView extends ImageView implements OnGestureListener {
	/**
	 * Upper bound on the scale of supp. The lower bound is 1, the fitted size.
	 */
	private static final float MAX_SCALE = 3f;
	/**
	 * draw also serves as the matrix that displayRect maps through, so apply must have set it
	 * before displayRect is read.
	 */
	private final Matrix base = new Matrix(), supp = new Matrix(), draw = new Matrix();
	private final GestureDetector detector;
	private final OverScroller scroller;

	public PhotoView(Context context) {
		super(context);
		// With the MATRIX scale type, ImageView draws through the matrix set in apply instead of
		// fitting the picture itself.
		super.setScaleType(ScaleType.MATRIX);
		detector = new ScaleDragDetector(context, this);
		scroller = new OverScroller(context);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fit();
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		boolean changed = super.setFrame(l, t, r, b);
		if (changed) {
			fit();
		}
		return changed;
	}

	/** Fits the picture into the view, centred, and drops any zoom. */
	private void fit() {
		Drawable d = getDrawable();
		// Does nothing until there is a drawable of known size and the view has a size. setFrame
		// calls again once the size is known.
		if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0) {
			return;
		}
		// CENTER scales the picture uniformly to fit inside the view. For example, a 2000x1000
		// picture in a 1000x1000 view becomes 1000x500, with 250 px above and below.
		base.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		supp.reset();
		apply();
	}

	/**
	 * Only supp is read, so 1 means the fitted size whatever base scales by. The x and y scales
	 * stay equal because every scale is uniform.
	 */
	private float scale() {
		float[] v = new float[9];
		supp.getValues(v);
		return v[Matrix.MSCALE_X];
	}

	/**
	 * Needs a drawable; it is called only from touch paths that run when one is set, and from
	 * apply after fit's check.
	 */
	private RectF displayRect() {
		Drawable d = getDrawable();
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		draw.mapRect(r);
		return r;
	}

	/** Keeps the picture covering the view where it is larger, and centred where it is smaller. */
	private void apply() {
		// draw is built first only to find where the picture lands. The correction then goes into
		// supp, and draw is rebuilt so the two agree.
		draw.set(base);
		draw.postConcat(supp);
		RectF r = displayRect();
		// A picture narrower than the view is centred, and a wider one has any gap at either edge
		// closed. For example, with a view 1000 wide and a picture 2000 wide whose left is at 50,
		// dx is -50. If its left is at -1200, its right is at 800, so dx is 200.
		float dx = r.width() <= getWidth() ? (getWidth() - r.width()) / 2 - r.left
				: r.left > 0 ? -r.left : r.right < getWidth() ? getWidth() - r.right : 0;
		float dy = r.height() <= getHeight() ? (getHeight() - r.height()) / 2 - r.top
				: r.top > 0 ? -r.top : r.bottom < getHeight() ? getHeight() - r.bottom : 0;
		supp.postTranslate(dx, dy);
		draw.set(base);
		draw.postConcat(supp);
		setImageMatrix(draw);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getDrawable() == null) {
			return super.onTouchEvent(ev);
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// A new touch stops any fling that is running.
			scroller.forceFinished(true);
			// When zoomed in, the parent may not take the gesture; at the fitted size it may, so
			// paging works. The 1.01 threshold allows for float rounding.
			getParent().requestDisallowInterceptTouchEvent(scale() > 1.01f);
		}
		detector.onTouchEvent(ev);
		// super still runs so the view's own click and long-click handling sees the events.
		super.onTouchEvent(ev);
		return true;
	}

	@Override
	public void onDrag(float dx, float dy) {
		supp.postTranslate(dx, dy);
		apply();
		RectF r = displayRect();
		// True at the left edge while dragging right, or at the right edge while dragging left,
		// with 1 px of slack for rounding. Only horizontal edges count.
		boolean atEdge = r.left >= -1 && dx > 0 || r.right <= getWidth() + 1 && dx < 0;
		// Never hands the gesture back during a pinch. Otherwise the parent may take over once the
		// zoom is back to the fitted size or an edge is reached.
		if (!detector.isScaling() && (scale() <= 1.01f || atEdge)) {
			getParent().requestDisallowInterceptTouchEvent(false);
		}
	}

	@Override
	public void onFling(float startX, float startY, float velocityX, float velocityY) {
		RectF r = displayRect();
		// The scroller works in scroll coordinates: how far the picture's left and top lie beyond
		// the view's. For example, a picture 2000 wide in a view 1000 wide with its left at -300
		// starts at x 300, with a range of 0 to 1000.
		int x = Math.round(-r.left), y = Math.round(-r.top);
		int maxX = Math.max(0, Math.round(r.width() - getWidth())), maxY = Math.max(0, Math.round(r.height() - getHeight()));
		// The velocities arrive already negated by the detector, so they point the same way as the
		// scroll coordinates.
		scroller.fling(x, y, Math.round(velocityX), Math.round(velocityY), 0, maxX, 0, maxY);
		SDK16.postOnAnimation(this, new Runnable() {
			// The previous scroller position, so each frame moves supp by just that step. The sign
			// flips because scroll x rises as the picture moves left.
			int lastX = x, lastY = y;

			@Override
			public void run() {
				// Stops reposting once the fling ends or a touch forces it to finish.
				if (scroller.computeScrollOffset()) {
					supp.postTranslate(lastX - scroller.getCurrX(), lastY - scroller.getCurrY());
					apply();
					lastX = scroller.getCurrX();
					lastY = scroller.getCurrY();
					SDK16.postOnAnimation(PhotoView.this, this);
				}
			}
		});
	}

	@Override
	public void onScale(float scaleFactor, float focusX, float focusY) {
		float s = scale();
		// Limits each step so the total scale stays between 1 and MAX_SCALE. For example, at scale
		// 2.5 a factor of 1.5 is cut to 1.2, which gives exactly 3.
		float f = Math.max(1f / s, Math.min(scaleFactor, MAX_SCALE / s));
		supp.postScale(f, f, focusX, focusY);
		apply();
	}

	/** Pinches through ScaleGestureDetector; one-finger drags and flings measured here. */
	private static class ScaleDragDetector implements GestureDetector {
		private final ScaleGestureDetector scaleDetector;
		/**
		 * touchSlop is the distance a finger must move before a drag starts. minFling is the
		 * slowest speed, in pixels per second, that counts as a fling.
		 */
		private final float touchSlop, minFling;
		private OnGestureListener listener;
		private VelocityTracker velocity;
		private float lastX, lastY;
		private boolean dragging;

		ScaleDragDetector(Context context, OnGestureListener l) {
			listener = l;
			ViewConfiguration vc = ViewConfiguration.get(context);
			touchSlop = vc.getScaledTouchSlop();
			minFling = vc.getScaledMinimumFlingVelocity();
			scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
				@Override
				public boolean onScale(ScaleGestureDetector d) {
					// Each scale step goes straight to the listener as the ratio since the
					// previous scale event.
					listener.onScale(d.getScaleFactor(), d.getFocusX(), d.getFocusY());
					return true;
				}
			});
		}

		@Override
		public boolean isScaling() {
			return scaleDetector.isInProgress();
		}

		@Override
		public boolean isDragging() {
			return dragging;
		}

		@Override
		public void setOnGestureListener(OnGestureListener l) {
			listener = l;
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			// The scale detector sees every event first, so isInProgress is current when deciding
			// about drags.
			scaleDetector.onTouchEvent(ev);
			// Averaging all pointers keeps a single reference point for one or more fingers.
			float x = averageX(ev), y = averageY(ev);
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				velocity = VelocityTracker.obtain();
				velocity.addMovement(ev);
				lastX = x;
				lastY = y;
				dragging = false;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_POINTER_UP:
				// The average jumps when a finger is added or lifted, so the reference point is
				// reset to prevent a sudden drag.
				lastX = x;
				lastY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = x - lastX, dy = y - lastY;
				if (!dragging) {
					// Once past touch slop, dragging stays on until the next ACTION_DOWN.
					dragging = Math.hypot(dx, dy) >= touchSlop;
				}
				if (dragging) {
					// During a pinch no drag is sent, but lastX and lastY still advance, so the
					// drag resumes without a jump.
					if (!scaleDetector.isInProgress()) {
						listener.onDrag(dx, dy);
					}
					lastX = x;
					lastY = y;
				}
				if (velocity != null) {
					velocity.addMovement(ev);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (velocity != null) {
					// Only a real lift can start a fling; a cancel just releases the tracker.
					if (dragging && ev.getActionMasked() == MotionEvent.ACTION_UP) {
						velocity.addMovement(ev);
						// The unit 1000 gives pixels per second, the same unit as minFling.
						velocity.computeCurrentVelocity(1000);
						float vx = velocity.getXVelocity(), vy = velocity.getYVelocity();
						if (Math.max(Math.abs(vx), Math.abs(vy)) >= minFling) {
							// Negated so the fling runs in scroll coordinates, where moving the
							// picture right lowers x.
							listener.onFling(lastX, lastY, -vx, -vy);
						}
					}
					velocity.recycle();
					velocity = null;
				}
				break;
			}
			return true;
		}

		private static float averageX(MotionEvent ev) {
			float sum = 0;
			for (int i = 0; i < ev.getPointerCount(); i++) {
				sum += ev.getX(i);
			}
			// Every MotionEvent has at least one pointer, so the division always has a non-zero
			// divisor.
			return sum / ev.getPointerCount();
		}

		private static float averageY(MotionEvent ev) {
			float sum = 0;
			for (int i = 0; i < ev.getPointerCount(); i++) {
				sum += ev.getY(i);
			}
			return sum / ev.getPointerCount();
		}
	}
}
