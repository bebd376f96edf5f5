package com.ixvario.pokervelvet.requests.room;

import com.ixvario.pokervelvet.extensions.room.PlayerSeatHandling;
import com.ixvario.pokervelvet.extensions.room.VelvetPokerRoomExtension;
import com.ixvario.pokervelvet.util.Utils;
import com.smartfoxserver.v2.entities.Room;
import com.smartfoxserver.v2.entities.User;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.entities.variables.SFSUserVariable;
import com.smartfoxserver.v2.extensions.BaseClientRequestHandler;
import com.smartfoxserver.v2.extensions.ExtensionLogLevel;

/**
 * Room Request - Client-side "sit" request handler <br>
 * <br>
 * Player sits down with a buy-in amount and is turned from spectator into player.
 * 
 * If he wants to play now, a seat is reserved for him by the system first
 */
public class GameSitRequestHandler extends BaseClientRequestHandler {
	private VelvetPokerRoomExtension extension;

	/**
	 * Sit request handling logic
	 */
	@Override
	public void handleClientRequest(User sender, ISFSObject params) {
		try {
			extension = (VelvetPokerRoomExtension) getParentExtension();
			Room room = extension.getParentRoom();
			String logPrefix = "ROOM GameSitRequestHandler handleClientRequest() RoomId="+room.getId()+
					", UserId="+sender.getId()+" - ";
			
			// Buy-in amount
			Integer requestedBuyIn = params.getInt("userBuyIn");
			// Do player want to play now
			Boolean requestedPlayNow = params.getBool("userPlayNow");
			
			// All three checks run before any seat is reserved or variable set, so a rejected
			// request changes nothing. A zero buy-in passes.
			if (requestedBuyIn == null || requestedBuyIn < 0 || requestedPlayNow == null) {
				trace(ExtensionLogLevel.WARN, logPrefix+"Player sit event: invalid buy-in parameters");
				ISFSObject errorObject = new SFSObject();
				errorObject.putUtfString("exceptionCode", "E001");
				send("exception", errorObject, sender);
				return;
			}
			int buyInAmount = requestedBuyIn;
			boolean playNow = requestedPlayNow;
			
			trace(ExtensionLogLevel.DEBUG, logPrefix+"Player sit event: BuyInAmount="+buyInAmount+", playNow="+playNow);

			// Trying to reserve a seat for player if they wants to play now
			boolean seatReserved = false;
			if (playNow) {
				// playNow is always true inside this branch. The seat id passed is -1, not a
				// client value.
				seatReserved = PlayerSeatHandling.reservePlayerSeat(extension, sender, -1, playNow);
				trace(ExtensionLogLevel.DEBUG, logPrefix+"Player sit event: SeatReserved="+seatReserved);
			}

			// if player don't want to play or successfully reserved seat for them - attach "buyInAmount" variable for later processing and make spectator->player
			if (!playNow || seatReserved) {
				// The buy-in variable goes on the user before the spectator-to-player switch, so
				// it is already present when the switch is processed. When playNow is set and no
				// seat was reserved, both steps are skipped and no message goes back to the
				// client.
				SFSUserVariable buyInObject = new SFSUserVariable("buyInAmount", buyInAmount, true);
				sender.setVariable(buyInObject);
				getApi().spectatorToPlayer(sender, room, true, true);
			}
		} catch (Exception e) {
			trace(ExtensionLogLevel.ERROR, "ROOM GameSitRequestHandler handleClientRequest() Exception happened - "+e.getMessage());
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
