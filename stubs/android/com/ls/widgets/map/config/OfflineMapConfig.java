/*
 * Stand-in for the offline map widget's settings: it keeps what the app sets. The stand-in map
 * neither zooms nor flings, so only the values are held.
 */
package com.ls.widgets.map.config;

public class OfflineMapConfig {

	private boolean zoomBtnsVisible, pinchZoomEnabled, flingEnabled, mapCenteringEnabled;
	private int minZoomLevelLimit, maxZoomLevelLimit;

	public void setZoomBtnsVisible(boolean visible) {
		zoomBtnsVisible = visible;
	}

	public void setPinchZoomEnabled(boolean enabled) {
		pinchZoomEnabled = enabled;
	}

	public void setFlingEnabled(boolean enabled) {
		flingEnabled = enabled;
	}

	public void setMinZoomLevelLimit(int level) {
		minZoomLevelLimit = level;
	}

	public void setMaxZoomLevelLimit(int level) {
		maxZoomLevelLimit = level;
	}

	public void setMapCenteringEnabled(boolean enabled) {
		mapCenteringEnabled = enabled;
	}
}
