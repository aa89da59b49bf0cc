/*
 * Event object describing a scale connection change: whether it is connected, plus optionally the
 * source tag, address, protocol version and Bluetooth device. Fields are set only by the
 * constructors, and any a constructor leaves out keep their defaults.
 */
package co.priveza.communications.scaleevent;

import android.bluetooth.BluetoothDevice;

public class ScaleConnectionEvent {

	/**
	 * Stays -1, and the address stays empty, unless the five-argument constructor is used.
	 */
	private int protocol_ver = -1;
	private Boolean connected = false;
	private String addr = "";
	public String src = "";
	private BluetoothDevice bluetoothDevice;
	
	public ScaleConnectionEvent(Boolean connected){
		
		this.connected = connected;
		
	}
	
	
	public ScaleConnectionEvent(String src, Boolean connected){
		
		this.connected = connected;
		this.src = src;
		
	}
	
	
	public ScaleConnectionEvent(String src, Boolean connected, String addr,int protocol_ver, BluetoothDevice bluetoothDevice){
		
		this.connected = connected;
		this.addr = addr;
		this.protocol_ver = protocol_ver;
		this.bluetoothDevice = bluetoothDevice;
		this.src = src;
		
	}
	
	public int getProtocolVersion(){
		
		return this.protocol_ver;
		
	}
	
	
	public Boolean isConnected(){
		
		return this.connected;
		
	}
	
	
	public String getAddr(){
		
		return this.addr;
	}
	
	
	public BluetoothDevice getBluetoothDevice(){
		
		return bluetoothDevice;
		
	}
	
}
