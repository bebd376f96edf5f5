/*
 * On a user's disconnect, resizes every game room the user had joined through RoomResizing,
 * passing it the room, the user, this handler and the zone extension. Rooms that are not game
 * rooms are skipped. Any exception is logged with its stack trace and rethrown as an SFSException
 * with GENERIC_ERROR.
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

import java.util.List;

/**
 * Event executed when USER_DISCONNECT event is dispatched
 * (user has disconnected)
 * I resize room.
 * 
 */
public class UserDisconnectEventHandler extends BaseServerEventHandler 
{
	/**
	 * handleServerEvent
	 * This method is being executed when USER_DISCONNECT event is dispatched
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
			// JOINED_ROOMS arrives as a plain object, hence the unchecked cast to a list of rooms.
			// An empty list makes the handler do nothing.
			@SuppressWarnings("unchecked")
			List<Room> rooms = (List<Room>)event.getParameter(SFSEventParam.JOINED_ROOMS);
			// Rooms are handled one at a time in list order. An exception from one room leaves the
			// loop, so the rooms after it are not resized.
			for (Room room : rooms)
			{
				String method = "ZONE UserDisconnectEventHandler RoomId="+room.getId()+", UserId="+user.getId()+" - ";
				trace(ExtensionLogLevel.DEBUG, method+" start");
				// The isGame check runs per room, so a user in one game room and one lobby
				// triggers a single resize.
				if (room.isGame())
					RoomResizing.roomResize(room, user, this, extension);
			}
		}
		catch(Exception e)
		{
			SFSErrorData errData = new SFSErrorData(SFSErrorCode.GENERIC_ERROR);
	        errData.addParameter("Error: "+e.getMessage());
	    	trace(ExtensionLogLevel.ERROR, Utils.getStackTrace(e));
	        throw new SFSException("ZONE UserDisconnectEventHandler Error occurred: "+e.getMessage(), errData);
		}
	}
}
