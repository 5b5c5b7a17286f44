/*
 * Builds the rows of a navigation drawer list and handles clicks on them. The constructor fills
 * items with integer row codes in numeric order, leaving out MY_REWARDS and INGO_GOLD_STATUS when
 * the build configuration disables them. getItem maps a list position to one of those codes, and
 * getView turns the code into a header, a one-pixel divider or a labelled row. selectedItem is
 * static, so it is shared by every adapter instance and by the nested click listener, which closes
 * the drawer and then maps the clicked code to an activity, sign out or back navigation.
 */
package com.zentavo.ingo.android.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.zentavo.ingo.android.R;
import com.zentavo.ingo.android.ui.activity.IngoGoldStatusActivity;
import com.zentavo.ingo.android.ui.activity.MoreActivity;
import com.zentavo.ingo.android.ui.activity.RewardsActivity;
import com.tordaria.ingosdk.android.http.json.model.CustomerTierInfo;
import com.tordaria.ingosdk.android.http.json.model.CustomerWebApi;
import com.tordaria.ingosdk.android.manager.IngoBranding;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.manager.UserSession;
import com.tordaria.ingosdk.android.ui.activity.AbstractIngoActivity;
import com.tordaria.ingosdk.android.ui.activity.AccountsActivity;
import com.tordaria.ingosdk.android.ui.activity.HistoryActivity;
import com.tordaria.ingosdk.android.ui.activity.SourceCaptureActivity;
import com.tordaria.ingosdk.android.util.ColorUtils;

import java.util.LinkedList;
import java.util.List;

public class NavigationAdapter  extends BaseAdapter
{
	/* Singleton view items, shown only once */
	public static final int HEADER =			0;
	/**
	 * Row codes double as drawer order: the constructor walks them from HEADER up to SIGN_OUT, so
	 * HEADER must stay lowest and SIGN_OUT highest, and a new code added outside that range is
	 * never shown.
	 */
	public static final int HOME =				1;
	public static final int CASH_A_CHECK =		2;
	public static final int MY_HISTORY =		3;
	public static final int MY_ACCOUNTS =		4;
	public static final int MY_REWARDS =		5;
	public static final int INGO_GOLD_STATUS = 	6;
	/**
	 * Rendered as a one-pixel line and ignored by the click listener.
	 */
	public static final int DIVIDER =           7;
	public static final int MORE_INFORMATION =	8;
	public static final int SIGN_OUT =			9;
	
	private Context context;
	/**
	 * Holds row codes, not positions, and positions shift when optional rows are left out; with
	 * rewards disabled, position 5 holds INGO_GOLD_STATUS (6), so callers must go through getItem
	 * rather than treat a position as a code.
	 */
	public List<Integer> items;

	/**
	 * Static, so the value passed to the most recently constructed adapter drives highlighting and
	 * click routing for all instances.
	 */
	public static int selectedItem = HOME;
	/**
	 * Read only in getView, so a change shows up only when the rewards row is next built.
	 */
	private boolean rewardsBadgeVisible;

	public NavigationAdapter(Context context, int selected)
	{
		super();

		this.context = context;
		// Overwrites the shared static, not a per-instance value.
		selectedItem = selected;

		items = new LinkedList<>();

		// With both optional rows enabled this yields ten codes, 0 to 9; with both disabled it
		// yields eight, and everything after MY_ACCOUNTS moves up by the number of rows removed.
		for (int i = HEADER; i <= SIGN_OUT; i++) {
			if (i == NavigationAdapter.MY_REWARDS || i == NavigationAdapter.INGO_GOLD_STATUS) {
				if (i == NavigationAdapter.MY_REWARDS && InstanceManager.getBuildConfigs().isRewardsEnabled()) {
					items.add(i);

				} else if (i == NavigationAdapter.INGO_GOLD_STATUS && InstanceManager.getBuildConfigs().isIngoGoldEnabled()) {
					items.add(i);
				}

			} else {
				items.add(i);
			}
		}
		
	}

	public Context getContext()
	{ return context; }

	@Override
	public int getCount()
	{
		// items is public and can be replaced or cleared from outside, so a null list is reported
		// as an empty drawer.
		if (items == null) { return 0; }
		else { return items.size(); }
	}
	
	@Override
    public int getItemViewType(int position)
	{
		// BaseAdapter reports a single view type for every position, so the list may hand a
		// recycled header or divider to a normal row; getView checks view tags to cope with that.
		return super.getItemViewType(position);
	}
	
