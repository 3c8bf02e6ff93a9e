/*
 * Holds one notice row; its six fields are set only by the constructor and are only read back
 * afterwards.
 */
package com.bravitra.agplove53.y2014.jinjubus.model;

/**
 * 공지사항 (사용자 DB Notice 테이블의 한 행)
 */
public class Notice {

	// ID
	private int id;
	// 제목
	private String title;
	// 내용
	private String content;
	// 링크
	private String url;
	// 등록일자
	private String regSelectDate;
	// 등록시간
	private String regSelectTime;

	/**
	 * No argument is checked, so any null string is stored as given and returned by its getter.
	 */
	public Notice(int id, String title, String content, String url, String regSelectDate, String regSelectTime) {
		this.id = id;
		this.title = title;
		this.content = content;
		this.url = url;
		this.regSelectDate = regSelectDate;
		this.regSelectTime = regSelectTime;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getUrl() {
		return url;
	}

	public String getRegSelectDate() {
		return regSelectDate;
	}

	public String getRegSelectTime() {
		return regSelectTime;
	}

	@Override
	public String toString() {
		// String concatenation writes a null field as the word "null" rather than throwing.
		return "Notice [id=" + id + ", title=" + title + ", content=" + content + ", url=" + url
				+ ", regSelectDate=" + regSelectDate + ", regSelectTime=" + regSelectTime + "]";
	}
}
