/*
 * Collects first name, last name, email address and password, checks that none is empty, and
 * submits them with WebServiceHelper.createAccount on the inner AsyncCallWS task. A text watcher
 * on each EditText copies its text into a String field, and the button's validation reads those
 * copies. The task reads the EditText views directly. The helper's result string decides what the
 * user sees: a no-network dialog, a failure toast, the success message, or the returned text
 * itself. The fragment is retained across configuration changes and holds the running task in
 * mTask, so its progress dialog is shown again after a rotation and dismissed with the old view.
 */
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

public class CreateAccountFragment extends Fragment {

	private static final String TAG = "LogonFragment";

	private EditText mFirstName;
	private EditText mLastName;
	private EditText mEmailAddress;
	private EditText mPassword;
	private ItemLogon mLogonItem;
	private Button mLogonButton;
	/**
	 * Copies of the four inputs, seeded from the views in onCreateView and replaced on every text
	 * change; the button's validation reads them.
	 */
	String firstName;
	String lastName;
	String emailAddress;
	String password;

	public static final String PREF_USERID = "userId";
	public static final String PREF_FIRSTNAME = "firstName";
	public static final String PREF_EMAILADDRESS = "emailAddress";
	public static final String PREF_PASSWORD = "password";
	public static final String PREF_SAVEDETAILS = "saveDetails";

	// The call in flight, if any; its progress dialog is shown again on the activity a rotation makes.
	private AsyncCallWS mTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		getActivity().setTitle(R.string.create_account_title);

		((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		View theReturn = inflater.inflate(R.layout.fragment_create_account, container, false);

		mFirstName = (EditText)theReturn.findViewById(R.id.create_account_first_name);
		// Seeds the copy with the text the view holds now; edits after this point reach it through
		// the watcher below.
		firstName = mFirstName.getText().toString();
		mFirstName.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// s is the whole new text, so the copy matches the field after each change.
				firstName = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		mLastName = (EditText)theReturn.findViewById(R.id.create_account_last_name);
		lastName = mLastName.getText().toString();
		mLastName.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				lastName = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		mEmailAddress = (EditText)theReturn.findViewById(R.id.create_account_email_address);
		emailAddress = mEmailAddress.getText().toString();
		mEmailAddress.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				emailAddress = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		mPassword = (EditText)theReturn.findViewById(R.id.create_account_password);
		password = mPassword.getText().toString();
		mPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				password = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		mLogonButton = (Button)theReturn.findViewById(R.id.logon_button);
		mLogonButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Only the first validation error found is shown.
				boolean hasError = false;

				// An empty body means the value passes, and the else branch reports the error. A
				// value made only of spaces passes, since the check is only for null or exactly
				// "".
				if (firstName != null && ! firstName.equals("") ) {

				} else {
					hasError = true;
					WebServiceHelper.showDialog(
							getActivity(),
							getActivity().getLayoutInflater(),
							getActivity().getString(R.string.create_account_first_name_error));
				}

				if (lastName != null && ! lastName.equals("") ) {

				} else {
					// The dialog is shown only when no earlier field failed. For example, with
					// first name and password both empty, the user sees just the first-name error
					// and the task is not started.
					if (! hasError) {
						WebServiceHelper.showDialog(
								getActivity(),
								getActivity().getLayoutInflater(),
								getActivity().getString(R.string.create_account_last_name_error));
					}
					hasError = true;
				}

				if (emailAddress != null && ! emailAddress.equals("") ) {

				} else {
					if (! hasError) {
						WebServiceHelper.showDialog(
								getActivity(),
								getActivity().getLayoutInflater(),
								getActivity().getString(R.string.create_account_email_address_error));
					}
					hasError = true;
				}

				if (password != null && ! password.equals("") ) {

				} else {
					if (! hasError) {
						WebServiceHelper.showDialog(
								getActivity(),
								getActivity().getLayoutInflater(),
								getActivity().getString(R.string.create_account_password_error));
					}
					hasError = true;
				}

				// The call starts only when all four fields pass.
				if (! hasError) {
					AsyncCallWS task = new AsyncCallWS(getActivity());
					task.execute();
				}
			}
		});

		// A call that outlived the previous view gets a dialog on the new activity, and
		// onPreExecute is called directly to show it.
		if (mTask != null) {
			mTask.Dialog = new ProgressDialog(getActivity());
			mTask.onPreExecute();
		}
		return theReturn;
	}//End onCreateView.

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The dialog's window goes with the activity.
		if (mTask != null) {
			mTask.Dialog.dismiss();
		}
	}


	public void returnToHomeButtonClicked() {
		Intent intent = new Intent(getActivity(), MainMenuActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing MainMenuActivity in
		// the back stack.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.return_to_home, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case R.id.menu_item_return_to_home: {
				returnToHomeButtonClicked();
				return true;
			}
			case android.R.id.home:
				// The up arrow enabled in onCreateView behaves as a back press.
				getActivity().onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	private class AsyncCallWS extends AsyncTask<String, Void, Void> {


		Context c;
		private ProgressDialog Dialog;
		private String displayText = "";

		public AsyncCallWS(Context c) {
			this.c = c;
			Dialog = new ProgressDialog(c);
			// Storing itself in mTask before execute lets a rotation during the call find the
			// task; onPostExecute sets it back to null.
			mTask = this;
		}

		@Override
		protected Void doInBackground( String... params) {

			// Refreshes the email copy from the view. The request below takes all four values
			// straight from the EditText views rather than from the copies.
			emailAddress = mEmailAddress.getText().toString();

			Log.e("debugtemp", mFirstName.getText().toString());
			Log.e("debugtemp", mLastName.getText().toString());
			Log.e("debugtemp", mEmailAddress.getText().toString());
			// The helper's result string is kept in displayText for onPostExecute to interpret.
			displayText = WebServiceHelper.createAccount(c.getApplicationContext(), mFirstName.getText().toString(), mLastName.getText().toString(), mEmailAddress.getText().toString(), mPassword.getText().toString());
			return null;
		}

		@Override
		protected void onPreExecute() {
			Dialog.setMessage(getString(R.string.forgotten_password_progress_message));
			// Not cancelable, so the dialog stays up until onPostExecute or onDestroyView
			// dismisses it.
			Dialog.setCancelable(false);
			Dialog.show();
		}


		@Override
		protected void onPostExecute(Void unused) {
			// Cleared before anything else so that a view created from here on does not show the
			// dialog again.
			mTask = null;

			// "NO_NETWORK" gives a dialog, "NONE" a failure toast and "SUCCESS" the success
			// dialog. Any other string is shown as the dialog text itself. Every path dismisses
			// the progress dialog.
			if (displayText.equals("NO_NETWORK")) {
				WebServiceHelper.showDialog(getActivity(),getActivity().getLayoutInflater(),getString(R.string.no_network));
			} else if (displayText.equals("NONE")) {
				WebServiceHelper.showToast(getActivity().getApplicationContext(), Toast.LENGTH_LONG, getString(R.string.create_account_failure_message));
			} else {
				Log.e("debugtemp", displayText);
				if (! displayText.equals("SUCCESS")) {
					//displayText returns back a detailed message including the reason why it has failed.
					WebServiceHelper.showDialog(getActivity(),getActivity().getLayoutInflater(),displayText);
					Dialog.dismiss();
					return;
				} else {
					//The displayText will be "SUCCESS" in this instance.
					WebServiceHelper.showDialog(getActivity(),getActivity().getLayoutInflater(),getString(R.string.create_account_success_message));
				}
			}
			Dialog.dismiss();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}
	}//end async call class.
}//End class.
