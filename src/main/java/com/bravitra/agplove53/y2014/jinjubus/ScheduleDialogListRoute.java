/*
 * A fragment that only inflates the route-list layout and logs its lifecycle; it holds no state
 * and binds no data.
 */
package com.bravitra.agplove53.y2014.jinjubus;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravitra.agplove53.y2014.jinjubus.util.Logger;

public class ScheduleDialogListRoute extends Fragment {

	public static String TAG = "ScheduleDialogListRoute";

	/**
	 * The framework needs a public no-argument constructor to recreate the fragment.
	 */
	public ScheduleDialogListRoute() {
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.i(TAG, "ScheduleDialogListRoute_onCreateView");
		
		// attachToRoot is false because the framework adds the returned view to container itself.
		View rootView = inflater.inflate(R.layout.activity_list_route, container, false);
		return rootView;
	}
	
	@Override
	public void onStart() {
		super.onStart(); // Always call the superclass method first
		Logger.i(TAG, "ScheduleDialogListRoute_onStart");
	}

	@Override
	public void onStop() {
		super.onStop();
		Logger.i(TAG, "ScheduleDialogListRoute_onStop");
	}
	
}
