/*
 * Stand-in for the chat SDK's CmdMessageBody, which no registry serves: the action of a command
 * message (the marks ReciteWordListAdapter sends: correct, wrong, unfamiliar).
 */
package com.easemob.chat;

public class CmdMessageBody extends MessageBody {

	private String action;

	public CmdMessageBody(String action) {
		this.action = action;
	}

	public String getAction() {
		return action;
	}
}
