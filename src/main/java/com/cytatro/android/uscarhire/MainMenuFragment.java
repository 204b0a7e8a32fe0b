/*
 * Shows the app's main menu as a list of eight fixed rows, plus a log-on area whose look follows
 * the user id kept in default shared preferences, where "0" means no one is logged on. Picking a
 * row either starts another activity at once or sets mMethodTag and runs AsyncCallWS. That task
 * calls a WebServiceHelper method off the main thread. Then, in onPostExecute, it splits the '^'
 * and '|' delimited reply into item objects, keeps them in a public static list and passes that
 * list to the next activity as a Serializable extra. The fragment is retained across configuration
 * changes, and mTask ties the running call to the view lifecycle: its progress dialog is dismissed
 * in onDestroyView and shown again in onCreateView. The log-on views are held in static fields so
 * the static setLogonDetails can update them, and they are cleared when the view goes.
 */
package com.cytatro.android.uscarhire;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;
import androidx.preference.PreferenceManager;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;

public class MainMenuFragment extends ListFragment {

	/**
	 * Menu rows in display order; each row's index is the position that onListItemClick switches
	 * on.
	 */
	private static ArrayList<ItemMainMenu> mMainMenu;
	private ItemMainMenu mMainMenuItem;

	public static ImageLoader imageLoader = ImageLoader.getInstance(); 
	/**
	 * The result lists are rebuilt by onPostExecute on each successful call and sent to the next
	 * activity; being public static, each keeps the last result until it is replaced.
	 */
	public static ArrayList<ItemGenericIDDescription> mFAQCategories;
	/**
	 * The m...Item fields only hold the row being built inside the parse loops of onPostExecute.
	 */
	private ItemGenericIDDescription mFAQCategoriesItem;

	public static ArrayList<ItemSavedQuoteDetails> mSavedQuoteDetails;
	private ItemSavedQuoteDetails mSavedQuoteDetailsItem;
	public static ArrayList<ItemMyOrders> mBookings;
	private ItemMyOrders mMyOrdersItem;
	public static ArrayList<ItemReviews> mReviews;
	private ItemReviews mReviewItem;
	public static ArrayList<ItemUserProfile> mUserProfile;
	private ItemUserProfile mUserProfileItem;

	/**
	 * Static so that the static setLogonDetails can reach the current view's log-on widgets; set
	 * in onCreateView and set back to null in onDestroyView.
	 */
	private static TextView mCreateAccountButton;
	private static TextView mSubTitle;
	private static Button mLogonButton;

	static MainMenuAdapter adapter;
	
	/**
	 * Chooses both which web call AsyncCallWS makes and which onPostExecute branch handles its
	 * reply; both methods read this field, so it must keep its value until the call ends.
	 */
	private String mMethodTag;

	// The call in flight, if any; its progress dialog is shown again on the activity a rotation makes.
	private AsyncCallWS mTask;

	/**
	 * Preference keys; PREF_USERID holds "0" while logged off, and any other value means a user is
	 * logged on.
	 */
	public static final String PREF_USERID = "userId";
	public static final String PREF_FIRSTNAME = "firstName";
	public static final String PREF_EMAILADDRESS = "emailAddress";
	public static final String PREF_PASSWORD = "password";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Builds the eight rows in a fixed order; positions 0 to 7 must match the cases in
		// onListItemClick, so reordering rows means reordering the cases too.
		mMainMenu = new ArrayList<ItemMainMenu>();
		
		mMainMenuItem = new ItemMainMenu();
		mMainMenuItem.setIcon(R.drawable.menu_car);
		mMainMenuItem.setMenuText (getString (R.string.menu_item_1));
		mMainMenu.add(mMainMenuItem);

		mMainMenuItem = new ItemMainMenu();
		mMainMenuItem.setIcon(R.drawable.menu_quotes);
		mMainMenuItem.setMenuText (getString (R.string.menu_item_2));
		mMainMenu.add(mMainMenuItem);
		
		mMainMenuItem = new ItemMainMenu();
		mMainMenuItem.setIcon(R.drawable.menu_calendar);
		mMainMenuItem.setMenuText (getString (R.string.menu_item_3));
		mMainMenu.add(mMainMenuItem);
		
		mMainMenuItem = new ItemMainMenu();
		mMainMenuItem.setIcon(R.drawable.menu_info);
		mMainMenuItem.setMenuText (getString (R.string.menu_item_4));
		mMainMenu.add(mMainMenuItem);
		
