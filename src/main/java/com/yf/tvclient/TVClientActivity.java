/*
 * Runs a phone-side remote control for a TV-side server. A UDP socket on the broadcast address
 * listens for the server's announcement. On that announcement the activity records the sender's
 * IP, replies with a sync string and opens a TCP client; once that client connects, it triggers a
 * version check. Socket data reaches the UI thread through mHandler, which routes it by message
 * what and arg1 to DealReceiveString or DealReceiveBytes, where the first byte picks the command.
 * The remote buttons are wired only after the version check passes, then each sends a one-byte key
 * code over the shared static TCP client, and the accelerometer streams readings while the
 * activity is resumed. Broadcasts can move the TCP client to another IP, and onDestroy tears down
 * the sockets, the receiver and the sensor listener.
 */
package com.yf.tvclient;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.yf.tvclient.search.SearchActivity;

import java.nio.ByteBuffer;

@SuppressLint("HandlerLeak") public class TVClientActivity
        extends Activity
{

    
    private static final String TAG = "tvclient.TVClientActivity";
    /**
     * UDP socket created in onCreate and closed and nulled in onDestroy; the handler and the byte
     * handling check it for null before reading its fields.
     */
    private CommDatagramSocket mCds = null;
    /**
     * Static, so every instance and any class reach the same TCP client; onCreate resets it to
     * null, and most senders check it for null and drop the key press rather than queue it.
     */
    public static CommTcpClientSocket mCtc = null; //Tcp相关
    private SensorManager mSensorManager; //加速度传感器相关
    MyBroadcastReciver mReciver; //注册广播相关
    /**
     * The first UDP target is the broadcast address, so the socket can be opened before any server
     * IP is known.
     */
    static String mInitIpString = "255.255.255.255"; //Udp相关
    /**
     * Set from the sender IP of the server's UDP announcement and used as the TCP target.
     */
    static String mServerIpString;
    static int mPortUdp = 6666;
    static int mPortTcp = 7777;
    /**
     * Message what values the sockets post to mHandler: 0 for UDP traffic, 1 for TCP.
     */
    static int mMsgWhatUdp = 0;
    static int mMsgWhatTcp = 1;
    /**
     * Message arg1 values: 0 means the payload is a string, 1 a byte array.
     */
    static int mMsgArgs1String = 0;
    static int mMsgArgs1Byte = 1;
    Button mSearchMovie;
    Button mBack; //定义应用按钮
    Button mHome;
    Button mMenu;
    Button mVolAdd;
    Button mVolDel;
    Button mBtnUp;
    Button mBtnDown;
    Button mBtnLeft;
    Button mBtnRight;
    Button mBtnOk;
    Button mSettings;
    Button mMouse;
    Button mScreenFrame;
    TextView mIsConnect;

    
    /**
     * Runs on the main thread, so socket callbacks can update views and start activities. UDP
     * payloads are read back from fields of mCds, while TCP byte payloads travel in msg.obj; a TCP
     * byte message whose obj is not a byte array is ignored.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage (Message msg)
        {
            super.handleMessage(msg);
            if (msg.what == mMsgWhatUdp && mCds != null) {
                if (msg.arg1 == mMsgArgs1String) {
                    DealReceiveString(mCds.mReceiveString);
                } else if (msg.arg1 == mMsgArgs1Byte) {
                    DealReceiveBytes(mCds.mReceiveByte);
                }
            } else if (msg.what == mMsgWhatTcp) {
                if (msg.arg1 == mMsgArgs1String) {
                    DealReceiveString(mCtc.mRecieveString);
                } else if (msg.arg1 == mMsgArgs1Byte
                        && msg.obj instanceof byte[]) {
                    DealReceiveBytes((byte[])msg.obj);
                }
            } else if (msg.what == 2) {
                if (msg.arg1 == 3) {
                    Intent settingsIntent = new Intent(TVClientActivity.this,
                            IpAdressList.class);
                    startActivity(settingsIntent);
                }
                else if (msg.arg1 == 2) {
                    Intent intent = new Intent();
                    intent.setAction("cn.abel.action.broadcast");
                    TVClientActivity.this.sendBroadcast(intent);
                }
            } else if (msg.what == 3) {
                mIsConnect.setText(R.string.connection_state_disconnect);
                Intent settingsIntent = new Intent(TVClientActivity.this,
                        IpAdressList.class);
                startActivity(settingsIntent);
            }
        }
    };
    
    
    @Override
    @SuppressLint("HandlerLeak") public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tele);
        // Clears any client left in the static field by an earlier instance, so the next server
        // announcement creates a fresh one.
        mCtc = null;
        // Listening starts before the views are bound; replies are posted through mHandler to the
        // main thread queue, so they are handled only after onCreate returns and the views exist.
        mCds = new CommDatagramSocket(TVClientActivity.this, mInitIpString,
                mPortUdp, mHandler);
        mCds.receive();
        initView();
        // Only the settings button is wired here; the other buttons stay inert until the version
        // check calls startInteract.
        registerReceiver();
        setSettingListenerEvent();
        Helper.ConnectionInfo.TcpConnectIp = null;

        Helper.InputControl.receiveText = null;
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(mListner);
        }
        // The accelerometer listener itself is registered in onResume, which always follows
        // onCreate.
        mSensorManager = (SensorManager) this
                .getSystemService(Context.SENSOR_SERVICE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
    }

    
    protected void initView ()
    {
        mBtnOk = (Button) findViewById(R.id.btn_ok);
        mBtnUp = (Button) findViewById(R.id.btn_up);
        mBtnDown = (Button) findViewById(R.id.btn_down);
        mBtnLeft = (Button) findViewById(R.id.btn_left);
        mBtnRight = (Button) findViewById(R.id.btn_right);
        mSettings = (Button) findViewById(R.id.btn_setting);
        mMouse = (Button) findViewById(R.id.btn_mouse);
        mScreenFrame = (Button) findViewById(R.id.btn_screen_frame);
        mBack = (Button) findViewById(R.id.btn_back);
        mMenu = (Button) findViewById(R.id.btn_menu);
        mIsConnect = (TextView) findViewById(R.id.txt_is_connect);
        mSearchMovie = (Button) findViewById(R.id.btn_search);
        mVolAdd=(Button) findViewById(R.id.btn_VolAdd);
        mVolDel=(Button) findViewById(R.id.btn_VolDel);
        mHome=(Button) findViewById(R.id.btn_Home);
    }

    
    /**
     * Settings stays usable before any connection, so a server address can be picked from
     * IpAdressList.
     */
    private void setSettingListenerEvent ()
    {
        mSettings.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick (View v)
            {
                Intent settingsIntent = new Intent(TVClientActivity.this,
                        IpAdressList.class);
                startActivity(settingsIntent);
            }
        });
    }

    
    /**
     * The first byte selects the command and any remaining bytes are its payload; each case reads
     * only the bytes it needs.
     */
    protected void DealReceiveBytes (byte[] receive)
    {
        byte cmd = receive[0];
        switch (cmd) {
          case Protocol.input_method_hide:
          {
              InputMethodManager mImm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
              if (InputControl.mEditText != null) {
                  mImm.hideSoftInputFromWindow(InputControl.mEditText.getWindowToken(), 
                          InputMethodManager.HIDE_NOT_ALWAYS);
              }
          }
          break;
          case Protocol.input_method_show: {
              // The payload after the command byte is "start,end,text"; an empty payload opens the
              // input screen with empty text and a zero selection.
              int length = receive.length -1;
              if(length>=0) 
              {
                  if(length==0)
                  {
                      Helper.InputControl.receiveText = "";
                      Helper.InputControl.selectionStart = 0;
                      Helper.InputControl.selectionEnd = 0;
                      Intent inputIntent = new Intent(this, InputControl.class);
                      startActivity(inputIntent);
                      break;             
                  }

                  byte[] content = new byte[length];
                  System.arraycopy(receive, 1, content, 0, length);
                  String receiveText = new String(content);
                  // The limit of 3 keeps commas inside the text: "2,5,a,b" yields start 2, end 5
                  // and text "a,b".
                  String[] arrReceiveText = receiveText.split(",", 3);
                  Helper.InputControl.selectionStart=Integer.valueOf(arrReceiveText[0]);
                  Helper.InputControl.selectionEnd=Integer.valueOf(arrReceiveText[1]);
                  Helper.InputControl.receiveText=arrReceiveText[2];
                  Intent inputIntent = new Intent(this, InputControl.class);
                  startActivity(inputIntent);
              }              
              break;
              }
          // Passes the whole packet, command byte included, to the frame helper.
          case Protocol.screen_frame_syn:
              Helper.SimulateTvHelper.dealRawData(receive);
              break;
          // Server announcement: remember its address, answer with the sync string, and open a TCP
          // client only when none exists, so repeated announcements do not reconnect.
          case Protocol.server_online:
              if (mCds != null) {
                  mServerIpString = mCds.mReceiveIp;
                  mCds.sendStringByIp("cmd___syn", mServerIpString);
                  if (mCtc == null) {
                      mIsConnect.setText(R.string.connection_state_connecting);
                      mCtc = new CommTcpClientSocket(mServerIpString, mPortTcp,
                              mHandler);
                      mCtc.ConnectServer();
                  }
              }
              // The broadcast is sent even when mCds is null.
              Intent intent = new Intent();
              intent.setAction("cn.abel.action.broadcast");
              sendBroadcast(intent);
              break;   
          // Answer to the request sent in the client_connected case. An empty payload, an
          // unreadable local version or an equal version each enable the remote at once; a
          // different version shows the update dialog instead and the buttons stay unwired.
          case Protocol.version_validate:
              int verLength = receive.length - 1;
              if (verLength <= 0) {
                  startInteract();
                  break;
              }
              PackageInfo pinfo = null;
              try {
                  pinfo = this.getPackageManager().getPackageInfo(
                          this.getPackageName(),
                          PackageManager.GET_CONFIGURATIONS);
              } catch (NameNotFoundException e) {
                  e.printStackTrace();
              }
              if (pinfo == null || pinfo.versionName == null
                      || pinfo.versionName.length() == 0) {
                  startInteract();
                  break;
              }
              // Bytes after the command are decoded with the platform default charset; a local
              // "1.2.7" against a payload of "1.2.7" takes the equal branch.
              String ServerVerName = new String(receive, 1, verLength);
              if (pinfo.versionName.equals(ServerVerName)) {
                  startInteract();
                  break;
              }
              AlertDialog.Builder updateDlg = new Builder(this);
              updateDlg.setTitle(R.string.dialog_title_version_update);
              updateDlg.setMessage(R.string.dialog_msg_new_version);
              updateDlg
                      .setPositiveButton(R.string.dialog_pos_btn,
                              new UpdateDialogPosBtnListener(ServerVerName));
              updateDlg.show();
              break;
          // The TCP link is up, so ask for the server's version by sending the single
          // version_validate byte; the reply arrives as the version_validate case above.
          case Protocol.client_connected:
              mIsConnect.setText(R.string.version_validating);              
              if (mCtc != null) {
                  byte[] buffer = new byte[1];
                  buffer[0] = Protocol.version_validate;
                  mCtc.sendByteData(buffer);
              }
              break;
          }
    }

    
    /** 处理接收到的信息 */
    protected void DealReceiveString (String textString)
    {
        // Text commands arrive from both sockets; cmd___online does the same sync reply and
        // broadcast as the server_online byte command but opens no TCP client.
        if (textString != null) {
            if ("cmd___online".equals(textString)) {
                mServerIpString = mCds.mReceiveIp;
                mCds.sendStringByIp("cmd___syn", mServerIpString);
                Intent intent = new Intent();
                intent.setAction("cn.abel.action.broadcast");
                this.sendBroadcast(intent);
            } else if ("cmd___connected".equals(textString)) {
                Toast.makeText(this, textString, Toast.LENGTH_SHORT).show();
            } else if ("cmd___onWindowShown".equals(textString)) {
                Intent inputIntent = new Intent(this, InputControl.class);
                
                startActivity(inputIntent);
            } else if ("cmd___finishInputView".equals(textString)) {
                Toast.makeText(this, "cmd___finishInputView",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    
    /**
     * Scans every network the ConnectivityManager reports and returns true at the first one typed
     * "WIFI" that is connected; returns false when the service or the list is missing.
     */
    public boolean isWifiActive ()
    {
        ConnectivityManager mConnectivity = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mConnectivity != null) {
            NetworkInfo[] infos = mConnectivity.getAllNetworkInfo();
            if (infos != null) {
                for (NetworkInfo ni : infos) {
                    if ("WIFI".equals(ni.getTypeName()) && ni.isConnected()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Called once the version check passes: wires the remote controls and clears the status text.
     */
    private void startInteract() 
    {
        setOtherListenerEvent();
        mIsConnect.setText("");
    }
    
    /**
     * Each key button sends a one-byte packet holding its Protocol code over mCtc, and clicks
     * while mCtc is null are dropped; the arrow, OK, back and menu buttons vibrate first. The
     * screen-frame and search buttons open their screens without checking the link, while the
     * mouse button requires a client.
     */
    private void setOtherListenerEvent()
    {
    	mVolDel.setOnClickListener(new OnClickListener()
    	{
    		@Override
    		public void onClick(View v)
    		{
    		      if (mCtc != null) {
                    byte[] buffer = new byte[1];
                    buffer[0] = Protocol.key_voldel;
                    mCtc.sendByteData(buffer);
                }    			
    		}
    	});
    	
    	mVolAdd.setOnClickListener(new OnClickListener()
    	{
    		@Override
    		public void onClick(View v)
    		{
  		      if (mCtc != null) {
                    byte[] buffer = new byte[1];
                    buffer[0] = Protocol.key_voladd;
                    mCtc.sendByteData(buffer);
                }
    		}
    	});
    	    	
    	mHome.setOnClickListener(new OnClickListener()
    	{
    		@Override
    		public void onClick(View v)
    		{
  		      if (mCtc != null) {
                    byte[] buffer = new byte[1];
                    buffer[0] = Protocol.key_home;
                    mCtc.sendByteData(buffer);
                }	
    		}
    	});
    	
        mScreenFrame.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick (View v)
            {
                Intent SimulateTvIntent = new Intent(TVClientActivity.this, 
                        SimulateTvActivity.class);
                startActivity(SimulateTvIntent);
            }
        });
        
        mSearchMovie.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick (View v)
            {
                Intent searchIntent = new Intent(TVClientActivity.this,
                        SearchActivity.class);
                startActivity(searchIntent);
            }
        });
        
        mMouse.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick (View v)
            {
                if (mCtc != null) {
                    Intent mouseIntent = new Intent(TVClientActivity.this,
                            MouseControl.class);
                    startActivity(mouseIntent);
                }
            }
        });

        mBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick (View v)
            {
                Helper.Vibrator.vibrate(TVClientActivity.this);
                if (mCtc != null) {
                    byte[] buffer = new byte[1];
                    buffer[0] = Protocol.key_back;
                    mCtc.sendByteData(buffer);
                }
            }
        });
        
        mMenu.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick (View v)
            {
                Helper.Vibrator.vibrate(TVClientActivity.this);
                if (mCtc != null) {
                    byte[] buffer = new byte[1];
                    buffer[0] = Protocol.key_menu;
                    mCtc.sendByteData(buffer);
                }
            }
        });

        mBtnOk.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick (View arg0)
            {
                Helper.Vibrator.vibrate(TVClientActivity.this);
                if (mCtc != null) {
                    byte[] buffer = new byte[1];
                    buffer[0] = Protocol.key_ok;
                    mCtc.sendByteData(buffer);
                }
            }
        });

        mBtnUp.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick (View arg0)
            {
                Helper.Vibrator.vibrate(TVClientActivity.this);
                if (mCtc != null) {
                    byte[] buffer = new byte[1];
                    buffer[0] = Protocol.key_up;
                    mCtc.sendByteData(buffer);
                }
            }
        });
        mBtnDown.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick (View arg0)
            {
                Helper.Vibrator.vibrate(TVClientActivity.this);
                if (mCtc != null) {
                    byte[] buffer = new byte[1];
                    buffer[0] = Protocol.key_down;
                    mCtc.sendByteData(buffer);
                }
            }
        });
        mBtnLeft.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick (View arg0)
            {
                Helper.Vibrator.vibrate(TVClientActivity.this);
                if (mCtc != null) {
                    byte[] buffer = new byte[1];
                    buffer[0] = Protocol.key_left;
                    mCtc.sendByteData(buffer);
                }
            }
        });
        mBtnRight.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick (View arg0)
            {
                Helper.Vibrator.vibrate(TVClientActivity.this);
                if (mCtc != null) {
                    byte[] buffer = new byte[1];
                    buffer[0] = Protocol.key_right;
                    mCtc.sendByteData(buffer);
                }
            }
        });
     
    }
		
    /**
     * Opens a new TCP client to the last announced server IP and stores it in the shared static
     * field.
     */
    public void connetSever ()
    {
        mCtc = new CommTcpClientSocket(mServerIpString, mPortTcp, mHandler);
        mCtc.ConnectServer();
    }

    
    /**
     * Listens for the connect request that carries a target IP and for Wi-Fi state changes.
     */
    private void registerReceiver ()
    {
        mReciver = new MyBroadcastReciver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.abel.action.connect");
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // Only this app's own broadcasts (and the system's) may make it connect elsewhere.
        if (Build.VERSION.SDK_INT >= 26) {
            this.registerReceiver(mReciver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(mReciver, intentFilter);
        }
    }

    /**
     * The connect action exits any current client before creating one for the given IP, so mCtc
     * holds a single client at a time; of the Wi-Fi states, only disabled is acted on.
     */
    private class MyBroadcastReciver extends BroadcastReceiver
    {

        @Override
        public void onReceive (Context context, Intent intent)
        {
            String action = intent.getAction();
            if (action.equals("cn.abel.action.connect")) {
                String currentIp = intent
                        .getStringExtra("currentIp");
                if (mCtc != null) {
                    mCtc.exit();
                    mCtc = new CommTcpClientSocket(currentIp, mPortTcp, mHandler);
                    mCtc.ConnectServer();
                } else {
                    mCtc = new CommTcpClientSocket(currentIp, mPortTcp, mHandler);
                    mCtc.ConnectServer();
                }
            } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                // A missing extra defaults to 0; states other than disabled pass through the
                // switch with no effect.
                int wifiState = intent.getIntExtra(
                        WifiManager.EXTRA_WIFI_STATE, 0);
                switch (wifiState) {
                    case WifiManager.WIFI_STATE_DISABLED:
                        Toast.makeText(TVClientActivity.this,
                                R.string.wifi_disable,
                                Toast.LENGTH_SHORT).show();
                        mIsConnect.setText(getResources().getString(
                                R.string.wifi_disable));
                        break;
                    
                }
            }
        }

    }

    /**
     * Stops sensor updates while the activity is not in front, so no G-sensor packets are sent
     * from the background.
     */
    @Override
    protected void onPause ()
    {
        super.onPause();
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(mListner);
        }
    }

    
    /**
     * Registers for accelerometer updates each time the activity returns, provided the device has
     * the sensor.
     */
    @Override
    protected void onResume ()
    {
        super.onResume();
        Sensor sensor = null;
        if (mSensorManager != null) {
            sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        if (sensor != null) {
            mSensorManager.registerListener(mListner, sensor,
                    SensorManager.SENSOR_DELAY_NORMAL);
        }

    }
    
    /**
     * Each reading becomes a 13-byte packet: the G_Sensor command byte, then x, y and z as 4-byte
     * floats in ByteBuffer's default big-endian order.
     */
    private SensorEventListener mListner = new SensorEventListener() {
        @Override
        public void onSensorChanged (SensorEvent event)
        {
            
            if (mCtc != null) {
                float x = event.values[SensorManager.DATA_X];
                float y = event.values[SensorManager.DATA_Y];
                float z = event.values[SensorManager.DATA_Z];
                byte[] buffer = new byte[1];
                buffer[0] = Protocol.G_Sensor;
                ByteBuffer bbuf = ByteBuffer.allocate(12);
                bbuf.putFloat(x);
                bbuf.putFloat(y);
                bbuf.putFloat(z);
                mCtc.sendByteData(bytesLinkBytes(buffer, bbuf.array()));
            }
        }
        
        @Override
        public void onAccuracyChanged (Sensor sensor, int accuracy)
        {
        }
    };

    
 
    
    /**
     * Sends mouse_hide while the TCP client still exists and only then exits and nulls it; moving
     * the send below the exit would drop it. Also closes UDP, unregisters the receiver and clears
     * the shared helper state.
     */
    @Override
    protected void onDestroy ()
    {
        if (mCtc != null) {
            byte[] cmd = new byte[1];
            cmd[0] = Protocol.mouse_hide;
            mCtc.sendByteData(cmd);
        }
        if (mCds != null) {
            mCds.close();
            mCds = null;
        }
        if (mCtc != null) {
            Log.d("onDestroy", "mCtc != null");
            mCtc.exit();
            mCtc = null;
        }
        if (mReciver != null) {
            unregisterReceiver(mReciver);
        }
        Helper.ConnectionInfo.TcpConnectIp = null;

        Helper.InputControl.receiveText = null;
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(mListner);
        }
        super.onDestroy();
    }

    
    /**
     * Positive button of the update dialog; holds the server's version name for building the
     * download address.
     */
    private class UpdateDialogPosBtnListener implements
            DialogInterface.OnClickListener
    {

        private String mVersionName = null;

        public UpdateDialogPosBtnListener(String versionName)
        {
            mVersionName = versionName;
        }

        @Override
        public void onClick (DialogInterface dialog, int which)
        {
            // An empty or null version name just closes the activity.
            if (mVersionName == null || mVersionName.length() == 0) {
                TVClientActivity.this.finish();
                return;
            }
            // Only the last dot-separated part is used, URL-encoded into the file name: "1.2.7"
            // gives "7".
            String[] numbers = mVersionName.split("\\.");
            String lastNumber = numbers[numbers.length - 1];
            Uri uri = Uri.parse("https://downloads.example/client" + Uri.encode(lastNumber) +".apk");
            if (uri == null) {
                TVClientActivity.this.finish();
                return;
            }
            // Hands the download address to whichever app handles it, then closes this activity
            // either way.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            TVClientActivity.this.startActivity(intent);
            TVClientActivity.this.finish();
        }

    }

    /**
     * Joins two arrays into a new one, first then second: {1} and {2,3} give {1,2,3}; neither
     * input is changed.
     */
    public static byte[] bytesLinkBytes (byte[] data1, byte[] data2)
    {
        byte[] data3 = new byte[data1.length + data2.length];
        System.arraycopy(data1, 0, data3, 0, data1.length);
        System.arraycopy(data2, 0, data3, data1.length, data2.length);
        return data3;
    }

    /**
     * Splits an int into four bytes, lowest first: 0x01020304 gives {0x04,0x03,0x02,0x01}.
     */
    public static byte[] int2bytes (int x)
    {
        byte[] b = new byte[4];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) x;
            x = x >> 8;
        }
        return b;
    }

    /**
     * Inverse of int2bytes over the inclusive range start to end, lowest byte first; masking with
     * 255 stops sign extension, so {0x04,0x03,0x02,0x01} over 0 to 3 gives 0x01020304 and {0xFF}
     * over 0 to 0 gives 255, not -1.
     */
    public static int bytes2int (byte[] bRefArr, int start, int end)
    {
        int uDataInt = 0;
        byte bLoop;
        for (int i = start; i <= end; i++) {
            bLoop = bRefArr[i];
            uDataInt += (bLoop & 255) << ((i - start) * 8);
        }
        return uDataInt;
    }
}
