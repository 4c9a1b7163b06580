/*
 * Four int state codes, 0 to 3, held as plain constants without enum type checking.
 */
package com.cytatec.helloword.constant;

public class ReciteState {

	public final static int WAIT_RECITING = 0;
	public final static int CORRECT = 1;
	public final static int ERROR = 2;
	public final static int UNFAMILIAR = 3;

}