		mMainMenuItem = new ItemMainMenu();
		mMainMenuItem.setIcon(R.drawable.menu_users);
		mMainMenuItem.setMenuText (getString (R.string.menu_item_5));
		mMainMenu.add(mMainMenuItem);
		
		mMainMenuItem = new ItemMainMenu();
		mMainMenuItem.setIcon(R.drawable.menu_map_location);
		mMainMenuItem.setMenuText (getString (R.string.menu_item_6));
		mMainMenu.add(mMainMenuItem);
		
		mMainMenuItem = new ItemMainMenu();
		mMainMenuItem.setIcon(R.drawable.menu_users);
		mMainMenuItem.setMenuText (getString (R.string.menu_item_7));
		mMainMenu.add(mMainMenuItem);
		
		mMainMenuItem = new ItemMainMenu();
		mMainMenuItem.setIcon(R.drawable.menu_envelope);
		mMainMenuItem.setMenuText (getString (R.string.menu_item_8));
		mMainMenu.add(mMainMenuItem);
		
		// The adapter and list are rebuilt on each onCreate, which with a retained fragment runs
		// once per fragment instance.
		adapter = new MainMenuAdapter (mMainMenu);
		setListAdapter(adapter);
	    
		// Retain this fragment across configuration changes
	    setRetainInstance(true);

	    // Make sure the fragment lets us know we have a menu
		setHasOptionsMenu (true);

