/*
 * Hosts a four-page pager that the bottom tab bar drives, with each tab's button and surrounding
 * container both calling changeFragment. changeFragment highlights the tab, sets the action bar
 * title and moves the pager without animation. The starting page comes from the constructor (the
 * feed by default) and is applied at the end of initViews, after the pager has its adapter. The
 * static CONTENT array, filled in onCreate, fixes the page count and titles, and positions 0 to 3
 * map to the feed, discovery, add and profile fragments. Choosing discovery also posts
 * TriggerDiscovery events for subscribers.
 */
package com.garravio.home;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.priveza.acaiacoffee.discovery.TriggerDiscovery;
import com.priveza.coffeescale.R;
import com.priveza.coffeescale.utils.ApplicationUtils;

import de.greenrobot.event.EventBus;

public class HomeFragment extends Fragment {
	/**
	 * With no argument the home screen opens on the feed page.
	 */
	public HomeFragment(){
		super();
		this.mStartingFragment = HomeFragment.FEED_FRAGMENT_ID;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// Filled before onCreateView builds the adapter; its length of 4 is the page count, and
		// its entries double as page titles.
		CONTENT = new String[] {"1","2","3","4"};
	}
	
	/**
	 * The start ID is applied later by changeFragment, so IDs without a case there, such as
	 * BEAN_CARD_FRAGMENT_ID, select no tab and leave the pager on position 0.
	 */
	public HomeFragment(int startingFrag) {
		super();
		this.mStartingFragment = startingFrag;
	}
	
