// Stand-in for SmartFoxServer 2X (not the real product): a plug-in the sign-up component runs before
// or after it writes the new account.
package com.smartfoxserver.v2.components.signup;

import com.smartfoxserver.v2.entities.User;
import com.smartfoxserver.v2.entities.data.ISFSObject;

public interface ISignUpAssistantPlugin {
	void execute(User user, ISFSObject params, SignUpConfiguration config) throws SignUpValidationException;
}
