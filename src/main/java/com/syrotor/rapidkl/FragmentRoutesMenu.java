/*
 * Shows the rail network as an offline zoomable map in which each station is a hit rectangle, and
 * lets the user pick origin and destination stations to plan a journey. A map tap finds the
 * rectangle under the touch, highlights that station, starts a promo lookup for it and opens a
 * quick-action popup. The popup items set From or To, or open frequency, operating-hours or shop
 * fragments. Chosen stations live in selectedStationFrom and selectedStationTo; each change
 * redraws the marker layer through resetScalableMapObject, and choosing a pair that shares a line
 * through an interchange swaps in the interchange codes. Data for child fragments travels on the
 * activity's intent, set just before the fragment is added, and a pick from the search screen is
 * read back from that intent in onResume. While this page shows, a full-screen no-swipe area is
 * registered with the pager activity, and it is removed before any child fragment is opened.
 */
package com.syrotor.rapidkl;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.syrotor.rapidkl.database.DatabaseHandler;
import com.syrotor.rapidkl.database.Station;
import com.syrotor.rapidkl.quickaction.ActionItem;
import com.syrotor.rapidkl.quickaction.QuickAction;
import com.syrotor.rapidkl.util.ParseJsonResult;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.ls.widgets.map.MapWidget;
import com.ls.widgets.map.config.OfflineMapConfig;
import com.ls.widgets.map.events.MapTouchedEvent;
import com.ls.widgets.map.interfaces.Layer;
import com.ls.widgets.map.interfaces.OnMapTouchListener;
import com.ls.widgets.map.model.MapObject;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the ParseJsonResult callback for the promo request: format_url and authentication
 * build the request strings, and parse_result receives the reply.
 */
public class FragmentRoutesMenu extends BaseNestedFragment implements ParseJsonResult {

	// Application main static variables

	public static int				_max_index;

	private MapWidget				map;
	/**
	 * Static, so it outlives this fragment: once displayBusBar sets it, a newly created view shows
	 * the bar unless the download has completed.
	 */
	private static boolean			_displayedDownloadBusBar	= false;
	/**
	 * Static handle to the most recently inflated bar view, so the static show and hide methods
	 * can reach it; it stays null until the first onCreateView.
	 */
	private static View				downloadBusBar;
	public static String			_respVersion;
	/**
	 * Station type value treated as a rail station. Only stations of this type get map markers,
	 * and only their codes are cut to a two-letter line prefix in isInterchangeStation.
	 */
	private static int				trainStation		= 1;

	/**
	 * Single layer that holds every marker, both the tap highlight and the selected From and To.
	 */
	private static final Integer	LAYER1_ID			= 0;
	private QuickAction				mQuickAction;

	/**
	 * Set by the From and To buttons before the search screen opens, so that updateFromToData
	 * knows which selection the returned station fills; both are saved across recreation.
	 */
	boolean							bGetStationTo		= false, bGetStationFrom = false;
	Station							selectedStationTo;
	Station							selectedStationFrom;
	/**
	 * Hit rectangles for the stations, filled in initMapStation; lookups scan in insertion order
	 * and return the first match.
	 */
	private ArrayList<DataStationMapCoordinate>	stationCoordinateList;
	private static final int		ID_FROM				= 1;
	private static final int		ID_TO				= 2;
	private static final int		ID_FREQ				= 3;
	private static final int		ID_OPHOURS			= 4;
	private static final int		ID_STSHOP			= 5;
	/**
	 * Code of the last station tapped on the map; every quick-action item acts on it.
	 */
	String							tappedStationCode;
	private ActionItem				stationShop;
	/**
	 * Key under which this page's no-swipe area is registered with the pager activity.
	 */
	private static final String		ID_SWIPEPAGE		= "1";
	/**
	 * Path segment placed between host and station code in the promo URL, and the start of the
	 * authentication string.
	 */
	private String					_function_name		= "/CheckPromoRapidRetail/";
	/**
	 * Promo request for the latest tap, kept so that the next tap can cancel it.
	 */
	private SendJsonData			checkPromoStation;
	/**
	 * Arguments last passed to format_url; authentication reads element 1, the station code, from
	 * it.
	 */
	private String[]				URLS;
	private String					hasPromo			= "0";

	private EasyTracker				easyTracker			= null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		easyTracker = EasyTracker.getInstance(getActivity());

