/*
 * Carries one page of video results: the totle count, the current page number, a flag for whether
 * another page follows, the list of VideoItem entries and two string fields, lables and picshape.
 */
package com.yf.tvclient.model;

import java.util.List;

public class VideoInfo {
	private int totle;
	private int currentpage;
	private boolean nextpage;

	/**
	 * The setter stores the given list reference, and getList returns that same reference.
	 */
	private List<VideoItem> list;
	private String lables;
	private String picshape;

	public void setTotle(int totle) {
		this.totle = totle;
	}

	public int getTotle() {
		return totle;
	}

	public void setCurrentpage(int currentpage) {
		this.currentpage = currentpage;
	}

	public int getCurrentpage() {
		return currentpage;
	}

	public void setNextpage(boolean nextpage) {
		this.nextpage = nextpage;
	}

	public boolean isNextpage() {
		return nextpage;
	}

	
	public void setList(List<VideoItem> list) {
		this.list = list;
	}

	public List<VideoItem> getList() {
		return list;
	}

	public void setLables(String lables) {
		this.lables = lables;
	}

	public String getLables() {
		return lables;
	}

	public void setPicshape(String picshape) {
		this.picshape = picshape;
	}

	public String getPicshape() {
		return picshape;
	}

}
