/*
 * Plain holder for a new order's ids, phones, start and end, voices, types, times and distances.
 * Each is a single String despite its plural field name, stored unchanged and null until set.
 */
package com.evritec.kuai.tool;

public class NewOrder {
	private String ids;
	private String phones;
	private String starts;
	private String ends;
	private String voices;
	private String types;
	private String times;
	/**
	 * Distance is text, so sorting or comparing by it needs parsing first.
	 */
	private String distances;

	public String getIds() {
		return ids;
	}

	public void setIds(String ids) {
		this.ids = ids;
	}

	public String getPhones() {
		return phones;
	}

	public void setPhones(String phones) {
		this.phones = phones;
	}

	public String getStarts() {
		return starts;
	}

	public void setStarts(String starts) {
		this.starts = starts;
	}

	public String getEnds() {
		return ends;
	}

	public void setEnds(String ends) {
		this.ends = ends;
	}

	public String getVoices() {
		return voices;
	}

	public void setVoices(String voices) {
		this.voices = voices;
	}

	public String getTypes() {
		return types;
	}

	public void setTypes(String types) {
		this.types = types;
	}

	public String getTimes() {
		return times;
	}

	public void setTimes(String times) {
		this.times = times;
	}

	public String getDistances() {
		return distances;
	}

	public void setDistances(String distances) {
		this.distances = distances;
	}
}
