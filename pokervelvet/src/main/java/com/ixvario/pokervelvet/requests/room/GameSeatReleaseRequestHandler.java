/*
 * Handles a client request to leave the current seat. It logs the event and calls
 * PlayerSeatHandling.handlePlayerSeat with seat id -1, and the request parameters are never read.
 * Any exception is logged with its stack trace, answered with "exception" code E001, and followed
 * by a call to extension.init().
 */
package com.ixvario.pokervelvet.requests.room;

import com.ixvario.pokervelvet.extensions.room.PlayerSeatHandling;
import com.ixvario.pokervelvet.extensions.room.VelvetPokerRoomExtension;
import com.ixvario.pokervelvet.util.Utils;
import com.smartfoxserver.v2.entities.Room;
import com.smartfoxserver.v2.entities.User;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.extensions.BaseClientRequestHandler;
import com.smartfoxserver.v2.extensions.ExtensionLogLevel;

/**
 * Room Request - Client-side "Seat Release" request handler <br>
 * <br>
 * When player requests seat release to leave his current seat.
 */
public class GameSeatReleaseRequestHandler extends BaseClientRequestHandler {
	/**
	 * Set at the start of each request so the catch block can call init() on it.
	 */
	private VelvetPokerRoomExtension extension;

	/**
	 * Seat release request handling logic
	 */
	@Override
	public void handleClientRequest(User sender, ISFSObject params) {
		try {
			extension = (VelvetPokerRoomExtension) getParentExtension();
			Room parentRoom = extension.getParentRoom();

			String logPrefix = "ROOM GameSeatReleaseRequestHandler handleClientRequest() RoomId="+parentRoom.getId()+
					", UserId="+sender.getId()+" - ";
			
			trace(ExtensionLogLevel.INFO, logPrefix+"Player seat release event");
			
			// Seat id -1 releases the seat
			PlayerSeatHandling.handlePlayerSeat(extension, this, sender, -1);
			
		} catch (Exception e) {
			trace(ExtensionLogLevel.ERROR, 
					"ROOM GameSeatReleaseRequestHandler handleClientRequest() Exception happened - "+e.getMessage());
			trace(ExtensionLogLevel.ERROR, Utils.getStackTrace(e));
				
			ISFSObject errorObject = new SFSObject();
			errorObject.putUtfString("exceptionCode", "E001");
			send("exception", errorObject, sender);
			// Runs only after the E001 reply has been sent, so the client is told of the failure
			// before init() runs.
			extension.init();
		}
	}
}
