/*
 * Gives SingleFragmentActivity its fragment: each createFragment call returns a new
 * SupplierDetailsFragment, with no arguments passed.
 */
package com.cytatro.android.uscarhire;

import androidx.fragment.app.Fragment;

public class SupplierDetailsActivity extends SingleFragmentActivity 
{	
	@Override
	protected Fragment createFragment() 
	{
		return new SupplierDetailsFragment();
	}
}
