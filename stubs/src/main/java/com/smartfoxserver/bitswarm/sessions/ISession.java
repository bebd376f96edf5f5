// Stand-in for SmartFoxServer 2X (not the real product): a client's connection, with its hash id and properties.
package com.smartfoxserver.bitswarm.sessions;

public interface ISession {
	String getHashId();

	Object getProperty(String key);

	void setProperty(String key, Object value);
}
