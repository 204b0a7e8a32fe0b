package com.cytatro.android.uscarhire;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * Logs the user on with an email address and a password. On success the account is kept in the
 * default preferences, the main menu is told, and the screen closes.
 */
public class LogonFragment extends Fragment
{
	private ItemLogon mLogonItem;
	private EditText mEmailAddress;
	private EditText mPassword;
	private Button mLogonButton;
	private Button mForgottenPasswordButton;
	String emailAddress;
	String password;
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
		getActivity().setTitle(R.string.logon_title);

		// Set up back button so that it gets redirected to home
		((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		View v = inflater.inflate(R.layout.fragment_logon, parent, false);

		mEmailAddress = (EditText) v.findViewById(R.id.logon_email_address);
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

		mPassword = (EditText) v.findViewById(R.id.logon_password);
		password = mPassword.getText().toString();
		mPassword.addTextChangedListener(new TextWatcher()
		{
			public void afterTextChanged(Editable s) {	}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				password = s.toString();
			}
		});

		mLogonButton = (Button) v.findViewById(R.id.logon_button);
		mLogonButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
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
					// Log on
					new AsyncCallWS(getActivity()).execute();
				}
			}
		});

		mForgottenPasswordButton = (Button) v.findViewById(R.id.logon_forgotten_password_button);
		mForgottenPasswordButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent i = new Intent(getActivity(), ForgottenPasswordActivity.class);
				startActivity(i);
			}
		});

		if (mTask != null)
		{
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

	private void SaveLogonDetailItem(String key, String value)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		prefs.edit().putString(key, value).commit();
	}

	/**
	 * Runs the log-on call off the UI thread behind a non-cancelable progress dialog.
	 */
	private class AsyncCallWS extends AsyncTask<String, Void, Void>
	{
		private String displayText = "";
		Context context;
		private ProgressDialog Dialog;

		public AsyncCallWS(Context cxt)
		{
			this.context = cxt;
			Dialog = new ProgressDialog(context);
			mTask = this;
		}

		@Override
		protected Void doInBackground(String... params)
		{
			emailAddress = mEmailAddress.getText().toString();
			password = mPassword.getText().toString();

			// Log on
			displayText = WebServiceHelper.logon(context.getApplicationContext(), emailAddress, password);

			return null;
		}

		@Override
		protected void onPreExecute()
		{
			Dialog.setMessage(getString(R.string.logon_progress_message));
			Dialog.setCancelable(false);
			Dialog.show();
		}

		@Override
		protected void onProgressUpdate(Void... values) {	}

		/**
		 * "LOGON|userId|firstName" logs the user on; "NONE" means the service refused the email
		 * address and password.
		 */
		@Override
		protected void onPostExecute(Void result)
		{
			mTask = null;
			// Hide busy indicator
			Dialog.dismiss();

			// Check for reported errors from WebService
			if (displayText.equals("NO_NETWORK"))
			{
				WebServiceHelper.showDialog(getActivity(), getActivity().getLayoutInflater(), getString(R.string.no_network));
			}
			else if (displayText.equals("NONE"))
			{
				WebServiceHelper.showDialog(getActivity(), getActivity().getLayoutInflater(), getString(R.string.logon_fail));
			}
			else if (displayText.equals("Error occured") || !displayText.startsWith("LOGON|"))
			{
				WebServiceHelper.showDialog(getActivity(), getActivity().getLayoutInflater(), getString(R.string.xml_error));
			}
			else
			{
				// -1 keeps an empty first name as the third field
				String arrFields[] = displayText.split("\\|", -1);

				mLogonItem = new ItemLogon();
				mLogonItem.setUserId(arrFields[1]);
				mLogonItem.setFirstName(arrFields.length > 2 ? WebServiceHelper.translateSpecialXmlCharacters(arrFields[2]) : "");

				SaveLogonDetailItem(PREF_USERID, mLogonItem.getUserId());
				SaveLogonDetailItem(PREF_FIRSTNAME, mLogonItem.getFirstName());
				SaveLogonDetailItem(PREF_EMAILADDRESS, emailAddress);
				SaveLogonDetailItem(PREF_PASSWORD, password);

				// The retained main menu view is not rebuilt on return, so it is updated here
				MainMenuFragment.setLogonDetails(mLogonItem.getFirstName(), emailAddress,
						String.format(getString(R.string.logon_logged_on_text), mLogonItem.getFirstName()));

				getActivity().finish();
			}
		}
	}

}
