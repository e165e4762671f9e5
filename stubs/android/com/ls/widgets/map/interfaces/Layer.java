/*
 * Stand-in for the offline map widget's layer: the map objects drawn on one level of the map.
 */
package com.ls.widgets.map.interfaces;

import android.view.View;

import com.ls.widgets.map.model.MapObject;

import java.util.ArrayList;
import java.util.List;

public class Layer {

	private final View map;
	private final List<MapObject> objects = new ArrayList<MapObject>();

	public Layer(View map) {
		this.map = map;
	}

	public void addMapObject(MapObject object) {
		objects.add(object);
		map.invalidate();
	}

	public void clearAll() {
		objects.clear();
		map.invalidate();
	}

	public List<MapObject> getMapObjects() {
		return objects;
	}
}