	/**
	 * Rewards needs a badge for status updates
	 * 
	 * Right now Green is intended to be rewards
	 */
	public void setRewardsBadgeVisible(boolean visible)
	{
		this.rewardsBadgeVisible = visible;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// The Integer is unboxed in the comparisons below, so it must be a code produced by the
		// constructor.
		Integer item = (Integer) getItem(position);

		if (convertView != null) {
			/* Convert view may have already been created if it was recycled */
			if (convertView.getTag() != null && convertView.getTag().toString().equals(String.valueOf(HEADER)) && item == HEADER) {
				// A reused header keeps the name, email and logo it was first built with; they are
				// not refreshed here.
				return convertView;

			} else if (convertView.getTag() != null && convertView.getTag().toString().equals(String.valueOf(DIVIDER)) && item == DIVIDER) {
				// The tag was set as an Integer, so toString() is compared with the code's decimal
				// text, for example "7" for DIVIDER.
				return convertView;

			} else if (item == HEADER || item == DIVIDER) {
				/* Recycled view is of another row type; build the header or divider afresh */
				return getView(position, null, parent);

			} else {
				/* Regular menu list item */
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.navigation_item, null);
			}

		} else {
			// Only reached with no recycled view; the header and divider return early and never go
			// through the shared row setup below.
			if (item == HEADER) {
				View headerLayout = LayoutInflater.from(getContext()).inflate(R.layout.navigation_header, null);
				final UserSession session = InstanceManager.getUserSession();

				// Without a session or customer, the header is returned with whatever the layout
				// shows by default.
				if (session != null && session.getCustomerWebApi() != null) {
					final CustomerWebApi customer = session.getCustomerWebApi();

					/* Set name */
					final TextView nameText = (TextView) headerLayout.findViewById(R.id.navigation_header_name);
					nameText.setText(customer.firstName.concat(" ").concat(customer.lastName));

					/* Set email */
					final TextView emailText = (TextView) headerLayout.findViewById(R.id.navigation_header_email);
					emailText.setText(customer.email);

					if (InstanceManager.getUserSession() != null && InstanceManager.getUserSession().getCustomerWebApi() != null) {
						final CustomerTierInfo customerTierInfo = InstanceManager.getUserSession().getCustomerWebApi().tierInfo;
						// A tier value of 1 swaps the logo background; any other value or a
						// missing tier leaves the layout's default.
						if (customerTierInfo != null && customerTierInfo.customerTier == 1) {
							final View mLogo = headerLayout.findViewById(R.id.navigation_header_logo);
							mLogo.setBackgroundResource(R.drawable.ingo_gold_circle);
						}
					}
				}

				/* Set tag */
				headerLayout.setTag(HEADER);

				// The HEADER tag set just above is what lets the recycling checks recognise this
				// view later.
				return headerLayout;

			} else if (item == DIVIDER) {
				final View divider = new View(this.getContext());
				// Height is 1 pixel, not density-scaled.
				divider.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1));
				divider.setBackgroundColor(this.getContext().getResources().getColor(R.color.activity_gray_divider));
				divider.setTag(DIVIDER);

