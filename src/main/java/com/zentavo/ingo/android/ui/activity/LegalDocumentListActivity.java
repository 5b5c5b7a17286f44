/*
 * Lists the customer's legal documents and opens a chosen one in LegalDocumentActivity. onCreate
 * uses the document summaries cached in the user session when present. Otherwise it fetches them
 * through getLegalDocuments, stores them in the session and then binds them; without a valid
 * session it calls isSessionValid instead. A tap looks up the summary by position in that cached
 * list, GETs the full document by ID and, on success, starts LegalDocumentActivity with the
 * response as an extra. DocumentsAdapter renders each summary's title and handles a null list.
 */
package com.zentavo.ingo.android.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zentavo.ingo.android.R;
import com.tordaria.ingosdk.android.constants.ErrorCode;
import com.tordaria.ingosdk.android.http.asynctask.CustomApiCallAsyncTask;
import com.tordaria.ingosdk.android.http.asynctask.callback.BaseApiCallAsyncTaskCallback;
import com.tordaria.ingosdk.android.http.json.request.GenericRestRequest;
import com.tordaria.ingosdk.android.http.json.response.CustomerLegalDocumentResponse;
import com.tordaria.ingosdk.android.http.json.response.CustomerLegalDocumentsResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;
import com.tordaria.ingosdk.android.manager.IngoBranding;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.ui.activity.AbstractIngoActivity;
import com.tordaria.ingosdk.android.ui.dialog.ShowAlertDialog;

import java.net.HttpURLConnection;
import java.util.List;

public class LegalDocumentListActivity extends AbstractIngoActivity {

    View root;
    ListView legalDocuments;

    @Override
    protected void initListView() {
    }

    @Override
    protected void gatherViews() {
        legalDocuments = (ListView) findViewById(R.id.activity_legal_info_list_entries_listview);
    }

    @Override
    protected void applyBranding() {
        super.applyBranding();

        IngoBranding.getInstance();

        setActionBarTitle(getString(R.string.activity_more_terms_and_policies));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legal_info_list);

        // Cached summaries are checked first, so a session that already holds them causes no
        // network call.
        if (InstanceManager.getUserSession() != null && InstanceManager.getUserSession().getLegalDocumentsResponse() != null) {
            setAdapter();
        } else if (InstanceManager.getUserSession() != null && InstanceManager.getUserSession().isSessionValid()) {
            getLegalDocuments(new BaseApiCallAsyncTaskCallback(this) {
                @Override
                protected void onSuccess(MobileStatusResponse response) {
                    // Fetched summaries are stored in the session before binding, because
                    // setAdapter and the click handler both read them back from the session.
                    InstanceManager.getUserSession().setLegalDocumentsResponse((CustomerLegalDocumentsResponse) response);
                    setAdapter();
                }
            });
        } else {
            // With no session, or a session that is not valid, handling is left to the base
            // isSessionValid.
            isSessionValid();
        }
    }

    private void setAdapter() {
        // Binds the session's summary list; DocumentsAdapter shows a null list as an empty one.
        legalDocuments.setAdapter(
                new DocumentsAdapter(InstanceManager.getUserSession()
                        .getLegalDocumentsResponse()
                        .customerLegalDocumentSummaries)
        );

        legalDocuments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped entry is found by position in the session list that the adapter was
                // built from.
                CustomerLegalDocumentsResponse.LegalDocument document = InstanceManager.getUserSession()
                        .getLegalDocumentsResponse()
                        .customerLegalDocumentSummaries.get(position);

                getDocumentAndDisplayDetails(document);
            }
        });
    }

    /**
     * Fetches the full document for one summary and opens it; doc is final so the retry listener
     * can call this method again with the same summary.
     */
    private void getDocumentAndDisplayDetails(final CustomerLegalDocumentsResponse.LegalDocument doc) {

        String webApiUrl = InstanceManager.getBuildConfigs().getWebApiURL();
        String legalDocumentId = doc.legalDocumentId;

        BaseApiCallAsyncTaskCallback callback = new BaseApiCallAsyncTaskCallback(this) {

            @Override
            protected void onSuccess(MobileStatusResponse response) {
                CustomerLegalDocumentResponse legalDoc = (CustomerLegalDocumentResponse) response;

                Intent intent = new Intent(LegalDocumentListActivity.this, LegalDocumentActivity.class);
                // Stored under the key that LegalDocumentActivity reads in onCreate, where the
                // extra must be present.
                intent.putExtra("com.zentavo.ingo.android.extra.legal", legalDoc);

                startActivity(intent);
            }

            @Override
            protected void onFailure(MobileStatusResponse response) {
                // Dismiss has no listener; retry runs the same lookup again for the same summary.
                ShowAlertDialog.showAlertDialog(LegalDocumentListActivity.this,
                        LegalDocumentListActivity.class,
                        null,
                        response.errorMessage,
                        R.string.dialog_attention_dismiss_action,
                        null,
                        R.string.dialog_attention_retry_action,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getDocumentAndDisplayDetails(doc);
                            }
                        });
            }
        };

        GenericRestRequest request = new GenericRestRequest(CustomerLegalDocumentResponse.class);
        // The URL is the web API base plus "/LegalDocuments/" plus the document ID, so ID 12 gives
        // a URL ending in "/LegalDocuments/12".
        CustomApiCallAsyncTask asyncTask = new CustomApiCallAsyncTask(callback, request, webApiUrl + "/LegalDocuments/" + legalDocumentId, "GET");
        asyncTask.setHttpStatusHandler(new CustomApiCallAsyncTask.HttpStatusHandler() {
            @Override
            public MobileStatusResponse handleHttpStatus(int httpStatusCode) {
                // Any status other than 200, such as 404 or 500, becomes an APPLICATION_ERROR
                // response with a fixed message; for 200 the handler returns null and builds no
                // error response.
                if (httpStatusCode != HttpURLConnection.HTTP_OK) {
                    MobileStatusResponse response = new MobileStatusResponse();
                    response.errorCode = ErrorCode.APPLICATION_ERROR;
                    response.errorMessage = "Unable to Retrieve Legal Document";
                    return response;
                }
                return null;
            }
        });

        executeAsyncTask(callback, asyncTask);

    }

    /**
     * Adapter over the summary list, which it holds by reference rather than as a copy.
     */
    private class DocumentsAdapter extends BaseAdapter {

        List<CustomerLegalDocumentsResponse.LegalDocument> documents;

        public DocumentsAdapter(List<CustomerLegalDocumentsResponse.LegalDocument> customerLegalDocumentSummaries) {
            documents = customerLegalDocumentSummaries;
        }

        @Override
        public int getCount() {
            // A null list reports zero rows, so the ListView draws nothing.
            return documents == null ? 0 : documents.size();
        }

        @Override
        public Object getItem(int position) {
            return documents == null ? null : documents.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item ID is the summary's hashCode widened to long; a null list gives 0.
            return documents == null ? 0 : documents.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CustomerLegalDocumentsResponse.LegalDocument doc = (CustomerLegalDocumentsResponse.LegalDocument) getItem(position);
            // A recycled row is reused; otherwise a new row is inflated with attachToRoot false,
            // leaving the ListView to attach it.
            if (convertView == null) {
                convertView = LayoutInflater.from(LegalDocumentListActivity.this)
                        .inflate(R.layout.list_item_legal_document, parent, false);
            }

            TextView title = convertView.findViewById(R.id.list_item_legal_document_title);
            // Each row shows only the document's title.
            title.setText(doc.title);

            return convertView;
        }
    }
}
