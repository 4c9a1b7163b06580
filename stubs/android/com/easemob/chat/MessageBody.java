/*
 * Stand-in for the chat SDK's message body base class, which no registry serves: the common type
 * of TextMessageBody and CmdMessageBody that EMMessage.addBody takes.
 */
package com.easemob.chat;

public abstract class MessageBody {
}