				return divider;

			} else {
				/* Regular menu list item */
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.navigation_item, null);
			}
		}


        /* Normal item view */

		// Hide the image view and set it later if necessary
		ImageView icon = (ImageView) convertView.findViewById(R.id.navigation_item_image);
		// INVISIBLE rather than GONE keeps the icon's space, so labels stay aligned whether or not
		// a badge is shown.
		if (icon != null) { icon.setVisibility(View.INVISIBLE); }

		/* Get string value based on item */
		String text = null;

		// HEADER and DIVIDER returned earlier, so every code reaching this switch has a case and
		// text is never left null.
		switch (item)
		{
		case HOME:
			text = getContext().getString(R.string.navigation_home);
			break;
		case CASH_A_CHECK:
			text = getContext().getString(R.string.navigation_cash_a_check);
			break;
		case MY_HISTORY:
			text = getContext().getString(R.string.navigation_history);

			final UserSession isCheck = InstanceManager.getUserSession();
			// An orange 20x20 oval is shown when the customer has transactions that require
			// franking; SRC_ATOP tints the oval shape only.
			if ( isCheck != null && isCheck.getCustomerWebApi() != null && isCheck.getCustomerWebApi().hasTransactionsThatRequireFranking ) {
				icon.setVisibility(View.VISIBLE);
				ShapeDrawable drawable = new ShapeDrawable(new OvalShape());

				drawable.setIntrinsicHeight(20);
				drawable.setIntrinsicWidth(20);

				drawable.setColorFilter( Color.rgb( 242, 164, 54 ), PorterDuff.Mode.SRC_ATOP );
				icon.setImageDrawable(drawable);
			}
			break;
		case MY_ACCOUNTS:
			text = getContext().getString(R.string.navigation_accounts);
			break;
		case MY_REWARDS:
			text = getContext().getString(R.string.activity_sdk_landing_view_rewards);
			// Same badge shape as history but green, driven by the flag set through
			// setRewardsBadgeVisible.
			if (this.rewardsBadgeVisible) {
				icon.setVisibility(View.VISIBLE);
				ShapeDrawable drawable = new ShapeDrawable(new OvalShape());

				drawable.setIntrinsicHeight(20);
				drawable.setIntrinsicWidth(20);

				drawable.setColorFilter( Color.rgb(28, 139, 71), PorterDuff.Mode.SRC_ATOP );
				icon.setImageDrawable(drawable);
			}
			break;
		case INGO_GOLD_STATUS:
			text = getContext().getString(R.string.activity_main_menu_ingo_gold_status);
                break;
        case MORE_INFORMATION:
            text = getContext().getString(R.string.activity_main_menu_more_information);
            break;
		case SIGN_OUT:
			text = getContext().getString(R.string.activity_more_sign_out);
            break;
		}
		
		/* Setup text view */
		TextView label = (TextView) convertView.findViewById(R.id.navigation_item_text);
		label.setText(text);
		label.setTextColor(Color.BLACK);
		
		// Compares row codes, not positions, so the highlight follows the code passed to the
		// constructor even when optional rows shift positions; every other row stays black.
		if (item == selectedItem) {
			label.setTextColor(ColorUtils.convertStringColorToInt(IngoBranding.getInstance().getPositiveButtonColor()));
		}

		/* Return the convert view we setup */
		return convertView;
	}

	@Override
	public Object getItem(int position)
	{
		// Delegates to List.get, which throws for a position outside 0 to size minus 1.
		if (items == null) { return null; }
		else { return items.get(position); }
	}

	/**
	 * Returns the position, not the row code, so ids change when optional rows are toggled.
	 */
	@Override
	public long getItemId(int position)
	{ return position; }

	/**
	 * Standard click listener for activities to use to handle the navigation
	 * drawer.
	 */
	public static class NavigationItemClickListener implements AdapterView.OnItemClickListener
	{
		AbstractIngoActivity activity;
		DrawerLayout drawerLayout;
		NavigationAdapter adapter;
		/**
		 * Passed only to cashACheck; the local clazz inside run() is a separate variable used for
		 * every other destination.
		 */
		Class clazz;

		public NavigationItemClickListener(AbstractIngoActivity activity, DrawerLayout drawerLayout, NavigationAdapter adapter, Class clazz)
		{
			this.activity = activity;
			this.drawerLayout = drawerLayout;
			this.adapter = adapter;
			this.clazz = clazz;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
		{
			// Routing runs on the UI thread because it closes the drawer and starts or finishes
			// activities.
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run()
				{
					Class clazz = null;
					boolean logout = false;

					/* Get the clicked item */
					Integer item = (Integer) adapter.getItem(position);

					/* Header and divider are not clickable */
					if (item == HEADER || item == DIVIDER) {
						return;
					}

					/* Determine next activity to start or is it sign out */
					switch (item)
					{
					case HOME:
						// HOME has no target class; it is handled by back navigation further down.
						clazz = null;
						break;
					case CASH_A_CHECK:
						clazz = SourceCaptureActivity.class;
						break;
					case MY_HISTORY:
						clazz = HistoryActivity.class;
						break;
					case MY_ACCOUNTS:
						clazz = AccountsActivity.class;
						break;
					case MY_REWARDS:
						clazz = RewardsActivity.class;
						break;
					case INGO_GOLD_STATUS:
						clazz = IngoGoldStatusActivity.class;
						break;
                    case MORE_INFORMATION:
                        clazz = MoreActivity.class;
                        break;
					case SIGN_OUT:
						logout = true;
						break;
					}

					/* Dismiss the drawer */
					drawerLayout.closeDrawer(Gravity.LEFT);

					// On the cash-a-check screen, any other choice is handed to
					// SourceCaptureActivity with the target class and logout flag; clazz is null
					// for HOME.
					if (selectedItem == CASH_A_CHECK && item != CASH_A_CHECK) {
						/* Special case for scan mode ONLY activity */
						if (activity instanceof SourceCaptureActivity) { ((SourceCaptureActivity) activity).navigationEvent(clazz, logout); }
						else {
							/* Backup case, should never arrive here */
							activity.finish();
						}

					} else {
						if (logout) {
							/* Selected logout */
							activity.signOut();

						} else if (item == CASH_A_CHECK) {
							activity.cashACheck(NavigationItemClickListener.this.clazz);

						} else if (item == HOME) {
							// Already on home, choosing home does nothing beyond closing the
							// drawer.
							if (selectedItem != HOME) { activity.onBackPressed(); }
						} else {
							Intent intent = new Intent(activity, clazz);
							// The launch comes before onBackPressed below, so the new screen is
							// started before the current non-home screen is backed out.
							activity.startActivityForResult(intent, AbstractIngoActivity.GENERIC_REQUEST_CODE);

							/*
							 * Kill current activity again away from cash a
							 * check
							 */
							if (selectedItem != HOME && item != CASH_A_CHECK) {
								activity.onBackPressed();
							}
						}
					}
				}
			});
		}
	}
}