	/**
	 * The initializer runs before the constructor body, so each constructor's assignment wins.
	 */
	private int mStartingFragment = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_home, container, false);		
		
		// A FragmentStatePagerAdapter may destroy pages outside the kept range and keep only their
		// saved state.
		adapter = new PrivezaProfileFragmentAdapter(getFragmentManager());		
		pager = (HomeViewPager) v.findViewById(R.id.fragment_home_profile_pager);		
		pager.setPagingEnabled(false);
		// One page is kept on each side of the current one; for example, on position 0 only pages
		// 0 and 1 exist, and the profile page is built when it is chosen.
		pager.setOffscreenPageLimit(1);
		pager.setAdapter(adapter);
		
		
		// Must follow setAdapter, because initViews ends by calling changeFragment, which moves
		// the pager.
		initViews(v);
		return v;
	}
	
	class PrivezaProfileFragmentAdapter extends FragmentStatePagerAdapter{
		
		public PrivezaProfileFragmentAdapter(FragmentManager fm) {
			super(fm);			
		}

		@Override
		public Fragment getItem(int position) {
			// Positions 0 to 3 match the *_FRAGMENT_ID constants; the default case is reached only
			// if CONTENT has more than four entries.
			switch(position){
				case FEED_FRAGMENT_ID:
					return new FeedFragment();
				case DISCOVERY_FRAGMENT_ID:
					return new DiscoveryFragment();
				case ADD_FRAGMENT_ID:
					return new AddFragment();
				case PROFILE_FRAGMENT_ID:
					// The profile page receives the start ID, so a start of
					// PROFILE_BEANSTASH_FRAGMENT_ID can be handled there.
					return new ProfileFragment(mStartingFragment);				
				default:
					return TestFragment.newInstance(CONTENT[position % CONTENT.length]);
			}
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside CONTENT for any position.
			return CONTENT[position % CONTENT.length];
		}
		
		@Override
		public int getCount() {
			return CONTENT.length;
		}	
		
	}

	/**
	 * Static, so every HomeFragment shares it; it stays empty, and getCount returns 0, until some
	 * instance's onCreate runs.
	 */
	private static String[] CONTENT = new String[0];
	
	private HomeViewPager pager;
	private FragmentStatePagerAdapter adapter;
	private Button feed_tab,discovery_tab,add_tab,profile_tab;
	private TextView feed_tab_text,discovery_text,add_text,profile_text;
	
	/**
	 * IDs 0 to 3 are also pager positions; ID 4 shares position 3 with the profile page.
	 */
	public static final int FEED_FRAGMENT_ID = 0;
	public static final int DISCOVERY_FRAGMENT_ID = 1;
	public static final int ADD_FRAGMENT_ID = 2;
	public static final int PROFILE_FRAGMENT_ID = 3;
	public static final int PROFILE_BEANSTASH_FRAGMENT_ID = 4; 
	
	public static final int BEAN_CARD_FRAGMENT_ID = 5; 
	
	
	
	public static final String FEED_FRAGMENT_NAME = "Feed";
	public static final String DISCOVERY_FRAGMENT_NAME = "Discovery";
	public static final String ADD_FRAGMENT_NAME = "Add";
	public static final String PROFILE_FRAGMENT_NAME = "Profile";
	
	
	public static final String BEAN_CARD_NAME = "BeanCard";
	

	
	private RelativeLayout feed_container,discovery_container,add_container, profile_container ;
	
	/**
	 * Button and container share each tab's handler so the whole tab area responds to a tap. Each
	 * handler sets the icons again after changeFragment, which already does so.
	 */
	private void initViews(View v){
		
		feed_tab_text = (TextView) v.findViewById(R.id.tab_feed_text);
		discovery_text = (TextView) v.findViewById(R.id.tab_discovery_text);
		add_text = (TextView) v.findViewById(R.id.tab_add_text);
		profile_text = (TextView) v.findViewById(R.id.tab_profile_text);
		
		feed_container = (RelativeLayout) v.findViewById(R.id.feed_container);
		
		feed_tab = (Button) v.findViewById(R.id.home_feed_tab);
		feed_tab.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				changeFragment(FEED_FRAGMENT_ID);									
				setFeedIcon();
			}
		});
		
		feed_container.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changeFragment(FEED_FRAGMENT_ID);									
				setFeedIcon();
			}
		});
		
		
		
		discovery_container = (RelativeLayout) v.findViewById(R.id.disconvery_container);
		
		discovery_tab = (Button) v.findViewById(R.id.disconvery_tab);
		discovery_tab.setOnClickListener(new View.OnClickListener(){			
			@Override
			public void onClick(View v) {
				changeFragment(DISCOVERY_FRAGMENT_ID);										
				setDiscoveryIcon();
			}
		});
		
		discovery_container.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changeFragment(DISCOVERY_FRAGMENT_ID);										
				setDiscoveryIcon();
				
			}
		});
		
		add_container = (RelativeLayout) v.findViewById(R.id.add_container);
		add_tab = (Button) v.findViewById(R.id.home_tab_add);
		add_tab.setOnClickListener(new View.OnClickListener(){			
			@Override
			public void onClick(View v) {
				changeFragment(ADD_FRAGMENT_ID);									
				setAddIcon();
			}
		});
		
		
		add_container.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changeFragment(ADD_FRAGMENT_ID);									
				setAddIcon();
				
			}
		});
		
		profile_container = (RelativeLayout) v.findViewById(R.id.profile_container);
		
		profile_tab = (Button) v.findViewById(R.id.home_profile_tab);
		profile_tab.setOnClickListener(new View.OnClickListener(){			
			@Override
			public void onClick(View v) {
				changeFragment(PROFILE_FRAGMENT_ID);									
				setProfileIcon();
			}
		});
		
		profile_container.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changeFragment(PROFILE_FRAGMENT_ID);									
				setProfileIcon();
				
			}
		});
		updateFontSize();
		changeFragment(mStartingFragment);
		
		
	}
	
	
	/**
	 * Only for the "ja" locale do all four tab labels shrink to 10 sp; other locales keep the
	 * sizes from the layout.
	 */
	private void updateFontSize() {
		String locale = ApplicationUtils.getDeviceLocale();
		if (locale.equals("ja")) {
			feed_tab_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			add_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			discovery_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			profile_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		} 
	}
	
	/**
	 * Each set*Icon method gives the chosen tab its active drawable and white text, and resets the
	 * other three to their default drawables and tab_text_color.
	 */
	private void setAddIcon() {
		
		add_text.setTextColor(getResources().getColor(R.color.white));
		add_tab.setBackgroundResource(R.drawable.tab_add_active);
		
		discovery_tab.setBackgroundResource(R.drawable.tab_discovery_default);
		profile_tab.setBackgroundResource(R.drawable.tab_myprofile_default);
		feed_tab.setBackgroundResource(R.drawable.tab_feed_default);
		
		feed_tab_text.setTextColor(getResources().getColor(R.color.tab_text_color));
		discovery_text.setTextColor(getResources().getColor(R.color.tab_text_color));
		profile_text.setTextColor(getResources().getColor(R.color.tab_text_color));		
	
		
	}
	
	private void setDiscoveryIcon() {
		
		discovery_text.setTextColor(getResources().getColor(R.color.white));
		discovery_tab.setBackgroundResource(R.drawable.tab_discovery_active);
		
		
		add_tab.setBackgroundResource(R.drawable.tab_add_default);
		profile_tab.setBackgroundResource(R.drawable.tab_myprofile_default);
		feed_tab.setBackgroundResource(R.drawable.tab_feed_default);
		
		add_text.setTextColor(getResources().getColor(R.color.tab_text_color));
		feed_tab_text.setTextColor(getResources().getColor(R.color.tab_text_color));
		profile_text.setTextColor(getResources().getColor(R.color.tab_text_color));
	}
	
	private void setFeedIcon() {
		
		feed_tab_text.setTextColor(getResources().getColor(R.color.white));
		discovery_tab.setBackgroundResource(R.drawable.tab_discovery_default);

		
		add_tab.setBackgroundResource(R.drawable.tab_add_default);
		profile_tab.setBackgroundResource(R.drawable.tab_myprofile_default);
		feed_tab.setBackgroundResource(R.drawable.tab_feed_active);
		
		add_text.setTextColor(getResources().getColor(R.color.tab_text_color));
		discovery_text.setTextColor(getResources().getColor(R.color.tab_text_color));
		profile_text.setTextColor(getResources().getColor(R.color.tab_text_color));
	}
	
	private void setProfileIcon() {
		
		profile_text.setTextColor(getResources().getColor(R.color.white));
		profile_tab.setBackgroundResource(R.drawable.tab_myprofile_active);
		
		discovery_tab.setBackgroundResource(R.drawable.tab_discovery_default);
		add_tab.setBackgroundResource(R.drawable.tab_add_default);
		feed_tab.setBackgroundResource(R.drawable.tab_feed_default);
		
		add_text.setTextColor(getResources().getColor(R.color.tab_text_color));
		feed_tab_text.setTextColor(getResources().getColor(R.color.tab_text_color));
		discovery_text.setTextColor(getResources().getColor(R.color.tab_text_color));
	}
	
	
	/**
	 * runOnUiThread runs the icon change at once when called on the UI thread and posts it
	 * otherwise; the title uses the framework action bar, so the activity must have one.
	 */
	private void changeFragment(int fragmentID){
		String title = null;
		switch(fragmentID){
			case FEED_FRAGMENT_ID:
				getActivity().runOnUiThread(new Runnable(){
					@Override
					public void run() {
						setFeedIcon();
					}					
				});
				
				title = ApplicationUtils.getResStr(getActivity(), R.string._privezaFeed);
				getActivity().getActionBar().setTitle(title);
				pager.setCurrentItem(FEED_FRAGMENT_ID, false);
				break;
			case DISCOVERY_FRAGMENT_ID:
				
				// The sticky copy stays in EventBus for subscribers that register later, such as a
				// discovery page not yet created; the plain post reaches those already registered.
				EventBus.getDefault().postSticky(new TriggerDiscovery());
				EventBus.getDefault().post(new TriggerDiscovery());
				
				getActivity().runOnUiThread(new Runnable(){
					@Override
					public void run() {
						setDiscoveryIcon();
					}					
				});
				title = ApplicationUtils.getResStr(getActivity(), R.string._FeedDiscovery);
				getActivity().getActionBar().setTitle(title);
				pager.setCurrentItem(DISCOVERY_FRAGMENT_ID, false);
				break;
				
			case ADD_FRAGMENT_ID:
				
				getActivity().runOnUiThread(new Runnable(){
					@Override
					public void run() {
						setAddIcon();
					}					
				});
				
				title = ApplicationUtils.getResStr(getActivity(), R.string._CoffeeNote);
				getActivity().getActionBar().setTitle(title);
				pager.setCurrentItem(ADD_FRAGMENT_ID, false);
				break;
				
			case PROFILE_FRAGMENT_ID:
				getActivity().runOnUiThread(new Runnable(){
					@Override
					public void run() {
						setProfileIcon();
					}					
				});
				title = ApplicationUtils.getResStr(getActivity(), R.string._FeedProfile);
				getActivity().getActionBar().setTitle(title);
				pager.setCurrentItem(PROFILE_FRAGMENT_ID, false);
				break;
			// Same tab, title and page as PROFILE_FRAGMENT_ID; the profile page learns of the bean
			// stash only from its constructor argument.
			case PROFILE_BEANSTASH_FRAGMENT_ID:
				// Bean stash lives inside the profile page
				getActivity().runOnUiThread(new Runnable(){
					@Override
					public void run() {
						setProfileIcon();
					}					
				});
				title = ApplicationUtils.getResStr(getActivity(), R.string._FeedProfile);
				getActivity().getActionBar().setTitle(title);
				pager.setCurrentItem(PROFILE_FRAGMENT_ID, false);
				break;
		}
	}
	
	
	

}
