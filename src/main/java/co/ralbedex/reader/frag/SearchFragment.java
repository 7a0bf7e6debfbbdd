/*
 * Runs a search for a query string passed in the fragment's arguments and shows matching series in
 * a vertical list and matching issues in a horizontal row that snaps to the start edge. onCreate
 * reads the query, and onViewCreated depends on it for the request parameter, the cache name and
 * the result titles. Results come from a cache named after the query's hash, or from the server's
 * "search" JSON-RPC method. Both paths end in fillData, which fills the two adapters or shows a
 * no-result message for each list and closes the wait dialog.
 */
package co.ralbedex.reader.frag;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import co.ralbedex.reader.ConstantsStore;
import co.ralbedex.reader.R;
import co.ralbedex.reader.ui.adapters.ComicDetailItemDecorator;
import co.ralbedex.reader.ui.adapters.ComicDetailItemDecoratorHorizontal;
import co.ralbedex.reader.ui.adapters.DetailComicAdapter;
import co.ralbedex.reader.ui.adapters.GravitySnapHelper;
import co.ralbedex.reader.ui.utils.StoreTemplateUtils;
import co.ralbedex.sdk.store.models.Comic;
import co.ralbedex.sdk.store.models.SearchResult;
import co.ralbedex.sdk.store.models.comic.IssueNumberComparator;
import co.ralbedex.sdk.store.models.search.JsonSearchResultParser;
import co.ralbedex.sdk.store.ws.CacheJsonDao;
import co.ralbedex.sdk.store.ws.WebServiceRemoteURL;
import co.ralbedex.sdk.store.ws.parse.remote.JsonRpcClient;

