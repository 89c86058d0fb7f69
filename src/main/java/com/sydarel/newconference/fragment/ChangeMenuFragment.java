/*
 * Side menu that lists titles from a string array, with icons from a typed array. A tap highlights
 * the row, records its position, builds the ChangeFragment for that position and hands it to
 * MainActivity with the row's title. MainActivity then sets the title and shows the fragment.
 */
package com.sydarel.newconference.fragment;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sydarel.newconference.activity.MainActivity;
import com.sydarel.newsconference.R;

public class ChangeMenuFragment extends ListFragment {

	private MenuAdapter adapter;
	
	int selectedPosition = 0;
	
	/**
	 * Does nothing when the fragment is detached, when the title is null or when the host is not a
	 * MainActivity.
	 */
	private void showItem(Fragment fragment, String title){
		if((getActivity()!=null)&&(title!=null)){
			if (getActivity() instanceof MainActivity) {
				MainActivity mainAct = (MainActivity) getActivity();
				mainAct.setTitle(title);
				mainAct.showContent(fragment);
			}
			
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		String[] titles = getResources().getStringArray(R.array.change_names_cn);
		TypedArray iconIds = getResources().obtainTypedArray(R.array.change_names_icon);
		adapter = new MenuAdapter(this, titles, iconIds);
		setListAdapter(adapter);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_changemenu, null);
	}
	
	@Override
	public void onListItemClick(ListView parent, View view, int position, long id) {
		view.setBackgroundColor(getResources().getColor(R.color.gray_light));
		// selectedPosition is set before notifyDataSetChanged, so the rows redraw after the new
		// position is stored.
		selectedPosition=position;
		adapter.notifyDataSetChanged();
		ChangeFragment fragment = null;
		// Positions follow the menu order; for example, position 4 gives "NotiInfo".
		// ItemBackFragment.create resolves to the inherited ChangeFragment.create, so it uses the
		// same mapping. A position past 6 leaves fragment null, and nothing is shown.
		switch (position) {
		case 0:
			fragment=ChangeFragment.create("LivePublish");
			break;
		case 1:
			fragment=ItemBackFragment.create("back");
			break;
		case 2:
			fragment=ItemLiveDocListFragment.create("liveDocList");
			break;
		case 3:
			fragment=ChangeFragment.create("HeadLine");
			break;
		case 4:
			fragment=ChangeFragment.create("NotiInfo");
			break;
		case 5:
			fragment=ChangeFragment.create("HeadLineEn");
			break;
		case 6:
			fragment=ChangeFragment.create("AboutUs");
			break;
		default:
			break;
		}
		// The title is the adapter item at the tapped position, cast to String.
		String title = (String)parent.getItemAtPosition(position);
		if(fragment!=null){
			showItem(fragment,title);
		}
	}

	
}
