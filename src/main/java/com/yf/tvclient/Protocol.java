/*
 * Defines the single-byte command codes that MouseControl sends first in each packet. Both the
 * phone and the receiver must use the same values. Codes are grouped by their high nibble: 0x0_
 * connection, 0x1_ mouse, 0x2_ direction keys, 0x3_ system keys, 0x4_ input method, 0x5_ sensor,
 * 0x6_ screen frames and server status, 0x7_ version and video.
 */
package com.yf.tvclient;

public class Protocol {

	public static final byte client_exit = (byte)0x00;   // 0000 0000
	public static final byte client_connected = (byte)0x01;  //0000 0001
	
	public static final byte version_validate = 0x70; //0111 0000
	
	public static final byte video_play = 0x71;//0111 0001
	public static final byte  video_collect= (byte)0x72;
	
	public static final byte  screen_frame_syn= (byte)0x60;
	public static final byte   screen_frame_syn_stop= (byte)0x61;
	public static final byte   screen_frame_resolution= (byte)0x62;
	
	public static final byte key_left = 0x21;//0010 0001
	public static final byte key_right = 0x22;//0010 0010
	public static final byte key_up = 0x23;//0010 0011
	public static final byte key_down = 0x24;//0010 0100
	public static final byte key_ok = 0x20;//0010 0000
	
	public static final byte key_home = 0x30; //0011 0000
	public static final byte key_back = 0x31; //0011 0001
	public static final byte key_menu = 0x32; //0011 0010
	public static final byte key_voladd = 0x33; //0011 0011
	public static final byte key_voldel = 0x34; //0011 0100

	//鼠标控制
	public static final byte mouse_hide = 0x10;//0001 0000 
	/**
	 * MouseControl sends this on create and start, and sends mouse_hide on stop and destroy.
	 */
	public static final byte mouse_show = 0x11;//0001 0001
	public static final byte mouse_click = 0x12;//0001 0010
	/**
	 * Followed by the int2bytes forms of dX and then dY.
	 */
	public static final byte mouse_mov_ack = 0x13; //0001 0011
	public static final byte mouse_mov_syn = 0x14; //0001 0100
	/**
	 * Followed by the accelerometer's x, y and z as three big-endian floats, twelve bytes in all.
	 */
	public static final byte  G_Sensor = 0x50;
	public static final byte  server_online = 0x66;
	
	//输入法
	public static final byte input_method_hide = 0x40;
	public static final byte input_method_show = 0x41;
	public static final byte input_method_enter = 0x42;
	public static final byte input_method_content = 0x43;  
	
	//raw motion event
	public static final byte raw_motion_event =  0x15;
	
}
