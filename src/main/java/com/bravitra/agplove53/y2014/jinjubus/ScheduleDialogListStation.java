/*
 * A fragment that only inflates the station-list layout and logs its lifecycle, with no state or
 * data binding.
 */
package com.bravitra.agplove53.y2014.jinjubus;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravitra.agplove53.y2014.jinjubus.util.Logger;

public class ScheduleDialogListStation extends Fragment {

	public static String TAG = "ScheduleDialogListStation";

	public ScheduleDialogListStation() {
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The base call's return value is discarded; only the layout inflated below is returned.
		super.onCreateView(inflater, container, savedInstanceState); 
		Logger.i(TAG, "ScheduleDialogListStation_onCreateView"); 
		
		// attachToRoot is false because the framework attaches the returned view to container.
		View rootView = inflater.inflate(R.layout.activity_list_station, container, false);
		return rootView;
	}
	
	
	@Override
	public void onStart() {
		super.onStart(); // Always call the superclass method first
		Logger.i(TAG, "ScheduleDialogListStation_onStart");
	}

	@Override
	public void onStop() {
		super.onStop();
		Logger.i(TAG, "ScheduleDialogListStation_onStop");
	}
	
	

}