import com.cylenix.net.utils.ConnectivityInfo;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SearchFragment extends AbstractStoreFragment {


    public static final String TAG = "tag_global_search_fragment";

    private TextView seriesTitle;
    private TextView issuesTitle;


    private DetailComicAdapter seriesAdapter;
    private DetailComicAdapter issuesAdapter;
    private TextView issuesMsg;
    private TextView seriesMsg;
    /**
     * Read from the arguments in onCreate; onViewCreated calls hashCode on it and fillData puts it
     * into both section titles.
     */
    private String queryString;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments() != null){
            queryString = getArguments().getString(ConstantsStore.intentKeys.SEARCH_QUERY_STRING);
            // The screen title becomes the query itself, so a search for "batman" is titled
            // batman.
            getActivity().setTitle(queryString);

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_result_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Flag 0 hides the soft keyboard left open from typing the query, with no extra
        // conditions.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        seriesTitle = view.findViewById(R.id.search_series_title);
        issuesTitle = view.findViewById(R.id.search_issues_title);
        seriesMsg = view.findViewById(R.id.search_series_negative_result);
        issuesMsg = view.findViewById(R.id.search_issues_negative_result);

        RecyclerView searchSeries = view.findViewById(R.id.search_series_results);
        RecyclerView searchIssues = view.findViewById(R.id.search_issues_results);

        // Only the issues row snaps; the vertical series list scrolls freely.
        SnapHelper snapHelper = new GravitySnapHelper(Gravity.START);
        snapHelper.attachToRecyclerView(searchIssues);

        searchSeries.setLayoutManager(new LinearLayoutManager(getActivity()));
        searchIssues.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        searchSeries.addItemDecoration(new ComicDetailItemDecorator(getActivity()));
        searchIssues.addItemDecoration(new ComicDetailItemDecoratorHorizontal(getActivity()));

        // The series list uses the adapter type with descriptions and the issues row the type with
        // buttons, matching its horizontal layout.
        seriesAdapter = new DetailComicAdapter(DetailComicAdapter.TYPE_WITH_DESCRIPTION, getStoreActivity());
        issuesAdapter = new DetailComicAdapter(DetailComicAdapter.TYPE_WITH_BUTTONS, getStoreActivity());

        searchSeries.setAdapter(seriesAdapter);
        searchIssues.setAdapter(issuesAdapter);

        // Closes the wait dialog before showing the error page, the same order the bad-response
        // listener uses.
        final CacheJsonDao.OnExceptionListener webServiceRequestExceptionListener = new CacheJsonDao.OnExceptionListener() {
            @Override
            public void onExceptionOccurred(JsonRpcClient jsonRpcClient, Exception e) {
                getStoreActivity().closeDialog();
                StoreTemplateUtils.showGeneralErrorPage(getActivity(), TAG, e, null);
            }
        };

        final CacheJsonDao.OnBadResponseListener onBadResponseListener = new CacheJsonDao.OnBadResponseListener() {
            @Override
            public void onBadResponseReceived(JSONRPC2Response jsonrpc2Response) {
                getStoreActivity().closeDialog();
                // A fixed message is shown; the response's own error content is not passed on.
                StoreTemplateUtils.showGeneralErrorPage(getActivity(), TAG, null, "BadResponse Received ");
            }
        };


        String webserviceURL = WebServiceRemoteURL.getPublicURL();
        String method = "search";
        JsonRpcClient searchJsonRpcClient = new JsonRpcClient(webserviceURL, method);

        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("query", queryString);
        searchJsonRpcClient.setRequestParams(requestParams);

        JsonSearchResultParser jsonSearchResultParser = new JsonSearchResultParser();
        // Each query gets its own cache name, and the same query maps to the same name again: for
        // "ab", hashCode is 97*31+98 = 3105, giving "search3105.cser". A negative hash keeps its
        // minus sign in the name.
        String searchCacheId = "search" + queryString.hashCode() + ".cser";

        final CacheJsonDao<SearchResult> searchCacheJsonDao = new CacheJsonDao<>(getActivity(), searchJsonRpcClient, jsonSearchResultParser, searchCacheId);

        searchCacheJsonDao.setOnRemoteDataReceivedListener(new CacheJsonDao.OnRemoteDataReceivedListener<SearchResult>() {
            @Override
            public void onDataReceived(SearchResult result) {

                // A null result leaves both lists and messages untouched, and only closes the wait
                // dialog.
                if (result != null) {
                    ArrayList<Comic> issues = result.getIssues();
                    ArrayList<Comic> series = result.getSeries();
                    // Only issues are sorted, by issue number; series keep the server's order, and
                    // the cached path below shows issues unsorted.
                    if(issues != null)Collections.sort(issues, new IssueNumberComparator());
                    fillData(series, issues);
                } else {
                    getStoreActivity().closeDialog();
                }

            }
        });


        searchCacheJsonDao.setOnBadResponseListener(onBadResponseListener);
        searchCacheJsonDao.setOnExceptionListener(webServiceRequestExceptionListener);

        boolean connected = ConnectivityInfo.isConnectionAvailable(getActivity());
        // A connection is required even when a cached result exists; offline, the no-connection
        // page is shown instead of the cache.
        if (connected) {

            // Shown before the cache is read, so fillData or one of the listeners must close it on
            // every path.
            getStoreActivity().showWaitDialog();
            if (searchCacheJsonDao.existsCache()) {

                SearchResult searchResult = searchCacheJsonDao.getCacheData();
                if(searchResult != null){
                    ArrayList<Comic> issues = searchResult.getIssues();
                    ArrayList<Comic> series = searchResult.getSeries();
                    fillData(series, issues);
                } else {
                    // An unreadable cache is asked of the server again.
                    searchCacheJsonDao.loadRemoteData();
                }

            } else {
                searchCacheJsonDao.loadRemoteData();
            }

        } else {
            StoreTemplateUtils.showNoConnectionErrorPage(getActivity(), TAG);

        }
    }

    /**
     * Titles are rewritten on each call. A null or empty list keeps that adapter's existing items
     * and reveals the no-result message, and nothing here hides that message again.
     */
    private void fillData(final ArrayList<Comic> series, final ArrayList<Comic> issues){

        // For the query batman the series title reads SERIES MATCHING "batman".
        String getResultSeries = "SERIES MATCHING \"" + queryString + "\"";
        String getResultIssues = "ISSUES MATCHING \"" + queryString + "\"";

        seriesTitle.setText(getResultSeries);
        issuesTitle.setText(getResultIssues);


        if (series != null && series.size() > 0) {
            seriesAdapter.setComics(series);
            seriesAdapter.notifyDataSetChanged();
        }else{
            seriesMsg.setVisibility(View.VISIBLE);
        }

        if (issues != null && issues.size() > 0) {
            issuesAdapter.setComics(issues);
            issuesAdapter.notifyDataSetChanged();

        }else{
            issuesMsg.setVisibility(View.VISIBLE);
        }

        // The single place where a successful result, from the cache or from the server, closes
        // the wait dialog.
        getStoreActivity().closeDialog();
    }

}
