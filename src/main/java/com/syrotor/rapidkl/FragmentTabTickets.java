/*
 * Builds a four-tab ticket information screen whose tab bodies are views already in the inflated
 * layout, filled with HTML-styled text and buttons that open web pages. onCreate fetches the
 * analytics tracker and reports the screen view. onCreateView inflates the layout.
 * onActivityCreated, which runs once that view exists, builds the tabs (each label made by
 * createTabView), wires every button through setButtonListener, then fills the description texts.
 * Each click handler opens its link and then sends an analytics event through the easyTracker
 * field, so the listeners rely on onCreate having already set it.
 */
package com.syrotor.rapidkl;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

/**
 * Must stay a support-library Fragment so it can be hosted by a FragmentActivity's fragment
 * manager.
 */
public class FragmentTabTickets extends Fragment {
	
	// Factory method that creates the fragment with the given arguments.
	public static FragmentTabTickets newInstance(Bundle args) {
		FragmentTabTickets fragment = new FragmentTabTickets();
		// Arguments are attached before the fragment is added anywhere, as setArguments requires,
		// so they are kept when the system recreates the fragment.
		fragment.setArguments(args);
		return fragment;
	}
	
   /**
    * Shared by onCreate and every click listener; it stays null until onCreate runs.
    */
   private EasyTracker easyTracker = null;

