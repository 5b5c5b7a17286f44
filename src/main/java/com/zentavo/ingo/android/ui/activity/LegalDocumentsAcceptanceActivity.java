/*
 * Walks the signed-in customer through each legal document in the session's summary list that is
 * not yet accepted, one at a time. getNextDocument picks the first unaccepted summary, fetches its
 * full text with a GET, keeps it in currentDocument and shows its HTML in the web view. The accept
 * button POSTs an acceptance for that document, marks the matching summary accepted and calls
 * getNextDocument again. When no unaccepted summary remains, the session's pending-documents flag
 * is cleared and the activity finishes with RESULT_OK, while declining, pressing back or
 * cancelling an error dialog finishes with RESULT_CANCELED. currentDocument is saved across
 * recreation so the shown document can be restored without a new fetch.
 */
package com.zentavo.ingo.android.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zentavo.ingo.android.R;
import com.tordaria.ingosdk.android.constants.ErrorCode;
import com.tordaria.ingosdk.android.http.asynctask.CustomApiCallAsyncTask;
import com.tordaria.ingosdk.android.http.asynctask.callback.BaseApiCallAsyncTaskCallback;
import com.tordaria.ingosdk.android.http.json.model.CustomerWebApi;
import com.tordaria.ingosdk.android.http.json.request.GenericRestRequest;
import com.tordaria.ingosdk.android.http.json.response.CustomerLegalDocumentResponse;
import com.tordaria.ingosdk.android.http.json.response.CustomerLegalDocumentsResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;
import com.tordaria.ingosdk.android.manager.IngoBranding;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.ui.activity.AbstractIngoActivity;
import com.tordaria.ingosdk.android.ui.dialog.ShowAlertDialog;
import com.tordaria.ingosdk.android.util.ColorUtils;
import com.tordaria.ingosdk.android.util.Logger;

/**
 * Activity used to display and accept product Disclosure documents
 *
 */
public class LegalDocumentsAcceptanceActivity extends AbstractIngoActivity
{
	private static final Logger logger = new Logger(LegalDocumentsAcceptanceActivity.class);
	/**
	 * Bundle key under which onSaveInstanceState stores currentDocument and repopulateFromBundle
	 * reads it back.
	 */
	public static final String DOCUMENT = "DOCUMENT";
	WebView webView;
	LinearLayout buttonLayout;
	Button declineButton, acceptButton;
	View divider;
	/**
	 * Document currently shown and the one the accept button targets; null until the first fetch
	 * succeeds, and replaced by each successful fetch in getNextDocument.
	 */
	CustomerLegalDocumentResponse currentDocument;


	@Override
	public void applyOverrideConfiguration(Configuration overrideConfiguration) {
		// below Android 7.1, clear the night-mode bits of the given configuration
		if (Build.VERSION.SDK_INT < 25) {
			// Only the night bits are masked out; the rest of uiMode is passed on as given.
			overrideConfiguration.uiMode &= ~Configuration.UI_MODE_NIGHT_MASK;
		}

		super.applyOverrideConfiguration(overrideConfiguration);
	}


