/*
 * Edits the single account passed in the launching intent. onCreate hosts a card or PayPal edit
 * fragment under a fixed tag, and deleteAccount and editAccount implement that fragment's
 * EditAccountInterface. Deleting asks for confirmation, sends a DELETE and finishes with a result
 * whose pull flag is true. Saving PUTs the account, reloads the registered accounts into the user
 * session and keeps the screen open with editing turned off. Card edits send the expiration first
 * and send the nickname only when it differs from the original. Every account URL is built from
 * the account held in the field, not from the edited one.
 */
package com.tordaria.ingosdk.android.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zentavo.ingo.android.R;
import com.tordaria.ingosdk.android.http.asynctask.CustomApiCallAsyncTask;
import com.tordaria.ingosdk.android.http.asynctask.GetRegisteredAccountsAsyncTask;
import com.tordaria.ingosdk.android.http.asynctask.callback.BaseApiCallAsyncTaskCallback;
import com.tordaria.ingosdk.android.http.json.model.Account;
import com.tordaria.ingosdk.android.http.json.request.GenericRestRequest;
import com.tordaria.ingosdk.android.http.json.request.UpdateAccountRequest;
import com.tordaria.ingosdk.android.http.json.request.UpdateCardExpirationRequest;
import com.tordaria.ingosdk.android.http.json.request.UpdateCardNicknameRequest;
import com.tordaria.ingosdk.android.http.json.response.GetRegisteredAccountsResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.ui.dialog.ShowAlertDialog;
import com.tordaria.ingosdk.android.ui.fragment.EditAccountFragment;
import com.tordaria.ingosdk.android.ui.fragment.EditCardAccountFragment;
import com.tordaria.ingosdk.android.ui.fragment.EditPayPalAccountFragment;
import com.tordaria.ingosdk.android.util.Logger;

public class EditAccountActivity extends AbstractIngoActivity implements EditAccountFragment.EditAccountInterface {

    /**
     * The same tag is used when adding the fragment and when looking it up in
     * disableFragmentEditMode, so both must stay in step or edit mode is never turned off.
     */
    public static final String FRAGMENT_TAG = "frag";

    private static final Logger logger = new Logger(EditAccountActivity.class);

    /**
     * Holds the account as received from the intent, while fragments get getClone() results
     * instead. It supplies the accountId for every URL and the nickname that
     * updateCardAccountExpiration compares against.
     */
    private Account account;

    @Override
    protected void gatherViews() {

    }

    @Override
    protected void initListView() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActionBarTitle(getString(R.string.activity_edit_account_title));

        // A missing extra yields null and takes the else branch, which logs and finishes without
        // showing anything.
        this.account = (Account) getIntent().getSerializableExtra("com.zentavo.ingo.android.extra.account");
        if (this.account != null) {
            EditAccountFragment frag = null;
            // Types 1 and 2 share the card fragment and 3 uses the PayPal fragment. Any other
            // value leaves frag null, and the activity closes.
            switch (account.accountType) {
                case 1:
                case 2:
                    frag = EditCardAccountFragment.newInstance(account.getClone());
                    break;
                case 3:
                    frag = EditPayPalAccountFragment.newInstance(account.getClone());
                    break;
                default:
                    logger.error("Cannot Instantiate EditAccountActivity with unknown account method");
                    break;
            }

            if (frag != null) {
                // The fragment goes straight into the window's content area, because onCreate here
                // sets no layout of its own.
                getSupportFragmentManager().beginTransaction().add(android.R.id.content, frag, FRAGMENT_TAG).commit();
            } else {
                // Unknown account type, nothing to edit.
                finish();
            }
        } else {
            // No account was passed in, nothing to edit.
            logger.error("Cannot Instantiate EditAccountActivity with no account object");
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back navigation reports RESULT_CANCELED, unlike the RESULT_OK paths after a delete or an
        // edit.
        setResult(Activity.RESULT_CANCELED);
    }

    @Override
    public void deleteAccount(final Account account) {
        if (account != null) {
            // The nickname is wrapped in quotes before it goes into the format string. For
            // example, Checking becomes "Checking". A null nickname is printed as "null" by the
            // string concatenation.
            final String message = String.format(getString(R.string.dialog_confirm_delete_message), "\"" + account.accountNickname + "\"");
            // Only the Yes button gets a listener, so choosing No just dismisses the dialog.
            ShowAlertDialog.showAlertDialog(this, EditAccountActivity.class, R.string.dialog_confirm_delete_title, message, R.string.dialog_yes_action, new
                    ConfirmDeleteAccountOnClickListener(account), R.string.dialog_no_action, null);
        }
    }

    /**
     * Attached only to the Yes button, so onClick does not check which button was pressed.
     */
    private final class ConfirmDeleteAccountOnClickListener implements DialogInterface.OnClickListener {

        private final Account account;

        public ConfirmDeleteAccountOnClickListener(final Account account) {
            this.account = account;
        }

        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            // The URL is built from the activity's account field, not from the account stored in
            // this listener.
            String url = getAccountUrl();

            GenericRestRequest request = new GenericRestRequest(MobileStatusResponse.class);

            BaseApiCallAsyncTaskCallback responseListener = new DeleteCardIngoAsyncTaskCallback();

