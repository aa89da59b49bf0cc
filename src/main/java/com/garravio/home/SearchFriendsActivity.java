/*
 * Lets the signed-in user find people to follow, by typed name search or by matching phone
 * contacts, Facebook friends or Twitter followings against the server, and shows the matches in a
 * list where each row can be followed or unfollowed. Each source button in onClick leads through
 * one or more async tasks to SearchFriendsAsyncTask, whose result ends in displayFriendList, which
 * installs a FriendListAdapter. The shared followingList is seeded from AccountPreference and
 * topped up by a Parse query, and it decides which rows show as followed. Row taps and
 * FollowingUpdateEvent messages from EventBus change that list and then refresh the rows through
 * updateAdapter.
 */
package com.garravio.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.priveza.acaiacoffee.cache.UserFollowCacheHelper;
import com.priveza.acaiauseractivity.UserFollowHelper;
import com.priveza.acaiauseractivity.UserFollowObject;
import com.priveza.acaiauseractivity.onUserFollowObjectsDownloadCompleted;
import com.priveza.acaiauseractivity.onUserFollowSucceed;
import com.priveza.acaiauseractivity.onUserUnfollowSucceed;
import com.priveza.coffeescale.R;
import com.priveza.coffeescale.asynctask.GetTwitterFollowingListAsyncTask;
import com.priveza.coffeescale.asynctask.OnGetContactCompleted;
import com.priveza.coffeescale.asynctask.SearchFriendsAsyncTask;
import com.priveza.coffeescale.asynctask.SearchUserAsyncTask;
import com.priveza.coffeescale.asynctask.onGetTwitterFollowingListCompleted;
import com.priveza.coffeescale.asynctask.onSearchFriendCompleted;
import com.priveza.coffeescale.events.FollowingUpdateEvent;
import com.priveza.coffeescale.object.AccountPreference;
import com.priveza.coffeescale.object.ParseHandler;
import com.priveza.coffeescale.object.ProfileObject;
import com.priveza.coffeescale.object.ProfilePreference;
import com.priveza.coffeescale.utils.ApplicationUtils;
import com.priveza.coffeescale.utils.Constants;
import com.priveza.coffeescale.utils.SocialNetworkUtils;
import com.priveza.utility.GlobalSettings;
import com.garravio.profile.UserProfileActivity;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.squareup.picasso.Picasso;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnFriendsListener;
import com.sromku.simple.fb.listeners.OnNewPermissionsListener;
import com.sromku.simple.fb.utils.Utils;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.leolink.android.twitter4a.Twitter4A;

/**
 * Acts as its own query, close and click listener, so the callbacks below are wired with this in
 * onCreateOptionsMenu and initViews.
 */
