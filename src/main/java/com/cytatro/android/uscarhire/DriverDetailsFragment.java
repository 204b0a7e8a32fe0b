/*
 * Shows a driver details form whose fields are filled from the default shared preferences, so
 * earlier entries reappear each time the screen opens. When the button is pressed, the form checks
 * the email and both names and toasts only the first problem found. If all checks pass, it saves
 * all seven values under the PREF_ keys and passes title, names and age to ReserveVehicleFragment.
 * It then finishes the activity. The action bar's up arrow acts as back, and a menu item jumps to
 * the main menu.
 */
package com.cytatro.android.uscarhire;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

public class DriverDetailsFragment extends Fragment{
	public static final String PREF_EMAIL = "emailAddress";
	public static final String PREF_TITLE = "title";
	public static final String PREF_FIRSTNAME = "firstName";
	public static final String PREF_LASTNAME = "lastName";
	public static final String PREF_AGE = "age";
	public static final String PREF_FLIGHT_NUM = "flightNum";
	public static final String PREF_COMMENTS = "comments";
	private EditText mEmail;
	private Spinner mTitle;
	private EditText mFirstName;
	private EditText mLastName;
	private Spinner mAge;
	private EditText mFlightNum;
	private EditText mComments;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this fragment instance across configuration changes, though onCreateView still
		// rebinds every view field and reloads the preferences each time.
		setRetainInstance(true);
		//setup back button in the action bar
		setHasOptionsMenu(true);
	}
	//Display any previously saved driver details on the fragment ui.
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		//set the name of this activity
		getActivity().setTitle(R.string.driver_details_screen_title);
		((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		View v = inflater.inflate(R.layout.fragment_driver_details, parent, false);
		mEmail = (EditText) v.findViewById(R.id.driver_details_email);
		// A key that was never saved yields the null default, so the field starts empty on first
		// use.
		mEmail.setText(PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getString(PREF_EMAIL, null));
		mTitle = (Spinner) v.findViewById(R.id.driver_details_title);
		//scroll to the saved choice
		ArrayAdapter<CharSequence> titleAdapter = (ArrayAdapter<CharSequence>) mTitle.getAdapter();
		// Looks up the saved title text among the spinner's adapter entries; the cast assumes the
		// spinner's adapter is an ArrayAdapter of CharSequence.
		mTitle.setSelection(titleAdapter.getPosition(PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getString(PREF_TITLE, null)));
		mFirstName = (EditText) v.findViewById(R.id.driver_details_first_name);
		mFirstName.setText(PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getString(PREF_FIRSTNAME, null));
		mLastName = (EditText) v.findViewById(R.id.driver_details_last_name);
		mLastName.setText(PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getString(PREF_LASTNAME, null));
		String age = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getString(PREF_AGE, null);
		// An absent or empty saved age falls back to "40", so a first-time user starts on that
		// entry if the spinner lists it.
		if(age == null || age.equals("")){
			age = "40";
		}
		mAge = (Spinner) v.findViewById(R.id.driver_details_age);
		//scroll to the saved choice
		ArrayAdapter<CharSequence> ageAdapter = (ArrayAdapter<CharSequence>) mAge.getAdapter();
		mAge.setSelection(ageAdapter.getPosition(age));
		mFlightNum = (EditText) v.findViewById(R.id.driver_details_flight_num);
		mFlightNum.setText(PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getString(PREF_FLIGHT_NUM, null));
		mComments = (EditText) v.findViewById(R.id.driver_details_comments);
		mComments.setText(PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getString(PREF_COMMENTS, null));
		Button driverDetailsButton = (Button) v.findViewById(R.id.driver_details_button);
		driverDetailsButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean errorFound = false;
				// Each check sets errorFound, and later checks toast only while it is still false.
				// For example, with an empty email and an empty first name, only the missing-email
				// toast appears.
				if (mEmail == null || mEmail.getText().toString().equals("")) {
					WebServiceHelper.showToast(getActivity().getApplicationContext(), Toast.LENGTH_LONG, getString(R.string.driver_details_email_error));
					errorFound = true;
				}
				if(mFirstName == null || mFirstName.getText().toString().equals("")){
					if(!errorFound){
						WebServiceHelper.showToast(getActivity().getApplicationContext(), Toast.LENGTH_LONG, getString(R.string.driver_details_first_name_error));
					}
					errorFound = true;
				}
				if(mLastName == null || mLastName.getText().toString().equals("")){
					if(!errorFound){
						WebServiceHelper.showToast(getActivity().getApplicationContext(), Toast.LENGTH_LONG, getString(R.string.driver_details_last_name_error));
					}
					errorFound = true;
				}
				// The format check runs even after an empty email was reported; the guard stops a
				// second toast from appearing for the same field.
				if(!WebServiceHelper.isEmailValid(mEmail.getText().toString())){
					if(!errorFound){
						WebServiceHelper.showToast(getActivity().getApplicationContext(), Toast.LENGTH_LONG, getString(R.string.driver_details_bad_email_error));
					}
					errorFound = true;
				}
				if (!errorFound) {
					//Add the driver's details and email address to the shared prefs
					PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit().putString(PREF_EMAIL, mEmail.getText().toString()).commit();
					PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit().putString(PREF_TITLE, mTitle.getSelectedItem().toString()).commit();
					PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit().putString(PREF_FIRSTNAME, mFirstName.getText().toString()).commit();
					PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit().putString(PREF_LASTNAME, mLastName.getText().toString()).commit();
					PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit().putString(PREF_AGE, mAge.getSelectedItem().toString()).commit();
					PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit().putString(PREF_FLIGHT_NUM, mFlightNum.getText().toString()).commit();
					PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit().putString(PREF_COMMENTS, mComments.getText().toString()).commit();
					
					//pass the driver details on so the reservation screen can use them
					ReserveVehicleFragment.updateDriverDetails(mTitle.getSelectedItem().toString(), mFirstName.getText().toString(), mLastName.getText().toString(),
							mAge.getSelectedItem().toString());
					// Closes the hosting activity only after a successful save, returning the user
					// to the previous screen.
					getActivity().finish();
				}
			}
		});
		return v;
	}
	
	/**
	 * With FLAG_ACTIVITY_CLEAR_TOP, an existing main menu in the back stack is reused and the
	 * activities above it are closed.
	 */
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
		// The action bar's up arrow behaves exactly like the back key here.
		case android.R.id.home:
			getActivity().onBackPressed();
			return true;
		case R.id.menu_item_return_to_home:
			returnToHomeButtonClicked();
			return true;
		default:
			// Items this fragment does not handle go to the default handling.
			return super.onOptionsItemSelected(item);
		}
	}
}
