/*
 * Changes the sender's nickname to the userNickname parameter through PlayerDataHandling, confirms
 * with resp_ChangeNicknameOK, then pushes the user variables it returns; any failure is logged and
 * reported as an exception message with code E012.
 */
package com.ixvario.pokervelvet.requests.zone;

import com.ixvario.pokervelvet.dao.entity.UserData;
import com.ixvario.pokervelvet.extensions.zone.PlayerDataHandling;
import com.ixvario.pokervelvet.util.Utils;
import com.smartfoxserver.v2.entities.User;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSErrorCode;
import com.smartfoxserver.v2.exceptions.SFSErrorData;
import com.smartfoxserver.v2.extensions.BaseClientRequestHandler;
import com.smartfoxserver.v2.extensions.ExtensionLogLevel;

public class ChangeNicknameRequestHandler extends BaseClientRequestHandler {

	@Override
	public void handleClientRequest(User sender, ISFSObject params) 
	{
		
		try 
		{
			String newNickname = params.getUtfString("userNickname");
			String logPfx = "ZONE ChangeNicknameRequestHandler UserId=" + sender.getId() + " - "; 
		
			trace(ExtensionLogLevel.DEBUG, logPfx + " newNickname=" + newNickname);
			// dbID is held as a double user variable and cast to the long database id.
			long senderDbId = sender.getVariable("dbID").getDoubleValue().longValue();
      		// Both the confirmation and the variables update are skipped if changeUserNickname
      		// throws.
      		UserData userData = PlayerDataHandling.changeUserNickname(senderDbId, newNickname);
      		// everything update successfully - send confirmation! :-)
      		getApi().sendExtensionResponse("resp_ChangeNicknameOK", null, sender, null, false);
      		
      		// send variables update to user
      		getApi().setUserVariables(sender, userData.getUserVariables(), true, false);
      		
		}
		catch (Exception e)
		{
			trace(ExtensionLogLevel.ERROR, "ZONE ChangeNicknameRequestHandler handleClientRequest() Exception happened - "+e.getMessage());
			trace(ExtensionLogLevel.ERROR,Utils.getStackTrace(e));
			ISFSObject resObj = new SFSObject();
			resObj.putUtfString("exceptionCode", "E012");
			// The client receives only the code, not the exception text.
			send("exception", resObj, sender);
			//Exception handling
			SFSErrorData errData = new SFSErrorData(SFSErrorCode.GENERIC_ERROR);
			errData.addParameter("Error: " + e.getMessage());	
		}
		
	}

}
