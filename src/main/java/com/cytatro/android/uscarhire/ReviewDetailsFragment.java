/*
 * Shows one customer review, read from the "reviewDetails" intent extra. The screen has a supplier
 * logo fetched by the shared Universal Image Loader instance, a car image picked from drawables by
 * car code, up to five filled stars for the rating, and the customer name, vehicle and comments.
 * onCreate initialises the loader before onCreateView asks it to display the logo. The options
 * menu sends the up arrow to Back and the return-to-home item to MainMenuActivity.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ReviewDetailsFragment extends Fragment {
    /**
     * The review being shown; it is set in onCreate, and onCreateView may overwrite its customer
     * name.
     */
    private ItemReviewDetails mItemReviewDetails;
    /**
     * The static ImageLoader singleton, which needs init before displayImage; initImageLoader does
     * this in onCreate.
     */
    public static ImageLoader imageLoader = ImageLoader.getInstance();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getActivity().getIntent().getExtras();
        mItemReviewDetails = (ItemReviewDetails) args.getSerializable("reviewDetails");

        setRetainInstance(true);
        setHasOptionsMenu(true);

        initImageLoader(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {
        getActivity().setTitle(R.string.review_title);

        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        View v = inflater.inflate(R.layout.fragment_review_details, parent,
                false);

        // If parsing fails, the current date is kept as the fallback and the exception is only
        // printed.
        Date pickupDateParsed = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat sdfNew = new SimpleDateFormat("dd MMM yyyy");

        try {
            // The pickup date must be in dd/MM/yyyy form; it is reformatted below as dd MMM yyyy.
            pickupDateParsed = sdf.parse(mItemReviewDetails.getPickupDateBase().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String pickupDateFormatted = sdfNew.format(pickupDateParsed);

        ImageView bigPic = v.findViewById(R.id.supplierLogo);
        // The logo file name is the supplier name with spaces replaced by underscores and then
        // lowercased, so "Alpha Beta" gives "alpha_beta.png".
        String imageUri = "https://www.rentals.example/assets/img/logos/"
                + mItemReviewDetails.getSupplierName().toString().replace(" ", "_").toLowerCase()
                + ".png";
        imageLoader.displayImage(imageUri, bigPic);

        ImageView carTypePic = v.findViewById(R.id.carImage);

        // The drawable is looked up by name at runtime from the lowercased car code; getIdentifier
        // returns 0 when no drawable has that name.
        int resourceId = v.getResources().getIdentifier("@drawable/"
                        + mItemReviewDetails.getCarCode().toString().toLowerCase(),
                "drawable", v.getContext().getPackageName());
        carTypePic.setImageResource(resourceId);

        TextView mTextViewLocationName = v.findViewById(R.id.locationName);
        mTextViewLocationName.setText(mItemReviewDetails.getLocationName().toString());

        TextView mTextViewCarDescription = v.findViewById(R.id.carDescription);
        mTextViewCarDescription.setText(mItemReviewDetails.getCarDescription().toString());

        ImageView mCarStar;
        // A non-numeric rating makes parseInt throw NumberFormatException. The stars are views
        // tagged "1" to "5" and each tag up to the rating is filled: a rating of 3 fills tags 1 to
        // 3, anything above 5 fills all five, and 0 or less fills none.
        int rating = Integer.parseInt(mItemReviewDetails.getRating());

        if (1 <= rating) {
            mCarStar = v.findViewWithTag(String.valueOf(1));
            mCarStar.setImageResource(v.getResources().getIdentifier("@drawable/starcar", "drawable", v.getContext().getPackageName()));
        }

        if (2 <= rating) {
            mCarStar = v.findViewWithTag(String.valueOf(2));
            mCarStar.setImageResource(v.getResources().getIdentifier("@drawable/starcar", "drawable", v.getContext().getPackageName()));
        }

        if (3 <= rating) {
            mCarStar = v.findViewWithTag(String.valueOf(3));
            mCarStar.setImageResource(v.getResources().getIdentifier("@drawable/starcar", "drawable", v.getContext().getPackageName()));
        }
        if (4 <= rating) {
            mCarStar = v.findViewWithTag(String.valueOf(4));
            mCarStar.setImageResource(v.getResources().getIdentifier("@drawable/starcar", "drawable", v.getContext().getPackageName()));
        }
        if (5 <= rating) {
            mCarStar = v.findViewWithTag(String.valueOf(5));
            mCarStar.setImageResource(v.getResources().getIdentifier("@drawable/starcar", "drawable", v.getContext().getPackageName()));
        }

        String customerNameToDisplay = mItemReviewDetails.getCustomerName().toString();
        // Only the exact redaction placeholder is replaced; the new name is written back to the
        // item so that the text shown and the retained item agree.
        if (mItemReviewDetails.getCustomerName().toString().equals("GDPR redacted GDPR redacted")) {
            customerNameToDisplay = "Name withheld by request";
            mItemReviewDetails.setCustomerName(customerNameToDisplay);
        }
        TextView mTextViewCustomerName = v.findViewById(R.id.review_customer_name);
        mTextViewCustomerName.setText(mItemReviewDetails.getCustomerName().toString());

        TextView mTextViewVehicleDriven = v.findViewById(R.id.review_vehicle_driven);
        mTextViewVehicleDriven.setText(mItemReviewDetails.getVehicleDriven().toString());

        TextView mTextViewComments = v.findViewById(R.id.review_comments);
        mTextViewComments.setText(mItemReviewDetails.getComments().toString());

        return v;

    }

    /**
     * With CLEAR_TOP, a MainMenuActivity already in the task is brought forward and the activities
     * above it are removed.
     */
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
            case android.R.id.home:
                getActivity().onBackPressed();
                return true;

            case R.id.menu_item_return_to_home:
                returnToHomeButtonClicked();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The configuration uses a thread priority two below normal, caches one size per image in
     * memory and turns on debug logging; it is applied to the process-wide ImageLoader instance.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .writeDebugLogs()
                .build();

        ImageLoader.getInstance().init(config);
    }
}
