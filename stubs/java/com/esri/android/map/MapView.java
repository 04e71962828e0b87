// Plain stand-in for MapView of the ArcGIS Runtime for Android map SDK (com.esri.*), written from this
// project's calls only. A real Android View that keeps its layers, centre, resolution (hence scale) and
// rotation; converts between screen pixels and map coordinates from them and its size; turns touches into
// single-tap, long-press, pan, double-tap zoom and two-finger pinch calls; fires the zoom listener when
// zoomin/zoomout/zoomTo/zoomToScale/setScale change the scale; and, after layers are added, posts on the
// main looper INITIALIZED for itself and LAYER_LOADED (or LAYER_LOADING_FAILED) for each layer. It draws
// plain shapes: the features of visible service sublayers, the graphics of graphics layers, and the
// location display.
package com.esri.android.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.esri.android.map.event.OnLongPressListener;
import com.esri.android.map.event.OnPinchListener;
import com.esri.android.map.event.OnSingleTapListener;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.android.map.event.OnZoomListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.MultiPath;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.SimpleFillSymbol;
import com.esri.core.symbol.SimpleLineSymbol;
import com.esri.core.symbol.Symbol;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MapView extends View {
	/** Scale denominator per map unit per pixel: 96 pixels per inch, 0.0254 metres per inch. */
	private static final double SCALE_PER_RESOLUTION = 96 / 0.0254;

	private final List<Layer> layers = new ArrayList<Layer>();
	private final Set<Layer> reported = new HashSet<Layer>();
	private final Handler main = new Handler(Looper.getMainLooper());
	private final GestureDetector gestures;
	private LocationDisplayManager locationDisplayManager;

	private volatile double centerX, centerY, resolution = 1, rotation;
	private Envelope pendingExtent;
	private int pendingPadding;
	private boolean statusPosted, initialized, paused, logoVisible, rotationByPinch, wrapAround;
	private float pinchDistance, pinchAngle;

	private OnSingleTapListener onSingleTap;
	private OnLongPressListener onLongPress;
	private OnZoomListener onZoom;
	private OnStatusChangedListener onStatusChanged;
	private OnPinchListener onPinch;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(236, 236, 228));
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (onSingleTap != null) onSingleTap.onSingleTap(e.getX(), e.getY());
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (onLongPress != null) onLongPress.onLongPress(e.getX(), e.getY());
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				centerAt(toMapPoint(e.getX(), e.getY()), false);
				zoomin();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				Point a = toMapPoint(getWidth() / 2f, getHeight() / 2f);
				Point b = toMapPoint(getWidth() / 2f + dx, getHeight() / 2f + dy);
				centerX += b.getX() - a.getX();
				centerY += b.getY() - a.getY();
				postInvalidate();
				return true;
			}
		});
	}

	// ---- layers and status ----

	public int addLayer(Layer layer) {
		return addLayer(layer, layers.size());
	}

	/** Inserts the layer at the index (clamped to the list); later layers draw above earlier ones. */
	public int addLayer(Layer layer, int index) {
		synchronized (layers) {
			layers.add(Math.max(0, Math.min(index, layers.size())), layer);
		}
		layer.setMapView(this);
		postStatus();
		postInvalidate();
		return layer.hashCode();
	}

	public void removeLayer(Layer layer) {
		synchronized (layers) {
			layers.remove(layer);
		}
		postInvalidate();
	}

	public Layer[] getLayers() {
		synchronized (layers) {
			return layers.toArray(new Layer[0]);
		}
	}

	private void postStatus() {
		if (statusPosted) return;
		statusPosted = true;
		main.post(new Runnable() {
			public void run() {
				statusPosted = false;
				if (!initialized) {
					initialized = true;
					fireStatus(MapView.this, OnStatusChangedListener.STATUS.INITIALIZED);
				}
				for (Layer l : getLayers()) {
					if (!reported.add(l)) continue;
					// Each new layer's load() runs here, on the main thread, when the posted task
					// runs. The SDK instead loads layers in the background from their services and
					// only reports the status on the UI thread.
					fireStatus(l, l.load() ? OnStatusChangedListener.STATUS.LAYER_LOADED
							: OnStatusChangedListener.STATUS.LAYER_LOADING_FAILED);
				}
				invalidate();
			}
		});
	}

	private void fireStatus(Object source, OnStatusChangedListener.STATUS status) {
		if (onStatusChanged != null) onStatusChanged.onStatusChanged(source, status);
	}

	/** True once INITIALIZED was sent. */
	public boolean isLoaded() { return initialized; }

	/**
	 * Always the same fixed spatial reference, whatever layers were added. The SDK takes the map's
	 * spatial reference from its first (base) layer.
	 */
	public SpatialReference getSpatialReference() { return SpatialReference.create(102100); }

	public LocationDisplayManager getLocationDisplayManager() {
		if (locationDisplayManager == null) locationDisplayManager = new LocationDisplayManager(this);
		return locationDisplayManager;
	}

	// ---- extent, scale, rotation ----

	public void setExtent(Envelope extent) {
		setExtent(extent, 0);
	}

	/** Fits the extent in the view less padding pixels each side (padding takes at most half the view). */
	public void setExtent(Envelope extent, int padding) {
		if (extent == null || extent.isEmpty()) return;
		Point c = extent.getCenter();
		centerX = c.getX();
		centerY = c.getY();
		if (getWidth() == 0 || getHeight() == 0) {
			pendingExtent = extent;
			pendingPadding = padding;
		} else {
			double w = Math.max(getWidth() - 2 * padding, getWidth() / 2);
			double h = Math.max(getHeight() - 2 * padding, getHeight() / 2);
			resolution = Math.max(extent.getWidth() / w, extent.getHeight() / h);
			if (resolution <= 0) resolution = 1;
		}
		postInvalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (pendingExtent != null && w > 0 && h > 0) {
			Envelope e = pendingExtent;
			pendingExtent = null;
			setExtent(e, pendingPadding);
		}
	}

	/** The visible area's bounding box. */
	public Envelope getExtent() {
		Envelope e = new Envelope();
		e.merge(box(toMapPoint(0, 0)));
		e.merge(box(toMapPoint(getWidth(), 0)));
		e.merge(box(toMapPoint(0, getHeight())));
		e.merge(box(toMapPoint(getWidth(), getHeight())));
		return e;
	}

	private static Envelope box(Point p) {
		return new Envelope(p.getX(), p.getY(), p.getX(), p.getY());
	}

	public Point getCenter() { return new Point(centerX, centerY); }

	public double getResolution() { return resolution; }

	/** The scale denominator (e.g. 2257 for 1:2257). */
	public double getScale() { return resolution * SCALE_PER_RESOLUTION; }

	public void setScale(double scale) {
		zoomBy(getScale() / scale);
	}

	public void zoomToScale(Point center, double scale) {
		centerAt(center, false);
		setScale(scale);
	}

	/** Centres on the point and zooms in by the factor (a factor of 0 or 1 only centres). */
	public void zoomTo(Point center, float factor) {
		centerAt(center, false);
		if (factor > 0 && factor != 1) zoomBy(factor);
	}

	public void zoomin() {
		zoomBy(2);
	}

	public void zoomout() {
		zoomBy(0.5);
	}

	private void zoomBy(double factor) {
		pendingExtent = null;
		float px = getWidth() / 2f, py = getHeight() / 2f;
		if (onZoom != null) onZoom.preAction(px, py, factor);
		resolution /= factor;
		postInvalidate();
		if (onZoom != null) onZoom.postAction(px, py, factor);
	}

	/**
	 * The animated flag is ignored and the centre jumps at once. The SDK pans smoothly when it is
	 * true.
	 */
	public void centerAt(Point p, boolean animated) {
		centerX = p.getX();
		centerY = p.getY();
		postInvalidate();
	}

	/** Clockwise rotation of the map on screen, in degrees. */
	public double getRotationAngle() { return rotation; }

	public void setRotationAngle(double degrees) {
		rotation = degrees;
		postInvalidate();
	}

	// ---- screen <-> map ----

	public Point toMapPoint(Point screen) {
		return toMapPoint((float) screen.getX(), (float) screen.getY());
	}

	public Point toMapPoint(float x, float y) {
		double a = Math.toRadians(rotation);
		double dx = (x - getWidth() / 2.0) * resolution, dy = -(y - getHeight() / 2.0) * resolution;
		return new Point(centerX + dx * Math.cos(a) - dy * Math.sin(a), centerY + dx * Math.sin(a) + dy * Math.cos(a));
	}

	public Point toScreenPoint(Point map) {
		double a = Math.toRadians(rotation);
		double dx = map.getX() - centerX, dy = map.getY() - centerY;
		double sx = dx * Math.cos(a) + dy * Math.sin(a), sy = -dx * Math.sin(a) + dy * Math.cos(a);
		return new Point(getWidth() / 2.0 + sx / resolution, getHeight() / 2.0 - sy / resolution);
	}

	// ---- touches ----

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (e.getPointerCount() >= 2) return pinch(e);
		return gestures.onTouchEvent(e);
	}

	private boolean pinch(MotionEvent e) {
		float x1 = e.getX(0), y1 = e.getY(0), x2 = e.getX(1), y2 = e.getY(1);
		float dist = (float) Math.hypot(x2 - x1, y2 - y1);
		float angle = (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
		int action = e.getActionMasked();
		if (action == MotionEvent.ACTION_POINTER_DOWN) {
			// A second finger ends any tap or long press the first one had started.
			MotionEvent cancel = MotionEvent.obtain(e);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			gestures.onTouchEvent(cancel);
			cancel.recycle();
			if (onPinch != null) onPinch.prePointersDown(x1, y1, x2, y2, 1);
			pinchDistance = dist;
			pinchAngle = angle;
			if (onPinch != null) onPinch.postPointersDown(x1, y1, x2, y2, 1);
		} else if (action == MotionEvent.ACTION_MOVE && pinchDistance > 0) {
			double factor = dist / pinchDistance;
			if (onPinch != null) onPinch.prePointersMove(x1, y1, x2, y2, factor);
			if (factor > 0) {
				// the map point between the fingers stays under them
				Point before = toMapPoint((x1 + x2) / 2, (y1 + y2) / 2);
				zoomBy(factor);
				Point after = toMapPoint((x1 + x2) / 2, (y1 + y2) / 2);
				centerAt(new Point(centerX + before.getX() - after.getX(), centerY + before.getY() - after.getY()), false);
			}
			if (rotationByPinch) setRotationAngle(rotation + angle - pinchAngle);
			pinchDistance = dist;
			pinchAngle = angle;
			if (onPinch != null) onPinch.postPointersMove(x1, y1, x2, y2, factor);
		} else if (action == MotionEvent.ACTION_POINTER_UP) {
			if (onPinch != null) onPinch.prePointersUp(x1, y1, x2, y2, 1);
			pinchDistance = 0;
			if (onPinch != null) onPinch.postPointersUp(x1, y1, x2, y2, 1);
		}
		return true;
	}

	// ---- listeners and flags ----

	public void setOnSingleTapListener(OnSingleTapListener l) { onSingleTap = l; }

	public void setOnLongPressListener(OnLongPressListener l) { onLongPress = l; }

	public void setOnZoomListener(OnZoomListener l) { onZoom = l; }

	public void setOnStatusChangedListener(OnStatusChangedListener l) { onStatusChanged = l; }

	public void setOnPinchListener(OnPinchListener l) { onPinch = l; }

	public void setAllowRotationByPinch(boolean allow) { rotationByPinch = allow; }

	/**
	 * Only stores the flag and nothing here reads it. With the SDK, wrap-around lets the map pan
	 * continuously across the antimeridian.
	 */
	public void enableWrapAround(boolean enable) { wrapAround = enable; }

	/**
	 * Only stores the flag, since this stub never draws a logo at all. The SDK shows or hides the
	 * Esri logo on the map.
	 */
	public void setEsriLogoVisible(boolean visible) { logoVisible = visible; }

	/**
	 * Only sets the flag: onDraw and onTouchEvent never check it, so the view keeps drawing and
	 * handling touches. The SDK's pause suspends the map's rendering until unpause.
	 */
	public void pause() { paused = true; }

	public void unpause() {
		paused = false;
		postInvalidate();
	}

	public boolean isPaused() { return paused; }

	// ---- drawing: plain shapes ----

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG), line = new Paint(Paint.ANTI_ALIAS_FLAG);
		fill.setStyle(Paint.Style.FILL);
		line.setStyle(Paint.Style.STROKE);
		for (Layer l : getLayers()) {
			if (!l.isVisible()) continue;
			for (Graphic g : l.getDrawnGraphics()) {
				Symbol s = g.getSymbol();
				fill.setColor(s != null ? s.getColor() : Color.rgb(190, 190, 200));
				line.setColor(s instanceof SimpleFillSymbol && ((SimpleFillSymbol) s).getOutline() != null
						? ((SimpleFillSymbol) s).getOutline().getColor()
						: s instanceof SimpleLineSymbol ? s.getColor() : Color.rgb(90, 90, 110));
				line.setStrokeWidth(s instanceof SimpleLineSymbol ? ((SimpleLineSymbol) s).getWidth() : 2);
				line.setPathEffect(s instanceof SimpleLineSymbol
						&& ((SimpleLineSymbol) s).getStyle() != SimpleLineSymbol.STYLE.SOLID
						? new DashPathEffect(new float[] { 12, 8 }, 0) : null);
				if (s instanceof PictureMarkerSymbol && g.getGeometry() instanceof Point
						&& ((PictureMarkerSymbol) s).getDrawable() != null)
					drawPicture(canvas, (Point) g.getGeometry(), (PictureMarkerSymbol) s);
				else
					draw(canvas, g.getGeometry(), fill, line, s instanceof SimpleLineSymbol);
			}
		}
		if (locationDisplayManager != null) locationDisplayManager.draw(canvas);
	}

	void drawPicture(Canvas canvas, Point at, PictureMarkerSymbol s) {
		Point p = toScreenPoint(at);
		Drawable d = s.getDrawable();
		int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : 32;
		int h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : 32;
		int x = (int) p.getX(), y = (int) p.getY();
		canvas.save();
		canvas.rotate(s.getAngle(), x, y);
		d.setBounds(x - w / 2, y - h / 2, x + w / 2, y + h / 2);
		d.draw(canvas);
		canvas.restore();
	}

	private void draw(Canvas canvas, Geometry g, Paint fill, Paint line, boolean lineOnly) {
		if (g == null || g.isEmpty()) return;
		if (g instanceof Point) {
			Point p = toScreenPoint((Point) g);
			canvas.drawCircle((float) p.getX(), (float) p.getY(), 8, fill);
		} else if (g instanceof MultiPath) {
			MultiPath m = (MultiPath) g;
			Path path = new Path();
			for (int k = 0; k < m.getPathCount(); k++) {
				for (int i = 0; i < m.getPathSize(k); i++) {
					Point p = toScreenPoint(m.getPoint(m.getPathStart(k) + i));
					if (i == 0) path.moveTo((float) p.getX(), (float) p.getY());
					else path.lineTo((float) p.getX(), (float) p.getY());
				}
				if (g instanceof Polygon) path.close();
			}
			if (g instanceof Polygon && !lineOnly) canvas.drawPath(path, fill);
			canvas.drawPath(path, line);
		}
	}
}
