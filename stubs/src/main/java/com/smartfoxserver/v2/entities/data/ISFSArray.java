// Stand-in for SmartFoxServer 2X (not the real product): a list of typed values sent between client and server.
package com.smartfoxserver.v2.entities.data;

public interface ISFSArray {
	int size();

	void addNull();

	void addInt(int value);

	void addLong(long value);

	void addUtfString(String value);

	void addSFSObject(ISFSObject value);

	Object getElementAt(int index);

	ISFSObject getSFSObject(int index);

	String toJson();
}
