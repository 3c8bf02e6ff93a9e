/*
 * Shows the user's saved bus schedules as a drag-sortable list and writes the new order back to
 * the user database. On every resume a background SearchScheduleThread reads the list; after the
 * user confirms in a dialog, a background InsertScheduleThread saves it. Both threads report back
 * only by posting to the main-thread handler, whose ScheduleMessageCallback turns numeric message
 * codes into list refreshes, toasts, thread interrupts and the finishing result. The list and its
 * adapter are static fields shared with the nested ScheduleListFragment, whose drop and remove
 * listeners edit the list in place. Each worker arms a 5-second timeout message that interrupts it
 * unless a result message cancels the timeout first.
 */
package com.bravitra.agplove53.y2014.jinjubus;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ListFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.rentanix.adlib.AdlibManager;
import com.bravitra.agplove53.y2014.jinjubus.adapter.ScheduleAdapter;
import com.bravitra.agplove53.y2014.jinjubus.model.BusInfo;
import com.bravitra.agplove53.y2014.jinjubus.util.CommonUtil;
import com.bravitra.agplove53.y2014.jinjubus.util.Logger;

import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class ScheduleSort extends AppCompatActivity implements View.OnClickListener {
	public static String TAG = "ScheduleSort";
	
	public static Toast mToast;
	/**
	 * Static so the fragment's listeners, the adapter and both worker threads reach one list. A
	 * finished search replaces this reference on the main thread, while drag and remove edit it in
	 * place.
	 */
	private static ArrayList<BusInfo> scheduleList = new ArrayList<BusInfo>();
	
	/**
	 * Rebuilt in every onCreate around the current scheduleList, and static so the static fragment
	 * class can bind the same adapter to its list view.
	 */
	private static ScheduleAdapter adapter;
	
	/**
	 * Text for the toast on message 100. It is set to the timeout or network text before a search
	 * is stopped, and reset to empty when pausing or destroying stops it, so in that case no toast
	 * appears.
	 */
	String errorMessage = "";
	
	ProgressBar loadingBar;
	ProgressDialog progressDialog;
	SearchScheduleThread searchThread;
	InsertScheduleThread insertThread;
	
	// listview 
	ListView listView;
	View contentView;
	
	/**
	 * Worker threads post here, so list and view changes run on the main thread in the order they
	 * were posted.
	 */
	Handler handler = new Handler(new ScheduleMessageCallback());
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schedule_sort);
		
		mToast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.schedule);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		adapter = new ScheduleAdapter(this, scheduleList);
		
		// On recreation the fragment manager restores the existing fragment, so adding one again
		// would stack a second copy in the container.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.container, new ScheduleListFragment()).commit();
		}

		loadingBar = (ProgressBar) findViewById(R.id.pbLoading);
		//ic_action_save
		FloatingActionButton fabButton = (FloatingActionButton) findViewById(R.id.ic_action_save);
		fabButton.setOnClickListener(this);
		
		// The ad manager's lifecycle is mirrored in onResume, onPause and onDestroy below.
		adsManager = new AdlibManager(CommonUtil.getAdlibManagerKey(this));
		adsManager.onCreate(this);
		
		setAdsContainer(R.id.ads);
		adsManager.setAdsHandler(new ScheduleSort.ActivityHandler(this));
	}

	/**
     * Fragment holding the drag-sortable schedule list.
     */
    public static class ScheduleListFragment extends ListFragment {
    	
    	/**
    	 * An instance method that builds a separate fragment with the given number stored under
    	 * "text" in its arguments; the fragment it is called on is left unchanged.
    	 */
    	public ScheduleListFragment newInstance(int text) {
    		Logger.i(TAG, "ScheduleSort_ PlaceholderFragment newInstance >>>>> text : " + text);
    		ScheduleListFragment frag = new ScheduleListFragment();
    		Bundle savedInstanceState = new Bundle();
    		savedInstanceState.putInt("text", text);
    		frag.setArguments(savedInstanceState);
    		return frag;
    	}
    	
    	private DragSortListView listView;
    	private DragSortController dragController;
    	
    	/**
    	 * Copied into the controller by buildController, so they must be set before onCreateView
    	 * runs. The defaults allow dragging and sorting but turn removal off.
    	 */
    	public int dragStartMode = 0;
    	public boolean removeEnabled = false;
    	public boolean sortEnabled = true;
    	public boolean dragEnabled = true;
    	public int removeMode = DragSortController.FLING_REMOVE;
    	
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			Logger.i(TAG, "ScheduleSort_onCreateView");
			
			// The layout root is cast straight to DragSortListView. The same controller serves as
			// float-view manager and touch listener, so drags are driven by the drag_handle view
			// of each row.
			listView = (DragSortListView) inflater.inflate(getLayoutResId(), container, false);
        	dragController = buildController(listView);
        	listView.setFloatViewManager(dragController);
        	listView.setOnTouchListener(dragController);
        	listView.setDragEnabled(dragEnabled);
		    listView.setAdapter(adapter);
        	
        	return listView;
		}
		
		public DragSortController buildController(DragSortListView dslv) {
            // defaults are
            //   dragStartMode = onDown
            //   removeMode = flingRight
            DragSortController controller = new DragSortController(dslv);
            controller.setDragHandleId(R.id.drag_handle);
            controller.setClickRemoveId(R.id.click_remove);
            controller.setRemoveEnabled(removeEnabled);
            controller.setSortEnabled(sortEnabled);
            controller.setDragInitMode(dragStartMode);
            controller.setRemoveMode(removeMode);
            return controller;
        }
		
		private DragSortListView.DropListener dropListener =
	            new DragSortListView.DropListener() {
	            
	        @Override
	        public void drop(final int src, final int dst) {
	            if (src != dst) {
	            	Logger.i(TAG, src + " aaaaaaaaaaaaaaaaaaa " + dst);
	            	BusInfo item = adapter.getItem(src);
	            	Logger.i(TAG, ">>> " + adapter.getItem(src).toString());
	            	Logger.i(TAG, ">>> " + item.getViewName());
	            	
	            	// Removing before adding makes dst index the list after the item has left it.
	            	// For example, [A,B,C] with drop(0,2) becomes [B,C] and then [B,C,A].
	            	scheduleList.remove(src);
	            	scheduleList.add(dst, item);
	            	adapter.updateArrayList(scheduleList);
	            }
	        }
		};

		private DragSortListView.RemoveListener removeListener =
	            new DragSortListView.RemoveListener() {
		    	@Override
		        public void remove(final int which) {
		    		// Deletes from the shared list only; nothing reaches the database until the
		    		// user saves.
		    		scheduleList.remove(which);
		    		adapter.updateArrayList(scheduleList);
		        }
		};
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			if (savedInstanceState != null) {
				for (String key : savedInstanceState.keySet()) {
					Logger.v(TAG, "savedInstanceState key : " + key);
				}
			}
			
			super.onActivityCreated(savedInstanceState);
			Logger.i(TAG, "ScheduleSort_onActivityCreated");
			// The drop and remove listeners are attached to the list ListFragment reports, which
			// is the DragSortListView returned from onCreateView.
			listView = (DragSortListView) getListView();
			listView.setDropListener(dropListener);
			listView.setRemoveListener(removeListener);
			
			setListAdapter();
		}

		/**
		 * Despite its name it only refreshes the shared adapter with the current list; the adapter
		 * itself was set in onCreateView.
		 */
		public void setListAdapter() {
			adapter.updateArrayList(scheduleList);
		}
		
		@Override
		public void onResume() {
			super.onResume();
			Logger.i(TAG, "ScheduleSort_onResume");
		}

		@Override
		public void onPause() {
			super.onPause();
			Logger.i(TAG, "ScheduleSort_onPause");
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			outState.putInt("text", 0);
			Logger.i(TAG, "ScheduleSort_onSaveInstanceState");
		}
		
		@Override
		public void onDestroy() {
			super.onDestroy();
			Logger.i(TAG, "ScheduleSort_onDestroy");
		}

		protected int getLayoutResId() {
            return R.layout.activity_schedule_sort_fragmnet;
        }
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.schedule_sort, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			case android.R.id.home:
				Logger.i(TAG, "home");
				finish();
				overridePendingTransition(R.anim.b_1_front_in, R.anim.b_2_right_out);
				break;
			// Shows the same confirm dialog as the floating save button. Only OK starts the save,
			// and setCancelable(false) stops back presses or outside taps from closing it without
			// a choice.
			case R.id.ic_action_save:
				Logger.i(TAG, "ic_action_save");
			    AlertDialog.Builder builder;
				try {
					// Falls back to the default dialog theme if building with the AppCompat style
					// throws.
					builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
				} catch (Exception e) {
					builder = new AlertDialog.Builder(this);
				}
			    
				builder.setMessage(getString(R.string.msg_save_want));
				builder.setCancelable(false);
				
				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callInsertSchedulListThread();
					}
				});
				builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						 dialog.cancel();
					}
				});
				builder.create().show();
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	class ScheduleMessageCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {

			// Every message, including a timeout, ends the visible loading state before its case
			// runs.
			if (loadingBar.getVisibility() == View.VISIBLE) {
				loadingBar.setVisibility(View.GONE);
			}

			switch (msg.what) {
				// Load success. The runnable that assigns the loaded list was queued before this
				// message on the same handler, so it has already run and the adapter receives the
				// new list. Any pending search timeout is dropped.
				case 10: {
					Logger.i(TAG, "okOkokOkokOkokOkokOkokOk");
					handler.removeMessages(10000);

					adapter.updateArrayList(scheduleList);
					
					break;
				}
				// The search was interrupted or could not reach the network: the shown list is
				// emptied, and a toast appears only if errorMessage was filled in first.
				case 100: {
					Logger.i(TAG, "InterruptedException cancel timeout " + errorMessage);

					scheduleList.clear();
					adapter.updateArrayList(scheduleList);

					if (!TextUtils.isEmpty(errorMessage)) {
						if (mToast == null) {
							mToast = Toast.makeText(ScheduleSort.this, errorMessage, Toast.LENGTH_SHORT);
						} else {
							mToast.setText(errorMessage);
						}
						mToast.show();
					}
					break;
				}
				case 1000: {
					Logger.i(TAG, "Exception error ");
					// The thread is interrupted only if the failing thread is still the current
					// searchThread, so a failure from an older search cannot stop a newer one.
					if (searchThread != null & msg.obj == searchThread && searchThread.isAlive()) {
						searchThread.interrupt();
					}
					scheduleList.clear();
					adapter.updateArrayList(scheduleList);
					
					if (mToast == null) {
						mToast = Toast.makeText(ScheduleSort.this, R.string.msg_error, Toast.LENGTH_SHORT);
					} else {
						mToast.setText(R.string.msg_error);
					}
					mToast.show();
					break;
				}
				// Save failure. progressDialog is not null here because the runnable that creates
				// it was posted before the worker could send this message.
				case 2000: {
					Logger.i(TAG, "Exception error ");
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}

					handler.removeMessages(20000);
					
					if (insertThread != null & msg.obj == insertThread && insertThread.isAlive()) {
						insertThread.interrupt();
					}
					if (mToast == null) {
						mToast = Toast.makeText(ScheduleSort.this, R.string.msg_error, Toast.LENGTH_SHORT);
					} else {
						mToast.setText(R.string.msg_error);
					}
					mToast.show();
					
					break;
				}
				// Search timeout. The message is set before the interrupt so the resulting message
				// 100 shows the timeout text.
				case 10000: {
					Logger.i(TAG, "timeout timeouttimeouttimeout");
					
					if (searchThread != null && searchThread.isAlive()) {
						errorMessage = getString(R.string.msg_timeout);
						searchThread.interrupt();
					}
					break;
				}
				// Save timeout. Only the thread is interrupted; the progress dialog stays open
				// until message 20 or 2000 arrives.
				case 20000: {
					Logger.i(TAG, "timeout timeouttimeouttimeout");
					
					if (insertThread != null && insertThread.isAlive()) {
						insertThread.interrupt();
					}
					break;
				}
				// Save success. The caller receives RESULT_OK with RETURN_TYPE true, and the
				// activity closes with the same slide-out animation as the home button.
				case 20: {
					Logger.i(TAG, "okOkokOkokOkokOkokOkokOk");
					
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					handler.removeMessages(20000);

					if (mToast == null) {
						mToast = Toast.makeText(ScheduleSort.this, R.string.msg_save_ok, Toast.LENGTH_SHORT);
					} else {
						mToast.setText(R.string.msg_save_ok);
					}
					mToast.show();

					Intent intent = new Intent();
					intent.putExtra("RETURN_TYPE", true);
					setResult(RESULT_OK, intent);
					finish();
					overridePendingTransition(R.anim.b_1_front_in, R.anim.b_2_right_out);

					break;
				}
			}
			
			return true;
		}
	}
	
	private class SearchScheduleThread extends Thread {
		@Override
		public void run() {
			errorMessage = "";
			// The timeout carries this thread as obj so the InterruptedException branch can remove
			// only its own timeout and not one armed by a newer search.
			handler.sendMessageDelayed(handler.obtainMessage(10000, this), 5000);

			handler.post(new Runnable() {
				@Override
				public void run() {
				}
			});

			try {
				// If the user database is not open, nothing is loaded and message 10 just
				// refreshes the adapter with the list it already holds.
				if (MainActivity.isUserOpen) {
					final ArrayList<BusInfo> loaded = MainActivity.dbUserHelper.selectScheduleList();
					// The shared list is swapped on the main thread so it never changes while the
					// adapter or a drag is reading it.
					handler.post(new Runnable() {
						@Override
						public void run() {
							scheduleList = loaded;
						}
					});
				}
				
				handler.sendEmptyMessage(10);
				
			} catch (InterruptedException e) {
				Logger.i(TAG, "InterruptedException");
				handler.sendEmptyMessage(100);
				handler.removeMessages(10000, this);				
				e.printStackTrace();
			} catch (UnknownHostException e) {
				Logger.i(TAG, "InterruptedException");
				// Fills errorMessage before message 100 is sent so its handler shows the
				// network-check toast.
				errorMessage = getString(R.string.msg_network_check);
				handler.sendEmptyMessage(100);
				handler.removeMessages(10000);				
				e.printStackTrace();
			} catch (Exception e) {
				Logger.i(TAG, "Exception");
				// Carries this thread so the handler can check that it is still the current search
				// before interrupting.
				handler.obtainMessage(1000, this).sendToTarget();
				handler.removeMessages(10000);				
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Runs on every onResume. A search still running is interrupted before a fresh one starts, and
	 * the field always points at the newest thread.
	 */
	public void callSearchScheduleThread() {
		if (searchThread != null && searchThread.isAlive()) {
			searchThread.interrupt();
		}
		searchThread = new SearchScheduleThread();
		searchThread.setDaemon(true);
		searchThread.start();
	}
	
	private class InsertScheduleThread extends Thread {
		/**
		 * Copied when the thread object is built on the main thread, so drags made while saving do
		 * not change what is written.
		 */
		private final ArrayList<BusInfo> snapshot = new ArrayList<BusInfo>(scheduleList);

		@Override
		public void run() {
			handler.sendEmptyMessageDelayed(20000, 5000);

			// Worker threads cannot touch views, so the progress UI is posted. Messages 20 and
			// 2000 are queued after it, so the dialog exists by the time they dismiss it.
			handler.post(new Runnable() {
				@Override
				public void run() {
					
					loadingBar.setVisibility(View.VISIBLE);
					
					progressDialog = new ProgressDialog(ScheduleSort.this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setCancelable(false);
					progressDialog.setMessage(getString(R.string.msg_saving));
					progressDialog.show();
				}
			});

			try {

				// An empty list clears every stored row instead of calling update; in both
				// branches a closed user database means nothing is written, yet message 20 is
				// still sent.
				if (snapshot.size() != 0) {
					if (MainActivity.isUserOpen) {
						MainActivity.dbUserHelper.updateAlarmList(snapshot);
					}
				} else {
					if (MainActivity.isUserOpen) {
						MainActivity.dbUserHelper.deleteAlarmAll();
					}
				}

				handler.sendEmptyMessage(20);

			} catch (Exception e) {
				Logger.i(TAG, "Exception");
				handler.obtainMessage(2000, this).sendToTarget();
				handler.removeMessages(20000);
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Called from the dialog's OK button. A save still running is interrupted before a new one
	 * starts with a fresh snapshot of the list.
	 */
	public void callInsertSchedulListThread() {
		
		if (insertThread != null && insertThread.isAlive()) {
			insertThread.interrupt();
		}
		insertThread = new InsertScheduleThread();
		insertThread.setDaemon(true);
		insertThread.start();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.b_1_front_in, R.anim.b_2_right_out);
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
	        case R.id.ic_action_save:
			    AlertDialog.Builder builder;
				try {
					builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
				} catch (Exception e) {
					builder = new AlertDialog.Builder(this);
				}
			    
				builder.setMessage(getString(R.string.msg_save_want));
				builder.setCancelable(false);
				
				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callInsertSchedulListThread();
					}
				});
				builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						 dialog.cancel();
					}
				});
				builder.create().show();
	            break;
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	private AdlibManager adsManager;

	public void setAdsContainer(int container) {
		adsManager.setAdsContainer(container);
	}

	@Override
	public void onResume() {
		super.onResume();

		adsManager.onResume(this);
		
		callSearchScheduleThread();
	}

	@Override
	public void onPause() {
		super.onPause();

		adsManager.onPause(this);
		
		// The search is stopped when leaving the screen. Clearing errorMessage first keeps the
		// resulting message 100 from showing a toast; onResume starts a new search.
		if (searchThread != null && searchThread.isAlive()) {
			Logger.i(TAG, " _searchHistoryThread not null");
			errorMessage = "";
			searchThread.interrupt();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		adsManager.onDestroy(this);
		
		if (searchThread != null && searchThread.isAlive()) {
			Logger.i(TAG, " _searchHistoryThread not null");
			errorMessage = "";
			searchThread.interrupt();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Logger.i(TAG,"ScheduleSort_ onNewIntent");
		if (intent != null) {
			this.setIntent(intent);
		}
	}
	
	/**
	 * Logs ad results for the ad manager. The activity is held only through a weak reference, so
	 * queued ad messages do not keep a finished activity reachable.
	 */
	static class ActivityHandler extends Handler {
		private final WeakReference<ScheduleSort> activityRef;

		ActivityHandler(ScheduleSort activity) {
			activityRef = new WeakReference<ScheduleSort>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
					case -1: {
						Logger.i(TAG,"ScheduleSort.java adadad onFailedAd:" + (String) msg.obj);
						break;
					}
					// Received-ad messages only log the payload; any exception, such as a
					// non-String obj, is swallowed so an ad callback cannot crash the screen.
					case 1: {
						Logger.i(TAG,"ScheduleSort.java adadad onReceivedAd:" + (String) msg.obj);
					}
				}
			} catch (Exception ex) {
			}
		}
	}
}
