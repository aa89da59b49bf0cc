/*
 * Lists nearby scales found by Bluetooth LE scans and lets the user connect to one or rename a
 * known one. Devices arrive by three paths: the scan callback, which keeps only names with one of
 * a fixed set of prefixes; FoundNewScaleEvent; and FoundCurrentConnectedScale, which also marks
 * that device with a check. scanLeDevice(true) posts ScanningEvent(true) and schedules a stop
 * after SCAN_PERIOD, while mScanning records whether a scan is running so start and stop requests
 * are not repeated. A tap posts a connect command and BackToMainSettingsEvent. A long press on a
 * scale stored in ScaleInfoDAO opens a rename dialog and sets if_editing, which blocks taps until
 * ReleaseEditLockEvent or Cancel clears it.
 */
package com.priveza.coffeescale.settings;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import co.priveza.communications.scalecommand.ScaleConnectionCommandEvent;
import co.priveza.communications.scalecommand.ScaleConnectionCommandEventType;

import com.priveza.coffeescale.R;
import com.priveza.coffeescale.db.ScaleInfo;
import com.priveza.coffeescale.db.ScaleInfoDAO;
import com.priveza.coffeescale.events.BackToMainSettingsEvent;
import com.priveza.coffeescale.events.FoundCurrentConnectedScale;
import com.priveza.coffeescale.events.FoundNewScaleEvent;
import com.priveza.coffeescale.events.GetCurrentConnectedScaleEvent;
import com.priveza.coffeescale.events.ReleaseEditLockEvent;
import com.priveza.coffeescale.events.ScanningEvent;
import com.priveza.coffeescale.events.StopScanningScaleEvent;
import com.priveza.coffeescale.main.MainActivity;
import com.priveza.coffeescale.remotescale.StartAutoScanEvent;
import com.priveza.coffeescale.utils.ApplicationUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class SettingScanScaleFragment extends ListFragment {
	private static final String TAG = SettingScanScaleFragment.class
			.getSimpleName();
	
	/**
	 * The default EventBus instance, used both to register and to unregister, so the onEvent
	 * methods here receive events posted anywhere through EventBus.getDefault().
	 */
	EventBus bus = EventBus.getDefault();

	private LeDeviceListAdapter mLeDeviceListAdapter;
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothManager mBluetoothManager;
	private Handler mHandler;
	/**
	 * Scale reported as currently connected; getView compares device addresses against it to show
	 * the check mark.
	 */
	private BluetoothDevice mCurrentDevice = null;
	/**
	 * True from scan start until the delayed stop or scanLeDevice(false) runs; the start and stop
	 * paths check it to avoid duplicate calls.
	 */
	public boolean mScanning = false;
	/**
	 * Length of one scan in milliseconds: each scan ends 4000 ms after it starts.
	 */
	private long SCAN_PERIOD = 4000L;
	/**
	 * Set while the rename dialog of a long-pressed known scale is open. While true, taps do not connect.
	 */
	public boolean if_editing = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Paired with unregister in onDestroy. StartAutoScanEvent, StopScanningScaleEvent,
		// FoundCurrentConnectedScale, FoundNewScaleEvent and ReleaseEditLockEvent arrive through it.
		bus.register(this);

		mLeDeviceListAdapter = new LeDeviceListAdapter(inflater);
		setListAdapter(mLeDeviceListAdapter);
		init_bt();
		startScanningForDevice();
		// Asks for the connected scale; the answer comes back as FoundCurrentConnectedScale, whose
		// handler needs the adapter created above.
		bus.post(new GetCurrentConnectedScaleEvent());
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		AdapterView.OnItemLongClickListener longListener = new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				final BluetoothDevice device = mLeDeviceListAdapter
						.getDevice(position);
				ScaleInfoDAO scaleInfoDAO = new ScaleInfoDAO(getActivity());
				ScaleInfo scale = scaleInfoDAO.getScaleInfoWithMacID(device
						.getAddress());
				// Only scales already saved in ScaleInfoDAO can be renamed; a long press on an
				// unknown device does nothing here.
				if (scale != null) {
					if_editing = true;
					showRenameDialog(scale.scale_name,
							scale.scale_mac_id);
					scaleInfoDAO.close();
				}
				// Returning false leaves the long press unconsumed.
				return false;
			}
		};
		getListView().setOnItemLongClickListener(longListener);
	}

	public void init_bt() {
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) getActivity()
					.getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				Log.e(TAG, "Unable to initialize BluetoothManager.");
			}
		}

		mBluetoothAdapter = mBluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
		}
		// mHandler is created only here, so scanLeDevice depends on init_bt having run first.
		mHandler = new Handler();
	}

	public void startScanningForDevice() {
		if (!mScanning) {
			scanLeDevice(true);
		}
	}
	
	public void onEvent(StartAutoScanEvent e) {
		if (!mScanning) {
			scanLeDevice(true);
		}
	}
	
	public void onEvent(StopScanningScaleEvent e) {
		if (mScanning) {
			scanLeDevice(false);
		}
	}
	
	public void stopScanningForDevice() {
		scanLeDevice(false);
	}

	private void scanLeDevice(final boolean enable) {
		try {
			if (mBluetoothAdapter != null) {
				if (enable) {
					// The stop is scheduled before the scan starts, so every started scan ends
					// after SCAN_PERIOD; a later scanLeDevice(false) does not remove this pending
					// Runnable, so it still runs and posts ScanningEvent(false).
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								mScanning = false;
								MainActivity.orangeDebug("SCAN STOP 6");
								mBluetoothAdapter
										.stopLeScan(mLeScanCallback);
								MainActivity.orangeDebug("ScanningEvent by SettingScanScaleFragment");
								EventBus.getDefault().post(new ScanningEvent(false));
							} catch (Exception e) {
							}
						}
					}, SCAN_PERIOD);

					EventBus.getDefault().post(new ScanningEvent(true));
					mScanning = true;
					MainActivity.orangeDebug("SCAN START 3");
					mBluetoothAdapter.startLeScan(mLeScanCallback);

				} else {
					mScanning = false;
					MainActivity.orangeDebug("SCAN STOP 7: aborted by code scanLeDevice(false)");
					// Stops at once but posts no ScanningEvent; the false event comes only from
					// the delayed Runnable.
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
				}
			} else {
				MainActivity.orangeDebug("SCAN FAILED: mBluetoothAdapter null");
			}

		} catch (Exception e) {
			// Any exception from the Bluetooth calls is only logged, and mScanning keeps whatever
			// value it had when the exception was thrown.
			MainActivity.orangeDebug("SCAN FAILED: error=" + e.toString());
		}
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// Any exception from unregistering is ignored.
			bus.unregister(this);
		} catch (Exception e) {}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// While the rename dialog is open, taps are ignored entirely.
		if(!if_editing) {
			if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
				return;
			}
			final BluetoothDevice device = mLeDeviceListAdapter.getDevice(position);
			// Scanning is stopped before the connect command is posted.
			stopScanningForDevice();
			// The connect command carries the CONNECT ordinal and the device's MAC address; the
			// receiver is another bus subscriber.
			EventBus.getDefault().post(new ScaleConnectionCommandEvent(
					ScaleConnectionCommandEventType.connection_command.CONNECT.ordinal(),
					device.getAddress()));
			
			BackToMainSettingsEvent event = new BackToMainSettingsEvent();
			EventBus.getDefault().post(event);
		}
		
	}

	// Adapter for holding devices found through scanning.
	private class LeDeviceListAdapter extends BaseAdapter {
		private ArrayList<BluetoothDevice> mLeDevices;
		private LayoutInflater mInflater;

		public LeDeviceListAdapter(LayoutInflater inflater) {
			super();
			mLeDevices = new ArrayList<BluetoothDevice>();
			mInflater = inflater;
		}

		public void addDevice(BluetoothDevice device) {
			// Duplicates are dropped; BluetoothDevice equality compares hardware addresses, so
			// repeated scan reports of one scale yield a single row.
			if (!mLeDevices.contains(device)) {
				mLeDevices.add(device);
			}
		}

		public BluetoothDevice getDevice(int position) {
			return mLeDevices.get(position);
		}

		public void clear() {
			mLeDevices.clear();
		}

		@Override
		public int getCount() {
			return mLeDevices.size();
		}

		@Override
		public Object getItem(int i) {
			return mLeDevices.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			ViewHolder holder;
			// General ListView optimization code.
			if (view == null) {
				// Row views are inflated once and reused; the ViewHolder kept in the tag avoids
				// repeating the findViewById lookups on reuse.
				view = mInflater.inflate(R.layout.listitem_device, viewGroup,
						false);
				holder = new ViewHolder();
				holder.deviceName = (TextView) view
						.findViewById(R.id.device_name);
				holder.check = (ImageView) view.findViewById(R.id.scheck);
				holder.check.setVisibility(View.INVISIBLE);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			final BluetoothDevice device = mLeDevices.get(i);
			if (device != null && mCurrentDevice != null
					&& mCurrentDevice.getAddress().equals(device.getAddress())) {
				holder.check.setVisibility(View.VISIBLE);
			} else {
				holder.check.setVisibility(View.INVISIBLE);
			}

			// Default label for every row; if this resource is empty the row shows _UnknowDevice
			// instead.
			final String deviceName = ApplicationUtils.getResStr(mInflater.getContext(), R.string._privezaCoffeeScale);
			if (deviceName != null && deviceName.length() > 0) {
				ScaleInfoDAO scaleInfoDAO;
				try {
					// Opens and closes a ScaleInfoDAO for each rendered row to show a saved custom
					// name, falling back to the default label if none is stored or the lookup
					// throws.
					scaleInfoDAO = new ScaleInfoDAO(getActivity());
					ScaleInfo scaleInfo = scaleInfoDAO.getScaleInfoWithMacID(device
							.getAddress());
					if (scaleInfo != null) {
						holder.deviceName.setText(scaleInfo.scale_name);
					} else {
						holder.deviceName.setText(deviceName);
					}
					scaleInfoDAO.close();
				} catch (Exception e) {
					holder.deviceName.setText(deviceName);
				}
			} else
				holder.deviceName.setText(R.string._UnknowDevice);
			return view;
		}
	}

	// Device scan callback.
	private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi,
				byte[] scanRecord) {
			// The callback can arrive after the fragment is detached; getActivity() is then null
			// and the result is dropped.
			if (getActivity() == null || device == null) {
				return;
			}
			// The device list and notifyDataSetChanged are touched only on the UI thread.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					final String name = device.getName();
					// Devices that advertise no name are never listed.
					if (name == null) {
						return;
					}
					if (name.startsWith("INFOS")
							|| name.startsWith("PROCHBT")
							|| name.startsWith("CINCO")
							|| name.startsWith("PRIVEZA")
							|| name.startsWith("PEARLS")
							|| name.startsWith("PYXIS")                   // Pyxis
							|| name.startsWith("PEARL-")
                            || name.startsWith("LUNAR-")) {
						mLeDeviceListAdapter.addDevice(device);
						mLeDeviceListAdapter.notifyDataSetChanged();
					}
				}
			});
		}
	};

	public void setCurrentConnectedScale(BluetoothDevice device) {
		if (device != null) {
			mCurrentDevice = device;
			// Adds the scale even if no scan reported it, so the connected scale appears once set;
			// only the refresh is posted to the UI thread.
			mLeDeviceListAdapter.addDevice(device);
			try {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mLeDeviceListAdapter.notifyDataSetChanged();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void onEvent(FoundCurrentConnectedScale event) {
		setCurrentConnectedScale(event.device);
	}

	public void onEvent(final FoundNewScaleEvent event) {
		// Runs on the UI thread because the adapter's list and refresh are shared with the scan
		// callback.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (event.device != null) {
					mLeDeviceListAdapter.addDevice(event.device);
					mLeDeviceListAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	public void onEvent(ReleaseEditLockEvent event) {
		// Clears the lock set by a long press; the rename dialog's OK handler posts this event.
		if_editing = false;
	}
	
	static class ViewHolder {
		TextView deviceName;
		public ImageView check;
	}

	/**
	 * OK saves the edited name, or the default scale name if the field is empty, then posts
	 * ReleaseEditLockEvent. Cancel dismisses and releases the lock.
	 */
	private void showRenameDialog(String original_name, final String mac_address) {
		final Dialog dialog = new Dialog(getActivity());
		dialog.setTitle(getResources().getString(R.string._RenameDevice));
		dialog.setContentView(R.layout.dialog_rename_device);

		final EditText editDevice = (EditText) dialog
				.findViewById(R.id.dialog_rename_device_edittext);
		editDevice.setText(original_name);
		final Button btn_ok = (Button) dialog
				.findViewById(R.id.dialog_rename_device_btn_ok);
		final Button btn_cancel = (Button) dialog
				.findViewById(R.id.dialog_rename_device_btn_cancel);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String new_name = editDevice.getText().toString();
				ScaleInfoDAO dao;
				try {
					dao = new ScaleInfoDAO(getActivity());
					// An empty field stores the default scale name instead of an empty string.
					if (new_name.length() != 0) {
						dao.updateName(editDevice.getText().toString(), mac_address);
					} else {
						dao.updateName(ApplicationUtils.getResStr(getActivity(), R.string._privezaCoffeeScale), mac_address);
					}
					// OK clears if_editing only through this event reaching
					// onEvent(ReleaseEditLockEvent), while Cancel clears it directly. If the
					// update throws, the exception is swallowed, the dialog stays open and the
					// lock stays set.
					EventBus.getDefault().post(
							new ReleaseEditLockEvent());
					dialog.dismiss();
				} catch (Exception e) {
				}
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if_editing = false;
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
