package com.cytatro.android.uscarhire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class MainMenuTest extends AppTestBase {

	@Test
	public void startShowsTheMenuAndEachRowOpensItsScreen() {
		MainMenuActivity menu = start(MainMenuActivity.class);
		ListView list = menu.findViewById(android.R.id.list);
		assertEquals(8, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.create_account_button).getVisibility());
		assertEquals(menu.getString(R.string.logon_button_text), ((TextView) menu.findViewById(R.id.logon_button)).getText().toString());
		assertTrue(((TextView) menu.findViewById(R.id.version_text)).getText().toString().contains("7.1.3"));

		List<Class<? extends Activity>> screens = Arrays.asList(GetQuoteActivity.class, null, null, FAQCategoriesActivity.class, ReviewsActivity.class,
				LocationsActivity.class, AboutUsActivity.class, ContactUsActivity.class);
		for (int row = 0; row < screens.size(); row++) {
			clickRow(menu, row);
			if (screens.get(row) == null) {
				assertEquals(menu.getString(R.string.need_to_log_on), alert());
			} else {
				next(menu, screens.get(row));
			}
		}
	}
}
