package com.cytatro.android.uscarhire;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command: opens the launcher screen with the back-end
 * stand-in running, saves what it shows to target/screen.png and prints the
 * main menu's rows.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().visible().get();
		View root = menu.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ListView rows = menu.findViewById(android.R.id.list);
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			System.out.println(((ItemMainMenu) rows.getAdapter().getItem(i)).getMenuText());
		}
		System.out.println("Screen saved to target/screen.png");
	}
}
