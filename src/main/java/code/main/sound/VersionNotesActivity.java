/*
 * Shows the version notes layout in the theme saved in "prefsfs", with the menuVer string as its
 * title.
 */
package code.main.sound;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

public class VersionNotesActivity extends Activity {
	private boolean actualThemeIsWhite;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SharedPreferences settings = getSharedPreferences(
				"prefsfs", Context.MODE_PRIVATE);
		Integer theme = settings.getInt("theme", MainActivity.getDefaultTheme());
		actualThemeIsWhite = false;
		if (theme == 0) {
			setTheme(R.style.dark_basic);
		} else if (theme == 1) {
			setTheme(R.style.light_basic);
			actualThemeIsWhite = true;
		} else if (theme == 2) {
			setTheme(R.style.holo_dark);
		} else if (theme == 3) {
			setTheme(R.style.holo_light);
			actualThemeIsWhite = true;
		} else if (theme == 4) {
			setTheme(R.style.material_dark);
		} else if (theme == 5) {
			setTheme(R.style.material_light);
			actualThemeIsWhite = true;
		}

		super.onCreate(savedInstanceState);
		// The action bar icon is replaced by a transparent drawable; on API levels without
		// getActionBar a NoSuchMethodError is thrown, and a missing bar throws an exception, and
		// both are swallowed so the notes still open.
		try {
			getActionBar().setIcon(
					new ColorDrawable(getResources().getColor(
							android.R.color.transparent)));
		} catch (NoSuchMethodError e) {
		} catch (Exception e) {
		}

		setContentView(R.layout.versionnotes);

		setTitle(R.string.menuVer);
	}
}
