/*
 * Supplies an EmailQuoteFragment for SingleFragmentActivity to show as this screen's content.
 */
package com.cytatro.android.uscarhire;

import androidx.fragment.app.Fragment;

public class EmailQuoteActivity extends SingleFragmentActivity{
	
	@Override
	protected Fragment createFragment(){
		return new EmailQuoteFragment();
	}
}
