/*
 * Main list screen that applies the saved theme, shows four rows leading to the sound, theme,
 * store and version-notes screens, and starts ServiceClass. The ad view is hidden when the stored
 * "updated" state is "2" or "3". A static reference to the live instance lets other classes call
 * notifyDataSetChanged and removeAds. Those calls do nothing while no instance is registered.
 */
package code.main.sound;

import java.util.ArrayList;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class MainActivity extends ListActivity {
	private static MainActivity activity;

	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SharedPreferences settings = getSharedPreferences(
				"prefsfs", Context.MODE_PRIVATE);
		// Indexes 0 to 5 pick a style, and any other value keeps the manifest theme. setTheme runs
		// before super.onCreate and setContentView so the layout inflates with the chosen style.
		Integer theme = settings.getInt("theme", MainActivity.getDefaultTheme());
		if (theme == 0) {
			setTheme(R.style.dark_basic);
		} else if (theme == 1) {
			setTheme(R.style.light_basic);
		} else if (theme == 2) {
			setTheme(R.style.holo_dark);
		} else if (theme == 3) {
			setTheme(R.style.holo_light);
		} else if (theme == 4) {
			setTheme(R.style.material_dark);
		} else if (theme == 5) {
			setTheme(R.style.material_light);
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// Registered before notifyDataSetChanged, which does nothing while activity is null.
		activity = this;
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, new ArrayList<String>());
		setListAdapter(adapter);
		MainActivity.notifyDataSetChanged();

		String updated = ServiceClass.getUpdated(this);
		if (updated.equals("2") || updated.equals("3")) {
			findViewById(R.id.adView).setVisibility(View.GONE);
		}
		startService(new Intent(this, ServiceClass.class));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		if (position == 0) {
			startActivity(new Intent(this, SoundSecondsActivity.class));
		} else if (position == 1) {
			final SharedPreferences settings = getSharedPreferences("prefsfs", Context.MODE_PRIVATE);
			// The dialog opens with the saved index checked. Picking an entry stores that index
			// and calls recreate(), so onCreate runs again and applies the new style.
			new AlertDialog.Builder(this)
					.setTitle(R.string.theme)
					.setSingleChoiceItems(R.array.themes,
							settings.getInt("theme", getDefaultTheme()),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									SharedPreferences.Editor editor = settings.edit();
									editor.putInt("theme", which);
									// commit writes synchronously, so the recreated activity reads
									// the new index.
									editor.commit();
									dialog.dismiss();
									recreate();
								}
							}).show();
		} else if (position == 2) {
			startActivity(new Intent(this, StoreActivity.class));
		} else if (position == 3) {
			startActivity(new Intent(this, VersionNotesActivity.class));
		}
	}

	public static int getDefaultTheme() {
		return 4;
	}

	/**
	 * Rebuilds the rows in the order onListItemClick expects: sound, theme, store, version notes.
	 * The first row formats the saved seconds (default 5) and the enabled state, for example "By
	 * sound: 5 s, disabled".
	 */
	public static void notifyDataSetChanged() {
		if (activity != null) {
			SharedPreferences settings = activity.getSharedPreferences("prefsfs", Context.MODE_PRIVATE);
			activity.adapter.clear();
			activity.adapter.add(activity.getString(R.string.bySound,
					settings.getInt("bySound", 5),
					activity.getString(settings.getBoolean("bySoundEnabled", false)
							? R.string.enabled : R.string.disabled)));
			activity.adapter.add(activity.getString(R.string.theme));
			activity.adapter.add(activity.getString(R.string.store));
			activity.adapter.add(activity.getString(R.string.menuVer));
		}
	}

	public static void removeAds() {
		final MainActivity main = activity;
		if (main != null) {
			// Posted through runOnUiThread so this can be called from a thread other than the UI
			// thread.
			main.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					main.findViewById(R.id.adView).setVisibility(View.GONE);
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		// Cleared only when this is still the registered instance, so a newer instance that
		// registered itself first stays registered.
		if (activity == this) {
			activity = null;
		}
		super.onDestroy();
	}
}
