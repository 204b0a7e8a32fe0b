/*
 * Displays a completed car hire booking, using three serializable items passed in the launching
 * activity's intent extras. onCreate reads the quote parameters, the chosen quote result and the
 * booking confirmation. onCreateView then copies their fields into text views, hiding some rows
 * according to the US location flag and the licence country. An options menu returns to the main
 * menu, clearing the activities above it, while the up arrow acts like Back. The shared
 * ImageLoader singleton is configured each time the fragment is created.
 */
package com.cytatro.android.uscarhire;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.SimpleDateFormat;

    public class BookingConfirmationFragment extends Fragment {

    private ItemQuoteParameters mQuoteParameters;
    private ItemQuoteResults mQuoteResultsItem;
    private ItemBookingConfirmation mBookingConfirmationItem;
    public static ImageLoader imageLoader=ImageLoader.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extras come from the hosting activity's intent, so whoever starts
        // BookingConfirmationActivity must supply all three keys, since every item is dereferenced
        // in onCreateView.
        Bundle bundle = getActivity().getIntent().getExtras();

        mQuoteParameters = (ItemQuoteParameters) bundle.getSerializable("quoteParameters");
        mQuoteResultsItem = (ItemQuoteResults) bundle.getSerializable("quoteResultsItem");
        mBookingConfirmationItem = (ItemBookingConfirmation) bundle.getSerializable("bookingConfirmationItem");

        // Retaining the instance keeps the three items across configuration changes, so onCreate
        // does not run again on rotation.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        initImageLoader(getActivity());
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(R.string.booking_confirmation_title);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    View v = inflater.inflate(R.layout.fragment_booking_confirmation, container, false);

    // sdf1 gives the day, the abbreviated month and a four-digit year, and sdf2 gives the 24-hour
    // time. The pickup and drop-off rows join the two with a space, so a quarter past two in the
    // afternoon ends in "14:15".
    SimpleDateFormat sdf1=new SimpleDateFormat("dd MMM yyyy");
    SimpleDateFormat sdf2=new SimpleDateFormat("HH:mm");

    LinearLayout hire_type_panel = (LinearLayout) v.findViewById(R.id.hire_type_panel);
    // A US location of exactly "0" hides the hire type panel with GONE, so it takes no space; any
    // other value shows it.
    if (mQuoteResultsItem.getUSLocation().equals("0")) {
        hire_type_panel.setVisibility(View.GONE);
    } else {
        hire_type_panel.setVisibility(View.VISIBLE);
    }

    TextView order_details_total_price_header = (TextView) v.findViewById(R.id.order_details_total_price_header);
    order_details_total_price_header.setText(mQuoteResultsItem.getTotalPriceToDisplay());

    TextView order_details_supplier = (TextView) v.findViewById(R.id.order_details_supplier);
    order_details_supplier.setText(mQuoteResultsItem.getSupplier().toString());

    TextView order_details_car_type = (TextView) v.findViewById(R.id.order_details_car_type);
    order_details_car_type.setText(mQuoteResultsItem.getClassName().toString());

    TextView order_details_product = (TextView) v.findViewById(R.id.order_details_product);
    order_details_product.setText(mQuoteResultsItem.getHireTypeText().toString());

    TextView order_details_pickup = (TextView) v.findViewById(R.id.order_details_pickup);
    order_details_pickup.setText(mQuoteParameters.getPickupLocation().toString());

    TextView order_details_pickup_dates = (TextView) v.findViewById(R.id.order_details_pickup_dates);
    order_details_pickup_dates.setText(sdf1.format(mQuoteParameters.getPickupDate()) + " " + sdf2.format(mQuoteParameters.getPickupDate()));

    TextView order_details_dropoff = (TextView) v.findViewById(R.id.order_details_dropoff);
    order_details_dropoff.setText(mQuoteParameters.getDropoffLocation().toString());

    TextView order_details_dropoff_dates = (TextView) v.findViewById(R.id.order_details_dropoff_dates);
    order_details_dropoff_dates.setText(sdf1.format(mQuoteParameters.getDropoffDate()) + " " + sdf2.format(mQuoteParameters.getDropoffDate()));

    TextView order_details_product_label = (TextView) v.findViewById(R.id.order_details_product_label);
    // For a licence whose string is exactly "Canada" or "United States", the product row is set to
    // INVISIBLE and still keeps its space, unlike the hire type panel. Any other licence shows the
    // row; the comparison is case-sensitive.
    if ((mQuoteParameters.getLicence().toString().equals("Canada")) || (mQuoteParameters.getLicence().toString().equals("United States"))) {
        order_details_product_label.setVisibility(View.INVISIBLE);
        order_details_product.setVisibility(View.INVISIBLE);
    } else {
        order_details_product_label.setVisibility(View.VISIBLE);
        order_details_product.setVisibility(View.VISIBLE);
    }

    // These three references come from the confirmation item, while all rows above come from the
    // quote parameters and the quote result.
    TextView booking_confirmation_order_number = (TextView)v.findViewById(R.id.booking_confirmation_order_number);
    booking_confirmation_order_number.setText(mBookingConfirmationItem.getOrderNumber().toString());

    TextView booking_confirmation_provider_ref = (TextView)v.findViewById(R.id.booking_confirmation_provider_ref);
    booking_confirmation_provider_ref.setText(mBookingConfirmationItem.getBookingRef().toString());

    TextView booking_confirmation_supplier_ref = (TextView)v.findViewById(R.id.booking_confirmation_supplier_ref);
    booking_confirmation_supplier_ref.setText(mBookingConfirmationItem.getSupplierRef().toString());

    return v;
}

    /**
     * Configures the process-wide ImageLoader singleton with below-normal thread priority, one
     * cached size per image in memory, and debug logging. It is static, so it needs no fragment
     * instance; onCreate calls it.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .writeDebugLogs()
                .build();
        //Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing MainMenuActivity in the task back to the top and
     * finishes the activities above it, rather than stacking another menu.
     */
    public void returnToHomeButtonClicked() {
        Intent intent = new Intent(getActivity(), MainMenuActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * This menu is shown only because onCreate called setHasOptionsMenu(true).
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.return_to_home, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles the return-to-home item and the up arrow that onCreateView enabled; other items
        // go to the superclass.
        switch (item.getItemId()) {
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
}
