/*
 * Started service that stores its own context in a static field when created, so static code can
 * reach a context through getServiceContext. It also reads and writes the "updated" purchase-state
 * string in the "prefsfs" preferences, which defaults to "0".
 */
package code.main.sound;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

public class ServiceClass extends Service {
	private static Context serviceContext;

	@Override
	public void onCreate() {
		super.onCreate();
		serviceContext = this;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started.
		return null;
	}

	public static Context getServiceContext() {
		return serviceContext;
	}

	public static String getUpdated(Context context) {
		return context.getSharedPreferences("prefsfs", Context.MODE_PRIVATE).getString("updated", "0");
	}

	public static void setUpdated(String updated, Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences("prefsfs", Context.MODE_PRIVATE).edit();
		editor.putString("updated", updated);
		editor.commit();
	}
}
