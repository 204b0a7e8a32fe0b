/*
 * Edits the signed-in user's profile. onCreate takes the profile list passed in the launching
 * intent. onCreateView fills three spinners and eight text boxes from the list's first entry and
 * mirrors the boxes into fields. The update button checks that first name, last name and email are
 * filled, then an inner AsyncTask sends every value along with the saved email. After a reply
 * counted as success, a changed email resets the saved user id and first name and opens the main
 * menu. An unchanged email instead copies the values into UserProfileFragment's shared profile,
 * refreshes that screen and goes back. The retained fragment keeps the running task in mTask so
 * its progress dialog can be rebuilt after rotation.
 */
package com.cytatro.android.uscarhire;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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

import java.util.ArrayList;

public class ChangeProfileFragment extends Fragment {

    private Spinner mTitleSpinner;
    private EditText mFirstName;
    private EditText mLastName;
    private EditText mEmailAddress;
    private Spinner mAgeSpinner;
    private Spinner mLicenceCountrySpinner;
    private EditText mAddress1;
    private EditText mAddress2;
    private EditText mCity;
    private EditText mState;
    private EditText mPostcode;
    private Button mLogonButton;

    /**
     * Email as first loaded; onPostExecute compares the submitted email with it to choose between
     * returning home and updating the profile screen.
     */
    private String mOriginalEmailAddress;

    //Create ArrayList of Items to receive data from parent activity
    public static ArrayList<ItemUserProfile> mUserProfile;

    /**
     * Mirrors of the text boxes kept by the TextWatchers; the button's checks read firstName,
     * lastName and emailAddress, while the task reads the widgets directly.
     */
    String title;
    String firstName;
    String lastName;
    String emailAddress;
    String age;
    String licenceCountry;
    String address1;
    String address2;
    String city;
    String state;
    String postcode;

    /**
     * Keys into the default shared preferences; this class reads the email key and writes the user
     * id and first name keys.
     */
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
        // Keeps this instance, and so mTask and the loaded profile, across a configuration change
        // such as rotation.
        setRetainInstance(true);

        // Needed for onCreateOptionsMenu to be called, which adds the return-to-home item.
        setHasOptionsMenu(true);

