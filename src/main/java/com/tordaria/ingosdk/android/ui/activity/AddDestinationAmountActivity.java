/*
 * Lets the user enter an amount in cents for one funding destination of the current transaction,
 * then places that amount on the transaction. The destination comes from the intent extras or from
 * saved state. If the destination already has an entry among TransactionManager's funding
 * destinations, its stored amount is replayed into the keypad display. Each key press rewrites the
 * dollar and cent views and refreshes the remaining-funds figure, which is the manager's remaining
 * amount minus this destination's fee and the entered amount. Next checks zero, the destination's
 * maximum and minimum, then the remaining balance; issuer code 7 first runs a location permission,
 * location fix, address lookup and terms dialog before the entry is added and the transaction is
 * sent, with a rollback on failure.
 */
package com.tordaria.ingosdk.android.ui.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentavo.ingo.android.R;
import com.tordaria.ingosdk.android.asynctask.GetLocationAsyncTask;
import com.tordaria.ingosdk.android.constants.AccountIssuerType;
import com.tordaria.ingosdk.android.http.asynctask.CustomLocationRequiredApiCallAsyncTask;
import com.tordaria.ingosdk.android.http.asynctask.callback.BaseApiCallAsyncTaskCallback;
import com.tordaria.ingosdk.android.http.json.model.ApplicationFeature;
import com.tordaria.ingosdk.android.http.json.model.AvailableFundingDestination;
import com.tordaria.ingosdk.android.http.json.model.TransactionFundingDestination;
import com.tordaria.ingosdk.android.http.json.request.GenericRestRequest;
import com.tordaria.ingosdk.android.http.json.response.AddressInfoResponse;
import com.tordaria.ingosdk.android.http.json.response.TransactionResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;
import com.tordaria.ingosdk.android.listener.ConfigurablePermissionListener;
import com.tordaria.ingosdk.android.manager.IngoBranding;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.manager.TransactionManager;
import com.tordaria.ingosdk.android.ui.dialog.ShowAlertDialog;
import com.tordaria.ingosdk.android.ui.view.IngoButton;
import com.tordaria.ingosdk.android.util.AddAmountUtil;
import com.tordaria.ingosdk.android.util.ColorUtils;
import com.tordaria.ingosdk.android.util.StringUtils;
import com.karumi.dexter.Dexter;

import java.util.Iterator;
import java.util.List;

public class AddDestinationAmountActivity extends TransactionActivity {
	/**
	 * The destination being edited; it is read in onCreate and used by the amount checks and by
	 * the entry built in addFundingDestination, so most methods assume it is non-null.
	 */
	private AvailableFundingDestination destination;
	
	/**
	 * The transaction's funding destination list, taken from TransactionManager in onCreate;
	 * addFundingDestination appends the new entry to it and hands the list back to the manager.
	 */
	private List<TransactionFundingDestination> fundingDestinations;
	
	private IngoButton nextButton;
	
	private TextView dollarAmountTextView;
	private TextView centAmountTextview;
	private TextView fundsRemainingTextView;
	private ImageView accountIcon;
	private TextView accountNickname;
	private View root;
	
	/**
	 * Address lookup result, cached after the first successful geocode so later presses of Next on
	 * this screen skip the permission, location and lookup calls; it is null until then.
	 */
	private AddressInfoResponse addressInfoResponse;
	
    /**
     * Back returns to the destination chooser through goToActivity, which also finishes this
     * screen, instead of using the default back-stack behavior.
     */
    @Override
    public void onBackPressed() {
        goToActivity(ChooseDestinationActivity.class);
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_add_destination_amount);
		gatherViews();
		
		setActionBarTitle(getString(R.string.activity_add_amount_title));
		
		// The cents view is underlined once at start; the All key applies its own UnderlineSpan
		// because it replaces the text with a fresh SpannableString.
		AddAmountUtil.underlineCentTextView(centAmountTextview);
		
