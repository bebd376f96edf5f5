// Stand-in for SmartFoxServer 2X (not the real product): the running zones by name.
package com.smartfoxserver.v2.entities.managers;

import com.smartfoxserver.v2.entities.Zone;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ZoneManager {
	private final Map<String, Zone> zones = new ConcurrentHashMap<>();

	public Zone getZoneByName(String name) {
		return zones.get(name);
	}

	public void addZone(Zone zone) {
		zones.put(zone.getName(), zone);
	}

	public void removeZone(Zone zone) {
		zones.remove(zone.getName(), zone);
	}
}
