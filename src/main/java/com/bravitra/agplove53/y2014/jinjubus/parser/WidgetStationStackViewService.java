/*
 * Serves the stack widget's collection views by returning a WidgetStationStackViewFactory built
 * from the application context and the binding intent.
 */
package com.bravitra.agplove53.y2014.jinjubus.parser;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.RemoteViewsService;

import com.bravitra.agplove53.y2014.jinjubus.util.Logger;

/**
 * 위젯 stack view service
 */
public class WidgetStationStackViewService extends RemoteViewsService {

	public static String TAG = "WidgetStationStackViewService";
	
	public WidgetStationStackViewService() {
		super();
	}
	
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		// The widget id is read only for logging; the factory gets the whole intent, extras
		// included.
		int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		Logger.info(TAG, "WidgetStationStackViewService onGetViewFactory "+ appWidgetId);
		return new WidgetStationStackViewFactory(getApplicationContext(), intent);
	}
}
