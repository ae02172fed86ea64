// Stand-in for the EaseMob chat SDK (not served); small working replacement: the text of a
// message.
package com.easemob.chat;

public class TextMessageBody {

	private final String message;

	public TextMessageBody(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return "txt:\"" + message + "\"";
	}
}
