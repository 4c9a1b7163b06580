/*
 * Short codes for user roles, starting at 2; no role here uses 0 or 1.
 */
package com.cytatec.helloword.entity.constant;

public class Role {
	public static final short TEACHER = 2;
	public static final short PARENT = 3;
	public static final short STUDENT = 4;
	
	
}
