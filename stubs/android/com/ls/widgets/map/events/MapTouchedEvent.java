/*
 * Stand-in for the offline map widget's touch event: where the map was tapped, in map pixels.
 */
package com.ls.widgets.map.events;

public class MapTouchedEvent {

	private final int mapX, mapY;

	public MapTouchedEvent(int mapX, int mapY) {
		this.mapX = mapX;
		this.mapY = mapY;
	}

	public int getMapX() {
		return mapX;
	}

	public int getMapY() {
		return mapY;
	}
}