  @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The fragment is attached to its activity by onCreate, so getActivity() returns a usable
		// context here.
		easyTracker = EasyTracker.getInstance(getActivity());
		// Report the screen view to Google Analytics.
		String screenName = "Tickets";
		// "&cd" is the screen-name field; set() stores it on the tracker, so this view hit and the
		// later button events carry the "Tickets" screen name.
		easyTracker.set("&cd", screenName);
		// Must follow the set() call, because the app-view hit takes its screen name from the
		// field stored just before.
		easyTracker.send(MapBuilder.createAppView().build());
	}

	/**
	 * Inflating with attachToRoot false lets the fragment manager add the view itself, while
	 * passing the container still lets the root's layout parameters be resolved.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Use the layout contained in res/layout/activity_tickets.xml.
		View v = inflater.inflate(R.layout.activity_tickets, container, false);
		return v;
	}

	/**
	 * Runs after onCreateView, so getView() is non-null here; the findViewById lookups below
	 * depend on that.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Setup the tab host.
		TabHost ticketTabHost = (TabHost) getView().findViewById(
				android.R.id.tabhost);
		// A TabHost found by id, rather than one managed by a TabActivity, needs setup() before
		// addTab, or adding a tab fails.
		ticketTabHost.setup();

		// Setup the tab host tab. Tab 1: MyRapidCard
		TabHost.TabSpec ticketTab1 = ticketTabHost.newTabSpec("ticketTab1");
		// The content is an existing child of the tab host's frame, picked by id, and "ticketTab1"
		// is the tag that identifies the tab.
		ticketTab1.setContent(R.id.ticketTab1);
		// A custom indicator view replaces the default text label so every tab uses the
		// tabs_inner_bg styling.
		ticketTab1.setIndicator(createTabView(getActivity(), "MyRapid Card"));
		// Tabs appear in the order they are added, and the first tab added is the one shown at
		// first.
		ticketTabHost.addTab(ticketTab1);

		// Setup the tab host tab. Tab 2: Ticket Products
		TabHost.TabSpec ticketTab2 = ticketTabHost.newTabSpec("ticketTab2");
		ticketTab2.setContent(R.id.ticketTab2);
		ticketTab2.setIndicator(createTabView(getActivity(), "Ticket Products"));
		ticketTabHost.addTab(ticketTab2);

		// Setup the tab host tab. Tab 3: Concession
		TabHost.TabSpec ticketTab3 = ticketTabHost.newTabSpec("ticketTab3");
		ticketTab3.setContent(R.id.ticketTab3);
		ticketTab3.setIndicator(createTabView(getActivity(), "Concession Card"));
		ticketTabHost.addTab(ticketTab3);

		// Setup the tab host tab. Tab 4: Fares
		TabHost.TabSpec ticketTab4 = ticketTabHost.newTabSpec("ticketTab4");
		ticketTab4.setContent(R.id.ticketTab4);
		ticketTab4.setIndicator(createTabView(getActivity(),
				"Single Journey & Fares"));
		ticketTabHost.addTab(ticketTab4);
		
		//Setup onClickListener
		setButtonListener(getView());
		
		TextView txtMyRapidCard1 = (TextView) getView().findViewById(
				R.id.ticket_txt_myrapid_card_desc1);
		// Html.fromHtml turns the markup in the string resource into styled spans; passing the raw
		// string would show the tags as literal text.
		txtMyRapidCard1.setText(Html
				.fromHtml(getString(R.string.ticket_txt_myrapid_card_desc1)));

		TextView txtMyRapidCard2 = (TextView) getView().findViewById(
				R.id.ticket_txt_myrapid_card_desc2);
		txtMyRapidCard2.setText(Html
				.fromHtml(getString(R.string.ticket_txt_myrapid_card_desc2)));

		TextView txtMyRapidLimitedTime = (TextView) getView().findViewById(
				R.id.ticket_txt_myrapid_card_limited_time);
		txtMyRapidLimitedTime.setText(Html
				.fromHtml(getString(R.string.ticket_txt_myrapid_card_limited_time)));

		TextView txtConcession1 = (TextView) getView().findViewById(
				R.id.ticket_txt_concession_cards_desc);
		txtConcession1.setText(Html
				.fromHtml(getString(R.string.ticket_txt_concession_cards_desc)));

		TextView txtConcession2 = (TextView) getView().findViewById(
				R.id.ticket_txt_concession_cards_desc2);
		txtConcession2
				.setText(Html
						.fromHtml(getString(R.string.ticket_txt_concession_cards_desc2)));

		TextView txtToken = (TextView) getView().findViewById(
				R.id.ticket_txt_token_desc);
		txtToken.setText(Html
				.fromHtml(getString(R.string.ticket_txt_token_desc)));

		TextView singleToken = (TextView) getView().findViewById(
				R.id.ticket_txt_fares_desc1);
		// The view is filled from the BRT fares string resource.
		singleToken.setText(Html
				.fromHtml(getString(R.string.ticket_txt_brt_fares_desc)));

	}

	/**
	 * Static and given its own Context, so it uses no fragment state and can build each tab label
	 * independently.
	 */
	private static View createTabView(final Context context, final String text) {
		// Inflating with a null parent skips the layout's root parameters; the tab widget sets the
		// indicator's sizing when the tab is added.
		View view = LayoutInflater.from(context).inflate(R.layout.tabs_inner_bg, null);
		// tabsInnerText must exist in tabs_inner_bg, otherwise tv is null and setText throws.
		TextView tv = (TextView) view.findViewById(R.id.tabsInnerText);
		tv.setText(text);
		return view;
	}
	
	
	/** 
	 * 
	 *  Set button listeners 
	 *  
	 */
	private void setButtonListener(View v){
		
		// Click on Find Out More Button
		
		Button btnTicketFindOut_Student = (Button)v.findViewById(R.id.btnTicketFindOut_Student);
		
		// Every listener below does two things in order: open the link with startActivity, then
		// log the event; if no app can handle the link, startActivity throws and the event is not
		// sent.
		btnTicketFindOut_Student.setOnClickListener(new View.OnClickListener() {
			// The click parameter v hides the outer v, and it is not used here.
			public void onClick(View v) {
				 // ACTION_VIEW with an http URI lets the system choose a browser; startActivity is
				 // the fragment's own and starts it from the host activity.
				 Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.transit-operator.example/tickets-fares/rapidpass"));
				 startActivity(browserIntent);
			
				// Send events to Google analytics
				 easyTracker.send(MapBuilder.createEvent("Tickets Tab",   			// Event category (required)
					 	   "Find Out RapisPass Click",   							// Event action (required)
					 	   "Find Out RapisPass",   									// Event label
					 	   null)            									// Event value
					 	   .build()
					 	);
				 
			}
		});		

		// Sends the same page and the same event action and label as the button above, so the two
		// clicks are counted together.
		Button btnTicketFindOut_StudentBas = (Button)v.findViewById(R.id.btnTicketFindOut_StudentBas);
		
		btnTicketFindOut_StudentBas.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				 Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.transit-operator.example/tickets-fares/rapidpass"));
				 startActivity(browserIntent);
				
				 easyTracker.send(MapBuilder.createEvent("Tickets Tab",   			// Event category (required)
					 	   "Find Out RapisPass Click",   							// Event action (required)
					 	   "Find Out RapisPass",   									// Event label
					 	   null)            									// Event value
					 	   .build()
					 	);
			}
		});	
		
		// Opens the concession-cards page and logs its own action, so its clicks are counted apart
		// from the other buttons.
		Button btnTicketFindOut_Senior = (Button)v.findViewById(R.id.btnTicketFindOut_Senior);
		
		btnTicketFindOut_Senior.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				 Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.transit-operator.example/tickets-fares/concession-cards"));
				 startActivity(browserIntent);
				
				 easyTracker.send(MapBuilder.createEvent("Tickets Tab",   			// Event category (required)
					 	   "Find Out Concession Cards Click",   					// Event action (required)
					 	   "Find Out Concession Cards",   							// Event label
					 	   null)            									// Event value
					 	   .build()
					 	);
				
			}
		});	

		// The next four buttons all open the stored-value card page, but each logs a different
		// action, so the clicks can still be told apart.
		Button btnTicketsFindOut_MyRapid = (Button)v.findViewById(R.id.btnTicketsFindOut_MyRapid);
		
		btnTicketsFindOut_MyRapid.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				 Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.transit-operator.example/tickets-fares/stored-value-card"));
				 startActivity(browserIntent);

				 easyTracker.send(MapBuilder.createEvent("Tickets Tab",   			// Event category (required)
					 	   "Find Out Stored Value Card Click",   					// Event action (required)
					 	   "Find Out Stored Value Card",   							// Event label
					 	   null)            									// Event value
					 	   .build()
					 	);
			}
		});	

		// Same page as the MyRapid button, tracked under the Smart 7 action.
		Button btnTicketsFindOut_Smart7 = (Button)v.findViewById(R.id.btnTicketsFindOut_Smart7);
		
		btnTicketsFindOut_Smart7.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				 Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.transit-operator.example/tickets-fares/stored-value-card"));
				 startActivity(browserIntent);
				
				 easyTracker.send(MapBuilder.createEvent("Tickets Tab",   			// Event category (required)
					 	   "Find Out Smart 7 Click",   								// Event action (required)
					 	   "Find Out Smart 7",   									// Event label
					 	   null)            									// Event value
					 	   .build()
					 	  );
				 
			}
		});	

		// Same page again, tracked under the Smart 30 action.
		Button btnTicketsFindOut_Smart30 = (Button)v.findViewById(R.id.btnTicketsFindOut_Smart30);
		
		btnTicketsFindOut_Smart30.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				 Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.transit-operator.example/tickets-fares/stored-value-card"));
				 startActivity(browserIntent);
				
				 easyTracker.send(MapBuilder.createEvent("Tickets Tab",   			// Event category (required)
					 	   "Find Out Smart 30 Click",   							// Event action (required)
					 	   "Find Out Smart 30",   									// Event label
					 	   null)            									// Event value
					 	   .build()
					 	  );
			}
		});	
		
		// Same page again, tracked under the RapisPass Bas action.
		Button btnTicketsFindOut_RapisPassBas = (Button)v.findViewById(R.id.btnTicketsFindOut_RapisPassBas);
		
		btnTicketsFindOut_RapisPassBas.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				 Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.transit-operator.example/tickets-fares/stored-value-card"));
				 startActivity(browserIntent);
				
				 easyTracker.send(MapBuilder.createEvent("Tickets Tab",   			// Event category (required)
					 	   "Find Out RapisPass Bas Click",   						// Event action (required)
					 	   "Find Out RapisPass Bas",   								// Event label
					 	   null)            									// Event value
					 	   .build()
					 	  );
			}
		});	
		
		// The label "Find Out Tickets Fares" is shared with the fares buttons further down; only
		// the action string tells this click apart.
		Button btnTicketsFindOut_SingleJourney = (Button)v.findViewById(R.id.btnTicketsFindOut_SingleJourney);
		
		btnTicketsFindOut_SingleJourney.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				 Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.transit-operator.example/tickets-fares/single-journey"));
				 startActivity(browserIntent);
				
				 easyTracker.send(MapBuilder.createEvent("Tickets Tab",   			// Event category (required)
					 	   "Find Out Tickets Fares Single Journey Click",   		// Event action (required)
					 	   "Find Out Tickets Fares",   								// Event label
					 	   null)            									// Event value
					 	   .build()
					 	  );
			}
		});	
		
		
		// Points at a PDF fare table rather than a web page; the viewing app that handles the link
		// decides how the PDF is shown.
		Button btnTicketsFindOut_Fares = (Button)v.findViewById(R.id.btnTicketsFindOut_Fares);
		
		btnTicketsFindOut_Fares.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The action and label match those of the BRT fares button, so clicks on the two
				// count as one event type.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.transit-operator.example/sites/default/files/02112015_faretable_cash.pdf"));
				 startActivity(browserIntent);
				
				 easyTracker.send(MapBuilder.createEvent("Tickets Tab",   			// Event category (required)
					 	   "Find Out Tickets Fares Click",   								// Event action (required)
					 	   "Find Out Tickets Fares",   								// Event label
					 	   null)            									// Event value
					 	   .build()
					 	  );
			}
		});	
		
		// Opens the cashless fare table PDF, with its own action and label.
		Button btnTicketsFindOut_Cashless_Fares = (Button)v.findViewById(R.id.btnTicketsFindOut_Cashless_Fares);
		
		btnTicketsFindOut_Cashless_Fares.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				 Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.transit-operator.example/sites/default/files/02112015_faretable_cashless.pdf"));
				 startActivity(browserIntent);
				
				 easyTracker.send(MapBuilder.createEvent("Tickets Tab",   			// Event category (required)
					 	   "Find Out Tickets Cashless Click",   					// Event action (required)
					 	   "Find Out Tickets Cashless Fares",   					// Event label
					 	   null)            									// Event value
					 	   .build()
					 	  );

			}
		});	
		
		// Opens the Smart7 fare table PDF, with its own action and label.
		Button btnTicketsFindOut_Smart7_Fares = (Button)v.findViewById(R.id.btnTicketsFindOut_Smart7_Fares);
		
		btnTicketsFindOut_Smart7_Fares.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				 Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.transit-operator.example/sites/default/files/02112015_faretable_smart7.pdf"));
				 startActivity(browserIntent);
				
				 easyTracker.send(MapBuilder.createEvent("Tickets Tab",   			// Event category (required)
					 	   "Find Out Tickets Smart7 Click",   						// Event action (required)
					 	   "Find Out Tickets Smart7 Fares",   						// Event label
					 	   null)            									// Event value
					 	   .build()
					 	  );
			}
		});	
		
		// Opens the Smart30 fare table PDF, with its own action and label.
		Button btnTicketsFindOut_Smart30_Fares = (Button)v.findViewById(R.id.btnTicketsFindOut_Smart30_Fares);
		
		btnTicketsFindOut_Smart30_Fares.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				 Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.transit-operator.example/sites/default/files/02112015_faretable_smart30.pdf"));
				 startActivity(browserIntent);
				
				 easyTracker.send(MapBuilder.createEvent("Tickets Tab",   			// Event category (required)
					 	   "Find Out Tickets Smart30 Click",   						// Event action (required)
					 	   "Find Out Tickets Smart30 Fares",   						// Event label
					 	   null)            									// Event value
					 	   .build()
					 	  );

			}
		});
		
		// Opens the BRT line fares page and reuses the action and label of the cash fare table
		// button.
		Button btnTicketsFindOut_BrtFares = (Button)v.findViewById(R.id.btnTicketsFindOut_BrtFares);
		
		btnTicketsFindOut_BrtFares.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				 Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.transit-operator.example/bus/brt-sunway-line/fares"));
				 startActivity(browserIntent);
				
				 easyTracker.send(MapBuilder.createEvent("Tickets Tab",   			// Event category (required)
					 	   "Find Out Tickets Fares Click",   						// Event action (required)
					 	   "Find Out Tickets Fares",   								// Event label
					 	   null)            									// Event value
					 	   .build()
					 	  );
				 
			}
		});	
		
	}
	
}
