/*
 * Shows the signed-in customer's transaction history as a list grouped under date headers and
 * opens a transaction's details when a row is tapped. Each onResume with a valid session calls
 * fetchTransactionHistory, which requests summaries and installs a new HistoryAdapter. The adapter
 * interleaves header strings with TransactionSummary rows and styles each row by status and
 * deposit type. A tap, or a transaction id passed in the launching intent, goes through
 * getTransaction with transactionSummaryCallback, which stores the result in TransactionManager
 * and starts the detail pivot activity for a result. The PROCEED flag survives recreation so that
 * a transaction id in the launching intent opens its details at most once.
 */
package com.tordaria.ingosdk.android.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.zentavo.ingo.android.ui.adapter.NavigationAdapter;
import com.tordaria.ingosdk.android.constants.DepositType;
import com.tordaria.ingosdk.android.constants.TransactionStatus;
import com.tordaria.ingosdk.android.http.asynctask.CustomApiCallAsyncTask;
import com.tordaria.ingosdk.android.http.asynctask.callback.BaseApiCallAsyncTaskCallback;
import com.tordaria.ingosdk.android.http.json.model.TransactionSummary;
import com.tordaria.ingosdk.android.http.json.request.GenericRestRequest;
import com.tordaria.ingosdk.android.http.json.response.TransactionResponse;
import com.tordaria.ingosdk.android.http.json.response.TransactionSummaryResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;
import com.tordaria.ingosdk.android.manager.IngoBranding;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.manager.TransactionManager;
import com.tordaria.ingosdk.android.persistent.AppPrefs;
import com.tordaria.ingosdk.android.ui.view.IngoTextView;
import com.tordaria.ingosdk.android.util.ColorUtils;
import com.tordaria.ingosdk.android.util.DateUtils;
import com.tordaria.ingosdk.android.util.HistoryUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class HistoryActivity extends AbstractIngoActivity {
	private static final int PAGE_SIZE = 20;
	private int lastFetchSize = 0;
	/**
	 * Restored from the saved state in onCreate; while false, a transaction id in the launching
	 * intent is not opened again after the activity is recreated.
	 */
	private boolean shouldProceedToDetails = true;
	public static final String PROCEED = "PROCEED";
	
	/**
	 * Ignores taps that come less than 1500 ms after the previous tap, so a double tap doesn't
	 * start two detail requests.
	 */
	protected class TransactionSummaryOnItemClickListener implements AdapterView.OnItemClickListener {
		
		/**
		 * Time of the last tap in epoch milliseconds. It starts at 0, so the first tap always
		 * passes the check.
		 */
		private long TIME = 0L;
		
		@Override
		public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
			if(System.currentTimeMillis() - TIME > 1500L){
				Object item = listView.getAdapter().getItem(position);
				if (item instanceof TransactionSummary) {
					getTransaction(((TransactionSummary)item).transactionId, transactionSummaryCallback, true);
				}
			}
			// Updated on every tap, including ignored ones, so steady fast tapping keeps extending
			// the lockout. Taps at 0 ms, 1000 ms and 2000 ms: only the first goes through, because
			// each later gap is 1000 ms.
			TIME = System.currentTimeMillis();
		}
	}
	
	ListView listView;
	LinearLayout root;
	
	/**
	 * Flattens one summary response into a single list where String entries are date headers and
	 * TransactionSummary entries are rows; getView chooses the layout by the entry's type.
	 */
	public class HistoryAdapter extends BaseAdapter {

		/**
		 * Mixed list of header titles and summaries, in response order.
		 */
		List<Object> items;
		public TransactionSummaryResponse transactionSearchResponse;
		
		public HistoryAdapter(TransactionSummaryResponse response) {
			super();
			
			this.transactionSearchResponse = response;			
			this.items = new LinkedList<>();
			
			// Get the header items
			Calendar today = null;
			// A header is added whenever a summary's calendar day differs from the previous
			// summary's day. Summaries on days A, A, B give [header A, s1, s2, header B, s3]. Only
			// neighbours are compared, so a day that reappears later gets a second header. An
			// empty response gives an empty list.
			for (TransactionSummary transactionSummary : response.transactionSummaries) {
				Date dt = DateUtils.dateFromISO8601DateString(transactionSummary.createdOn);
				Calendar tranDate = Calendar.getInstance();
				tranDate.setTime(dt);
				if (today == null) {
					String title = HistoryUtils.getDateHeaderString(tranDate);
					this.items.add(title);
					today = tranDate;
				} else if (tranDate.get(Calendar.YEAR) != today.get(Calendar.YEAR) || tranDate.get(Calendar.MONTH) != today.get(Calendar.MONTH) || tranDate.get(Calendar.DAY_OF_MONTH) != today.get(Calendar.DAY_OF_MONTH)) {
					String title = HistoryUtils.getDateHeaderString(tranDate);
					today = tranDate;
					this.items.add(title);
				}
				
				this.items.add(transactionSummary);
			}	
		}
		
		@Override
		public int getCount() {
			return this.items.size();
		}

		@Override
		public Object getItem(int position) {
			return this.items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Position is the id, because entries have no stable ids of their own.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			Object item = getItem(position);		
			if (item instanceof String) {
				return getHeader(convertView, (String) item);
			} else {
				return getTransactionItem(convertView, (TransactionSummary)item);
			}
		}
		
		private View getHeader(View convertView, String item) {
			// A recycled view may come from the other row type, so the header id is looked up and
			// the section layout is inflated when it is missing.
			if (convertView == null || convertView.findViewById(com.zentavo.ingo.android.R.id.view_history_list_header) == null) {
				final LayoutInflater inflater = LayoutInflater.from(HistoryActivity.this);
				convertView = inflater.inflate(com.zentavo.ingo.android.R.layout.history_item_section, null);
			}
			((IngoTextView)convertView.findViewById(com.zentavo.ingo.android.R.id.view_history_list_header)).setText(item);
			
			return convertView;
		}
 
		private View getTransactionItem(View convertView, TransactionSummary item) {
			// Same reuse check as getHeader, using the transaction title view to recognise a
			// transaction row layout.
			if (convertView == null || convertView.findViewById(com.zentavo.ingo.android.R.id.view_history_list_transaction_header) == null) {
				final LayoutInflater inflater = LayoutInflater.from(HistoryActivity.this);
				convertView = inflater.inflate(com.zentavo.ingo.android.R.layout.history_item_transaction, null);
			}
			
			HistoryUtils.setTransactionHistoryListTitle((IngoTextView)convertView.findViewById(com.zentavo.ingo.android.R.id.view_history_list_transaction_header), item);
			HistoryUtils.setTransactionHistoryListSubTitle((IngoTextView)convertView.findViewById(com.zentavo.ingo.android.R.id.view_history_list_transaction_sub_header), item);
			HistoryUtils.setTransactionAmount((IngoTextView)convertView.findViewById(com.zentavo.ingo.android.R.id.view_history_list_transaction_amount), item);
			((IngoTextView)convertView.findViewById(com.zentavo.ingo.android.R.id.view_history_list_transaction_amount)).setTextColor(getResources().getColor(android.R.color.black));
			
			// Status icon and amount color depend on the transaction status
			switch ((int)item.transactionStatus) {
			case TransactionStatus.CREDIT_PENDING:
			case TransactionStatus.COMPLETED:
			case TransactionStatus.CREDIT_INITIATED:
				// In this group, a deposit type of 1 always shows the funded icon. A type of 2
				// shows it only for status 3, otherwise the calendar. Any other deposit type
				// shows no icon and hides the calendar.
				if (item.depositType == DepositType.MONEY_IN_MINUTES) {
					((TextView)convertView.findViewById(com.zentavo.ingo.android.R.id.view_history_list_status_calendar)).setVisibility(View.INVISIBLE);
					((ImageView)convertView.findViewById(com.zentavo.ingo.android.R.id.view_history_list_status_image)).setImageDrawable(getResources().getDrawable(com.zentavo.ingo.android.R.drawable.account_funded));
					
				} else if (item.depositType == DepositType.MONEY_IN_DAYS && item.transactionStatus == TransactionStatus.COMPLETED) {
					((TextView)convertView.findViewById(com.zentavo.ingo.android.R.id.view_history_list_status_calendar)).setVisibility(View.INVISIBLE);
					((ImageView)convertView.findViewById(com.zentavo.ingo.android.R.id.view_history_list_status_image)).setImageDrawable(getResources().getDrawable(com.zentavo.ingo.android.R.drawable.account_funded));
				} else if (item.depositType == DepositType.MONEY_IN_DAYS && item.transactionStatus != TransactionStatus.COMPLETED) {
					showCalendar(item, convertView);
				} else {
					((TextView)convertView.findViewById(com.zentavo.ingo.android.R.id.view_history_list_status_calendar)).setVisibility(View.INVISIBLE);
					((ImageView)convertView.findViewById(com.zentavo.ingo.android.R.id.view_history_list_status_image)).setImageDrawable(null);
				} 
				((IngoTextView)convertView.findViewById(com.zentavo.ingo.android.R.id.view_history_list_transaction_amount)).setTextColor(ColorUtils.convertStringColorToInt(IngoBranding.getInstance().getHeaderColor()));
				break;
			// Cancelled and returned rows get the declined icon and keep the black amount.
			case TransactionStatus.CANCELLED:
			case TransactionStatus.RETURNED:
				((TextView)convertView.findViewById(com.zentavo.ingo.android.R.id.view_history_list_status_calendar)).setVisibility(View.INVISIBLE);
				((ImageView)convertView.findViewById(com.zentavo.ingo.android.R.id.view_history_list_status_image)).setImageDrawable(getResources().getDrawable(com.zentavo.ingo.android.R.drawable.check_declined));
				break;
			case TransactionStatus.DECLINED:
				((TextView)convertView.findViewById(com.zentavo.ingo.android.R.id.view_history_list_status_calendar)).setVisibility(View.INVISIBLE);
				((ImageView)convertView.findViewById(com.zentavo.ingo.android.R.id.view_history_list_status_image)).setImageDrawable(getResources().getDrawable(com.zentavo.ingo.android.R.drawable.check_declined));
				break;
			// Franking states and LOAD_FAILED share the alert icon and the branding warning color
			// for the amount.
			case TransactionStatus.CHECK_FRANKING_PENDING:
			case TransactionStatus.CHECK_FRANKING_RESET:
				((TextView)convertView.findViewById(com.zentavo.ingo.android.R.id.view_history_list_status_calendar)).setVisibility(View.INVISIBLE);
				((ImageView)convertView.findViewById(com.zentavo.ingo.android.R.id.view_history_list_status_image)).setImageDrawable(getResources().getDrawable(com.zentavo.ingo.android.R.drawable.alert));
				((IngoTextView)convertView.findViewById(com.zentavo.ingo.android.R.id.view_history_list_transaction_amount)).setTextColor(ColorUtils.convertStringColorToInt(IngoBranding.getInstance().getWarningColor()));
				break;
			case TransactionStatus.LOAD_FAILED:
				((TextView)convertView.findViewById(com.zentavo.ingo.android.R.id.view_history_list_status_calendar)).setVisibility(View.INVISIBLE);
				((ImageView)convertView.findViewById(com.zentavo.ingo.android.R.id.view_history_list_status_image)).setImageDrawable(getResources().getDrawable(com.zentavo.ingo.android.R.drawable.alert));
				((IngoTextView)convertView.findViewById(com.zentavo.ingo.android.R.id.view_history_list_transaction_amount)).setTextColor(ColorUtils.convertStringColorToInt(IngoBranding.getInstance().getWarningColor()));
				break;
			default:
				((TextView)convertView.findViewById(com.zentavo.ingo.android.R.id.view_history_list_status_calendar)).setVisibility(View.INVISIBLE);
				((ImageView)convertView.findViewById(com.zentavo.ingo.android.R.id.view_history_list_status_image)).setImageDrawable(null);
				break;
			}

			return convertView;
		}
		
		/**
		 * Shows the calendar icon with the day of the month that falls 10 days after the
		 * transaction's creation date. A transaction created on the 25th of a 30-day month shows
		 * 5.
		 */
		private void showCalendar(TransactionSummary item, View convertView) {
			((ImageView)convertView.findViewById(com.zentavo.ingo.android.R.id.view_history_list_status_image)).setImageDrawable(getResources().getDrawable(com.zentavo.ingo.android.R.drawable.calendar_with_circle)); 
			TextView daysText = ((TextView)convertView.findViewById(com.zentavo.ingo.android.R.id.view_history_list_status_calendar));
			daysText.setVisibility(View.VISIBLE);
			
			Calendar today = Calendar.getInstance();
			today.setTime(DateUtils.dateFromISO8601DateString(item.createdOn));
			
			// DAY_OF_YEAR addition rolls over into the next month or year, so the displayed day
			// wraps correctly.
			today.add(Calendar.DAY_OF_YEAR, 10);
			
			daysText.setText(String.valueOf(today.get(Calendar.DAY_OF_MONTH)));
		}
	}

	/**
	 * Shared by row taps and the intent-driven lookup. It is created in onCreate, so it exists
	 * before onResume starts any fetch.
	 */
	BaseApiCallAsyncTaskCallback transactionSummaryCallback;
	
	@Override
	protected void gatherViews() {
		root = (LinearLayout) findViewById(com.zentavo.ingo.android.R.id.activity_history_root);
		listView = (ListView) findViewById(com.zentavo.ingo.android.R.id.activity_history_list);
		navigationListView = (ListView) findViewById(com.zentavo.ingo.android.R.id.left_drawer);
		drawerLayout = (DrawerLayout) findViewById(com.zentavo.ingo.android.R.id.drawerLayout);
	}
	
	@Override
	protected void initListView() {
		navigationDrawerAdapter = new NavigationAdapter(this, 3);
		navigationListView.setAdapter(navigationDrawerAdapter);
		navigationListView.setOnItemClickListener(new NavigationAdapter.NavigationItemClickListener(this, drawerLayout, navigationDrawerAdapter, HistoryActivity.class));
	}
	
	@Override
	protected void applyBranding() {
		super.applyBranding();
		
		IngoBranding branding = IngoBranding.getInstance();		
		// The branded color is applied first and stays as the background if the image override
		// below fails.
		root.setBackgroundColor(ColorUtils.convertStringColorToInt(branding.getContentBackgroundColor()));
		// Allow for in app override of partner background
		try {
			String packageName = getApplicationContext().getPackageName();
			// getIdentifier returns 0 when no drawable has that name, and getDrawable then throws.
			// The catch keeps the color background and only logs a warning.
			Drawable image = getResources().getDrawable(getResources().getIdentifier(branding.getContentBackgroundImage(), "drawable", packageName));
			root.setBackgroundDrawable(image);				
		} catch (Exception e) {
			logger.warn("Could not find partner background", e);
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.zentavo.ingo.android.R.layout.activity_history_2);

		// On success, the TransactionResponse becomes TransactionManager's current transaction,
		// and the detail pivot starts with it and the source fee amount as extras.
		transactionSummaryCallback = new BaseApiCallAsyncTaskCallback(this) {

			@Override
			protected void onSuccess(MobileStatusResponse result) {		
				TransactionResponse data = ((TransactionResponse)result);
				TransactionManager.getInstance().setTransactionId(data.transactionId);
				TransactionManager.getInstance().setLastTransactionResponse(data);
				Intent intent = new Intent(HistoryActivity.this, HistoryTransactionDetailActivityPivot.class);
				intent.putExtra("com.zentavo.ingo.android.extra.transaction.summary", data);
				intent.putExtra("com.zentavo.ingo.android.extra.processing.fee", TransactionManager.getInstance().getSourceFeeAmount());
				// Started for a result so that onActivityResult can pass RESULT_CLOSE_ALL back up
				// the stack.
				startActivityForResult(intent, GENERIC_REQUEST_CODE);
			}
		};
		
		AppPrefs appPrefs = AppPrefs.getInstance();
		// If prefs are unavailable, no title is set here. Otherwise a blank stored title falls
		// back to the default history title.
		if (null != appPrefs){
			String title = appPrefs.getScreenTitle(HistoryActivity.this);
			setActionBarTitle(TextUtils.isEmpty(title) ? getString(com.zentavo.ingo.android.R.string.activity_history_title) : title);
		}
		initDrawer();		
		if (savedInstanceState != null) {
			// Defaults to true when the key is absent.
			shouldProceedToDetails = savedInstanceState.getBoolean(PROCEED, true);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Always stores false, so a recreated activity never reopens a transaction id from its
		// intent.
		outState.putBoolean(PROCEED, false);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Closes this screen and passes the same result on, so a chain of activities can all close
		// from one detail screen.
		if (resultCode == RESULT_CLOSE_ALL) {
			setResult(RESULT_CLOSE_ALL);
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching on every resume with a valid session rebuilds the list when the user returns
		// from details.
		if (isSessionValid()) {
			fetchTransactionHistory();
		}
	}
	
	private void fetchTransactionHistory() {
		
		// Without a build config, a web API URL or customer web API data, nothing is requested and
		// the list keeps its current adapter.
		if (InstanceManager.getBuildConfigs() == null || InstanceManager.getBuildConfigs().getWebApiURL() == null || InstanceManager.getUserSession().getCustomerWebApi() == null) {
			return;
		}
		
		String baseURL = InstanceManager.getBuildConfigs().getWebApiURL(); 
		String customerId = InstanceManager.getUserSession().getCustomerWebApi().customerId;

		BaseApiCallAsyncTaskCallback callback = new BaseApiCallAsyncTaskCallback(this) {

			@Override
			protected void onSuccess(MobileStatusResponse result) {
				TransactionSummaryResponse data = (TransactionSummaryResponse)result;
				// A new adapter replaces the old one on each fetch rather than adding to it.
				listView.setAdapter(new HistoryAdapter(data));
				
				// An empty response shows the no-transactions view and removes the tap listener;
				// otherwise the view is hidden and a fresh debounced listener is attached.
				if (listView.getAdapter().getCount() == 0) {
					listView.setOnItemClickListener(null);
					findViewById(com.zentavo.ingo.android.R.id.activity_history_no_transactions).setVisibility(View.VISIBLE);
				} else {
					findViewById(com.zentavo.ingo.android.R.id.activity_history_no_transactions).setVisibility(View.INVISIBLE);
					listView.setOnItemClickListener(new TransactionSummaryOnItemClickListener());
				}
				// A transaction id in the launching intent opens that transaction after the first
				// successful load. The extras are then emptied and the intent replaced, so later
				// resumes and fetches don't open it again.
				if(getIntent().hasExtra("com.zentavo.ingo.android.extratransactionId") && shouldProceedToDetails){
					getTransaction(getIntent().getStringExtra("com.zentavo.ingo.android.extratransactionId"), transactionSummaryCallback, true);
					getIntent().replaceExtras(new Bundle()); // Clears out the extras
					setIntent(new Intent());
				}
			}
		};
		
		executeAsyncTask(callback, new CustomApiCallAsyncTask(callback, new GenericRestRequest(TransactionSummaryResponse.class), baseURL + "/Customers/" + customerId + "/TransactionSummary/?PageSize=40", "GET"));
	}

}