public class SearchFriendsActivity extends Activity implements
SearchView.OnQueryTextListener, View.OnClickListener, android.widget.SearchView.OnCloseListener{
	private static final String TAG = SearchFriendsActivity.class.getSimpleName();
	private SearchView searchView;
	/**
	 * Last map returned by SearchUserAsyncTask; when its "err_msg" key is present, a toast is
	 * shown instead of a list.
	 */
	private HashMap<String,String> searchResult = new HashMap<String,String> ();
	private ListView lvFriend;
	private FriendListAdapter adapter;
	private AlertDialog.Builder permissionDialog;
	private ImageView btnEmail,btnFacebook,btnTwitter;
	private ProgressDialog progress;
	private AccountPreference account;
	private ProfilePreference profileSetting;
	/**
	 * Gains one entry per Facebook friends fetch: all friend ids of that fetch joined by "<br>"
	 * into a single string, which is what SearchFriendsAsyncTask receives on that path.
	 */
	private ArrayList<String> friendList = new ArrayList<String>();
	/**
	 * Ids of users this account follows, read by every row in getView to pick the follow icon;
	 * initViews replaces it from preferences, and afterwards it is only appended to or pruned.
	 */
	private ArrayList<String> followingList = new ArrayList<String>();
	/**
	 * Every Facebook friend id seen in a fetch, kept so a later Facebook tap can search with them
	 * without fetching again; repeated fetches append again, so ids can repeat.
	 */
	private ArrayList<String> fbList = new ArrayList<String>();
	private Twitter4A mTwitter4a;
	/**
	 * Filled in initViews and used as the fromUser filter of every following query.
	 */
	private String user_id = "";
	private SimpleFacebook mSimpleFacebook;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_search_friends);
		mSimpleFacebook = SimpleFacebook.getInstance();
		// Registered here and unregistered in onDestroy, so onEvent receives FollowingUpdateEvent
		// only while the activity exists.
		EventBus.getDefault().register(this);
		setActionBar();
		// Builds mTwitter4a, which the Twitter tap path calls login() on when no Twitter account
		// is stored yet.
		setUpTwitter();
		initViews();
	}
	
	public void setActionBar(){
		getActionBar().setTitle(getResources().getString(R.string.activity_search));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setIcon(R.drawable.iconempty);
		
	}
	public void initViews(){
		account = new AccountPreference(SearchFriendsActivity.this);
		profileSetting = new ProfilePreference(SearchFriendsActivity.this);
		// Starts from the saved list so rows can be marked at once; getFollowings then merges in
		// what the server reports, asynchronously.
		followingList = ParseHandler.getFollowingList(account.getFollowingList());
		user_id = account.getUserId();
		
		getFollowings(user_id);
		
		// One dialog is shared by every search path; each path shows it and its search callback
		// dismisses it.
		progress = new ProgressDialog(SearchFriendsActivity.this);
		progress.setMessage(getResources().getString(R.string.msg_loading));
		btnEmail = (ImageView) findViewById(R.id.fragment_serach_friends_btn_email);
		btnEmail.setOnClickListener(this);
		btnFacebook = (ImageView) findViewById(R.id.fragment_serach_friends_btn_fb);
		btnFacebook.setOnClickListener(this);
		btnTwitter = (ImageView) findViewById(R.id.fragment_serach_friends_btn_twitter);
		btnTwitter.setOnClickListener(this);
		
		lvFriend = (ListView) findViewById(R.id.fragment_serach_friends_listview);
	}

	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.bean_setting, menu);
		
		SearchManager manager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		searchView = (SearchView) menu.findItem(R.id.search).getActionView();
		// Binding the searchable info from this component gives the SearchView the activity's
		// search configuration, while each text change still reaches onQueryTextChange through the
		// listener set next.
		searchView.setSearchableInfo(manager.getSearchableInfo(getComponentName()));
		searchView.setOnQueryTextListener(this);
		searchView.setOnCloseListener(this);

		return super.onCreateOptionsMenu(menu);
	}
	
	
	
	/**
	 * Used when Facebook permissions are requested, either from the Facebook tap when no ids are
	 * cached or after a friends fetch fails for a login reason; on success it saves the token and
	 * fetches friends again, which lands in onFriendsListener.
	 */
	OnNewPermissionsListener onNewPermissionsListener = new OnNewPermissionsListener() {
		@Override
		public void onSuccess(String accessToken) {
			if(accessToken!=null){
				
				if(progress!=null)
				{
					profileSetting.setFacebookToken(accessToken);
					mSimpleFacebook.getFriends(onFriendsListener);
				}
			}
		}

		@Override
		public void onFail(String reason) {
		}

		@Override
		public void onException(Throwable throwable) {
		}

		@Override
		public void onThinking() {
		}

		@Override
		public void onNotAcceptingPermissions(Permission.Type type) {
			Log.w(TAG, String.format("You didn't accept %s permissions", type.name()));
		}
	};
	/**
	 * Highlights only the mail icon, then asks before reading contacts; only the Yes button goes
	 * on to getFollowerFromContact, and No closes the dialog without doing anything else.
	 */
	public void showGetEmailsPermissionDialog(){
		btnEmail.setImageResource(R.drawable.icon_search_friend_mail_active);
		btnFacebook.setImageResource(R.drawable.icon_search_friend_fb_default);
		btnTwitter.setImageResource(R.drawable.icon_search_friend_twitter_default);
		
		permissionDialog = new AlertDialog.Builder(SearchFriendsActivity.this);
		permissionDialog.setTitle(getResources().getString(R.string.title_get_email_permission));
		permissionDialog.setMessage(getResources().getString(R.string.msg_get_email_permission));
		
		permissionDialog.setPositiveButton(getResources().getString(R.string.string_yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				dialog.dismiss();
				getFollowerFromContact();
			}
		});
		permissionDialog.setNegativeButton(getResources().getString(R.string.string_no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
	
			}
		});
		permissionDialog.show();
	}
	/**
	 * Chains two tasks: GetContactAsyncTask gathers contact entries, then SearchFriendsAsyncTask
	 * sends them with the account token and "3", whereas the Facebook paths pass "2" and the
	 * Twitter paths "1". The dialog stays up until the second task reports; a null result shows
	 * the empty-list toast, while an empty list reaches displayFriendList.
	 */
	public void getFollowerFromContact(){
		progress.show();
		new GetContactAsyncTask (new OnGetContactCompleted(){
			@Override
			public void onTaskCompleted(ArrayList<String> res) {
				new SearchFriendsAsyncTask (res,new onSearchFriendCompleted(){
					@Override
					public void onTaskCompleted(List<ProfileObject> res) {
						progress.dismiss();
						if(res!=null){
							displayFriendList(res);
						}else{
							ApplicationUtils.toaster(getApplicationContext(), R.string.empty_list_msg);
						}
					}	
				}).execute(account.get("token"),"3");
			}
		},SearchFriendsActivity.this).execute();
	}
	@Override
	public boolean onClose() {
		return false;
	}
	
	@Override
	public boolean onQueryTextChange(String searchText) {
			if (TextUtils.isEmpty(searchText)) {  
			    // Only drops the text filter; the rows from the last search stay in the list.
			    lvFriend.clearTextFilter();  
			} else {
				if(ApplicationUtils.isConnectNetwork(getApplicationContext())){
					new SearchUserAsyncTask(){
						@Override
						protected void onPostExecute(HashMap<String,String> result) {
							try {
								// The result map and the friend list are read on the UI thread once
								// the task has completed, and only then is anything shown.
								searchResult = result;
								// getFriendList() here resolves to the task's own method; if
								// err_msg is set or that list is null, the err_msg value is
								// toasted.
								if(searchResult.get("err_msg")==null&&getFriendList()!=null){
									displayFriendList(getFriendList());
								}else{
									ApplicationUtils.toaster(getApplicationContext(), searchResult.get("err_msg"));
								}
							} catch (Exception e) {
								// Exceptions, such as a null result map, are only printed, so the
								// list keeps its previous rows.
								e.printStackTrace();  
							}
						}
					}.execute(account.get("token"),searchText);
				}else{
					ApplicationUtils.toaster(getApplicationContext(), R.string.no_network);
				}
			}
		
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}
	
	/**
	 * res must not be null, since size() is called on it, and the callers check for null first. An
	 * empty list gets a one-row ArrayAdapter holding the empty-list message, so the adapter field
	 * keeps whatever FriendListAdapter it held before.
	 */
	public void displayFriendList(List<ProfileObject> res){
		ApplicationUtils.logcat(TAG, "displayFriendList size "+res.size());
		if(res.size() != 0 ){
			adapter = new FriendListAdapter(getLayoutInflater(), res);
			lvFriend.setAdapter(adapter);
			
		}else{
			List<String> strList = new ArrayList<String>();
			strList.add(ApplicationUtils.getResStr(getApplicationContext(), R.string.empty_list_msg));
			final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
			        android.R.layout.simple_list_item_1, strList);
			lvFriend.setAdapter(arrayAdapter);
		}
	}
	
	
	
	/**
	 * Draws one row per ProfileObject with photo, name, about text and follow toggle; the follow
	 * state comes from followingList, not from the profile.
	 */
	class FriendListAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		private List<ProfileObject>  list ;
		public FriendListAdapter(LayoutInflater mInflater,List<ProfileObject> result){
			this.mInflater = mInflater;
			this.list = result;
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override  
		public Object getItem(int position) {return null; }
		@Override 
		public long getItemId(int position) {return position;}
		
/**
 * Holds a row's views and its follow flag; that row's click listeners capture it, so a tap flips
 * this flag rather than rereading followingList.
 */
class ViewHolder{
      CircleImageView imvHead;
      TextView tvUserName;
      TextView tvAboutUser;
      ImageView imvFollow;
      boolean follow;
}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final ViewHolder viewHolder;
			try{
				// A new row is inflated on every call and convertView is not reused, so each
				// ViewHolder belongs to exactly one row view.
				convertView = mInflater.inflate(R.layout.adapter_friend_item, null);
				viewHolder = new ViewHolder();
				viewHolder.imvHead = (CircleImageView) convertView.findViewById(R.id.adapter_friend_item_photo);
				viewHolder.tvUserName = (TextView) convertView.findViewById(R.id.adapter_frient_item_username);
				viewHolder.tvUserName.setText(list.get(position).name);
				viewHolder.tvAboutUser = (TextView) convertView.findViewById(R.id.adapter_frient_item_userabout);
				
				convertView.setTag(viewHolder);
				
				if(!list.get(position).icon.equals("")){
					Picasso.with(getApplicationContext())
							.load("http://"+list.get(position).icon)
							.config(Bitmap.Config.RGB_565)
							.placeholder(R.drawable.profile_head)
							.error(R.drawable.profile_head)
							.into(viewHolder.imvHead);
				}
				if(!list.get(position).adventurer.equals("")){
					viewHolder.tvAboutUser.setText(list.get(position).adventurer);
				}else{
					viewHolder.tvAboutUser.setText("");
				}
				
				viewHolder.imvFollow = (ImageView) convertView.findViewById(R.id.adapter_frient_item_follow);
				// Starts as not followed; the scan stops at the first id match, so with
				// followingList ["a","b"] and row id "b" the second comparison sets the flag and
				// the following icon.
				viewHolder.follow = false;
				for(int i= 0 ;i != followingList.size() ; i++){
					if(list.get(position).id.equals(followingList.get(i))){
						ApplicationUtils.logcat(TAG, "FriendListAdapter "+list.get(position).id);
						viewHolder.follow = true;
						viewHolder.imvFollow.setImageResource(R.drawable.icon_following);
						break;
					}
				}

				viewHolder.imvFollow.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					// The account whose id is Constants.priveza_id cannot be followed or unfollowed
					// from this list.
					if(!list.get(position).id.equals(Constants.priveza_id))
					{
						// Both branches change the cache, the flag and the icon before the server
						// call reports back, so the row reflects the tap at once, whatever the
						// request's outcome.
						if(viewHolder.follow)
						{
							UserFollowCacheHelper.deleteUserFollowCache(list.get(position).id);
							viewHolder.follow = false;
							viewHolder.imvFollow.setImageResource(R.drawable.icon_unfollow);
							
							// Once the unfollow reports, the account's follow objects are
							// downloaded only so that each followed name is logged; nothing here
							// is updated from them.
							new UserFollowHelper(new onUserUnfollowSucceed (){
								@Override
								public void taskCompleted(Boolean isSuccess) {
									
									new UserFollowHelper(new onUserFollowObjectsDownloadCompleted(){
										@Override
										public void taskComplete(ArrayList<UserFollowObject> results) {
											for (int i = 0; i != results.size(); i++) {
												Log.i(TAG, "following "+results.get(i).profileObject.name);
											}
										}
										
									},GlobalSettings.getAccount(getApplicationContext()).first,
											GlobalSettings.getAccount(getApplicationContext()).second).getListOfUserFollowObjectInBackground();
								}
							},GlobalSettings.getAccount(getApplicationContext()).first,
							GlobalSettings.getAccount(getApplicationContext()).second).unFollowUser(list.get(position).id);
							// remove drops only the first matching entry, so an id that was added
							// twice stays listed once.
							followingList.remove(list.get(position).id);
							
						}else{
							UserFollowCacheHelper.addUserFollowCache(list.get(position).id);
							viewHolder.follow = true;
							viewHolder.imvFollow.setImageResource(R.drawable.icon_following);
							
							new UserFollowHelper(new onUserFollowSucceed (){
								@Override
								public void taskCompleted(Boolean issuccess) {
								}
							},GlobalSettings.getAccount(getApplicationContext()).first,
							GlobalSettings.getAccount(getApplicationContext()).second).followUser(list.get(position).id);
							followingList.add((list.get(position).id));
						}
						// Runs right after the request has started, before its callback, redrawing
						// rows and re-querying the server follow list.
						updateAdapter();
					}
				}
				});

				// Opens UserProfileActivity with the id, about text, name and the row's current
				// follow flag as extras.
				viewHolder.imvHead.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
				Intent intent = new Intent(getApplicationContext(),UserProfileActivity.class);
											Bundle extras = new Bundle();
											extras.putString("id", list.get(position).id);
											extras.putString("about", list.get(position).adventurer);
											extras.putString("name", list.get(position).name);
											extras.putBoolean("follow", viewHolder.follow);
											intent.putExtras(extras);
											startActivity(intent);
									}
								});

			}catch(Exception e){e.printStackTrace();}
			// After an exception this is the row as far as it was built, or the passed convertView
			// if inflation itself failed.
			return convertView;
		}
	}
	
	/**
	 * Receives Facebook friends from getFriends, called either by the Facebook tap or by the
	 * permission listener.
	 */
	OnFriendsListener onFriendsListener = new OnFriendsListener() {
		@Override
		public void onComplete(List<Profile> response) {
			// Utils.join walks the profiles once, and the process callback both returns each id
			// for joining and appends it to fbList; for friends 11 and 22, friendList gains the
			// single entry "11<br>22" and fbList gains 11 and 22.
			friendList.add(Utils.join(response.iterator(),"<br>", new Utils.Process<Profile>() {
				@Override
				public String process(Profile profile) {
					fbList.add(profile.getId());
					return profile.getId();
				}
			}));
			// friendList builds up across fetches, so a second fetch sends both joined strings; a
			// null result only closes the dialog, with no message.
			new SearchFriendsAsyncTask (friendList,new onSearchFriendCompleted(){
				@Override
				public void onTaskCompleted(List<ProfileObject> res) {
					progress.dismiss();
					if(res!=null){
						displayFriendList(res);
					}
				}	
			}).execute(account.get("token"),"2");
		}
		
		@Override
		public void onFail(String reason) {
			Log.w(TAG, "onFriendsListener onFail()"+reason);
            // Only reasons containing "log" trigger a fresh permission request, whose success runs
            // getFriends again; other failures are only logged.
            if (reason.contains("log")) {
                // force new permissions
                Permission[] permissions = new Permission[] {
                        Permission.PUBLIC_PROFILE,
                        Permission.USER_FRIENDS };
				mSimpleFacebook.requestNewPermissions(permissions, true, onNewPermissionsListener);
            }
		}

		@Override
		public void onException(Throwable throwable) {
			Log.w(TAG, "onFriendsListener onException()"+throwable.getMessage());
		}
	};
	 
	/**
	 * Queries Parse Activity records of type follow made by userId, merges their toUser values
	 * into followingList and saves them to preferences. A failed query changes nothing, and the
	 * stored count changes only when at least one record comes back.
	 */
	public void getFollowings(String userId){
		final ArrayList<String> list = new ArrayList<String>();
		// Query the follow activities made by this user
		ParseQuery<ParseObject> query = ParseQuery.getQuery("Activity");
		query.whereEqualTo("type", "follow");
		query.whereEqualTo("fromUser",userId);
		query.findInBackground(new FindCallback<ParseObject>() {
			@Override
			public void done(List<ParseObject> mList, ParseException e) {
				// With three records the count becomes "3", even if some of them lack a toUser
				// key.
				if(e == null && mList.size() >0){
					account.setFollowing(String.valueOf(mList.size()));
					ApplicationUtils.logcat(TAG, "getFollowings() Followings "+account.getFollowing());
					
					for(int i = 0 ; i < mList.size(); i++){
						// Records without toUser are left out of both lists.
						if(mList.get(i).containsKey("toUser")){
							ApplicationUtils.logcat(TAG, "getFollowings() Followings toUser "+(mList.get(i).get("toUser")).toString());
							// Every toUser not yet in followingList is added, and each goes
							// into the local list that is stored below.
							if(!followingList.contains((mList.get(i).get("toUser")).toString())){
								followingList.add((mList.get(i).get("toUser")).toString());
							}
							list.add((mList.get(i).get("toUser")).toString());
						}
					}
				}
				// store the list only once the query has filled it
				if(e == null)
				account.setFollowingList(ParseHandler.setFollowingString(list));
			}
		});
	}
	
	@Override
	 public boolean onOptionsItemSelected(MenuItem item) {
	  // Home closes the activity, and the item is still passed on to the superclass.
	  switch (item.getItemId()) {
	  // android.R.id.home is the ActionBar home/up button
	  case android.R.id.home:
	    finish();
	    break;
	  }
	  
	  return super.onOptionsItemSelected(item);
	 }
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	/**
	 * EventBus delivers FollowingUpdateEvent here because of the registration in onCreate; true
	 * appends the id, false removes its first occurrence, then rows are redrawn and the server
	 * list re-queried.
	 */
	public void onEvent(FollowingUpdateEvent event){
		ApplicationUtils.logcat(TAG, "UpdateFollowStateEvent "+event.userid);
		ApplicationUtils.logcat(TAG, "UpdateFollowStateEvent isFollow "+event.following);
		ApplicationUtils.logcat(TAG, "UpdateFollowStateEvent Old followings "+followingList.size());
		if(event.following)
		{
			followingList.add(event.userid);
		}else{
			followingList.remove(event.userid);
			
		}
		ApplicationUtils.logcat(TAG, "UpdateFollowStateEvent new followings"+followingList.size());
		updateAdapter();
		
	}
	/**
	 * Expects adapter to have been created by displayFriendList from a non-empty result. It
	 * re-queries the server follow list, notifies the adapter so rows redraw from the current
	 * followingList, and sets it on the ListView again.
	 */
	private void updateAdapter(){
		getFollowings(user_id);
		ParseHandler.setFollowingString(followingList);
		adapter.notifyDataSetChanged();
		lvFriend.setAdapter(adapter);
	}
	@Override
	public void onDestroy(){
		try{
			EventBus.getDefault().unregister(this);	
		}catch(Exception e ){
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		// Has no effect with true; each button sets the three icons itself, after first checking
		// for a network connection.
		setButton(true);
		switch(v.getId()){
		case R.id.fragment_serach_friends_btn_fb:
			if(ApplicationUtils.isConnectNetwork(getApplicationContext())){
				btnEmail.setImageResource(R.drawable.icon_search_friend_mail_default);
				btnFacebook.setImageResource(R.drawable.icon_search_friend_fb_active);
				btnTwitter.setImageResource(R.drawable.icon_search_friend_twitter_default);
				
				// Friends are fetched directly after a Facebook login or when a Facebook id is
				// stored; otherwise ids cached in fbList are searched, and only when there are
				// none are permissions requested, provided the Facebook app is installed.
				if(account.getLoginType().equals(Constants.facebook)||profileSetting.getFacebookId()!= "" ){
					progress.show();
					mSimpleFacebook.getFriends(onFriendsListener);
				}else{
					if(fbList.size()>0){
						progress.show();
						new SearchFriendsAsyncTask (fbList,new onSearchFriendCompleted(){
							@Override
							public void onTaskCompleted(List<ProfileObject> res) {
								progress.dismiss();
								if(res!=null){
									displayFriendList(res);
								}
							}	
						}).execute(account.get("token"),"2");
					}else{
						if(SocialNetworkUtils.isFacebookInstalled(getApplicationContext())){
							progress.show();
							Permission[] permissions = new Permission[] {
	            					Permission.PUBLIC_PROFILE,
	            					Permission.USER_FRIENDS};
							// The dialog shown just before is dismissed by a later search result,
							// which the listener's success path reaches through getFriends.
							mSimpleFacebook.requestNewPermissions(permissions, true, onNewPermissionsListener);
	            			
						}else{
							ApplicationUtils.toaster(getApplicationContext(), R.string.facebook_not_install);
						}
					}
				}
			}else{
				ApplicationUtils.toaster(getApplicationContext(), getResources().getString(R.string.no_network));
			}
			break;
		case R.id.fragment_serach_friends_btn_twitter:
			if(ApplicationUtils.isConnectNetwork(getApplicationContext())){
				
				btnEmail.setImageResource(R.drawable.icon_search_friend_mail_default);
				btnFacebook.setImageResource(R.drawable.icon_search_friend_fb_default);
				btnTwitter.setImageResource(R.drawable.icon_search_friend_twitter_active);
				
				// With a Twitter login or a stored Twitter id, that id's following list is fetched
				// and searched with "1"; otherwise login() starts, and loginCallback in
				// setUpTwitter runs the same chain once the user signs in.
				if(account.getLoginType().equals(Constants.twitter)||profileSetting.getTwitterId()!= "" ){
					progress.show();
					new GetTwitterFollowingListAsyncTask (
							new onGetTwitterFollowingListCompleted(){
								@Override
										public void onTaskCompleted(ArrayList<String> response) {
										new SearchFriendsAsyncTask (response,new onSearchFriendCompleted(){
											@Override
											public void onTaskCompleted(List<ProfileObject> res) {
												progress.dismiss();
												if(res!=null){
													displayFriendList(res);
												}
											}	
										}).execute(account.getToken(),"1");
							}
					}).execute(profileSetting.getTwitterId());
				}else{
					mTwitter4a.login();
				}
			}else{
				ApplicationUtils.toaster(getApplicationContext(), getResources().getString(R.string.no_network));
			}
			break;
		case R.id.fragment_serach_friends_btn_email:
			if(ApplicationUtils.isConnectNetwork(getApplicationContext())){
				// The dialog starts the contact search only after the user agrees.
				showGetEmailsPermissionDialog();
			}else{
				ApplicationUtils.toaster(getApplicationContext(), getResources().getString(R.string.no_network));
			}
			break;
		}
		
	}

	public void setUpTwitter(){
		// Its loginCallback stores the user id and both tokens in ProfilePreference, so later
		// Twitter taps take the direct path in onClick, then runs the following-list search
		// itself.
		mTwitter4a = new Twitter4A(this,Constants.TWITTER_KEY,Constants.TWITTER_SECRET) {
			protected void loginCallback() {
				profileSetting.setTwitterId(String.valueOf(this.getUserID()));
				profileSetting.setTwitterToken(this.getToken());
				profileSetting.setTwitterSecretToken(this.getTokenSecret());
				
				progress.show();
				
				new GetTwitterFollowingListAsyncTask (
						new onGetTwitterFollowingListCompleted(){
							@Override
							public void onTaskCompleted(ArrayList<String> response) {
								new SearchFriendsAsyncTask (response,new onSearchFriendCompleted(){
									@Override
									public void onTaskCompleted(List<ProfileObject> res) {
										progress.dismiss();
										if(res!=null){
											displayFriendList(res);
										}
									}	
								}).execute(account.get("token"),"1");
					}
				}).execute(profileSetting.getTwitterId());
			}
			protected void logoutCallback() {
			}
		} ;
	}
	/**
	 * Resets all three icons and clears the list filter only when isClick is false; onClick passes
	 * true.
	 */
	private void setButton(boolean isClick){
		if(!isClick){
			btnEmail.setImageResource(R.drawable.icon_search_friend_mail_default);
			btnFacebook.setImageResource(R.drawable.icon_search_friend_fb_default);
			btnTwitter.setImageResource(R.drawable.icon_search_friend_twitter_default);
			lvFriend.clearTextFilter();  
		}
	}
}
