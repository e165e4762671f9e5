/*
 * Drives the Directory tab end to end against the test backend: the category list paging in as it
 * is scrolled, a category's merchant list with search and clear, a merchant's detail page with its
 * call, web and mail actions, and what the pages show when the server stops. Pages are found by
 * fragment tag, the tab name and the page title joined by an underscore. Some tests stop the
 * backend part-way, so the @After method starts it again before the next test. Merchant rows are
 * checked both through the list adapter and through the page's own row list.
 */
package com.syrotor.rapidkl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The business directory. */
@RunWith(RobolectricTestRunner.class)
public class DirectoryTest {

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	private static void open(ListView list, int position) {
		// The row's view is built from the adapter and passed to performItemClick, as a tap on
		// that row would do; the short idle lets the page transaction run.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
		AppHost.idle(16);
	}

	@After
	public void serverBack() {
		// Starts the backend again, since some tests leave it stopped.
		AppHost.setUpPhone();
	}

	@Test
	public void categoriesMerchantsWithASearchAndADetail() {
		ActionBarTabsPager main = AppHost.launch();
		// Index 3 is the Directory tab in the main screen's tab order.
		AppHost.selectTab(main, 3);
		final ListView categories = (ListView) main.findViewById(R.id.list_category);
		AppHost.waitFor(() -> categories.getAdapter() != null && categories.getAdapter().getCount() > 5);
		assertEquals("Food & Beverage", ((Map<?, ?>) categories.getItemAtPosition(0)).get("CategoryName"));

		// The next page comes when the list is scrolled to its end.
		ListViewScroll.toEnd(categories);
		// The first page holds more than 5 categories; scrolling to the end asks for the next
		// page, which brings the count to at least 8.
		AppHost.waitFor(() -> categories.getAdapter().getCount() >= 8);
		assertEquals("Services", ((Map<?, ?>) categories.getItemAtPosition(7)).get("CategoryName"));

		open(categories, 0);
		// The merchant page's tag is the tab name and the category name joined by an underscore.
		final View merchants = AppHost.page(main, "Directory_Food & Beverage");
		final ListView list = (ListView) merchants.findViewById(R.id.list_merchant);
		AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 5);
		assertEquals("Nasi Lemak House", ((Map<?, ?>) list.getItemAtPosition(0)).get("MerchantName"));
		assertEquals("12, Jalan Ampang, Level 1, Menara A", ((Map<?, ?>) list.getItemAtPosition(0)).get("Address"));

		EditText search = (EditText) merchants.findViewById(R.id.inputSearch);
		search.setText("laksa");
		// The search runs on the keyboard's search action; setText alone does not change the list,
		// as the next test also relies on.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		AppHost.waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("Laksa Lane", ((Map<?, ?>) list.getItemAtPosition(0)).get("MerchantName"));
		// The clear button is visible while a search is in effect.
		assertEquals(View.VISIBLE, merchants.findViewById(R.id.cancel_content).getVisibility());

		// Cleared, the whole category comes back.
		AppHost.click(merchants.findViewById(R.id.cancel_content));
		AppHost.waitFor(() -> list.getAdapter().getCount() > 1);
		open(list, 0);
		final View detail = AppHost.page(main, "Directory_Nasi Lemak House");
		// The detail view becomes visible once the merchant's data has loaded.
		AppHost.waitFor(() -> detail.findViewById(R.id.merchant_detail_view).getVisibility() == View.VISIBLE);
		assertEquals("12, Jalan Ampang, Level 1, Menara A, 50450 Kuala Lumpur, Wilayah Persekutuan",
				text(detail, R.id.address));
		assertEquals("03-21000001", text(detail, R.id.phone_num1));
		assertEquals("03-21000002", text(detail, R.id.phone_num2));
		// Empty fields are hidden rather than shown blank: this merchant has two phone numbers and
		// two web links, so the third of each is GONE.
		assertEquals(View.GONE, detail.findViewById(R.id.phone_num3).getVisibility());
		assertEquals("shop.nasilemak.example", text(detail, R.id.webUrl2));
		assertEquals(View.GONE, detail.findViewById(R.id.webUrl3).getVisibility());
		assertEquals("Mon - Fri: 7am - 3pm\nSat: 8am - 2pm", text(detail, R.id.oprhr));

