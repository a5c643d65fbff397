/*
 * Builds its list from CommDatagramSocket.mAllIpAdress once in onCreate and again on each
 * cn.abel.action.broadcast, checking the row that equals Helper.ConnectionInfo.TcpConnectIp. A row
 * click and the add dialog both go through connect, which broadcasts cn.abel.action.connect with
 * the address in the currentIp extra and closes the screen. The refresh receiver is registered in
 * onCreate and unregistered in onDestroy, so the two calls must stay paired.
 */
package com.yf.tvclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the TV boxes heard on the LAN with the connected one checked. Picking one, or typing an
 * address, asks TVClientActivity to connect to it.
 */
public class IpAdressList extends Activity {

	private ListView mIpList;
	/**
	 * A copy of the discovered addresses that backs the adapter; click positions index into it, so
	 * it may only change together with a new adapter.
	 */
	private final List<String> mIps = new ArrayList<String>();

	private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showList();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_list);

		TextView version = (TextView) findViewById(R.id.versionCode);
		try {
			version.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		mIpList = (ListView) findViewById(R.id.ip_list);
		mIpList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mIpList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				connect(mIps.get(position));
			}
		});

		Button addIp = (Button) findViewById(R.id.addip);
		addIp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAddDialog();
			}
		});

		// The receiver stays registered until onDestroy, and its onReceive runs on the main
		// thread, so showList may touch the views directly.
		registerReceiver(mRefreshReceiver, new IntentFilter("cn.abel.action.broadcast"));
		showList();
	}

	private void showList() {
		mIps.clear();
		// The shared set may still be null before discovery has begun, and the list is then shown
		// empty.
		if (CommDatagramSocket.mAllIpAdress != null) {
			mIps.addAll(CommDatagramSocket.mAllIpAdress);
		}
		// A fresh adapter is set on each refresh, so the checked row has to be set again below.
		mIpList.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_single_choice, mIps));
		int connected = mIps.indexOf(Helper.ConnectionInfo.TcpConnectIp);
		if (connected >= 0) {
			mIpList.setItemChecked(connected, true);
		}
	}

	private void showAddDialog() {
		final EditText input = (EditText) getLayoutInflater().inflate(R.layout.custom_iplist, null);
		new AlertDialog.Builder(this)
				.setTitle(R.string.address_list_title)
				.setView(input)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The text is trimmed, so an entry of only spaces is ignored and the list
						// screen stays open.
						String ip = input.getText().toString().trim();
						if (ip.length() > 0) {
							connect(ip);
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	private void connect(String ip) {
		Intent intent = new Intent("cn.abel.action.connect");
		intent.putExtra("currentIp", ip);
		// The broadcast carries only the chosen address; the connection itself is made by the
		// receiver of cn.abel.action.connect.
		sendBroadcast(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mRefreshReceiver);
		super.onDestroy();
	}
}