		fundingDestinations = TransactionManager.getInstance().getFundingDestinations();
		
		// Intent extras take precedence; saved state is read only when the intent carries no
		// extras bundle.
		Bundle b = getIntent().getExtras();
        if(b != null) {
        	destination = (AvailableFundingDestination) b.getSerializable("com.zentavo.ingo.android.extra.funding_destination");
        }
        else if (savedInstanceState != null) {
        	destination = (AvailableFundingDestination) savedInstanceState.getSerializable("com.zentavo.ingo.android.extra.funding_destination");
        }
        
        // Account info must come first because it may replay a stored amount into the display,
        // which updateRemainingFunds then reads.
        displayAccountInfo();
        updateRemainingFunds();
        
        nextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)	{
				// Checks run in a fixed order: zero, then the destination's maximum, then its
				// minimum, and only then the remaining balance, so an out-of-range amount is
				// reported even when it would fit the remaining funds.
				long enteredAmount = getEnteredAmount();
				
				// An amount of zero means the user is dropping this destination: any stored entry
				// for it is removed, no request is sent, and the user goes back to the chooser.
				if(getEnteredAmount() == 0) {
					if(isAUsedFundingDestination(destination)) {
						removeDestinationFromTransactionManager(destination);
					}
					goToActivity(ChooseDestinationActivity.class);
				} else if(destination.maxAmountInCents < enteredAmount) {
					ShowAlertDialog.showAlertDialog(AddDestinationAmountActivity.this, AddDestinationAmountActivity.class, R.string.account_exceeded_max_dialog_title, String.format(getString(R.string.enter_valid_destination_amount_max_dialog_message), StringUtils.getDollarAmountDisplayStringFromPennyAmount(AddDestinationAmountActivity.this, destination.maxAmountInCents)), R.string.dialog_attention_dismiss_action, new DialogInterface.OnClickListener() {

						// Dismiss only closes the dialog, leaving the entered amount on screen for
						// correction.
						public void onClick(DialogInterface dialog, int which) {

						}

					}, -1, null);
				} else if (destination.minAmountInCents > enteredAmount) {
                    // Issuer code 6 picks an alternate wording of the minimum message; both
                    // templates receive the formatted minimum and the display name.
                    String messageTemplate = destination.accountIssuer == 6 ? getString(R.string.enter_valid_destination_amount_min_dialog_message_an) : getString(R.string.enter_valid_destination_amount_min_dialog_message);
                    ShowAlertDialog.showAlertDialog(AddDestinationAmountActivity.this, AddDestinationAmountActivity.class, R.string.account_min_not_met_dialog_title, String.format(messageTemplate, StringUtils.getDollarAmountDisplayStringFromPennyAmount(AddDestinationAmountActivity.this, destination.minAmountInCents), destination.displayName), R.string.dialog_attention_dismiss_action, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {

						}

					}, -1, null);
				} else {
					// next screen depends on how much money we have left
					long newRemaining = getNewRemainingFunds();
					// Example: with 4700 cents remaining after fees, entering 4700 leaves 0 and
					// leads to confirmation, entering 2000 leaves 2700 and returns to the chooser
					// for another destination, and entering 5000 leaves -300 and shows the
					// too-high dialog.
					if(newRemaining == 0) {
						validateFundingDestination(TransactionConfirmationActivity.class);
					} else if(newRemaining > 0){
						validateFundingDestination(ChooseDestinationActivity.class);
					} else {
						// entered amount exceeds the remaining funds
						ShowAlertDialog.showAlertDialog(AddDestinationAmountActivity.this, AddDestinationAmountActivity.class, null, getString(R.string.activity_add_destination_amount_amount_high_dialog_text), R.string.dialog_attention_dismiss_action, null, 0, null);
					}
				}
			}
		});
	}
	
	@Override
    public String getCancellingWhere() {
        return "CANCEL_BEFORE_CHECK";
	}
	
	@Override
    protected void applyBranding() {
    	super.applyBranding();
		// The content background comes from a branding colour string converted to an int and
		// applied to the root view found in gatherViews.
		root.setBackgroundColor(ColorUtils.convertStringColorToInt(IngoBranding.getInstance().getContentBackgroundColor()));
	}

	@Override
	protected void gatherViews() {
		dollarAmountTextView = (TextView)findViewById(R.id.dollar_amount_text_view);
		centAmountTextview = (TextView)findViewById(R.id.cent_amount_text_view);
		nextButton = (IngoButton)findViewById(R.id.activity_add_amount_next_button);
		fundsRemainingTextView = (TextView)findViewById(R.id.activity_choose_account_funds_remaining);
		accountIcon = (ImageView)findViewById(R.id.activity_add_destination_amount_account_icon);
		accountNickname = (TextView)findViewById(R.id.activity_add_destination_amount_account_nickname);
		root = (View) findViewById(R.id.activity_add_destination_amount_root);
	}

	@Override
	protected void initListView() {
		
	}
	
	@Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
		super.onSaveInstanceState(outState, outPersistentState);
		outState.putSerializable("selectedAccountId", destination);
	}
	
	/**
	 * Shows the issuer icon and display name. When this destination already has an entry in the
	 * transaction, it first restores that entry's amount into the keypad views and refreshes the
	 * remaining funds.
	 */
	private void displayAccountInfo() {
		if(isAUsedFundingDestination(destination)) {
			long amountUsed = getAmountFromFundingDestination(destination);
			updateAddAmountFromFundingDestination(amountUsed);
			updateRemainingFunds();
		}

		accountIcon.setImageDrawable(AccountIssuerType.getAccountIssuerDrawable(this, destination.accountIssuer));
		
		// When the destination has no display name, the nickname view keeps its layout text.
		if(destination.displayName != null) {
			accountNickname.setText(destination.displayName);
		}
	}
	
	/*
	 * Replays the amount already stored in the funding destination digit by digit,
	 * so the previously entered amount shows again when returning to this screen
	 */
	private void updateAddAmountFromFundingDestination(long amountUsed) {
		// Example: a stored 1250 becomes the characters 1, 2, 5 and 0, each passed through the
		// same conversion as a digit key (mode 2), so the display ends as it would after typing
		// them; the six-character dollar limit of keyPressed is not applied here.
		String usedAmountString = String.valueOf(amountUsed);
		
		for(int i = 0; i < usedAmountString.length(); i++) {
			AddAmountUtil.addAmountToDisplay(AddAmountUtil.convertAmountToDisplayString(String.valueOf(usedAmountString.charAt(i)), 2, centAmountTextview.getText().toString(), dollarAmountTextView.getText().toString()), centAmountTextview, dollarAmountTextView);
		}
	}
	
	/**
	 * Key handler: the pressed key's text identifies it as delete, All or a digit, and every path
	 * ends by refreshing the remaining funds. The synchronized block keeps one key's
	 * read-modify-write of the two views from interleaving with another's.
	 */
	public void keyPressed(View v) { 
		synchronized (this) {
			
			TextView tV = (TextView) v; 
			if(tV.getText().equals(getString(R.string.activity_add_amount_delete_btn_text))) {
				// Delete passes an empty string with mode 1 to the shared converter, which derives
				// the new display from the current cent and dollar text.
				String amountAry = AddAmountUtil.convertAmountToDisplayString("", 1, centAmountTextview.getText().toString(), dollarAmountTextView.getText().toString());
				AddAmountUtil.addAmountToDisplay(amountAry, centAmountTextview, dollarAmountTextView);
			} else if(tV.getText().equals(getString(R.string.activity_add_amount_all_btn_text))) {
				// All fills in the whole remaining amount after fees. If the formatter gives
				// "$1,234.56", the commas are stripped to "$1234.56", and the split on the dot
				// puts "$1234" in the dollar view and an underlined "56" in the cents view.
				String allPennyAmount = StringUtils.getDollarAmountDisplayStringFromPennyAmount(this, getInitialRemainingAmount()).replace(",", "");
				String[] allAmountAry = allPennyAmount.split("\\.");
				SpannableString string = new SpannableString(allAmountAry[1]);
				string.setSpan(new UnderlineSpan(), 0, string.length(), 0);
				centAmountTextview.setText(string);
				dollarAmountTextView.setText(allAmountAry[0]);
			} else {
				// Digits are accepted only while the dollar text is shorter than six characters;
				// for example, "$9,999" already blocks more input.
				if(dollarAmountTextView.getText().length() < 6) {
					String amountAry = AddAmountUtil.convertAmountToDisplayString(tV.getText().toString(), 2, centAmountTextview.getText().toString(), dollarAmountTextView.getText().toString());
					AddAmountUtil.addAmountToDisplay(amountAry, centAmountTextview, dollarAmountTextView);
				}
			}
			updateRemainingFunds();
		} 
	}
	
	/**
	 * Amount available to this destination: TransactionManager's remaining amount after the other
	 * destinations and their fees, minus this destination's own fee unless that fee is waived or
	 * not positive. Example: 5000 remaining with a 300 fee gives 4700, or 5000 if the fee is
	 * waived.
	 */
	public long getInitialRemainingAmount() {
		long fee = 0;
		if(destination.feeAmountInCents > 0 && !destination.isFeeWaived) {
			fee = destination.feeAmountInCents;
		}
		
		return TransactionManager.getInstance().getRemainingAmountMinusFundingDestinationAmountAndFees(this) - fee;
	}
	
	/*
	 * Updates the remaining funds text with the amount of money we have left
	 * 
	 * Based on the amount of money entered
	 */
	private void updateRemainingFunds() {
		// The value is negative when the entry exceeds the balance; it is displayed as it is.
		long remainingAmount = getNewRemainingFunds();
		fundsRemainingTextView.setText(StringUtils.getDollarAmountDisplayStringFromPennyAmount(this, remainingAmount));
	}
	
	/*
	 * Returns the amount of money we have left
	 * 
	 * Based on the amount of money entered
	 */
	private long getNewRemainingFunds() {
		// Both parts are recomputed from the manager and the views on each call, so the result
		// always matches the current display.
		return getInitialRemainingAmount() - getEnteredAmount();
	}
	
	private long getEnteredAmount() {
		// Joins the dollar and cent text, drops the first character and removes commas to get
		// cents. Example: "$1,234" and "56" give "$1,23456", then "1,23456", then 123456 cents.
		String userEnteredAmount = (dollarAmountTextView.getText().toString() + centAmountTextview.getText().toString()).substring(1).replace(",", "");
		long newRemaining = Long.parseLong(userEnteredAmount);
		
		return newRemaining;
	}

	/**
	 * If this destination needs additional steps to retrieve information from the user (aka moneygram)
	 * then perform that step before adding the destination to the transaction.
	 * 
	 * @param onSuccessDestination navigate here on successful completion of retrieving information
	 */
	private void validateFundingDestination( Class onSuccessDestination ) {
		// determine the extra steps required (MG)
		if ( destination.accountIssuer == 7 ) {
			// Issuer code 7 must pass the location and terms steps before its entry is added;
			// other issuers are added with no destination-specific properties.
			performGeocodeLookup(onSuccessDestination);
		} else {
			// add as normal
			addFundingDestination(onSuccessDestination, null);
		}
	}

	/**
	 * Get location information to poll mobile for information related to the destination
	 *
	 * @param onSuccessDestination on success navigate here
	 */
	private void performGeocodeLookup( Class onSuccessDestination ) {
		// only look up the address if it hasn't been done yet
		if ( addressInfoResponse == null ) {
			// request the location permission, showing a dialog if it is denied
			final Class finalOnSuccessDestination = onSuccessDestination;

			// Dexter requests fine location; on grant, the lambda first fetches a location fix and
			// then calls the address service with it. The lambda returns null because the
			// listener's callback type needs a return value, and the second lambda also does
			// nothing but return null.
			Dexter.withContext(this)
					.withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
					.withListener(new ConfigurablePermissionListener(response -> {
						BaseApiCallAsyncTaskCallback locationCallback = new BaseApiCallAsyncTaskCallback(this) {
							@Override
							protected void onSuccess(MobileStatusResponse status) {
								// construct the url based on the location response
								String webApiUrl = InstanceManager.getBuildConfigs().getWebApiURL();
								String operation = getProviderContextForGeocode();
								// The location task's status is cast to its
								// GeoLocationStatusResponse subtype to read the coordinates.
								GetLocationAsyncTask.GeoLocationStatusResponse locationStatusResponse = (GetLocationAsyncTask.GeoLocationStatusResponse) status;

								// The URL is the web API base, then AddressInfo/, the provider
								// context and a slash, followed by a query giving longitude before
								// latitude.
								String geocodeServiceUrl = webApiUrl + "AddressInfo/" + operation + "/" + "?geoLongitude=" + locationStatusResponse.geoLocation.longitude + "&geoLatitude=" + locationStatusResponse.geoLocation.latitude;

								BaseApiCallAsyncTaskCallback geocodeCallback = new BaseApiCallAsyncTaskCallback(AddDestinationAmountActivity.this) {
									@Override
									protected void onSuccess(MobileStatusResponse status) {
										// store addressInfo to prevent having to repeat the lookup
										addressInfoResponse = (AddressInfoResponse) status;

										// show terms and conditions; the user either proceeds
										// or is sent back to choose a destination
										showGeoAcceptanceMessage(addressInfoResponse.stateCode, finalOnSuccessDestination);
									}
								};

								// A GET request whose response is parsed as AddressInfoResponse
								// and delivered to geocodeCallback.
								CustomLocationRequiredApiCallAsyncTask task = new CustomLocationRequiredApiCallAsyncTask(geocodeCallback,
																														new GenericRestRequest(AddressInfoResponse.class),
																														geocodeServiceUrl,
						true,
						true,
						"GET");

								executeAsyncTask(geocodeCallback, task);
							}
						};

						// The location fix runs first; the address lookup starts only from its
						// success callback.
						new GetLocationAsyncTask(locationCallback).execute();
						return null;
					}, this,
							getString(R.string.dialog_title_permission_denied_location),
							getString(R.string.dialog_message_location_permission_denied),
							getString(R.string.dialog_attention_dismiss_action),
							() -> null,
							true,
							true))
					.check();
		} else {
			// lookup already done, reuse the stored state
			showGeoAcceptanceMessage(addressInfoResponse.stateCode, onSuccessDestination);
		}
	}

	// utility to display a terms and conditions overlay for configurable funding destinations
	// indicate on which page to continue if the user accepts, otherwise goes back to choosing a destination
	private void showGeoAcceptanceMessage(final String state, final Class onSuccessDestination) {
		// The message stays empty unless an application feature with the matching name is found;
		// if several match, the last one wins.
		String message = "";
		for ( ApplicationFeature feature : InstanceManager.getUserSession().getApplicationFeatures() ) {
			if ( "MoneyGramGiftCode".equals(feature.name) ) {
				message = feature.featureConfigurations.moneyGramMobileInfoDialog;
			}
		}
		// With no dialog text configured, nothing is shown and the flow stops here: no entry is
		// added and the screen stays open.
		if ( message.length() > 0 ) {
			 // The ${state} placeholder in the configured text is replaced with the state code
			 // from the address lookup.
			 ShowAlertDialog.showAlertDialog(this,
					getClass(), "Cash Pick-Up Terms", message.replace("${state}", state),
					R.string.terms_and_conditions_accept_button,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Acceptance records the origination state in destination-specific
							// properties that travel with the new entry.
							TransactionFundingDestination.TransactionFundingDestinationProperties prop = new TransactionFundingDestination.TransactionFundingDestinationProperties();
							prop.moneyGramOriginationState = state;
							addFundingDestination(onSuccessDestination, prop);
						}
					},
					R.string.terms_and_conditions_decline_button,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							goToActivity(ChooseDestinationActivity.class);
						}
					}
			);
		}
	}

	// get the configuration string for a particular location service
	private String getProviderContextForGeocode() {
		// Provider context placed into the address lookup URL path.
		return "moneygram";
	}
	
	/**
	 * @param onFundPlacedDestination navigate here on successful completion of adding the destination to the transaction
	 */
	private void addFundingDestination(final Class onFundPlacedDestination, TransactionFundingDestination.TransactionFundingDestinationProperties destinationSpecificProperties) {
		/*
		 * If this destination is already in the transaction entity, remove it so we can put the new one in
		 */
		TransactionFundingDestination usedDestination = null;
		// Any existing entry for the same account is removed first and kept so it can be restored
		// if the server rejects the change; the loop keeps the last match.
		if(isAUsedFundingDestination(destination)) {
			for(TransactionFundingDestination dest : TransactionManager.getInstance().getFundingDestinations()) {
				if(dest.accountId.equals(destination.accountId)) {
					usedDestination = dest;
				}
			}
			removeDestinationFromTransactionManager(destination);
		}
		final TransactionFundingDestination previousDestination = usedDestination;
		
		// now add it
		TransactionFundingDestination newDestination = new TransactionFundingDestination(0, destination.accountIssuer);
		newDestination.accountId = destination.accountId;
		newDestination.destinationAmount = getEnteredAmount();
		newDestination.feeAmount = destination.feeAmountInCents;
		newDestination.isFeeWaived = destination.isFeeWaived;
		newDestination.destinationSpecificProperties = destinationSpecificProperties;
		newDestination.issuer = destination.accountIssuer;
		newDestination.fundingDestinationType = destination.fundingDestinationType;
		
		// The manager holds the updated list before putTransaction runs.
		fundingDestinations.add(newDestination);
		TransactionManager.getInstance().setFundingDestinations(fundingDestinations);
		
		putTransaction(new BaseApiCallAsyncTaskCallback(this){

			@Override
			protected void onSuccess(MobileStatusResponse status) {
				TransactionResponse response = (TransactionResponse) status;
				// On success the manager is refreshed from the returned transaction before
				// navigating.
				updateTransactionManagerFromResponse(response);
				
				goToActivity(onFundPlacedDestination);
			}
			
			@Override
			protected void onFailure(MobileStatusResponse status) {
				super.onFailure(status);
				
				// remove from the transaction since we've failed to add it to the transaction on the backend
				Iterator<TransactionFundingDestination> dests = TransactionManager.getInstance().getFundingDestinations().iterator();
				while(dests.hasNext()) {
					TransactionFundingDestination dest = dests.next();
					if(dest.accountId.equals(newDestination.accountId)) {
						dests.remove();
					}
				}
				// put back the entry this destination had before the change
				if(previousDestination != null) {
					TransactionManager.getInstance().getFundingDestinations().add(previousDestination);
				}
			}
		});
	}
	
	private void goToActivity(Class nextDestination) {
		// Carries the availableDestinations extra forward so the next screen gets the same list
		// this one received.
		Intent chooseDestination = new Intent(this, nextDestination);
		chooseDestination.putExtra("com.zentavo.ingo.android.extra.availableDestinations", 
			getIntent().getSerializableExtra("com.zentavo.ingo.android.extra.availableDestinations"));
		// The next screen is started before finish, and RESULT_OK is set for the screen that
		// started this one.
		startActivityForResult(chooseDestination, GENERIC_REQUEST_CODE);
    	setResult(RESULT_OK);
    	finish();
	}
}