		AppHost.click(detail.findViewById(R.id.phone_num2));
		// The dial link carries the number without its dash.
		assertEquals("tel:0321000002", shadowOf(main).getNextStartedActivity().getDataString());
		AppHost.click(detail.findViewById(R.id.webUrl1));
		assertEquals("http://www.nasilemak.example", shadowOf(main).getNextStartedActivity().getDataString());
		AppHost.click(detail.findViewById(R.id.email));
		// The mail button starts a chooser, and the address sits in the intent it wraps.
		Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("hello@nasilemak.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	private static ListView merchantsOfFirstCategory(ActionBarTabsPager main) {
		AppHost.selectTab(main, 3);
		final ListView categories = (ListView) main.findViewById(R.id.list_category);
		AppHost.waitFor(() -> categories.getAdapter() != null && categories.getAdapter().getCount() > 5);
		open(categories, 0);
		final ListView list = (ListView) AppHost.page(main, "Directory_Food & Beverage").findViewById(R.id.list_merchant);
		AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 5);
		return list;
	}

	private static List<HashMap<String, String>> merchants(ActionBarTabsPager main) {
		// The row list is read from the merchant fragment itself; tests keep the returned list and
		// check its size again after loading, so they see the rows as the page adds them.
		return ((FragementMerchantList) main.getSupportFragmentManager().findFragmentByTag("Directory_Food & Beverage")).merchant_info;
	}

	@Test
	public void searchAndClearKeepThePagesInStep() {
		ActionBarTabsPager main = AppHost.launch();
		ListView list = merchantsOfFirstCategory(main);
		List<HashMap<String, String>> rows = merchants(main);
		// Scrolls to the end repeatedly until the page holds 10 rows.
		ListViewScroll.toEndUntil(list, rows, 10);

		// Text typed and cleared without a search leaves the pages as they are: the last one
		// still comes.
		EditText search = (EditText) main.findViewById(R.id.inputSearch);
		search.setText("kopi");
		// Text typed and cleared without a search leaves the paging where it was, so scrolling
		// carries on to all 13 rows.
		AppHost.click(main.findViewById(R.id.cancel_content));
		ListViewScroll.toEndUntil(list, rows, 13);
		// Counting distinct rows checks that no page was added twice.
		assertEquals(13, new HashSet<>(rows).size());

		// A search's later pages are of the same search.
		search.setText("kopi");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// A search replaces the rows with its first 5 results, and the next page adds 1 more,
		// every one of them starting with "Kopi".
		AppHost.waitFor(() -> rows.size() == 5);
		ListViewScroll.toEndUntil(list, rows, 6);
		assertEquals(6, rows.size());
		for (HashMap<String, String> row : rows)
			assertTrue(row.get("MerchantName").startsWith("Kopi"));

		// Cleared, the whole category comes back under one loading row.
		AppHost.click(main.findViewById(R.id.cancel_content));
		AppHost.waitFor(() -> rows.size() == 5);
		// After clearing, the whole category starts again from its first 5 rows with exactly one
		// loading footer.
		assertEquals(1, list.getFooterViewsCount());
	}

	@Test
	public void aFailedPageIsAskedAgainAndTheLoadingRowOpensNothing() {
		ActionBarTabsPager main = AppHost.launch();
		ListView list = merchantsOfFirstCategory(main);
		List<HashMap<String, String>> rows = merchants(main);
		ListView categories = (ListView) main.findViewById(R.id.list_category);
		int pages = main.getSupportFragmentManager().getBackStackEntryCount();

		// The loading rows at the ends of both lists open no page.
		open(categories, categories.getAdapter().getCount() - 1);
		open(list, list.getAdapter().getCount() - 1);
		assertEquals(pages, main.getSupportFragmentManager().getBackStackEntryCount());

		// With the backend stopped, the request for the next page fails and a network error dialog
		// appears.
		Backend.stop();
		ListViewScroll.toEnd(list);
		AppHost.waitFor(() -> "Network Connection Error".equals(AppHost.latestDialogTitle()));
		AppHost.setUpPhone();
		// After the restart, scrolling asks for the failed page again and paging goes on to all 13
		// rows, still with one footer.
		ListViewScroll.toEndUntil(list, rows, 10);
		ListViewScroll.toEndUntil(list, rows, 13);
		assertEquals(13, rows.size());
		assertEquals(1, list.getFooterViewsCount());
	}

	@Test
	public void merchantsWithTheServerDownShowTheNoConnectionPanel() {
		ActionBarTabsPager main = AppHost.launch();
		AppHost.selectTab(main, 3);
		final ListView categories = (ListView) main.findViewById(R.id.list_category);
		AppHost.waitFor(() -> categories.getAdapter() != null);
		Backend.stop();
		// The server is already down when the category is opened, so the merchant page's first
		// load fails.
		open(categories, 1);

		final View page = AppHost.page(main, "Directory_Health & Beauty");
		// On that failure the merchant page shows its no-connection panel and hides the merchant
		// view.
		AppHost.waitFor(() -> page.findViewById(R.id.no_connection).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, page.findViewById(R.id.no_connection).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.merchant_view).getVisibility());
	}

	@Test
	public void categoriesRefreshedAfterAFailurePageOn() {
		ActionBarTabsPager main = AppHost.launch();
		// Stopped before the tab is first shown, so the category request fails and the
		// no-connection panel appears.
		Backend.stop();
		AppHost.selectTab(main, 3);
		View panel = main.findViewById(R.id.no_connection);
		AppHost.waitFor(() -> panel.getVisibility() == View.VISIBLE);

		AppHost.setUpPhone();
		// The refresh button asks for the categories again, and the full list, including the page
		// past the first, loads as in the other test.
		AppHost.click(panel.findViewById(R.id.btnRefreshConnection));
		final ListView categories = (ListView) main.findViewById(R.id.list_category);
		AppHost.waitFor(() -> categories.getAdapter() != null && categories.getAdapter().getCount() > 5);
		ListViewScroll.toEnd(categories);
		AppHost.waitFor(() -> categories.getAdapter().getCount() >= 8);
		assertEquals("Food & Beverage", ((Map<?, ?>) categories.getItemAtPosition(0)).get("CategoryName"));
		assertEquals("Services", ((Map<?, ?>) categories.getItemAtPosition(7)).get("CategoryName"));
	}
}
