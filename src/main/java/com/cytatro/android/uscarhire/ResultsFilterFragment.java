/*
 * Lets the user narrow a list of car hire quotes by car type, hire type, supplier, passengers,
 * doors and transmission, using six drop-down spinners. onCreate reads the option lists from the
 * launching intent's extras into static fields. onCreateView turns each list into spinner entries
 * headed by a catch-all label, then restores earlier choices stored as strings in
 * WebServiceHelper. Reset moves every spinner back to its catch-all entry; Done passes the
 * selected text of all six spinners plus the SIPP filter to QuoteResultsFragment.setFilters and
 * finishes the activity.
 */
package com.cytatro.android.uscarhire;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class ResultsFilterFragment extends Fragment {
    private Spinner mCarTypeSpinner;
    private Spinner mHireTypeSpinner;
    private Spinner mSuppliersSpinner;
    private Spinner mPassengersSpinner;
    private Spinner mDoorsSpinner;
    private Spinner mTransmissionSpinner;
    /**
     * Quote list the filters apply to; it is static, so it is shared by all instances and outlives
     * this fragment's view.
     */
    static ArrayList<ItemQuoteResults> mQuoteResults;
    /**
     * Option lists for each list-built spinner, one ItemQuoteResultsFilter per entry, of which
     * only the description is shown; being public static, they hold whatever lists were loaded
     * here last.
     */
    public static ArrayList<ItemQuoteResultsFilter> mQuoteResultsCarTypes;
    public static ArrayList<ItemQuoteResultsFilter> mQuoteResultsSuppliers;
    public static ArrayList<ItemQuoteResultsFilter> mQuoteResultsPassengers;
    public static ArrayList<ItemQuoteResultsFilter> mQuoteResultsDoors;
    public static ArrayList<ItemQuoteResultsFilter> mQuoteResultsTransmission;
    /**
     * Location flag from the extras; the value "0" hides the hire type panel in onCreateView.
     */
    private static String mUsLocation = "0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(true);
        setHasOptionsMenu(true);

        // Every list comes from the starting intent's extras, not fragment arguments, so the
        // activity must be launched with these keys; a missing key leaves its field null, and
        // onCreateView calls size() on each list.
        Bundle args = getActivity().getIntent().getExtras();
        mQuoteResultsCarTypes = (ArrayList<ItemQuoteResultsFilter>) args.getSerializable("quoteResultsCarTypes");
        mQuoteResultsSuppliers = (ArrayList<ItemQuoteResultsFilter>) args.getSerializable("quoteResultsSuppliers");
        mQuoteResultsPassengers = (ArrayList<ItemQuoteResultsFilter>) args.getSerializable("quoteResultsPassengers");
        mQuoteResultsDoors = (ArrayList<ItemQuoteResultsFilter>) args.getSerializable("quoteResultsDoors");
        mQuoteResultsTransmission = (ArrayList<ItemQuoteResultsFilter>) args.getSerializable("quoteResultsTransmission");
        mUsLocation = (String)args.getSerializable("usLocation");
        // The list read from the extras is replaced at once: when the SIPP filter is "All Sipps"
        // the list held by GetQuoteFragment is used, otherwise the one held by
        // SavedQuotesFragment.
        mQuoteResults = (ArrayList<ItemQuoteResults>) args.getSerializable("quoteResults");
        if (WebServiceHelper.mSippFilter.equals("All Sipps"))
            mQuoteResults = GetQuoteFragment.mQuoteResults;
        else
            mQuoteResults = SavedQuotesFragment.mQuoteResults;

        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {
        getActivity().setTitle(R.string.results_filter_title);
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        View v = inflater.inflate(R.layout.fragment_results_filter,
                parent,
                false);

        LinearLayout hireTypePanel = v.findViewById(R.id.results_filter_hire_type_panel);
        // The hire type filter is shown only when the location flag is not "0"; GONE also removes
        // the panel's space from the layout.
        if (mUsLocation.equals("0"))
            hireTypePanel.setVisibility(View.GONE);
        else
            hireTypePanel.setVisibility(View.VISIBLE);

        mCarTypeSpinner = v.findViewById(R.id.results_filter_car_type);
        mHireTypeSpinner = v.findViewById(R.id.results_filter_hire_type);
        mSuppliersSpinner = v.findViewById(R.id.results_filter_suppliers);
        mPassengersSpinner = v.findViewById(R.id.results_filter_passengers);
        mDoorsSpinner = v.findViewById(R.id.results_filter_doors);
        mTransmissionSpinner = v.findViewById(R.id.results_filter_transmission);

        // Each array has one slot more than its list so that position 0 holds the catch-all label;
        // with three car types the array has four entries, "All car types" then the three
        // descriptions at positions 1 to 3.
        String[] arr_car_type = new String[mQuoteResultsCarTypes.size()+1];
        String[] arr_suppliers = new String[mQuoteResultsSuppliers.size()+1];
        String[] arr_passengers = new String[mQuoteResultsPassengers.size()+1];
        String[] arr_doors = new String[mQuoteResultsDoors.size()+1];
        String[] arr_transmission = new String[mQuoteResultsTransmission.size()+1];

        arr_car_type[0]="All car types";
        arr_suppliers[0]="All suppliers";
        arr_passengers[0]="Any number of passengers";
        arr_doors[0]="Any number of doors";
        arr_transmission[0]="Any transmission";

        for (int i=0;i<mQuoteResultsCarTypes.size();i++)
            arr_car_type[i+1] = mQuoteResultsCarTypes.get(i).getDescription();
        for (int i=0;i<mQuoteResultsSuppliers.size();i++)
            arr_suppliers[i+1] = mQuoteResultsSuppliers.get(i).getDescription();
        for (int i=0;i<mQuoteResultsPassengers.size();i++)
            arr_passengers[i+1] = mQuoteResultsPassengers.get(i).getDescription();
        for (int i=0;i<mQuoteResultsDoors.size();i++)
            arr_doors[i+1] = mQuoteResultsDoors.get(i).getDescription();
        for (int i=0;i<mQuoteResultsTransmission.size();i++)
            arr_transmission[i+1] = mQuoteResultsTransmission.get(i).getDescription();

        ArrayAdapter<String> adapterCarType = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, arr_car_type);
        adapterCarType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mCarTypeSpinner.setAdapter(adapterCarType);

        // Hire types come from a string array resource rather than the extras, so their entries
        // are fixed by the app's resources.
        String[] arr_hire_types = getResources().getStringArray(R.array.results_filter_hire_type_array);
        ArrayAdapter<String> adapterHireTypes = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, arr_hire_types);
        adapterHireTypes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mHireTypeSpinner.setAdapter(adapterHireTypes);

        ArrayAdapter<String> adapterSuppliers = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, arr_suppliers);
        adapterSuppliers.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSuppliersSpinner.setAdapter(adapterSuppliers);

        ArrayAdapter<String> adapterPassengers = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, arr_passengers);
        adapterPassengers.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mPassengersSpinner.setAdapter(adapterPassengers);

        ArrayAdapter<String> adapterDoors = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, arr_doors);
        adapterDoors.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mDoorsSpinner.setAdapter(adapterDoors);

        ArrayAdapter<String> adapterTransmissionTypes = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, arr_transmission);
        adapterTransmissionTypes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mTransmissionSpinner.setAdapter(adapterTransmissionTypes);

        Button mResetAllFiltersButton = v.findViewById(R.id.results_filter_reset_button);
        mResetAllFiltersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetAllFilters();
            }
        });

        Button mDoneButton = v.findViewById(R.id.results_filter_done_button);
        mDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doneButtonClicked();
            }
        });

        // Earlier choices are restored only when the stored filter is non-empty. getIndex matches
        // text ignoring case and falls back to position 0, so a stored value no longer offered, or
        // a null one, shows the catch-all entry. This has to run after every adapter is set, since
        // setSelection needs the entries in place.
        if (!"".equals(WebServiceHelper.mCarTypeFilter)) {
            mCarTypeSpinner.setSelection(getIndex(mCarTypeSpinner, WebServiceHelper.mCarTypeFilter));
        }
        if (!"".equals(WebServiceHelper.mHireTypeFilter)) {
            mHireTypeSpinner.setSelection(getIndex(mHireTypeSpinner, WebServiceHelper.mHireTypeFilter));
        }
        if (!"".equals(WebServiceHelper.mSupplierFilter)) {
            mSuppliersSpinner.setSelection(getIndex(mSuppliersSpinner, WebServiceHelper.mSupplierFilter));
        }
        if (!"".equals(WebServiceHelper.mPassengersFilter)) {
            mPassengersSpinner.setSelection(getIndex(mPassengersSpinner, WebServiceHelper.mPassengersFilter));
        }
        if (!"".equals(WebServiceHelper.mDoorsFilter)) {
            mDoorsSpinner.setSelection(getIndex(mDoorsSpinner, WebServiceHelper.mDoorsFilter));
        }

        if (!"".equals(WebServiceHelper.mTransmissionFilter)) {
            mTransmissionSpinner.setSelection(getIndex(mTransmissionSpinner, WebServiceHelper.mTransmissionFilter));
        }

        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow behaves like Back, so the activity closes without setFilters being
                // called and earlier filters stay as they were.
                getActivity().onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Finds each catch-all by its label text, which must match the labels set in onCreateView and
     * the hire type array; a label that is not found still lands on position 0. The SIPP filter is
     * reset as well, although no spinner shows it.
     */
    public void resetAllFilters() {
        mCarTypeSpinner.setSelection(getIndex(mCarTypeSpinner, "All car types"));
        mHireTypeSpinner.setSelection(getIndex(mHireTypeSpinner, "All hire types"));
        mSuppliersSpinner.setSelection(getIndex(mSuppliersSpinner, "All suppliers"));
        mPassengersSpinner.setSelection(getIndex(mPassengersSpinner, "Any number of passengers"));
        mDoorsSpinner.setSelection(getIndex(mDoorsSpinner, "Any number of doors"));
        mTransmissionSpinner.setSelection(getIndex(mTransmissionSpinner, "Any transmission"));
        WebServiceHelper.mSippFilter = "All Sipps";
    }

    public void doneButtonClicked(){
        // A null SIPP filter becomes "All Sipps" so that setFilters always receives a value.
        if (WebServiceHelper.mSippFilter==null)
            WebServiceHelper.mSippFilter = "All Sipps";
        // Passes the displayed text of each selection, catch-all labels included, so the receiver
        // gets strings rather than positions.
        QuoteResultsFragment.setFilters(mCarTypeSpinner.getSelectedItem().toString(),
                mHireTypeSpinner.getSelectedItem().toString(),
                mSuppliersSpinner.getSelectedItem().toString(),
                mPassengersSpinner.getSelectedItem().toString(),
                mDoorsSpinner.getSelectedItem().toString(),
                mTransmissionSpinner.getSelectedItem().toString(),
                WebServiceHelper.mSippFilter);
        // Finishing the activity returns to the screen that started it.
        getActivity().finish();
    }

    /**
     * A linear scan that returns the first position whose text equals myString, ignoring case.
     * With no match it returns 0, which is the catch-all position in the five list-built spinners.
     */
    private int getIndex(Spinner spinner, String myString){
        int index = 0;

        for (int i=0;i<spinner.getCount();i++){
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(myString)){
                index = i;
                break;
            }
        }
        return index;
    }
}
