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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.ListFragment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * List screen for the reviews passed in the launching intent. It keeps the full list and a
 * filtered copy, and the adapter shows the filtered copy.
 */
public class ReviewsFragment extends ListFragment
{
    private int mReviewPosition=0;
    private String mAsyncTag;
    private ItemReviews mReviewItem;
    private ItemReviewDetails mItemReviewDetails;
    private int mNumberOfReviewsToGet = 10;
    /**
     * The text in the search field, kept by this instance alone, so a reopened screen starts
     * with none.
     */
    private String mSearchTerm;
    private EditText mSearchTermEditText;
    private int startReviewNumber=mNumberOfReviewsToGet;
    // The term of the search whose results the list shows ("" for none). "Load next 10" pages on
    // with it.
    private String mListedSearchTerm = "";
    /**
     * These lists and the adapter belong to this instance and go with it.
     */
    ArrayList<ItemReviews> mFilteredReviews;
    ArrayList<ItemReviews> mReviews;
    ReviewsAdapter adapter;
    public static ImageLoader imageLoader = ImageLoader.getInstance();

    // The call in flight, if any; its progress dialog is shown again on the activity a rotation makes.
    private AsyncCallWS mTask;

    @Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        // The launching intent must carry an ArrayList of ItemReviews under "reviews".
        mReviews = (ArrayList<ItemReviews>) getActivity().getIntent().getExtras().getSerializable("reviews");
        // The filtered list must be a separate object from mReviews. The cancel button rebuilds it
        // from mReviews after a search has cleared it.
        mFilteredReviews = new ArrayList<ItemReviews>();
        // Copy reviews to a new ArrayList to be manipulated in the adapter
        for (ItemReviews reviewItem : mReviews)
        {
            mFilteredReviews.add(reviewItem);
        }


        // The adapter is backed by mFilteredReviews itself, so edits to that list appear after
        // notifyDataSetChanged().
        adapter = new ReviewsAdapter(mFilteredReviews);
		setListAdapter(adapter);

        // The instance is kept across configuration changes, so the paging offset and the clicked
        // position survive rotation.
        setRetainInstance(true);

        // Add the return to home button to this fragment
        setHasOptionsMenu(true);

