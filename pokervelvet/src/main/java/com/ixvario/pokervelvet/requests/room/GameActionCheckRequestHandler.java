/*
 * Handles a seated player's check request in a poker room, with the same steps as the call
 * request: it requires a player slot, logs the check, and delegates to
 * GamePlayHandling.handleGameAction with no amount, passing this handler along. On any exception
 * the user alone gets an "exception" message with code E001, and init() is run again on the room
 * extension.
 */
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

public class GameActionCheckRequestHandler extends BaseClientRequestHandler
{
	/**
	 * Kept as a field because the catch block needs the extension for init(); it is reassigned on
	 * every request.
	 */
	private VelvetPokerRoomExtension extension;
	
	@Override
	public void handleClientRequest(User user, ISFSObject params) 
	{
		try
		{
			extension = (VelvetPokerRoomExtension) getParentExtension();
			Room room = extension.getParentRoom();
			
			int playerId = user.getPlayerId();
			
			String method = "ROOM GameActionCheckRequestHandler handleClientRequest() RoomId="+room.getId()+", UserId="+user.getId()+", PlayerId=" + playerId + " - ";
			
			// A user without a player slot reports -1; the thrown exception is caught below and
			// treated like any other failure.
			if(playerId == -1)
			{
				//should -never- happen, since user already took a seat
				trace(ExtensionLogLevel.ERROR, method+"playerId is invalid - should not happen because he should always be a player at this point");
				throw new Exception(method+"playerId is invalid - should not happen because he should always be a player at this point");
			}
			
			trace(ExtensionLogLevel.INFO, method+"Player CHECK event" );
		
			//Call the common game action handler
			GamePlayHandling.handleGameAction(extension, this, user, playerId, null);
			
		}catch(Exception e){
			trace(ExtensionLogLevel.ERROR, "ROOM GameActionCheckRequestHandler handleClientRequest() Exception happened - " + e.getMessage());
			trace(ExtensionLogLevel.ERROR, Utils.getStackTrace(e));
			
			ISFSObject errorObj = new SFSObject();
			errorObj.putUtfString("exceptionCode", "E001");
			send("exception", errorObj, user);
			
			// Called after the E001 reply, so a failed check both informs the user and re-runs the
			// room extension's setup.
			extension.init();
		}
	}
}
