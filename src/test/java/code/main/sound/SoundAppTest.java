/*
 * Robolectric tests that drive the app through its main list. start launches MainActivity and
 * creates the service it started, and open clicks a row and builds the screen whose intent that
 * click recorded. The tests cover the row texts, theme persistence, the version notes screen, a
 * sound analysis fed by a fake audio source, and store purchase states set through
 * IabHelper.setPaid. The @After step clears "bySoundEnabled" so a leftover analysis loop ends.
 */
package code.main.sound;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashSet;
import java.util.Set;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;

import code.main.util.IabHelper;

@RunWith(RobolectricTestRunner.class)
public class SoundAppTest {
	private MainActivity main;

	/** Launches the app as its launcher does, and runs the service it starts. */
	private MainActivity start() {
		main = Robolectric.setupActivity(MainActivity.class);
		// Checks that onCreate started ServiceClass before creating it, so getServiceContext is
		// set for later static calls.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(ServiceClass.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(ServiceClass.class, service).create();
		return main;
	}

	/** Clicks a main screen row and opens the screen it asks for. */
	private <T extends Activity> T open(int row, Class<T> screen) {
		// The click passes a null view and uses the row as both position and id. The shadow only
		// records the started intent, so the screen is built from it here.
		main.getListView().performItemClick(null, row, row);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private String row(int position) {
		return (String) main.getListAdapter().getItem(position);
	}

	private SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("prefsfs", Context.MODE_PRIVATE);
	}

	@Test
	public void startShowsRowsToEveryScreenInTheDefaultTheme() {
		start();
		assertEquals(4, main.getListAdapter().getCount());
		// Preferences start empty, so the row shows the default 5 seconds and disabled.
		assertEquals("By sound: 5 s, disabled", row(0));
		assertEquals(main.getString(R.string.theme), row(1));
		// The default theme index 4 maps to material_dark.
		assertEquals(R.style.material_dark, (int) shadowOf(main).callGetThemeResId());
		assertEquals(View.VISIBLE, main.findViewById(R.id.adView).getVisibility());
		open(0, SoundSecondsActivity.class);
		open(2, StoreActivity.class);
		open(3, VersionNotesActivity.class);
	}

