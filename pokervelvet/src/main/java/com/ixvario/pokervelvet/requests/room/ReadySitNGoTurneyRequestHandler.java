package com.ixvario.pokervelvet.requests.room;

import com.ixvario.pokervelvet.extensions.room.GamePlayHandling;
import com.ixvario.pokervelvet.extensions.room.VelvetPokerRoomExtension;
import com.ixvario.pokervelvet.util.Utils;
import com.smartfoxserver.v2.entities.Room;
import com.smartfoxserver.v2.entities.User;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.extensions.BaseClientRequestHandler;
import com.smartfoxserver.v2.extensions.ExtensionLogLevel;

/**
 * Room Request - Client-side "Ready" for Sit-N-Go tournament request handler <br>
 * <br>
 * Player confirms his participation in the tournament by sending the ready message <br>
 */
public class ReadySitNGoTurneyRequestHandler extends BaseClientRequestHandler {
	/**
	 * The field is reassigned at the start of every request, so it keeps nothing from an earlier
	 * request.
	 */
	private VelvetPokerRoomExtension extension;

	/**
	 * Ready request handling logic
	 */
	@Override
	public void handleClientRequest(User sender, ISFSObject params) {
		try {
			extension = (VelvetPokerRoomExtension) getParentExtension();
			Room parentRoom = extension.getParentRoom();
			String logPrefix = "ROOM ReadySitNGoTurneyRequestHandler handleClientRequest() RoomId="+parentRoom.getId()+
					", UserId="+sender.getId()+" - ";
			
			// No parameters are read and no player id is checked. Game handling is called with 0
			// as the player id, whoever the sender is.
			trace(ExtensionLogLevel.DEBUG, logPrefix+"Sit'n'go tourney - player ready event");

			// Continue the game handling once the player is ready
			GamePlayHandling.handleGameRequest(extension, this, sender, 0);
			
		} catch (Exception e) {
			trace(ExtensionLogLevel.ERROR, "ROOM ReadySitNGoTurneyRequestHandler handleClientRequest() Exception happened - "+e.getMessage());
			trace(ExtensionLogLevel.ERROR, Utils.getStackTrace(e));

			ISFSObject errorObject = new SFSObject();
			errorObject.putUtfString("exceptionCode", "E001");
			send("exception", errorObject, sender);
			// The error reaches the sender before init() runs. If init() itself throws, nothing
			// here catches it.
			extension.init();
		}
	}
}
