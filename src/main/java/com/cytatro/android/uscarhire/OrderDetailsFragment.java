/*
 * Shows one stored booking and lets the user fetch its voucher, change its email address or send
 * an email about it. onCreate reads the order number from the intent data and the ItemMyOrders
 * from the extras, then configures the shared image loader; onCreateView fills every field from
 * that booking. The voucher and update-email actions both set mButtonSelected and then run
 * AsyncCallWS. Each phase of the task reads that field to pick the web service call, the progress
 * message and the handling of the result. Because the fragment is retained, mTask follows the call
 * in flight across view recreation, and onDestroyView dismisses its dialog.
 */
package com.cytatro.android.uscarhire;

import android.app.AlertDialog;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.SimpleDateFormat;
import java.util.Date;

public class OrderDetailsFragment extends Fragment {

	/**
	 * Raw intent data string; it is parsed back into a Uri and handed unchanged to
	 * VoucherActivity.
	 */
	private String mOrderNumber;
	/**
	 * Either "VOUCHER" or "UPDATE_EMAIL"; it must be set before an AsyncCallWS is created, because
	 * all its phases branch on it.
	 */
	private String mButtonSelected;
	/**
	 * Validated new address, set in the dialog just before the task runs; it is sent to the
	 * service and written into the booking on success.
	 */
	private String mEmailAddress;
	private Button mVoucherButton;
	private Button mUpdateEmailButton;
	private Button mUpdateEmailCancelButton;
	private Button mUpdateEmailOkButton;
	private Button mEmailUsButton;
	/**
	 * One static loader shared by all instances; initImageLoader gives it its configuration in
	 * onCreate.
	 */
	public static ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Booking from the "booking" extra; it is the source of every displayed field and of the
	 * current email sent with an update.
	 */
	ItemMyOrders mBooking;
	// The call in flight, if any; its progress dialog is shown again on the activity a rotation makes.
	private AsyncCallWS mTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//Extract data passed into the intent
		mOrderNumber = getActivity().getIntent().getData().toString();

		//Extract data passed into the intent
		mBooking = (ItemMyOrders) getActivity().getIntent().getExtras().getSerializable("booking");

		//Initialize the image loader
		initImageLoader(getActivity());

		//Retain the fragment across configuration changes.
		setRetainInstance(true);

		//Pass the onOptionsItemSelected events to the fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		getActivity().setTitle(R.string.order_details_title);

        //Enable the UP icon on the ActionBar
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled( true );

		View view = inflater.inflate(R.layout.fragment_order_details, parent, false);

		//Handle date display
		Date myFormattedPickupDate = new Date();
		Date myFormattedDropoffDate = new Date();
		SimpleDateFormat sourceFormat = new SimpleDateFormat("dd/MM/yyyy");
		// The day and year keep their digits, while the month number becomes its short name in the
		// default locale, e.g. month 03 gives Mar in English.
		SimpleDateFormat targetFormat = new SimpleDateFormat("dd MMM yyyy");

