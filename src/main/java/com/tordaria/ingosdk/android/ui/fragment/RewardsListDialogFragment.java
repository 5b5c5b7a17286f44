/*
 * Lets the user attach either a campaign reward or a typed promo code to one of the transaction's
 * funding destinations, inside a dimmed dialog with no title. The dialog first shows the reward
 * list, or only the promo input when rewards are disabled. Choosing rewards, or receiving a valid
 * promo response, switches the same ListView to a SimpleAccountAdapter of destination accounts.
 * Tapping an account writes a RewardInfoModel or PromoInfoModel onto the matching
 * TransactionFundingDestination held by TransactionManager, reports the amount through
 * RewardsAndPromosCallback and dismisses the dialog. The host activity must implement both
 * callback interfaces, and the account-switching methods need the fragment's view to already
 * exist.
 */
package com.tordaria.ingosdk.android.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zentavo.ingo.android.R;
import com.tordaria.ingosdk.android.constants.AccountIssuerType;
import com.tordaria.ingosdk.android.http.json.model.CampaignReward;
import com.tordaria.ingosdk.android.http.json.model.PromoInfoModel;
import com.tordaria.ingosdk.android.http.json.model.RewardInfoModel;
import com.tordaria.ingosdk.android.http.json.model.TransactionFundingDestination;
import com.tordaria.ingosdk.android.http.json.response.PromoResponse;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.manager.TransactionManager;
import com.tordaria.ingosdk.android.ui.adapter.RewardsAdapter;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class RewardsListDialogFragment extends DialogFragment {

	/**
	 * Bundle key under which newInstance stores the reward IDs that onStart reads back.
	 */
	private static final String REWARD_IDS = "RewardIds";
	
	/**
	 * Trimmed code from the last apply tap. It labels the promo header and is stored as
	 * promotionCode on the chosen destination, so a promo response is tagged with whatever code
	 * was submitted last.
	 */
	private String lastEnteredPromoCode;
	
	/**
	 * The host activity cast to the adapter callback; onRewardViewed events from the reward list
	 * are forwarded here.
	 */
	RewardsAdapter.RewardsAdapterCallback callback;
	/**
	 * The host activity cast to this fragment's own callback; it receives promo-apply requests and
	 * the final promo or reward amounts.
	 */
	RewardsAndPromosCallback activityCallback;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// A failed cast surfaces as a RuntimeException at attach time. A host missing either
		// interface therefore fails before any list is shown, not on the first tap.
		try {
			callback = (RewardsAdapter.RewardsAdapterCallback) activity;
		} catch (Exception e) {
            throw new RuntimeException("Holding Activity Must Implement RewardsListDialogFragment Callback");
        }
		
		try {
			activityCallback = (RewardsAndPromosCallback) activity;
		} catch (Exception e) {
            throw new RuntimeException("Holding Activity Must Implement PromoAppliedCallback Callback");
        }

	}

    /**
     * Account rows for the selector. It keeps only the IDs allowed by the filter and shows one
     * explanatory row instead of an empty list.
     */
    public class SimpleAccountAdapter extends BaseAdapter {

        private Context context;

        private List<String> destinantionAccountIds;

        public SimpleAccountAdapter(Context context, List<String> allDestinationAccountIds, List<String> validAccountIds) {
            this.context = context;

            // Rows follow the order of validAccountIds, not the destination order. With all IDs
            // [A, B, C] and valid IDs [C, X, A], the rows are C then A. X has no destination and
            // is dropped, and a valid ID listed twice yields two rows.
            destinantionAccountIds = new LinkedList<String>();

            if (validAccountIds != null) {
                for (String validAccountId : validAccountIds) {
                    for (String accountId : allDestinationAccountIds) {
                        if (accountId.equals(validAccountId)) {
                            destinantionAccountIds.add(accountId);
                        }
                    }
                }
            } else {
                // A null filter means every destination is eligible, which is how the reward flow
                // calls it.
                destinantionAccountIds.addAll(allDestinationAccountIds);
            }
        }

        @Override
        public int getCount() {
            // An empty list still reports one row so the placeholder message is drawn. getItem
            // returns null for that row, which the click listeners use to detect it.
            if (destinantionAccountIds != null && destinantionAccountIds.size() != 0) {
                return destinantionAccountIds.size();
            } else {
                return 1;
            }
        }

        @Override
        public Object getItem(int position) {
            if (destinantionAccountIds != null && destinantionAccountIds.size() != 0) {
                return destinantionAccountIds.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            if (destinantionAccountIds != null && destinantionAccountIds.size() != 0) {
                // The ID string's hash serves as the row ID; the placeholder row gets 0.
                return destinantionAccountIds.get(position).hashCode();
            } else {
                return 0;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String destinationAccountId = (String)getItem(position);

            View v = convertView;

            if (destinationAccountId != null) {
                // Recycled views are reused only for account rows; the placeholder branch below
                // always inflates a fresh section layout.
                if (convertView == null) {
                    LayoutInflater layoutInflater = LayoutInflater.from(context);
                    v = layoutInflater.inflate(R.layout.listview_item_account_card, parent, false);
                }

                List<TransactionFundingDestination> fundingDestinations;

                // Falls back to an empty list when the manager or its destinations are absent,
                // which leaves theDestination null.
                if (TransactionManager.getInstance() != null && TransactionManager.getInstance().getFundingDestinations() != null) {
                    fundingDestinations = TransactionManager.getInstance().getFundingDestinations();
                } else {
                    fundingDestinations = new LinkedList<>();
                }

                TransactionFundingDestination theDestination = null;

                // There is no break, so if two destinations share an ID the last one wins.
                for (TransactionFundingDestination transactionFundingDestination : fundingDestinations) {
                    if (transactionFundingDestination.accountId.equals(destinationAccountId)) {
                        theDestination = transactionFundingDestination;
                    }
                }

                // With no matching destination, nothing is bound and the recycled view is handed
                // back as given.
                if (theDestination == null) {
                    return convertView;
                }

                TextView nicknameTextView = (TextView) v.findViewById(R.id.list_item_account_nickname);
                nicknameTextView.setText(theDestination.displayName);

                ImageView imageView = (ImageView) v.findViewById(R.id.list_item_account_icon);

                if (imageView != null) {
                    // Sets the issuer-specific icon; this is skipped when the row layout has no
                    // icon view.
                    imageView.setImageDrawable(AccountIssuerType.getAccountIssuerDrawable(context, theDestination.issuer));
                }

            } else {
                LayoutInflater layoutInflater = LayoutInflater.from(context);
                LinearLayout infoText = (LinearLayout) layoutInflater.inflate(R.layout.listview_account_section, parent, false);

                TextView textView = (TextView) infoText.findViewById(R.id.listview_account_section_text);
                textView.setText("None of your selected destinations are valid for this promotion.");

                v = infoText;
            }

            return v;
        }
    }

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return  inflater.inflate(R.layout.dialog_rewards, container, false);
	}

	@Override
	public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		ListView listView = (ListView)view.findViewById(R.id.dialog_rewards_list);
		
		// In rewards mode the list shows the campaign rewards from the user session. The adapter
		// callback forwards viewing events to the host and turns a reward selection into the
		// account selector within this same dialog.
		if (InstanceManager.getBuildConfigs().isRewardsEnabled()) {
			listView.setSelector(R.drawable.transparent_button);
			listView.setAdapter(new RewardsAdapter(InstanceManager.getUserSession().getRewardsResponse().campaignRewards, getActivity(), new RewardsAdapter.RewardsAdapterCallback() {
				@Override
				public void onRewardViewed(String campaignRewardId) {
					RewardsListDialogFragment.this.callback.onRewardViewed(campaignRewardId);
				}
				
				@Override
				public void rewardClicked(String[] campaignRewardIds) {
					showAccountsForRewards(campaignRewardIds);
				}
			}, true));
		} else {
			//dialog only allows applying a promo code if rewards are disabled
			((TextView)view.findViewById(R.id.dialog_rewards_header)).setText(getString(R.string.dialog_rewards_select_header_rewards_disabled));
			listView.setVisibility(View.GONE);
		}
		
		
		view.findViewById(R.id.dialog_rewards_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel does nothing when the dialog has been made non-cancelable.
				if(isCancelable()) {
					dismiss();
				}					
			}
		});
		
		view.findViewById(R.id.fragment_rewards_dialog_apply_promo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText promoTextView = (EditText)view.findViewById(R.id.fragment_rewards_dialog_promo_edit_text);
				
				// Blank or whitespace-only input is ignored. The code is trimmed before it is
				// stored and sent, so "  SAVE10 " goes out as "SAVE10".
				if (promoTextView.getText().toString().trim().length() > 0) {
					lastEnteredPromoCode = promoTextView.getText().toString().trim();
					activityCallback.applyPromoClicked(lastEnteredPromoCode);
				}
			}
		});
	}

	/**
	 * Replaces the list adapter with account rows built from every funding destination's ID,
	 * filtered by validAccounts (null keeps all). It returns the adapter so click handlers can map
	 * a position back to an account ID. It needs the view to exist and TransactionManager to hold
	 * a destination list.
	 */
	public SimpleAccountAdapter showAccountsSelector(List<String> validAccounts) {
		ListView list = (ListView) getView().findViewById(R.id.dialog_rewards_list);

		List<String> accountIds = new LinkedList<>();

		List<TransactionFundingDestination> tfds = TransactionManager.getInstance().getFundingDestinations();

		for (TransactionFundingDestination fundingDestination : tfds) {
			accountIds.add(fundingDestination.accountId);
		}

		SimpleAccountAdapter adapter = new SimpleAccountAdapter(getActivity(), accountIds, validAccounts);

		list.setAdapter(adapter);

		return adapter;
	}
	
	/**
	 * For a valid promo response, switches the dialog from code entry to account selection; an
	 * invalid response shows a toast and closes the dialog.
	 */
	public void showAccountsForPromoResponse(final PromoResponse promo) {
		if (promo.isValid) {
			getView().findViewById(R.id.fragment_rewards_promo_input_layout).setVisibility(View.GONE);
			getView().findViewById(R.id.fragment_rewards_dialog_trailing_divider).setVisibility(View.GONE);
			
			getView().findViewById(R.id.dialog_rewards_promo_header_layout).setVisibility(View.VISIBLE);
			((TextView)getView().findViewById(R.id.dialog_rewards_promo_header_label)).setText(lastEnteredPromoCode);

			// Only accounts the promotion allows are listed; if none match, the single placeholder
			// row appears.
			final SimpleAccountAdapter adapter = showAccountsSelector(promo.validAccounts);

			((TextView)getView().findViewById(R.id.dialog_rewards_header)).setText(getString(R.string.dialog_rewards_select_account_promo));
			ListView listView = (ListView)getView().findViewById(R.id.dialog_rewards_list);
			// Made visible again because it was hidden when rewards are disabled.
			listView.setVisibility(View.VISIBLE);
			listView.setSelector(R.drawable.transparent_button);
			listView.setDivider(null);
			listView.setDividerHeight(0);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// This is null when the placeholder row is clicked; that tap is ignored.
					final String clickedAccountId = (String) adapter.getItem(position);

					if (clickedAccountId == null) {
						return;
					}

					List<TransactionFundingDestination> fundingDestinations = TransactionManager.getInstance().getFundingDestinations();

					// Every destination with the tapped ID gets the promo amount and the last
					// entered code. The host is then told the amount once, however many
					// destinations matched.
					for (TransactionFundingDestination transactionFundingDestination : fundingDestinations) {
						if (transactionFundingDestination.accountId.equals(clickedAccountId)) {
							PromoInfoModel promoInfo = new PromoInfoModel();
							promoInfo.promotionAmount = promo.amount;
							promoInfo.promotionCode = lastEnteredPromoCode;

							transactionFundingDestination.promoInfo = promoInfo;
						}
					}

					activityCallback.onPromoAdded(promo.amount);
					dismiss();
				}
			});
			
		} else {
			Toast.makeText(getActivity(), "Invalid Promo Code", Toast.LENGTH_LONG).show();
			dismiss();
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// Arguments carrying reward IDs skip the reward list and open the account selector
		// directly. This runs in onStart, after onViewCreated, so getView() is available.
		if (getArguments() != null && getArguments().getStringArray(REWARD_IDS) != null) {
			showAccountsForRewards(getArguments().getStringArray(REWARD_IDS));
		}
	}

	/**
	 * Lists every destination account for the given rewards. Tapping one stores the rewards'
	 * combined amount on that destination and reports it.
	 */
	public void showAccountsForRewards(final String[] campaignRewardIds) {
		final SimpleAccountAdapter adapter = showAccountsSelector(null);

		getView().findViewById(R.id.fragment_rewards_promo_input_layout).setVisibility(View.GONE);

		getView().findViewById(R.id.fragment_rewards_dialog_trailing_divider).setVisibility(View.GONE);

		((TextView)getView().findViewById(R.id.dialog_rewards_header)).setText(getString(R.string.dialog_rewards_select_account_reward));
		ListView listView = (ListView)getView().findViewById(R.id.dialog_rewards_list);

		listView.setDivider(null);
		listView.setDividerHeight(0);
		listView.setSelector(R.drawable.transparent_button);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final String clickedAccountId = (String) adapter.getItem(position);

				// A fresh model is made per tap; if several destinations share the ID, they all
				// receive this same instance.
				RewardInfoModel model = new RewardInfoModel();

				List<TransactionFundingDestination> fundingDestinations = TransactionManager.getInstance().getFundingDestinations();

				for (TransactionFundingDestination transactionFundingDestination : fundingDestinations) {
					if (transactionFundingDestination.accountId.equals(clickedAccountId)) {
						model.rewards = Arrays.asList(campaignRewardIds);

						long rewardsTotal = 0;
						// Sums the session campaign rewards whose ID appears in the array. IDs
						// [r1, r2] with amounts 500 and 250 give 750; an ID listed twice counts
						// twice, and an unknown ID adds nothing.
						for (int ii = 0; ii < campaignRewardIds.length; ii++) {
							for(CampaignReward fullyHydratedReward : InstanceManager.getUserSession().getRewardsResponse().campaignRewards) {
								if(fullyHydratedReward.campaignRewardId.equals(campaignRewardIds[ii])) {
									rewardsTotal += fullyHydratedReward.rewardAmount;
								}
							}
						}

						model.rewardAmount = rewardsTotal;

						transactionFundingDestination.rewardInfo = model;
					}
				}
				
				// The amount is reported even if no destination matched, in which case this code
				// never set the model's amount.
				activityCallback.onRewardAdded(model.rewardAmount);
				dismiss();
			}
		});
	}

	/**
	 * Implemented by the host activity and cast in onAttach.
	 */
	public interface RewardsAndPromosCallback {
		public void onPromoAdded(long promoAmount);
		public void onRewardAdded(long rewardAmount);
		public void applyPromoClicked(String promoCode);
	}

	/**
	 * Passing null reward IDs leaves onStart on the reward list; otherwise the dialog opens
	 * straight to account selection for those rewards.
	 */
	public static RewardsListDialogFragment newInstance(String[] rewardIds) {
		RewardsListDialogFragment fragment = new RewardsListDialogFragment();

		Bundle args = new Bundle();
		args.putStringArray(REWARD_IDS, rewardIds);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
		// Uses a custom theme with the title removed, a half-strength dim behind the window and
		// wrap-content size in both directions.
		final Dialog dialog = new Dialog(getActivity(), R.style.Rewards_Dialog);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		final WindowManager.LayoutParams attrs = dialog.getWindow().getAttributes();

		// The dim level only takes effect because FLAG_DIM_BEHIND is added below.
		attrs.dimAmount = 0.5f;
		attrs.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		attrs.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(attrs);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		return dialog;
	}
}
