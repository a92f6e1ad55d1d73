package com.easemob.chat;

/** Stand-in for Easemob 2's MessageBody: the content of a message (here only text, TextMessageBody). */
public abstract class MessageBody {
}
