package com.priravan.writeometer.timer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import com.priravan.writeometer.R;
import com.priravan.writeometer.ui.DensityUtils;

/** Circle Arc View
 * 
 *
 */
public class CircleArc extends View {

	// the rectangle that bounds the arc
	private final RectF arcBounds = new RectF();
	// current arc's degrees
	private float degrees = clampDegrees(360);
	// the arc paint for the current arc
	private final Paint arcPaint = new Paint();
	// paint for the background track
	private final Paint trackPaint;
	
	/** constructor */
	public CircleArc(Context context) {
		// Delegates to the fullest constructor so every construction path sets up both paints.
		this(context, null);
	}
	
	/** constructor */
	public CircleArc(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/** constructor */
	public CircleArc(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		// Arc paint settings
		arcPaint.setColor(Color.GREEN);
		arcPaint.setStrokeWidth(DensityUtils.dpToPx(context, 3));
		arcPaint.setAntiAlias(true);
		arcPaint.setStrokeCap(Paint.Cap.BUTT);
		arcPaint.setStyle(Paint.Style.STROKE);

		// Background paint
		trackPaint = new Paint();
		// Set the color of the paint to dark gray
		trackPaint.setColor(context.getResources().getColor(R.color.gray_dark));
		trackPaint.setStrokeWidth(DensityUtils.dpToPx(context, 1));
		trackPaint.setAntiAlias(true);
		trackPaint.setStrokeCap(Paint.Cap.BUTT);
		trackPaint.setStyle(Paint.Style.STROKE);
	}

	/** {@inheritDoc} */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/** Returns the arc's radius. */
	public float getRadius() {
		// The bounds are set only in onSizeChanged, so this is 0 until the view is first sized.
		return arcBounds.height() / 2f;
	}

	/** Sets the arc's degrees */
	public void setDegrees(float degrees) {
		// The stored value is a negative sweep; e.g. 90 is stored as -90.
		this.degrees = clampDegrees(degrees);
		invalidate();
	}
	
	/** change arc color */
	public void setColor(int color) {
		// There is no invalidate here, so the new colour shows on the next draw, such as the one
		// setDegrees triggers.
		arcPaint.setColor(color);
	}

	/** {@inheritDoc} */
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The bounds are inset by the full arc stroke width inside a square of the smaller side;
		// e.g. 200x300 with a 6px stroke gives bounds from 6 to 194.
		final float inset = arcPaint.getStrokeWidth();
		final float size = Math.min(w, h);
		arcBounds.set( inset, inset, size - inset, size - inset);
	}

	/** {@inheritDoc} */
	protected void onDraw(Canvas canvas) {
		// 90 degrees is the bottom of the circle. The track is drawn first so the arc paints over
		// it.
		canvas.drawArc(arcBounds, 90, 360, false, trackPaint); // Draw the background first
		canvas.drawArc(arcBounds, 90, degrees, false, arcPaint); // Draw the arc over it
	}

	/** {@inheritDoc} */
	protected Parcelable onSaveInstanceState() {
		final SavedState savedState = new SavedState(super.onSaveInstanceState());
		savedState.savedColor = arcPaint.getColor();
		// This holds the already negated sweep, not the angle passed to setDegrees.
		savedState.savedDegrees = degrees;
		return savedState;
	}

	/** {@inheritDoc} */
	protected void onRestoreInstanceState(Parcelable state) {
		final SavedState savedState = (SavedState) state;
		super.onRestoreInstanceState(savedState.getSuperState());

		setColor(savedState.savedColor);
		// Assigned directly rather than through setDegrees, because the saved value is already
		// negated and clamping it again would flip its sign.
		degrees = savedState.savedDegrees;
	}

	/** turn an angle into a negative sweep, just short of a full circle at most */
	private float clampDegrees(float degrees) {
		// Anything over 359, such as the initial 360, gives -359.9. Otherwise the angle is only
		// negated, e.g. 180 gives -180, and drawArc sweeps a negative angle counter-clockwise.
		if (degrees > 359) {
			return -360 + 0.1f;
		}
		return -degrees;
	}

	/** View's state data */
	static class SavedState extends BaseSavedState {
		public int savedColor;
		public float savedDegrees;

		/** 
		 * constructor
		 * 
		 * @param savedState
		 */
		public SavedState(Parcelable savedState) {
			super(savedState);
		}

		/** 
		 * constructor 
		 * 
		 * @param in
		 */
		public SavedState(Parcel in) {
			super(in);
			savedColor = in.readInt();
			savedDegrees = in.readFloat();
		}

		/** {@inheritDoc} */
		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			// The write order, int colour then float degrees, must match the read order in the
			// Parcel constructor.
			out.writeInt(savedColor);
			out.writeFloat(savedDegrees);
		}

		/**
		 * Parcelable needs this static CREATOR to rebuild the state from a Parcel.
		 */
		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			@Override
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}
}