		try {  //Convert original date string into Date objects
			myFormattedPickupDate = sourceFormat.parse(mBooking.getPickupDateBase().toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		String pickupDateFormatted = targetFormat.format(myFormattedPickupDate);

		try {
			myFormattedDropoffDate = sourceFormat.parse(mBooking.getDropoffDateBase().toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		String dropoffDateFormatted = targetFormat.format(myFormattedDropoffDate);

		ImageView suplLogo = (ImageView) view.findViewById(R.id.order_details_supplier_logo);
		// The supplier name is lowercased and its spaces are encoded, so a name such as "Ab Cd"
		// asks for the image ab%20cd.png.
		String supplierLogoUrl = "https://www.vehiclerental.example/assets/img/logos/" + mBooking.getSupplierName()
				.toString().toLowerCase().replace(" ", "%20") + ".png";
		imageLoader.displayImage(supplierLogoUrl, suplLogo);

		TextView orderPrice = (TextView) view.findViewById(R.id.order_details_total_price_header);
		// The symbol comes from the currency code and is joined to the price text with no space;
		// the same pattern is used for price, paid and due below.
		orderPrice.setText(WebServiceHelper.formatCurrencySymbol(mBooking.getCurrency()) +
				mBooking.getTotalPrice());

		ImageView carImage = (ImageView) view.findViewById(R.id.order_details_car_image);
		// The drawable is named after the lowercased car code; getIdentifier returns 0 when no
		// such drawable exists, which triggers the placeholder below.
		String resName = "@drawable/" + mBooking.getCarCode().toString().toLowerCase();
		int carImageID = view.getResources().getIdentifier(resName, "drawable",
				view.getContext().getPackageName());
		if (carImageID == 0)  //No image for this car category found, so display the placeholder image
			carImageID = view.getResources().getIdentifier("@drawable/nocarimage", "drawable",
					view.getContext().getPackageName());
		carImage.setImageResource(carImageID);

		TextView carType = (TextView) view.findViewById(R.id.order_details_car_type);
		carType.setText(mBooking.getCarType());

		TextView carTypeText = (TextView) view.findViewById(R.id.order_details_product);
		carTypeText.setText(mBooking.getHireType());
		LinearLayout carTypePanel = (LinearLayout) view.findViewById(R.id.order_details_product_panel);
		// A USLocation of "0" removes the product panel with GONE, so it takes no space; any other
		// value shows it.
		if (mBooking.getUSLocation().toString().equals("0"))
			carTypePanel.setVisibility(View.GONE);
		else
			carTypePanel.setVisibility(View.VISIBLE);

		TextView pickupLocation = (TextView) view.findViewById(R.id.order_details_pickup);
		pickupLocation.setText(mBooking.getPickupLocationDescription());

		TextView pickupDate = (TextView) view.findViewById(R.id.order_details_pickup_dates);
		pickupDate.setText(pickupDateFormatted + " " + getString(R.string.at) + " " + mBooking.getPickupTime());

		TextView dropoffLocation = (TextView) view.findViewById(R.id.order_details_dropoff);
		dropoffLocation.setText(mBooking.getDropoffLocationDescription());

		TextView dropoffDate = (TextView) view.findViewById(R.id.order_details_dropoff_dates);
		dropoffDate.setText(dropoffDateFormatted + " " + getString(R.string.at) + " " +
				mBooking.getDropoffTime());

		// Booking types "1" and "2" hide the car type and its label; INVISIBLE keeps their space in
		// the layout.
		TextView carTypeLabel = (TextView) view.findViewById(R.id.order_details_product_label);
		if ((mBooking.getBookingType().toString().equals("1")) || (mBooking.getBookingType().toString().equals("2"))) {
			carTypeLabel.setVisibility(View.INVISIBLE);
			carTypeText.setVisibility(View.INVISIBLE);
		}
		else {
			carTypeLabel.setVisibility(View.VISIBLE);
			carTypeText.setVisibility(View.VISIBLE);
		}

		TextView orderNumber = (TextView) view.findViewById(R.id.order_details_order_number);
		orderNumber.setText(mBooking.getId());

		TextView customerName = (TextView) view.findViewById(R.id.order_details_name);
		customerName.setText(mBooking.getName());

		TextView customerEmail = (TextView) view.findViewById(R.id.order_details_email);
		customerEmail.setText(mBooking.getEmail());

		TextView flightNumber = (TextView) view.findViewById(R.id.order_details_flight_number);
		flightNumber.setText(mBooking.getFlightNum());

		TextView totalPrice = (TextView) view.findViewById(R.id.order_details_total_price);
		totalPrice.setText(WebServiceHelper.formatCurrencySymbol(mBooking.getCurrency()) +
				mBooking.getTotalPrice());

		TextView totalPaid = (TextView) view.findViewById(R.id.order_details_total_paid);
		totalPaid.setText(WebServiceHelper.formatCurrencySymbol(mBooking.getCurrency()) +
				mBooking.getTotalPaid());

		TextView totalDue = (TextView) view.findViewById(R.id.order_details_total_due);
		totalDue.setText(WebServiceHelper.formatCurrencySymbol(mBooking.getCurrency()) +
				mBooking.getTotalDue());

		mVoucherButton  = (Button) view.findViewById(R.id.order_details_voucher_button);
		mVoucherButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The field is set before the task is built, so its constructor's dialog and
				// doInBackground take the voucher branch.
				mButtonSelected = "VOUCHER";
				new AsyncCallWS(getActivity()).execute();  //Execute the AsyncTask
			}
		});

		mUpdateEmailButton  = (Button) view.findViewById(R.id.order_details_update_email_button);
		mUpdateEmailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Set when the dialog opens, not when it is confirmed, so the task started by OK
                // sees the update branch.
                mButtonSelected = "UPDATE_EMAIL";
				LayoutInflater layoutInflater =
						LayoutInflater.from(getActivity().getApplicationContext());
				View promptView = layoutInflater.inflate(R.layout.email_address_popup, null);

				TextView header = (TextView) promptView.findViewById(R.id.email_popup_header);
				header.setText(" " + getString(R.string.update_email_header));

				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
				alertDialogBuilder.setView(promptView);

                final EditText emailAddress = (EditText) promptView.findViewById(R.id.email_popup_email_address);
				// The field starts with the current address, so the user edits that address rather
				// than typing a new one.
				emailAddress.setText(mBooking.getEmail());

                // Not cancelable, so only the dialog's own Cancel and OK buttons close it.
                alertDialogBuilder.setCancelable(false);

				//Create an alert dialog
				final AlertDialog alertD = alertDialogBuilder.create();
				alertD.show();

				// The buttons come from the inflated layout rather than from the builder, so each
				// needs its own listener and must call cancel itself.
				mUpdateEmailCancelButton = (Button) promptView.findViewById(R.id.email_popup_alert_dialog_cancel_button);
				mUpdateEmailCancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertD.cancel();  //Dismiss the alert dialog
					}
				});
				mUpdateEmailOkButton = (Button) promptView.findViewById(R.id.email_popup_alert_dialog_ok_button);
				mUpdateEmailOkButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// An empty or invalid address shows a toast and leaves the dialog open;
						// only a valid one closes it, stores mEmailAddress and starts the call.
						if (emailAddress != null) {
                            if (emailAddress.getText().toString().equals(""))
                                WebServiceHelper.showToast(getActivity().getApplicationContext(), Toast.LENGTH_LONG, getString(R.string.send_voucher_no_email_address));
                            else if (!WebServiceHelper.isEmailValid(emailAddress.getText().toString()))
                                WebServiceHelper.showToast(getActivity().getApplicationContext(), Toast.LENGTH_LONG, getString(R.string.send_voucher_invalid_email_address));
                            else {
                                alertD.cancel();  //Dismiss the alert dialog
                                mEmailAddress = emailAddress.getText().toString();
                                new AsyncCallWS(getActivity()).execute();  //Execute the AsyncTask
                            }
                        }
					}
				});
			}
		});
		mEmailUsButton  = (Button) view.findViewById(R.id.order_details_email_us_button);
		mEmailUsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                //Email
                String emailSubject = "Vehicle Rental Order (Ref: " + mBooking.getId() + ")";
                // Addressed to the company, as on the contact screen, with the order reference
                // in the subject.
                final Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto","info@rentals.example", null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
                try {
                    // The chooser lets the user pick a mail app; when none can handle the mailto
                    // intent, a dialog is shown instead of the app crashing.
                    startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email)));
                } catch (ActivityNotFoundException ex) {
                    WebServiceHelper.showDialog(getActivity(), getActivity().getLayoutInflater(), getString(R.string.no_mail_clients_installed));
                }
			}
		});
		if (mTask != null) {
			// The old dialog belonged to the destroyed activity, so a new one is made on the
			// current activity. Calling onPreExecute directly only reapplies the message and shows
			// the dialog; it does not restart the call.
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
			// onCreateView creates a replacement dialog if the task is still running when the new
			// view is built.
			mTask.Dialog.dismiss();
		}
	}

	public void returnToHomeButtonClicked() {
		Intent i = new Intent(getActivity(), MainMenuActivity.class);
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
			case R.id.menu_item_return_to_home:
				returnToHomeButtonClicked();
				return true;
			case android.R.id.home:  //UP icon clicked
				getActivity().onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Runs one web service call, chosen by mButtonSelected, off the main thread. It stores its
	 * result in displayText and reports back on the main thread.
	 */
	private class AsyncCallWS extends AsyncTask<String, Void, Void> {
		//		Progress dialog shown while the web service call runs
		private ProgressDialog Dialog;
		//		Context the task was started from
		Context c;
		//		Result returned by the web service
		private String displayText = "";

		/**
		 * The dialog is built on the given context, and the task registers itself in mTask before
		 * execute, so a recreated view can always find it.
		 */
		public AsyncCallWS(Context context) {
			this.c = context;
			Dialog = new ProgressDialog(c);
			mTask = this;
		}

		@Override
		protected Void doInBackground(String... params) {
			// Two independent checks: any other value of mButtonSelected leaves displayText as "",
			// and onPostExecute then shows nothing.
			if (mButtonSelected.equals("VOUCHER"))  //Get the voucher
				displayText = WebServiceHelper.getVoucher(c.getApplicationContext(), mBooking.getId().toString());
			if (mButtonSelected.equals("UPDATE_EMAIL"))  //Update the customer's email address
				displayText = WebServiceHelper.updateEmail(c.getApplicationContext(), mBooking.getId().toString(), mBooking.getEmail().toString(), mEmailAddress);
			return null;
		}

		@Override
		protected void onPreExecute() {
			// The message follows the same mButtonSelected branch as the call, so the dialog names
			// the operation in progress.
			if (mButtonSelected.equals("VOUCHER"))
				Dialog.setMessage(getString(R.string.voucher_progress_message));
			if (mButtonSelected.equals("UPDATE_EMAIL"))
				Dialog.setMessage(getString(R.string.update_email_progress_message));

			// Not cancelable, so the user cannot dismiss it while the call is still running.
			Dialog.setCancelable(false);
			Dialog.show();
		}

		@Override
		protected void onPostExecute(Void result) {
			// Cleared first, so a view rebuilt after this point does not show the progress dialog
			// again.
			mTask = null;
			if (mButtonSelected.equals("VOUCHER")) {
				// For a voucher, "NO_NETWORK" and "NONE" each produce an error dialog. Any other
				// text is treated as the voucher itself and opens VoucherActivity with it under
				// the "voucher" extra.
				if (displayText.equals("NO_NETWORK"))
					WebServiceHelper.showDialog(getActivity(), getActivity().getLayoutInflater(), getString(R.string.no_network));
				else {
					if (displayText.equals("NONE"))
						WebServiceHelper.showDialog(getActivity(), getActivity().getLayoutInflater(), getString(R.string.voucher_failure));
					else {
						// The order number read in onCreate goes back as the intent data, so
						// VoucherActivity receives it the same way this fragment did.
						Uri pass = Uri.parse(mOrderNumber);
						Intent intent = new Intent(getActivity(), VoucherActivity.class);
						intent.setData(pass);
						Bundle extras = new Bundle();
						extras.putSerializable("voucher", displayText);
						intent.putExtras(extras);
						startActivity(intent);
					}
				}
			}
			if (mButtonSelected.equals("UPDATE_EMAIL")) {
				if (displayText.equals("NO_NETWORK"))
					WebServiceHelper.showDialog(getActivity(), getActivity().getLayoutInflater(), getString(R.string.no_network));
				else {
					// For an email update, "0" from the service means failure, and any other reply
					// except "NO_NETWORK" is taken as success.
					if (displayText.equals("0"))
						WebServiceHelper.showDialog(getActivity(), getActivity().getLayoutInflater(), getString(R.string.update_email_failure));
					else {
						// The booking now has the new address: shown, and sent as current with a
						// later change.
						mBooking.setEmail(mEmailAddress);
						((TextView) getView().findViewById(R.id.order_details_email)).setText(mEmailAddress);
						// The success dialog appears only after the booking and the on-screen
						// email field both show the new address.
						WebServiceHelper.showDialog(getActivity(), getActivity().getLayoutInflater(), getString(R.string.update_email_success));
					}
				}
			}
			//Close the progress dialog
			Dialog.dismiss();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}
	}

	/**
	 * Configures the shared loader with a thread priority two below normal and one cached size per
	 * image in memory, with debug logging. It runs in each onCreate, before any displayImage call.
	 */
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.writeDebugLogs()
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}
}
