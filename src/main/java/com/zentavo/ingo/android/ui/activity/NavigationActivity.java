/*
 * Hosts a navigation drawer and a vertical list of action cards taken from the user session, and
 * handles the password and permission dialogs that report back to it. On creation it may show a
 * notification settings prompt, forces a password change when the session requires one, cancels
 * notifications and binds the card list to the session's action items. Each resume checks the
 * session again, refreshes the customer profile to toggle the rewards badge and fetches action
 * items again. The actionItems list is shared by reference between the activity and
 * ActionItemAdapter, so updateActionItemsList refills it in place and then notifies the adapter.
 * Card buttons are routed by matching each button's destination code against the destination
 * constants.
 */
package com.zentavo.ingo.android.ui.activity;

import android.Manifest;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentavo.ingo.android.IngoApplication;
import com.zentavo.ingo.android.R;
import com.zentavo.ingo.android.persistent.IngoPrefs;
import com.zentavo.ingo.android.ui.adapter.NavigationAdapter;
import com.zentavo.ingo.android.ui.dialog.NewPasswordDialog;
import com.github.brnunes.swipeablerecyclerview.SwipeableRecyclerViewTouchListener;
import com.tordaria.ingosdk.android.http.asynctask.callback.BaseApiCallAsyncTaskCallback;
import com.tordaria.ingosdk.android.http.json.model.ActionItem;
import com.tordaria.ingosdk.android.http.json.model.ActionItemButton;
import com.tordaria.ingosdk.android.http.json.model.CampaignReward;
import com.tordaria.ingosdk.android.http.json.model.Customer;
import com.tordaria.ingosdk.android.http.json.request.ChangePasswordRequest;
import com.tordaria.ingosdk.android.http.json.response.CustomerResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;
import com.tordaria.ingosdk.android.listener.ConfigurablePermissionListener;
import com.tordaria.ingosdk.android.manager.IngoBranding;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.manager.UserSession;
import com.tordaria.ingosdk.android.persistent.AppPrefs;
import com.tordaria.ingosdk.android.ui.dialog.ShowAlertDialog;
import com.tordaria.ingosdk.android.util.ColorUtils;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public class NavigationActivity extends InviteableActivity implements NewPasswordDialog.NewPasswordDialogInterface {

    /**
     * Destination codes compared with ActionItemButton.destination in setupActionButton and
     * goToActionItemDestinationIntent. The values have to match the codes in the action item data,
     * so changing one reroutes every card button that carries that code.
     */
    public static final int TRANSACTION_HISTORY_DESTINATION = 6;
    public static final int REWARDS_DESTINATION = 4;
    public static final int ADD_ACCOUNT_DESTINATION = 3;
    public static final int CASH_A_CHECK_DESTINATION = 2;
    public static final int REFER_A_FRIEND_DESTINATION = 5;
    public static final int INGO_GOLD_DESTINATION = 8;
    public static final int URL_DESTINATION = 1;
    public static final int MARKETING_DESTINATION = 7;

    /**
     * Fragment tag used by both places that show the NewPasswordDialog: the forced prompt in
     * onCreate and the retry after a failed change.
     */
    public static final String CHANGE_PASSWORD = "CHANGE_PASSWORD";
    /**
     * Threshold for the push settings prompt in onCreate. The prompt needs a stored count strictly
     * greater than this, so a count of 5 triggers it and a count of 4 does not.
     */
    public static final int RECEIVED_PUSH_MAX = 4;
    private ActionItemAdapter actionItemAdapter;
    private RecyclerView.LayoutManager cardLayoutManager;
    /**
     * Selector passed to setupActionButton. A value of 1 picks the first button, and any other
     * value, including ACTION_BUTTON_2, picks the second.
     */
    public static final int ACTION_BUTTON_1_NUMBER = 1;
    public static final int ACTION_BUTTON_2 = 2;
    private RecyclerView cardRecycleView;
    /**
     * Single list instance shared with actionItemAdapter. It is cleared and refilled in place
     * rather than replaced, because the adapter keeps the reference it was constructed with.
     */
    private List<ActionItem> actionItems;

    /**
     * Root content view whose background applyBranding recolors. It is assigned in gatherViews.
     */
    private View content;

    @Override
    public void onDismiss(String oldPassword, String newPassword1, String newPassword2) {
        // The three values entered in NewPasswordDialog are passed to changePassword unchanged.
        changePassword(oldPassword, newPassword1, newPassword2);
    }

    @SuppressWarnings({"ConstantConditions"})
    private void changePassword(String oldPassword, String newPassword1, String newPassword2) {
        // Builds a ChangePasswordRequest and runs it through executeApiCallAsyncTask. The result
        // arrives on one of the two callback methods below.
        ChangePasswordRequest changePasswordRequest = new ChangePasswordRequest();
        changePasswordRequest.newPassword1 = newPassword1;
        changePasswordRequest.newPassword2 = newPassword2;
        changePasswordRequest.oldPassword = oldPassword;

        BaseApiCallAsyncTaskCallback baseApiCallAsyncTaskCallback = new BaseApiCallAsyncTaskCallback(this) {

            @Override
            public void onSuccess(MobileStatusResponse mobileStatusResponse) {
                //reset stored password and fingerprint/biometrics flags
                IngoPrefs.setShownFingerprintFeature(false);
                IngoPrefs.setIsUsingBiometrics(false);
                // An empty array replaces the saved encrypted password, because the stored copy
                // would no longer match the new one.
                IngoPrefs.storeEncryptedPassword(new byte[0]);
                Toast.makeText(NavigationActivity.this, R.string.dialog_change_password_successful_toast, Toast.LENGTH_SHORT).show();
                // Clearing this flag on the session's customer web API stops onCreate from forcing
                // the new password dialog again while this session lasts.
                InstanceManager.getInstance().retrieveInstance(UserSession.class).getCustomerWebApi().passwordChangeRequired = false;
            }

            @Override
            protected void onFailure(MobileStatusResponse mobileStatusResponse) {
                // Shows the errorMessage from the response. Dismissing the alert reopens the
                // NewPasswordDialog as non-cancelable with the required header, so the user stays
                // in the change flow and can leave it only through the dialog's own callbacks.
                ShowAlertDialog.showAlertDialog(this.getActivity(), this.getActivity().getClass(), null,
                        mobileStatusResponse.errorMessage, R.string.dialog_attention_dismiss_action,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialogInterface, int which) {
                                NewPasswordDialog changePasswordDialog = NewPasswordDialog.newInstance(R.string.dialog_new_password_header_required);
                                changePasswordDialog.setCancelable(false);
                                changePasswordDialog.show(getSupportFragmentManager(), CHANGE_PASSWORD);
                            }
                        }, 0, null);
            }
        };

        executeApiCallAsyncTask(baseApiCallAsyncTaskCallback, changePasswordRequest);
    }

    @Override
    public void onDismiss(int requestCode, final boolean isAllGranted) {
        // Only request code 1118 is handled here; every other code goes to the superclass. When
        // isAllGranted is true, the camera permission is checked next through Dexter, and the
        // Function1 that receives the PermissionGrantedResponse starts manual verification. The
        // Function0 passed with the camera-denied title and message returns without doing
        // anything. When isAllGranted is false, the activity finishes with RESULT_CANCELED.
        if (requestCode == 1118) {
            if (isAllGranted) {
                Dexter.withContext(this)
                        .withPermission(Manifest.permission.CAMERA)
                        .withListener(new ConfigurablePermissionListener(new Function1<PermissionGrantedResponse, Unit>() {
                            @Override
                            public Unit invoke(PermissionGrantedResponse permissionGrantedResponse) {
                                launchManualVerification(false);
                                return null;
                            }
                        }, this, getString(R.string.dialog_title_permission_denied_camera),
                                getString(R.string.dialog_message_camera_denied),
                                getString(R.string.dialog_attention_dismiss_action),
                                new Function0<Unit>() {
                                    @Override
                                    public Unit invoke() {
                                        return null;
                                    }
                                }, true, true))
                        .check();
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        } else {
            super.onDismiss(requestCode, isAllGranted);
        }
    }

    @Override
    public void cancelNewPassword(NewPasswordDialog dialog) {
        // Cancelling the required password change dismisses the dialog and clears the session's
        // customer and mobile card response before finishing. As a result, no customer data stays
        // on the session once this screen closes.
        dialog.dismiss();
        UserSession userSession = InstanceManager.getUserSession();
        userSession.setCustomer((Customer) null);
        userSession.setMobileCardResponse(null);
        finish();
    }

    @Override
    protected void gatherViews() {
        // Fills the inherited drawer fields as well as this class's content and card list fields.
        // onCreate calls this right after setContentView, and applyBranding and the RecyclerView
        // setup below dereference the views it assigns.
        navigationListView = (ListView) findViewById(R.id.left_drawer);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        content = findViewById(R.id.activity_navigation_content);
        cardRecycleView = (RecyclerView) findViewById(R.id.card_recycler_view);
    }

    @Override
    protected void applyBranding() {
        // Applies the superclass branding, then paints the content area with the branded
        // background color string converted by ColorUtils. The content field has to be assigned by
        // gatherViews before this runs.
        super.applyBranding();

        content.setBackgroundColor(
                ColorUtils.convertStringColorToInt(IngoBranding.getInstance().getContentBackgroundColor())
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);
        this.setActionBarTitle(this.getString(R.string.activity_main_menu_title));
        // gatherViews must run before the card setup further down, which uses cardRecycleView.
        gatherViews();
        initDrawer();

        AppPrefs prefs = AppPrefs.getInstance();
        // AppPrefs.getInstance may return null, and then the prompt is skipped. The counter is
        // reset to 0 before the dialog shows. For example, a stored count of 5 shows the prompt
        // once and sets the count to 0, so the prompt returns only when the count again exceeds
        // RECEIVED_PUSH_MAX.
        if (prefs != null && prefs.getReceivedPushCount() > RECEIVED_PUSH_MAX) {
            prefs.setReceivedPushCount(0);
            ShowAlertDialog.showAlertDialog(NavigationActivity.this, NavigationActivity.class, R.string.push_message_dialog_title,
                    R.string.push_message_dialog_message, R.string.push_message_dialog_positive,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The positive button opens this app's system details page, built by
                            // getAppSettingsIntent. Any exception from building or starting that
                            // intent is logged and reported with a toast instead of escaping the
                            // dialog callback.
                            String packageName = IngoApplication.getApplicationId();
                            try {
                                // Open App Settings activity
                                Intent appSettingsIntent = getAppSettingsIntent(packageName);
                                startActivityForResult(appSettingsIntent, GENERIC_REQUEST_CODE);
                            } catch (Exception e) {
                                logger.error("Error Opening Settings", e);
                                Toast.makeText(NavigationActivity.this,
                                        "Error Opening Application Settings", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, R.string.push_message_dialog_negative, null);
        }

        // With a session and a customer web API present, a set passwordChangeRequired flag shows
        // the non-cancelable new password dialog. Without them, isSessionValid is called and its
        // return value is not used here. onCreate already runs on the UI thread, where
        // runOnUiThread executes the Runnable immediately.
        if (InstanceManager.getUserSession() != null && InstanceManager.getUserSession().getCustomerWebApi() != null) {
            if (InstanceManager.getUserSession().getCustomerWebApi().passwordChangeRequired) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NewPasswordDialog dialog =
                                NewPasswordDialog.newInstance(R.string.dialog_new_password_header_required);
                        dialog.setCancelable(false);
                        dialog.show(getSupportFragmentManager(), CHANGE_PASSWORD);
                    }
                });
            }
        } else {
            isSessionValid();
        }

        // cancel all notifications
        NotificationManager manager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        //noinspection ConstantConditions
        manager.cancelAll();

        // The list starts empty and is handed to the adapter before updateActionItemsList fills it
        // from the session. Until then, and whenever the session has no action items, getItemCount
        // still returns one, so only the footer card is shown.
        actionItems = new ArrayList<>();
        cardLayoutManager = new LinearLayoutManager(this);
        cardRecycleView.setLayoutManager(cardLayoutManager);
        cardRecycleView.setItemAnimator(new DefaultItemAnimator());
        actionItemAdapter = new ActionItemAdapter(actionItems);
        cardRecycleView.setAdapter(actionItemAdapter);
        setupSwipeCards();
        updateActionItemsList();
    }

    @Override
    protected void onResume() {
        // All the work below runs only when isSessionValid returns true. The drawer is refreshed
        // at once, and then two asynchronous requests start. One refreshes the customer profile,
        // and its callback sets the rewards badge. The other fetches action items, and its
        // Runnable rebuilds the card list through updateActionItemsList.
        super.onResume();

        if (isSessionValid()) {
            if (navigationDrawerAdapter != null) {
                navigationDrawerAdapter.notifyDataSetChanged();
            }
            if (navigationListView != null) {
                navigationListView.invalidate();
            }

            getCustomerProfile(new BaseApiCallAsyncTaskCallback(this) {
                @Override
                protected void onSuccess(MobileStatusResponse mobileStatusResponse) {
                    // The response is cast to CustomerResponse and its customer is stored on the
                    // session. If the session is gone, the callback returns before touching the
                    // badge. The first reward with isViewed false turns the badge on and returns
                    // at once, skipping the notify and invalidate below. Only when no reward is
                    // unviewed, which includes an empty list, is the badge hidden and the drawer
                    // redrawn. For example, rewards viewed as true, false, true show the badge at
                    // the second entry.
                    if (InstanceManager.getUserSession() != null) {
                        InstanceManager.getUserSession().setCustomer(((CustomerResponse)mobileStatusResponse).customer);
                    } else {
                        return;
                    }
                    for (CampaignReward reward:InstanceManager.getUserSession().getCustomerWebApi().campaignRewards) {
                        if(!reward.isViewed) {
                            if(navigationDrawerAdapter!=null) {
                                navigationDrawerAdapter.setRewardsBadgeVisible(true);
                            }
                            return;
                        }
                    }
                    //if we get here EVERY campaign has been viewed, so we hide the badge
                    if(navigationDrawerAdapter!=null) {
                        navigationDrawerAdapter.setRewardsBadgeVisible(false);
                        navigationDrawerAdapter.notifyDataSetChanged();
                    }
                    if (navigationListView != null) {
                        navigationListView.invalidate();
                    }
                }
            }, false);
            getActionItems(new Runnable() {
                @Override
                public void run() {
                    updateActionItemsList();
                }
            }, false);
        }
    }

    /**
     * Rebuilds the shared list in place and emptyies it first. A missing session, a missing
     * response or a null actionItems field therefore leaves an empty list, and the adapter then
     * shows only the footer. The null checks on actionItems and actionItemAdapter cover a call
     * made before onCreate has assigned them.
     */
    public void updateActionItemsList() {

        if(actionItems!=null){
            actionItems.clear();
        }

        if(InstanceManager.getUserSession() != null
                && InstanceManager.getUserSession().getActionItemsResponse() != null
                && InstanceManager.getUserSession().getActionItemsResponse().actionItems != null) {

            if(actionItems != null) {
                actionItems.addAll(InstanceManager.getUserSession().getActionItemsResponse().actionItems);
            }
        }

        if(actionItemAdapter != null) {
            actionItemAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of destroying this screen. Passing
        // true lets moveTaskToBack work even when this activity is not the root of its task, and
        // finish runs only if the move returns false.
        if(!this.moveTaskToBack(true))
            finish();
    }

    /*
     * Returns a properly formatted intent for launching app settings
     */
    public static Intent getAppSettingsIntent(String packageName) {
        // Builds an ACTION_APPLICATION_DETAILS_SETTINGS intent whose data is "package:" followed
        // by the given name. FLAG_ACTIVITY_NEW_TASK starts the settings screen in its own task.
        // The push prompt in onCreate uses this intent.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("package:" + packageName));
        return intent;
    }

    @Override
    protected void initListView() {
        // Installs a NavigationAdapter in the drawer list, together with a
        // NavigationItemClickListener that receives the drawer, the adapter and this class to
        // handle item clicks. The navigationDrawerAdapter set here is the one that onResume
        // refreshes and whose rewards badge it toggles.
        navigationDrawerAdapter = new NavigationAdapter(this, 1);
        navigationListView.setAdapter(navigationDrawerAdapter);
        navigationListView.setOnItemClickListener(
                new NavigationAdapter.NavigationItemClickListener(this, drawerLayout,
                        navigationDrawerAdapter, NavigationActivity.class));
    }

    /**
     * Adapter over the activity's shared action item list plus one trailing footer row. Each
     * item's type picks a media card or a text card layout. Binding then sets colors, texts,
     * buttons and, for media cards, an image loaded with Picasso. Holders are recycled, so visual
     * properties are set on both branches of each check, and a reused card does not keep the
     * previous item's color, visibility or gravity.
     */
    public class ActionItemAdapter extends RecyclerView.Adapter<ActionItemAdapter.ActionItemViewHolder> {

        private List<ActionItem> actionItems;
        /**
         * View type codes returned by getItemViewType: MEDIA_CARD for item type 1, TEXT_CARD for
         * item type 2 and FOOTER_CARD for the extra last row.
         */
        private final int TEXT_CARD = 2;
        private final int MEDIA_CARD = 1;
        private final int FOOTER_CARD = 3;
        /**
         * Fallback card background used when an item has no specific properties or no
         * backgroundColor. It goes through ColorUtils.convertStringColorToInt like the item colors
         * do.
         */
        public static final String BACKGROUND_COLOR = "f1ae1d"; //default yellowish orange

        public ActionItemAdapter(List<ActionItem> actionItems) {
            this.actionItems = actionItems;
        }

        @Override
        public int getItemViewType(int position) {
            // Positions at or past the list size are the footer. Because getItemCount returns size
            // + 1, that is exactly the last position: with 3 items, positions 0 to 2 follow each
            // item's type and position 3 is the footer. Any other item type returns -1, which
            // onCreateViewHolder inflates as a text card and onBindViewHolder leaves unbound,
            // because no case matches it.
            if (position >= actionItems.size())
            {
                return FOOTER_CARD;
            }
            else {
                if (actionItems.get(position).type == 1)
                {
                    return MEDIA_CARD;
                }
                else if (actionItems.get(position).type == 2)
                {
                    return TEXT_CARD;
                }
            }
            return -1;
        }

        @Override
        public ActionItemAdapter.ActionItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every layout is inflated with attachToRoot false, because RecyclerView adds the item
            // view itself. The default branch catches the -1 type, which gets the same layout and
            // holder as TEXT_CARD.
            switch (viewType) {
                case FOOTER_CARD:
                    ViewGroup viewFooter = (ViewGroup) LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.footer_layout, parent, false);
                    return new FooterViewHolder(viewFooter);

                case MEDIA_CARD:
                    ViewGroup mediaView = (ViewGroup) LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.action_item_photo_card, parent, false);
                    return new MediaViewHolder(mediaView);

                case TEXT_CARD:
                    ViewGroup textView = (ViewGroup) LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.action_item_no_photo_card, parent, false);
                    return new TextViewHolder(textView);

                default:
                    ViewGroup defaultCardView = (ViewGroup) LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.action_item_no_photo_card, parent, false);
                    return new TextViewHolder(defaultCardView);
            }
        }

        @Override
        public void onBindViewHolder(ActionItemViewHolder actionItemViewHolder, int position) {
            // Switches on the holder's view type rather than the item, so the footer and unknown
            // types fall through. They get no binding and never read actionItems at a position
            // past the list end. The whole body sits in a try, so an exception while binding one
            // card is logged and leaves that card partly bound instead of propagating.
            logger.debug("ActionItem getItemViewType: " + actionItemViewHolder.getItemViewType());
            try {
                switch (actionItemViewHolder.getItemViewType()){
                    case TEXT_CARD:
                        TextViewHolder textViewHolder = (TextViewHolder)actionItemViewHolder;
                        // The text card background is the item's own backgroundColor when present,
                        // and otherwise BACKGROUND_COLOR.
                        if (actionItems.get(position).actionItemSpecificProperties != null && actionItems.get(position).actionItemSpecificProperties.backgroundColor != null)
                        {
                            textViewHolder.cardView.setCardBackgroundColor(ColorUtils.convertStringColorToInt(actionItems.get(position).actionItemSpecificProperties.backgroundColor));
                        }
                        else
                        {
                            textViewHolder.cardView.setCardBackgroundColor(ColorUtils.convertStringColorToInt(BACKGROUND_COLOR));
                        }

                        textViewHolder.actionItemTitleTextView.setText(actionItems.get(position).title);
                        textViewHolder.actionItemSubtitleTextView.setText(actionItems.get(position).subTitle);

                        // Without a text color, the holder's inflated default colors are restored,
                        // for the buttons too.
                        if (actionItems.get(position).actionItemSpecificProperties != null  && actionItems.get(position).actionItemSpecificProperties.textColor != null)
                        {
                            textViewHolder.actionItemSubtitleTextView.setTextColor(ColorUtils.convertStringColorToInt(actionItems.get(position).actionItemSpecificProperties.textColor));
                            textViewHolder.actionItemTitleTextView.setTextColor(ColorUtils.convertStringColorToInt(actionItems.get(position).actionItemSpecificProperties.textColor));
                        }
                        else
                        {
                            textViewHolder.actionItemSubtitleTextView.setTextColor(textViewHolder.defaultSubtitleColors);
                            textViewHolder.actionItemTitleTextView.setTextColor(textViewHolder.defaultTitleColors);
                            textViewHolder.actionButton1.setTextColor(textViewHolder.defaultButtonColors);
                            textViewHolder.actionButton2.setTextColor(textViewHolder.defaultButtonColors);
                        }

                        // A present button takes the item's text color when one is set, then
                        // setupActionButton makes it visible and wires it. An absent button is
                        // hidden with GONE, so a recycled holder does not keep the previous item's
                        // button.
                        if (actionItems.get(position).actionItemButton1 != null)
                        {
                            if (actionItems.get(position).actionItemSpecificProperties != null && actionItems.get(position).actionItemSpecificProperties.textColor != null) {
                                textViewHolder.actionButton1.setTextColor(ColorUtils.convertStringColorToInt(actionItems.get(position).actionItemSpecificProperties.textColor));
                            }
                            setupActionButton(textViewHolder,position,ACTION_BUTTON_1_NUMBER);
                        }
                        else
                        {
                            textViewHolder.actionButton1.setVisibility(View.GONE);
                        }
                        if (actionItems.get(position).actionItemButton2 != null)
                        {
                            if (actionItems.get(position).actionItemSpecificProperties != null && actionItems.get(position).actionItemSpecificProperties.textColor != null) {
                                textViewHolder.actionButton2.setTextColor(ColorUtils.convertStringColorToInt(actionItems.get(position).actionItemSpecificProperties.textColor));
                            }
                            setupActionButton(textViewHolder,position,ACTION_BUTTON_2);
                        }
                        else
                        {
                            textViewHolder.actionButton2.setVisibility(View.GONE);
                        }
                        break;

                    case MEDIA_CARD:

                        // The photo layout and the item are copied into final locals for the
                        // posted Runnable. The work is posted with a 5 ms delay so it runs after
                        // this bind returns, when the layout may already have a width for
                        // getPhotoHeight; a width of 0 gives a height of 0.
                        final MediaViewHolder mediaViewHolder = (MediaViewHolder)actionItemViewHolder;

                        final RelativeLayout layout = mediaViewHolder.photoLayout;
                        final ActionItem actionItem = actionItems.get(position);

                        mediaViewHolder.photoLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                logger.debug("Running Picasso");
                                // The container height is set to 9/16 of its current width before
                                // the image loads. getPhotoHeight explains how the value is
                                // rounded.
                                layout.getLayoutParams().height = getPhotoHeight(layout);
                                // Picasso.get returns the shared instance, so these indicator and
                                // logging settings apply to every later load, not only to this
                                // card.
                                Picasso picasso = Picasso.get();
                                picasso.setIndicatorsEnabled(false);
                                picasso.setLoggingEnabled(true);
                                // Without actionItemSpecificProperties a null URL is loaded, which
                                // clears the image instead of throwing inside the posted Runnable.
                                picasso.load(actionItem.actionItemSpecificProperties != null ? actionItem.actionItemSpecificProperties.imageURL : null)
                                        .into(mediaViewHolder.actionItemPhotoImageView, new Callback() {
                                            @Override
                                            public void onSuccess() {
                                                logger.debug("Picasso Success");
                                                NavigationActivity.this.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Requesting layout after the image arrives makes
                                                        // the resized container get measured with the loaded
                                                        // bitmap. onError only logs the failure.
                                                        mediaViewHolder.photoLayout.requestLayout();
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onError(Exception e) {
                                                logger.error("Picasso Error",e);
                                            }
                                        });
                            }
                        }, 5);

                        mediaViewHolder.actionItemTitleTextView.setText(actionItems.get(position).title);
                        mediaViewHolder.actionItemSubtitleTextView.setText(actionItems.get(position).subTitle);

                        // Set Header
                        if (actionItems.get(position).actionItemSpecificProperties != null && !TextUtils.isEmpty(actionItems.get(position).actionItemSpecificProperties.header))
                        {
                            mediaViewHolder.headerTextView.setVisibility(View.VISIBLE);
                            mediaViewHolder.headerTextView.setText(actionItems.get(position).actionItemSpecificProperties.header);
                            mediaViewHolder.actionItemTitleTextView.setGravity(Gravity.CENTER);
                        }
                        else
                        {
                            mediaViewHolder.headerTextView.setVisibility(View.INVISIBLE);
                            mediaViewHolder.actionItemTitleTextView.setGravity(Gravity.LEFT);
                        }

                        // Any non-empty logoType shows the logo. "gold" and "silver" both use the
                        // gold circle drawable, and every other value uses the white circle; for
                        // example, "bronze" gets the white circle. A null or empty logoType
                        // removes the logo with GONE.
                        if (actionItems.get(position).actionItemSpecificProperties != null && !TextUtils.isEmpty(actionItems.get(position).actionItemSpecificProperties.logoType))
                        {
                            mediaViewHolder.logoView.setVisibility(View.VISIBLE);
                            if (actionItems.get(position).actionItemSpecificProperties.logoType.equals("gold") || actionItems.get(position).actionItemSpecificProperties.logoType.equals("silver"))
                            {
                                mediaViewHolder.logoView.setBackground(ContextCompat.getDrawable(NavigationActivity.this, R.drawable.ingo_gold_circle));
                            }
                            else
                            {
                               mediaViewHolder.logoView.setBackground(ContextCompat.getDrawable(NavigationActivity.this, R.drawable.white_circle));
                            }
                        }
                        else
                        {
                            mediaViewHolder.logoView.setVisibility(View.GONE);
                        }

                        // Uses the same color rule as the text card: the item's textColor for
                        // title and subtitle, or else the defaults captured in the holder's
                        // constructor, which also reset both buttons.
                        if (actionItems.get(position).actionItemSpecificProperties != null && actionItems.get(position).actionItemSpecificProperties.textColor != null)
                        {
                            mediaViewHolder.actionItemSubtitleTextView.setTextColor(ColorUtils.convertStringColorToInt(actionItems.get(position).actionItemSpecificProperties.textColor));
                            mediaViewHolder.actionItemTitleTextView.setTextColor(ColorUtils.convertStringColorToInt(actionItems.get(position).actionItemSpecificProperties.textColor));
                        }
                        else
                        {
                            mediaViewHolder.actionItemSubtitleTextView.setTextColor(mediaViewHolder.defaultSubtitleColors);
                            mediaViewHolder.actionItemTitleTextView.setTextColor(mediaViewHolder.defaultTitleColors);
                            mediaViewHolder.actionButton1.setTextColor(mediaViewHolder.defaultButtonColors);
                            mediaViewHolder.actionButton2.setTextColor(mediaViewHolder.defaultButtonColors);
                        }

                        if (actionItems.get(position).actionItemButton1 != null)
                        {
                            if (actionItems.get(position).actionItemSpecificProperties != null && actionItems.get(position).actionItemSpecificProperties.textColor != null) {
                                mediaViewHolder.actionButton1.setTextColor(ColorUtils.convertStringColorToInt(actionItems.get(position).actionItemSpecificProperties.textColor));
                            }
                            // The literals 1 and 2 here select the same buttons as
                            // ACTION_BUTTON_1_NUMBER and ACTION_BUTTON_2.
                            setupActionButton(mediaViewHolder,position,1);
                        }
                        else
                        {
                            mediaViewHolder.actionButton1.setVisibility(View.GONE);
                        }
                        if (actionItems.get(position).actionItemButton2 != null)
                        {
                            if (actionItems.get(position).actionItemSpecificProperties != null && actionItems.get(position).actionItemSpecificProperties.textColor != null) {
                                mediaViewHolder.actionButton2.setTextColor(ColorUtils.convertStringColorToInt(actionItems.get(position).actionItemSpecificProperties.textColor));
                            }
                            setupActionButton(mediaViewHolder,position,2);
                        }
                        else
                        {
                            mediaViewHolder.actionButton2.setVisibility(View.GONE);
                        }
                        // The background follows the text card rule, but it is applied last for
                        // media cards.
                        if (actionItems.get(position).actionItemSpecificProperties != null && actionItems.get(position).actionItemSpecificProperties.backgroundColor != null)
                        {
                            mediaViewHolder.cardView.setCardBackgroundColor(ColorUtils.convertStringColorToInt(actionItems.get(position).actionItemSpecificProperties.backgroundColor));
                        }
                        else
                        {
                            mediaViewHolder.cardView.setCardBackgroundColor(ColorUtils.convertStringColorToInt(BACKGROUND_COLOR));
                        }
                        break;

                }

            } catch (Exception e) {
                logger.error("Error setting up action item", e);
            }
        }

        @Override
        public int getItemCount() {
            // Returns one more than the list size to make room for the footer row, so an empty
            // list still yields one row.
            return (actionItems.size()+1);
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        public class TextViewHolder extends ActionItemViewHolder {

            public TextViewHolder(View itemView) {
                super(itemView);
            }
        }

        public class MediaViewHolder extends ActionItemViewHolder {

            /**
             * photoLayout is resized through getPhotoHeight, and actionItemPhotoImageView receives
             * the Picasso image. These views are looked up in addition to the common views found
             * by ActionItemViewHolder.
             */
            public RelativeLayout photoLayout;
            public ImageView actionItemPhotoImageView;

            public MediaViewHolder(View itemView) {
                super(itemView);
                this.actionItemPhotoImageView = (ImageView) itemView.findViewById(R.id.cardPhoto);
                this.photoLayout = (RelativeLayout) itemView.findViewById(R.id.action_item_photo_layout);
            }
        }

        public class FooterViewHolder extends ActionItemViewHolder {

            public FooterViewHolder(View itemView) {
                super(itemView);
            }
        }

        public int getPhotoHeight(RelativeLayout layout) {
            // Computes width * 9 / 16 in integer arithmetic, with the division done first. A width
            // of 1080 gives 1080 / 16 = 67, times 9 = 603, while the exact value is 607.5. A width
            // of 100 gives 6 * 9 = 54. The String and Double conversions leave that integer
            // unchanged, and any width below 16 gives 0.
            double number = Double.parseDouble(String.valueOf(  (layout.getWidth()/16)*9  ));
            Double actionItemPhotoHeight = Double.valueOf(number);
            return actionItemPhotoHeight.intValue();
        }

        /**
         * Base holder for all three card kinds. Each view is looked up by id and stays null where
         * the inflated layout lacks that id. The default color lists are read once here, before
         * any bind recolors the views, so onBindViewHolder can restore them on recycled holders.
         * Both buttons are reset to button 1's colors.
         */
        public class ActionItemViewHolder extends RecyclerView.ViewHolder  {
            public TextView actionItemTitleTextView;
            public TextView actionItemSubtitleTextView;
            public TextView headerTextView;
            public Button actionButton1;
            public Button actionButton2;
            public CardView cardView;
            public View logoView;
            public ColorStateList defaultTitleColors;
            public ColorStateList defaultSubtitleColors;
            public ColorStateList defaultButtonColors;

            public ActionItemViewHolder(View itemView) {
                super(itemView);
                this.actionItemTitleTextView = (TextView) itemView.findViewById(R.id.action_item_title);
                this.actionItemSubtitleTextView = (TextView) itemView.findViewById(R.id.action_item_subtitle);
                this.actionButton1 = (Button) itemView.findViewById(R.id.action1_btn);
                this.actionButton2 = (Button) itemView.findViewById(R.id.action2_btn);
                this.cardView = (CardView) itemView.findViewById(R.id.cardView);
                this.headerTextView = (TextView) itemView.findViewById(R.id.action_item_header);
                this.logoView = (View) itemView.findViewById(R.id.action_item_logo);
                this.defaultTitleColors = actionItemTitleTextView != null ? actionItemTitleTextView.getTextColors() : null;
                this.defaultSubtitleColors = actionItemSubtitleTextView != null ? actionItemSubtitleTextView.getTextColors() : null;
                this.defaultButtonColors = actionButton1 != null ? actionButton1.getTextColors() : null;
            }
        }

        public void setupActionButton(ActionItemViewHolder holder, int position, int actionNumber) {
            // An actionNumber of 1 picks button 1, and any other value picks button 2. The button
            // is made visible, titled from its ActionItemButton and given a listener that captures
            // that ActionItemButton, so a rebind replaces the listener together with the item.
            // CASH_A_CHECK_DESTINATION calls cashACheck, REFER_A_FRIEND_DESTINATION does nothing,
            // and other codes go to goToActionItemDestinationIntent. Exceptions, such as a holder
            // whose button is null, are logged at debug level.
            try {

                Button actionButton;
                final ActionItemButton actionItemButton;

                if (actionNumber == ACTION_BUTTON_1_NUMBER)
                {
                    actionButton = holder.actionButton1;
                    actionItemButton = actionItems.get(position).actionItemButton1;
                }
                else
                {
                    actionButton = holder.actionButton2;
                    actionItemButton = actionItems.get(position).actionItemButton2;
                }


                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText(actionItemButton.title);

                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (actionItemButton.destination)
                        {
                            case CASH_A_CHECK_DESTINATION:
                                cashACheck(NavigationActivity.class);
                                break;

                            case REFER_A_FRIEND_DESTINATION:

                                break;

                            default:
                                goToActionItemDestinationIntent(actionItemButton);
                                break;

                        }
                    }
                });
            } catch (Exception e) {
               logger.debug("SetupActionButton Error: " + e.getMessage());
            }
        }

        public void goToActionItemDestinationIntent(ActionItemButton actionItemButton)
        {
            Intent intent = null;
            // URL_DESTINATION opens destinationURI with ACTION_VIEW. REWARDS_DESTINATION and
            // INGO_GOLD_DESTINATION build explicit intents; for example, destination 4 opens
            // RewardsActivity. Transaction history and add account call their helpers directly and
            // leave intent null. MARKETING_DESTINATION falls into default and also leaves it null,
            // as do unknown codes. Only a non-null intent is started, with GENERIC_REQUEST_CODE.
            switch (actionItemButton.destination)
            {
                case URL_DESTINATION:
                    String destinationURI = actionItemButton.destinationURI;
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(destinationURI));
                    break;

                case TRANSACTION_HISTORY_DESTINATION:
                    goToIncompleteTransactionOrHistory(null);
                    break;

                case ADD_ACCOUNT_DESTINATION:
                    launchAddAccountForResult();
                    break;

                case REWARDS_DESTINATION:
                    intent = new Intent(NavigationActivity.this, RewardsActivity.class);
                    break;

                case INGO_GOLD_DESTINATION:
                    intent = new Intent(NavigationActivity.this, IngoGoldStatusActivity.class);
                    break;

                case MARKETING_DESTINATION:

                default:
                    intent = null;
                    break;
            }

            if (intent != null) {
                startActivityForResult(intent, GENERIC_REQUEST_CODE);
            }
        }
    }

    public void setupSwipeCards(){
        // canSwipe returns false for every position, so the listener is told that no card may be
        // swiped.
        SwipeableRecyclerViewTouchListener swipeTouchListener =
                new SwipeableRecyclerViewTouchListener(cardRecycleView, new SwipeableRecyclerViewTouchListener.SwipeListener() {

                    @Override
                    public boolean canSwipe(int position) {
                        return false;
                    }

                    @Override
                    public void onDismissedBySwipeLeft(RecyclerView recyclerView, int[] reverseSortedPositions) {
                        // Positions arrive in reverse-sorted order, and removing them in that
                        // order keeps each earlier removal from shifting an index still to be
                        // removed. For positions 4 and 1, position 4 goes first. The removals
                        // touch only the shared list, and the next updateActionItemsList refills
                        // it from the session.
                        for (int position : reverseSortedPositions) {
                            actionItems.remove(position);
                            actionItemAdapter.notifyItemRemoved(position);
                        }
                        // After the per-row removal notices, a full data change notice rebinds
                        // every remaining row, including the footer.
                        actionItemAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onDismissedBySwipeRight(RecyclerView recyclerView, int[] reverseSortedPositions) {
                        for (int position : reverseSortedPositions) {
                            actionItems.remove(position);
                            actionItemAdapter.notifyItemRemoved(position);
                        }
                        // Mirrors the left-swipe handler, with the same reverse-order removal and
                        // full refresh.
                        actionItemAdapter.notifyDataSetChanged();
                    }
                });

        cardRecycleView.addOnItemTouchListener(swipeTouchListener);
    }
}
