/*
 * Shows a contact screen with three buttons. The FAQ and reviews buttons run the inner AsyncCallWS
 * web-service task, with mMethodTag telling it which call to make, and the email button opens a
 * chooser for a mailto intent. The task turns the helper's result string into one of two things:
 * an error dialog or toast, or a list of items. It stores the list in a static field and sends it
 * as a serializable extra to the FAQ categories or reviews screen. The fragment is retained across
 * configuration changes and keeps the running task in mTask, so onCreateView can show its progress
 * dialog on the new activity and onDestroyView can dismiss the old one.
 */
package com.cytatro.android.uscarhire;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class ContactUsFragment extends Fragment {

	/**
	 * Holds "FAQ" or "REVIEWS", set by a button just before its task starts; doInBackground and
	 * onPostExecute both read it to choose the call and how to parse the result.
	 */
	private String mMethodTag;
	/**
	 * Rebuilt as a new list on each successful call, then put into the intent that opens the list
	 * screen.
	 */
	public static ArrayList<ItemGenericIDDescription> mFAQCategories;
	public static ArrayList<ItemReviews> mReviews;
	private ItemGenericIDDescription mFAQCategoriesItem;
	private ItemReviews mReviewItem;

	// The call in flight, if any; its progress dialog is shown again on the activity a rotation makes.
	private AsyncCallWS mTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeping the instance is what lets mTask survive a rotation while a call is running.
		setRetainInstance(true);
		setHasOptionsMenu(true);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getActivity().setTitle(R.string.contact_us_title);
		((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		View theReturn = inflater.inflate(R.layout.fragment_contact_us, container, false);

		Button faqButton = (Button) theReturn.findViewById(R.id.faq_button);
		faqButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMethodTag = "FAQ";
				AsyncCallWS task = new AsyncCallWS(getActivity());
				task.execute();
			}
		});

		Button emailButton = (Button) theReturn.findViewById(R.id.email_button);
		emailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mail
				// addresses.
				Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "info@rentals.example", null));
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Sample Rentals Android App Enquiry");
				try {
					startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email)));

				} catch (ActivityNotFoundException e) {
					// Thrown when no app can take the chooser intent; the user is told that no
					// mail client is installed.
					WebServiceHelper.showDialog(
							getActivity(),
							getActivity().getLayoutInflater(),
							getString(R.string.no_mail_clients_installed));

				}
			}
		});

		Button reviewButton = (Button) theReturn.findViewById(R.id.reviews_button);
		reviewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMethodTag = "REVIEWS";
				AsyncCallWS task = new AsyncCallWS(getActivity());
				task.execute();
			}
		});

		// A non-null mTask here means a call outlived the previous view, so it gets a dialog on
		// the new activity and onPreExecute is called directly just to show it again.
		if (mTask != null) {
			mTask.Dialog = new ProgressDialog(getActivity());
			mTask.onPreExecute();
		}
		return theReturn;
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
		Intent intent = new Intent(getActivity(), MainMenuActivity.class);
		// If MainMenuActivity is already in the back stack, FLAG_ACTIVITY_CLEAR_TOP finishes every
		// activity above it.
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
			// The up arrow enabled in onCreateView acts as a plain back press.
			case android.R.id.home:
				getActivity().onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * displayText carries the helper's result from doInBackground on the worker thread to
	 * onPostExecute on the main thread.
	 */
	private class AsyncCallWS extends AsyncTask<String, Void, Void> {
		Context c;
		private ProgressDialog Dialog;
		private String displayText = "";

		public AsyncCallWS(Context c) {
			this.c = c;
			Dialog = new ProgressDialog(c);
			// Registering in mTask at construction, before execute, means a rotation at any point
			// of the call finds the task; onPostExecute clears it.
			mTask = this;
		}

		@Override
		protected Void doInBackground(String... params) {
			if (mMethodTag.equals("FAQ")) {
				displayText = WebServiceHelper.getFAQCategories(c.getApplicationContext());
			} else {
				//Clear the supplier code.
				WebServiceHelper.mSupplierCode = "";
				//Clear the mPickupLocationID
				WebServiceHelper.mPuickupLocationID = "0";
				displayText = WebServiceHelper.getReviews(c.getApplicationContext(), "", "0", "10", "","0");
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			Dialog.setMessage(getString(R.string.getting_details_message));
			// Not cancelable, so the user cannot dismiss the dialog while the call runs.
			Dialog.setCancelable(false);
			Dialog.show();
		}

		@Override
		protected void onPostExecute(Void unused) {
			// Cleared first so that a view created after this point does not bring the dialog
			// back.
			mTask = null;

			if (mMethodTag.equals("FAQ")) {
				// "Error occured" returns early after its own dismiss; "NO_NETWORK" and "NONE"
				// fall through to the dismiss at the end.
				if (displayText.equals("Error occured")) {
					WebServiceHelper.showDialog(
							getActivity(),
							getActivity().getLayoutInflater(),
							getString(R.string.xml_error));

					Dialog.dismiss();
					return;
				}
				if (displayText.equals("NO_NETWORK")) {
					WebServiceHelper.showDialog(
							getActivity(),
							getActivity().getLayoutInflater(),
							getString(R.string.no_network));
				} else if (displayText.equals("NONE")) {
					WebServiceHelper.showToast(getActivity().getApplicationContext(), Toast.LENGTH_LONG, getString(R.string.xml_error));
				} else {
					mFAQCategories = new ArrayList<>();
					// Records are split on '^' and fields on '|', and field 0 is skipped. For
					// example, "x|12|Rates^x|13|Fees" gives two categories with ids 12 and 13.
					// Each record needs at least three fields.
					for (String s : displayText.split("\\^")) {
						String[] arr = s.split("\\|");
						mFAQCategoriesItem = new ItemGenericIDDescription();
						mFAQCategoriesItem.setId(arr[1]);
						mFAQCategoriesItem.setDescription(WebServiceHelper.translateSpecialXmlCharacters(arr[2]));
						mFAQCategories.add(mFAQCategoriesItem);
					}

					Intent intent = new Intent(getActivity(), FAQCategoriesActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("faqCategories", mFAQCategories);
					intent.putExtras(bundle);
					startActivity(intent);

				}
			} else {
				if (displayText.equals("Error occured")) {
					WebServiceHelper.showDialog(
							getActivity(),
							getActivity().getLayoutInflater(),
							getString(R.string.xml_error));
					Dialog.dismiss();
					return;
				}
				if (displayText.equals("NO_NETWORK")) {
					WebServiceHelper.showDialog(
							getActivity(),
							getActivity().getLayoutInflater(),
							getString(R.string.no_network));
				} else if (displayText.equals("NONE")) {
					WebServiceHelper.showToast(getActivity().getApplicationContext(), Toast.LENGTH_LONG, getString(R.string.xml_error));
				} else {
					mReviews = new ArrayList<>();
					// Each review record needs at least ten '|' fields. Fields 1 to 9 map in order
					// to id, date added, supplier code, supplier name, location, car code, car
					// description, rating and base date.
					for (String s : displayText.split("\\^")) {
						String[] arr = s.split("\\|");
						mReviewItem = new ItemReviews();
						mReviewItem.setId(arr[1]);
						mReviewItem.setDateAdded(arr[2]);
						mReviewItem.setSupplierCode(arr[3]);
						mReviewItem.setSupplierName(arr[4]);
						mReviewItem.setLocationName(arr[5]);
						mReviewItem.setCarCode(arr[6]);
						mReviewItem.setCarDescription(arr[7]);
						mReviewItem.setRating(arr[8]);
						// Only this last field goes through translateSpecialXmlCharacters; the
						// other fields are stored as received.
						mReviewItem.setDateAddedBase(WebServiceHelper.translateSpecialXmlCharacters(arr[9]));
						mReviews.add(mReviewItem);
					}


					Intent intent = new Intent(getActivity(), ReviewsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("reviews", mReviews);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}

			Dialog.dismiss();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}
	}//end async call class.

}
