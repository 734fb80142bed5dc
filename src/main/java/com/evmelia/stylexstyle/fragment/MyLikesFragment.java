/*
 * Shows the posts the user liked in a grid, fetched through the shared Volley request queue.
 * onResume and onHiddenChanged with hidden false both call setup, which sets the action bar title,
 * enables the sliding menu and requests the list again. The views must already be bound by
 * onCreateView, since the listeners write to them. Each response builds a new adapter and shows
 * either the grid or the no-results text. Both listeners dismiss the progress dialog held in pd,
 * and onDestroy dismisses it too.
 */
package com.evmelia.stylexstyle.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valnedor.stylexstyle.R;
import com.evmelia.stylexstyle.BaseActivity;
import com.evmelia.stylexstyle.StyleXStyleApplication;
import com.evmelia.stylexstyle.adapter.PictureOfPostAdapter;
import com.evmelia.stylexstyle.helpers.AdmsTrackingHelper;
import com.evmelia.stylexstyle.helpers.ProgressDialogHelper;
import com.evmelia.stylexstyle.helpers.VolleyErrorHelper;
import com.evmelia.stylexstyle.models.Post;
import com.evmelia.stylexstyle.request.GetMyLikesRequest;
import com.evmelia.stylexstyle.utils.AdmsConstants;

import java.util.ArrayList;

public class MyLikesFragment extends Fragment {
	BaseActivity parentActivity;
	PictureOfPostAdapter adapter;
	GridView gvPhoto;
	TextView tvNoResult;
	ProgressDialogHelper pd;
	 @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 
		 // Tracked once per view creation, not on each setup, so showing the fragment again
		 // records no new screen view.
		 AdmsTrackingHelper.track(AdmsConstants.LooksILike.HOME);
		  // The host must be a BaseActivity, or this cast throws ClassCastException.
		  parentActivity = (BaseActivity) getActivity();
		  View fragmentView = inflater.inflate(R.layout.fragment_my_likes, container, false);
		  initUIComponents(fragmentView);
		  return fragmentView;
	 }
	 @Override
	    public void onHiddenChanged(boolean hidden) {
	        super.onHiddenChanged(hidden);

	        if (!hidden) {
	            setup();
	        }
	    }
	 /**
	  * Runs on every resume and every time the fragment is shown again, so the list is fetched
	  * anew each time.
	  */
	 public void setup () {
		 parentActivity.setActionBarTitle(parentActivity.getString(R.string.my_likes));
		 parentActivity.enableSlidingMenu();
		 getMyLikes();
	 }
	 private void initUIComponents(View view) {
		  gvPhoto = (GridView) view.findViewById(R.id.gridView);
		  tvNoResult = (TextView) view.findViewById(R.id.tvNoResults);
	 }
	 @Override
	 public void onResume() {
	  super.onResume();
	  setup();
	 }
	 
	 /**
	  * Each call dismisses the dialog of an earlier call, creates a new one and stores it in pd.
	  * The response or error listener dismisses whatever pd holds when it runs.
	  */
	 private void getMyLikes() {
		  if (pd != null) {
			  pd.dismiss();
		  }
		  pd = new ProgressDialogHelper(parentActivity);
		  pd.show();
		  GetMyLikesRequest request = new GetMyLikesRequest(mResponseListener, mErrorListener);
		  StyleXStyleApplication.mRequestQueue.add(request);
	 } 
	 Response.Listener<ArrayList<Post>> mResponseListener = new Response.Listener<ArrayList<Post>>() {
		  @Override
		  public void onResponse(ArrayList<Post> posts) {

		   // The adapter is replaced before the empty check, so the grid never keeps posts from an
		   // earlier response.
		   adapter = new PictureOfPostAdapter(parentActivity, posts);

		   gvPhoto.setAdapter(adapter);

		   // A null list and an empty one both show the no-results text.
		   if (posts == null || posts.size() == 0) {
		    gvPhoto.setVisibility(View.GONE);
		    tvNoResult.setVisibility(View.VISIBLE);
		   } else {
		    gvPhoto.setVisibility(View.VISIBLE);
		    tvNoResult.setVisibility(View.GONE);
		   }
		   pd.dismiss();
		  }
	 };
	 Response.ErrorListener mErrorListener = new Response.ErrorListener() {
		  @Override
		  public void onErrorResponse(VolleyError error) {
		pd.dismiss();
		VolleyErrorHelper.handleError(error, parentActivity.getFragmentManager());

	 }
	 };
	 @Override
	 public void onDestroy() {
	  super.onDestroy();

	  // pd is null here only if getMyLikes never ran.
	  if (pd != null) {
	   pd.dismiss();
	  }
	 }
}