	@Override
	protected void gatherViews()
	{
		webView = (WebView)findViewById(R.id.activity_terms_and_conditions_web);
		buttonLayout = (LinearLayout)findViewById(R.id.activity_terms_and_conditions_buttons_layout);
		declineButton = (Button)findViewById(R.id.activity_terms_and_conditions_decline);
		acceptButton = (Button)findViewById(R.id.activity_terms_and_conditions_accept);
		divider = (View)findViewById(R.id.activity_terms_and_conditions_divider);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The button fields are used right after this call, so they depend on gatherViews having
		// filled them by this point.
		setContentView( R.layout.activity_terms_and_conditions_pivot );

		acceptButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				acceptCurrentDocument();
			}
		});

		declineButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				LegalDocumentsAcceptanceActivity.this.setResult(Activity.RESULT_CANCELED);
				LegalDocumentsAcceptanceActivity.this.finish();
			}
		});


		// A fresh start fetches the first pending document; a recreated activity restores the
		// saved one instead, so the accept button still targets the same document.
		if(savedInstanceState == null)
		{
			getNextDocument();
		}
		else
		{
			repopulateFromBundle( savedInstanceState );
		}

	}

	public void repopulateFromBundle( final Bundle savedInstanceState )
	{
		// If the activity was recreated before the first fetch succeeded, no document was saved,
		// so the next one is fetched again.
		currentDocument = (CustomerLegalDocumentResponse)savedInstanceState.getSerializable(DOCUMENT);
		if(currentDocument == null)
		{
			getNextDocument();
			return;
		}
		// Unlike the fetch callback, this path reloads only the HTML and does not call
		// setActionBarTitle.
		webView.loadDataWithBaseURL("", currentDocument.staticContent, "text/html","utf-8", null);
	}

	public void acceptCurrentDocument()
	{
		// Builds <web API base>/Customers/<customerId>/LegalDocuments/<legalDocumentId>/Accept;
		// for example customer 42 and document 7 give .../Customers/42/LegalDocuments/7/Accept.
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append( InstanceManager.getBuildConfigs().getWebApiURL() );
		urlBuilder.append( "/Customers/" );

		CustomerWebApi customerWebApi = InstanceManager.getUserSession().getCustomerWebApi();
		if(customerWebApi == null || currentDocument == null)
		{
			//session data or document missing
			isSessionValid();
			return;
		}
		urlBuilder.append( customerWebApi.customerId );
		urlBuilder.append( "/LegalDocuments/" );
		urlBuilder.append( currentDocument.legalDocumentId );
		urlBuilder.append( "/Accept" );


		BaseApiCallAsyncTaskCallback callback = new BaseApiCallAsyncTaskCallback( this )
		{
			@Override
			protected void onSuccess( MobileStatusResponse response )
			{
				// Marks the local summary with the same ID as accepted so the following
				// getNextDocument call skips it; without this step the same document would be
				// picked and fetched again.
				for(CustomerLegalDocumentsResponse.LegalDocument legalDocument : InstanceManager.getUserSession().getLegalDocumentsResponse().customerLegalDocumentSummaries)
				{
					if(legalDocument.legalDocumentId.equals(currentDocument.legalDocumentId))
					{
						legalDocument.isAccepted = true;
						break;
					}
				}
				getNextDocument();
			}

			@Override
			protected void onFailure( MobileStatusResponse response )
			{
				// Retry re-runs the whole accept call for the same currentDocument; cancel ends
				// the flow with RESULT_CANCELED.
				ShowAlertDialog.showAlertDialog(getActivity(), LegalDocumentsAcceptanceActivity.class, null, response.errorMessage,  R.string.cancel, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick( DialogInterface dialog, int which )
					{
						LegalDocumentsAcceptanceActivity.this.setResult(Activity.RESULT_CANCELED);
						LegalDocumentsAcceptanceActivity.this.finish();
					}
				}, R.string.dialog_attention_retry_action, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick( DialogInterface dialog, int which )
					{
						acceptCurrentDocument();
					}
				});
			}
		};


		CustomApiCallAsyncTask postMobileRegistration = new CustomApiCallAsyncTask( callback, new GenericRestRequest( MobileStatusResponse.class ), urlBuilder.toString(), "POST" );
		postMobileRegistration.setHttpStatusHandler(new CustomApiCallAsyncTask.HttpStatusHandler()
		{
			@Override
			public MobileStatusResponse handleHttpStatus( int httpStatus )
			{
				// Only status 200 yields an empty status response; any other status becomes an
				// APPLICATION_ERROR whose message names the document, e.g. a title of Privacy
				// Notice gives "Failed to Accept Privacy Notice".
				if(httpStatus == 200)
				{
					return new MobileStatusResponse();
				}
				MobileStatusResponse response = new MobileStatusResponse();
				response.errorCode = ErrorCode.APPLICATION_ERROR;
				response.errorMessage = "Failed to Accept " + currentDocument.title;
				return response;
			}
		});
		executeAsyncTask( callback, postMobileRegistration );
	}

	@Override
	protected void initListView()
	{

	}

	@Override
	protected void applyBranding()
	{
		super.applyBranding();
		IngoBranding ingoBranding = IngoBranding.getInstance();

		// The branding colour is applied first so the button bar still has a background when no
		// drawable name is set or the drawable fails to load.
		buttonLayout.setBackgroundColor( ColorUtils.convertStringColorToInt( ingoBranding.getContentBackgroundColor() ) );

		webView.setBackgroundColor( ColorUtils.convertStringColorToInt( ingoBranding.getWebViewBackgroundColor() ) );
		if(!TextUtils.isEmpty( ingoBranding.getNavigationBackgroundDrawableName() ))
		{
			try
			{
				// getIdentifier returns 0 for an unknown name and getDrawable then throws
				// Resources.NotFoundException, which the catch below logs, leaving the colour in
				// place.
				Drawable d = getResources().getDrawable( getResources().getIdentifier( ingoBranding.getNavigationBackgroundDrawableName(), "drawable", getApplicationContext().getPackageName() ) );
				if(d != null)
				{
					buttonLayout.setBackgroundDrawable( d );
				}
			}
			catch(Exception e)
			{
				logger.error( "Couldn't set action bar background image", e );
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		// Back counts as declining and yields RESULT_CANCELED, the same result as the decline
		// button.
		super.onBackPressed();
		this.setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// currentDocument may still be null if the first fetch has not finished;
		// repopulateFromBundle handles that by fetching again.
		outState.putSerializable(DOCUMENT, currentDocument);
	}

	/**
	 * Picks the first summary in list order whose isAccepted is false and fetches it. Example:
	 * summaries A (accepted), B and C give B; once B is accepted the next call gives C, and after
	 * C none remain, so the activity finishes with RESULT_OK. If the session holds no summaries
	 * response, the method does nothing and sets no result.
	 */
	private void getNextDocument()
	{
		CustomerLegalDocumentsResponse legalDocumentsResponse = InstanceManager.getUserSession().getLegalDocumentsResponse();
		if( legalDocumentsResponse != null)
		{
			String nextRequestID = null;
			for (CustomerLegalDocumentsResponse.LegalDocument legalDocument : InstanceManager.getUserSession().getLegalDocumentsResponse().customerLegalDocumentSummaries)
			{
				if(!legalDocument.isAccepted)
				{
					nextRequestID = legalDocument.legalDocumentId;
					break;
				}
			}

			if(nextRequestID != null)
			{
				String webApiURL = InstanceManager.getBuildConfigs().getWebApiURL();
				BaseApiCallAsyncTaskCallback callback = new BaseApiCallAsyncTaskCallback( this )
				{
					@Override
					protected void onSuccess( MobileStatusResponse response )
					{
						// The cast relies on the request below being built with
						// CustomerLegalDocumentResponse.class.
						final CustomerLegalDocumentResponse legalDocumentResponse = (CustomerLegalDocumentResponse)response;
						currentDocument = legalDocumentResponse;
						setActionBarTitle(currentDocument.title);
						// Loading about:blank first clears the previous document's page before the
						// new HTML loads; posting queues both loads on the web view's message
						// queue.
						webView.post( new Runnable()
						{
							@Override
							public void run()
							{
								webView.loadUrl("about:blank");
								webView.loadDataWithBaseURL(null, legalDocumentResponse.staticContent, "text/html", "utf-8", null);
							}
						});
					}
					@Override
					protected void onFailure( MobileStatusResponse response )
					{
						// Retry calls getNextDocument again, which re-reads the summaries rather
						// than reusing the ID that failed.
						ShowAlertDialog.showAlertDialog(getActivity(), LegalDocumentsAcceptanceActivity.class, null, response.errorMessage, R.string.cancel, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick( DialogInterface dialog, int which )
							{
								LegalDocumentsAcceptanceActivity.this.setResult(Activity.RESULT_CANCELED);
								LegalDocumentsAcceptanceActivity.this.finish();
							}
						}, R.string.dialog_attention_retry_action, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick( DialogInterface dialog, int which )
							{
								getNextDocument();
							}
						});
					}
				};
				GenericRestRequest apiRequest = new GenericRestRequest( CustomerLegalDocumentResponse.class );
				CustomApiCallAsyncTask getLegalDocuments = new CustomApiCallAsyncTask( callback, apiRequest, webApiURL + "/LegalDocuments/" + nextRequestID, "GET" );
				getLegalDocuments.setHttpStatusHandler(new CustomApiCallAsyncTask.HttpStatusHandler()
				{
					@Override
					public MobileStatusResponse handleHttpStatus( int httpStatus )
					{
						// Non-200 statuses become an APPLICATION_ERROR; for 200 the handler
						// returns null and supplies no replacement response.
						if(httpStatus != 200)
						{
							MobileStatusResponse response = new MobileStatusResponse();
							response.errorCode = ErrorCode.APPLICATION_ERROR;
							response.errorMessage = "Unable to Retrieve Legal Document";
							return response;
						}
						return null;
					}
				});
				executeAsyncTask( callback, getLegalDocuments );
			}
			else
			{
				// Clearing this flag records in the session that nothing is left to accept before
				// RESULT_OK goes back to the caller.
				if(InstanceManager.getUserSession() != null)
				{
					CustomerWebApi customerWebApi = InstanceManager.getUserSession().getCustomerWebApi();
					if(customerWebApi != null)
					{
						customerWebApi.hasPendingLegalDocumentsToBeAccepted = false;
					}
				}
				setResult(RESULT_OK);
				finish();
			}
		}
	}
}
