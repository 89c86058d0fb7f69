/*
 * Base fragment for the side-menu screens, each picked by an action string. create maps an action
 * to one of the Item*Fragment subclasses. Each subclass constructor passes its action up, where it
 * is stored in the arguments under "mAction". onCreate keeps the host when it is a MainActivity,
 * and onCreateView reads the action back to choose the layout, so the arguments must be set before
 * the view is made. showLiveFragment swaps a new LiveFragment into the
 * frag_livepublish_ll_container view and also stores it on MainActivity.
 */
package com.sydarel.newconference.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydarel.newconference.activity.MainActivity;
import com.sydarel.newsconference.R;

/**
 * The lint suppression covers the constructor below, which takes an argument; the subclasses
 * supply the public no-argument constructors that call it.
 */
@SuppressLint("ValidFragment")
public class ChangeFragment extends Fragment {
	/**
	 * A starting value only: onCreateView overwrites it from saved state or from the arguments.
	 */
	protected String action = "LivePublish";
	protected MainActivity activity;
	/**
	 * Stores the action under "mAction" in the arguments Bundle, which is where onCreateView reads
	 * it back.
	 */
	protected ChangeFragment(String action) {
		Bundle bundle=new Bundle();
		bundle.putString("mAction", action);
		setArguments(bundle);
	}
	
	/**
	 * Matching is exact and case-sensitive. For example, "back" gives ItemBackFragment, but "Back"
	 * matches no branch and returns null, so callers must check the result.
	 */
	public static ChangeFragment create(String action){
		ChangeFragment fragment = null;
		if("LivePublish".equals(action)){
			fragment=new ItemLivePublishFragment();
		}else if("back".equals(action)){
			fragment=new ItemBackFragment();
		}else if("HeadLine".equals(action)){
			fragment=new ItemHeadLineFragment();
		}else if("Notification".equals(action)){
			fragment=new ItemNotificationFragment();
		}else if("Introduce".equals(action)){
			fragment=new ItemIntroduceFragment();
		}else if("NotiInfo".equals(action)){
			fragment=new ItemNotiInfoFragment();
		}else if("liveDocList".equals(action)){
			fragment=new ItemLiveDocListFragment();
		}else if("HeadLineEn".equals(action)){
			fragment=new ItemHeadLineEnFragment();
		}else if("AboutUs".equals(action)){
			fragment=new ItemAboutUsFragment();
		}
		return fragment;
	}
	
	/**
	 * commitAllowingStateLoss lets the replace run even after the host has saved its state, though
	 * that change may then be lost on restore.
	 */
	private void replaceFragment(Fragment fragment){
		FragmentManager fragmentManager = this.getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.frag_livepublish_ll_container, fragment).commitAllowingStateLoss();
	}

	/**
	 * Only the tag "live" builds a LiveFragment. When the host is a MainActivity, the new instance
	 * is also kept in its liveFragment field.
	 */
	protected void showLiveFragment(String tag){
		if(tag!=null){
			LiveFragment fragment=null;
			if("live".equals(tag)){
				fragment=new LiveFragment();
				if (getActivity()instanceof MainActivity) {
					((MainActivity)getActivity()).liveFragment = fragment;
				}
			}
			replaceFragment(fragment);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// activity stays null when the host is some other activity.
		FragmentActivity fragmentActivity = getActivity();
		if (fragmentActivity instanceof MainActivity) {
			this.activity = (MainActivity) fragmentActivity;
		}
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A non-null "mAction" in the saved state wins over the arguments; otherwise the arguments
		// set by the constructor supply it.
		if(savedInstanceState!=null && savedInstanceState.getString("mAction")!=null){
			action = savedInstanceState.getString("mAction");
		}else{
			action = getArguments().getString("mAction");
		}
		View view = null;
		// Several actions share a layout: "back", "HeadLine", "liveDocList" and "HeadLineEn" all
		// inflate fragment_livedoc_list. An action that matches no branch returns a null view.
		if("LivePublish".equals(action)){
			view = inflater.inflate(R.layout.fragment_livepublish, container, false);
		}else if("back".equals(action)){
			view = inflater.inflate(R.layout.fragment_livedoc_list, container, false);
		}else if("HeadLine".equals(action)){
			view = inflater.inflate(R.layout.fragment_livedoc_list, container, false);
		}else if("Notification".equals(action)){
			view = inflater.inflate(R.layout.refresh_list, container, false);
		}else if("Introduce".equals(action)){
			view = inflater.inflate(R.layout.fragment_introduce, container, false);
		}else if("NotiInfo".equals(action)){
			view = inflater.inflate(R.layout.fragment_noti_info, container, false);
		}else if("liveDocList".equals(action)){
			view = inflater.inflate(R.layout.fragment_livedoc_list, container, false);
		}else if("HeadLineEn".equals(action)){
			view = inflater.inflate(R.layout.fragment_livedoc_list, container, false);
		}else if("AboutUs".equals(action)){
			view = inflater.inflate(R.layout.activity_intro_detail, container, false);
		}
		return view;
	}
	
}
