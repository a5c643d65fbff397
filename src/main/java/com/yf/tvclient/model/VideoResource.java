/*
 * Holds playback details for one video: an int vid, a definition string, two string lists,
 * playlist and namelist, plus recordtime, site and baseurl strings. Values are stored exactly as
 * set, and nothing here ties the two lists' lengths together or checks any field.
 */
package com.yf.tvclient.model;

import java.util.List;

public class VideoResource {
	private int vid;
	private String definition;
	private List<String> playlist;
	private List<String> namelist;
	private String recordtime;
	private String site;
	private String baseurl;
	
	public void setVid(int vid) {
		this.vid = vid;
	}
	public int getVid() {
		return vid;
	}
	public void setDefinition(String definition) {
		this.definition = definition;
	}
	public String getDefinition() {
		return definition;
	}
	public void setPlaylist(List<String> playlist) {
		// The list reference is kept as given, so later changes to the caller's list show through
		// getPlaylist.
		this.playlist = playlist;
	}
	public List<String> getPlaylist() {
		return playlist;
	}
	public void setNamelist(List<String> namelist) {
		this.namelist = namelist;
	}
	public List<String> getNamelist() {
		return namelist;
	}
	public void setRecordtime(String recordtime) {
		this.recordtime = recordtime;
	}
	public String getRecordtime() {
		return recordtime;
	}
	public void setSite(String site) {
		this.site = site;
	}
	public String getSite() {
		return site;
	}
	public void setBaseurl(String baseurl) {
		this.baseurl = baseurl;
	}
	public String getBaseurl() {
		return baseurl;
	}

}
