/*
 * Supplies an FAQCategoriesFragment for SingleFragmentActivity to show as this screen's content.
 */
package com.cytatro.android.uscarhire;

import androidx.fragment.app.Fragment;

public class FAQCategoriesActivity extends SingleFragmentActivity{
	
	@Override
	protected Fragment createFragment(){
		return new FAQCategoriesFragment();
	}
}
