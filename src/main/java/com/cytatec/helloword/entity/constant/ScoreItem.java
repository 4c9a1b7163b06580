/*
 * Consecutive int codes 0 to 4, so they can serve directly as array indexes.
 */
package com.cytatec.helloword.entity.constant;

public class ScoreItem {
	public static final int RESPONSIBILITY = 0;
	public static final int PATIENCE = 1;
	public static final int PUNCTUAL = 2;
	public static final int FEEDBACK = 3;
	public static final int QUERY = 4;

}
