// Stand-in for SmartFoxServer 2X (not the real product): marks a class whose fields addClass writes into an SFS array.
package com.smartfoxserver.v2.protocol.serialization;

public interface SerializableSFSType {
}
