/*
 * Handles a client request for a specific seat. It reads "seatId" from the parameters, answers
 * with "exception" code E001 and returns when the value is missing, and otherwise passes it
 * unchanged to PlayerSeatHandling.handlePlayerSeat. Any exception is logged, answered with E001,
 * and followed by extension.init().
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
 * Room Request - Client-side "Seat Reserve" request handler <br>
 * <br>
 * Player requests to reserve a particular seat at the table <br>
 */
public class GameSeatReserveRequestHandler extends BaseClientRequestHandler {
	/**
	 * Refreshed on each request; the catch block relies on it to call init().
	 */
	private VelvetPokerRoomExtension extension;

	/**
	 * Seat reserve request handling logic
	 */
	@Override
	public void handleClientRequest(User sender, ISFSObject params) {
		try {
			extension = (VelvetPokerRoomExtension) getParentExtension();
			Room parentRoom = extension.getParentRoom();

			// Kept boxed so that an absent key shows up as null instead of failing on unboxing.
			Integer requestedSeatId = params.getInt("seatId");
			
			String logPrefix = "ROOM GameSeatReserveRequestHandler handleClientRequest() RoomId="+parentRoom.getId()+
					", UserId="+sender.getId()+
					" - ";
			// Only presence is checked here, so a value such as -1 or an out-of-range number is
			// passed on unchanged.
			if (requestedSeatId == null) {
				trace(ExtensionLogLevel.WARN, logPrefix+"Player seat reserve event: missing seat id");
				ISFSObject errorObject = new SFSObject();
				errorObject.putUtfString("exceptionCode", "E001");
				send("exception", errorObject, sender);
				return;
			}
			int seatId = requestedSeatId;
			trace(ExtensionLogLevel.INFO, logPrefix+"Player seat reserve event: SeatId="+seatId);
			
			// Any range or occupancy rule for the seat is left to this call.
			PlayerSeatHandling.handlePlayerSeat(extension, this, sender, seatId);		
			
		} catch (Exception e) {
			trace(ExtensionLogLevel.ERROR, 
					"ROOM GameSeatReserveRequestHandler handleClientRequest() Exception happened - "+e.getMessage());
			trace(ExtensionLogLevel.ERROR, Utils.getStackTrace(e));
			
			ISFSObject errorObject = new SFSObject();
			errorObject.putUtfString("exceptionCode", "E001");
			send("exception", errorObject, sender);
			// Follows the E001 reply, so the client learns of the failure even if init() throws.
			extension.init();
		}
	}

}
