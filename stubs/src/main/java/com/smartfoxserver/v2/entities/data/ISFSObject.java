// Stand-in for SmartFoxServer 2X (not the real product): a map of typed values sent between client and server.
package com.smartfoxserver.v2.entities.data;

import java.util.Collection;

public interface ISFSObject {
	boolean containsKey(String key);

	void putBool(String key, boolean value);

	void putInt(String key, int value);

	void putLong(String key, long value);

	void putUtfString(String key, String value);

	void putByteArray(String key, byte[] value);

	void putIntArray(String key, Collection<Integer> value);

	void putSFSArray(String key, ISFSArray value);

	Boolean getBool(String key);

	Integer getInt(String key);

	Long getLong(String key);

	Double getDouble(String key);

	String getUtfString(String key);

	byte[] getByteArray(String key);

	ISFSObject getSFSObject(String key);

	ISFSArray getSFSArray(String key);

	String toJson();
}
