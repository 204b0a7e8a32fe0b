/*
 * Lists the FAQ entries of one category, received in the launching Intent under
 * "faqCategoryDetails", and opens the tapped entry in FAQDetailActivity. Because the instance is
 * retained, onCreate reads the list and builds the adapter once per fragment. onCreateView repeats
 * the title and up-button setup for every new activity. Each row shows the entry title, and only
 * row 0 also shows the category heading. Tapping a row passes that ItemFaqCategory on under
 * "faqDetail".
 */
package com.cytatro.android.uscarhire;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.ListFragment;

import java.util.ArrayList;

public class FAQCategoryDetailFragment extends ListFragment
{
	private int mPosition;
	public static ArrayList<ItemGenericIDDescription> mFAQDetail;
	/**
	 * Static, so it is shared by every instance of this class and replaced by each onCreate; the
	 * adapter is built over it and onListItemClick indexes it by row position.
	 */
	public static ArrayList<ItemFaqCategory> mFAQCategoryDetails;
	private ItemFaqCategory mFAQCategoryDetailsItem;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Get passed FAQ details from FAQCategoriesFragment
		mFAQCategoryDetails = (ArrayList<ItemFaqCategory>) getActivity().getIntent().getExtras().getSerializable("faqCategoryDetails");

		setListAdapter(new FAQCategoryDetailAdapter(mFAQCategoryDetails));
		
		// Handle configuration changes
		setRetainInstance(true);

		// Set options overflow menu to appear in the header
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
	{
		getActivity().setTitle(R.string.faq_category_detail_title);

		// Set up of the back button so that it gets redirected to home
		((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// ListFragment's own layout supplies the ListView the adapter fills, so no custom layout
		// is inflated here.
		return super.onCreateView(inflater, parent, savedInstanceState);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		// Get FAQ item selected
        ItemFaqCategory category = mFAQCategoryDetails.get(position);

        // Launch FAQDetailActivity for description of FAQ
		Intent intent = new Intent(getActivity(), FAQDetailActivity.class);
		// The whole ItemFaqCategory is sent, so FAQDetailFragment can show the title and
		// description without any further lookup.
		Bundle bundle = new Bundle();
		bundle.putSerializable("faqDetail", category);
		intent.putExtras(bundle);
		startActivity(intent);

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
		// CLEAR_TOP brings an existing MainMenuActivity forward and closes the FAQ screens above
		// it, instead of stacking a new home screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	private class FAQCategoryDetailAdapter extends ArrayAdapter<ItemFaqCategory>
	{
		public FAQCategoryDetailAdapter(ArrayList<ItemFaqCategory> faqCategoryDetails)
		{
			super(getActivity(), 0, faqCategoryDetails);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
				convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_faq_category_detail, null);

			// Configure the view for this item
			ItemFaqCategory c = getItem(position);

			// Show FAQ category description
			LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.faq_category_title_container);
			TextView categoryTextView = (TextView) convertView.findViewById(R.id.faq_category_title);
			// The heading text is set on every row, but the visibility below hides it except at
			// position 0. Both branches are needed because a recycled view keeps its last state: a
			// row made visible at position 0 and reused at position 7 must be hidden again.
			categoryTextView.setText(c.getCategoryDescription());
			
			// Only the first item shows the category title
			if (position > 0)
				linearLayout.setVisibility(View.GONE);
			else
				linearLayout.setVisibility(View.VISIBLE);
			
			// Show Title
			TextView contentTextView = (TextView) convertView.findViewById(R.id.faq_categories_detail);
			contentTextView.setText(c.getTitle().toString());

			return convertView;
		}
	}


	
}
