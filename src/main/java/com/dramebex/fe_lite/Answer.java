/*
 * Holds one answer record and renders it as comma-separated id, category_id and answer.
 */
package com.dramebex.fe_lite;

class Answer {
	public int id;
	int category_id;
	int answer;

	public String toString() {
		return id + "," + category_id+ "," +answer;
	}
}
