package com.cytatro.android.uscarhire;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.ListFragment;

import java.util.ArrayList;

/**
 * Lists the FAQ categories passed in the launching intent under "faqCategories". Tapping a
 * category or searching fetches FAQ records in the background, then opens
 * FAQCategoryDetailActivity with them.
 */
public class FAQCategoriesFragment extends ListFragment
{
	public static ArrayList<ItemGenericIDDescription> mFAQCategories;
	/**
	 * Rebuilt on every successful fetch and handed on under "faqCategoryDetails".
	 */
	public static ArrayList<ItemFaqCategory> mFAQCategoryDetails;
	private ItemGenericIDDescription mFAQCategoriesItem;
	private ItemFaqCategory mFAQCategoryDetailsItem;
	/**
	 * Either "SELECT_ITEM" or "SEARCH". It must be set before the task runs, because
	 * doInBackground picks the web service call from it.
	 */
	private static String mAsyncTag;
	/**
	 * Stays null until the user types anything in the search field. Kept by this instance alone,
	 * so a reopened screen starts with none.
	 */
	private String mSearchTerm;

	// To decide which position item selected
	private int mPosition;

	// The call in flight, if any; its progress dialog is shown again on the activity a rotation makes.
	private AsyncCallWS mTask;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Get passed FAQ categories
		mFAQCategories = (ArrayList<ItemGenericIDDescription>) getActivity().getIntent().getExtras().getSerializable("faqCategories");

		// The adapter wraps this same list, so click positions index mFAQCategories directly.
		setListAdapter(new FAQCategoriesAdapter(mFAQCategories));
		
		// Handle configuration changes
		setRetainInstance(true);

