// Stand-in for SmartFoxServer 2X (not the real product): one message a client received, as recorded by
// the stand-in client: kind (login, loginError, logout, response, userVars, roomVars, moderator, roomJoin,
// roomJoinError, roomLeave, roomRemove, spectatorToPlayer, playerToSpectator, buddyList, buddyAdd, buddyError,
// buddyRemove, error, disconnect), the response command, the room, a copy of the parameters, a text.
package com.smartfoxserver.v2.standin;

import com.smartfoxserver.bitswarm.sessions.ISession;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

public class Message {
	public final String kind;
	public final String cmd;
	public final String room;
	public final ISFSObject params;
	public final String text;

	public Message(String kind, String cmd, String room, ISFSObject params, String text) {
		this.kind = kind;
		this.cmd = cmd;
		this.room = room;
		this.params = params == null ? null : SFSObject.copyOf(params);
		this.text = text;
	}

	public static void deliver(ISession session, Message message) {
		if (session instanceof Client) {
			((Client) session).receive(message);
		}
	}

	public String toString() {
		return kind + (cmd == null ? "" : " " + cmd) + (room == null ? "" : " [" + room + "]") + (text == null ? "" : " " + text)
				+ (params == null ? "" : " " + params.toJson());
	}
}
