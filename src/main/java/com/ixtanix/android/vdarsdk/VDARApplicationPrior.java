package com.ixtanix.android.vdarsdk;

import org.json.simple.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** This prior should be used if you don't know which clue to set.
 */
public class VDARApplicationPrior extends VDARPrior {

	@Override
	public String toString() {
		return "<ApplicationPrior>";
	}

	/**
	 * Creates the prior from JSON data. This prior carries no data, so the object is not read.
	 * @param json
	 */
	public VDARApplicationPrior(JSONObject json){
	}
	
	/** Default constructor. No clue will be set.
	 */
	public VDARApplicationPrior() {
	}

	/**
	 * Only the class type is sent, because this prior carries no other data.
	 */
	@Override
	Map<String, String> getPriorData() {
		HashMap<String,String> map = new HashMap<String, String>();
		map.put("classType", "ApplicationPrior");
		return map;
	}

	/**
	 * Any two instances are equal, since the prior holds no state.
	 */
	@Override
	public boolean equals(Object o){
		if (! (o instanceof VDARApplicationPrior)){
			return false;
		}
		
		return true;
	}

}
