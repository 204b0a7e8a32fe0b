/*
 * Asks the web service to reset the password for an entered email address and reports the outcome.
 * The text watcher keeps emailAddress current, and the button rejects an empty value or otherwise
 * starts AsyncCallWS, which calls WebServiceHelper.resetPassword off the UI thread. The task
 * records itself in mTask, so while it runs each view rebuild of this retained fragment shows a
 * progress dialog on the new activity, and onDestroyView dismisses the old one. onPostExecute
 * clears mTask, maps the reply to a dialog or toast and closes the progress dialog.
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

public class ForgottenPasswordFragment extends Fragment
{
	private static final String TAG = "LogonFragment";
	private ItemLogon mLogonItem;
	private EditText mEmailAddress;
	private Button mLogonButton;
	String emailAddress;
	String password;
	public static final String PREF_SAVEDETAILS = "saveDetails";
	public static final String PREF_EMAILADDRESS = "emailAddress";
	public static final String PREF_PASSWORD = "password";
	public static final String PREF_FIRSTNAME = "firstName";
	public static final String PREF_USERID = "userId";

	// The call in flight, if any; its progress dialog is shown again on the activity a rotation makes.
	private AsyncCallWS mTask;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Handle configuration changes
		setRetainInstance(true);

		// Set options overflow menu to appear in the header
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
	{
		getActivity().setTitle(R.string.forgotten_password_title);

		// Set up back button so that it gets redirected to home
		((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		View v = inflater.inflate(R.layout.fragment_forgotten_password, parent, false);

		mEmailAddress = (EditText) v.findViewById(R.id.logon_email_address);
		// Take the initial email value from the UI
		emailAddress = mEmailAddress.getText().toString();
		mEmailAddress.addTextChangedListener(new TextWatcher()
		{
			public void afterTextChanged(Editable s) {	}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				emailAddress = s.toString();
			}
		});

		mLogonButton = (Button) v.findViewById(R.id.logon_button);
		mLogonButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Only empty or null input is rejected here: "" shows the address error and no
				// request is made, while spaces alone pass.
				boolean errorsFound = false;

				// Validate email address field
				if (emailAddress == null || emailAddress.equals(""))
				{
					errorsFound = true;
					// Show Alert
					WebServiceHelper.showDialog(getActivity(), getActivity().getLayoutInflater(), getString(R.string.logon_email_address_error));
				}

				if (!errorsFound)
				{
					// Reset password
					new AsyncCallWS(getActivity()).execute();
				}
			}
		});

		if (mTask != null)
		{
			// The dialog made in the constructor belongs to the old activity, so a new one is
			// built on the current activity and shown through onPreExecute, with the same message
			// and not cancellable.
			mTask.Dialog = new ProgressDialog(getActivity());
			mTask.onPreExecute();
		}
		return v;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// The dialog's window goes with the activity.
		if (mTask != null)
		{
			// Dismissing here closes the dialog window before its activity goes away; onCreateView
			// shows a replacement if the task is still running.
			mTask.Dialog.dismiss();
		}
	}

	public void returnToHomeButtonClicked()
	{
		Intent intent = new Intent(getActivity(), MainMenuActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		// Inflate the menu
		inflater.inflate(R.menu.return_to_home, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.menu_item_return_to_home:
				returnToHomeButtonClicked();
				return true;
			case android.R.id.home:
				getActivity().onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	private class AsyncCallWS extends AsyncTask<String, Void, Void>
	{
		private String displayText = "";
		Context context;
		private ProgressDialog Dialog;

		public AsyncCallWS(Context cxt)   
		{
			// context is the activity at click time; the background call uses only its application
			// context.
			this.context = cxt;
			Dialog = new ProgressDialog(context);
			// Registering here lets onCreateView and onDestroyView reach this call's dialog for as
			// long as it runs.
			mTask = this;
		}

		@Override
		protected Void doInBackground(String... params)  
		{
			// The address sent is read from the field when the background work runs, not taken
			// from the value checked at the click.
			emailAddress = mEmailAddress.getText().toString();

			// Reset password
			displayText = WebServiceHelper.resetPassword(context.getApplicationContext(), mEmailAddress.getText().toString());

			return null;
		} 

		@Override  
		protected void onPreExecute()  
		{
			// The message is set each time because this also runs on a fresh dialog after a view
			// rebuild.
			Dialog.setMessage(getString(R.string.forgotten_password_progress_message));
			Dialog.setCancelable(false);
			Dialog.show(); 
		} 

		@Override  
		protected void onProgressUpdate(Void... values) {	}  

		@Override  
		protected void onPostExecute(Void result)  
		{
			// Cleared first so that a view rebuilt after completion shows no dialog for this
			// finished call.
			mTask = null;
			// Check for reported errors from WebService
			if (displayText.equals("NO_NETWORK"))
			{
				// Show Alert
				WebServiceHelper.showDialog(getActivity(), getActivity().getLayoutInflater(), getString(R.string.no_network));
			}
			else if (displayText.equals("NONE"))
			{
				// Show Alert
				WebServiceHelper.showToast(getActivity().getApplicationContext(), Toast.LENGTH_LONG, getString(R.string.forgotten_password_failure_message));
			}
			else
			{
				Log.e("debugtemp", displayText);
				// Any reply other than the handled codes and SUCCESS is shown to the user word for
				// word, whatever text resetPassword returned.
				if (displayText.equals("SUCCESS"))
					// Show Alert
					WebServiceHelper.showDialog(getActivity(), getActivity().getLayoutInflater(), getString(R.string.forgotten_password_success_message));
				else
					// Probably error message from WebService
					WebServiceHelper.showDialog(getActivity(), getActivity().getLayoutInflater(), displayText);

			}

			// Hide busy indicator
			Dialog.dismiss();
		} 
	}


}