	@Test
	public void pickedThemeIsSavedAndUsedByTheNextScreen() {
		start().getListView().performItemClick(null, 1, 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Picking index 5 saves 5, and the test expects the next screen opened to use
		// material_light.
		dialog.getListView().performItemClick(null, 5, 5);
		assertEquals(5, prefs().getInt("theme", -1));
		VersionNotesActivity notes = open(3, VersionNotesActivity.class);
		assertEquals(R.style.material_light, (int) shadowOf(notes).callGetThemeResId());
	}

	@Test
	public void versionNotesShowTitleAndNotes() {
		VersionNotesActivity notes = Robolectric.setupActivity(VersionNotesActivity.class);
		assertEquals(notes.getString(R.string.menuVer), notes.getTitle().toString());
		ViewGroup content = notes.findViewById(android.R.id.content);
		assertEquals(notes.getString(R.string.notes), ((TextView) content.getChildAt(0)).getText().toString());
	}

	/** Ends a sound analysis that a failed test left running. */
	@After
	public void stopAnalysis() {
		prefs().edit().putBoolean("bySoundEnabled", false).commit();
	}

	@Test
	public void bySoundEnableFeedsTheBarAndDisableStopsIt() throws Exception {
		final Set<Thread> readers = new HashSet<Thread>();
		// Fake input records each calling thread, puts -5000 in the first sample and sleeps 5 ms
		// so the loop does not spin. It then reports the whole buffer as read.
		ShadowAudioRecord.AudioRecordSource source = new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
				synchronized (readers) {
					readers.add(Thread.currentThread());
				}
				buffer[offset] = -5000;
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
				}
				return size;
			}
		};
		// Every AudioRecord created from here on gets this same source.
		ShadowAudioRecord.setSourceProvider(record -> source);
		start();
		SoundSecondsActivity screen = open(0, SoundSecondsActivity.class);
		EditText seconds = screen.findViewById(R.id.editText1);
		assertEquals("5", seconds.getText().toString());
		// With an empty field, enable keeps the screen open and the row unchanged.
		seconds.setText("");
		screen.enable(null);
		assertFalse(screen.isFinishing());
		assertEquals("By sound: 5 s, disabled", row(0));
		seconds.setText("7");
		screen.enable(null);
		// The guard in startAnalyzingAudio makes this call start nothing if a loop is already
		// running. The single-reader check below relies on that.
		AudioRecording.startAnalyzingAudio(main);
		assertEquals(7, prefs().getInt("bySound", 0));
		assertEquals("By sound: 7 s, enabled", row(0));
		assertTrue(screen.isFinishing());

		ProgressBar bar = open(0, SoundSecondsActivity.class).findViewById(R.id.progressBar1);
		// Polls up to 500 times, 10 ms apart, idling the main looper so posted bar updates run.
		for (int i = 0; i < 500 && bar.getProgress() == 0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// A peak of 5000 is expected to show as 50, and in the test below 3000 shows as 30.
		assertEquals(50, bar.getProgress());

		screen.disable(null);
		assertEquals("By sound: 7 s, disabled", row(0));
		// Exactly one thread read audio, so only one loop ran.
		assertEquals(1, readers.size());
		Thread reader = readers.iterator().next();
		// Disabling clears the preference, and the loop should exit after its current read and end
		// within 5 seconds.
		reader.join(5000);
		assertFalse(reader.isAlive());
	}

	@Test
	public void zeroLevelLeavesTheBar() {
		SoundSecondsActivity screen = Robolectric.setupActivity(SoundSecondsActivity.class);
		// A zero level is expected to leave the earlier value of 3000, shown as 30.
		SoundSecondsActivity.setBar(3000);
		SoundSecondsActivity.setBar(0);
		assertEquals(30, ((ProgressBar) screen.findViewById(R.id.progressBar1)).getProgress());
	}

	private boolean checked(StoreActivity store, int position) {
		View row = store.getListView().getAdapter().getView(position, null, store.getListView());
		return ((CheckBox) row.findViewById(R.id.ttcBox)).isChecked();
	}

	private void buy(StoreActivity store, int position) {
		store.getListView().performItemClick(null, position, position);
	}

	@Test
	public void storeBuysOnlyPaidItems() {
		// With nothing owned, buying row 1 below keeps the state at "0".
		IabHelper.setPaid();
		start();
		StoreActivity store = open(2, StoreActivity.class);
		assertFalse(checked(store, 0) || checked(store, 1) || checked(store, 2));

		buy(store, 1);
		assertEquals("0", ServiceClass.getUpdated(main));
		assertFalse(checked(store, 1));

		// Once item_2 is owned, buying row 1 is expected to set "2", check that row and hide the
		// main screen's ads.
		IabHelper.setPaid("item_2");
		buy(store, 1);
		assertEquals("2", ServiceClass.getUpdated(main));
		assertTrue(checked(store, 1));
		assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());

		IabHelper.setPaid("item_1");
		buy(store, 0);
		// Buying row 0 with item_1 owned shows a notice. Its neutral button, followed by idling
		// the looper, is expected to set "3" and check rows 0 and 2.
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.testvideo), shadowOf(notice).getMessage().toString());
		notice.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("3", ServiceClass.getUpdated(main));
		assertTrue(checked(store, 0) && checked(store, 2));
	}

	@Test
	public void ownedItemsSetThePurchaseState() {
		// The service is created first so the static store calls can reach a context through
		// getServiceContext.
		Robolectric.buildService(ServiceClass.class).create();
		IabHelper.setPaid("item_1", "item_2");
		StoreActivity.configureShopObject();
		// Owning both items gives "3", and owning none resets the state to "0".
		assertEquals("3", ServiceClass.getUpdated(ServiceClass.getServiceContext()));
		IabHelper.setPaid();
		StoreActivity.checkUserItemsInServer();
		assertEquals("0", ServiceClass.getUpdated(ServiceClass.getServiceContext()));
	}
}
