package com.cytatro.android.uscarhire;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * Emails the quote passed in the intent to an address the user enters.
 */
public class EmailQuoteFragment extends Fragment{
	private ItemQuoteResults mQuoteResultsItem; 
	/**
	 * Mirrors the email field through the text watcher. It stays null until the first edit.
	 */
	String emailAddressText;
	private EditText mEmail;
	// The call in flight, if any; its progress dialog is shown again on the activity a rotation makes.
	private AsyncCallWS mTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
		// setup back button in the action bar
		setHasOptionsMenu(true);
		// Requires a serializable "quoteResultsItem" extra. getExtras() returns null when the
		// intent has no extras.
		mQuoteResultsItem = (ItemQuoteResults) getActivity().getIntent().getExtras().getSerializable("quoteResultsItem");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		getActivity().setTitle(R.string.email_quote_title);
		((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		View v = inflater.inflate(R.layout.fragment_email_quote, parent, false);
		mEmail = (EditText) v.findViewById(R.id.email_address);
		mEmail.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				emailAddressText = s.toString();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});

		Button sendEmailButton = (Button) v.findViewById(R.id.send_email_button);
		sendEmailButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean errorFound = false;
				
				// The empty check reads the watcher's copy, while the format check reads the field
				// itself. Only the first failure shows a dialog.
				if (emailAddressText == null || emailAddressText.equals("")) {
					WebServiceHelper.showDialog(getActivity(), getActivity().getLayoutInflater(), getString(R.string.email_quote_email_address_error_1));
					errorFound = true;
				}
				if (!WebServiceHelper.isEmailValid(mEmail.getText().toString())) {
					if (!errorFound) {
						WebServiceHelper.showDialog(getActivity(), getActivity().getLayoutInflater(), getString(R.string.email_quote_email_address_error_2));
					}
					errorFound = true;
				}
				if (!errorFound) {
					// email the quote to the driver
					new AsyncCallWS(getActivity()).execute();
				}
			}
			
		});
		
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
	
	public void returnToHomeButtonClicked(){
		Intent i = new Intent(getActivity(), MainMenuActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}
	
	//Return to home item in the action bar
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.return_to_home, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case android.R.id.home:
			getActivity().onBackPressed(); 
			return true;
		case R.id.menu_item_return_to_home:
			returnToHomeButtonClicked();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 *	Email this quote to the entered address
	 */
	private class AsyncCallWS extends AsyncTask<String, Void, Void> {
		/**
		 * Built in the constructor so onPreExecute can show it before the background work starts.
		 */
		private ProgressDialog Dialog;
		Context context;
		private String displayText = "";
		
		public AsyncCallWS(Context contextIn){
			context = contextIn;
			Dialog = new ProgressDialog(context);
			// The field is read here, on the UI thread, for the background work.
			emailAddressText = mEmail.getText().toString();
			mTask = this;
		}
		
		@Override
		protected Void doInBackground(String... params) {
			// The result is a status string: "NO_NETWORK", "NONE", "YES", or anything else for
			// failure.
			displayText = WebServiceHelper.emailQuote(context.getApplicationContext(), "US Car Hire App", emailAddressText, mQuoteResultsItem.getQuoteID(),
					mQuoteResultsItem.getSupplierCode(), mQuoteResultsItem.getCarType(), mQuoteResultsItem.getHireType(), "UK");
			
			return null;
		}

		@Override
		protected void onPreExecute() {
			Dialog.setMessage(getString(R.string.email_quote_progress_message));
			Dialog.setCancelable(false);  //the dialog can't be dismissed while the quote is being sent
			Dialog.show();
		}

		@Override
		protected void onPostExecute(Void result) {
			mTask = null;
			//Server returns "NONE" when no session is found
			if(displayText.equals("NO_NETWORK")){
				WebServiceHelper.showDialog(getActivity(), getActivity().getLayoutInflater(), getString(R.string.no_network));
			}
			else if(displayText.equals("NONE")){
				WebServiceHelper.showToast(getActivity().getApplicationContext(), Toast.LENGTH_LONG, getString(R.string.logon_fail));
			}
			else{
				Log.e("devtemp", "Email quote result: " +displayText);
				if (displayText.equals("YES")) {
					WebServiceHelper.showToast(getActivity().getApplicationContext(), Toast.LENGTH_LONG, getString(R.string.email_quote_result_success));
				}
				else{
					WebServiceHelper.showToast(getActivity().getApplicationContext(), Toast.LENGTH_LONG, getString(R.string.email_quote_result_fail));
				}
				// Finishes only after a server reply, whose result is a toast so that it outlasts the
				// screen. Network and logon failures leave the screen open for another try.
				getActivity().finish();
			}
			// The progress dialog is dismissed on every outcome.
			Dialog.dismiss();
		}

		@Override
		protected void onProgressUpdate(Void... values) {}
	}
}
