/*
 * Checks the address list inside a running app: it shows the discovered boxes with the connected
 * one checked, a blank typed address changes nothing, and picking another box makes the app
 * connect to that box and closes the list.
 */
package com.yf.tvclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class IpAdressListTest {

	private FakeTv tv;

	@Before
	public void setUp() throws Exception {
		tv = new FakeTv();
	}

	@After
	public void tearDown() throws Exception {
		tv.close();
	}

	@Test
	public void pickingAnotherBoxReconnectsToIt() throws Exception {
		TVClientActivity activity = tv.launch();
		try (ServerSocket otherBox = new ServerSocket(TVClientActivity.mPortTcp, 5, InetAddress.getByName("127.0.0.2"))) {
			otherBox.setSoTimeout(10000);
			activity.sendBroadcast(new Intent("cn.abel.action.connect").putExtra("currentIp", "127.0.0.2"));
			FakeTv.idle();
			try (Socket first = otherBox.accept()) {
				FakeTv.idleUntil(() -> "127.0.0.2".equals(Helper.ConnectionInfo.TcpConnectIp));

				activity.findViewById(R.id.btn_setting).performClick();
				IpAdressList list = Robolectric.buildActivity(IpAdressList.class,
						shadowOf(activity).getNextStartedActivity()).setup().get();
				assertEquals("1.0", ((TextView) list.findViewById(R.id.versionCode)).getText().toString());
				// The shared discovery set is filled directly, and the refresh broadcast then
				// makes the open list redraw from it.
				CommDatagramSocket.mAllIpAdress.addAll(Arrays.asList("127.0.0.2", "127.0.0.1"));
				activity.sendBroadcast(new Intent("cn.abel.action.broadcast"));
				FakeTv.idle();
				ListView ips = (ListView) list.findViewById(R.id.ip_list);
				assertEquals(2, ips.getCount());
				assertEquals(0, ips.getCheckedItemPosition());

				list.findViewById(R.id.addip).performClick();
				// Pressing OK with the dialog left empty gives a trimmed empty address, which is
				// ignored, so the screen stays open.
				ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				FakeTv.idle();
				assertFalse(list.isFinishing());

				shadowOf(ips).performItemClick(1);
				FakeTv.idle();
				tv.accept();
				assertTrue(list.isFinishing());
			}
		}
	}
}
