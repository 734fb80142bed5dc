/*
 * First step of adding an item. It lists stores fetched by GetStoresRequest through the
 * application's shared Volley queue, with a progress dialog that stays up until the response or
 * the error arrives. Tapping a store opens BrowserActivity at that store's url, and the add-url
 * view opens it with no url. The browser's result comes back through onActivityResult, which
 * passes the url to AddItemDescFragment through loadAddItemDescFragment. The skip action in the
 * action bar goes there with an empty url, and a browser that ends without RESULT_OK makes the
 * host go back.
 */
package com.evmelia.stylexstyle.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valnedor.stylexstyle.R;
import com.evmelia.stylexstyle.BrowserActivity;
import com.evmelia.stylexstyle.PostLookActivity;
import com.evmelia.stylexstyle.StyleXStyleApplication;
import com.evmelia.stylexstyle.adapter.StoreListAdapter;
import com.evmelia.stylexstyle.helpers.ProgressDialogHelper;
import com.evmelia.stylexstyle.helpers.VolleyErrorHelper;
import com.evmelia.stylexstyle.models.Item;
import com.evmelia.stylexstyle.models.Store;
import com.evmelia.stylexstyle.request.GetStoresRequest;
import com.evmelia.stylexstyle.utils.Utils;

import java.util.ArrayList;

/**
 * 
 * @file AddItemUrlFragment.java
 * 
 *       Fragment for entering the item Url, either by picking a store from the
 *       list or by opening the internal browser.
 */
public class AddItemUrlFragment extends Fragment implements View.OnClickListener {

	// to be used for activity result to get the URL
	private static final int REQUEST_CODE_GET_ITEM_URL = 0;
	/**
	 * Set in onCreateView; the listeners below use it for the adapter, error handling and
	 * navigation.
	 */
	private PostLookActivity parent;
	private ListView mStoresLv;
	/**
	 * Created in getStores, dismissed by whichever listener runs and again in onDestroy.
	 */
	private ProgressDialogHelper pd;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parent = (PostLookActivity) getActivity();
		return inflater
				.inflate(R.layout.fragment_add_item_url, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mStoresLv = (ListView) view.findViewById(R.id.lv_stores);
		// The empty view stays visible until the response sets an adapter that has rows.
		mStoresLv.setEmptyView(view.findViewById(R.id.tv_empty));
		view.findViewById(R.id.tv_add_url).setOnClickListener(this);
		mStoresLv.setOnItemClickListener(mStoreClickListener);

		// The store list is requested again each time the view is created.
		getStores();
	}

	/**
	 * Initiates a task to get the list of all shops.
	 */
	private void getStores() {
		pd = new ProgressDialogHelper(parent);
		pd.show();
		GetStoresRequest request = new GetStoresRequest(mErrorListener,
				mResponseListener);
		// Volley delivers the answer on the main thread, so the listeners may touch the ListView
		// and the dialog directly.
		StyleXStyleApplication.mRequestQueue.add(request);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_add_url:
			openInternalBrowser(null);
			break;
		}
	}

	/**
	 * Open a browser internally with the url passed.
	 * 
	 * @param url
	 */
	private void openInternalBrowser(String url) {
		Intent openBrowserIntent = new Intent(parent, BrowserActivity.class);
		openBrowserIntent.putExtra(BrowserActivity.EXTRA_URL, url);
		// Because the call starts from the fragment, the result comes back to this fragment's
		// onActivityResult with the same request code.
		startActivityForResult(openBrowserIntent, REQUEST_CODE_GET_ITEM_URL);
	}

	@Override
	public void onResume() {
		super.onResume();
		setup();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		setup();
	}

	private void setup() {
		parent.setActionBarTitle(getString(R.string.add_item_title));
		parent.showRightActionText(getString(R.string.add_item_skip_url),
				mSkipUrlListener);
		Utils.hideSoftKeyboard(parent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, such as backing out of the browser, makes the host go
		// back whatever the request code is.
		if (resultCode != Activity.RESULT_OK) {
			parent.onBackPressed();
		} else {
			switch (requestCode) {
			case REQUEST_CODE_GET_ITEM_URL:
				// The browser returns the chosen url under the same EXTRA_URL key that was used to
				// open it.
				String itemUrl = data.getStringExtra(BrowserActivity.EXTRA_URL);
				loadAddItemDescFragment(itemUrl);
				break;
			}
		}
	}

	/**
	 * Loads AddItemDesc fragment which is used to push item details like Name
	 * and Price
	 * 
	 * @param itemUrl
	 *            if the fragment is loaded after entering item url, then pass
	 *            itemUrl, else pass null.
	 */
	private void loadAddItemDescFragment(String itemUrl) {
		// The skip path passes null, so the item always gets a non-null url, which is empty when
		// no url was chosen.
		if (itemUrl == null) {
			itemUrl = "";
		}
		Item newItem = new Item();
		newItem.setItemUrl(itemUrl);
		parent.loadFragment(AddItemDescFragment.newInstance(newItem));
	}

	private View.OnClickListener mSkipUrlListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			loadAddItemDescFragment(null);
		}
	};

	private AdapterView.OnItemClickListener mStoreClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The Store comes from the row view's tag, not from the position, so StoreListAdapter
			// must tag every row with its Store.
			Store store = (Store) view.getTag();
			openInternalBrowser(store.getUrl());
		}
	};

	private Response.Listener<ArrayList<Store>> mResponseListener = new Response.Listener<ArrayList<Store>>() {

		@Override
		public void onResponse(ArrayList<Store> stores) {
			// A new adapter is built for each response, holding the returned stores.
			mStoresLv
					.setAdapter(new StoreListAdapter(parent, stores));
			pd.dismiss();
		}
	};

	private Response.ErrorListener mErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			// The error is reported through the activity's fragment manager before the dialog is
			// dismissed.
			VolleyErrorHelper.handleError(error,
					parent.getFragmentManager());
			pd.dismiss();
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// pd is null if getStores never ran; dismissing it here keeps the dialog from outliving
		// the fragment while a request is still pending.
		if (pd != null) {
			pd.dismiss();
		}
	}
}
