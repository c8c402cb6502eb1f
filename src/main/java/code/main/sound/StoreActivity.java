/*
 * Sells three in-app items and tracks what the user owns as a level string stored through
 * ServiceClass: "1" for item_1, "2" for item_2, "3" for everything, "0" for nothing. A static
 * IabHelper is built by configureShopObject, and once setup succeeds checkUserItemsInServer
 * rebuilds the level from the owned inventory. Tapping a row launches the purchase flow for its
 * SKU; the result comes back through onActivityResult to the helper, which calls
 * mPurchaseFinishedListener to merge the new SKU into the level and refresh the list. getView
 * reads the level to tick each row's checkbox, and onDestroy disposes the helper so the next
 * onCreate builds a new one.
 */
package code.main.sound;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import code.main.util.IabHelper;
import code.main.util.IabResult;
import code.main.util.Inventory;
import code.main.util.Purchase;

public class StoreActivity extends ListActivity {
	private boolean actualThemeIsWhite;
	static IabHelper mHelper;
	static Inventory inventory;
	
	Activity activity;

	private Context context;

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
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		setContentView(R.layout.noadslist);

		// The helper is static and shared, so it is built only when none exists, e.g. the first
		// time or after onDestroy cleared it.
		if (StoreActivity.mHelper == null) {
			StoreActivity.configureShopObject();
		}

