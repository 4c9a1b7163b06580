/*
 * Holds one shared string key so callers use a single spelling.
 */
package com.cytatec.helloword.constant;

public class Constant {

	public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";

}
