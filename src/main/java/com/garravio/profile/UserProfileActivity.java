/*
 * Shows another user's profile and lets the viewer follow or unfollow them. The screen first fills
 * from the intent extras, then overwrites those fields with a profile fetched in the background.
 * The follow state starts from the locally stored following list. Each tap flips it and changes
 * the icon before the network request is sent. When the screen is left by the up button or back,
 * the final state is posted on the event bus so other screens can update.
 */
package com.garravio.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.priveza.acaiaobjects.ProfileObject;
import com.priveza.acaiauseractivity.UserFollowHelper;
import com.priveza.acaiauseractivity.UserFollowObject;
import com.priveza.acaiauseractivity.onUserFollowObjectsDownloadCompleted;
import com.priveza.acaiauseractivity.onUserFollowSucceed;
import com.priveza.acaiauseractivity.onUserUnfollowSucceed;
import com.priveza.asynctasks.GetProfileAsync;
import com.priveza.asynctasks.onGetProfileCompleted;
import com.priveza.coffeescale.R;
import com.priveza.coffeescale.asynctask.ProfileDownLoadAsyncTask;
import com.priveza.coffeescale.asynctask.onProfileDownLoadCompleted;
import com.priveza.coffeescale.events.FollowingUpdateEvent;
import com.priveza.coffeescale.object.AccountPreference;
import com.priveza.coffeescale.object.ParseHandler;
import com.priveza.coffeescale.utils.ApplicationUtils;
import com.priveza.coffeescale.utils.Constants;
import com.priveza.utility.GlobalSettings;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class UserProfileActivity extends Activity{
	private static final String TAG = UserProfileActivity.class.getSimpleName();
	/**
	 * Intent extra keys that callers use to pass the shown user's id, name, location and about
	 * text; each key is read only if present.
	 */
	public static final String ID = "id";
	public static final String NAME = "name";
	public static final String LOCATION = "location";
	public static final String ABOUT = "about";

	/**
	 * Empty defaults mean a missing extra shows blank text. user_url is never assigned here, so
	 * the website field starts blank until the fetched profile fills it.
	 */
	private String user_id  = "";
	private String user_name = "";
	private String user_location = "";
	private String user_url = "";
	private String user_about = "";
	/**
	 * Whether the viewer follows this user. It is set in initViews, toggled by the follow icon and
	 * reported on exit through FollowingUpdateEvent.
	 */
	private boolean isFollow = false;

	private CircleImageView imvHead;
	private EditText userName;
	private EditText location;
	private LinearLayout rl_website;
	private EditText website;
	private EditText aboutMe;
	private ProfileObject profile;
	private AccountPreference account;
	private ImageView imvFollow;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		// getExtras is null when the activity was started without extras; every field then keeps
		// its empty default.
		if(getIntent().getExtras() != null) {
			if(getIntent().getExtras().containsKey(ID))
				user_id = getIntent().getExtras().getString(ID);
			if(getIntent().getExtras().containsKey(NAME))
				user_name = getIntent().getExtras().getString(NAME);
			if(getIntent().getExtras().containsKey(LOCATION))
				user_location = getIntent().getExtras().getString(LOCATION);
			if(getIntent().getExtras().containsKey(ABOUT))
				user_about = getIntent().getExtras().getString(ABOUT);
		}
		// setupActionBar needs user_name, so the extras must be read first. initViews needs the
		// layout set above before findViewById can return views.
		setupActionBar();
		initViews();
	}

	private void setupActionBar() {
		getActionBar().setTitle(user_name);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setIcon(R.drawable.iconempty);
		invalidateOptionsMenu();
	}

	@SuppressWarnings("unchecked")
	private void initViews() {
		account = new AccountPreference(this);
		imvHead = (CircleImageView)findViewById(R.id.activity_setting_profile_head);
		userName = (EditText)findViewById(R.id.activity_setting_profile_tv_username);
		userName.setText(user_name);
		location = (EditText)findViewById(R.id.activity_setting_profile_tv_location);
		location.setText(user_location);
		rl_website =(LinearLayout)findViewById(R.id.activity_setting_profile_rl_website);
		website = (EditText)findViewById(R.id.activity_setting_profile_tv_website);
		website.setText(user_url);
		aboutMe = (EditText)findViewById(R.id.activity_setting_profile_tv_aboutme);
		aboutMe.setText(user_about);
		imvFollow = (ImageView)findViewById(R.id.activity_feed_profile_follow);
		imvFollow.setVisibility(View.VISIBLE);
		// The stored following list is parsed into user ids and scanned linearly for the shown id.
		ArrayList<String> list = ParseHandler.getFollowingList(account.getFollowingList());
		// On the viewer's own profile the follow icon is hidden and isFollow stays false, so the
		// exit event reports false.
		if(!user_id.equals(account.getUserId())){
			for(int i=0;i<list.size();i++){
				if(user_id.equals(list.get(i))){
					isFollow = true;
					break;
				}
			}
			if(isFollow)
				imvFollow.setImageResource(R.drawable.icon_following);
			else
				imvFollow.setImageResource(R.drawable.icon_unfollow);
		}else{
			imvFollow.setVisibility(View.GONE);
		}

		imvFollow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag and icon change before the request is made. The follow and unfollow
				// callbacks only log, so nothing here resets them from the request's result.
				if(isFollow){
					try{
						// the official priveza account cannot be unfollowed
						if(!user_id.equals(Constants.priveza_id)) {
							isFollow = false;
							imvFollow.setImageResource(R.drawable.icon_unfollow);
							setUnfollowUser(user_id);
						}
					}catch (Exception e){
						e.printStackTrace();
					}

				}
				else{
					try{
							isFollow = true;
							imvFollow.setImageResource(R.drawable.icon_following);
							setFollowUser(user_id);
					}catch (Exception e){
						e.printStackTrace();
					}

				}
			}
		});

		// The fetch runs only with a network connection. Otherwise a toast is shown and the intent
		// values stay on screen.
		if(ApplicationUtils.isConnectNetwork(getApplicationContext())){
			// The task gets the user id and the stored token. A null result is treated as a failed
			// load and only produces a toast.
			new GetProfileAsync(new onGetProfileCompleted() {
				@Override
				public void onTaskCompleted(ProfileObject profileObject) {
					profile = profileObject;
					if(profile!=null)
						refreshProfile(profile);
					else
						ApplicationUtils.toaster(getApplicationContext(),getResources().getString(R.string.lodaing_data_failed));

				}
			}).execute(new String[]{user_id,account.get("token")});
		}

		else
			ApplicationUtils.toaster(getApplicationContext(), getResources().getString(R.string.no_network));
	}


	/**
	 * The avatar is downloaded only when the icon string is non-empty. The text fields are
	 * replaced with fetched values, with the about field taking the profile's adventurer value.
	 * The website click listeners are attached only here, so before a successful fetch tapping the
	 * website does nothing.
	 */
	private void refreshProfile(ProfileObject profile) {
		if(!profile.icon.equals("")) {
			new ProfileDownLoadAsyncTask(new onProfileDownLoadCompleted() {
				@Override
				public void onTaskCompleted(Bitmap mbitmap) {
					imvHead.setImageBitmap(mbitmap);
				}
			}).execute(new String[]{profile.icon});
		}
		location.setText(profile.location);
		website.setText(profile.website);
		aboutMe.setText(profile.adventurer);

		rl_website.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openBrowser();
			}
		});
		website.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openBrowser();
			}
		});
	}

	public void openBrowser() {
		String url = website.getText().toString();
		if(!url.isEmpty())
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url.startsWith("http://") || url.startsWith("https://") ? url : "https://" + url)));
	}

	/**
	 * The helper is built with the pair from GlobalSettings.getAccount, read once per argument.
	 * Its callback only writes the result to the log.
	 */
	private void setFollowUser(String followUserId) {
		UserFollowHelper mUserFollowHelper = new UserFollowHelper(new onUserFollowSucceed() {
			@Override
			public void taskCompleted(Boolean result) {
				ApplicationUtils.logcat(TAG, "unfollow " + result);
			}
		}, GlobalSettings.getAccount(getApplicationContext()).first,
				GlobalSettings.getAccount(getApplicationContext()).second);
		mUserFollowHelper.followUser(followUserId);
	}

	/**
	 * After the unfollow call reports back, whatever the result value, a second helper downloads
	 * the follow list and logs each followed name.
	 */
	private void setUnfollowUser(String followUserId) {
		UserFollowHelper mUserFollowHelper = new UserFollowHelper(new onUserUnfollowSucceed() {
			@Override
			public void taskCompleted(Boolean result) {
				new UserFollowHelper(new onUserFollowObjectsDownloadCompleted() {
					@Override
					public void taskComplete(ArrayList<UserFollowObject> mList) {
						for(int i =0; i!= mList.size(); i++) {
							ApplicationUtils.logcat(TAG, "following " + mList.get(i).profileObject.name);
						}
					}
				}, GlobalSettings.getAccount(getApplicationContext()).first,
						GlobalSettings.getAccount(getApplicationContext()).second).getListOfUserFollowObjectInBackground();
			}
		}, GlobalSettings.getAccount(getApplicationContext()).first,
				GlobalSettings.getAccount(getApplicationContext()).second);
		mUserFollowHelper.unFollowUser(followUserId);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// The event is posted before finish so subscribers receive the final follow state
				// for this user id.
				EventBus.getDefault().post(new FollowingUpdateEvent(user_id, isFollow));
				this.finish();
				break;
		}
		// Runs for every item, including after finish has been requested for home.
		invalidateOptionsMenu();
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Mirrors the up button. super.onBackPressed is not called; finish closes the screen after
		// the event is posted.
		EventBus.getDefault().post(new FollowingUpdateEvent(user_id, isFollow));
		this.finish();
	}
}