		adapter = new CheckboxListAdapter(getLayoutInflater());
		getListView().setAdapter(adapter);
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (StoreActivity.mHelper != null) {
					// Clear any pending async operation before starting a new purchase
					StoreActivity.mHelper.flagEndAsync();
				}
				// Row 0 maps to item_1, row 1 to item_2 and row 2 to item_3, with request codes
				// 10001 to 10003.
				if (position == 0) {
					AlertDialog alertDialog = new AlertDialog.Builder(context)
							.create();
					alertDialog.setTitle("");
					alertDialog.setMessage(getResources().getString(
							R.string.testvideo));
					alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL,
							"OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									// The purchase starts only when OK is tapped; closing the
									// dialog another way launches nothing.
									StoreActivity.mHelper
											.launchPurchaseFlow(
													activity,
													"item_1",
													10001,
													mPurchaseFinishedListener,
													"");
								}
							});
					alertDialog.show();
				} else if (position == 1) {
					// item_2 skips the dialog and goes straight to the purchase flow.
					StoreActivity.mHelper.launchPurchaseFlow(activity,
							"item_2", 10002, mPurchaseFinishedListener,
							"");
				} else if (position == 2) {

					AlertDialog alertDialog = new AlertDialog.Builder(context)
							.create();
					alertDialog.setTitle("");
					alertDialog.setMessage(getResources().getString(
							R.string.testvideo));
					alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL,
							"OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									StoreActivity.mHelper
											.launchPurchaseFlow(
													activity,
													"item_3",
													10003,
													mPurchaseFinishedListener,
													"");
								}
							});
					alertDialog.show();
				}
			}
		});

		// activity is only read when a row is clicked, after onCreate has finished, so assigning
		// it last is enough.
		activity = this;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.w("sound", "onActivityResult(" + requestCode
				+ "," + resultCode + "," + data);
		// The helper returns true when it consumed the result as a purchase response; anything
		// else falls through to the default handling.
		if (!StoreActivity.mHelper.handleActivityResult(requestCode, resultCode,
				data)) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Log.w("sound", "onActivityResult handled by IABUtil.");
		}
	}

	private CheckboxListAdapter adapter;

	public class CheckboxListAdapter extends BaseAdapter implements
			DialogInterface.OnClickListener {
		private LayoutInflater inflator;

		public CheckboxListAdapter(LayoutInflater inflator) {
			super();
			this.inflator = inflator;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// The level is read again on every call, and a fresh row is inflated each time instead
			// of reusing convertView, so each refresh shows the latest purchases.
			String updated = ServiceClass.getUpdated(ServiceClass.getServiceContext());

			boolean upd = false;
			Log.i("SOUND", "StoreActivity.getView updated-> " + updated);

			if (position == 0) {
				convertView = inflator.inflate(R.layout.ttcitem, null);
				((TextView) convertView.findViewById(R.id.ttcTitulo))
						.setText(R.string.item1title);
				((TextView) convertView.findViewById(R.id.ttcDescripcion))
						.setText(R.string.item1description);
				CheckBox chB = (CheckBox) convertView.findViewById(R.id.ttcBox);
				// For example, level "2" leaves row 0 unchecked, checks row 1 and leaves row 2
				// unchecked, since row 2 needs "3".
				upd = updated.equals("3") || updated.equals("1");
				chB.setChecked(upd);
			} else if (position == 1) {
				convertView = inflator.inflate(R.layout.ttcitem, null);
				((TextView) convertView.findViewById(R.id.ttcTitulo))
						.setText(R.string.item2title);
				((TextView) convertView.findViewById(R.id.ttcDescripcion))
						.setText(R.string.item2description);
				CheckBox chB = (CheckBox) convertView.findViewById(R.id.ttcBox);
				upd = updated.equals("3") || updated.equals("2");
				chB.setChecked(upd);
			} else if (position == 2) {
				convertView = inflator.inflate(R.layout.ttcitem, null);
				((TextView) convertView.findViewById(R.id.ttcTitulo))
						.setText(R.string.item3title);
				((TextView) convertView.findViewById(R.id.ttcDescripcion))
						.setText(R.string.item3description);
				CheckBox chB = (CheckBox) convertView.findViewById(R.id.ttcBox);
				upd = updated.equals("3");
				chB.setChecked(upd);
			}

			return convertView;
		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public Object getItem(int location) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}

	/**
	 * Runs after the helper has handled the purchase activity's result.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.e("SOUND", "onIabPurchaseFinished()");
			Log.e("SOUND", "onIabPurchaseFinished()");
			Log.e("SOUND", "onIabPurchaseFinished()");
			Log.e("SOUND", "onIabPurchaseFinished()");
			Log.e("SOUND", "onIabPurchaseFinished()");

			if (result.isFailure()) {
				Log.e("SOUND", "Error purchasing: " + result);
			} else {
				// A new item_1 combines with an existing "2" into "3"; in any other case the level
				// becomes "1".
				if (purchase.getSku().equals("item_1")) {
					if (ServiceClass.getUpdated(ServiceClass.getServiceContext()).equals("2")) {
						ServiceClass.setUpdated("3", ServiceClass.getServiceContext());
					} else {
						ServiceClass.setUpdated("1", ServiceClass.getServiceContext());
					}

					Log.i("SOUND", "item_1 purchase OK");
				} else if (purchase.getSku().equals("item_2")) {
					// Mirrors the item_1 case: a new item_2 combines with an existing "1" into
					// "3", otherwise the level becomes "2".
					if (ServiceClass.getUpdated(ServiceClass.getServiceContext()).equals("1")) {
						ServiceClass.setUpdated("3", ServiceClass.getServiceContext());
					} else {
						ServiceClass.setUpdated("2", ServiceClass.getServiceContext());
					}
					MainActivity.removeAds();
					Log.i("SOUND", "item_1 purchase OK");
				} else if (purchase.getSku().equals("item_3")) {
					// item_3 covers everything, so it sets "3" whatever the level was.
					ServiceClass.setUpdated("3", ServiceClass.getServiceContext());

					Log.i("SOUND", "item_1 purchase OK");
					MainActivity.removeAds();
				}

				// The refresh is posted to the UI thread because list views may only be updated
				// there.
				if (context != null) {
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							adapter.notifyDataSetChanged();
						}
					});
				} else {
					Log.e("SOUND",
							"adapter.notifyDataSetChanged() don t called in onIabPurchaseFinished because context == null");
				}
			}
		}
	};

	public static void consumeAllItems() {
		IabHelper.OnConsumeFinishedListener onCFL = new IabHelper.OnConsumeFinishedListener() {
			@Override
			public void onConsumeFinished(Purchase purchase, IabResult result) {
				if (result.isSuccess()) {
				}
			}
		};
	}

	public static void checkUserItemsInServer() {

		Log.e("SOUND", "checkUserItemsInServer() called");
		IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {

			@Override
			public void onQueryInventoryFinished(IabResult result,
					Inventory inventory) {
				// The inventory is stored before the result is checked, so it is kept even when
				// the query failed.
				StoreActivity.inventory = inventory;
				consumeAllItems();

				if (result.isFailure()) {
					Log.e("SOUND",
							"onQueryInventoryFinished->isFailure()");
				} else {
					Boolean item_1 = inventory.hasPurchase("item_1");
					Boolean item_2 = inventory.hasPurchase("item_2");
					Boolean item_3 = inventory.hasPurchase("item_3");
					Log.w("SOUND",
							"onQueryInventoryFinished->responseOk() " + item_1
									+ " " + item_2 + " " + item_3);

					// Checked in priority order: owning item_3, or both item_1 and item_2, gives
					// "3"; e.g. owning only item_2 gives "2" and removes ads, and owning nothing
					// writes "0".
					if (item_3 || (item_1 && item_2)) {
						ServiceClass.setUpdated("3", ServiceClass.getServiceContext()); // all items
						
						MainActivity.removeAds();
					} else if (item_1) {
						ServiceClass.setUpdated("1", ServiceClass.getServiceContext()); // just first item
					} else if (item_2) {
						ServiceClass.setUpdated("2", ServiceClass.getServiceContext()); // just second item
						
						MainActivity.removeAds();
						
					} else {
						ServiceClass.setUpdated("0", ServiceClass.getServiceContext());// none items
					}

				}
			}
		};

		// The query runs only once a helper exists; any exception it throws is logged and the
		// level is left as it was.
		try {
			if (mHelper != null) {
				mHelper.queryInventoryAsync(mGotInventoryListener);
			}
		} catch (Exception e1) {
			Log.e("SOUD", e1.toString(), e1);
		}
	}

	static void configureShopObject() {
		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

		// The helper is built on ServiceClass's context rather than on this activity.
		mHelper = new IabHelper(ServiceClass.getServiceContext(), base64EncodedPublicKey);
		// Setup finishes asynchronously, and the inventory check runs only when it reports
		// success; a failure is just logged.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				Log.e("SOUND", "onIabSetupFinished" + result);

				if (!result.isSuccess()) {
					Log.e("SOUND", "Problem setting up In-app Billing: " + result);
				} else {
					StoreActivity.checkUserItemsInServer();

				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Disposing the helper and then nulling it makes the next onCreate call
		// configureShopObject again.
		if (mHelper != null) {
			mHelper.dispose();
		}
		mHelper = null;
	}

}
