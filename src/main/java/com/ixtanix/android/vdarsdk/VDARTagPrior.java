package com.ixtanix.android.vdarsdk;

import org.json.simple.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents a prior for specifying that only the images which are tagged with
 * the tag attribute should be considered by image recognition.
 * 
 */
public class VDARTagPrior extends VDARPrior {
	/**
	 * Tags of this prior
	 */
	private String			tag	= null;

	/**
	 * Returns the string description of this prior
	 */
	@Override
	public String toString() {
		// Prints "<Tag:null>" when no tag is set.
		return "<Tag:" + (tag != null ? tag : "null") + ">";
	}

	/**
	 * Returns the tag of this prior.
	 * 
	 * @return a string or null
	 */
	public String getTag() {
		return tag;
	}

	/**
	 * Sets the tag of this prior.
	 * 
	 * @param tag
	 *            a string
	 */
	public void setTag(String tag) {
		this.tag = tag;
	}

	/**
	 * Constructor. You have to call {@link #setTag} after creating a prior with
	 * this constructor.
	 */
	public VDARTagPrior() {
		// Nothing to do.
	}

	/**
	 * If reading or casting "tag" fails, the tag stays null, and getPriorData then throws.
	 */
	public VDARTagPrior(JSONObject json) {
		try {
			tag = (String) json.get("tag");
		} catch (Exception e) {
			// Nothing to do.
		}
	}

	/**
	 * Constructor.
	 * 
	 * @param tag
	 *            a string
	 */
	public VDARTagPrior(String tag) {
		this.tag = tag;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof VDARTagPrior))
			return false;

		VDARTagPrior p = (VDARTagPrior) o;
		// Null-safe comparison: two priors without a tag are equal.
		return tag == null ? p.tag == null : tag.equals(p.tag);
	}

	@Override
	Map<String, String> getPriorData() {
		// An unset tag is rejected here rather than sent on.
		if (tag == null)
			throw new RuntimeException(
					"A tag prior has to have its tag assigned before using it.");

		HashMap<String, String> map = new HashMap<String, String>();
		// "classType" identifies the prior kind in the map.
		map.put("classType", "TagPrior");
		map.put("tag", tag);
		return map;
	}

}
