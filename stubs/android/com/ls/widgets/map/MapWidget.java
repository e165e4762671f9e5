/*
 * Stand-in for the offline map widget: only the members the app calls. The map image is not
 * shipped, so the view draws a plain placeholder of MAP_WIDTH x MAP_HEIGHT map pixels and, over
 * it, the objects of its layers at map * scale - scroll. A drag pans the map; a tap is reported to
 * the OnMapTouchListener in map coordinates, (screen + scroll) / scale. Zoom stays at the level
 * the map was opened with (scale 1).
 */
package com.ls.widgets.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.ls.widgets.map.config.OfflineMapConfig;
import com.ls.widgets.map.events.MapTouchedEvent;
import com.ls.widgets.map.interfaces.Layer;
import com.ls.widgets.map.interfaces.OnMapTouchListener;
import com.ls.widgets.map.model.MapObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class MapWidget extends View {

	public static final int MAP_WIDTH = 2800;
	public static final int MAP_HEIGHT = 3000;

	private final OfflineMapConfig config = new OfflineMapConfig();
	private final Map<Long, Layer> layers = new LinkedHashMap<Long, Layer>();
	private final float scale = 1f;
	private OnMapTouchListener touchListener;
	private boolean centerOnLayout;
	private float downX, downY, lastX, lastY;
	private boolean dragging;

	public MapWidget(Bundle savedInstanceState, Context context, String mapName, int initialZoomLevel) {
		super(context);
		setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xE4));
	}

	public OfflineMapConfig getConfig() {
		return config;
	}

	public void centerMap() {
		if (getWidth() == 0)
			centerOnLayout = true;
		else
			scrollTo((int) (MAP_WIDTH * scale - getWidth()) / 2, (int) (MAP_HEIGHT * scale - getHeight()) / 2);
	}

	public Layer createLayer(long id) {
		Layer layer = new Layer(this);
		layers.put(id, layer);
		return layer;
	}

	public Layer getLayerById(long id) {
		return layers.get(id);
	}

	public float getScale() {
		return scale;
	}

	public void setOnMapTouchListener(OnMapTouchListener listener) {
		touchListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (centerOnLayout) {
			centerOnLayout = false;
			centerMap();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Layer layer : layers.values()) {
			for (MapObject object : layer.getMapObjects()) {
				Drawable drawable = object.getDrawable();
				int left = (int) (object.getX() * scale);
				int top = (int) (object.getY() * scale);
				drawable.setBounds(left, top, left + (int) (drawable.getIntrinsicWidth() * scale),
						top + (int) (drawable.getIntrinsicHeight() * scale));
				drawable.draw(canvas);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = event.getX();
			downY = lastY = event.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(event.getX() - downX) > slop || Math.abs(event.getY() - downY) > slop)
				dragging = true;
			if (dragging)
				scrollBy((int) (lastX - event.getX()), (int) (lastY - event.getY()));
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			if (!dragging && touchListener != null) {
				int mapX = (int) ((event.getX() + getScrollX()) / scale);
				int mapY = (int) ((event.getY() + getScrollY()) / scale);
				touchListener.onTouch(this, new MapTouchedEvent(mapX, mapY));
			}
			break;
		}
		return true;
	}
}
