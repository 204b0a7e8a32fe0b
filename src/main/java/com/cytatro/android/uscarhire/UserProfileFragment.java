/*
 * Shows a user's profile and lets the user change it, change the password or delete the account.
 * onCreate takes the profile list from the host activity's intent. onCreateView copies entry 0
 * into the views and writes the title, names and age to the default SharedPreferences. Deleting
 * asks for confirmation, sets mAsyncTag to "DELETEACCOUNT" and runs AsyncCallWS, which sends the
 * stored email address to WebServiceHelper.deleteUserDetails; on success it blanks the stored
 * details and returns to MainMenuActivity. The static view fields let setFieldValues refresh the
 * screen from the shared static list while a view exists.
 */
package com.cytatro.android.uscarhire;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class UserProfileFragment extends Fragment {
    /**
     * Keys into the app's default SharedPreferences; they are public so other classes can read and
     * write the same entries.
     */
    public static final String PREF_USERID = "userId";

    public static final String PREF_TITLE = "title";
    public static final String PREF_FIRSTNAME = "firstName";
    public static final String PREF_LASTNAME = "lastName";
    public static final String PREF_AGE = "age";
    public static final String PREF_EMAILADDRESS = "emailAddress";
    public static final String PREF_PASSWORD = "password";
    public static final String PREF_SAVEDETAILS = "saveDetails";

    /**
     * Chooses which operation AsyncCallWS runs and must be set before execute. Only
     * "DELETEACCOUNT" is handled, and a null value throws when doInBackground calls equals on it.
     */
    private static String mAsyncTag;

    /**
     * The views are static so the static setFieldValues can reach them. They refer to the view
     * onCreateView built last, and are null once it is destroyed.
     */
    private static TextView mTitle;
    private static TextView mFirstName;
    private static TextView mLastName;
    private static TextView mEmailAddress;
    private static TextView mAge;
    private static TextView mLicenceCountry;
    private static TextView mAddress1;
    private static TextView mAddress2;
    private static TextView mCity;
    private static TextView mState;
    private static TextView mPostcode;

    private ItemUserProfile mUserProfileItem;

    /**
     * Static so that setFieldValues can reach it; the change-profile button passes this same list
     * on.
     */
    public static ArrayList<ItemUserProfile> mUserProfile;

    // The call in flight, if any; its progress dialog is shown again on the activity a rotation makes.
    private AsyncCallWS mTask;

    public UserProfileFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps mTask alive across a rotation, so the delete call's dialog
        // can be reshown on the new activity.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        Bundle mBundle = getActivity().getIntent().getExtras();
        // The list comes from the host activity's intent under "userProfile" and is cast
        // unchecked. It must hold at least one entry, since every view reads get(0).
        mUserProfile = (ArrayList<ItemUserProfile>) mBundle.getSerializable("userProfile");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(R.string.user_profile_screen_title);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_user_profile, container, false);

        // Only these four fields are written to preferences here. The email key is not written by
        // this method, so doInBackground reads whatever it already holds, or null when it is
        // absent.
        SaveUserDetailItem(PREF_TITLE, mUserProfile.get(0).getTitle().toString());
        SaveUserDetailItem(PREF_FIRSTNAME, mUserProfile.get(0).getFirstName().toString());
        SaveUserDetailItem(PREF_LASTNAME, mUserProfile.get(0).getLastName().toString());
        SaveUserDetailItem(PREF_AGE, mUserProfile.get(0).getAge().toString());

        mTitle = (TextView) v.findViewById(R.id.user_profile_title);
        // Each getter must return a non-null value, since toString is called on it.
        mTitle.setText(mUserProfile.get(0).getTitle().toString());

        mFirstName = (TextView) v.findViewById(R.id.user_profile_first_name);
        mFirstName.setText(mUserProfile.get(0).getFirstName().toString());

        mLastName = (TextView) v.findViewById(R.id.user_profile_last_name);
        mLastName.setText(mUserProfile.get(0).getLastName().toString());

        mEmailAddress = (TextView) v.findViewById(R.id.user_profile_email_address);
        mEmailAddress.setText(mUserProfile.get(0).getEmailAddress().toString());

        mAge = (TextView) v.findViewById(R.id.user_profile_age);
        mAge.setText(mUserProfile.get(0).getAge().toString());

        mLicenceCountry = (TextView) v.findViewById(R.id.user_profile_licence_country);
        mLicenceCountry.setText(mUserProfile.get(0).getLicenceCountry().toString());

        mAddress1 = (TextView) v.findViewById(R.id.user_profile_address1);
        mAddress1.setText(mUserProfile.get(0).getAddress1().toString());

        mAddress2 = (TextView) v.findViewById(R.id.user_profile_address2);
        mAddress2.setText(mUserProfile.get(0).getAddress2().toString());

        mCity = (TextView) v.findViewById(R.id.user_profile_city);
        mCity.setText(mUserProfile.get(0).getCity().toString());

        mState = (TextView) v.findViewById(R.id.user_profile_state);
        mState.setText(mUserProfile.get(0).getState().toString());

        mPostcode = (TextView) v.findViewById(R.id.user_profile_postcode);
        mPostcode.setText(mUserProfile.get(0).getPostcode().toString());

        Button mChangeProfileButton = (Button) v.findViewById(R.id.user_profile_change_details_button);
        mChangeProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same static list is passed on, so ChangeProfileActivity receives the profile
                // shown here.
                Intent i = new Intent(getActivity(), ChangeProfileActivity.class);

                Bundle mBundle = new Bundle();
                mBundle.putSerializable("userProfile", mUserProfile);

                i.putExtras(mBundle);

                startActivity(i);
            }
        });

        Button mChangePasswordButton = (Button) v.findViewById(R.id.user_profile_change_password_button);
        mChangePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), ChangePasswordActivity.class);
                startActivity(i);
            }
        });

        Button mDeleteAccountButton = (Button) v.findViewById(R.id.user_profile_delete_account_button);
        mDeleteAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves both buttons; "which" tells them apart, and only Yes starts
                // the delete.
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // The tag is set before the task is built, since both
                                // doInBackground and onPostExecute branch on it.
                                mAsyncTag = "DELETEACCOUNT";
                                AsyncCallWS task = new AsyncCallWS(getActivity());
                                task.execute();
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getString(R.string.user_profile_delete_account_message)).setPositiveButton(getString(R.string.yes), dialogClickListener)
                        .setNegativeButton(getString(R.string.no), dialogClickListener).show();
            }
        });

        // Reattaches the running delete call's dialog to this activity; onPreExecute only shows
        // the dialog, and the task keeps running.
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
        // Static views would keep the closed activity alive.
        mTitle = mFirstName = mLastName = mEmailAddress = mAge = mLicenceCountry = null;
        mAddress1 = mAddress2 = mCity = mState = mPostcode = null;
    }

    /**
     * Copies entry 0 back into the views. While no view is shown there is nothing to copy into:
     * the next onCreateView fills its views from the list.
     */
    public static void setFieldValues() {
        if (mTitle == null) {
            return;
        }
        mTitle.setText(mUserProfile.get(0).getTitle().toString());
        mFirstName.setText(mUserProfile.get(0).getFirstName().toString());
        mLastName.setText(mUserProfile.get(0).getLastName().toString());
        mEmailAddress.setText(mUserProfile.get(0).getEmailAddress().toString());
        mAge.setText(mUserProfile.get(0).getAge().toString());
        mLicenceCountry.setText(mUserProfile.get(0).getLicenceCountry().toString());
        mAddress1.setText(mUserProfile.get(0).getAddress1().toString());
        mAddress2.setText(mUserProfile.get(0).getAddress2().toString());
        mCity.setText(mUserProfile.get(0).getCity().toString());
        mState.setText(mUserProfile.get(0).getState().toString());
        mPostcode.setText(mUserProfile.get(0).getPostcode().toString());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.return_to_home, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                getActivity().onBackPressed();
                return true;

            case R.id.menu_item_return_to_home:
                returnToHomeButtonClicked();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void returnToHomeButtonClicked() {
        Intent i = new Intent(getActivity(), MainMenuActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    /**
     * Writes one string under the key in the default preferences; commit writes synchronously on
     * the calling thread before it returns.
     */
    private void SaveUserDetailItem(String key, String value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        prefs.edit().putString(key, value).commit();
    }

    /**
     * Runs the account deletion: the dialog shows first, the web call runs on a background thread,
     * and onPostExecute acts on the reply on the main thread.
     */
    private class AsyncCallWS extends AsyncTask<String, Void, Void> {
        private ProgressDialog Dialog;
        ItemGenericIDDescription mSelectedCategory;
        Context c;
        private String displayText = "";

        public AsyncCallWS(Context context) {
            c = context;
            mSelectedCategory = new ItemGenericIDDescription();
            Dialog = new ProgressDialog(c);
            // Building the task makes it the current mTask; onPostExecute clears it.
            mTask = this;
        }

        @Override
        protected Void doInBackground(String... params) {
            // For any other tag nothing is fetched, and displayText stays empty.
            if (mAsyncTag.equals("DELETEACCOUNT")) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c.getApplicationContext());
                // The email comes from preferences, not from the profile list shown on screen.
                String emailAddress = prefs.getString(PREF_EMAILADDRESS, null);

                displayText = WebServiceHelper.deleteUserDetails(c.getApplicationContext(), emailAddress);
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected void onPreExecute() {
            // The dialog is not cancellable, so it stays up until onPostExecute or onDestroyView
            // dismisses it.
            Dialog.setMessage(getString(R.string.getting_details_message));
            Dialog.setCancelable(false);
            Dialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            // Cleared first, so a later onCreateView does not reshow the dialog.
            mTask = null;

            // "NO_NETWORK", "NONE" and "False" show a message and fall through to the final
            // dismiss. "NO_RESULTS" and "Error occured" dismiss and return early. Any other reply
            // counts as success.
            if (mAsyncTag.equals("DELETEACCOUNT")) {
                if (displayText.equals("NO_NETWORK")) {
                    // error
                    WebServiceHelper.showDialog(getActivity(), getActivity().getLayoutInflater(), getString(R.string.no_network));
                } else if (displayText.equals("NO_RESULTS")) {
                    // error
                    WebServiceHelper.showDialog(getActivity(), getActivity().getLayoutInflater(), getString(R.string.user_profile_delete_account_error));
                    Dialog.dismiss();
                    return;
                } else if (displayText.equals("Error occured")) {
                    // error
                    WebServiceHelper.showToast(getActivity().getApplicationContext(), Toast.LENGTH_LONG, getString(R.string.xml_error));
                    Dialog.dismiss();
                    return;
                } else if (displayText.equals("NONE")) {
                    // error
                    WebServiceHelper.showToast(getActivity().getApplicationContext(), Toast.LENGTH_LONG, getString(R.string.xml_error));
                } else if (displayText.equals("False")) {
                    WebServiceHelper.showDialog(getActivity(), getActivity().getLayoutInflater(), getString(R.string.user_profile_delete_account_error));
                } else {
                    // On success clear the details and go back to home

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
                    // The user ID becomes "0", and the other six details become empty strings.
                    // Each write is committed on its own, and the default preferences are fetched
                    // again before each one.
                    prefs.edit().putString(PREF_USERID, "0").commit();

                    prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
                    prefs.edit().putString(PREF_TITLE, "").commit();

                    prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
                    prefs.edit().putString(PREF_FIRSTNAME, "").commit();

                    prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
                    prefs.edit().putString(PREF_LASTNAME, "").commit();

                    prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
                    prefs.edit().putString(PREF_AGE, "").commit();

                    prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
                    prefs.edit().putString(PREF_EMAILADDRESS, "").commit();

                    prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
                    prefs.edit().putString(PREF_PASSWORD, "").commit();

                    // Goes home with CLEAR_TOP, so the screens above MainMenuActivity in the task
                    // are finished.
                    returnToHomeButtonClicked();
                }
            }

            Dialog.dismiss();
        }
    }
}
