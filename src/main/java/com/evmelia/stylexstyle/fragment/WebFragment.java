/*
 * Shows an item's shop page in a WebView inside a fragment. The page is loaded once when the view
 * is created. Each time the fragment becomes visible, setup puts back the item's name as the title
 * and the Share text action, and turns off the sliding menu. Share opens a ShareDialogFragment
 * carrying the item's URL.
 */
package com.evmelia.stylexstyle.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valnedor.stylexstyle.R;
import com.evmelia.stylexstyle.BaseCustomActionbarActivity;
import com.evmelia.stylexstyle.models.Item;

/**
 * The shop page of an item, titled with the item's name. Share offers the item's URL (type 301).
 */
public class WebFragment extends Fragment {

	BaseCustomActionbarActivity parent;
	WebView wvItem;
	/**
	 * Set only by getInstance. onViewCreated and setup both read it, so an instance made any other
	 * way has no item to show.
	 */
	Item item;

	/**
	 * The page is the same whether the item was opened from the first-run overlay
	 * (fromOnboarding) or not, and whoever posted it (itemUserId), so only the item is kept.
	 */
	public static WebFragment getInstance(Item item, boolean fromOnboarding, int itemUserId) {
		WebFragment result = new WebFragment();
		result.item = item;
		return result;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		parent = (BaseCustomActionbarActivity) getActivity();
		return inflater.inflate(R.layout.fragment_web, container, false);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		wvItem = (WebView) view.findViewById(R.id.wvItem);
		// Scripts are enabled so shop pages that build their content with JavaScript still render.
		wvItem.getSettings().setJavaScriptEnabled(true);
		// Links open inside this page instead of an outside browser.
		wvItem.setWebViewClient(new WebViewClient());
		// The page loads here and not in setup, so hiding and showing the fragment again keeps the
		// page where it was.
		wvItem.loadUrl(item.getItemUrl());
	}

	@Override
	public void onResume() {
		super.onResume();
		// A hidden fragment is resumed too; it sets up the shared action bar only once shown.
		if (!isHidden()) {
			setup();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			setup();
		}
	}

	/**
	 * Runs on every show because the action bar is shared with other fragments, which set their
	 * own title and right action in turn.
	 */
	private void setup() {
		parent.setActionBarTitle(item.getName());
		parent.showRightActionText(parent.getString(R.string.web_share), mShareClickListener);
		parent.disableSlidingMenu();
	}

	private View.OnClickListener mShareClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// No second value is passed; the item's URL is the only content handed to the share
			// dialog.
			ShareDialogFragment shareDialog = ShareDialogFragment.getInstance(301, null, item.getItemUrl());
			shareDialog.show(parent.getFragmentManager(), "fb-share-dialog");
		}
	};
}
