/*
 * Binds a list of profiles to rows showing an avatar, a name and a follow icon, and marks a row
 * followed when its userid appears in followerList. Tapping the avatar opens UserProfileActivity
 * with the row's id, about text, name and current follow state. Tapping the icon toggles it and
 * posts a FollowingUpdateEvent on the default EventBus. The adapter never changes followerList
 * itself, so a rebound row again shows the state from followerList, not the toggled one.
 */
package com.priveza.coffeescale.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.priveza.acaiaobjects.ProfileObject;
import com.priveza.coffeescale.R;
import com.priveza.coffeescale.events.FollowingUpdateEvent;
import com.priveza.coffeescale.utils.Constants;
import com.priveza.utils.PicassoHelper;
import com.garravio.profile.UserProfileActivity;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class FriendsListAdapter extends BaseAdapter{

	private List<ProfileObject> list;
	private LayoutInflater myInflater;
	private List<String> followerList;
	private EventBus bus =EventBus.getDefault();
	
	public FriendsListAdapter(LayoutInflater inf,List<ProfileObject> friendslist){
		this.myInflater=inf;
		this.list=friendslist;
		this.followerList=new ArrayList<String>();
	}
	
	/**
	 * The given list is kept by reference, so changes the caller makes to it show up on the next
	 * bind.
	 */
	public FriendsListAdapter(LayoutInflater inf,List<ProfileObject> friendslist,ArrayList<String> follower) {
		this.myInflater=inf;
		this.list=friendslist;
		this.followerList=follower;
		
	}
	@Override
	public int getCount() {
		if (list!=null)
			return list.size();
		else
			return 0;
	}
	@Override
	public ProfileObject getItem(int index) {
		if (list!=null)
			return list.get(index);
		else
			return null;
	}
	@Override
	public long getItemId(int id) {
		return id;
	}

	/**
	 * getView reads followerList; the two-argument constructor starts it empty.
	 */
	@Override
	public View getView(final int position, View view, ViewGroup viewgroup) {
		final ViewHolder holder;
		// Recycled rows reuse their ViewHolder; the listeners below are replaced on every bind so
		// they capture the current position and holder.
		if (view == null) {
			view = myInflater.inflate(R.layout.adapter_follow_item, null);
			holder = new ViewHolder();
			holder.head = (CircleImageView) view.findViewById(R.id.adapter_follow_item_photo);
			holder.name = (TextView) view.findViewById(R.id.adapter_follow_item_username);
			holder.following = (ImageView) view.findViewById(R.id.adapter_follow_item_follow);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		PicassoHelper.PicassoLoadTo(myInflater.getContext(), list.get(position).icon, R.drawable.profile_head, R.drawable.profile_head, holder.head);
		
		holder.name.setText(list.get(position).name);
		
		// A row starts as not followed; the first follower whose id matches its userid marks it followed.
		holder.follow=false;
		holder.following.setImageResource(R.drawable.icon_unfollow);
		for(int i=0;i<followerList.size();i++){
			if (list.get(position).userid.equals(followerList.get(i))){
				holder.follow=true;
				holder.following.setImageResource(R.drawable.icon_following);
				break;
			}
		}
		
		holder.head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clicked) {
				Intent intent=new Intent(myInflater.getContext(),UserProfileActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("id", list.get(position).userid);
				bundle.putString("about", list.get(position).adventurer);
				bundle.putString("name", list.get(position).name);
				// holder.follow reflects any toggle made on this row since it was bound.
				bundle.putBoolean("follow", holder.follow);
				intent.putExtras(bundle);
				myInflater.getContext().startActivity(intent);
			}
		});
		
		holder.following.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clicked) {
				// Taps on the row whose userid equals Constants.priveza_id do nothing.
				if (!list.get(position).userid.equals(Constants.priveza_id)){
					// The event's flag carries the state before the tap: true when the row was
					// followed, false when it was not.
					if(holder.follow){
						bus.post(new FollowingUpdateEvent(list.get(position).userid, true));
						holder.following.setImageResource(R.drawable.icon_unfollow);
						holder.follow=false;
					}else{
						bus.post(new FollowingUpdateEvent(list.get(position).userid, false));
						holder.following.setImageResource(R.drawable.icon_following);
						holder.follow=true;
					}
				}
			}
		});
		
		return view;
	}
	
	class ViewHolder {
		CircleImageView head;
		TextView name;
		ImageView following;
		boolean follow = false;
	}

}
