package com.syrotor.rapidkl.database;

import java.sql.Blob;

/**
 * Holds an ad ID, its image Blob and a display mode. Nothing is checked or converted when a field
 * is set.
 */
public class AdImage {
		private String _adID;
		private Blob _adImage;
		private String _displayMode;
		/**
		 * @return the adImage
		 */
		public Blob get_adImage() {
			return _adImage;
		}
		/**
		 * @param adImage the adImage to set
		 */
		public void set_adImage(Blob adImage) {
			this._adImage = adImage;
		}
		/**
		 * @return the displayMode
		 */
		public String get_displayMode() {
			return _displayMode;
		}
		/**
		 * @param displayMode the displayMode to set
		 */
		public void set_displayMode(String displayMode) {
			this._displayMode = displayMode;
		}
		/**
		 * @return the adID
		 */
		public String get_adID() {
			return _adID;
		}
		/**
		 * @param adID the adID to set
		 */
		public void set_adID(String adID) {
			this._adID = adID;
		}

}