		String screenName = "Routes";
		// Sets the screen name for later hits, then sends one app-view hit each time the fragment
		// is created.
		easyTracker.set("&cd", screenName);
		easyTracker.send(MapBuilder.createAppView().build());
	}

	// Fragment method
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Restored before anything reads these fields: updateFromToData in onResume uses the flags
		// to decide whether a search result is pending.
		if (savedInstanceState != null) {
			bGetStationTo = savedInstanceState.getBoolean("bGetStationTo");
			bGetStationFrom = savedInstanceState.getBoolean("bGetStationFrom");
			// The cast works because Station objects are stored with putSerializable in
			// onSaveInstanceState.
			selectedStationTo = (Station) savedInstanceState.getSerializable("selectedStationTo");
			selectedStationFrom = (Station) savedInstanceState.getSerializable("selectedStationFrom");
		}

		View v = inflater.inflate(R.layout.fragment_routes_menu, container, false);

		map = new MapWidget(savedInstanceState, v.getContext(), "rapidkl_lrtmap", 12);
		map.centerMap();

		// Get config for the map and config the zooming, to enable/disable pinch zoom and fling zoom and to min/max zoom
		// level
		OfflineMapConfig config = map.getConfig();
		// The built-in zoom buttons are hidden; pinch and fling do the zooming, kept within levels
		// 10 to 13.
		config.setZoomBtnsVisible(false);
		config.setPinchZoomEnabled(true);
		config.setFlingEnabled(true);
		config.setMinZoomLevelLimit(10);
		config.setMaxZoomLevelLimit(13);
		config.setMapCenteringEnabled(true);

		// Add map to the UI
		RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.routes_map);
		// The widget is created in code and added to the routes_map container, which
		// showLocationsPopup also uses as the popup's anchor view.
		layout.addView(map);

		// Create map layer
		map.createLayer(LAYER1_ID);

		// Set OnMapTouchListener
		initMapEventsListener();

		// Initialize station
		initMapStation();

		// Action ids tie each popup item to a branch of the click listener below; the shop item is
		// kept in a field because taps and promo replies replace it.
		ActionItem fromItem = new ActionItem(ID_FROM, "From", null);

		ActionItem toItem = new ActionItem(ID_TO, "To", null);

		ActionItem freqItem = new ActionItem(ID_FREQ, "Rail Frequency", null);

		ActionItem ophoursItem = new ActionItem(ID_OPHOURS, "Operating Hours", null);

		stationShop = new ActionItem(ID_STSHOP, "Station Shops", null);

		mQuickAction = new QuickAction(v.getContext());

		mQuickAction.addActionItem(fromItem);
		mQuickAction.addActionItem(toItem);
		mQuickAction.addActionItem(freqItem);
		mQuickAction.addActionItem(ophoursItem);
		mQuickAction.addActionItem(stationShop);

		Button downloadBusStation = (Button) v.findViewById(R.id.btnDownloadBus);

		// Display the link to download the bus stations
		downloadBusStation.setText(Html.fromHtml(getString(R.string.txt_tap_download_bus)));
		// The bar starts hidden unless displayBusBar has run and TransparentProgressDialog reports
		// the download as not finished.
		downloadBusBar = v.findViewById(R.id.downloadBusBar);

		// hide the download bar
		if (!_displayedDownloadBusBar || TransparentProgressDialog.isDownloadComplete())
			downloadBusBar.setVisibility(View.GONE);

		ImageButton cancelDownloadBus = (ImageButton) v.findViewById(R.id.cancel);

		// Without a connection, checkNetworkConnection shows an error dialog and the bar is shown
		// again through displayBusBar; with one, the download dialog opens.
		downloadBusStation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Check for Internet access first
				if (checkNetworkConnection()) {

					TransparentProgressDialog progressDialog = new TransparentProgressDialog(v.getContext());

					progressDialog.show();
				} else {
					displayBusBar();
				}
			}
		});

		cancelDownloadBus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides only this view: the static flag stays true, so a later onCreateView shows
				// the bar again.
				downloadBusBar.setVisibility(View.GONE);
			}
		});

		mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction quickAction, int pos, int actionId) {
				// A new DatabaseHandler is made on each click. A From or To lookup that finds no
				// station sets that field to null and skips the button and marker updates.
				DatabaseHandler dbh = new DatabaseHandler(getView().getContext());
				if (actionId == ID_FROM) {
					selectedStationFrom = dbh.getStation(tappedStationCode);
					if (selectedStationFrom != null) {
						// Runs before the text is set because it may replace either selection with
						// an interchange code that shares a line with the other end; only this
						// button's text is refreshed here.
						autoChangeInterchangeStation();
						Button btnFrom = (Button) getView().findViewById(R.id.btn_from);
						btnFrom.setText(selectedStationFrom.get_stationName());

						// Clears the tap highlight and redraws markers for the current From and
						// To.
						resetScalableMapObject();
					}
				} else if (actionId == ID_TO) {
					selectedStationTo = dbh.getStation(tappedStationCode);
					if (selectedStationTo != null) {
						autoChangeInterchangeStation();
						Button btnTo = (Button) getView().findViewById(R.id.btn_to);
						btnTo.setText(selectedStationTo.get_stationName());

						resetScalableMapObject();
					}
				} else if (actionId == ID_FREQ) {
					resetScalableMapObject();

					// Unfreezes before the child fragment is added so its page can be swiped;
					// onResumeFromBackStack freezes again on return.
					setFreezePagerSwipe(false);

					// The station code rides on the activity's intent, which is replaced just
					// before the frequency fragment is added.
					Intent data = new Intent("com.syrotor.rapidkl.RoutesFrequency");
					data.putExtra("stationCode", tappedStationCode);
					getActivity().setIntent(data);

					addNewFragmentToPage(R.id.fragment_container, getString(R.string.tabRoutes), "Frequency",
							new FragmentRoutesFrequency(), true);
				} else if (actionId == ID_OPHOURS) {
					// Same order as the frequency branch: clear the highlight, unfreeze, put the
					// code on the intent, then add the fragment.
					resetScalableMapObject();
					
					setFreezePagerSwipe(false);

					Intent data = new Intent("com.syrotor.rapidkl.RoutesOpHours");
					data.putExtra("stationCode", tappedStationCode);
					getActivity().setIntent(data);

					addNewFragmentToPage(R.id.fragment_container, getString(R.string.tabRoutes), "Operating Hours",
							new FragmentRoutesOpHours(), true);
				} else if (actionId == ID_STSHOP) {
					// Unlike From and To, this branch uses the lookup result without a null check,
					// so the tapped code must exist in the database.
					Station selectedStation = dbh.getStation(tappedStationCode);
					String stationName = selectedStation.get_stationName();

					resetScalableMapObject();
					
					setFreezePagerSwipe(false);

					// The shop fragment also gets the station name, which is used as the page
					// title as well.
					Intent data = new Intent("com.syrotor.rapidkl.RoutesStationShop");
					data.putExtra("stationCode", tappedStationCode);
					data.putExtra("stationName", stationName);
					getActivity().setIntent(data);

					addNewFragmentToPage(R.id.fragment_container, getString(R.string.tabRoutes), stationName,
							new FragmentStationMerchantList(), true);

				}
			}
		});

		// Closing the popup without a choice still clears the tap highlight.
		mQuickAction.setOnDismissListener(new QuickAction.OnDismissListener() {
			@Override
			public void onDismiss() {
				Log.d("QuickAction", "OnDismissListener");
				resetScalableMapObject();
			}
		});

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Listeners are bound on every resume. Any open popup is then closed, a pending search
		// result is applied, and the swipe area is registered again.
		setListenerForButtons(getView());
		hideLocationsPopup();

		updateFromToData();

		setFreezePagerSwipe(true);
	}

	@Override
	public void onResumeFromBackStack() {
		// Returning from a child fragment registers the no-swipe area again, since every
		// navigation to a child removed it.
		Log.d("Routes onResumeFromBackStack", "Freeze Swipe");

		setFreezePagerSwipe(true);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Both flags are saved so that a search started before the fragment was recreated still
		// delivers its result to the right field.
		outState.putBoolean("bGetStationTo", bGetStationTo);
		outState.putBoolean("bGetStationFrom", bGetStationFrom);
		outState.putSerializable("selectedStationTo", selectedStationTo);
		outState.putSerializable("selectedStationFrom", selectedStationFrom);
	}

	/**
	 * Freezing registers one rectangle from (0,0) to the display's width and height in pixels
	 * under ID_SWIPEPAGE. It does nothing when an area for that key already exists, so repeated
	 * resumes don't stack entries. Unfreezing removes the key. Only an ActionBarTabsPager host is
	 * affected.
	 */
	private void setFreezePagerSwipe(boolean toFreeze) {
		if (toFreeze) {
			int width = 0;
			int height = 0;

			FragmentActivity activity = getActivity();
			if (activity instanceof ActionBarTabsPager) {

				ArrayList<DataSwipeCoordinate> coList = ((ActionBarTabsPager) activity)
						.getDisableSwipeArea(ID_SWIPEPAGE);

				if (coList.size() == 0) {

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						/* handle api version 11+ devices */

						Point size = new Point();
						// If getSize is missing at runtime the error is logged and width and
						// height stay 0, which gives a zero-size area.
						try {
							WindowManager wm = (WindowManager) getView().getContext().getSystemService(
									Context.WINDOW_SERVICE);
							Display display = wm.getDefaultDisplay();
							display.getSize(size);
							width = size.x;
							height = size.y;
						} catch (NoSuchMethodError e) {
							Log.i("error", "it can't work");
						}

					} else {
						/* handle older devices */
						DisplayMetrics metrics = new DisplayMetrics();
						// Before API 11 the size comes from DisplayMetrics instead.
						WindowManager wm = (WindowManager) getView().getContext().getSystemService(
								Context.WINDOW_SERVICE);
						wm.getDefaultDisplay().getMetrics(metrics);
						width = metrics.widthPixels;
						height = metrics.heightPixels;
					}

					DataSwipeCoordinate swipeCo = new DataSwipeCoordinate(ID_SWIPEPAGE, 0, 0, width, height);
					((ActionBarTabsPager) activity).addDisableSwipeArea(swipeCo);
				}
			}
		} else {
			FragmentActivity activity = getActivity();
			if (activity instanceof ActionBarTabsPager) {
				((ActionBarTabsPager) activity).removeDisableSwipeArea(ID_SWIPEPAGE);
			}
		}
	}

	/**
	 * Applies a station returned from the search screen, then refreshes both buttons and the
	 * markers. Only one pending flag is handled per call, To first. The flag is cleared even when
	 * the intent carries no bundle, but it stays set if reading the intent throws.
	 */
	private void updateFromToData() {
		if (bGetStationTo) {

			try {
				Bundle bundle = getActivity().getIntent().getBundleExtra("selectedStation");
				if (bundle != null) {
					selectedStationTo = (Station) bundle.getSerializable("selectedStation");
				}
				bGetStationTo = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (bGetStationFrom) {

			try {
				Bundle bundle = getActivity().getIntent().getBundleExtra("selectedStation");
				if (bundle != null) {
					selectedStationFrom = (Station) bundle.getSerializable("selectedStation");
				}
				bGetStationFrom = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Button text is rewritten from the fields on every call, which restores it after the view
		// is recreated.
		if (selectedStationFrom != null) {
			Button btnFrom = (Button) getView().findViewById(R.id.btn_from);
			btnFrom.setText(selectedStationFrom.get_stationName());
			Log.d("code", selectedStationFrom.get_stationCode());
		}

		if (selectedStationTo != null) {
			Button btnTo = (Button) getView().findViewById(R.id.btn_to);
			btnTo.setText(selectedStationTo.get_stationName());
			Log.d("code", selectedStationTo.get_stationCode());
		}

		resetScalableMapObject();
	}

	/**
	 * Bound from onResume on the current view, so the handlers always reach the live buttons.
	 */
	private void setListenerForButtons(View v) {
		Button btnFrom = (Button) v.findViewById(R.id.btn_from);
		btnFrom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Tells updateFromToData, on the next resume, to put the search result into From.
				bGetStationFrom = true;
				setFreezePagerSwipe(false);

				addNewFragmentToPage(R.id.fragment_container, getString(R.string.tabRoutes), "Search Station",
						new FragmentRoutesSearchStation(), true);
			}
		});

		Button btnTo = (Button) v.findViewById(R.id.btn_to);
		btnTo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				bGetStationTo = true;
				setFreezePagerSwipe(false);

				addNewFragmentToPage(R.id.fragment_container, getString(R.string.tabRoutes), "Search Station",
						new FragmentRoutesSearchStation(), true);
			}
		});

		ImageButton btnGo = (ImageButton) v.findViewById(R.id.btn_go);
		btnGo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Go needs both stations and rejects equal codes, compared without case. Otherwise
				// both stations go to the result fragment in a bundle stored under routesResult.
				if (selectedStationFrom != null && selectedStationTo != null) {
					if (selectedStationFrom.get_stationCode().equalsIgnoreCase(selectedStationTo.get_stationCode())) {
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setPositiveButton("OK", null);
						builder.setTitle("Caution : Invalid Input");
						builder.setMessage("The same station was selected for both origin and destination stations. Please change one of the stations and try again.");
						builder.show();
					} else {
						setFreezePagerSwipe(false);

						Intent data = new Intent("com.syrotor.rapidkl.RoutesResult");
						Bundle bundle = new Bundle();
						bundle.putSerializable("fromStation", selectedStationFrom);
						bundle.putSerializable("toStation", selectedStationTo);
						data.putExtra("routesResult", bundle);
						getActivity().setIntent(data);

						addNewFragmentToPage(R.id.fragment_container, getString(R.string.tabRoutes),
								"Journey Planner", new FragmentRoutesResult(), true);
					}
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setPositiveButton("OK", null);
					builder.setTitle("Caution : Missing Input");
					builder.setMessage("Either origin or destination station is not selected. Please select both origin and destination stations and try again.");
					builder.show();
				}

				// Sent on every tap of Go, including the cases that only show a warning dialog.
				easyTracker.send(MapBuilder.createEvent("Search Routes", "Search Routes Click", "Search Routes", null)
						.build());

			}
		});

	}

	/**
	 * Builds each end's candidate codes from its comma-separated interchange field, with its own
	 * code last. It then tries pairs with From as the outer loop, stops at the first pair
	 * isInterchangeStation accepts, and loads any candidate that differs from the current
	 * selection. Example: From has interchange "KJ13" and code "ST5", and To is "KJ20" with none.
	 * The lists are [KJ13, ST5] and [KJ20]; for two rail stations the first pair gives KJ and KJ,
	 * so From becomes the KJ13 station. With no match nothing changes. The types passed are those
	 * of the current selections, not of each candidate.
	 */
	private void autoChangeInterchangeStation() {
		if (selectedStationFrom != null && selectedStationTo != null) {
			ArrayList<String> fromStations = new ArrayList<String>();
			String fromInterchange = selectedStationFrom.get_interchange();
			if (fromInterchange != null && fromInterchange.length() > 0) {
				String[] interchangeStations = fromInterchange.split(",");
				fromStations = new ArrayList<String>(Arrays.asList(interchangeStations));
			}
			// The own code goes last so that every interchange code is tried before it.
			fromStations.add(selectedStationFrom.get_stationCode());

			ArrayList<String> toStations = new ArrayList<String>();
			String toInterchange = selectedStationTo.get_interchange();
			if (toInterchange != null && toInterchange.length() > 0) {
				String[] interchangeStations = toInterchange.split(",");
				toStations = new ArrayList<String>(Arrays.asList(interchangeStations));
			}
			toStations.add(selectedStationTo.get_stationCode());

			for (int i = 0; i < fromStations.size(); i++) {
				for (int j = 0; j < toStations.size(); j++) {
					DatabaseHandler dbh = new DatabaseHandler(getView().getContext());

					if (isInterchangeStation(fromStations.get(i), toStations.get(j),
							selectedStationFrom.get_stationType(), selectedStationTo.get_stationType())) {
						// A candidate equal to the current code is not looked up again.
						if (!fromStations.get(i).equalsIgnoreCase(selectedStationFrom.get_stationCode()))
							selectedStationFrom = dbh.getStation(fromStations.get(i));

						if (!toStations.get(j).equalsIgnoreCase(selectedStationTo.get_stationCode()))
							selectedStationTo = dbh.getStation(toStations.get(j));

						// Returns at the first match, so earlier candidates take priority over
						// later ones.
						return;
					}
				}
			}
		}
	}

	/**
	 * Splits each code on spaces, since one map entry can hold several codes such as "AG1 PH1
	 * ST1". For a rail station each part is cut to its first two letters, so "KJ13" becomes "KJ";
	 * codes of other types are compared whole. Returns true when any pair has the same line code,
	 * or when both are among AG, ST and PH, which count as one group. A rail code part must have
	 * at least two characters for substring.
	 */
	private Boolean isInterchangeStation(String fromStationCode, String toStationCode, int fromStationType,
			int toStationType) {
		String[] splitStationFrom = fromStationCode.split(" ");
		String[] splitStationTo = toStationCode.split(" ");

		for (int i = 0; i < splitStationFrom.length; i++) {
			for (int j = 0; j < splitStationTo.length; j++) {

				String lineCodeFrom = splitStationFrom[i];
				String lineCodeTo = splitStationTo[j];

				if (fromStationType == trainStation)
					lineCodeFrom = splitStationFrom[i].substring(0, 2);

				if (toStationType == trainStation)
					lineCodeTo = splitStationTo[j].substring(0, 2);

				if (lineCodeFrom.equalsIgnoreCase(lineCodeTo)) {
					return true;
				} else if ((lineCodeFrom.equalsIgnoreCase("AG") || lineCodeFrom.equalsIgnoreCase("ST") || lineCodeFrom
						.equalsIgnoreCase("PH"))
						&& (lineCodeTo.equalsIgnoreCase("AG") || lineCodeTo.equalsIgnoreCase("ST") || lineCodeTo
								.equalsIgnoreCase("PH"))) {
					return true;
				}
			}

		}
		return false;
	}

	/**
	 * Touch coordinates arrive in map space and are matched against the hit rectangles; a touch
	 * outside all of them does nothing.
	 */
	private void initMapEventsListener() {
		map.setOnMapTouchListener(new OnMapTouchListener() {
			@Override
			public void onTouch(MapWidget mapWidget, MapTouchedEvent event) {
				int mapX = event.getMapX();
				int mapY = event.getMapY();

				DataStationMapCoordinate co = getStationCoordinate(mapX, mapY);
				if (co != null) {
					tappedStationCode = co.get_stationCode();

					// The promo reply arrives later in parse_result, which may replace the shop
					// item with a flagged one.
					// A reply still due for an earlier tap is dropped, so it can't flag this
					// station's shop item.
					if (checkPromoStation != null)
						checkPromoStation.cancel(false);
					checkPromoStation = new SendJsonData(FragmentRoutesMenu.this,
							getString(R.string.key_hmac), _function_name);
					checkPromoStation.execute(new String[] { getString(R.string.url_ep_host), tappedStationCode });

					// The highlight marker is added first because the popup is anchored at the
					// marker's on-screen position.
					MapObject obj = addScalableMapObject(co, false);
					int objScreenX = xToScreenCoords(obj.getX());
					int objScreeY = yToScreenCoords(obj.getY());

					// Each tap restores a plain shop item, so a promo flag from an earlier station
					// does not carry over; parse_result may flag it again.
					mQuickAction.removeItem(ID_STSHOP);
					stationShop = new ActionItem(ID_STSHOP, "Station Shops", null);
					mQuickAction.addActionItem(stationShop);

					// The popup anchor is the marker's screen position together with this entry's
					// width and height.
					showLocationsPopup(objScreenX, objScreeY, co.get_width(), co.get_height());
				}
			}
		});
	}

	/**
	 * Converts map pixels to screen pixels: scale first, then subtract the scroll. With x 1311,
	 * scale 0.5 and scrollX 200, this gives 655.5 - 200 = 455.5, truncated to 455.
	 */
	private int xToScreenCoords(int mapCoord) {
		return (int) ((mapCoord * map.getScale()) - map.getScrollX());
	}

	private int yToScreenCoords(int mapCoord) {
		return (int) ((mapCoord * map.getScale()) - map.getScrollY());
	}

	/**
	 * Makes the popup overlay invisible and closes the quick-action popup.
	 */
	private void hideLocationsPopup() {
		RelativeLayout popupOverlay = (RelativeLayout) getView().findViewById(R.id.routes_popup_overlay);
		popupOverlay.setVisibility(View.INVISIBLE);

		mQuickAction.dismiss();
	}

	private void showLocationsPopup(final int screenX, final int screenY, final int width, final int height) {
		View v = getView().findViewById(R.id.routes_map);
		mQuickAction.show(screenX, screenY, width, height, v);
	}

	private void addStationCoordinate(DataStationMapCoordinate station) {
		stationCoordinateList.add(station);
	}

	/**
	 * Compares whole codes without case, so a combined entry such as "AG1 PH1 ST1" is found only
	 * by that exact string. Returns the first match, or null.
	 */
	private DataStationMapCoordinate getStationCoordinate(String stationCode) {

		for (int i = 0; i < stationCoordinateList.size(); i++) {
			DataStationMapCoordinate co = stationCoordinateList.get(i);
			if (co.get_stationCode().equalsIgnoreCase(stationCode)) {
				return co;
			}
		}
		return null;
	}

	/**
	 * Returns the first entry whose margin rectangle contains the point. Some entries are built
	 * with the same position and size but different codes (ST9 and MR11, ST5 and KJ13, ST3 and
	 * MR4), so the one added earlier wins and list order decides which code a tap yields.
	 */
	private DataStationMapCoordinate getStationCoordinate(int touchX, int touchY) {

		for (int i = 0; i < stationCoordinateList.size(); i++) {
			DataStationMapCoordinate co = stationCoordinateList.get(i);
			if (isInRect(touchX, touchY, co.get_marginX(), co.get_marginY(), co.get_marginWidth(),
					co.get_marginHeight())) {
				return co;
			}
		}
		return null;
	}

	/**
	 * Adds one marker for a station to the layer and returns it; the density name is only logged.
	 * Height picks the image: nonzero up to 26 gives the plain dot, then up to 44 the interchange
	 * dot, and 0 or above 44 the largest one. Extra-large screens get the _large variants. When
	 * isSelected is true the plain image is used; otherwise the highlight image is used. A null
	 * station becomes a code-less placeholder at (0,0) with height 0.
	 */
	private MapObject addScalableMapObject(DataStationMapCoordinate station, boolean isSelected) {
		// Get layer by id
		Layer layer = map.getLayerById(LAYER1_ID);

		int density = getResources().getDisplayMetrics().densityDpi;
		String res;

		switch (density) {
		case DisplayMetrics.DENSITY_LOW:
			res = "LDPI";
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			res = "MDPI";
			break;
		case DisplayMetrics.DENSITY_HIGH:
			res = "HDPI";
			break;
		case DisplayMetrics.DENSITY_TV:
			res = "TV";
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			res = "XHDPI";
			break;
		case DisplayMetrics.DENSITY_XXHIGH:
			res = "XXHDPI";
			break;
		case DisplayMetrics.DENSITY_XXXHIGH:
			res = "XXXHDPI";
			break;
		default:
			res = "Unknown";
			break;
		}

		Log.i("resolution", res);

		Drawable drawable;

		if (station == null) {
			station = new DataStationMapCoordinate(null, 0, 0, 0, 0);
		}

		if (station.get_height() <= 26 && station.get_height() != 0) {
			if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				// on an extra large screen device ...
				if (isSelected)
					drawable = getResources().getDrawable(R.drawable.routes_mapdot_large);
				else
					drawable = getResources().getDrawable(R.drawable.routes_mapdot_highlight_large);
			} else {
				if (isSelected)
					drawable = getResources().getDrawable(R.drawable.routes_mapdot);
				else
					drawable = getResources().getDrawable(R.drawable.routes_mapdot_highlight);
			}
		} else if (station.get_height() <= 44 && station.get_height() != 0) {
			if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				// on an extra large screen device ...
				if (isSelected)
					drawable = getResources().getDrawable(R.drawable.routes_mapdot_interchange_large);
				else
					drawable = getResources().getDrawable(R.drawable.routes_mapdot_interchange_highlight_large);
			} else {

				if (isSelected)
					drawable = getResources().getDrawable(R.drawable.routes_mapdot_interchange);
				else
					drawable = getResources().getDrawable(R.drawable.routes_mapdot_interchange_highlight);
			}
		} else {
			if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				// on an extra large screen device ...
				if (isSelected)
					drawable = getResources().getDrawable(R.drawable.routes_mapdot_sentral_large);
				else
					drawable = getResources().getDrawable(R.drawable.routes_mapdot_sentral_highlight_large);
			} else {
				if (isSelected)
					drawable = getResources().getDrawable(R.drawable.routes_mapdot_sentral);
				else
					drawable = getResources().getDrawable(R.drawable.routes_mapdot_sentral_highlight);
			}
		}

		// Marker ids are the station code, with H appended for highlights, so a highlight and a
		// selected marker for one station get different ids.
		String objID = station.get_stationCode();
		if (!isSelected)
			objID += "H";

		MapObject mapObject = new MapObject(objID, drawable, station.get_x(), station.get_y(), true, true);
		layer.addMapObject(mapObject);

		return mapObject;
	}

	/**
	 * Clears every marker, including the tap highlight, then draws selected markers for To and
	 * From. A code with no map entry gets the placeholder from addScalableMapObject. invalidate
	 * makes the widget redraw.
	 */
	private void resetScalableMapObject() {
		Log.d("resetScalableMapObject", "======================= START ====================");

		Layer layer = map.getLayerById(LAYER1_ID);

		layer.clearAll();

		// To is drawn before From, and only stations of the rail type get a marker.
		if (selectedStationTo != null && selectedStationTo.get_stationType() == trainStation) {
			DataStationMapCoordinate stationCo = getStationCoordinate(selectedStationTo.get_stationCode());
			addScalableMapObject(stationCo, true);
		}

		if (selectedStationFrom != null && selectedStationFrom.get_stationType() == trainStation) {
			DataStationMapCoordinate stationCo = getStationCoordinate(selectedStationFrom.get_stationCode());
			addScalableMapObject(stationCo, true);
		}

		map.invalidate();
	}

	/**
	 * Edges count as inside: with x 10 and width 35, touches at 10 and 45 both hit.
	 */
	private boolean isInRect(int touchX, int touchY, int x, int y, int width, int heigh) {
		return touchX >= x && touchX <= (x + width) && touchY >= y && touchY <= (y + heigh);
	}

	/**
	 * Fills the hit list in map pixels. Ordinary stations use 35 by 26 (25 and 16, plus 10) and
	 * interchanges 44 by 44 (36 plus 8), each with margins of 10.
	 */
	private void initMapStation() {
		stationCoordinateList = new ArrayList<DataStationMapCoordinate>();

		final int widthInterchange = 36 + 8;
		final int heightInterchange = 36 + 8;

		final int width = 25 + 10;
		final int height = 16 + 10;

		final int marginTop = 10;
		final int marginBottom = 10;
		final int marginLeft = 10;
		final int marginRight = 10;

		// ST11 and ST10 are each added twice at positions one pixel apart; lookups by code or by
		// point return the first copy.
		addStationCoordinate(new DataStationMapCoordinate("ST11", 1311, 801, widthInterchange, heightInterchange,
				marginTop, marginBottom, marginLeft, marginRight));
		addStationCoordinate(new DataStationMapCoordinate("ST10", 1320, 910, width, height, marginTop, marginBottom,
				marginLeft, marginRight));
		addStationCoordinate(new DataStationMapCoordinate("ST11", 1312, 802, widthInterchange, heightInterchange,
				marginTop, marginBottom, marginLeft, marginRight));
		addStationCoordinate(new DataStationMapCoordinate("ST10", 1320, 911, width, height, marginTop, marginBottom,
				marginLeft, marginRight));
		addStationCoordinate(new DataStationMapCoordinate("ST9", 1316, 1035, widthInterchange, heightInterchange,
				marginTop, marginBottom, marginLeft, marginRight));
		addStationCoordinate(new DataStationMapCoordinate("ST8", 1320, 1148, width, height, marginTop, marginBottom,
				marginLeft, marginRight));
		addStationCoordinate(new DataStationMapCoordinate("ST7", 1320, 1258, width, height, marginTop, marginBottom,
				marginLeft, marginRight));
		addStationCoordinate(new DataStationMapCoordinate("ST6", 1320, 1406, width, height, marginTop, marginBottom,
				marginLeft, marginRight));
		addStationCoordinate(new DataStationMapCoordinate("ST5", 1404, 1530, widthInterchange, heightInterchange,
				marginTop, marginBottom, marginLeft, marginRight));
		addStationCoordinate(new DataStationMapCoordinate("ST4", 1549, 1538, width, height, marginTop, marginBottom,
				marginLeft, marginRight));
		addStationCoordinate(new DataStationMapCoordinate("ST3", 1663, 1529, widthInterchange, heightInterchange,
				marginTop, marginBottom, marginLeft, marginRight));
		addStationCoordinate(new DataStationMapCoordinate("ST2", 1837, 1538, width, height, marginTop, marginBottom,
				marginLeft, marginRight));
		// One entry carries three space-separated codes; isInterchangeStation splits it into AG1,
		// PH1 and ST1.
		addStationCoordinate(new DataStationMapCoordinate("AG1 PH1 ST1", 2006, 1530, widthInterchange,
				heightInterchange, marginTop, marginBottom, marginLeft, marginRight));
		addStationCoordinate(new DataStationMapCoordinate("AG2", 2111, 1455, width, height, marginTop, marginBottom,
				marginLeft, marginRight));
		addStationCoordinate(new DataStationMapCoordinate("AG3", 2149, 1364, width, height, marginTop, marginBottom,
				marginLeft, marginRight));
		addStationCoordinate(new DataStationMapCoordinate("AG4", 2149, 1274, width, height, marginTop, marginBottom,
				marginLeft, marginRight));
		addStationCoordinate(new DataStationMapCoordinate("AG5", 2149, 1187, width, height, marginTop, marginBottom,
				marginLeft, marginRight));
		addStationCoordinate(new DataStationMapCoordinate("AG6", 2149, 1102, width, height, marginTop, marginBottom,
				marginLeft, marginRight));
		addStationCoordinate(new DataStationMapCoordinate("AG7", 2149, 1016, width, height, marginTop, marginBottom,
				marginLeft, marginRight));
		addStationCoordinate(new DataStationMapCoordinate("AG8", 2141, 917, widthInterchange, heightInterchange,
				marginTop, marginBottom, marginLeft, marginRight));
		addStationCoordinate(new DataStationMapCoordinate("PH2", 2020, 1643, width, height, marginTop, marginBottom,
				marginLeft, marginRight));
		addStationCoordinate(new DataStationMapCoordinate("PH3", 1940, 1772, width, height, marginTop, marginBottom,
				marginLeft, marginRight));
		addStationCoordinate(new DataStationMapCoordinate("PH4", 1835, 1896, width, height, marginTop, marginBottom,
				marginLeft, marginRight));
		addStationCoordinate(new DataStationMapCoordinate("PH5", 1703, 2031, widthInterchange, heightInterchange,
				marginTop, marginBottom, marginLeft, marginRight));
		addStationCoordinate(new DataStationMapCoordinate("PH6", 1616, 2152, width, height, marginTop, marginBottom,
				marginLeft, marginRight));
		addStationCoordinate(new DataStationMapCoordinate("PH7", 1554, 2224, width, height, marginTop, marginBottom,
				marginLeft, marginRight));
		addStationCoordinate(new DataStationMapCoordinate("PH8", 1486, 2279, widthInterchange, heightInterchange,
				marginTop, marginBottom, marginLeft, marginRight));
		addStationCoordinate(new DataStationMapCoordinate("PH9", 1494, 2419, width, height, marginTop, marginBottom,
				marginLeft, marginRight));
		addStationCoordinate(new DataStationMapCoordinate("PH10", 1493, 2536, width, height, marginTop, marginBottom,
				marginLeft, marginRight));
		addStationCoordinate(new DataStationMapCoordinate("PH11", 1493, 2654, width, height, marginTop, marginBottom,
				marginLeft, marginRight));
		addStationCoordinate(new DataStationMapCoordinate("PH12", 1431, 2746, width, height, marginTop, marginBottom,
				marginLeft, marginRight));
		addStationCoordinate(new DataStationMapCoordinate("KJ1", 1609, 493, widthInterchange, heightInterchange,
				marginTop, marginBottom, marginLeft, marginRight));
		addStationCoordinate(new DataStationMapCoordinate("KJ2", 1618, 573, width, height, marginTop, marginBottom,
				marginLeft, marginRight));
		addStationCoordinate(new DataStationMapCoordinate("KJ3", 1618, 634, width, height, marginTop, marginBottom,
				marginLeft, marginRight));
		addStationCoordinate(new DataStationMapCoordinate("KJ4", 1618, 692, width, height, marginTop, marginBottom,
				marginLeft, marginRight));
		addStationCoordinate(new DataStationMapCoordinate("KJ5", 1618, 751, width, height, marginTop, marginBottom,
				marginLeft, marginRight));
		addStationCoordinate(new DataStationMapCoordinate("KJ6", 1618, 812, width, height, marginTop, marginBottom,
				marginLeft, marginRight));
		addStationCoordinate(new DataStationMapCoordinate("KJ7", 1618, 871, width, height, marginTop, marginBottom,
				marginLeft, marginRight));
		addStationCoordinate(new DataStationMapCoordinate("KJ8", 1618, 932, width, height, marginTop, marginBottom,
				marginLeft, marginRight));
		addStationCoordinate(new DataStationMapCoordinate("KJ9", 1618, 991, width, height, marginTop, marginBottom,
				marginLeft, marginRight));
		addStationCoordinate(new DataStationMapCoordinate("KJ10", 1618, 1050, width, height, marginTop, marginBottom,
				marginLeft, marginRight));
		addStationCoordinate(new DataStationMapCoordinate("KJ11", 1618, 1111, width, height, marginTop, marginBottom,
				marginLeft, marginRight));
		addStationCoordinate(new DataStationMapCoordinate("KJ12", 1618, 1253, width, height, marginTop, marginBottom,
				marginLeft, marginRight));
		// Built like ST5, which is added earlier, so a tap here yields ST5.
		addStationCoordinate(new DataStationMapCoordinate("KJ13", 1404, 1530, widthInterchange, heightInterchange,
				marginTop, marginBottom, marginLeft, marginRight));
		addStationCoordinate(new DataStationMapCoordinate("KJ14", 1336, 1613, width, height, marginTop, marginBottom,
				marginLeft, marginRight));
		// Unlike the shared sizes, this entry has its own 36 by 136 rectangle.
		addStationCoordinate(new DataStationMapCoordinate("KJ15", 1189, 1733, 36, 136, marginTop, marginBottom,
				marginLeft, marginRight));
		addStationCoordinate(new DataStationMapCoordinate("KJ16", 1126, 1824, width, height, marginTop, marginBottom,
				marginLeft, marginRight));
		addStationCoordinate(new DataStationMapCoordinate("KJ17", 1075, 1873, width, height, marginTop, marginBottom,
				marginLeft, marginRight));
		addStationCoordinate(new DataStationMapCoordinate("KJ18", 1032, 1916, width, height, marginTop, marginBottom,
				marginLeft, marginRight));
		addStationCoordinate(new DataStationMapCoordinate("KJ19", 984, 1966, width, height, marginTop, marginBottom,
				marginLeft, marginRight));
		addStationCoordinate(new DataStationMapCoordinate("KJ20", 936, 2009, width, height, marginTop, marginBottom,
				marginLeft, marginRight));
		addStationCoordinate(new DataStationMapCoordinate("KJ21", 870, 2020, width, height, marginTop, marginBottom,
				marginLeft, marginRight));
		addStationCoordinate(new DataStationMapCoordinate("KJ22", 792, 2020, width, height, marginTop, marginBottom,
				marginLeft, marginRight));
		addStationCoordinate(new DataStationMapCoordinate("KJ23", 724, 2020, width, height, marginTop, marginBottom,
				marginLeft, marginRight));
		addStationCoordinate(new DataStationMapCoordinate("KJ24", 628, 2012, widthInterchange, heightInterchange,
				marginTop, marginBottom, marginLeft, marginRight));
		// Built like ST9, which is added earlier, so a tap here resolves to ST9.
		addStationCoordinate(new DataStationMapCoordinate("MR11", 1316, 1035, widthInterchange, heightInterchange,
				marginTop, marginBottom, marginLeft, marginRight));
		addStationCoordinate(new DataStationMapCoordinate("MR10", 1461, 1100, width, height, marginTop, marginBottom,
				marginLeft, marginRight));
		addStationCoordinate(new DataStationMapCoordinate("MR9", 1531, 1191, width, height, marginTop, marginBottom,
				marginLeft, marginRight));
		addStationCoordinate(new DataStationMapCoordinate("MR8", 1672, 1222, width, height, marginTop, marginBottom,
				marginLeft, marginRight));
		addStationCoordinate(new DataStationMapCoordinate("MR7", 1672, 1283, width, height, marginTop, marginBottom,
				marginLeft, marginRight));
		addStationCoordinate(new DataStationMapCoordinate("MR6", 1672, 1348, width, height, marginTop, marginBottom,
				marginLeft, marginRight));
		addStationCoordinate(new DataStationMapCoordinate("MR5", 1672, 1428, width, height, marginTop, marginBottom,
				marginLeft, marginRight));
		// Built like ST3, which is added earlier, so a tap here resolves to ST3.
		addStationCoordinate(new DataStationMapCoordinate("MR4", 1663, 1529, widthInterchange, heightInterchange,
				marginTop, marginBottom, marginLeft, marginRight));
		addStationCoordinate(new DataStationMapCoordinate("MR3", 1672, 1646, width, height, marginTop, marginBottom,
				marginLeft, marginRight));
		addStationCoordinate(new DataStationMapCoordinate("MR2", 1512, 1715, width, height, marginTop, marginBottom,
				marginLeft, marginRight));
		addStationCoordinate(new DataStationMapCoordinate("MR1", 1296, 1705, widthInterchange, heightInterchange,
				marginTop, marginBottom, marginLeft, marginRight));

	}

	public static void displayBusBar() {
		// Before the map's view exists, only the flag is set; onCreateView then shows the bar.
		if (downloadBusBar != null)
			downloadBusBar.setVisibility(View.VISIBLE);

		// The flag stays true after the cancel button hides the bar.
		_displayedDownloadBusBar = true;

	}

	/**
	 * Needs a view to exist first, since downloadBusBar is null until onCreateView runs.
	 */
	public static void hideBusBar() {
		downloadBusBar.setVisibility(View.GONE);
	}

	public static boolean isDisplayBusBar() {
		return _displayedDownloadBusBar;
	}

	/**
	 * Returns false and shows its own error dialog when there is no active network or it is not
	 * connected, so callers only branch on the result.
	 */
	private Boolean checkNetworkConnection() {
		ConnectivityManager connMgr = (ConnectivityManager) getActivity().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

		Boolean connected = true;
		if (networkInfo == null || !networkInfo.isConnected()) {

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			builder.setPositiveButton("OK", null);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle("Network Connection Error");
			builder.setMessage("Connection to server is failed, please check the network connection and try again.");
			builder.show();

			connected = false;
		}

		return connected;
	}

	@Override
	public void parse_result(String result) {

		// An empty reply is ignored. The shop item is replaced with the flagged one only when the
		// result code is "00" and haspromo is "1". A missing key makes getString throw
		// JSONException, which is logged and leaves the item unchanged.
		if (result.length() > 0) {

			try {

				JSONObject jObjResult = new JSONObject(result);

				if (jObjResult.getString("CheckPromoRapidRetailResult").equalsIgnoreCase("00")) {
					hasPromo = jObjResult.getString("haspromo");

					if (hasPromo.equals("1")) {
						mQuickAction.removeItem(ID_STSHOP);
						stationShop = new ActionItem(ID_STSHOP, "Station Shops", getResources().getDrawable(
								R.drawable.ic_promo_flag_map));
						mQuickAction.addActionItem(stationShop);
						// Reset to the default so that each reply is judged on its own value.
						hasPromo = "0";
					}

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public String format_url(String... urls) {

		// Stores the arguments for authentication, which reads them and so needs this call first.
		// With urls {host, "KJ10"} the result is host + "/CheckPromoRapidRetail/KJ10".
		URLS = urls;

		String url = String.format("%s%s%s", urls[0], _function_name, urls[1]);
		Log.d("url", url);
		return url;
	}

	@Override
	public String authentication() {
		// Function path plus station code, for example "/CheckPromoRapidRetail/KJ10"; URLS is null
		// until format_url has run.
		String sData = String.format("%s%s", _function_name, URLS[1]);

		return sData;
	}

}