            CustomApiCallAsyncTask task = new CustomApiCallAsyncTask(responseListener, request, url, "DELETE");
            // The flag is set on the shared request object before executeAsyncTask runs the task
            // that holds it.
            request.showProgressMessage = true;

            executeAsyncTask(responseListener, task);
        }

        private final class DeleteCardIngoAsyncTaskCallback extends BaseApiCallAsyncTaskCallback {

            public DeleteCardIngoAsyncTaskCallback() {
                super(EditAccountActivity.this);
            }

            @Override
            public void onSuccess(MobileStatusResponse result) {
                Toast.makeText(EditAccountActivity.this, getString(R.string.manage_cards_card_removed_toast),
                        Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                // The pull flag is true here and false after a successful edit.
                intent.putExtra("com.zentavo.ingo.android.extra.pull", true);
                setResult(RESULT_OK, intent);
                // The account has just been deleted, so the screen closes instead of staying in
                // edit mode.
                finish();
            }

        }

    }

    /**
     * Runs two calls in a chain: a PUT of the edited account, then a reload of the registered
     * accounts once the PUT succeeds.
     */
    @Override
    public void editAccount(final Account account) {
        UpdateAccountRequest request = new UpdateAccountRequest();
        request.account = account;

        String acctURL = getAccountUrl();

        BaseApiCallAsyncTaskCallback callback = new BaseApiCallAsyncTaskCallback(this) {
            @Override
            protected void onSuccess(MobileStatusResponse result) {
                BaseApiCallAsyncTaskCallback refreshListCallback = new BaseApiCallAsyncTaskCallback(EditAccountActivity.this) {
                    @Override
                    protected void onSuccess(MobileStatusResponse result) {
                        // The null check guards the cast result before it replaces the session's
                        // cached account list.
                        GetRegisteredAccountsResponse response = (GetRegisteredAccountsResponse) result;
                        if (response != null) {
                            InstanceManager.getUserSession().getCustomerWebApi().accounts = response.accounts;
                        }

                        // Unlike delete, the screen stays open, and only a card fragment leaves
                        // edit mode.
                        disableFragmentEditMode();

                        Intent intent = new Intent();
                        intent.putExtra("com.zentavo.ingo.android.extra.pull", false);
                        setResult(RESULT_OK, intent);
                    }

                    @Override
                    protected void onFailure(MobileStatusResponse errorResult) {
                        super.onFailure(errorResult);
                        // The PUT has already succeeded, so the result is still OK, but it carries
                        // no pull extra.
                        setResult(RESULT_OK);
                    }
                };

                executeAsyncTask(refreshListCallback, new GetRegisteredAccountsAsyncTask(refreshListCallback));
            }
        };

        executeAsyncTask(callback, new CustomApiCallAsyncTask(callback, request, acctURL, "PUT"));
    }

    /**
     * Builds base + "Customers/" + customerId + "/Accounts/" + accountId. For example, customer 42
     * and account 7 give ".../Customers/42/Accounts/7". Without a session or customer, the id
     * segment is left empty.
     */
    private String getAccountUrl() {
        StringBuilder url = new StringBuilder();
        url.append(InstanceManager.getBuildConfigs().getMobileServicesRestUrl()).append("Customers/");
        if (InstanceManager.getUserSession() != null && InstanceManager.getUserSession().getCustomer() != null) {
            url.append(InstanceManager.getUserSession().getCustomer().customerId);
        }
        url.append("/Accounts/").append(account.accountId);
        return url.toString();
    }

    /**
     * The expiry comes from accountSpecificProperties.cardExpiryDate of the edited account, and
     * the card id comes from its accountId.
     */
    public void updateCardAccountExpiration(final Account updatedAccount) {
        UpdateCardExpirationRequest expirationRequest = new UpdateCardExpirationRequest();
        expirationRequest.cardId = updatedAccount.accountId;
        expirationRequest.expirationMonthYear = updatedAccount.accountSpecificProperties.cardExpiryDate;

        executeApiCallAsyncTask(new BaseApiCallAsyncTaskCallback(this) {
            @Override
            protected void onSuccess(MobileStatusResponse result) {
                // The original nickname from the field is compared with the edited one. A null
                // original always leads to a nickname update.
                if (account.accountNickname != null && account.accountNickname.equals(updatedAccount.accountNickname)) {
                    disableFragmentEditMode();
                } else {
                    // Passes updatedAccount, so the nickname sent is the edited one.
                    updateCardAccountNickname(updatedAccount);  // update nickname next
                }
            }
        }, expirationRequest);
    }

    public void updateCardAccountNickname(final Account account) {
        UpdateCardNicknameRequest request = new UpdateCardNicknameRequest();
        request.cardId = account.accountId;
        request.cardNickname = account.accountNickname;

        executeApiCallAsyncTask(new BaseApiCallAsyncTaskCallback(this) {
            @Override
            protected void onSuccess(final MobileStatusResponse result) {
                disableFragmentEditMode();
            }
        }, request);
    }

    /**
     * Only EditCardAccountFragment has editing toggled here. A PayPal fragment or a missing
     * fragment makes this a no-op.
     */
    public void disableFragmentEditMode() {
        Fragment frag = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (frag instanceof EditCardAccountFragment) {
            ((EditCardAccountFragment) frag).disableEditing();
        }
    }

}
