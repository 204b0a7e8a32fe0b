/*
 * Displays a booking voucher passed in as HTML and lets the user email or print it. onCreate takes
 * the order number from the intent data and the HTML from the "voucher" extra, and onCreateView
 * loads that HTML into the on-screen WebView. Emailing goes through a popup that validates the
 * address and stores it in a field. It then starts AsyncCallWS, whose background call sends the
 * voucher for the order to that address and whose result picks the message shown afterwards.
 * Because the fragment is retained, a send in flight survives rotation through mTask, with
 * onCreateView and onDestroyView moving its progress dialog onto the new activity. Printing loads
 * the same HTML into an off-screen WebView and hands it to the system print service once loading
 * finishes.
 */
package com.cytatro.android.uscarhire;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

public class VoucherFragment extends Fragment {

    private WebView mVoucher;
    /**
     * Voucher HTML shared by the on-screen view and the print copy.
     */
    private String mVoucherHtml;
    /**
     * Read from the intent data string and sent with the email request to identify the booking.
     */
    private String mOrderNumber;
    private Button mSendVoucherCancelButton;
    private Button mSendVoucherOkButton;
    /**
     * Set by the popup's send button just before the task starts, and read by doInBackground on
     * the worker thread.
     */
    private String mEmailAddress;
    // The call in flight, if any; its progress dialog is shown again on the activity a rotation makes.
    private AsyncCallWS mTask;
    // The print copy of the voucher, held while its page loads.
    private WebView mPrintView;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        setHasOptionsMenu(true);
        // The retained instance reads these once; a rotation keeps them without reading the intent
        // again.
        mOrderNumber = getActivity().getIntent().getData().toString();
        mVoucherHtml = (String) getActivity().getIntent().getExtras().getSerializable("voucher");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        getActivity().setTitle(R.string.voucher_title);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        View v = inflater.inflate(R.layout.fragment_voucher, parent, false);
        mVoucher = (WebView) v.findViewById(R.id.voucherWebView);
        mVoucher.getSettings().setDefaultTextEncodingName("utf-8");
        // A null base URL and history URL load the string as inline HTML, and the default encoding
        // set just above agrees with the UTF-8 given here.
        mVoucher.loadDataWithBaseURL(null, mVoucherHtml, "text/html", "UTF-8", null);
        // A non-null mTask means a send started on an earlier activity is still running. Its old
        // dialog was dismissed in onDestroyView, so a fresh one is built on this activity and
        // shown again through onPreExecute.
        if (mTask != null) {
            mTask.Dialog = new ProgressDialog(getActivity());
            mTask.onPreExecute();
        }
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog's window goes with the activity.
        if (mTask != null) {
            mTask.Dialog.dismiss();
        }
    }
    
    //Home button action
    public void returnToHomeButtonClicked() {
        Intent returnToHome = new Intent(getActivity(), MainMenuActivity.class);
        returnToHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // needed to remove back button actions  
        startActivity(returnToHome);
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_voucher, menu);
    }
    
    //Menu Options
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles four items (up, email, print and home); anything else falls through to the
        // default handling.
        switch (item.getItemId()) {
            case android.R.id.home: //up navigation action
                getActivity().onBackPressed();
            return true;
            
            case R.id.menu_item_voucher_email:
                emailButtonClicked();
                return true;
                
            case R.id.menu_item_voucher_print:
                printButtonClicked();
                return true;
                
            case R.id.menu_item_return_to_home:
                returnToHomeButtonClicked();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    @SuppressWarnings("deprecation")
    private void emailButtonClicked() {
        
        LayoutInflater li = LayoutInflater.from(getActivity().getApplicationContext());
        View emailAddressDialog = li.inflate(R.layout.email_address_popup, null);

        TextView header = (TextView) emailAddressDialog.findViewById(R.id.email_popup_header);
        header.setText(" " + getString(R.string.send_voucher_header));


        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setView(emailAddressDialog);

        final EditText emailAddress = (EditText) emailAddressDialog.findViewById(R.id.email_popup_email_address);
                
        // Not cancelable, so neither back nor a tap outside closes the popup; only its own cancel
        // button or a valid send does.
        alertDialogBuilder.setCancelable(false);
        
        // create and show the dialog
        final AlertDialog alertDialog = alertDialogBuilder.create();
        // The buttons are looked up in the inflated popup view, since they belong to that layout
        // rather than to the dialog's own button bar.
        alertDialog.show();
        
        mSendVoucherCancelButton  = (Button) emailAddressDialog.findViewById(R.id.email_popup_alert_dialog_cancel_button);
        
        //cancel button
        mSendVoucherCancelButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                //Cancel out of AlertDialog Box
                alertDialog.cancel();
            }
        });
        
        mSendVoucherOkButton  = (Button) emailAddressDialog.findViewById(R.id.email_popup_alert_dialog_ok_button);
        
        //send button
        mSendVoucherOkButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
           
                //make sure the email address field exists
                if (emailAddress != null) {
                    
                    //check it is given, then validate it is an email
                    if (emailAddress.getText().toString().equals("")) {
                        // Checks run in order: an empty field gives the missing-address toast,
                        // otherwise a failed isEmailValid gives the invalid-address toast. In both
                        // cases the popup stays open for another try.
                        WebServiceHelper.showToast(getActivity().getApplicationContext(), Toast.LENGTH_LONG, getString(R.string.send_voucher_no_email_address));
                    } else if (!WebServiceHelper.isEmailValid(emailAddress.getText().toString())) {
                        WebServiceHelper.showToast(getActivity().getApplicationContext(), Toast.LENGTH_LONG, getString(R.string.send_voucher_invalid_email_address));
                    } else {
                        //Cancel out of AlertDialog Box
                        alertDialog.cancel();
                        
                        // The address must be stored before execute, because doInBackground reads
                        // mEmailAddress rather than taking it as a parameter.
                        mEmailAddress = emailAddress.getText().toString();
                        
                        //Initiate WebService
                        new AsyncCallWS(getActivity()).execute();
                    }
                }
            }
        });
    }
    
    
    private void printButtonClicked() {
        // WebView print adapters need KitKat or newer; older devices only get an explanatory
        // dialog.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            WebServiceHelper.showDialog(getActivity(), getActivity().getLayoutInflater(), getString(R.string.kitkat_or_newer));
        } else {
            //Create a new WebView
            WebView wView = new WebView(getActivity());
            
            // This WebView is never added to the layout, so a field holds it until its page has
            // loaded. Printing starts from onPageFinished so the print adapter sees the fully
            // loaded voucher.
            mPrintView = wView;
            wView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String webResourceUrl) {
                    // Returning false lets this WebView load any link itself rather than handing
                    // it to another app.
                    return false;
                }
                
                @Override
                public void onPageFinished(WebView view, String webResourceUrl) {
                    Log.i("tempdebug", "Page finished loading " + webResourceUrl);
                    // Repeats the version check so the KitKat-only createWebPrintJob is reached
                    // only on supported devices; clearing mPrintView afterwards drops the
                    // fragment's reference to the off-screen view.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        createWebPrintJob(view);
                        mPrintView = null;
                    } else {
                        WebServiceHelper.showDialog(getActivity(), getActivity().getLayoutInflater(), getString(R.string.kitkat_or_newer));
                    }
                }
            });

            //Load the Full Voucher HTML into the Web View
            wView.loadDataWithBaseURL(null, mVoucherHtml, "text/HTML", "UTF-8", null);
        }
    }
    
    /**
     * Hands the loaded WebView to the system print service: the adapter renders its page, and
     * default PrintAttributes let the print dialog choose paper and other settings.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void createWebPrintJob(WebView webView) {

        // Get a PrintManager instance
        PrintManager printManager = (PrintManager) getActivity().getSystemService(Context.PRINT_SERVICE);

        // The job name is the app's name followed by " Document", and it labels the job in the
        // system print queue.
        String jobName = getString(R.string.app_name) + " Document";

        // Get a print adapter instance
        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter();
        
        // Create a print job with name and adapter instance
        printManager.print(jobName, printAdapter, new PrintAttributes.Builder().build());
        
    }
    
    //AsyncTask for Connecting to WS
    private class AsyncCallWS extends AsyncTask<String, Void, Void> {
        /**
         * The activity that was current when the task was made; only its application context is
         * used off the main thread.
         */
        Context c;
        
        /**
         * Replaced from outside by onCreateView, so after a rotation it belongs to the new
         * activity.
         */
        private ProgressDialog Dialog;
        /**
         * Stays "" until sendVoucher returns; onPostExecute compares it against the service's
         * result codes.
         */
        private String displayText = "";
        
        
        public AsyncCallWS(Context c) {
            this.c = c;
            this.Dialog = new ProgressDialog(c);
            // Registering itself here lets the retained fragment find the running task after a
            // rotation; onPostExecute clears it again.
            mTask = this;
        }
        
        @Override
        protected Void doInBackground(String... params) {
            
            // Runs off the main thread; the result string is kept for onPostExecute rather than
            // returned, since the task's result type is Void.
            displayText = WebServiceHelper.sendVoucher(c.getApplicationContext(), mOrderNumber, mEmailAddress);
            
            return null;
        }
        
        @Override
        protected void onPreExecute() {
            // Besides AsyncTask's own call before the work starts, onCreateView calls this again
            // to show the replacement dialog after a rotation.
            Dialog.setMessage(getString(R.string.send_voucher_progress_message));
            Dialog.setCancelable(false);
            Dialog.show();
        }
        
        @Override
        protected void onProgressUpdate(Void... values) {
            
        }
        
        @Override
        protected void onPostExecute(Void result) {
            // Cleared first, so a view recreated later no longer re-shows the dialog for this
            // finished task.
            mTask = null;
            // The result string picks the message: "NO_NETWORK" gives the no-network dialog, "0"
            // gives the failure dialog, and any other value, including an unchanged "", gives the
            // success dialog. getActivity() here is the activity now attached, which is not
            // necessarily the one in c.
            if (displayText.equals("NO_NETWORK")) {
                WebServiceHelper.showDialog(getActivity(), getActivity().getLayoutInflater(), getString(R.string.no_network));
            } else if (displayText.equals("0")){
                //Email did not send
                WebServiceHelper.showDialog(getActivity(), getActivity().getLayoutInflater(), getString(R.string.send_voucher_failure));
            } else {
                WebServiceHelper.showDialog(getActivity(), getActivity().getLayoutInflater(), getString(R.string.send_voucher_success));
            }
            // Dismisses whichever progress dialog the latest onCreateView set, after the result
            // dialog has been requested.
            Dialog.dismiss();
        }
    }
}
