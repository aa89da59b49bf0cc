/*
 * Shows the feed as a pull-to-refresh list backed by FeedListDetailAdapter, loading more rows when
 * the last one becomes visible and reloading on a pull through GetDataTask. onCreate registers
 * with EventBus, and onDestroy unregisters. onCreateView builds the list and the adapter, so it
 * must run before onPause, which stops the adapter's jobs and cancels any pending refresh. Like
 * changes arrive through onEvent and go straight to the adapter. A refresh reloads on a background
 * thread, redraws on the UI thread and then ends the pull animation; a handler timeout also ends
 * it 5000 ms after the pull.
 */
package com.garravio.home;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.priveza.coffeescale.R;
import com.priveza.coffeescale.main.MainActivity;
import com.priveza.coffeescale.network.ParseHelper;
import com.priveza.coffeescale.utils.ApplicationUtils;
import com.priveza.comments.CommentUpdateLikeEvent;
import com.priveza.feed.OnLoadingListCompleted;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

public class FeedFragment extends Fragment{
	
	public static final String TAG = "FeedFragment";
	private FeedListDetailAdapter mFeedAdapter;
    private PullToRefreshListView mPullRefreshListView;
    public static final int comment_result = 11;
    /**
     * Set in onAttach and cleared in onDetach; only the loading-complete callback and the refresh
     * timeout check it for null before use.
     */
    private Activity mActivity;  
    private ProgressBar spinner;
    ListView actualListView;
    /**
     * Holds the most recent pull's task so onPause can cancel it; stays null until the first pull.
     */
    GetDataTask getDataTask;
    Handler handler = new Handler();
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Records in a static field of MainActivity that the feed is the current screen.
		MainActivity.mCurrentFragment = MainActivity.FEED_FRAGMENT;	
		
		// A failing registration is only logged, so the fragment still runs without like updates.
		try{
			EventBus.getDefault().register(this);
		}catch(Exception e){
			ApplicationUtils.logError(TAG, e.getMessage());
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		try{
			// getActivity() is read when the thread runs, not when it starts, and this runs on
			// every resume.
			new Thread(){
				@Override
				public void run() {
					ParseHelper.init(getActivity());
				}
			}.start();
				
		}catch(Exception e){
			e.printStackTrace();
		}
		try{
			// Redraws rows whose data may have changed while the fragment was paused.
			if(mFeedAdapter!=null)
			mFeedAdapter.notifyDataSetChanged();
			// A first load cancelled by onPause starts again.
			if(mFeedAdapter!=null && mFeedAdapter.getCount()==0 && mFeedAdapter.factory==null)
			mFeedAdapter.init_data();
		}catch(Exception e){
			ApplicationUtils.logError(TAG, e.getMessage());
		}
	}
	
	/**
	 * Stops the same adapter jobs that onPause stops, for callers outside the lifecycle.
	 */
	public void cancelJobs(){
		this.mFeedAdapter.quitAllJobs();
	}
	
	@Override
	public void onPause() {
		Log.i(TAG, "Pause!");
		// Relies on onCreateView having created the adapter.
		mFeedAdapter.quitAllJobs();
		
		
		if(this.getDataTask != null) {
			// cancel(true) may interrupt the background thread, but runnables it has already
			// posted to the UI thread still run.
			this.getDataTask.cancel(true);
		}
		
		super.onPause();
	}
	
	
	
	@Override
    public void onDestroy(){
    	super.onDestroy();
    	try{
    		EventBus.getDefault().unregister(this);
    	}catch(Exception e){
    		ApplicationUtils.logError(TAG, e.getMessage());
    	}
    	
    	
    }
	
