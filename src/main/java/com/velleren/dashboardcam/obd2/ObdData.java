/*
 * Holds one OBD sample of id, speed, rpm and temperature and converts it to and from CSV and JSON
 * text. The string constructor picks the loader by the source name, "csv" or "json" in any case.
 * Any other source leaves all fields at zero. Parse errors are printed and keep whatever fields
 * were already set.
 */
package com.velleren.dashboardcam.obd2;

import com.velleren.dashboardcam.appx.GeneralHelper;

import org.json.JSONObject;

@SuppressWarnings("unused")
public class ObdData {
	public int id = 0;
	public int Speed = 0;
	public int Rpm = 0;
	public int Temperature = 0;
	public boolean EngineOn = false;	
	
	public ObdData() {}
	
	public ObdData(int data_id) {
		id = data_id;
	}
	
	public ObdData(int data_id, int data_Speed, int data_Rpm, int data_EngineTemperature) {
		id = data_id;
		Speed = data_Speed;
		Rpm = data_Rpm;
		Temperature = data_EngineTemperature;
	}
	
	public ObdData(String data, String source) {
		try {
			if (source.equalsIgnoreCase("csv"))
				loadObdDataCsv(data);
			else if (source.equalsIgnoreCase("json"))
				loadObdDataJson(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Resets the four numeric fields; EngineOn keeps its value.
	 */
	public void Clear() {
		id = 0;
		Speed = 0;
		Rpm = 0;
		Temperature = 0;
	}
	
	public String toCsv() {
		String csv = "";
		try {
			// Field order is id, Temperature, Rpm, Speed, the same order loadObdDataCsv reads
			// back; id 7, Temperature 90, Rpm 2500 and Speed 60 give "7,90,2500,60".
			csv = String.format("%d,%d,%d,%d", id, Temperature, Rpm, Speed);
		} catch (Exception e) {
			e.printStackTrace();
			csv = String.valueOf(id) + ",0,0,0";
		}
		return csv;
	}
	
	public String toJson() {
		String json = "{id=-1}";  // NOTE: If no other output, return invalid id code.
		try {
			JSONObject jsonObject = new JSONObject();
			
			jsonObject.put("id", id);
			jsonObject.put("Speed", Speed);
			jsonObject.put("Rpm", Rpm);
			jsonObject.put("Temperature", Temperature);
			
			json = jsonObject.toString();
		} catch (Exception e) {
			
		}
		return json;
	}
	
	private void loadObdDataCsv(String csv) {
		try {
			String[] data = csv.split(",");
			
			// Missing columns throw and leave the later fields unchanged; "3,85" sets id and
			// Temperature, then stops at data[2].
			id = Integer.parseInt(data[0]);
			Temperature = Integer.parseInt(data[1]);
			Rpm = Integer.parseInt(data[2]);
			Speed = Integer.parseInt(data[3]);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void loadObdDataJson(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			
			Object jData00 = jsonObject.get("id");
			Object jData10 = jsonObject.get("Temperature");
			Object jData15 = jsonObject.get("Rpm");
			Object jData20 = jsonObject.get("Speed");
			
			// An empty value gives id -1 and the other fields 0; an absent key makes get() throw
			// before any field is assigned.
			id = (!GeneralHelper.IsNullOrEmpty(jData00)) ? Integer.parseInt(jData00.toString()):-1;
			Temperature = (!GeneralHelper.IsNullOrEmpty(jData10)) ? Integer.parseInt(jData10.toString()):0;
			Rpm = (!GeneralHelper.IsNullOrEmpty(jData15)) ? Integer.parseInt(jData15.toString()):0;
			Speed = (!GeneralHelper.IsNullOrEmpty(jData20)) ? Integer.parseInt(jData20.toString()):0;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
