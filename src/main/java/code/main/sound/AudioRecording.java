/*
 * Runs at most one background thread that reads 16-bit mono microphone samples at 44100 Hz and
 * passes the peak amplitude of each read to SoundSecondsActivity.setBar. The loop re-reads the
 * "bySoundEnabled" preference before every read, so clearing that preference is the only way to
 * stop it, after which the recorder is stopped and released.
 */
package code.main.sound;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class AudioRecording {
	private static final int RATE = 44100;

	private static Thread thread;

	public static synchronized void startAnalyzingAudio(Context context) {
		// A call made while the loop is still alive returns at once, so two recorders never run
		// together through this method.
		if (thread != null && thread.isAlive()) {
			return;
		}
		final SharedPreferences settings = context.getApplicationContext()
				.getSharedPreferences("prefsfs", Context.MODE_PRIVATE);
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				int size = AudioRecord.getMinBufferSize(RATE,
						AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
				AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE,
						AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
				short[] buffer = new short[size];
				record.startRecording();
				while (settings.getBoolean("bySoundEnabled", false)) {
					int read = record.read(buffer, 0, buffer.length);
					int level = 0;
					for (int i = 0; i < read; i++) {
						// Samples widen to int before Math.abs, so the level ranges from 0 to
						// 32768; a read holding -5000 gives 5000.
						level = Math.max(level, Math.abs(buffer[i]));
					}
					SoundSecondsActivity.setBar(level);
				}
				record.stop();
				record.release();
			}
		});
		thread.start();
	}
}