		// Passes the location names from the string-array resource to the helper when the fragment
		// is created.
		WebServiceHelper.getLocationList(getResources().getStringArray(R.array.location_array));

	}

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		getActivity().setTitle (R.string.app_name);
		
		View view = inflater.inflate (R.layout.fragment_main_menu, parent, false);
		
		// Seeds the user id with "0" on first run, so the later getString(PREF_USERID,
		// null).equals calls never run on null; commit writes synchronously, so the read below
		// sees the value.
		if(PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getString(PREF_USERID, null) == null){
			PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit().putString(PREF_USERID, "0").commit();
		}
		
		// The create-account view is cast to Button but stored as TextView, which Button extends.
		mCreateAccountButton = (Button)view.findViewById(R.id.create_account_button);
		mSubTitle = (TextView)view.findViewById(R.id.logon_subtitle);
		mLogonButton = (Button)view.findViewById(R.id.logon_button);
		
		// Logged off shows the create-account button and the log-on label. Logged on hides that
		// button and shows a greeting made by formatting the stored first name into the logged-on
		// string.
		if(PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getString(PREF_USERID, null).equals("0")){
			mCreateAccountButton.setVisibility(View.VISIBLE);
			mSubTitle.setVisibility(View.GONE);
			mLogonButton.setText(getString(R.string.logon_button_text));
		}else {
			mCreateAccountButton.setVisibility(View.GONE);
			mSubTitle.setVisibility(View.VISIBLE);
			String mLogonText1 = String.format(getResources().getString(R.string.logon_logged_on_text), PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getString(PREF_FIRSTNAME, null));
			mSubTitle.setText(mLogonText1);
			mLogonButton.setText(getString(R.string.logon_logoff_button_text));
		}
		
		mCreateAccountButton.setOnClickListener (new View.OnClickListener() {
			public void onClick (View v) {
				Intent i = new Intent(getActivity(), CreateAccountActivity.class);
				startActivity(i);
			}
		});

		mLogonButton.setOnClickListener (new View.OnClickListener() {
			public void onClick (View v) {
			
				// Reads the preference at click time, not the state at inflation, because a log-on
				// or log-off since then may have changed it.
				if(PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getString(PREF_USERID, null).equals("0")){
					Intent i = new Intent(getActivity(), LogonActivity.class);
					startActivity(i);
					// Asks the activity to rebuild its options menu after the log-on screen is
					// started.
					getActivity().invalidateOptionsMenu();
				}else {
					
					
					// Log-off path: restores the logged-off layout, then writes "0" and an empty
					// first name, the state onCreateView treats as logged off.
					getActivity().invalidateOptionsMenu();
					
					mCreateAccountButton.setVisibility(View.VISIBLE);
					mSubTitle.setVisibility(View.GONE);
					mSubTitle.setText("");
					mLogonButton.setText(getString(R.string.logon_button_text));
					PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit().putString(PREF_USERID, "0").commit();
					PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit().putString(PREF_FIRSTNAME, "").commit();
				}
			}
		});
		
		Calendar cal = Calendar.getInstance(); 		
		String copyrightText = String.format(getResources().getString(R.string.copyright_notice), cal.get(Calendar.YEAR)+"", WebServiceHelper.getAppVersion(getActivity().getApplicationContext()));
		TextView copyright = (TextView)view.findViewById(R.id.version_text);
		copyright.setText(copyrightText);
		
		// After a rotation, a call still running owned a dialog on the old activity, already
		// dismissed in onDestroyView. A new dialog is made on the new activity and onPreExecute
		// shows it again.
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
		// Static views would keep the closed activity alive.
		mCreateAccountButton = mSubTitle = null;
		mLogonButton = null;
	}

	@Override
	public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Adds the user profile item that onOptionsItemSelected handles.
		inflater.inflate (R.menu.menu_user_profile, menu);
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item) {

		// Only the user profile item is handled here; any other id goes to the superclass.
		switch (item.getItemId()) {

			case R.id.user_profile :
				viewUserProfile();
				return true;
				
			default:
				return super.onOptionsItemSelected(item);
		}

	}

	public void viewUserProfile() {

		// A logged-off user gets a dialog asking them to log on; otherwise the profile is fetched
		// through AsyncCallWS with the "USERPROFILE" tag.
		if(PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getString(PREF_USERID, null).equals("0")){
			WebServiceHelper.showDialog(getActivity(), getActivity().getLayoutInflater(), getString(R.string.need_to_log_on));
		}else {
			
			mMethodTag = "USERPROFILE";
			new AsyncCallWS(getActivity()).execute();
					
		}
		

	}

	@Override
	public void onListItemClick (ListView l, View v, int position, long id) {
		
		// Positions follow the order rows are added in onCreate. Positions 1, 2 and the profile
		// need a log-on. Positions 1 to 4 fetch data first and open their screen from
		// onPostExecute. Positions 0, 5, 6 and 7 open an activity at once.
		switch (position) {
		
			// get quote
			case 0:
				Intent i = new Intent(getActivity(), GetQuoteActivity.class);
				startActivity(i);
				break;
				
			// saved quotes
			case 1:
				if(PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getString(PREF_USERID, null).equals("0")){
					
					WebServiceHelper.showDialog(getActivity(), getActivity().getLayoutInflater(), getString(R.string.need_to_log_on));

				}else {

					mMethodTag = "SAVEDQUOTES";
					new AsyncCallWS(getActivity()).execute();
				
				}
				break;
				
			// my bookings
			case 2:
				if(PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getString(PREF_USERID, null).equals("0")){
					
					WebServiceHelper.showDialog(getActivity(), getActivity().getLayoutInflater(), getString(R.string.need_to_log_on));

				}else {

					mMethodTag = "MYORDERS";
					new AsyncCallWS(getActivity()).execute();
				
				}
				break;
		
			// faq
			case 3:
				mMethodTag = "FAQ";
				new AsyncCallWS(getActivity()).execute();
				break;
				
			// reviews
			case 4:
				mMethodTag = "REVIEWS";
				new AsyncCallWS(getActivity()).execute();
				break;
				
			// locations
			case 5: 
				Intent locationsIntent = new Intent(getActivity(), LocationsActivity.class);
				startActivity(locationsIntent);
				break;
				
			// about us
			case 6:
				Intent aboutUsIntent = new Intent(getActivity(), AboutUsActivity.class);
				startActivity(aboutUsIntent);
				break;
				
			// contact us
			case 7:
				Intent contactUsIntent = new Intent(getActivity(), ContactUsActivity.class);
				startActivity(contactUsIntent);
				break;

		}

	}
	
	/**
	 * Updates the current view's log-on area from outside the fragment. An empty emailAddress
	 * shows the logged-off layout; any other value hides the create-account button and shows
	 * textToDisplay as the subtitle. emailAddress must not be null, because equals is called on
	 * it.
	 */
	public static void setLogonDetails (String firstName, String emailAddress, String textToDisplay) {

		Log.e("devtemp", "Data received from logon screen: " + firstName + " / " + emailAddress);
		// With no menu view shown there is nothing to set: the next onCreateView reads the log-on
		// from the preferences.
		if (mSubTitle == null) {
			return;
		}
		if (emailAddress.equals("")) {
			mCreateAccountButton.setVisibility(View.VISIBLE);
			mSubTitle.setVisibility(View.GONE);
		} else {
			mCreateAccountButton.setVisibility(View.GONE);
			mSubTitle.setVisibility(View.VISIBLE);
			mSubTitle.setText(textToDisplay);
			mLogonButton.setText("Log off");
		}

	}
	
	/**
	 * Maps the placeholder "NONE" to an empty string and returns any other value unchanged; for
	 * example, "NONE" gives "" and "Mr" gives "Mr". The match is exact and case-sensitive, and a
	 * null argument throws NullPointerException.
	 */
	protected String NoneToBlank (String strText) {
		String temp="";
		
		if (strText.equals("NONE")){
			
		}else {
			temp = strText;
		}
		
		return temp;
	}
	
	/**
	 * Draws each menu row from its icon resource and text; the superclass gets resource id 0
	 * because getView inflates list_item_main_menu itself.
	 */
	private class MainMenuAdapter extends ArrayAdapter<ItemMainMenu> {
		
		public MainMenuAdapter (ArrayList<ItemMainMenu> icons) {
			super(getActivity(), 0, icons);
		}
		
		@Override
		public View getView (int position, View convertView, ViewGroup parent) {

			// Reuses the recycled row when the list supplies one, and inflates a new row only when
			// none is given.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate (R.layout.list_item_main_menu, null);
			}
			ItemMainMenu c = getItem(position);

			ImageView iconImageView = (ImageView)convertView.findViewById (R.id.menu_icon);
			iconImageView.setImageResource(c.getIcon());

			TextView mMenuTextTextView = (TextView)convertView.findViewById (R.id.menu_text);
			mMenuTextTextView.setText(c.getMenuText().toString());

			return convertView;

		}
		
	}
	
	/**
	 * Runs one web call chosen by mMethodTag. doInBackground stores the helper's reply string in
	 * displayText; onPostExecute, on the main thread, checks it for sentinel replies, parses it
	 * and starts the matching activity. Constructing an instance registers it as mTask, and
	 * onPostExecute clears it.
	 */
	private class AsyncCallWS extends AsyncTask<String, Void, Void> {

		private ProgressDialog Dialog;
		private String displayText = "";
		/**
		 * The context given at construction is used for the first dialog and for the preference
		 * and helper calls in the background; onPostExecute uses getActivity(), which gives the
		 * activity current when the call ends.
		 */
		Context c;

		public AsyncCallWS (Context context) {
			c = context;
			Dialog = new ProgressDialog(c);
			mTask = this;
		}

		@Override
		protected Void doInBackground (String... params) {
			
			// Device id from Settings.Secure with "ANDROID" put in front; only the saved-quotes
			// call passes it.
			String androidId = "ANDROID" + Settings.Secure.getString(c.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
			
			if (mMethodTag.equals("SAVEDQUOTES")) {
				
				String password = PreferenceManager.getDefaultSharedPreferences(c.getApplicationContext()).getString(PREF_PASSWORD, null);
				String emailAddress = PreferenceManager.getDefaultSharedPreferences(c.getApplicationContext()).getString(PREF_EMAILADDRESS, null);
				
				// The stored e-mail address is passed both as the log-on name and as the last
				// argument.
				displayText = WebServiceHelper.getSavedQuotes(c.getApplicationContext(), androidId, emailAddress, password, emailAddress);
			}

			if (mMethodTag.equals("MYORDERS")) {

				// The stored e-mail address serves as both user name and alias for the bookings
				// call.
				String clientUserName = PreferenceManager.getDefaultSharedPreferences(c.getApplicationContext()).getString(PREF_EMAILADDRESS, null);
				String clientPassword = PreferenceManager.getDefaultSharedPreferences(c.getApplicationContext()).getString(PREF_PASSWORD, null);
				String clientAlias = PreferenceManager.getDefaultSharedPreferences(c.getApplicationContext()).getString(PREF_EMAILADDRESS, null);
				
				displayText = WebServiceHelper.getMyOrders(c.getApplicationContext(), clientUserName, clientPassword, clientAlias);

			}
			
			if (mMethodTag.equals("FAQ")) {
				
				displayText = WebServiceHelper.getFAQCategories(c.getApplicationContext());
				
			}
			
			if (mMethodTag.equals("REVIEWS")) {
				
				// Sets two static helper fields to "" and "0" before the reviews fetch; the
				// literal arguments are passed as they stand.
				WebServiceHelper.mSupplierCode = "";
				WebServiceHelper.mPuickupLocationID = "0";
				
				displayText = WebServiceHelper.getReviews(c.getApplicationContext(), "", "0", "10", "", "0");

			}
			
			if (mMethodTag.equals("USERPROFILE")) {
				
				String userName = PreferenceManager.getDefaultSharedPreferences(c.getApplicationContext()).getString(PREF_EMAILADDRESS, null);
				
				displayText = WebServiceHelper.getUserDetails(c.getApplicationContext(), userName);
			}

			// The tags are distinct, so at most one block runs; an unknown tag leaves displayText
			// empty, and no branch in onPostExecute matches it either.
			return null;
		}
		
		@Override
		protected void onProgressUpdate (Void... item) {
		
		}
		
		@Override
		protected void onPostExecute (Void result) {
			// Clears mTask first, so a later onCreateView does not show a dialog again for a call
			// that has ended.
			mTask = null;

			Dialog.dismiss();

			if (mMethodTag.equals("SAVEDQUOTES")) {
				
				// Replies are checked for sentinels before parsing. "Error occured" and
				// "NO_NETWORK" each show a dialog, "NO_RECORDS" opens the screen with an empty
				// list, and "NONE" shows a toast; anything else is parsed as data.
				if (displayText.equals("Error occured")) {
					WebServiceHelper.showDialog(getActivity(), getActivity().getLayoutInflater(), getString(R.string.xml_error));
					Dialog.dismiss();
					return;
				}else if (displayText.equals("NO_NETWORK")) {
					WebServiceHelper.showDialog(getActivity(), getActivity().getLayoutInflater(), getString(R.string.no_network));
				}else {
					
					if (displayText.equals("NO_RECORDS")) {
						
						mSavedQuoteDetails = new ArrayList<ItemSavedQuoteDetails>();
						Intent i = new Intent(getActivity(), SavedQuotesActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("savedQuoteDetails", mSavedQuoteDetails);
						i.putExtras(bundle);
						startActivity(i);
						
					}else if (displayText.equals("NONE")) {
					
						WebServiceHelper.showToast(getActivity().getApplicationContext(), Toast.LENGTH_LONG, getString(R.string.xml_error));

					}else {
						
						mSavedQuoteDetails = new ArrayList<ItemSavedQuoteDetails>();
						
						// Records are split on '^' and fields on '|', both escaped because split
						// takes a regex; field 0 is never read. For example, "x|7|Q1|..." gives id
						// "7" and quote id "Q1". Each record needs 28 fields, and split drops
						// trailing empty strings, so an empty last field leaves index 27 out of
						// range.
						String arrCompleteText[] = displayText.split("\\^");
						String []arrFields;
					    
					    for (String data : arrCompleteText){

					        arrFields = data.split("\\|");
							Log.e("test", "Test: " + data);
					        
					        // Fields that may carry XML entities go through
					        // translateSpecialXmlCharacters; the others are stored as received.
					        mSavedQuoteDetailsItem = new ItemSavedQuoteDetails();
					        mSavedQuoteDetailsItem.setId(arrFields[1]);
					        mSavedQuoteDetailsItem.setQuoteId(WebServiceHelper.translateSpecialXmlCharacters(arrFields[2]));
					        mSavedQuoteDetailsItem.setDateSaved(WebServiceHelper.translateSpecialXmlCharacters(arrFields[3]));
					        mSavedQuoteDetailsItem.setSupplierCode(arrFields[4]);
					        mSavedQuoteDetailsItem.setSupplierName(arrFields[5]);
					        mSavedQuoteDetailsItem.setCarType(arrFields[6]);
					        mSavedQuoteDetailsItem.setHireType(arrFields[7]);
					        mSavedQuoteDetailsItem.setPickupLocationName(arrFields[8]);
					        mSavedQuoteDetailsItem.setPickupDate(WebServiceHelper.translateSpecialXmlCharacters(arrFields[9]));
					        mSavedQuoteDetailsItem.setDropoffDate(WebServiceHelper.translateSpecialXmlCharacters(arrFields[10]));
					        mSavedQuoteDetailsItem.setPickupTime(WebServiceHelper.translateSpecialXmlCharacters(arrFields[11]));
					        mSavedQuoteDetailsItem.setDropoffTime(WebServiceHelper.translateSpecialXmlCharacters(arrFields[12]));
					        mSavedQuoteDetailsItem.setCurrencySymbol(WebServiceHelper.translateSpecialXmlCharacters(arrFields[13]));
					        mSavedQuoteDetailsItem.setTotalPrice(arrFields[14]);
					        mSavedQuoteDetailsItem.setCarDecsription(arrFields[15]);
					        mSavedQuoteDetailsItem.setHireTypedescription(arrFields[16]);
					        mSavedQuoteDetailsItem.setUSLocation(arrFields[17]);
					        mSavedQuoteDetailsItem.setCurrency(arrFields[18]);
					        mSavedQuoteDetailsItem.setPickupLocationId(arrFields[19]);
					        mSavedQuoteDetailsItem.setDropoffLocationId(arrFields[20]);
					        mSavedQuoteDetailsItem.setBookingType(arrFields[21]);
					        mSavedQuoteDetailsItem.setFormattedPickupDate(arrFields[22]);
					        mSavedQuoteDetailsItem.setFormattedDropoffDate(arrFields[23]);
					        mSavedQuoteDetailsItem.setDateSavedBase(WebServiceHelper.translateSpecialXmlCharacters(arrFields[24]));
					        mSavedQuoteDetailsItem.setPickupDateBase(WebServiceHelper.translateSpecialXmlCharacters(arrFields[25]));
					        mSavedQuoteDetailsItem.setDropoffDateBase(WebServiceHelper.translateSpecialXmlCharacters(arrFields[26]));
					        mSavedQuoteDetailsItem.setAge(arrFields[27]);

							mSavedQuoteDetails.add(mSavedQuoteDetailsItem);

					    }

						Dialog.dismiss();
	
						// The list travels as a Serializable extra under "savedQuoteDetails"; the
						// same list also stays in the static field.
						Intent i = new Intent(getActivity(), SavedQuotesActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("savedQuoteDetails", mSavedQuoteDetails);
						i.putExtras(bundle);
						startActivity(i);
						
					}

				}

			}

			if (mMethodTag.equals("MYORDERS")) {
				
				if (displayText.equals("Error occured")) {
					WebServiceHelper.showDialog(getActivity(), getActivity().getLayoutInflater(), getString(R.string.xml_error));
					Dialog.dismiss();
					return;
				}else if (displayText.equals("NO_NETWORK")) {
					WebServiceHelper.showDialog(getActivity(), getActivity().getLayoutInflater(), getString(R.string.no_network));
				}else {
					
					// For bookings, both "NO_RECORDS" and "NONE" open MyOrdersActivity with an
					// empty list instead of an error.
					if (displayText.equals("NO_RECORDS") || displayText.equals("NONE")) {
						
						mBookings = new ArrayList<ItemMyOrders>();
						mMyOrdersItem = new ItemMyOrders();

						Intent i = new Intent(getActivity(), MyOrdersActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("bookings", mBookings);
						i.putExtras(bundle);
						startActivity(i);
						
					}else if (displayText.equals("NONE")) {
					
						WebServiceHelper.showDialog(getActivity(), getActivity().getLayoutInflater(), getString(R.string.my_orders_no_orders));

					}else {
						
						mBookings = new ArrayList<ItemMyOrders>();

						// Each booking record is read at indices 1 to 25, so it needs 26 '|'
						// separated fields, with field 0 ignored.
						String arrCompleteText[] = displayText.split("\\^");
					    String arrFields[];

					    for (String data : arrCompleteText){

					        arrFields = data.split("\\|");
					        
					        mMyOrdersItem = new ItemMyOrders();
					        mMyOrdersItem.setId(arrFields[1]);
					        mMyOrdersItem.setCarCode(arrFields[2]);
					        mMyOrdersItem.setCarType(arrFields[3]);
					        mMyOrdersItem.setHireType(arrFields[4]);
					        mMyOrdersItem.setPickupLocationDescription(arrFields[5]);
					        mMyOrdersItem.setDropoffLocationDescription(arrFields[6]);
					        mMyOrdersItem.setPickupDate(arrFields[7]);
					        mMyOrdersItem.setDropoffDate(arrFields[8]);
					        mMyOrdersItem.setPickupTime(WebServiceHelper.translateSpecialXmlCharacters(arrFields[9]));
					        mMyOrdersItem.setDropoffTime(WebServiceHelper.translateSpecialXmlCharacters(arrFields[10]));
					        mMyOrdersItem.setSupplierCode(arrFields[11]);
					        mMyOrdersItem.setSupplierName(arrFields[12]);
					        mMyOrdersItem.setCurrency(arrFields[13]);
					        mMyOrdersItem.setTotalPrice(arrFields[14]);
					        mMyOrdersItem.setName(arrFields[15]);
					        mMyOrdersItem.setEmail(arrFields[16]);
					        mMyOrdersItem.setFlightNum(arrFields[17]);
					        mMyOrdersItem.setTotalPaid(arrFields[18]);
					        mMyOrdersItem.setTotalDue(arrFields[19]);
					        mMyOrdersItem.setBookingType(arrFields[20]);
					        mMyOrdersItem.setOrderDate(arrFields[21]);
					        mMyOrdersItem.setOrderDateBase(WebServiceHelper.translateSpecialXmlCharacters(arrFields[22]));
					        mMyOrdersItem.setPickupDateBase(WebServiceHelper.translateSpecialXmlCharacters(arrFields[23]));
					        mMyOrdersItem.setDropoffDateBase(WebServiceHelper.translateSpecialXmlCharacters(arrFields[24]));
					        mMyOrdersItem.setUSLocation(arrFields[25]);

					        mBookings.add(mMyOrdersItem);

					    }

						// The bookings go to MyOrdersActivity as a Serializable extra under
						// "bookings".
						Bundle bundle = new Bundle();
						bundle.putSerializable("bookings", mBookings);

						Dialog.dismiss();

					    Intent i = new Intent(getActivity(), MyOrdersActivity.class);
						i.putExtras(bundle);
						startActivity(i);

					}

				}

			}

			if (mMethodTag.equals("FAQ")) {
				
				if (displayText.equals("Error occured")) {
					WebServiceHelper.showDialog(getActivity(), getActivity().getLayoutInflater(), getString(R.string.xml_error));
					Dialog.dismiss();
					return;
				}else if (displayText.equals("NO_NETWORK")) {
					WebServiceHelper.showDialog(getActivity(), getActivity().getLayoutInflater(), getString(R.string.no_network));
				}else {
					
					if (displayText.equals("NONE")) {
					
						WebServiceHelper.showToast(getActivity().getApplicationContext(), Toast.LENGTH_LONG, getString(R.string.xml_error));

					}else {
					
						mFAQCategories = new ArrayList<ItemGenericIDDescription>();
		
						// Each category record gives an id at index 1 and a description at index
						// 2; for example, "x|3|Payments" becomes id "3" and description
						// "Payments".
						String arrCompleteText[] = displayText.split("\\^");
					    String arrFields[];
		
					    for (String data : arrCompleteText){
		
					        arrFields = data.split("\\|");
		
					        mFAQCategoriesItem = new ItemGenericIDDescription();
			
					        mFAQCategoriesItem.setId(arrFields[1]);
							mFAQCategoriesItem.setDescription(WebServiceHelper.translateSpecialXmlCharacters(arrFields[2]));
		
					        mFAQCategories.add(mFAQCategoriesItem);
					        
		
					    }
					    
						Dialog.dismiss();

						// The categories go to FAQCategoriesActivity as a Serializable extra under
						// "faqCategories".
						Intent i = new Intent(getActivity(), FAQCategoriesActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("faqCategories", mFAQCategories);
						i.putExtras(bundle);
						startActivity(i);

					}

				}

			}
			
			if (mMethodTag.equals("REVIEWS")) {
				
				if (displayText.equals("Error occured")) {
					WebServiceHelper.showDialog(getActivity(), getActivity().getLayoutInflater(), getString(R.string.xml_error));
					Dialog.dismiss();
					return;
				}else if (displayText.equals("NO_NETWORK")) {
					WebServiceHelper.showDialog(getActivity(), getActivity().getLayoutInflater(), getString(R.string.no_network));
				}else {
					
					if (displayText.equals("NONE")) {
					
						WebServiceHelper.showToast(getActivity().getApplicationContext(), Toast.LENGTH_LONG, getString(R.string.xml_error));

					}else {
					
						mReviews = new ArrayList<ItemReviews>();
		
						// Each review record is read at indices 1 to 9; only the base date goes
						// through entity translation.
						String arrCompleteText[] = displayText.split("\\^");
					    String arrFields[];
		
					    for (String data : arrCompleteText){
		
					        arrFields = data.split("\\|");
		
					        mReviewItem = new ItemReviews();
			
					        mReviewItem.setId(arrFields[1]);
							mReviewItem.setDateAdded(arrFields[2]);
							mReviewItem.setSupplierCode(arrFields[3]);
							mReviewItem.setSupplierName(arrFields[4]);
							mReviewItem.setLocationName(arrFields[5]);
							mReviewItem.setCarCode(arrFields[6]);
							mReviewItem.setCarDescription(arrFields[7]);
							mReviewItem.setRating(arrFields[8]);
							mReviewItem.setDateAddedBase(WebServiceHelper.translateSpecialXmlCharacters(arrFields[9]));
							
					        mReviews.add(mReviewItem);
		
					    }
					    
						Dialog.dismiss();

						// The reviews go to ReviewsActivity as a Serializable extra under
						// "reviews".
						Intent i = new Intent(getActivity(), ReviewsActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("reviews", mReviews);
						i.putExtras(bundle);
						startActivity(i);

					}

				}

			}

			if (mMethodTag.equals("USERPROFILE")) {
				
				Log.e("devtemp", displayText);
				
				if (displayText.equals("Error occured")) {
					WebServiceHelper.showDialog(getActivity(), getActivity().getLayoutInflater(), getString(R.string.xml_error));
					Dialog.dismiss();
					return;
				}else if (displayText.equals("NO_NETWORK")) {
					WebServiceHelper.showDialog(getActivity(), getActivity().getLayoutInflater(), getString(R.string.no_network));
				}else {
					
					// "NO_RECORDS" opens the profile screen with an empty list, as for saved
					// quotes.
					if (displayText.equals("NO_RECORDS")) {
						
						mUserProfile = new ArrayList<ItemUserProfile>();
						Intent i = new Intent(getActivity(), UserProfileActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("userProfile", mUserProfile);
						i.putExtras(bundle);
						startActivity(i);						
						
					}else if (displayText.equals("NONE")) {
					
						WebServiceHelper.showToast(getActivity().getApplicationContext(), Toast.LENGTH_LONG, getString(R.string.xml_error));

					}else {
						
						mUserProfile = new ArrayList<ItemUserProfile>();
						
						String arrCompleteText[] = displayText.split("\\^");
					    String arrFields[];
					    
					    for (String data : arrCompleteText){

					        arrFields = data.split("\\|");

					        mUserProfileItem = new ItemUserProfile();

					        // NoneToBlank runs before entity translation, so a field holding
					        // "NONE" becomes empty instead of showing that word.
					        mUserProfileItem.setTitle(NoneToBlank(arrFields[1]));
					        mUserProfileItem.setFirstName(WebServiceHelper.translateSpecialXmlCharacters(NoneToBlank(arrFields[2])));
					        mUserProfileItem.setLastName(WebServiceHelper.translateSpecialXmlCharacters(NoneToBlank(arrFields[3])));
					        mUserProfileItem.setAge(NoneToBlank(arrFields[4]));
					        mUserProfileItem.setEmailAddress(WebServiceHelper.translateSpecialXmlCharacters(NoneToBlank(arrFields[5])));
					        mUserProfileItem.setAddress1(WebServiceHelper.translateSpecialXmlCharacters(NoneToBlank(arrFields[6])));
					        mUserProfileItem.setAddress2(WebServiceHelper.translateSpecialXmlCharacters(NoneToBlank(arrFields[7])));
					        mUserProfileItem.setCity(WebServiceHelper.translateSpecialXmlCharacters(NoneToBlank(arrFields[8])));
					        mUserProfileItem.setState(WebServiceHelper.translateSpecialXmlCharacters(NoneToBlank(arrFields[9])));
					        mUserProfileItem.setPostcode(WebServiceHelper.translateSpecialXmlCharacters(NoneToBlank(arrFields[10])));
					        mUserProfileItem.setLicenceCountry(NoneToBlank(arrFields[11]));
					        
					        mUserProfile.add(mUserProfileItem);

					    }

						Dialog.dismiss();
	
						// The profile list goes to UserProfileActivity as a Serializable extra
						// under "userProfile".
						Intent i = new Intent(getActivity(), UserProfileActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("userProfile", mUserProfile);
						i.putExtras(bundle);
						startActivity(i);
						
					}

				}

			}

		}

		@Override
		protected void onPreExecute() {
			
			// An empty tag shows no dialog; any other tag shows a progress dialog that cannot be
			// cancelled while the call runs. onCreateView also calls this method to show the
			// dialog again after a rotation.
			if (mMethodTag.equals("")) {
				
			}else {
				Dialog.setMessage (getString (R.string.getting_details_message));
				Dialog.setCancelable(false);
				Dialog.show();
			}

		}

	}

}
