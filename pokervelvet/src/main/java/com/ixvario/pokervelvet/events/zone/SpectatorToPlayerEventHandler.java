/*
 * Reacts to a spectator becoming a player by resizing the game room through RoomResizing, passing
 * it the room, the user, this handler and the zone extension. Rooms that are not game rooms are
 * left alone. Any exception, including one from reading the event parameters, is logged with its
 * stack trace and rethrown as an SFSException with GENERIC_ERROR.
 */
package com.ixvario.pokervelvet.events.zone;

import com.ixvario.pokervelvet.extensions.zone.RoomResizing;
import com.ixvario.pokervelvet.extensions.zone.VelvetPokerZoneExtension;
import com.ixvario.pokervelvet.util.Utils;
import com.smartfoxserver.v2.core.ISFSEvent;
import com.smartfoxserver.v2.core.SFSEventParam;
import com.smartfoxserver.v2.entities.Room;
import com.smartfoxserver.v2.entities.User;
import com.smartfoxserver.v2.exceptions.SFSErrorCode;
import com.smartfoxserver.v2.exceptions.SFSErrorData;
import com.smartfoxserver.v2.exceptions.SFSException;
import com.smartfoxserver.v2.extensions.BaseServerEventHandler;
import com.smartfoxserver.v2.extensions.ExtensionLogLevel;

/**
 * Event executed when SPECTATOR_TO_PLAYER event is dispatched
 * (spectator wants to change position to player)
 * I resize room.
 * 
 */
public class SpectatorToPlayerEventHandler extends BaseServerEventHandler 
{
	/**
	 * handleServerEvent
	 * This method is being executed when SPECTATOR_TO_PLAYER event is dispatched
	 * 
	 * @param ISFSEvent event - event
	 * @throws SFSException
	 */
	@Override
	public void handleServerEvent(ISFSEvent event) throws SFSException
	{
		try
		{
			VelvetPokerZoneExtension extension = (VelvetPokerZoneExtension)getParentExtension();

			User user = (User)event.getParameter(SFSEventParam.USER);
			Room room = (Room)event.getParameter(SFSEventParam.ROOM);
			// The log prefix identifies the room and the user by their server ids.
			String method = "ZONE SpectatorToPlayerEventHandler RoomId="+room.getId()+", UserId="+user.getId()+" - ";
			trace(ExtensionLogLevel.DEBUG, method+" start");
			
			// A non-game room ends the handler right after the debug trace.
			if (room.isGame())
				RoomResizing.roomResize(room, user, this, extension);
		}
		catch(Exception e)
		{
			SFSErrorData errData = new SFSErrorData(SFSErrorCode.GENERIC_ERROR);
	        errData.addParameter("Error: "+e.getMessage());
	    	trace(ExtensionLogLevel.ERROR, Utils.getStackTrace(e));
	        // The rethrown message keeps the original exception's message, while the full stack
	        // trace goes only to the error log.
	        throw new SFSException("ZONE SpectatorToPlayerEventHandler Error occurred: "+e.getMessage(), errData);
		}
	}
}
