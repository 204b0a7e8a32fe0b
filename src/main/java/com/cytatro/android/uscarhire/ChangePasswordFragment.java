/*
 * Lets a signed-in user set a new password. Two text boxes are mirrored into fields by watchers,
 * and a button click checks them before an inner AsyncTask sends the new password together with
 * the email saved in the default shared preferences. The fragment is retained and keeps the
 * running task in mTask. onCreateView uses it to show the task's progress dialog again on a new
 * activity, and onDestroyView uses it to dismiss the dialog on the old one. On a "SUCCESS" reply
 * the saved user id and first name are reset and the main menu opens; other replies are shown in a
 * dialog or toast.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

public class ChangePasswordFragment extends Fragment {

    private Button mLogonButton;
    private EditText mPassword;
    private EditText mConfirmPassword;

    /**
     * Current text of the two boxes, kept up to date by the TextWatchers below and read by the
     * button's checks.
     */
    String password;
    String confirmPassword;

    private static final String TAG = "LogonFragment";

    /**
     * Keys into the default shared preferences; this class reads the email key and writes the user
     * id and first name keys.
     */
    public static final String PREF_USERID = "userId";
    public static final String PREF_FIRSTNAME = "firstName";
    public static final String PREF_EMAILADDRESS = "emailAddress";
    public static final String PREF_PASSWORD = "password";
    public static final String PREF_SAVEDETAILS = "saveDetails";

    private ItemLogon mLogonItem;

    // The call in flight, if any; its progress dialog is shown again on the activity a rotation makes.
    private AsyncCallWS mTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and so mTask, across a configuration change such as rotation, which
        // the dialog handling in onCreateView and onDestroyView relies on.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup parent,
                             Bundle savedInstanceState) {
        //set screen title in action bar
        getActivity().setTitle(R.string.change_password_title);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        View view = inflater.inflate(R.layout.fragment_change_password, parent, false);

        mPassword = view.findViewById(R.id.change_password_password);
        // Seeds the field from the box, since the watcher added next only reports later edits.
        password = mPassword.getText().toString();
        mPassword.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {}

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                password = s.toString();

            }
        });

        mConfirmPassword = view.findViewById(R.id.change_password_confirm);
        confirmPassword = mConfirmPassword.getText().toString();
        mConfirmPassword.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {}

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                confirmPassword = s.toString();

            }
        });

        mLogonButton = view.findViewById(R.id.logon_button);
        mLogonButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Only the first failing check shows a dialog; the error flag suppresses later
                // ones. Example: password "" and confirm "x" shows only the password error, even
                // though the two also differ.
                Boolean error=false;

                if(password==null || password.equals("")){
                    WebServiceHelper.showDialog(getActivity(), getActivity().getLayoutInflater(),getString(R.string.change_password_password_error));
                    error=true;
                }

                if(confirmPassword==null || confirmPassword.equals("")){
                    if(error==false) {
                        WebServiceHelper.showDialog(getActivity(), getActivity().getLayoutInflater(), getString(R.string.change_password_confirm_error));
                        error=true;
                    }
                }
                else {
                    // Reached only when the confirmation is non-empty; the comparison is exact and
                    // case-sensitive, so "abc" and "abC" fail.
                    if (!password.equals(confirmPassword)) {
                        if(error==false) {
                            WebServiceHelper.showDialog(getActivity(), getActivity().getLayoutInflater(), getString(R.string.change_password_password_not_equal_error));
                            error = true;
                        }
                    }
                }

                if(error==false) {

                    //execute AsyncCallWS which calls the webservice
                    AsyncCallWS task = new AsyncCallWS(getActivity());
                    // The task constructor has already stored itself in mTask; execute runs
                    // onPreExecute here on the UI thread, then doInBackground on a worker thread.
                    task.execute();
                }
            }
        });

        // A task outlived the previous view. Its old dialog belonged to the destroyed activity, so
        // a new dialog is built on this activity and onPreExecute is called again only to show it.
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
        // If the main menu is already in the task, the activities above it, this one included, are
        // finished instead of a second copy being stacked.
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
        private String displayText="";

        /**
         * Registers itself as the running task, so the view lifecycle methods can find and re-show
         * or dismiss its dialog.
         */
        public AsyncCallWS(Context context) {
            this.context = context;
            this.Dialog = new ProgressDialog(context);
            mTask = this;
        }

        @Override
        protected Void doInBackground(String... params) {

            // The account is identified by the email saved under PREF_EMAILADDRESS; null if none
            // is stored.
            String emailAddress = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getString(PREF_EMAILADDRESS, null);

            // The password values are read straight from the boxes, not from the watcher fields.
            displayText = WebServiceHelper.updateUserPassword(context.getApplicationContext(),
                                                                               emailAddress,
                                                                               mPassword.getText().toString(),
                                                                               mConfirmPassword.getText().toString());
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

            // Reply codes: "NO_NETWORK" and "NONE" get fixed messages, "SUCCESS" resets the saved
            // user details and goes home, and any other text is shown to the user as it is.
            if(displayText.equals("NO_NETWORK")){
                WebServiceHelper.showDialog(getActivity(), getActivity().getLayoutInflater(),getString(R.string.no_network));
            }else if(displayText.equals("NONE")) {
                WebServiceHelper.showToast(getActivity().getApplicationContext(), Toast.LENGTH_LONG, getString(R.string.forgotten_password_failure_message));
            }
            else {

                Log.e("devtemp", displayText);

                if(!displayText.equals("SUCCESS")){
                    WebServiceHelper.showDialog(getActivity(), getActivity().getLayoutInflater(),displayText);

                    // This path returns early, so it dismisses the dialog itself instead of
                    // reaching the dismiss at the end.
                    this.Dialog.dismiss();
                    return;
                }
                else{
                    // Resets the saved user id to "0" and the first name to empty before going
                    // home; each commit writes synchronously.
                    PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit().putString(PREF_USERID, "0").commit();
                    PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit().putString(PREF_FIRSTNAME, "").commit();

                    //return to home page
                    returnToHomeButtonClicked();
                }

            }

            this.Dialog.dismiss();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }


    }


}
