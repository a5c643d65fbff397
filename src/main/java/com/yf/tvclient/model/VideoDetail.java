/*
 * A plain holder filled through setters with no checks, so any field is null (or 0 for mid) until
 * it is set. mid and thumb have setters but no getters, so this class never hands them back. sites
 * and resource store the lists they are given, not copies, so the caller's later changes show
 * through.
 */
package com.yf.tvclient.model;

import java.util.List;

/**
 * One video's details: name, info rows, description, channel, and its sources with their
 * playlists.
 */
public class VideoDetail {
	/**
	 * The numeric video id; it is only ever set here.
	 */
	private int mid;
	private String name;
	private String thumb;
	private String actor;
	private String director;
	private String area;
	private String category;
	private String detail;
	private String year;
	private String score;
	private String channel;
	/**
	 * Names of the sites that offer the video, held as the caller's own list.
	 */
	private List<String> sites;
	/**
	 * One VideoResource per source; getResource returns this same list object.
	 */
	private List<VideoResource> resource;

	public void setMid(int mid) {
		this.mid = mid;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public void setActor(String actor) {
		this.actor = actor;
	}

	public String getActor() {
		return actor;
	}

	public void setDirector(String director) {
		this.director = director;
	}

	public String getDirector() {
		return director;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getArea() {
		return area;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getCategory() {
		return category;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getDetail() {
		return detail;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getYear() {
		return year;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getScore() {
		return score;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getChannel() {
		return channel;
	}

	public void setSites(List<String> sites) {
		this.sites = sites;
	}

	public List<String> getSites() {
		return sites;
	}

	public void setResource(List<VideoResource> resource) {
		this.resource = resource;
	}

	public List<VideoResource> getResource() {
		return resource;
	}
}
