package com.syrotor.rapidkl.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.syrotor.rapidkl.R;
import com.syrotor.rapidkl.SendJsonData;
import com.syrotor.rapidkl.util.ParseJsonResult;
import com.syrotor.rapidkl.util.ReadOpHourXML;
import com.syrotor.rapidkl.util.ReadRailFrequencyXML;
import com.syrotor.rapidkl.util.ReadStationXML;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ParseJsonResult so one instance both stores data and is the callback object handed to
 * SendJsonData in addDefaultDataFeatureMall.
 */
public class DatabaseHandler extends SQLiteOpenHelper implements ParseJsonResult {
	
	// All Static variables
	// Database Version
	public static final int DATABASE_VERSION = 3;
	/**
	 * stationType of the bus stops that LoadBuses downloads. Train rows loaded from Station.xml
	 * have 1, feature malls from the web service 3.
	 */
	public static final int busStation = 2;
	// Database Name
	private static final String DATABASE_NAME = "RapidKlDB";
	// Table names
	public static final String TABLE_LINE = "line";
	/**
	 * Train, bus and mall rows share this table and are separated only by the stationType column.
	 */
	public static final String TABLE_STATION = "station";
	public static final String TABLE_BUS_STATION = "busStation";
	public static final String TABLE_OPHOURS = "opHours";
	public static final String TABLE_FREQUENCY = "frequency";
	/**
	 * One row per data set name such as line, station_train, opHours or frequency, holding its row
	 * count and version; the name is a key for the version check and need not be a real table
	 * name.
	 */
	public static final String TABLE_TABLEVERSION = "tableVersion";
	public static final String TABLE_ADVERTISEMENT = "advertisement";
	public static final String TABLE_BUZZCITY_ADVERTISEMENT = "buzzcity_advertisement";
	public static final String TABLE_ADIMAGE = "adImage";
	// TableVersion Table Columns names
	private static final String KEY_TABLEVERSION_TABLENAME = "tableName";
	private static final String KEY_TABLEVERSION_ROWCOUNT = "rowCount";
	private static final String KEY_TABLEVERSION_VERSIONNUM = "versionNum";
	private static final String KEY_TABLEVERSION_PARTIAL = "partial";
	// Line Table Columns names
	private static final String KEY_LINE_LINECODE = "lineCode";
	private static final String KEY_LINE_LINENAME = "lineName";
	// Station Table Columns names	
    private static final String KEY_STATION_NUM = "stationNum";
	private static final String KEY_STATION_LINE = "lineCode";
	private static final String KEY_STATION_CODE = "stationCode";
	private static final String KEY_STATION_NAME = "stationName";
	private static final String KEY_STATION_INTERCHANGE = "interchange";
	private static final String KEY_STATION_PREFIX = "stationPrefix";
	private static final String KEY_STATION_LATITUDE = "latitude";
	private static final String KEY_STATION_LONGITTUDE = "longitude";
	private static final String KEY_STATION_TYPE = "stationType";
	// OpHours Table Columns names	
	private static final String KEY_OPHOURS_DESTINATION = "destination";
	private static final String KEY_OPHOURS_OPENHOUR = "openHour";
	private static final String KEY_OPHOURS_CLOSEHOUR = "closeHour";
	private static final String KEY_OPHOURS_WEEKDAYSTART = "weekdayStart";
	private static final String KEY_OPHOURS_WEEKDAYEND = "weekdayEnd";
	private static final String KEY_OPHOURS_STATIONCODE = "stationCode";
		
	// Frequency Table Columns names
	private static final String KEY_FREQ_LINECODE = "lineCode";
	private static final String KEY_FREQ_SUBLINES = "subLine";
	private static final String KEY_FREQ_FREQINMIN = "frequencyInMin";
	private static final String KEY_FREQ_TIMESTART = "timeStart";
	private static final String KEY_FREQ_TIMEEND = "timeEnd";
	private static final String KEY_FREQ_WEEKDAYSTART = "weekdayStart";
	private static final String KEY_FREQ_WEEKDAYEND = "weekdayEnd";
	
	// Advertisement Table Columns names
	private static final String KEY_AD_IMAGE_URL = "imageURL";
	private static final String KEY_AD_ID = "adID";
	private static final String KEY_AD_TYPE = "adType";
	private static final String KEY_AD_OWNER = "adOwner";
	private static final String KEY_AD_INTERVAL = "interval";
	private static final String KEY_AD_LAST_LOADED = "lastLoaded";
	private static final String KEY_AD_NAME = "name";
	private static final String KEY_AD_REDIRECT_URL = "redirectURL";	

	/**
	 * Column type names used by createTable; SQLite gives DECIMAL(10,5) numeric affinity, so a
	 * versionNum written as the string 0.1 is stored as a number.
	 */
	private static final String TEXT = "TEXT";
	private static final String INTEGER = "INTEGER";
	private static final String DECIMAL = "DECIMAL(10,5)";

	// Constant Version Number
	public static final double LINE_VERSION = 0.1;
	public static final double STATION_VERSION = 0.1;
	public static final double OPHOURS_VERSION = 0.1;
	public static final double ADVERTISEMENT_VERSION = 0.1;
	public static final double FREQUENCY_VERSION = 0.1;
	public static final double ADIMAGE_VERSION = 0.1;
	
