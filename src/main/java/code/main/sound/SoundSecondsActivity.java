/*
 * Lets the user set, enable or disable a sound-triggered setting kept in the "prefsfs"
 * preferences, and shows a progress bar that outside code can update. onCreate applies the saved
 * theme and fills the field with the stored "bySound" number, default 5. enable saves that number
 * with "bySoundEnabled" true, notifies MainActivity and starts AudioRecording analysis, while
 * disable saves the flag as false. The static context, set in onCreate and cleared in onDestroy,
 * lets the static setBar reach this screen from any thread, but only while it exists.
 */
package code.main.sound;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ProgressBar;

public class SoundSecondsActivity extends Activity {
	private boolean actualThemeIsWhite;
	
	private EditText editText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SharedPreferences settings = getSharedPreferences(
				"prefsfs", Context.MODE_PRIVATE);
		// Theme indexes 0 to 5 each pick one style, and odd indexes are the light ones; any other
		// value leaves the default theme and the flag false.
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

		// setTheme runs before super.onCreate and setContentView so the inflated views use the
		// chosen style.
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before content is added, so this must
		// stay above setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.soundseconds);
		context = this;
		setTitle("");
		editText = (EditText)findViewById(R.id.editText1);
		editText.setText(""+settings.getInt("bySound", 5));
	}

	public void disable(View view){
		Log.i("sound","disable click");
		SharedPreferences settings = getSharedPreferences("prefsfs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("bySoundEnabled", false);
		editor.commit();
		MainActivity.notifyDataSetChanged();
		finish();
	}
	public void enable(View view){
		Log.i("sound","enable click");
		SharedPreferences settings = getSharedPreferences("prefsfs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Input that is empty or not an int, such as "abc", returns here, so nothing is committed
		// and the screen stays open.
		try {
			editor.putInt("bySound", Integer.parseInt(editText.getText().toString()));
		} catch (NumberFormatException e) {
			return;
		}
		editor.putBoolean("bySoundEnabled", true);
		// commit writes synchronously, so both values are stored before the list is notified and
		// analysis starts.
		editor.commit();
		MainActivity.notifyDataSetChanged();
		AudioRecording.startAnalyzingAudio(this);
		finish();
	}
	
	private static Context context;

	public static void setBar(final Integer progress){
		if(context != null){
			((Activity)context ).runOnUiThread(new Runnable() {
			     @Override
			     public void run() {
			    	 // Scales 0..10000 down to 0..100, e.g. 2500 gives 2500*100/10000 = 25;
			    	 // integer division turns 0..99 into 0, which is skipped so the bar keeps its
			    	 // last value.
			    	 Integer percent = (int) map(progress,0,10000,0,100);
			    	 if(percent != 0){
			    		 ProgressBar pb=(ProgressBar)((Activity)context ).findViewById(R.id.progressBar1);
			    		 pb.setProgress(percent);
			    	 }
			      }
			});
		}
	}

	// Linearly rescales x from [in_min, in_max] to [out_min, out_max]
	private static long map(final long x, final long in_min,
			final long in_max, final long out_min, final long out_max) {
		return (x - in_min) * (out_max - out_min) / (in_max - in_min) + out_min;
	}
	
	@Override
	protected void onDestroy() {
		// With context null, setBar does nothing instead of touching a destroyed activity.
		context = null;
		super.onDestroy();
	}
}
