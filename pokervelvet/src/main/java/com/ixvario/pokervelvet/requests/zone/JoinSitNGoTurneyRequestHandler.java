package com.ixvario.pokervelvet.requests.zone;

import com.ixvario.pokervelvet.dao.entity.UserData;
import com.ixvario.pokervelvet.entity.GameType;
import com.ixvario.pokervelvet.extensions.zone.PlayerDataHandling;
import com.ixvario.pokervelvet.extensions.zone.VelvetPokerZoneExtension;
import com.ixvario.pokervelvet.util.Utils;
import com.smartfoxserver.v2.entities.Room;
import com.smartfoxserver.v2.entities.User;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.entities.variables.SFSUserVariable;
import com.smartfoxserver.v2.extensions.BaseClientRequestHandler;
import com.smartfoxserver.v2.extensions.ExtensionLogLevel;

import java.util.List;

/**
 * Joins the first open sit-n-go room whose buyinMin equals the requested buy-in, once chips cover
 * the buy-in plus the entry fee. All failures reply E009.
 */
public class JoinSitNGoTurneyRequestHandler extends BaseClientRequestHandler {

	@Override
	public void handleClientRequest(User user, ISFSObject params) {
		VelvetPokerZoneExtension ext = (VelvetPokerZoneExtension) getParentExtension();

		Integer buyIn = null;
		buyIn = params.getInt("userBuyIn");
		String log = "ZONE JoinSitNGoTurneyRequestHandler " + "UserId=" + user.getId() + " BuyIn="+buyIn+" - ";
		trace(ExtensionLogLevel.DEBUG, log + " start");
				
		try {
			// A request without userBuyIn fails here.
			if (buyIn == null) {
				throw new Exception(log + "buyIn is null");
			}
			
			// find running tournament with given buyin (if any)
			List<Room> roomList = getParentExtension().getParentZone().getRoomListFromGroup(String.valueOf(GameType.SITNGO_TOURNAMENT.getValue()));
			
			Room foundRoom = null;
			for (Room room : roomList) {
				// Full rooms and rooms whose tournament has started are skipped. The first match
				// in group order wins.
				if ( (!room.isFull()) && !(room.getVariable("tournamentStarted").getBoolValue())) {
					// we have room where is still enough place - we can join!
					int r_buyIn = room.getVariable("buyinMin").getIntValue();
					
					trace(ExtensionLogLevel.DEBUG, log + " found Room:"+room.getName() + "buyIn="+r_buyIn);
					
					if (r_buyIn == buyIn) {
						foundRoom = room;
						break;
					}
				}

			}
			
			if (foundRoom == null) {
				// no rooms to join with specified buyIn - throw exception !
				throw new Exception(log + "cannot find any open tournament room with buyIn= " + buyIn);
			}
			else {				
				int roomFee = foundRoom.getVariable("entryFee").getIntValue();
				trace(ExtensionLogLevel.DEBUG, log + "found room: " + foundRoom + ", entryFee=" + roomFee);
				UserData userData = PlayerDataHandling.getUserData(ext, user);
				int buyInAndFee = buyIn + roomFee;
				// For example, a buy-in of 1000 with a fee of 100 needs at least 1100 chips. Chips
				// are only checked here, not deducted.
				if (userData.getChips() < buyInAndFee) {
					throw new Exception(log + "User has not enough chips for buyIn & fee");
				}
				else {
					// user has enough money for buy-in + possible entry fee

					// set user buyin amount to value we will need for further handling of buyin to userData on join request handler!
					SFSUserVariable uservar = new SFSUserVariable("buyInAmount", buyIn, true);
					user.setVariable(uservar);
					
					// join the found sng room, leaving the lobby
					Room loginRoom = getParentExtension().getParentZone().getRoomByName("Lobby");
					// The user leaves Lobby on joining, and both client and server join events are
					// fired.
					getApi().joinRoom(user, foundRoom, null, false, loginRoom, true, true);
				}
			}
		} catch (Exception e) {
			trace(ExtensionLogLevel.ERROR, "ZONE JoinSitNGoTurneyRequestHandler handleClientRequest() " + "Exception happened - " + e.getMessage());
			trace(ExtensionLogLevel.ERROR,	Utils.getStackTrace(e));

			ISFSObject errObj = new SFSObject();
			errObj.putUtfString("exceptionCode", "E009");
			// Only the code is sent, with no exceptionText.
			send("exception", errObj, user);
		}

		
	}

}