	// Context
    private Context _context;
	
	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		_context = context;
	}

	/**
	 * Non-static inner class, so instances need an enclosing DatabaseHandler; getSubLineCode
	 * builds them and the frequency queries use both fields as exact-match filters on lineCode and
	 * subLine.
	 */
	public class SubLine
	{
		public String lineCode;
		public String subLineCode;
		
		public SubLine(String line_Code, String sub_LineCode) {
			lineCode = line_Code;
			subLineCode = sub_LineCode;
		}
	}

	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) {
		// One map is refilled for each table and cleared in between; Hashtable iteration order
		// decides each CREATE TABLE column order, so code reading columns by position from SELECT
		// * gets that hashed order, not the order listed here.
		Hashtable<String, String> colDefs = new Hashtable<String, String>();

		colDefs.put(KEY_TABLEVERSION_TABLENAME, TEXT);
		colDefs.put(KEY_TABLEVERSION_ROWCOUNT, INTEGER);
		colDefs.put(KEY_TABLEVERSION_VERSIONNUM, DECIMAL);
		colDefs.put(KEY_TABLEVERSION_PARTIAL, TEXT);
		createTable(db, TABLE_TABLEVERSION, colDefs);

		colDefs.clear();
		colDefs.put(KEY_LINE_LINECODE, TEXT);
		colDefs.put(KEY_LINE_LINENAME, TEXT);
		createTable(db, TABLE_LINE, colDefs);
		
		colDefs.clear();
		colDefs.put(KEY_STATION_LINE, TEXT);
		colDefs.put(KEY_STATION_CODE, TEXT);
		colDefs.put(KEY_STATION_NAME, TEXT);
		colDefs.put(KEY_STATION_INTERCHANGE, TEXT);
		colDefs.put(KEY_STATION_PREFIX, TEXT);
		colDefs.put(KEY_STATION_NUM, INTEGER);
		colDefs.put(KEY_STATION_LATITUDE, TEXT);
		colDefs.put(KEY_STATION_LONGITTUDE, TEXT);
		colDefs.put(KEY_STATION_TYPE, TEXT);
		createTable(db, TABLE_STATION, colDefs);

		colDefs.clear();
		colDefs.put(KEY_OPHOURS_DESTINATION, TEXT);
		colDefs.put(KEY_OPHOURS_CLOSEHOUR, TEXT);
		colDefs.put(KEY_OPHOURS_OPENHOUR, TEXT);
		colDefs.put(KEY_OPHOURS_WEEKDAYEND, INTEGER);
		colDefs.put(KEY_OPHOURS_WEEKDAYSTART, INTEGER);
		colDefs.put(KEY_OPHOURS_STATIONCODE, TEXT);
		createTable(db, TABLE_OPHOURS, colDefs);
		
		colDefs.clear();
		colDefs.put(KEY_FREQ_LINECODE, TEXT);
		colDefs.put(KEY_FREQ_SUBLINES, TEXT);
		colDefs.put(KEY_FREQ_FREQINMIN, INTEGER);
		colDefs.put(KEY_FREQ_TIMESTART, TEXT);
		colDefs.put(KEY_FREQ_TIMEEND, TEXT);
		colDefs.put(KEY_FREQ_WEEKDAYSTART, INTEGER);
		colDefs.put(KEY_FREQ_WEEKDAYEND, INTEGER);
		createTable(db, TABLE_FREQUENCY, colDefs);
		
		colDefs.clear();
		colDefs.put(KEY_AD_ID, TEXT);
		colDefs.put(KEY_AD_TYPE, TEXT);
		colDefs.put(KEY_AD_OWNER, TEXT);
		colDefs.put(KEY_AD_IMAGE_URL, TEXT);
		colDefs.put(KEY_AD_INTERVAL, INTEGER);
		colDefs.put(KEY_AD_LAST_LOADED, INTEGER);
		colDefs.put(KEY_AD_NAME, TEXT);
		colDefs.put(KEY_AD_REDIRECT_URL, TEXT);
		createTable(db, TABLE_ADVERTISEMENT, colDefs);
		// Built from the same map as the advertisement table, so both advertisement tables have
		// identical columns.
		createTable(db, TABLE_BUZZCITY_ADVERTISEMENT, colDefs);

	}

	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// add latitude, longitude and stationType columns to station table and adOwner column to advertisement table
		try{
				// Runs for every version step alike, with no check of oldVersion;
				// alter_table_station adds the station columns only when latitude is missing, but
				// the advertisement ALTER has no such check, so if adOwner already exists it
				// throws, the catch logs it and the UPDATE after it does not run.
				alter_table_station(db);
				db.execSQL("ALTER TABLE advertisement ADD COLUMN adOwner TEXT NULL");
				// Existing ads of type 2 get adOwner 1; all other existing rows keep NULL.
				db.execSQL("UPDATE advertisement SET adOwner = 1 WHERE adType = 2");
				Log.i("upgrade database", "update successful");
		}catch(Exception e){
			Log.e("Alter table station", e.getMessage());
			}
	}
	
	/**
	 * Queries every row only to inspect the column list: returns the column index, -1 when the
	 * table has rows but lacks the column, and 0 when the table is empty or the cursor is null, so
	 * an empty table reads as having the column.
	 */
	private int checkExistTableColumn(SQLiteDatabase db, String table_name, String column_name) 
    {
		int columnIdx = 0;
       	Cursor cursor = db.query(table_name, null, null, null, null, null, null, null);
    	if (cursor != null)
		{
    		try{
				if (cursor.getCount() > 0)
				{
					columnIdx = cursor.getColumnIndex(column_name);
				}
			}
			finally {
				cursor.close();
			}
		}    		    	
    	return columnIdx;
    }

	private void alter_table_station(SQLiteDatabase db){
		
		// Example: an old station table with rows but no latitude column gives -1, so the three
		// columns are added, every existing row becomes stationType 1, and the line, station,
		// opHours and frequency version rows are set to 0.1.
		if(checkExistTableColumn(db, "station", "latitude")==-1){
			
			db.execSQL("ALTER TABLE station ADD COLUMN latitude TEXT NULL DEFAULT 0");
      db.execSQL("ALTER TABLE station ADD COLUMN longitude TEXT NULL DEFAULT 0");
      db.execSQL("ALTER TABLE station ADD COLUMN stationType TEXT NULL DEFAULT 0");
      // Rows present before the upgrade are all marked as train stations, type 1, which is the
      // type addDefaultDataStation deletes and counts.
      db.execSQL("UPDATE station SET stationType = 1");
			db.execSQL("UPDATE tableVersion SET versionNum = 0.1 WHERE tableName = \"line\"");
			db.execSQL("UPDATE tableVersion SET versionNum = 0.1 WHERE tableName = \"station\"");
			db.execSQL("UPDATE tableVersion SET versionNum = 0.1 WHERE tableName = \"opHours\"");
			db.execSQL("UPDATE tableVersion SET versionNum = 0.1 WHERE tableName = \"frequency\"");
			
		}
		
	}
	
	/**
	 * All CRUD(Create, Read, Update, Delete) Operations
	 */

	private void createTable(SQLiteDatabase db, String tableName,
			Hashtable<String, String> columnDefs) {
		// Builds CREATE TABLE name(col type,col type,...) from the map, e.g. CREATE TABLE
		// line(lineName TEXT,lineCode TEXT) in whatever order the Hashtable yields; no key or
		// constraints are added, so the schema accepts duplicate rows.
		StringBuilder tableBuilder = new StringBuilder();
		tableBuilder.append("CREATE TABLE ");
		tableBuilder.append(tableName);
		tableBuilder.append("(");

		ArrayList<String> colNames = Collections.list(columnDefs.keys());

		for (int i = 0; i < colNames.size(); i++) {
			String key = colNames.get(i);
			String dataType = columnDefs.get(key);

			tableBuilder.append(key);
			tableBuilder.append(" ");
			tableBuilder.append(dataType);
			// The last column closes the parenthesis and every other one adds a comma; an empty
			// map would leave the statement unclosed, and each call in onCreate passes at least
			// two columns.
			if (i + 1 == colNames.size()) {
				tableBuilder.append(")");
			} else {
				tableBuilder.append(",");
			}
		}

		db.execSQL(tableBuilder.toString());
	}

	/**
	 * Runs the five seed steps one after another, each opening and closing its own connections;
	 * all but the feature-mall step skip work when the stored version record still matches, while
	 * that step deletes and re-requests mall rows every time.
	 */
	public void initDefaultData(){
		addDefaultDataLine();
		addDefaultDataStation();
		addDefaultDataOpHours();
		addDefaultDataFrequency();
		addDefaultDataFeatureMall();
	}
	
	/**
	 * Inserts a new row with no check for an existing one, so the seed steps first call
	 * updateTableVersion and insert only when it reports 0 matches; an exception is logged and the
	 * transaction ends without success, so nothing is written.
	 */
	public void addTableVersion(TableVersion tableVer) {
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.beginTransaction();
			ContentValues values = new ContentValues();
			values.put(KEY_TABLEVERSION_TABLENAME, tableVer.get_tableName());
			values.put(KEY_TABLEVERSION_ROWCOUNT, tableVer.get_rowCount());
			values.put(KEY_TABLEVERSION_VERSIONNUM, tableVer.get_versionNum()
					.toString());
			// In the code shown, only this method writes the partial column; updateTableVersion
			// leaves it unchanged.
			values.put(KEY_TABLEVERSION_PARTIAL, tableVer.get_partial().toString());
			db.insert(TABLE_TABLEVERSION, null, values);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e("addTableVersion", e.getMessage());
		} finally {
			db.endTransaction();
			db.close(); // Closing database connection
		}

	}

	// function get TableVersion
	public TableVersion getTableVersion(String tablename) {
		// Returns the first row whose tableName matches, or null when none; rowCount and
		// versionNum are read as strings and parsed, so a stored 0.1 comes back as Double 0.1, and
		// partial is not selected.
		SQLiteDatabase db = this.getReadableDatabase();
		TableVersion table = null;

		Cursor cursor = db.query(TABLE_TABLEVERSION, new String[] {
				KEY_TABLEVERSION_TABLENAME, KEY_TABLEVERSION_ROWCOUNT,
				KEY_TABLEVERSION_VERSIONNUM }, KEY_TABLEVERSION_TABLENAME + "=?",
				new String[] { tablename }, null, null, null, null);
		try {
			if (cursor != null)
			{
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					table = new TableVersion(cursor.getString(0),
						Integer.parseInt(cursor.getString(1)),
						Double.valueOf(cursor.getString(2)));
				}				
			}
		}
		finally{
			cursor.close();
			db.close(); // Closing database connection
		}
		

		return table;
	}

	/**
	 * Returns how many tableVersion rows matched the name before the update, not how many were
	 * changed; 0 means nothing was written, and the seed steps then insert instead, which keeps
	 * one row per name.
	 */
	public int updateTableVersion(TableVersion tableVersion) {

		int iRow = getTableVersionRowCount(tableVersion.get_tableName());

		if (iRow > 0) {
			SQLiteDatabase db = this.getWritableDatabase();
			try {
				ContentValues values = new ContentValues();
				values.put(KEY_TABLEVERSION_ROWCOUNT, tableVersion.get_rowCount());
				values.put(KEY_TABLEVERSION_VERSIONNUM, tableVersion
						.get_versionNum().toString());

				db.update(TABLE_TABLEVERSION, values,
						KEY_TABLEVERSION_TABLENAME + " = ?",
						new String[] { String.valueOf(tableVersion
								.get_tableName()) });
			} finally {
				db.close();
			}
		}

		return iRow;
	}

	/*
	 * Operation on Line
	 */
	private int addDefaultDataLine() {
		int iRow = 0;
		// A reload happens when there is no line record, its version is below LINE_VERSION, or the
		// live row count differs from the stored one.
		Boolean bImportRequired = isTableDataUpdateRequired("line", LINE_VERSION);

		if (bImportRequired) {
			// Rows are cleared first so the hard-coded lines are not duplicated; each addLine uses
			// its own connection and transaction, so the three inserts are not written as one
			// unit.
			deleteAllRows("line");
			addLine(new Line("KJ", "Kelana Jaya Line"));
			addLine(new Line("AG", "Ampang Line"));
			addLine(new Line("MR", "Monorail Line"));
			// The stored count is the real count after insertion, 3 when every insert succeeds,
			// and the next check compares the live count against it.
			iRow = getNumberOfRowsCount("line");

			int iUpRows = updateTableVersion(new TableVersion("line", iRow, LINE_VERSION));
			if (iUpRows == 0)
				addTableVersion(new TableVersion("line", iRow, LINE_VERSION));

			Log.d("addDefaultDataLine", String.valueOf(iRow));
		}

		return iRow;
	}

	/**
	 * Like the private overload but also requires the stored rowCount to equal the expected
	 * rowCount. Example: stored version 0.1 and count 40, live table 40 rows, rowCount 40 and
	 * version 0.1 gives false; a lower stored version, any count differing, or no record gives
	 * true.
	 */
	public Boolean isTableDataUpdateRequired(String tableName, int rowCount, Double version) {
		TableVersion tv = getTableVersion(tableName);
		Boolean bTableUpdate = false;
		if (tv != null) {
			if (tv.get_versionNum() >= version
					&& getNumberOfRowsCount(tableName) == tv.get_rowCount() && tv.get_rowCount() == rowCount) {
				bTableUpdate = false;
			}
			else {
				bTableUpdate = true;
				}
		}
		else {
			bTableUpdate = true;
		}

		return bTableUpdate;
	}
	
	/**
	 * Example with LINE_VERSION 0.1: stored row (line, 3, 0.1) and 3 live rows gives false; if the
	 * live table has 2 rows or the stored version is lower than 0.1 it gives true, and with no
	 * stored row it is always true.
	 */
	private Boolean isTableDataUpdateRequired(String tableName, Double version) {
		TableVersion tv = getTableVersion(tableName);
		Boolean bTableUpdate = false;
		if (tv != null) {
			if (tv.get_versionNum() >= version
					&& getNumberOfRowsCount(tableName) == tv.get_rowCount()) {
				bTableUpdate = false;
			}
			else {
				bTableUpdate = true;
				}
		}
		else {
			bTableUpdate = true;
		}

		return bTableUpdate;
	}

	// Adding new line
	private void insertLine(SQLiteDatabase db, Line line) {
		// Writes with the caller's connection and neither opens, closes nor wraps it in a
		// transaction; addLine supplies both.
		ContentValues values = new ContentValues();
		values.put(KEY_LINE_LINECODE, line.getLineCode()); // Line Code
		values.put(KEY_LINE_LINENAME, line.getLineName()); // Line Name

		// Inserting Row
		db.insert(TABLE_LINE, null, values);
	}

	// Adding new line
	public void addLine(Line line) {

		// An exception during the insert is logged rather than thrown, and the transaction then
		// ends without being marked successful.
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.beginTransaction();
			insertLine(db, line);
			db.setTransactionSuccessful();

		} catch (Exception e) {
			Log.e("addLine", e.getMessage());
		} finally {
			db.endTransaction();
			db.close(); // Closing database connection
		}

	}

	// Getting one line
	public Line getLine(String lineCode) {
		// Returns the first row with that lineCode, or null when there is none.
		SQLiteDatabase db = this.getReadableDatabase();
		Line line = null;

		Cursor cursor = db.query(TABLE_LINE, new String[] {
				KEY_LINE_LINECODE, KEY_LINE_LINENAME }, KEY_LINE_LINECODE
				+ "=?", new String[] { String.valueOf(lineCode) }, null, null,
				null, null);

		try {
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					line = new Line(cursor.getString(0), cursor.getString(1));
				}
			}
		} finally {
			cursor.close();
			db.close(); // Closing database connection
		}

		return line;
	}

	// Getting All line
	public List<Line> getAllLines() {
		// Reads columns 0 and 1 by position from SELECT *, so which of lineCode and lineName lands
		// in each Line argument follows the column order createTable produced.
		List<Line> lineList = new ArrayList<Line>();

		// Select All Query
		String selectQuery = "SELECT  * FROM " + TABLE_LINE;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		try {
			// looping through all rows and adding to list 
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst())
					{
						do {
							Line line = new Line(cursor.getString(0), cursor.getString(1));
		
							// Adding line to list
							lineList.add(line);
						} while (cursor.moveToNext());
					}
				}
			}
		} finally {
			cursor.close(); // Closing Cursor
		}

		return lineList;
	}

	/*
	 * Operation on Station
	 */

	private int addDefaultDataStation() {
		int iRow = 0;
		// The version record lives under the name station_train and the check counts only
		// stationType 1 rows, so bus and mall rows in the same table never trigger a train reload.
		Boolean bImportRequired = isTableTrainDataUpdateRequired("station_train", STATION_VERSION);

		if (bImportRequired) {
			String Where_Col = "stationType";
			String[] Where_Value = {"1"};
			
			// Deletes only train rows; bus rows of type busStation and mall rows of type 3 stay.
			deleteConditionRows("station", Where_Col, Where_Value);
			
			ReadStationXML trainsStation = new ReadStationXML(this._context, "Station.xml");
			ArrayList<Station> trainsttn = trainsStation.getResult();
			
			for (int i=0 ; i < trainsttn.size() ; i++) {
				// Each station is inserted through addStation with its own connection and
				// transaction.
				addStation(trainsttn.get(i));
			}
			
			// Stores the train-only count, which isTableTrainDataUpdateRequired compares with the
			// live train count next time.
			iRow = getNumberOfRowsCountforTrain("station");

			int iUpRows = updateTableVersion(new TableVersion("station_train", iRow, STATION_VERSION));
			if (iUpRows == 0)
				addTableVersion(new TableVersion("station_train", iRow, STATION_VERSION));

			Log.d("addDefaultDataStation", String.valueOf(iRow));
		}

		return iRow;
	}

	// Adding new station
	private void insertStation(SQLiteDatabase db, Station station) {
		// Writes all nine columns including stationType from the Station object, so these rows
		// carry whatever type that object holds.
		ContentValues values = new ContentValues();
		values.put(KEY_STATION_CODE, station.get_stationCode());
		values.put(KEY_STATION_INTERCHANGE, station.get_interchange());
		values.put(KEY_STATION_LINE, station.get_lineCode());
		values.put(KEY_STATION_NAME, station.get_stationName());
		values.put(KEY_STATION_NUM, station.get_stationNum());
		values.put(KEY_STATION_PREFIX, station.get_stationPrefix());
		values.put(KEY_STATION_LATITUDE,station.get_latitude());
		values.put(KEY_STATION_LONGITTUDE,station.get_longitude());
		values.put(KEY_STATION_TYPE,station.get_stationType());

		// Inserting data
		db.insert(TABLE_STATION, null, values);
	}

	// Adding new station
	public void addStation(Station station) {

		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.beginTransaction();
			insertStation(db, station);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e("addStation", e.getMessage());
		} finally {
			db.endTransaction();
			db.close(); // Closing database connection
		}

	}

	// Getting one station
	public Station getStation(String stationCode) {
		// Returns the first row with that code, of any type, or null; stationNum and stationType
		// go through Integer.parseInt, so a null or non-numeric value in either throws
		// NumberFormatException, unlike getAllStations which treats null as 0.
		SQLiteDatabase db = this.getReadableDatabase();
		Station station = null;

		Cursor cursor = db.query(TABLE_STATION, new String[] {
				KEY_STATION_LINE, KEY_STATION_CODE, KEY_STATION_NAME,
				KEY_STATION_INTERCHANGE, KEY_STATION_PREFIX, KEY_STATION_NUM, KEY_STATION_LATITUDE, KEY_STATION_LONGITTUDE,
				KEY_STATION_TYPE}, KEY_STATION_CODE + "=?",
				new String[] { String.valueOf(stationCode) }, null, null,
				null, null);

		try {
			if (cursor != null)
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					station = new Station(cursor.getString(0),
							cursor.getString(1), cursor.getString(2),
							cursor.getString(3), cursor.getString(4),
							Integer.parseInt(cursor.getString(5)), cursor.getString(6),cursor.getString(7),Integer.parseInt(cursor.getString(8)));
				}
		} finally {
			cursor.close();
			db.close(); // Closing database connection
		}

		return station;
	}

	// Getting All stations
	public List<Station> getAllStations(String sFilter) {

		List<Station> stationList = new ArrayList<Station>();
		// station table name
		String table_name = TABLE_STATION;
		SQLiteDatabase db = this.getReadableDatabase();
		// sFilter is wrapped in % for a substring LIKE match, e.g. Ampang becomes %Ampang%; SQLite
		// LIKE ignores ASCII case, % or _ inside sFilter act as wildcards, and an empty filter
		// gives %% matching every non-null name. Results are sorted by stationName and include
		// every stationType.
		String sMatch = String.format("%%%s%%", sFilter);
		Cursor cursor = db.query(table_name, new String[] { KEY_STATION_LINE,
				KEY_STATION_CODE, KEY_STATION_NAME, KEY_STATION_INTERCHANGE,
				KEY_STATION_PREFIX, KEY_STATION_NUM, KEY_STATION_LATITUDE, KEY_STATION_LONGITTUDE, KEY_STATION_TYPE }, KEY_STATION_NAME + " LIKE ?",
				new String[] { sMatch }, null, null, KEY_STATION_NAME, null);
		try {
			if (cursor != null)
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							int ittnType = 0;
							int ittnNum = 0;
							// A null stationNum or stationType becomes 0 instead of failing the
							// parse.
							if (cursor.getString(5) != null)
								ittnNum = Integer.parseInt(cursor.getString(5));
							
							if (cursor.getString(8) != null)
								ittnType=Integer.parseInt(cursor.getString(8));
							
							Station station = new Station(cursor.getString(0),
									cursor.getString(1), cursor.getString(2),
									cursor.getString(3), cursor.getString(4),
									ittnNum, cursor.getString(6), cursor.getString(7), ittnType);

							// Adding stations to list
							stationList.add(station);
						} while (cursor.moveToNext());
					}
				}
		} finally {
			cursor.close();
			db.close(); // Closing database connection
		}

		return stationList;
	}

	/*
	 * Operation on OpeningHours
	 */
	private int addDefaultDataOpHours() {
		int iRow = 0;
		// Same reload rule as lines, using OpHours.xml as the source; the whole table is deleted
		// and re-read.
		Boolean bImportRequired = isTableDataUpdateRequired("opHours", OPHOURS_VERSION);

		if (bImportRequired) {
			deleteAllRows("opHours");
			ReadOpHourXML opHourXML = new ReadOpHourXML(this._context, "OpHours.xml");
			ArrayList<OpHours> opHour = opHourXML.getResult();
			for (int i = 0; i < opHour.size(); i++) {
				// Each addOpHours call opens and closes its own connection without a transaction.
				addOpHours(opHour.get(i));
			}
			
			iRow = getNumberOfRowsCount("opHours");

			int iUpRows = updateTableVersion(new TableVersion("opHours", iRow, OPHOURS_VERSION));
			if (iUpRows == 0)
				addTableVersion(new TableVersion("opHours", iRow, OPHOURS_VERSION));

			Log.d("addDefaultDataOpHours", String.valueOf(iRow));
		}

		return iRow;
	}

	public void addOpHours(OpHours op) {

		// No transaction and no catch here; an exception propagates after the finally closes the
		// database.
		SQLiteDatabase db = this.getWritableDatabase();

		try {
			ContentValues values = new ContentValues();
			values.put(KEY_OPHOURS_STATIONCODE, op.get_stationCode()); // station-id
			values.put(KEY_OPHOURS_DESTINATION, op.get_destination()); // destination
			values.put(KEY_OPHOURS_OPENHOUR, op.get_openHour()); // opening-time
			values.put(KEY_OPHOURS_CLOSEHOUR, op.get_closeHour()); // closing-time
			values.put(KEY_OPHOURS_WEEKDAYSTART, op.get_weekdayStart());
			values.put(KEY_OPHOURS_WEEKDAYEND, op.get_weekdayEnd());

			// Inserting Row
			db.insert(TABLE_OPHOURS, null, values);
		} finally {
			db.close(); // Closing database connection
		}
	}

	// get destination list of op-hours for a station
	public String[] getOpHoursDestinationList(String stationCode) {
		String[] destinationList;
		List<String> colList = new ArrayList<String>();

		SQLiteDatabase db = this.getReadableDatabase();
		// Grouping by destination returns each destination for the station once; with no ORDER BY
		// the order is whatever SQLite yields, and no match gives an empty array rather than null.
		Cursor cursor = db.query(TABLE_OPHOURS, new String[] {
				KEY_OPHOURS_DESTINATION}, KEY_OPHOURS_STATIONCODE + "=?", new String[] {
				String.valueOf(stationCode) }, KEY_OPHOURS_DESTINATION, null,
				null, null);

		try {
			if (cursor != null)
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							// Adding value to list
							colList.add(cursor.getString(0));
						} while (cursor.moveToNext());
					}
				}
		} finally {
			cursor.close();
			db.close(); // Closing database connection
		}

		destinationList = colList.toArray(new String[0]);
		return destinationList;
	}

	// get the timetable based on stations
	public List<OpHours> getOpHoursList(String stationCode, String destination) {

		List<OpHours> opList = new ArrayList<OpHours>();

		SQLiteDatabase db = this.getReadableDatabase();
		// Both stationCode and destination must match exactly; weekdayStart and weekdayEnd are
		// parsed to int, so they must hold numbers.
		Cursor cursor = db.query(TABLE_OPHOURS, new String[] {
				KEY_OPHOURS_STATIONCODE, KEY_OPHOURS_DESTINATION,
				KEY_OPHOURS_OPENHOUR, KEY_OPHOURS_CLOSEHOUR,KEY_OPHOURS_WEEKDAYSTART, KEY_OPHOURS_WEEKDAYEND }, KEY_OPHOURS_STATIONCODE + "=? AND "
				+ KEY_OPHOURS_DESTINATION + "=?",
				new String[] { String.valueOf(stationCode),destination }, null, null,
				null, null);
		// looping through all rows and adding to list
		try {
			if (cursor != null)
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							OpHours op = new OpHours(cursor.getString(0),
									cursor.getString(1), cursor.getString(2),
									cursor.getString(3),Integer.parseInt(cursor.getString(4)),Integer.parseInt(cursor.getString(5)));

							// Adding hours to list
							opList.add(op);
						} while (cursor.moveToNext());
					}
				}
		} finally {
			cursor.close();
			db.close(); // Closing database connection
		}

		return opList;
	}

	/**
	 * Frequency Interface
	 */
	private int addDefaultDataFrequency() {
		int iRow = 0;
		// Same reload rule as lines, using RailFrequency.xml as the source.
		Boolean bImportRequired = isTableDataUpdateRequired("frequency", FREQUENCY_VERSION);

		if (bImportRequired) {
			deleteAllRows("frequency");
			
			ReadRailFrequencyXML freqXML = new ReadRailFrequencyXML(this._context, "RailFrequency.xml");
			ArrayList<RailFrequency> freq = freqXML.getResult();
			for (int i = 0; i < freq.size(); i++) {
				addFrequency(freq.get(i));
			}
			iRow = getNumberOfRowsCount("frequency");

			int iUpRows = updateTableVersion(new TableVersion("frequency", iRow, FREQUENCY_VERSION));
			if (iUpRows == 0)
				addTableVersion(new TableVersion("frequency", iRow, FREQUENCY_VERSION));

			Log.d("addDefaultDataFrequency", String.valueOf(iRow));
		}

		return iRow;
	}
	
	// start add default data feature mall 
	private int addDefaultDataFeatureMall(){
		// Has no version check: every run deletes all mall rows (stationType 3) and sends a new
		// request through SendJsonData, passing this handler as the ParseJsonResult, the key_hmac
		// string resource and function_name.
		int iRow = 0;
	    String Where_Col = "stationType";
	    String[] Where_Value = {"3"};
				
		deleteConditionRows("station", Where_Col, Where_Value);
		SendJsonData loadFeatureMalls = new SendJsonData(this, _context.getString(R.string.key_hmac), function_name);
        loadFeatureMalls.execute(_context.getString(R.string.url_ep_host));
        
        // The count covers the whole station table, all types included, and is only logged and
        // returned.
        iRow = getNumberOfRowsCount("station");
        Log.i("row count feature mall - ", String.valueOf(iRow));
        
		return iRow;
	}
	
	// parsing json for feature mall api result
	private static final String function_name = "/LoadFeatureMalls";
	/**
	 * JSON keys read by parse_result: the status field, the mall array, and each mall's id, name,
	 * nearby station code and station code.
	 */
	private static final String TAG_LoadFeatureMallsResult = "LoadFeatureMallsResult";
    private static final String TAG_FeatureMallList = "FeatureMallList";
    private static final String TAG_Id = "id";
    private static final String TAG_FeatureMall = "feature_mall";
    private static final String TAG_NearbyStationCode = "nearby_station_code";
    private static final String TAG_StationCode = "station_code";
	
	/**
	 * Returns function_name, the same path format_url appends to the host.
	 */
	@Override
	public String authentication(){
		return function_name;
	}
	
	@Override
	public void parse_result(String result) {
		
		// An empty string is ignored. Otherwise the body must be a JSON object whose
		// LoadFeatureMallsResult equals 00, case ignored; any other status writes nothing.
		if(result.length() > 0){
			try {
				JSONObject jObjResult = new JSONObject(result);
				
				if (jObjResult.getString(TAG_LoadFeatureMallsResult).equalsIgnoreCase("00")) {
					JSONArray featuremallArray = jObjResult.getJSONArray(TAG_FeatureMallList);
					for(int i=0; i<featuremallArray.length(); i++){
						JSONObject mall = featuremallArray.getJSONObject(i);
						
						// id goes through Integer.parseInt and only JSONException is caught, so a
						// non-numeric id ends the method with NumberFormatException; a
						// JSONException part way leaves malls already inserted in place and skips
						// the rest.
						int mall_id = Integer.parseInt(mall.getString(TAG_Id));
						String feature_mall_name = mall.getString(TAG_FeatureMall);
						String nearby_station_code = mall.getString(TAG_NearbyStationCode);
						String station_code = mall.getString(TAG_StationCode);
						Station station = new Station("ML",feature_mall_name,station_code,nearby_station_code,mall_id);
						
						// adding data from webservice to database;
						SQLiteDatabase db = this.getWritableDatabase();
						try {
							ContentValues values = new ContentValues();
							values.put(KEY_STATION_CODE, station.get_stationCode());
							values.put(KEY_STATION_INTERCHANGE, "");
							values.put(KEY_STATION_NUM, 0);
							values.put(KEY_STATION_PREFIX, "FM");
							values.put(KEY_STATION_LATITUDE,"");
							values.put(KEY_STATION_LONGITTUDE,"");
							values.put(KEY_STATION_LINE, station.get_lineCode());
							values.put(KEY_STATION_NAME, station.get_featureMallName());
							values.put(KEY_STATION_TYPE,"3");
			
							// Inserting data
							db.insert(TABLE_STATION, null, values);
						} finally {
							db.close(); // Closing database connection
						}
					}
				}
					
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Only urls[0] is used: a host value H becomes H/LoadFeatureMalls, the slash coming from
	 * function_name.
	 */
	@Override
	public String format_url(String... urls){
		String url = String.format("%s%s", urls[0], function_name);   
		return url;
	}
	
	// Adding new frequency
	public void addFrequency(RailFrequency freq) {

		// Same pattern as addOpHours: one connection per row, no transaction, exceptions
		// propagate.
		SQLiteDatabase db = this.getWritableDatabase();

		try {
			ContentValues values = new ContentValues();
			values.put(KEY_FREQ_LINECODE, freq.get_lineCode());
			values.put(KEY_FREQ_SUBLINES, freq.get_subLine());
			values.put(KEY_FREQ_FREQINMIN, freq.get_frequencyInMin());
			values.put(KEY_FREQ_TIMESTART, freq.get_timeStart());
			values.put(KEY_FREQ_TIMEEND, freq.get_timeEnd());
			values.put(KEY_FREQ_WEEKDAYSTART, freq.get_weekdayStart());
			values.put(KEY_FREQ_WEEKDAYEND, freq.get_weekdayEnd());
			// Inserting Row 
			db.insert(TABLE_FREQUENCY, null, values);
		} finally {
			db.close(); // Closing database connection
		}
	}

	public List<RailFrequency> getFrequencyList(String stationCode, int weekdayStart, int weekdayEnd) {

		List<RailFrequency> freqList = new ArrayList<RailFrequency>();

		SQLiteDatabase db = this.getReadableDatabase();
		// The station code is reduced to a (lineCode, subLine) pair by getSubLineCode. Example: a
		// code starting with PH maps to (AG, PH), so only AG rows with subLine PH are read; a KJ
		// code maps to (KJ, empty string), so those rows need an empty subLine.
		SubLine line = getSubLineCode(stationCode);
		// The weekday bounds are bound as strings; the INTEGER affinity of those columns lets
		// numeric strings compare equal to the stored integers, and both bounds must match
		// exactly, not as a range.
		Cursor cursor = db.query(TABLE_FREQUENCY, new String[] {
				KEY_FREQ_LINECODE, KEY_FREQ_SUBLINES, KEY_FREQ_FREQINMIN,
				KEY_FREQ_TIMESTART, KEY_FREQ_TIMEEND, KEY_FREQ_WEEKDAYSTART, KEY_FREQ_WEEKDAYEND }, KEY_FREQ_LINECODE + "=? AND "
				+ KEY_FREQ_SUBLINES + "=? AND " + KEY_FREQ_WEEKDAYSTART + "=? AND " 
				+ KEY_FREQ_WEEKDAYEND + "=?",
				new String[] { line.lineCode, line.subLineCode,String.valueOf(weekdayStart), String.valueOf(weekdayEnd) }, null, null, null,
				null);
		// looping through all rows and adding to list

		try {
			if (cursor != null)
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							RailFrequency freq = new RailFrequency(
									cursor.getString(0), cursor.getString(1),
									Integer.parseInt(cursor.getString(2)),
									cursor.getString(3), cursor.getString(4),Integer.parseInt(cursor.getString(5)),Integer.parseInt(cursor.getString(6)));
							// Adding data to list
							freqList.add(freq);
						} while (cursor.moveToNext());
					}
				}
		} finally {
			cursor.close();
			db.close(); // Closing database connection
		}

		return freqList;
	}
	
	public List<RailFrequency> getFrequencyDayofWeekList(String stationCode) {

		List<RailFrequency> freqList = new ArrayList<RailFrequency>();

		SQLiteDatabase db = this.getReadableDatabase();
		SubLine line = getSubLineCode(stationCode);
		// Grouping by both weekday columns yields one entry per distinct weekday range for the
		// station's line and subline.
		Cursor cursor = db.query(TABLE_FREQUENCY, new String[] {
				KEY_FREQ_WEEKDAYSTART, KEY_FREQ_WEEKDAYEND}, KEY_FREQ_LINECODE + "=? AND "
				+ KEY_FREQ_SUBLINES + "=?" ,
				new String[] {String.valueOf(line.lineCode), String.valueOf(line.subLineCode)}, KEY_FREQ_WEEKDAYSTART + ", " + KEY_FREQ_WEEKDAYEND, null, null,
				null);
		// looping through all rows and adding to list
		try {
			if (cursor != null)
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							// Only the weekday fields come from the table; frequency is 0 and both
							// times are empty strings.
							RailFrequency freq = new RailFrequency(
									line.lineCode, line.subLineCode,
									0,
									"", "",Integer.parseInt(cursor.getString(0)),Integer.parseInt(cursor.getString(1)));
							// Adding data to list
							freqList.add(freq);
						} while (cursor.moveToNext());
					}
				}
		} finally {
			cursor.close();
			db.close(); // Closing database connection
		}
		return freqList;
	}
	
	public void addAdvertisement(Advertisement ad) {

		SQLiteDatabase db = this.getWritableDatabase();

		try {
			ContentValues values = new ContentValues();
			values.put(KEY_AD_ID, ad.get_adID()); 
			values.put(KEY_AD_TYPE, ad.get_adType());
			values.put(KEY_AD_OWNER, ad.get_adOwner());
			values.put(KEY_AD_IMAGE_URL, ad.get_imageURL());
			values.put(KEY_AD_INTERVAL, ad.get_interval());
			// lastLoaded is stored as epoch milliseconds through Calendar, which
			// getAdvertisementList turns back into a Date.
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(ad.get_lastLoaded());
			values.put(KEY_AD_LAST_LOADED, calendar.getTimeInMillis());
			values.put(KEY_AD_NAME, ad.get_name());
			values.put(KEY_AD_REDIRECT_URL, ad.get_redirectURL());
			
			// Inserting Row 
			db.insert(TABLE_ADVERTISEMENT, null, values);
		} finally {
			db.close(); // Closing database connection
		}
	}
	
	public int updateAdvertisement(Advertisement ad) {

		// Existence is checked by type and id, but the UPDATE below matches adID alone, so every
		// row with that id is rewritten whatever its type; the pre-update match count is returned
		// and 0 means nothing was written.
		int iRow = getAdvertisementRowCount(ad.get_adType(),ad.get_adID());

		if (iRow > 0) {
			SQLiteDatabase db = this.getWritableDatabase();
			try {
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(ad.get_lastLoaded());
							
					ContentValues data = new ContentValues();

					data.put(KEY_AD_TYPE, ad.get_adType());
					data.put(KEY_AD_OWNER, ad.get_adOwner());
					data.put(KEY_AD_NAME, ad.get_name());
					data.put(KEY_AD_IMAGE_URL, ad.get_imageURL());
					data.put(KEY_AD_INTERVAL, ad.get_interval());
					// lastLoaded is put as a numeric string here; the INTEGER affinity of the
					// column stores it as an integer, like the long written by addAdvertisement.
					data.put(KEY_AD_LAST_LOADED, Long.toString(calendar.getTimeInMillis()));
					data.put(KEY_AD_REDIRECT_URL, ad.get_redirectURL());
					data.put(KEY_AD_ID, ad.get_adID());
					db.update(TABLE_ADVERTISEMENT, data,
							KEY_AD_ID+"=?", new String[] { ad.get_adID() });
					} finally {
						db.close();
					}
		}

		return iRow;
	}	

	public void deleteOlderAdvertisement(String ad_type, int rowLimitInTable) { 

		// Trims one ad type down to rowLimitInTable. Example: 12 rows of type 2 with a limit of 10
		// gives rowCountToDelete 2, so the last two list entries, the oldest by lastLoaded and
		// among equal times the higher adOwner, are deleted; at or under the limit nothing
		// happens.
		int iRow = getAdvertisementRowCount(ad_type);
		
		if(iRow>rowLimitInTable)
		{
		ArrayList<Advertisement> adList= new ArrayList<Advertisement>();		
		
		adList = getAdvertisementList(ad_type);
		
		int rowCountToDelete = iRow - rowLimitInTable;
		Log.d("deleteOlderAdvertisement", String.format("adType=%s Total Rows =%d Deleted %d rows",ad_type,iRow,rowCountToDelete));
		SQLiteDatabase db = this.getWritableDatabase();
		try {
				String sWhere = "";
				int rowDeleted = 0;
				// the list is sorted newest first, so delete from the end
				for(int i = adList.size()-1; i>=0;i-- )
				{					
					// The list was read with the same type filter as iRow, so it holds enough
					// entries to reach rowCountToDelete unless rows changed in between.
					if(rowDeleted < rowCountToDelete)
					{
						sWhere = String.format("%s=?",KEY_AD_ID);
						// Deleting by adID removes every row carrying that id, of any type, so
						// duplicate ids can remove more rows than rowCountToDelete.
						db.delete(TABLE_ADVERTISEMENT, sWhere, new String[]{adList.get(i).get_adID()});
						rowDeleted++;						
					}
					else
						break;
				}
				} finally {
					db.close();
				}
		}
	}		
	
	public void deleteExpiredInActiveAdvertisement(String adsID) { 

		
		// Removes every advertisement row with that id, whatever its type; an id with no rows
		// deletes nothing.
		SQLiteDatabase db = this.getWritableDatabase();
		try {
					String sWhere = String.format("%s=?",KEY_AD_ID);
					db.delete(TABLE_ADVERTISEMENT, sWhere, new String[]{adsID});
								
				} finally {
					db.close();
				}
		}
		

	
	public ArrayList<Advertisement> getAdvertisementList(String adType) { 

		ArrayList<Advertisement> adList = new ArrayList<Advertisement>();

		SQLiteDatabase db = this.getReadableDatabase();
		// Rows of one type, newest lastLoaded first and ties by adOwner ascending;
		// deleteOlderAdvertisement trims from the end of this order. lastLoaded and interval are
		// parsed from strings, so both must hold numbers.
		Cursor cursor = db.query(	TABLE_ADVERTISEMENT, 
									new String[] {KEY_AD_ID,
												 KEY_AD_TYPE, 
												 KEY_AD_OWNER,
												 KEY_AD_IMAGE_URL,
												 KEY_AD_INTERVAL,
												 KEY_AD_LAST_LOADED,
												 KEY_AD_NAME,
												 KEY_AD_REDIRECT_URL 
												}, 
									KEY_AD_TYPE + "=?",
									new String[] { String.valueOf(adType) }, 
									null, null, KEY_AD_LAST_LOADED + " DESC,"+KEY_AD_OWNER + " ASC", null);
		
		try {
			if (cursor != null)
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							Calendar calendar = Calendar.getInstance();
							calendar.setTimeInMillis(Long.parseLong(cursor.getString(5)));
							Advertisement ad = new Advertisement(cursor.getString(0), 
																 cursor.getString(1),
																 cursor.getString(2),
																 cursor.getString(3),
																 Integer.parseInt(cursor.getString(4)),
																 calendar.getTime(),
																 cursor.getString(6),																 
																 cursor.getString(7));
							// Adding data to list
							adList.add(ad);
						} while (cursor.moveToNext());
					}
				}
		} finally {
			cursor.close();
			db.close(); // Closing database connection
		}
		return adList;		
	}
	
	
	public ArrayList<Advertisement> getBuzzCityAdvertisementList(String adType) { 

		ArrayList<Advertisement> adList = new ArrayList<Advertisement>();

		SQLiteDatabase db = this.getReadableDatabase();
		// Same mapping as getAdvertisementList but from the BuzzCity table, ordered by lastLoaded
		// alone with no adOwner tie-break.
		Cursor cursor = db.query(	TABLE_BUZZCITY_ADVERTISEMENT, 
									new String[] {KEY_AD_ID,
												  KEY_AD_TYPE,
												  KEY_AD_OWNER,
												  KEY_AD_IMAGE_URL,
												  KEY_AD_INTERVAL,
												  KEY_AD_LAST_LOADED,
												  KEY_AD_NAME,
												  KEY_AD_REDIRECT_URL 
												}, 
									KEY_AD_TYPE + "=?",
									new String[] { String.valueOf(adType) }, 
									null, null, KEY_AD_LAST_LOADED + " DESC", null);
		
		try {
			if (cursor != null)
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							Calendar calendar = Calendar.getInstance();
							calendar.setTimeInMillis(Long.parseLong(cursor.getString(5)));
							Advertisement ad = new Advertisement(cursor.getString(0), 
																 cursor.getString(1),
																 cursor.getString(2),
																 cursor.getString(3),
																 Integer.parseInt(cursor.getString(4)),
																 calendar.getTime(),
																 cursor.getString(6),																 
																 cursor.getString(7));
							// Adding data to list
							adList.add(ad);
						} while (cursor.moveToNext());
					}
				}
		} finally {
			cursor.close();
			db.close(); // Closing database connection
		}
		return adList;		
	}
		
	public int getAdvertisementRowCount(String type)
	{
		// Counts by fetching every matching row and taking the cursor size;
		// deleteOlderAdvertisement compares it with the row limit.
		SQLiteDatabase db = this.getReadableDatabase();
		String q = String.format(	"SELECT  * FROM %s WHERE %s = ?", 
				TABLE_ADVERTISEMENT,KEY_AD_TYPE);
		Cursor cursor = db.rawQuery(q, new String[] { type });
	
		int iRowCount;
		try { 
			iRowCount = cursor.getCount();
		}  finally {
			cursor.close();
			db.close();
		}
		return iRowCount;
	}
	
	public int getAdvertisementRowCount(String type, String adID)
	{
		// Counts rows matching both type and id; updateAdvertisement treats any value above 0 as
		// an existing ad.
		SQLiteDatabase db = this.getReadableDatabase();
		String q = String.format(	"SELECT  * FROM %s WHERE %s = ? AND %s = ?", 
				TABLE_ADVERTISEMENT,KEY_AD_TYPE,KEY_AD_ID);
		Cursor cursor = db.rawQuery(q, new String[] { type,adID });
	
		int iRowCount;
		try { 
			iRowCount = cursor.getCount();
		}  finally {
			cursor.close();
			db.close();
		}
		return iRowCount;
	}
	
	//for frequency station	
	public SubLine getSubLineCode(String stationCode){
		
		// Only the first two characters decide the result, case ignored: ST gives (AG, ST), PH or
		// AG gives (AG, PH), anything else gives (prefix, empty string) with the prefix kept in
		// its original case. A code shorter than two characters makes substring throw
		// StringIndexOutOfBoundsException.
		String stationCodePrefix = stationCode.substring(0, 2);
		SubLine subline = new SubLine(stationCodePrefix, "");
		
		if(stationCodePrefix.compareToIgnoreCase("ST") == 0){						
			subline = new SubLine("AG","ST");			
		}else if (stationCodePrefix.equalsIgnoreCase("PH")
				|| stationCodePrefix.equalsIgnoreCase("AG")) {			
			subline = new SubLine("AG","PH");
		}
		
		return subline;
	}

	// for table count
	public int getNumberOfRowsCount(String tableName) {

		// tableName is concatenated into the SQL, so it must be a table name, not user text; the
		// count is taken before the finally block closes cursor and database.
		String countQuery = "SELECT  * FROM " + tableName;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);

		try {
			return cursor.getCount();
		} finally {
			cursor.close();
			db.close();
		}
	}
	
	public int getNumberOfRowsCountforTrain(String tableName) {
		// stationType is a TEXT column and SQLite applies that affinity to the literal 1, so it
		// matches stored values of '1', i.e. train rows only.
		String countQuery = "SELECT  * FROM " + tableName + " where stationType = 1";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);

		try {
			return cursor.getCount();
		} finally {
			cursor.close();
			db.close();
		}
	}
	
	// delete all
	public void deleteAllRows(String tableName) {
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			// A null where clause deletes every row of the table.
			db.delete(tableName, null, null);
		} finally {
			db.close();
		}

	}
	
	public void deleteConditionRows(String tableName, String Where_Col, String[] Where_Value) {
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			// Where_Value must hold exactly one value for the single placeholder; the column name
			// is concatenated into the SQL.
			db.delete(tableName, Where_Col + "=?", Where_Value);
		}finally {
			db.close();
		}
	}
	
	private Boolean isTableTrainDataUpdateRequired(String tableName, Double version) {
		// Same shape as isTableDataUpdateRequired, but the live count is the train-only count of
		// the station table; tableName must be at least seven characters or substring throws.
		TableVersion tv = getTableVersion(tableName);
		Boolean bTableUpdate = false;
		if (tv != null) {
			// first 7 characters give the real table name ("station")
			String train_table = tableName.substring(0, 7);
			if (tv.get_versionNum() >= version
					&& getNumberOfRowsCountforTrain(train_table) == tv.get_rowCount()) {
				bTableUpdate = false;
			}
			else {
				bTableUpdate = true;
				}
		}
		else {
			bTableUpdate = true;
		}

		return bTableUpdate;
	}
	
	// Update bus station
	public int updateBusStation(Station station) {
		// Checks for a row with this code and type, then updates by stationCode alone, so rows of
		// other types sharing the code are rewritten too; the code itself is never changed.
		// Returns the pre-update match count, 0 meaning nothing was written.
		int iRow = getBusStationtRowCount(station.get_stationCode(),station.get_stationType());
		if (iRow > 0) {
			SQLiteDatabase db = this.getWritableDatabase();
			try {
					ContentValues data = new ContentValues();
					data.put(KEY_STATION_NAME, station.get_stationName());
					data.put(KEY_STATION_INTERCHANGE, station.get_interchange());
					data.put(KEY_STATION_LINE, station.get_lineCode());
					data.put(KEY_STATION_NUM, station.get_stationNum());
					data.put(KEY_STATION_TYPE, station.get_stationType());
					data.put(KEY_STATION_PREFIX, station.get_stationPrefix());
					data.put(KEY_STATION_LATITUDE,station.get_latitude());
					data.put(KEY_STATION_LONGITTUDE,station.get_longitude());
					db.update(TABLE_STATION, data,	KEY_STATION_CODE+"=?", new String[] { station.get_stationCode() });
					} finally {
						db.close();
					}
		}

		return iRow;
	}	
	
    public int getBusStationtRowCount(String stationCode, int stationType) {

    	 
    	SQLiteDatabase db = this.getReadableDatabase();
    	String q = String.format("SELECT  * FROM %s WHERE %s = ? AND %s = ?", TABLE_STATION, KEY_STATION_TYPE, KEY_STATION_CODE);
    	// stationType is bound as a string to compare with the TEXT column, e.g. busStation
    	// becomes "2".
    	Cursor cursor = db.rawQuery(q, new String[] { Integer.toString(stationType), stationCode });
     
    	int iRowCount;
    	try {
    		iRowCount = cursor.getCount();
    	}  finally {
    		cursor.close();	
    		db.close();
    	}
     
    	return iRowCount;
    }
    
    /**
     * Reads the versionNum of the row whose partial column is "bus". The column is looked up by
     * name, since createTable's column order is not the order the columns are listed in. Returns 0
     * when no such row exists.
     */
    public int getBusVersion(){
    	SQLiteDatabase db = this.getReadableDatabase();
    	String q = String.format("SELECT  * FROM %s WHERE %s = ?", TABLE_TABLEVERSION, KEY_TABLEVERSION_PARTIAL);
    	Cursor cursor = db.rawQuery(q, new String[] { "bus" });
    	int bus_version = 0;
    	
    	try{
	    	// Only the first matching row is read when several rows have partial set to bus.
	    	if(cursor.getCount() > 0){
	    		cursor.moveToFirst();
	    		bus_version = Integer.parseInt(cursor.getString(cursor.getColumnIndex(KEY_TABLEVERSION_VERSIONNUM)));
	    	}
    	}finally{
    		cursor.close();	
    		db.close();
    	}
    	return bus_version;
    }
    
    public int getTableVersionRowCount(String tablename)
	{
		// Counts tableVersion rows with this name; updateTableVersion uses it to decide between
		// updating and reporting 0 so the caller inserts.
		SQLiteDatabase db = this.getReadableDatabase();
		String q = String.format(	"SELECT  * FROM %s WHERE %s = ? ", 
				TABLE_TABLEVERSION,KEY_TABLEVERSION_TABLENAME);
		Cursor cursor = db.rawQuery(q, new String[] { tablename });
	
		int iRowCount;
		try { 
			iRowCount = cursor.getCount();
		}  finally {
			cursor.close();
			db.close();
		}
		return iRowCount;
	} 
    
}
