/*
 * Stand-in for the offline map widget's settings. The stand-in map neither zooms, flings nor
 * shows zoom buttons, so the settings are taken and have no effect.
 */
package com.ls.widgets.map.config;

public class OfflineMapConfig {

	public void setZoomBtnsVisible(boolean visible) {
	}

	public void setPinchZoomEnabled(boolean enabled) {
	}

	public void setFlingEnabled(boolean enabled) {
	}

	public void setMinZoomLevelLimit(int level) {
	}

	public void setMaxZoomLevelLimit(int level) {
	}

	public void setMapCenteringEnabled(boolean enabled) {
	}
}