        // Init ImageLoader
        initImageLoader(getActivity());
	}

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup parent, Bundle savedInstanceState)
    {
        // Page title
        getActivity().setTitle(R.string.reviews_title);

        // Enable back/up button
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
        View v = layoutInflater.inflate(R.layout.fragment_reviews, parent, false);

        // Set up reviews search functions
        mSearchTermEditText = (EditText)v.findViewById(R.id.reviews_search_term);
        // Keep the current search term in sync with the EditText
        mSearchTermEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The search button reads this field, not the EditText, so the field is updated on
                // every keystroke.
                mSearchTerm = s.toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        // Set click listener on search button
        ImageView searchButton = (ImageView)v.findViewById(R.id.reviews_search_button);
        searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick (View v)
            {
                // The term is null before any typing and empty after clearing. Both cases show a
                // dialog instead of sending a request.
                if (mSearchTerm==null || mSearchTerm.equals(""))
                {
                    WebServiceHelper.showDialog(getActivity(), getActivity().getLayoutInflater(), getString(R.string.reviews_empty_search));

                }
                else
                {
                    // The task reads mAsyncTag when it runs rather than storing it, so the tag
                    // must be set before execute().
                    mAsyncTag = "SEARCH";
                    new AsyncCallWS(getActivity()).execute();
                }
            }
        });

        // Set click listener on cancel button
        ImageView cancelButton = (ImageView)v.findViewById(R.id.reviews_search_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick (View v)
            {
                // Clear search results
                mSearchTermEditText.setText("");
                // setText("") above also fires onTextChanged, which leaves mSearchTerm empty. The
                // first page is then restored in its original order, and paging starts again after it.
                mFilteredReviews.clear();
                for (ItemReviews reviewItem : mReviews)
                {
                    mFilteredReviews.add(reviewItem);
                }
                mListedSearchTerm = "";
                startReviewNumber = mNumberOfReviewsToGet;
                adapter.notifyDataSetChanged();
            }
        });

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
    }

    @Override
    public void onListItemClick (ListView l, View v, int position, long id)
    {
        // The position is stored for the background task, which looks the review up again in
        // mFilteredReviews.
        mReviewPosition = position;

        mAsyncTag="REVIEW";
        new AsyncCallWS(getActivity()).execute();
    }

	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) 
    {
        super.onCreateOptionsMenu(menu,inflater);
        // Adds the return-to-home item that onOptionsItemSelected handles.
        inflater.inflate(R.menu.return_to_home, menu);
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item)
    {
        switch (item.getItemId())
        {
            // The up arrow enabled in onCreateView acts like Back.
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


    public void returnToHomeButtonClicked ()
    {
        Intent i = new Intent (getActivity(), MainMenuActivity.class);
        // Activities above an existing MainMenuActivity are finished instead of a new one being
        // stacked on top of them.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    private class ReviewsAdapter extends ArrayAdapter<ItemReviews>
    {
    	public ReviewsAdapter (ArrayList<ItemReviews> reviews)
    	{
    		// Resource id 0 is passed because getView inflates its own row layout.
    		super(getActivity(), 0 , reviews);
    	}
    	
		public View getView (int position, View convertView, ViewGroup parent)
    	{
			// Rows are recycled, so state such as the button visibility below is set on every
			// call.
			if (convertView == null)
			{
				convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_reviews, null);
			}

            // "Get more" button, shown only on the last row
            final Button getMore = (Button)convertView.findViewById(R.id.reviews_load_next_10_reviews);

            ItemReviews review = getItem(position);
			
			// If the stored date cannot be parsed, this keeps the current time.
			Date reviewAdded = new Date();
    		
    	    // For example, "05/03/YYYY" becomes "05 Mar YYYY". The month name follows the default
    	    // locale.
    	    SimpleDateFormat inputFormat = new SimpleDateFormat("dd/MM/yyyy");
    	    SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy");
    		
    		// parse the input date string into a date object
    		try 
    		{
    			reviewAdded = inputFormat.parse(review.getDateAddedBase().toString());
    		} 
    		catch (Exception e) 
    		{
    			e.printStackTrace();
    		}

            // format the date object to a user friendly date
            String stringReviewAdded = outputFormat.format(reviewAdded);
        	
            // Update the supplier logo
            ImageView image = (ImageView)convertView.findViewById(R.id.supplierLogo);
            String supplierName = review.getSupplierName().toString();

            // Format the supplier name using lower case and URL-encoded spaces
            supplierName = supplierName.toLowerCase().replace(" ", "%20");

            // The logo file name is the processed supplier name plus ".png".
            String imageURL = "https://www.rentals.example/assets/img/logos/" + supplierName + ".png";
            imageLoader.displayImage(imageURL, image);

            // Update car image
            ImageView carImage = (ImageView)convertView.findViewById(R.id.carImage);
            String carCode = review.getCarCode().toString();
            carCode = carCode.toLowerCase();
            // The code is lowercased because drawable resource names are lowercase. getIdentifier
            // returns 0 when no drawable matches.
            int carImageID = convertView.getResources().getIdentifier("@drawable/" + carCode, "drawable", convertView.getContext().getPackageName());
            carImage.setImageResource(carImageID);

            // Update location name
            TextView locationName = (TextView)convertView.findViewById(R.id.locationName);
            locationName.setText(review.getLocationName().toString());

            // Update car description
            TextView carDescription = (TextView)convertView.findViewById(R.id.carDescription);
            carDescription.setText(review.getCarDescription().toString());

            // Update stars (at most five). Those past the rating are cleared, as a recycled row may
            // still show an earlier review's.
            int rating = Integer.parseInt(review.getRating());
            for (int i=1;i<=5;i++)
            {
                // Using drawable ID and tag so we can dynamically get the respective star image from both res and the layout
                ImageView star = (ImageView)convertView.findViewWithTag(String.valueOf(i));
                star.setImageResource(i <= rating ? convertView.getResources().getIdentifier("@drawable/starcar", "drawable", convertView.getContext().getPackageName()) : 0);
            }

            // Only the last row of the current list shows the button. With 10 reviews that is
            // position 9.
            if (position == (mFilteredReviews.size()-1))
            {
                getMore.setVisibility(View.VISIBLE);
            }
            else
            {
                getMore.setVisibility(View.GONE);
            }

            // Add listener to the button here
            getMore.setOnClickListener(new View.OnClickListener() {
                public void onClick (View v)
                {
                            mAsyncTag="NEXT10";
                            new AsyncCallWS(getActivity()).execute();
                }
            });


            return convertView;
    	}
    }
    
    
    /**
     * Makes one web service call, chosen by mAsyncTag, in the background. The list or navigation
     * is then updated on the main thread.
     */
    private class AsyncCallWS extends AsyncTask<String, Void, Void> {
        private String displayText = "";
        private ProgressDialog Dialog;
        Context mContext;

        public AsyncCallWS(Context context) { 
            mContext = context;
            Dialog = new ProgressDialog(mContext);
            mTask = this;
        }

        @Override
        protected Void doInBackground(String... params) {
            ItemReviews clickedReview = new ItemReviews();

            if (mAsyncTag.equals("REVIEW"))
            {
                // The clicked position refers to the currently displayed list
                clickedReview = mFilteredReviews.get(mReviewPosition);
                displayText = WebServiceHelper.getReview(mContext.getApplicationContext(), clickedReview.getId());
            }

            if (mAsyncTag.equals("SEARCH"))
            {
                // Page end "0" asks for every review that matches.
                displayText = WebServiceHelper.getReviews(mContext.getApplicationContext(), mSearchTerm, "0", "0", WebServiceHelper.mSupplierCode, WebServiceHelper.mPuickupLocationID);
            }

            if (mAsyncTag.equals("NEXT10"))
            {
                // Each tap moves the page end by 10 past the reviews listed, so on the first page the
                // first tap asks up to 20 and the second up to 30. A search or cancel sets it again.
                startReviewNumber = startReviewNumber + mNumberOfReviewsToGet;
                displayText = WebServiceHelper.getReviews(mContext.getApplicationContext(), mListedSearchTerm, "0", Integer.toString(startReviewNumber), WebServiceHelper.mSupplierCode, WebServiceHelper.mPuickupLocationID);
            }

            return null;
        }

        @Override
        protected void onPreExecute() {	 
            Dialog.setMessage(getString(R.string.getting_details_message));
            // The dialog cannot be cancelled, so it blocks the screen until onPostExecute
            // dismisses it.
            Dialog.setCancelable(false);
            Dialog.show();

        }

        @Override
        protected void onPostExecute(Void unused) {
            mTask = null;

            // Check to see if network was unavailable
            if (displayText.equals("NO_NETWORK"))
            {
                WebServiceHelper.showDialog(getActivity(), getActivity().getLayoutInflater(), getString(R.string.no_network));
            }
            // Check to see if there was any error
            else if (displayText.equals("NONE"))
            {
                WebServiceHelper.showToast(getActivity().getApplicationContext(), Toast.LENGTH_LONG, getString(R.string.xml_error));
            }
            else
            {
                if (mAsyncTag.equals("REVIEW"))
                {
                    // "|" is escaped because split takes a regex. Field 0 is not read, so the
                    // reply needs at least 14 fields or indexing throws.
                    String[] reviewFields = displayText.split("\\|");

                    mItemReviewDetails = new ItemReviewDetails();
                    mItemReviewDetails.setId(reviewFields[1]);
                    mItemReviewDetails.setDateAdded(reviewFields[2]);
                    mItemReviewDetails.setSupplierCode(reviewFields[3]);
                    mItemReviewDetails.setSupplierName(reviewFields[4]);
                    mItemReviewDetails.setLocationName(reviewFields[5]);
                    mItemReviewDetails.setCarCode(reviewFields[6]);
                    mItemReviewDetails.setCarDescription(reviewFields[7]);
                    mItemReviewDetails.setRating(reviewFields[8]);
                    mItemReviewDetails.setComments(reviewFields[9]);
                    mItemReviewDetails.setCustomerName(reviewFields[10]);
                    mItemReviewDetails.setVehicleDriven(reviewFields[11]);
                    // "^" is stripped from these fields because it separates records in list
                    // replies.
                    mItemReviewDetails.setPickupDate(reviewFields[12].replace("^",""));
                    mItemReviewDetails.setPickupDateBase(WebServiceHelper.translateSpecialXmlCharacters(reviewFields[13].replace("^","")));

                    // Send item to details activity
                    Intent segueIntent = new Intent(getActivity(), ReviewDetailsActivity.class);
                    Bundle b = new Bundle();

                    // The whole details object goes to ReviewDetailsActivity under
                    // "reviewDetails".
                    b.putSerializable("reviewDetails", mItemReviewDetails);

                    segueIntent.putExtras(b);
                    startActivity(segueIntent);


                }

                if (mAsyncTag.equals("SEARCH"))
                {
                    // Reset the list of reviews in the list view and add the new ones from the search
                    mFilteredReviews.clear();

                    // Parse result into keywords
                    String[] result = displayText.split("\\^");

                    // Parse result into an ArrayList
                    for (String foundReview : result)
                    {
                        String[] reviewItemProperties = foundReview.split("\\|");
                        mReviewItem = new ItemReviews();

                        mReviewItem.setId(reviewItemProperties[1]);
                        mReviewItem.setDateAdded(reviewItemProperties[2]);
                        mReviewItem.setSupplierCode(reviewItemProperties[3]);
                        mReviewItem.setSupplierName(reviewItemProperties[4]);
                        mReviewItem.setLocationName(reviewItemProperties[5]);
                        mReviewItem.setCarCode(reviewItemProperties[6]);
                        mReviewItem.setCarDescription(reviewItemProperties[7]);
                        mReviewItem.setRating(reviewItemProperties[8]);
                        mReviewItem.setDateAddedBase(WebServiceHelper.translateSpecialXmlCharacters(reviewItemProperties[9]));

                        mFilteredReviews.add(mReviewItem);
                        // The adapter is notified after each added record.
                        adapter.notifyDataSetChanged();
                    }
                    // The list holds every match, so the next page starts after them.
                    mListedSearchTerm = mSearchTerm;
                    startReviewNumber = mFilteredReviews.size();

                }

                if (mAsyncTag.equals("NEXT10"))
                {
                    Log.e("ReviewsDebug", "XML: " + displayText);

                    // Parse result into keywords
                    String[] result = displayText.split("\\^");

                    // Append the parsed reviews to the list
                    for (String foundReview : result)
                    {
                        String[] reviewItemProperties = foundReview.split("\\|");
                        mReviewItem = new ItemReviews();

                        mReviewItem.setId(reviewItemProperties[1]);
                        mReviewItem.setDateAdded(reviewItemProperties[2]);
                        mReviewItem.setSupplierCode(reviewItemProperties[3]);
                        mReviewItem.setSupplierName(reviewItemProperties[4]);
                        mReviewItem.setLocationName(reviewItemProperties[5]);
                        mReviewItem.setCarCode(reviewItemProperties[6]);
                        mReviewItem.setCarDescription(reviewItemProperties[7]);
                        mReviewItem.setRating(reviewItemProperties[8]);
                        mReviewItem.setDateAddedBase(WebServiceHelper.translateSpecialXmlCharacters(reviewItemProperties[9]));

                        mFilteredReviews.add(mReviewItem);
                        adapter.notifyDataSetChanged();
                    }

                }

            }
            // Dismissed on every outcome, including the network and error branches.
            Dialog.dismiss();

        }

    }

    // Initialize Universal Image Loader
    public static void initImageLoader(Context context) {
        // Image threads run two steps below normal priority, and only one size of each image is
        // cached in memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .writeDebugLogs()
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }
}