		// Set options overflow menu to appear in the header
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
	{
		getActivity().setTitle(R.string.faq_categories_title);

		// Set up of the back button so that it gets redirected to home
		((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		View v = inflater.inflate(R.layout.fragment_faq_categories, parent, false);

		// Handles change of search term
		EditText searchTerm = (EditText) v.findViewById(R.id.faq_categories_search_term);
		searchTerm.addTextChangedListener(new TextWatcher()
		{
			public void afterTextChanged(Editable s)
				{}
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{ }
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Keeps the latest text so the search button can read it without holding the view.
				mSearchTerm = s.toString();
			}
		});

		// Handles press of search button
		ImageView searchButton = (ImageView) v.findViewById(R.id.faq_categories_search_button);
		searchButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// A term that is empty or never typed only shows an alert and sends no request.
				if (mSearchTerm == null || mSearchTerm.equals(""))
				{
					// Show Alert
					WebServiceHelper.showDialog(getActivity(), getActivity().getLayoutInflater(), getString(R.string.faq_categories_empty_search));
				}
				else
				{
					// Call AsyncTask to get FAQ details
					mAsyncTag = "SEARCH";
					new AsyncCallWS(getActivity()).execute();
				}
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

	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		// Stored before the task starts, because doInBackground reads it on the worker thread.
		mPosition = position;
		
		// Call AsyncTask to get FAQ details
		mAsyncTag = "SELECT_ITEM";
		new AsyncCallWS(getActivity()).execute();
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

	public void returnToHomeButtonClicked()
	{
		Intent intent = new Intent(getActivity(), MainMenuActivity.class);
		// With CLEAR_TOP, an existing MainMenuActivity in the back stack is reused and every
		// screen above it is finished.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	

/**
 * Runs the FAQ web call off the UI thread behind a progress dialog. The reply is then turned into
 * list items on the UI thread.
 */
private class AsyncCallWS extends AsyncTask<String, Void, Void>
{
	ItemGenericIDDescription mSelectedCategory = new ItemGenericIDDescription();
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
		// Get category selected
		mSelectedCategory = mFAQCategories.get(mPosition);
		if (mAsyncTag.equals("SELECT_ITEM"))
			displayText = WebServiceHelper.getFAQCategoryDetails(context.getApplicationContext(), mSelectedCategory.getId().toString());
		else
			displayText = WebServiceHelper.searchFAQ(context.getApplicationContext(), mSearchTerm.toString());
		
		return null;
	} 

	@Override  
	protected void onPreExecute()  
	{
		Dialog.setMessage(getString(R.string.getting_details_message));
		// Not cancelable, so the dialog stays up until onPostExecute dismisses it.
		Dialog.setCancelable(false);
		Dialog.show(); 
	} 

	@Override  
	protected void onProgressUpdate(Void... values) {	}  

	/**
	 * The reply is either a sentinel ("NO_NETWORK", "NO_RESULTS", "Error occured", "NONE") or
	 * record data. A sentinel shows a message and opens no screen.
	 */
	@Override  
	protected void onPostExecute(Void result)  
	{
		mTask = null;
		// Check for reported errors from WebService
		if (displayText.equals("NO_NETWORK"))
		{
			// Show Alert
			WebServiceHelper.showDialog(getActivity(), getActivity().getLayoutInflater(), getString(R.string.no_network));
		}
		else if (displayText.equals("NO_RESULTS"))
		{
			// Show Alert
			WebServiceHelper.showDialog(getActivity(), getActivity().getLayoutInflater(), getString(R.string.faq_categories_search_error));

			// Hide busy indicator
			Dialog.dismiss();
			return;
		}
		// Check if error occurred while converting the XML to a string
		else if (displayText.equals("Error occured"))
		{
			// Show Alert
			WebServiceHelper.showToast(getActivity().getApplicationContext(), Toast.LENGTH_LONG, getString(R.string.xml_error));

			// Hide busy indicator
			Dialog.dismiss();
			return;
		}
		else if (displayText.equals("NONE"))
		{
			// Show Alert
			WebServiceHelper.showToast(getActivity().getApplicationContext(), Toast.LENGTH_LONG, getString(R.string.xml_error));
		}
		else
		{
			mFAQCategoryDetails = new ArrayList<ItemFaqCategory>();
			// Split records
			String[] mFAQsResult = displayText.split("\\^");
			for (int i = 0; i < mFAQsResult.length; i++)
			{
				// Get fields
				String[] mFAQResult = mFAQsResult[i].split("\\|");
				mFAQCategoryDetailsItem = new ItemFaqCategory();
				mFAQCategoryDetailsItem.setCategoryDescription(WebServiceHelper.translateSpecialXmlCharacters(mFAQResult[1]));
				mFAQCategoryDetailsItem.setId(mFAQResult[2]);
				mFAQCategoryDetailsItem.setTitle(WebServiceHelper.translateSpecialXmlCharacters(mFAQResult[3]));
				mFAQCategoryDetailsItem.setDescription(WebServiceHelper.translateSpecialXmlCharacters(mFAQResult[4]));
				mFAQCategoryDetails.add(mFAQCategoryDetailsItem);
			}

			// Load FAQ selected
			Intent intent = new Intent(getActivity(), FAQCategoryDetailActivity.class);
			Bundle bundle = new Bundle();
			// The next screen reads the list back under this exact key.
			bundle.putSerializable("faqCategoryDetails", mFAQCategoryDetails);
			intent.putExtras(bundle);
			startActivity(intent);
		}

		// Hide busy indicator
		Dialog.dismiss();
	} 
}

/**
 * Shows each category's description as one row.
 */
private class FAQCategoriesAdapter extends ArrayAdapter<ItemGenericIDDescription>
{
	public FAQCategoriesAdapter(ArrayList<ItemGenericIDDescription> faqCategories)
	{
		super(getActivity(), 0, faqCategories);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Recycled rows are reused, and a row is inflated only when none is offered.
		if (convertView == null)
			convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_faq_categories, null);

		// Configure the view for this item
		ItemGenericIDDescription c = getItem(position);

		// Show Category description
		TextView titleTextView = (TextView) convertView.findViewById(R.id.faq_categories_detail);
		titleTextView.setText(c.getDescription().toString());

		return convertView;
	}
}


	
}
