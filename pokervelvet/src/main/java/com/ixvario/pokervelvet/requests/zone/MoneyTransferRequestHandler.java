package com.ixvario.pokervelvet.requests.zone;

import com.ixvario.pokervelvet.common.PokerVelvetConfig;
import com.ixvario.pokervelvet.common.VelvetPokerException;
import com.ixvario.pokervelvet.dao.EntityManagerHelper;
import com.ixvario.pokervelvet.dao.MoneyTransferDAO;
import com.ixvario.pokervelvet.dao.UserDao;
import com.ixvario.pokervelvet.dao.entity.MoneyTransfer;
import com.ixvario.pokervelvet.dao.entity.UserData;
import com.ixvario.pokervelvet.extensions.zone.NotificationHandling;
import com.ixvario.pokervelvet.extensions.zone.PlayerDataHandling;
import com.ixvario.pokervelvet.extensions.zone.VelvetPokerZoneExtension;
import com.ixvario.pokervelvet.util.Utils;
import com.smartfoxserver.v2.entities.User;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSErrorCode;
import com.smartfoxserver.v2.exceptions.SFSErrorData;
import com.smartfoxserver.v2.extensions.BaseClientRequestHandler;
import com.smartfoxserver.v2.extensions.ExtensionLogLevel;

/**
 * Moves chips from the caller to another database user. The total amount sent is capped per day.
 */
public class MoneyTransferRequestHandler extends BaseClientRequestHandler {

	@Override
	public void handleClientRequest(User userTransferrer, ISFSObject params) {
		try {
			VelvetPokerZoneExtension ext = (VelvetPokerZoneExtension) getParentExtension();

			// get request parameters
			int receiverDbId = params.getInt("transferUser");
			// Whatever the client asks for, this may be reduced below to what remains of the daily
			// limit. The reply reports the reduced amount.
			int transferAmount = params.getInt("transferAmount");
			String log = "ZONE MoneyTransferRequestHandler " + "UserId=" + userTransferrer.getId() + " receiverDbId="+receiverDbId+", transferAmount=" +  transferAmount +" - ";
			trace(ExtensionLogLevel.DEBUG, log);

			long transferrerDbId = userTransferrer.getVariable("dbID").getDoubleValue().longValue();
			
			UserDao userDao = new UserDao();
			UserData transferrer = userDao.findById(transferrerDbId);
			UserData receiver = userDao.findById(receiverDbId);

			// get User object of receiver(user who must have the extension connection open for notification), use extension connect email as extension joining was done via email!
			User userReceiver = ext.getApi().getUserByName(receiver.getEmail());
			
			// Counts chips already sent, since updateDailyMoneyTransferCounter is given the
			// transferred amount.
			int dailyTransfer = transferrer.getDailyMoneyTransferCounter();
			int maxTransferDaily = PokerVelvetConfig.getIntValue("moneytransfer.daily.limit");
			
			// Zero passes this check and goes through as an empty transfer.
			if (transferAmount < 0) {
				throw new VelvetPokerException(log + " a transfer amount is never negative!");
			}
			// Reaching the limit exactly already blocks further transfers.
			if (dailyTransfer >= maxTransferDaily) {
				// if we have user that exceeded their full daily amount of number chips, inform him about it! 
				throw new VelvetPokerException(log + " user exceeded his daily money transfer amount !");
			}
			else {
				// For example, with a limit of 10,000 and 7,500 sent, available is 2,500, so a
				// request for 4,000 becomes 2,500.
				int available = maxTransferDaily - dailyTransfer;
				if (transferAmount > available) {
					// if there are less available money transfer rights for user than requested, make transfer only of total amount user can transfer!
					transferAmount = available;
				}
				
				trace(ExtensionLogLevel.DEBUG, log + "BEFORE: senderChips=" + transferrer.getChips() + "dailyMoneyTransferCounter=" + dailyTransfer + ", allowedTransfer="+available+", receiverChips=" + receiver.getChips());

				// check if user field has enough chips to transfer provided amount (or at least allowed amount!)
				if (transferrer.getChips() < transferAmount) {
					// Chips are checked against the capped amount, not the requested one.
					throw new VelvetPokerException(log + " user has not enough chips for money transfer of amount " + transferAmount + "!");
				}
				else {
					// add transfer amount to receiver user
					receiver = PlayerDataHandling.addChipsToUser(receiver, transferAmount);

					// subtract transfer amount from sender user
					transferrer = PlayerDataHandling.removeChipsFromUser(transferrer, transferAmount);
					
					// increment daily transfer counter in user data
					transferrer.updateDailyMoneyTransferCounter(transferAmount);
					
					// update objects in db storage!
					userDao.update();
					
					// write transfer to Money Transfer table
					MoneyTransferDAO transferDAO = new MoneyTransferDAO();
					// The record is saved in its own transaction after userDao.update(), so chip
					// balances are already stored when this runs.
					MoneyTransfer moneyTransfer = new MoneyTransfer(transferrer, receiver, transferAmount);
					EntityManagerHelper.getEntityManager().getTransaction().begin();
					transferDAO.save(moneyTransfer);
					EntityManagerHelper.getEntityManager().getTransaction().commit();
					
					trace(ExtensionLogLevel.DEBUG, log + "AFTER: senderChips=" + transferrer.getChips() + "dailyMoneyTransferCounter=" + transferrer.getDailyMoneyTransferCounter() + ", receiverChips=" + receiver.getChips());
					
					// respond to receiver that he received some amount of money from some player 
					// and send notification to all that this player transferred some amount of chips to this other player
					ISFSObject respData = new SFSObject();
					// This is the amount after capping.
					respData.putInt("transferAmount", transferAmount);
					respData.putUtfString("transferUser", transferrer.getNickname());
					// Tells the client this message is for the receiving side.
					respData.putBool("transferIsReceiver", true);
					// (an offline receiver sees the chips at the next login)
					if (userReceiver != null)
						getApi().sendExtensionResponse("resp_MoneyTransferOK", respData, userReceiver, null, false);
					// update user data variables of both the sender and the receiver
					getApi().setUserVariables(userTransferrer, transferrer.getUserResourceVariables());
					if (userReceiver != null)
						getApi().setUserVariables(userReceiver, receiver.getUserResourceVariables());

					// TODO: send permitted amount the transferring user can still send during this day
					NotificationHandling.notifyUserMoneyTransfer(ext, userReceiver, receiver, transferrer, transferAmount);
				}
				
			}
		} 
		catch (Exception e) {
			trace(ExtensionLogLevel.ERROR, "ZONE MoneyTransferRequestHandler handleClientRequest() " + "Exception happened - " + e.getMessage());
			trace(ExtensionLogLevel.ERROR,	Utils.getStackTrace(e));

			ISFSObject errObj = new SFSObject();
			// Every failure reports E014 to the sender only.
			errObj.putUtfString("exceptionCode", "E014");
			send("exception", errObj, userTransferrer);

			SFSErrorData errData = new SFSErrorData(SFSErrorCode.GENERIC_ERROR);
			errData.addParameter("Error: " + e.getMessage());			
		}

	}
}
