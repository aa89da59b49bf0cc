/*
 * Writes a brew's weight readings to a private app file, one line per sample, and reads such a
 * file back. Writing needs init_file_write, then any number of write_data calls, then
 * finish_writing_data. Reading needs init_file_read before readText, then finish_reading_data.
 * Both init methods set the shared file_name that readData and getFileName use, so the most recent
 * init decides which file they refer to.
 */
package com.priveza.coffeescale.brewingtool;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class BrewingToolFileHelper {

	FileInputStream reader;
	FileOutputStream fOut;
	/**
	 * Field separator taken from the path.separator system property, not a fixed character.
	 */
	public static String delimiter = System.getProperty("path.separator");
	public static String newLineSym = System.getProperty("line.separator");
	Context context;
	private String file_name = "";
	String TAG = "fileHelper";

	public BrewingToolFileHelper(Context context){
		this.context = context;
	}
	
	public void init_file_write(String file_n){
		file_name = file_n;
		try {
			// MODE_PRIVATE replaces any existing file of that name. If opening fails, fOut stays
			// null and write_data silently does nothing.
			fOut = context.openFileOutput(file_name, Context.MODE_PRIVATE);
		} catch (Exception e) {
			Log.i(TAG, "Open file error");
		}
	}
	
	public void init_file_read(String file_n){
		file_name = file_n;
		try {
			reader = context.openFileInput(file_name);
		} catch (Exception e) {
			Log.i(TAG, "Open file error");
		}
	}
	
	public void write_data(long time, float weight, float flow_rate, String pour){
		if (fOut != null) {
			try {
				String line = String.valueOf(time) + delimiter +
						String.valueOf(weight) + delimiter +
						String.valueOf(flow_rate) + delimiter;
				if(pour != null){
					// A pour tag of "2st Pour" is written as "2nd Pour". Other tags are written as
					// given, and a null tag leaves the fourth field empty.
					if(pour.equals("2st Pour")){
						line += "2nd Pour";
					}else{
						line += pour;
					}
					
					Log.i(TAG, "line "+ pour);
				}
				
				line += newLineSym;
				// time, weight, flow rate, pour tag (optional)
				fOut.write(line.getBytes());
			} catch (Exception e) {
				Log.e(TAG, "Write file error", e);

			}
		}
	}

	public void finish_writing_data() {
		try {
			if (null != fOut) {
				fOut.close();
				// Clearing the stream makes later write_data calls no-ops and makes a repeated
				// finish call harmless.
				fOut = null;
			}
		} catch (IOException e) {

		}
	}
	
	public void finish_reading_data(){
		try {
			// If no file was opened for reading, the resulting exception is swallowed.
			reader.close();
			reader = null;
		} catch (Exception e) {
		}
	}

	public byte[] readData() throws IOException {

		// Reads the whole file by name from the app's files directory, independently of the reader
		// stream.
		return FileUtils.readFileToByteArray(new File(context.getFilesDir(), file_name));
	}
	
	public String readText(){
		try {
			byte[] buffer = new byte[256];
			String text = "";
			try {
				int count;
				while ((count = reader.read(buffer)) != -1) {
					// Each chunk of up to 256 bytes is decoded with the platform default charset
					// and appended.
					text += new String(buffer, 0, count);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return text;
			
		} catch (Exception e) {
			// This also catches the case where init_file_read was never called or failed,
			// returning an empty string.
			e.printStackTrace();
			return "";
		}
		
	}
	
	public String getFileName(){
		return file_name;
	}
	
	
}
