/*
 * Starts the main menu and checks its eight rows, its account buttons and its version text, then
 * taps each row in turn. Rows marked null in the table need a logged-on user and must show the
 * need-to-log-on alert. Every other row must open the screen listed for it. Finally, the FAQ row
 * is tapped again while the screen turns.
 */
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
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainMenuTest extends AppTestBase {

	@Test
	public void startShowsTheMenuAndEachRowOpensItsScreen() {
		ActivityController<MainMenuActivity> screen = Robolectric.buildActivity(MainMenuActivity.class).setup();
		MainMenuActivity menu = screen.get();
		ListView list = menu.findViewById(android.R.id.list);
		assertEquals(8, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.create_account_button).getVisibility());
		assertEquals(menu.getString(R.string.logon_button_text), ((TextView) menu.findViewById(R.id.logon_button)).getText().toString());
		assertTrue(((TextView) menu.findViewById(R.id.version_text)).getText().toString().contains("7.1.3"));

		// The index is the menu row. null marks a row that requires logging on.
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
		// Turned while the FAQ categories are fetched.
		MainMenuActivity turned = rotateDuringCall(screen, () -> clickRow(menu, 3));
		next(turned, FAQCategoriesActivity.class);
	}
}