    /**
     * Handlers in this EventBus package are found by the method name onEvent; this one passes the
     * object id and its new like count to the adapter.
     */
    public void onEvent(CommentUpdateLikeEvent event){
		Log.i("", event.target_object_idString);
		mFeedAdapter.updateLike(event.target_object_idString, event.likes);
    }
	
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// Assumes the host context is an Activity; any other context throws ClassCastException.
		mActivity = (Activity) activity;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		mActivity = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_feed, container, false);

		spinner = (ProgressBar)v.findViewById(R.id.progressBar1);
		
		mPullRefreshListView = (PullToRefreshListView) v.findViewById(R.id.pull_refresh_list);
		// Each pull stamps the current date and time as the last-updated label and starts a new
		// GetDataTask.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			 
		 @Override
		 		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		     String label = DateUtils.formatDateTime(mActivity.getApplicationContext(), System.currentTimeMillis(),
		             		        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		 
		             		        // Update the LastUpdatedLabel
		     refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		 
		             		        // Do work to refresh the list here.
		     getDataTask = new GetDataTask();
		     getDataTask.execute();
		 }
		});
		
		// Asks the adapter for the next rows, then redraws the wrapper on the UI thread.
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
				mFeedAdapter.loadMore();
				mActivity.runOnUiThread(new Runnable(){
					
					@Override
					public void run() {
						mPullRefreshListView.invalidate();
					}								
				});
			}
		});
        
		// The adapter and the context menu go on the inner ListView, not on the pull-to-refresh
		// wrapper.
		actualListView = mPullRefreshListView.getRefreshableView();

		
		
        // Need to use the Actual ListView when registering for Context Menu
        registerForContextMenu(actualListView);

		// The completion callback hides the spinner only while an activity is attached and not
		// finishing, and posts the change to the UI thread.
		mFeedAdapter = new FeedListDetailAdapter(mActivity, mActivity, new OnLoadingListCompleted() {
            @Override
            public void onLoadingCompleted() {
            	if(mActivity!=null){
            		if(!mActivity.isFinishing()){
	            		mActivity.runOnUiThread(new Runnable(){
							@Override
							public void run() {
								spinner.setVisibility(View.INVISIBLE);
							}							
						});
            		}
            	}
            }
        });
		
		actualListView.setAdapter(mFeedAdapter);
		
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}


	
	/**
	 * onRefreshComplete can be reached three ways: from the timeout, from the call posted after
	 * loading, and from AsyncTask itself after doInBackground returns, unless the task was
	 * cancelled.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
        protected String[] doInBackground(Void... params) {

			try{
				Log.i(TAG,"Refreshing...");
				
				// Ends the refresh animation after a timeout even if loading hangs
				Runnable timeoutRunnable = new Runnable() {					
					@Override
					public void run() {
						try{
							if(mActivity != null) {
								mActivity.runOnUiThread(new Runnable(){
									@Override
									public void run(){
										onPostExecute(null);
									}
								});
							}
						}catch(Exception e){
							ApplicationUtils.logError(TAG, e.getMessage());
						}
					}
				};
				// The handler was created with the fragment on the main thread. A new pull removes
				// the earlier pull's timeout, so only the latest refresh is ended by its own timeout;
				// it still fires 5000 ms later even after a load that finished sooner.
				handler.removeCallbacksAndMessages(null);
				handler.postDelayed(timeoutRunnable , 5000);
				// Runs on the task's worker thread so the blocking reload does not hold up the UI
				// thread.
				mFeedAdapter.reloadDataBlocking(mActivity, 5);
				mActivity.runOnUiThread(new Runnable() {							
					@Override
					public void run() {
						Log.i(TAG,"New feed size before notify" + String.valueOf(mFeedAdapter.getCount()));				
						mFeedAdapter.notifyDataSetChanged();
						actualListView.invalidateViews();
					}
				});
				
				// Both runnables go to the UI thread queue in order, so the list is redrawn before
				// the refresh animation ends.
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onPostExecute(null);
					}
				});
				Log.i(TAG,"New feed size" + String.valueOf(mFeedAdapter.getCount()));
						
			}catch(Exception e){
				ApplicationUtils.logError(TAG, e.getMessage());
			}
			return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
        	mPullRefreshListView.onRefreshComplete();
        	
            super.onPostExecute(result);
        }
       
    }

	
}