        //get input from parent activity (user profile)
        mUserProfile = (ArrayList<ItemUserProfile>) getActivity().getIntent().getExtras().getSerializable("userProfile");
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup parent,
                             Bundle savedInstanceState) {
        //set screen title in action bar
        getActivity().setTitle(R.string.change_profile_screen_title);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        View view = inflater.inflate(R.layout.fragment_change_profile, parent, false);

        // Taken again on each view creation, but from the same retained profile, so a view rebuilt
        // after rotation gets the same value.
        mOriginalEmailAddress = mUserProfile.get(0).getEmailAddress().toString();

        //Title Spinner
        mTitleSpinner = view.findViewById(R.id.change_profile_title_spinner);
        // A stored title is matched against the spinner's items with getPosition, which needs the
        // adapter to be an ArrayAdapter of strings; an empty title selects position 0.
        if (mUserProfile.get(0).getTitle().toString() != null && !mUserProfile.get(0).getTitle().toString().equals("")) {
            ArrayAdapter<String> myAdap = (ArrayAdapter<String>) mTitleSpinner.getAdapter();
            int spinnerPosition=myAdap.getPosition(mUserProfile.get(0).getTitle().toString());
            mTitleSpinner.setSelection(spinnerPosition);
        }
        else{
            mTitleSpinner.setSelection(0);
        }

        //First Name Edit Text
        mFirstName = view.findViewById(R.id.change_profile_first_name);
        // The text is set before the watcher is added, so setText does not fire it; the field is
        // therefore seeded by hand on the next line.
        mFirstName.setText(mUserProfile.get(0).getFirstName().toString());
        firstName = mFirstName.getText().toString();
        mFirstName.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {}

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                firstName = s.toString();
            }
        });

        //Last Name Edit Text
        mLastName = view.findViewById(R.id.change_profile_last_name);
        mLastName.setText(mUserProfile.get(0).getLastName().toString());
        lastName = mLastName.getText().toString();
        mLastName.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {}

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                lastName = s.toString();
            }
        });

        //Email Address Edit Text
        mEmailAddress = view.findViewById(R.id.change_profile_email_address);
        mEmailAddress.setText(mUserProfile.get(0).getEmailAddress().toString());
        emailAddress = mEmailAddress.getText().toString();
        mEmailAddress.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {}

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                emailAddress = s.toString();
            }
        });

        //Age Spinner
        mAgeSpinner = view.findViewById(R.id.change_profile_age_spinner);
        // Same lookup as the title spinner, for the stored age value.
        if (mUserProfile.get(0).getAge().toString() != null && !mUserProfile.get(0).getAge().toString().equals("")) {
            ArrayAdapter<String> myAdap = (ArrayAdapter<String>) mAgeSpinner.getAdapter();
            int spinnerPosition=myAdap.getPosition(mUserProfile.get(0).getAge().toString());
            mAgeSpinner.setSelection(spinnerPosition);
        }
        else{
            mAgeSpinner.setSelection(0);
        }

        //Licence Country Spinner
        Log.e("devtemp", mUserProfile.get(0).getLicenceCountry().toString());
        mLicenceCountrySpinner = view.findViewById(R.id.change_profile_licence_country_spinner);
        // Same lookup again, for the stored licence country.
        if (mUserProfile.get(0).getLicenceCountry().toString() != null && !mUserProfile.get(0).getLicenceCountry().toString().equals("")) {
            ArrayAdapter<String> myAdap = (ArrayAdapter<String>) mLicenceCountrySpinner.getAdapter();
            int spinnerPosition=myAdap.getPosition(mUserProfile.get(0).getLicenceCountry().toString());
            mLicenceCountrySpinner.setSelection(spinnerPosition);
        }
        else{
            mLicenceCountrySpinner.setSelection(0);
        }

        //Address 1 Edit Text
        mAddress1 = view.findViewById(R.id.change_profile_address1);
        mAddress1.setText(mUserProfile.get(0).getAddress1().toString());
        address1 = mAddress1.getText().toString();
        mAddress1.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {}

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                address1 = s.toString();
            }
        });

        //Address 2 Edit Text
        mAddress2 = view.findViewById(R.id.change_profile_address2);
        mAddress2.setText(mUserProfile.get(0).getAddress2().toString());
        address2 = mAddress2.getText().toString();
        mAddress2.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {}

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                address2 = s.toString();
            }
        });

        //City Edit Text
        mCity = view.findViewById(R.id.change_profile_city);
        mCity.setText(mUserProfile.get(0).getCity().toString());
        city = mCity.getText().toString();
        mCity.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {}

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                city = s.toString();
            }
        });

        //State Edit Text
        mState = view.findViewById(R.id.change_profile_state);
        mState.setText(mUserProfile.get(0).getState().toString());
        state = mState.getText().toString();
        mState.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {}

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                state = s.toString();
            }
        });

        //Postcode Edit Text
        mPostcode = view.findViewById(R.id.change_profile_postcode);
        mPostcode.setText(mUserProfile.get(0).getPostcode().toString());
        postcode = mPostcode.getText().toString();
        mPostcode.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                postcode = s.toString();
            }
        });

        //Update Button
        mLogonButton = view.findViewById(R.id.logon_button);
        mLogonButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Only first name, last name and email must be non-empty; spinners and address
                // fields are sent as they are. Only the first failing check shows a dialog, so
                // with both names empty only the first-name error appears.
                Boolean error=false;

                if(firstName==null || firstName.equals("")){
                    WebServiceHelper.showDialog(getActivity(), getActivity().getLayoutInflater(),getString(R.string.change_profile_first_name_error));
                    error=true;
                }

                if(lastName==null || lastName.equals("")){
                    if(error==false) {
                        WebServiceHelper.showDialog(getActivity(), getActivity().getLayoutInflater(), getString(R.string.change_profile_last_name_error));
                        error=true;
                    }
                }

                if(emailAddress==null || emailAddress.equals("")){
                    if(error==false) {
                        WebServiceHelper.showDialog(getActivity(), getActivity().getLayoutInflater(), getString(R.string.change_profile_email_address_error));
                        error = true;
                    }
                }

                if(error==false) {

                    //execute AsyncCallWS which calls the webservice
                    AsyncCallWS task = new AsyncCallWS(getActivity());
                    // execute runs onPreExecute on the UI thread, then doInBackground on a worker
                    // thread; the constructor has already set mTask.
                    task.execute();
                }
            }
        });

        // A task outlived the previous view. Its old dialog belonged to the destroyed activity, so
        // a new dialog is built here and onPreExecute is called again only to show it.
        if (mTask != null) {
            mTask.Dialog = new ProgressDialog(getActivity());
            mTask.onPreExecute();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog's window goes with the activity.
        if (mTask != null) {
            mTask.Dialog.dismiss();
        }
    }

    public void returnToHomeButtonClicked() {

        Intent i = new Intent(getActivity(), MainMenuActivity.class);
        // If the main menu is already in the task, the activities above it are finished rather
        // than a second copy being stacked.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.return_to_home, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The up arrow enabled in onCreateView.
            case android.R.id.home:

                // app icon in action bar clicked; go back
                getActivity().onBackPressed();
                return true;

            case R.id.menu_item_return_to_home:
                returnToHomeButtonClicked();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // Async Task to access the web
    private class AsyncCallWS extends AsyncTask<String, Void, Void> {

        Context context;
        private ProgressDialog Dialog;
        /**
         * Reply code set by doInBackground and read by onPostExecute on the UI thread.
         */
        private String displayText="";

        public AsyncCallWS(Context context) {
            this.context = context;
            this.Dialog = new ProgressDialog(context);
            // Registers itself as the running task, so the view lifecycle methods can re-show or
            // dismiss its dialog.
            mTask = this;
        }

        @Override
        protected Void doInBackground(String... params) {

            // The old email saved under PREF_EMAILADDRESS identifies the account, even when the
            // email box now holds a different one.
            String emailAddress = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getString(PREF_EMAILADDRESS, null);

            // Sends the selected item of each spinner and the current text of every box, in the
            // argument order the helper takes.
            displayText = WebServiceHelper.updateUserDetails(context.getApplicationContext(),
                                                                                emailAddress,
                                                                                mTitleSpinner.getSelectedItem().toString(),
                                                                                mFirstName.getText().toString(),
                                                                                mLastName.getText().toString(),
                                                                                mEmailAddress.getText().toString(),
                                                                                mAgeSpinner.getSelectedItem().toString(),
                                                                                mLicenceCountrySpinner.getSelectedItem().toString(),
                                                                                mAddress1.getText().toString(),
                                                                                mAddress2.getText().toString(),
                                                                                mCity.getText().toString(),
                                                                                mState.getText().toString(),
                                                                                mPostcode.getText().toString());
            return null;
        }

        @Override
        protected void onPreExecute() {
            //display progress dialog.
            this.Dialog.setMessage(getString(R.string.forgotten_password_progress_message));
            this.Dialog.setCancelable(false);
            this.Dialog.show();
        }

        @Override
        protected void onPostExecute(final Void unused) {
            // Cleared first so a view rebuilt after this point does not show the dialog again.
            mTask = null;

            Log.e("devtemp", displayText);

            // Only "NO_NETWORK", "NONE" and "False" are handled as failures; any other reply is
            // counted as success.
            if(displayText.equals("NO_NETWORK")){
                WebServiceHelper.showDialog(getActivity(), getActivity().getLayoutInflater(),getString(R.string.no_network));
            }else if(displayText.equals("NONE")) {
                WebServiceHelper.showToast(getActivity().getApplicationContext(), Toast.LENGTH_LONG, getString(R.string.forgotten_password_failure_message));
            }
            else {

                if(displayText.equals("False")){
                    WebServiceHelper.showDialog(getActivity(), getActivity().getLayoutInflater(),getString(R.string.change_profile_update_fail));
                    // This path returns early, so it dismisses the dialog itself instead of
                    // reaching the dismiss at the end.
                    this.Dialog.dismiss();
                    return;
                }
                else if (!mEmailAddress.getText().toString().equals(mOriginalEmailAddress)) {

                    // Each edit is committed synchronously before the main menu is started.
                    PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit().putString(PREF_USERID, "0").commit();
                    PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit().putString(PREF_FIRSTNAME, "").commit();

                    //return to home page
                    returnToHomeButtonClicked();

                }
                else{
                    // Writes the sent values into the profile list shared with
                    // UserProfileFragment, so that its screen, refreshed by setFieldValues below,
                    // matches what was sent without loading it again.
                    UserProfileFragment.mUserProfile.get(0).setTitle(mTitleSpinner.getSelectedItem().toString());
                    UserProfileFragment.mUserProfile.get(0).setFirstName(mFirstName.getText().toString());
                    UserProfileFragment.mUserProfile.get(0).setLastName(mLastName.getText().toString());
                    UserProfileFragment.mUserProfile.get(0).setEmailAddress(mEmailAddress.getText().toString());
                    UserProfileFragment.mUserProfile.get(0).setAge(mAgeSpinner.getSelectedItem().toString());
                    UserProfileFragment.mUserProfile.get(0).setLicenceCountry(mLicenceCountrySpinner.getSelectedItem().toString());
                    UserProfileFragment.mUserProfile.get(0).setAddress1(mAddress1.getText().toString());
                    UserProfileFragment.mUserProfile.get(0).setAddress2(mAddress2.getText().toString());
                    UserProfileFragment.mUserProfile.get(0).setCity(mCity.getText().toString());
                    UserProfileFragment.mUserProfile.get(0).setState(mState.getText().toString());
                    UserProfileFragment.mUserProfile.get(0).setPostcode(mPostcode.getText().toString());

                    UserProfileFragment.setFieldValues();

                    // Leaves this screen and returns to the previous one.
                    getActivity().onBackPressed();

                }
            }

            // Reached by the paths that do not return early, so the dialog is dismissed once in
            // each case.
            this.Dialog.dismiss();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }


    }

}
