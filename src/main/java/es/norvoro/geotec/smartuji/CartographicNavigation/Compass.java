/*
 * Draws a compass image rotated against the map's rotation angle. setRotationAngle stores the
 * angle and asks for a redraw. onDraw fits the image into the largest centred square and turns it
 * about the view's centre.
 */
package es.norvoro.geotec.smartuji.CartographicNavigation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.esri.android.map.MapView;

import es.norvoro.geotec.smartuji.R;

/**
 * View that draws the compass image turned by the rotation angle of the map, so that its needle
 * keeps pointing to the map's north.
 */
public class Compass extends View {

	private final Drawable compassImage;
	/** The map whose rotation the compass shows. */
	private final MapView map;
	private double angle = 0;

	public Compass(Context context, AttributeSet attrs, MapView map) {
		super(context, attrs);
		this.map = map;
		compassImage = context.getResources().getDrawable(R.drawable.icon_compass);
	}

	/** Angle in degrees, as the map reports its rotation. */
	public void setRotationAngle(double angle) {
		this.angle = angle;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// resolveSize uses the image's own size unless the parent's measure spec limits it.
		setMeasuredDimension(resolveSize(compassImage.getIntrinsicWidth(), widthMeasureSpec),
				resolveSize(compassImage.getIntrinsicHeight(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		// The image fills the largest centred square. For example, a 200 by 120 view gives side
		// 120, left 40 and top 0.
		int side = Math.min(w, h);
		int left = (w - side) / 2, top = (h - side) / 2;
		// Saving and restoring the canvas keeps the rotation from affecting anything drawn after
		// the compass.
		canvas.save();
		// The map turns by the angle, so the compass turns the other way with it.
		canvas.rotate((float) -angle, w / 2f, h / 2f);
		compassImage.setBounds(left, top, left + side, top + side);
		compassImage.draw(canvas);
		canvas.restore();
	}
}
