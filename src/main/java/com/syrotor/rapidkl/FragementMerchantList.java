/*
 * Shows a paged, searchable list of merchants for one business category, whose id comes from the
 * host activity's intent. Each page request is a SendJsonData task that receives this fragment as
 * its ParseJsonResult. format_url builds the request path from the task's arguments and stores
 * them for authentication, so format_url must run before authentication. parse_result merges each
 * JSON reply into merchant_info and rebuilds the list. The scroll, search, clear and refresh
 * handlers share the counter, max_index and the boolean flags to decide which page to ask for and
 * whether a reply replaces or extends the list.
 */
package com.syrotor.rapidkl;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.syrotor.rapidkl.util.ParseJsonResult;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragementMerchantList extends BaseNestedFragment implements ParseJsonResult {
    /**
     * The leading and trailing slashes matter, because format_url and authentication append the
     * page index directly after this path.
     */
    private static final String function_name = "/LoadMerchantListByCatId/";
    /**
     * This key holds the reply's response code, which parse_result compares against "00" and "01".
     */
    private static final String TAG_MerchantListResult = "get_MerchantListByBCatIdResult";
    private static final String TAG_MaxIndex = "maxIndex";
    private static final String TAG_MerchantList = "MerchantList";
    private static final String TAG_BizCatID = "business_category_id";
    /**
     * The id and name keys serve three roles: JSON field names in the reply, keys in each row map,
     * and extras of the intent built on item click.
     */
    private static final String TAG_Merchant_Id = "MerchantId";
    private static final String TAG_Merchant_Name = "MerchantName";
    /**
     * This key is not read from the reply; it is the row-map key for the address that parse_result
     * joins from the three Addr fields.
     */
    private static final String TAG_Address = "Address";
    private static final String TAG_Addr1 = "Addr1";
    private static final String TAG_Addr2 = "Addr2";
    private static final String TAG_Addr3 = "Addr3";

    /**
     * Each map holds one row under the name, id and address keys. Pages are appended to this list,
     * and it is emptied on a refresh reply or when a search is cleared.
     */
    public ArrayList<HashMap<String, String>> merchant_info = new ArrayList<>();

    private RelativeLayout merchant_no_connection;
    private RelativeLayout merchant_view;
    private ProgressBar mProgressBar;
    private TextView no_record_found;
    private ListView merchant_detail;
    private EditText search;
    private Button clearContent;
    private View mFooterView;
    /**
     * counter is the next page index the scroll listener will request; it starts at 1 because page
     * "0" is loaded on start. idx_upon_conn_lost keeps the last requested page, so a failed reply
     * can rewind to it.
     */
    private int counter = 1, idx_upon_conn_lost;
    /**
     * Both this flag and mMoreDataAvailable must be true for scrolling to fetch a page, and they
     * are set false together once the pages run out.
     */
    private boolean mIsLoading = true;
    private boolean mMoreDataAvailable = true;
    private boolean endofScroll = false;
    /**
     * Holds the arguments of the most recent format_url call, which authentication reads back.
     */
    private String[] URLS;
    /**
     * max_index is the highest page index given by the last reply. It is "0" before any reply and
     * after a search or clear, and parse_result uses that value to tell a first-load failure from
     * a mid-scroll one.
     */
    private String max_index = "0", bizcatid;
    /**
     * refresh makes the next good reply replace the list, blnSearch marks the list as search
     * results, and blnReconnect means the footer was removed after a failure and must be re-added
     * before the next page request.
     */
    private boolean refresh = false, blnSearch = false, blnReconnect = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_merchant, container, false);
        search = (EditText) v.findViewById(R.id.inputSearch);
        setSearchListener(v);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        merchant_no_connection  = (RelativeLayout) getView().findViewById(R.id.no_connection);
        merchant_no_connection.setVisibility(View.GONE);
        merchant_view = (RelativeLayout) getView().findViewById(R.id.merchant_view);
        merchant_view.setVisibility(View.GONE);

        mFooterView = LayoutInflater.from(getActivity()).inflate(R.layout.loading_progress_bar, null);
        merchant_detail = (ListView) getView().findViewById(R.id.list_merchant);
        clearContent = (Button) getView().findViewById(R.id.cancel_content);
        // The progress bar is looked up in the activity's layout, not in this fragment's view.
        mProgressBar = (ProgressBar) getActivity().findViewById(R.id.progressMerchantStatus);
        no_record_found = (TextView) getView().findViewById(R.id.no_record_found);
        mProgressBar.setVisibility(ProgressBar.VISIBLE);
        no_record_found.setVisibility(View.GONE);

        bizcatid = getActivity().getIntent().getStringExtra("business_category_id");
        clearContent.setVisibility(View.INVISIBLE);

        //Load the first page of merchants from the server
        SendJsonData loadMerchantList = new SendJsonData(this, getString(R.string.key_hmac), function_name);
        // Index "0" with no search term; format_url turns this into host +
        // "/LoadMerchantListByCatId/0/" + bizcatid + "/null/null/null".
        loadMerchantList.execute(getString(R.string.url_bis_host), max_index);

        setScrollListener();
        setOnItemClickListener();
        clearTextboxContentListner();

        // The loading footer shows while more pages may follow, and it is removed once
        // parse_result or the scroll listener finds no more.
        merchant_detail.addFooterView(mFooterView);
        ImageButton btnRefresh = (ImageButton) getView().findViewById(R.id.btnRefreshConnection);
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Setting refresh makes the reply replace the list instead of appending to it, and
                // page "0" is requested again.
                refresh = true;
                SendJsonData loadMerchantList = new SendJsonData(FragementMerchantList.this, getString(R.string.key_hmac), function_name);
                loadMerchantList.execute(getString(R.string.url_bis_host), "0");
            }
        });
    }

    private void setScrollListener() {
        merchant_detail.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}

            // The end test counts the footer as an adapter item. It holds only when the last
            // adapter position is visible and that child's bottom lies within the list's height.
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //check if the last item of the list is displayed
                if (merchant_detail.getLastVisiblePosition() == merchant_detail.getAdapter().getCount() - 1 &&
                        merchant_detail.getChildAt(merchant_detail.getChildCount() - 1).getBottom() <= merchant_detail.getHeight())
                    endofScroll = true;
                else
                    endofScroll = false;

                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (endofScroll) {
                        final String idx = Integer.toString(counter);
                        int max_idx = Integer.parseInt(max_index);

                        if (mIsLoading && mMoreDataAvailable)
                        {
                            // For example, with max_index "3" after the first page, scrolling
                            // requests pages 1, 2 and 3. counter then reaches 4, and the next
                            // end-of-scroll falls to the else branch.
                            if (counter <= max_idx)
                            {
                                // A failed page removed the footer, so it is put back before
                                // retrying.
                                if(blnReconnect) {
                                    merchant_detail.addFooterView(mFooterView);
                                    blnReconnect = false;
                                }

                                mIsLoading = true;
                                mMoreDataAvailable = true;
                                try {
                                    // The index is saved before the increment, so a failed reply
                                    // sets counter back to this same page.
                                    idx_upon_conn_lost = counter;
                                    SendJsonData loadMerchantList = new SendJsonData(FragementMerchantList.this, getString(R.string.key_hmac), function_name);
                                    // After a search, later pages are of the same search.
                                    loadMerchantList.execute(getString(R.string.url_bis_host), idx, blnSearch ? search.getText().toString() : null);
                                    // counter advances as soon as the request starts, not when its
                                    // reply arrives.
                                    counter++;
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            else
                            {
                                // With both flags false, later scrolls do nothing until a search
                                // or clear sets them true again.
                                mMoreDataAvailable = false;
                                mIsLoading = false;
                                merchant_detail.removeFooterView(mFooterView);
                            }
                        }
                    }
                }
            }
        });
    }

    private void setOnItemClickListener() {
        merchant_detail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The loading footer is no merchant.
                if (view == mFooterView) return;
                // These TextViews were filled by the SimpleAdapter from the row map, so they hold
                // the merchant's id and name.
                String merchant_id = ((TextView) view.findViewById(R.id.merchant_id)).getText().toString();
                String merchant_name = ((TextView) view.findViewById(R.id.merchant_name)).getText().toString();

                Intent data = new Intent("com.syrotor.rapidkl.MerchantListing");
                data.putExtra(TAG_Merchant_Id, merchant_id);
                data.putExtra(TAG_Merchant_Name, merchant_name);
                // The selected merchant is passed on by replacing the activity's intent, with its
                // extras under the same keys as the row map.
                getActivity().setIntent(data);

                // The detail fragment is added to the directory container and titled with the
                // merchant name read from the row.
                addNewFragmentToPage(R.id.fragment_container_directory,
                        getString(R.string.tabDirectoryListing),
                        ((TextView) view.findViewById(R.id.merchant_name)).getText().toString(), new FragmentMerchantDetail(),
                        true);
            }
        });
    }

    public void setSearchListener(View v) {
        //Text Watcher to enable and disable the cancel button which used to clear the content of search field.
        TextWatcher fieldValidatorTextWatcher = new TextWatcher() {
            public void afterTextChanged(Editable s) {}

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is shown only while the search field holds text.
                if(!search.getText().toString().equals("") && !search.getText().toString().equals(null))
                    clearContent.setVisibility(View.VISIBLE);
                else
                    clearContent.setVisibility(View.INVISIBLE);
            }
        };
        search.addTextChangedListener(fieldValidatorTextWatcher);

        /*search button used on soft pad*/
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action is handled; returning false for any other
                // action leaves it to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //load merchant list
                    max_index = "0";
                    refresh = true;
                    blnSearch = true;
                    // The search's own pages are counted from page 1.
                    counter = 1;
                    mMoreDataAvailable = true;
                    mIsLoading = true;
                    String inputValue = ((EditText)getActivity().findViewById(R.id.inputSearch)).getText().toString();
                    SendJsonData loadMerchantList = new SendJsonData(FragementMerchantList.this, getString(R.string.key_hmac), function_name);
                    // The search term goes as the third argument. A term such as "tea house"
                    // becomes "/0/<bizcatid>/null/null/tea%20house" in format_url.
                    loadMerchantList.execute(getString(R.string.url_bis_host), max_index,inputValue);
                    handled = true;
                }
                return handled;
            }
        });
    }

    private void clearTextboxContentListner()
    {
        clearContent.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Without a search the list shown is the whole category already, so only the text
                // is cleared.
                if(!blnSearch) {
                    search.setText("");
                    return;
                }
                // The paging state is reset to match a fresh category load.
                max_index = "0";
                counter = 1;
                refresh = false;
                mMoreDataAvailable = true;
                mIsLoading = true;
                search.setText("");
                // The footer may still be there from the search's own pages; it is added once.
                merchant_detail.removeFooterView(mFooterView);
                // Removing and then adding keeps the list at one footer whether or not it was
                // still attached.
                merchant_detail.addFooterView(mFooterView);

                if(blnSearch) {
                    blnSearch = false;
                    // refresh is false here, so the list is emptied before the request and the
                    // reply then fills the empty list.
                    merchant_info.clear();
                    SendJsonData loadMerchantList = new SendJsonData(FragementMerchantList.this, getString(R.string.key_hmac), function_name);
                    loadMerchantList.execute(getString(R.string.url_bis_host), max_index);
                }
            }
        });
    }

    /**
     * Builds a new SimpleAdapter over the given rows, mapping the name, id and address keys to the
     * row views. The ListView's saved state is restored around setAdapter so the scroll position
     * is kept rather than reset to the top.
     */
    private void writeLayoutListing(ArrayList<HashMap<String, String>> merchant_info)
    {
        BaseAdapter adapter = new SimpleAdapter(getActivity(), merchant_info,
                R.layout.adapter_listrow_merchant,
                new String[] {TAG_Merchant_Name,TAG_Merchant_Id,TAG_Address }, new int[]
                { R.id.merchant_name,R.id.merchant_id,R.id.merchant_addr });
        Parcelable state = merchant_detail.onSaveInstanceState();
        merchant_detail.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        merchant_detail.onRestoreInstanceState(state);
    }

    private void displayNoRecordFound()
    {
        // The list is hidden here, and the next good reply in parse_result makes it visible again.
        ListView merchant_list = (ListView) getView().findViewById(R.id.list_merchant);
        merchant_list.setVisibility(View.GONE);
        TextView no_record_found = (TextView) getView().findViewById(R.id.no_record_found);
        no_record_found.setVisibility(View.VISIBLE);
    }

    /* (non-Javadoc)
     * @see com.syrotor.rapidkl.util.ParseJsonResult#parse_result(java.lang.String)
     */
    @Override
    public void parse_result(String result) {
        // Any exception, such as malformed JSON, a missing key or a non-numeric maxIndex, is
        // printed and ends handling. The progress bar has already been hidden by then.
        try {
            mProgressBar.setVisibility(ProgressBar.GONE);
            // An empty result is handled as a connection failure in the else branch.
            if(result.length() > 0) {
                // The list is cleared only when refresh was set; refresh is then reset so later
                // pages append.
                if(refresh) merchant_info.clear();
                refresh = false;

                merchant_view.setVisibility(View.VISIBLE);
                merchant_no_connection.setVisibility(View.GONE);
                TextView no_record_found = (TextView) getView().findViewById(R.id.no_record_found);
                no_record_found.setVisibility(View.GONE);
                ListView merchant_list = (ListView) getView().findViewById(R.id.list_merchant);
                merchant_list.setVisibility(View.VISIBLE);

                JSONObject jObjResult = new JSONObject(result);
                String respCode =  jObjResult.getString(TAG_MerchantListResult);
                //set the max_idx value from the results
                max_index =  jObjResult.getString(TAG_MaxIndex);


                // "00" carries rows and "01" means no records. For any other code the views are
                // shown but the list is left unchanged.
                if(respCode.equalsIgnoreCase("00"))
                {
                    JSONArray merchantListnArray = jObjResult.getJSONArray(TAG_MerchantList);
                    for (int i = 0; i < merchantListnArray.length(); i++) {
                        JSONObject merchant = merchantListnArray.getJSONObject(i);

                        String merchant_name = merchant.getString(TAG_Merchant_Name);
                        String merchant_id = merchant.getString(TAG_Merchant_Id);
                        // The address parts are trimmed, and one trailing comma is removed from
                        // each.
                        String addr1 = merchant.getString(TAG_Addr1).trim().replaceAll(",$", "");
                        String addr2 = merchant.getString(TAG_Addr2).trim().replaceAll(",$", "");
                        String addr3 = merchant.getString(TAG_Addr3).trim().replaceAll(",$", "");
                        if(!addr2.isEmpty()) addr1 += ", ";
                        if(!addr3.isEmpty()) addr2 += ", ";
                        // For example, "Lot 5,", " Block B " and "" become "Lot 5", "Block B" and
                        // "". Only addr1 gains ", ", so the result is "Lot 5, Block B".
                        String address = addr1.concat(addr2).concat(addr3);

                        HashMap<String, String> map = new HashMap<>();
                        map.put(TAG_Merchant_Name, merchant_name);
                        map.put(TAG_Merchant_Id, merchant_id);
                        map.put(TAG_Address, address);

                        merchant_info.add(map);
                        // The adapter is rebuilt after each appended row. For an empty array it is
                        // not rebuilt at all.
                        writeLayoutListing(merchant_info);
                    }

                    // A maxIndex of zero or less means no further pages, so the loading footer is
                    // dropped.
                    if(Integer.parseInt(max_index) <=0){
                        merchant_detail.removeFooterView(mFooterView);
                    }
                }
                else if(respCode.equalsIgnoreCase("01"))
                {
                    displayNoRecordFound();
                }
            }
            else {
                //Display the layout with no connection display and the refresh button.
                if(max_index.equals("0")) {
                    merchant_view.setVisibility(View.GONE);
                    merchant_no_connection.setVisibility(View.VISIBLE);
                }
                else {
                    // A later page failed: counter rewinds to that page, and blnReconnect makes
                    // the scroll listener re-add the footer before retrying.
                    blnReconnect = true;
                    counter = idx_upon_conn_lost;
                    merchant_detail.removeFooterView(mFooterView);

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setPositiveButton("OK", null);
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.setTitle("Network Connection Error");
                    builder.setMessage("Connection to server is failed, please check the network connection and try again.");
                    builder.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* (non-Javadoc)
     * @see com.syrotor.rapidkl.util.ParseJsonResult#format_url(java.lang.String[])
     */
    @Override
    public String format_url(String... urls) {
        // urls[0] is the host, urls[1] the page index, and the optional urls[2] the search term.
        URLS = urls;
        // For example, host "H", index "2" and no term give "H/LoadMerchantListByCatId/2/" +
        // bizcatid + "/null/null/null".
        String url = String.format("%s%s",urls[0],function_name);
        url = url.concat(urls[1]+"/");

        if(urls.length >= 3 && urls[2] != null && !urls[2].isEmpty())
            url = url.concat(bizcatid+"/null/null/"+urls[2]);
        else
            url = url.concat(bizcatid+"/null/null/null");

        // Only spaces are percent-encoded; all other characters pass through unchanged.
        return url.replaceAll(" ", "%20");
    }

    /* (non-Javadoc)
     * @see com.syrotor.rapidkl.util.ParseJsonResult#authentication()
     */
    @Override
    public String authentication() {
        String sData;

        // String.format writes the null arguments as "null", so sData matches the URL path without
        // the host. A search term here keeps its raw spaces, where the URL has them replaced with
        // %20.
        if(URLS.length >= 3 && URLS[2] != null && !URLS[2].isEmpty())
            sData = String.format("%s%s/%s/%s/%s/%s", function_name,URLS[1],bizcatid,null,null,URLS[2]);
        else
            sData = String.format("%s%s/%s/%s/%s/%s", function_name,URLS[1],bizcatid,null,null,null);

        return sData;
    }
}
