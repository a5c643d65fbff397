/*
 * A plain holder for one search result. SearchResultActivity reads name, actor and directors to
 * build a row, and mid and thumb to open the details. definition has a setter but no getter.
 */
package com.yf.tvclient.model;

/**
 * One search result: id, name, thumbnail, definition, actors and directors.
 */
public class VideoItem {
	/**
	 * Passed on as the mid extra when a row is opened.
	 */
	private int mid;
	private String name;
	private String thumb;
	private String definition;
	private String actor;
	private String directors;

	public void setMid(int mid) {
		this.mid = mid;
	}

	public int getMid() {
		return mid;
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

	public String getThumb() {
		return thumb;
	}

	public void setDefinition(String definition) {
		this.definition = definition;
	}

	public void setActor(String actor) {
		this.actor = actor;
	}

	public String getActor() {
		return actor;
	}

	public void setDirectors(String directors) {
		this.directors = directors;
	}

	public String getDirectors() {
		return directors;
	}
}
