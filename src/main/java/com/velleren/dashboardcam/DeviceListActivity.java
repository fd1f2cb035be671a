package com.velleren.dashboardcam;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the paired Bluetooth devices. The one picked is returned with RESULT_OK, its MAC address
 * under EXTRA_DEVICE_ADDRESS; leaving without a pick returns RESULT_CANCELED.
 */
public class DeviceListActivity extends AppCompatActivity {
	public static String EXTRA_DEVICE_ADDRESS = "device_address";

	private final List<String> mAddresses = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_list);
		setResult(Activity.RESULT_CANCELED);

		ListView listView = (ListView) findViewById(R.id.listViewPairedDevices);
		TextView textViewEmpty = (TextView) findViewById(R.id.textViewNoPairedDevices);
		listView.setEmptyView(textViewEmpty);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		try {
			BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
			if (btAdapter != null) {
				for (BluetoothDevice device : btAdapter.getBondedDevices()) {
					adapter.add(device.getName() + "\n" + device.getAddress());
					mAddresses.add(device.getAddress());
				}
			}
		} catch (Exception e) {
			// Without the Bluetooth permission the list stays empty.
			e.printStackTrace();
		}
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra(EXTRA_DEVICE_ADDRESS, mAddresses.get(position));
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
	}
}
