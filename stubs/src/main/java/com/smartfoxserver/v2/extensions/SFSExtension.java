// Stand-in for SmartFoxServer 2X (not the real product): a zone or room extension. Handlers registered by
// class get a fresh instance per request or event; a registered instance (the sign-up component) is reused.
// Requests from other threads (servlets) run on the host thread; a request handler's exception is logged.
package com.smartfoxserver.v2.extensions;

import com.smartfoxserver.v2.api.SFSApi;
import com.smartfoxserver.v2.core.ISFSEvent;
import com.smartfoxserver.v2.core.SFSEventType;
import com.smartfoxserver.v2.entities.Room;
import com.smartfoxserver.v2.entities.User;
import com.smartfoxserver.v2.entities.Zone;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SFSExtension {
	private final Logger logger = LoggerFactory.getLogger(getClass().getSimpleName());
	private final Map<SFSEventType, Class<? extends BaseServerEventHandler>> eventHandlers = new HashMap<>();
	private final Map<String, Object> requestHandlers = new HashMap<>();
	private Zone parentZone;
	private Room parentRoom;

	public abstract void init();

	public void destroy() {
		eventHandlers.clear();
		requestHandlers.clear();
	}

	public Zone getParentZone() {
		return parentZone;
	}

	public void setParentZone(Zone parentZone) {
		this.parentZone = parentZone;
	}

	public Room getParentRoom() {
		return parentRoom;
	}

	public void setParentRoom(Room parentRoom) {
		this.parentRoom = parentRoom;
	}

	/**
	 * This stub goes through the parent zone, so it throws NullPointerException before
	 * setParentZone; SmartFoxServer 2X extensions reach the server-wide API without a zone.
	 */
	public SFSApi getApi() {
		return parentZone.getApi();
	}

	public void trace(Object... args) {
		trace(ExtensionLogLevel.INFO, args);
	}

	public void trace(ExtensionLogLevel level, Object... args) {
		StringBuilder text = new StringBuilder();
		Throwable error = null;
		for (Object arg : args) {
			if (arg instanceof Throwable) {
				error = (Throwable) arg;
			} else {
				text.append(text.length() > 0 ? " " : "").append(arg);
			}
		}
		switch (level) {
		case DEBUG:
			logger.debug(text.toString(), error);
			break;
		case INFO:
			logger.info(text.toString(), error);
			break;
		case WARN:
			logger.warn(text.toString(), error);
			break;
		default:
			logger.error(text.toString(), error);
		}
	}

	public void addEventHandler(SFSEventType type, Class<? extends BaseServerEventHandler> handler) {
		eventHandlers.put(type, handler);
	}

	public void addRequestHandler(String cmd, Class<? extends BaseClientRequestHandler> handler) {
		requestHandlers.put(cmd, handler);
	}

	public void addRequestHandler(String cmd, BaseClientRequestHandler handler) {
		handler.setParentExtension(this);
		requestHandlers.put(cmd, handler);
	}

	public void handleClientRequest(String cmd, User sender, ISFSObject params) {
		parentZone.getHost().run(() -> {
			Object registered = requestHandlers.get(cmd);
			if (registered == null) {
				logger.warn("No request handler for " + cmd);
				return;
			}
			try {
				BaseClientRequestHandler handler;
				if (registered instanceof Class) {
					handler = (BaseClientRequestHandler) ((Class<?>) registered).getDeclaredConstructor().newInstance();
					handler.setParentExtension(this);
				} else {
					handler = (BaseClientRequestHandler) registered;
				}
				handler.handleClientRequest(sender, params == null ? new SFSObject() : params);
			} catch (Exception e) {
				logger.error("Request " + cmd + " failed", e);
			}
		});
	}

	// the event handler's exception is passed on to the host
	public void handleServerEvent(ISFSEvent event) throws Exception {
		Class<? extends BaseServerEventHandler> handlerClass = eventHandlers.get(event.getType());
		if (handlerClass != null) {
			BaseServerEventHandler handler = handlerClass.getDeclaredConstructor().newInstance();
			handler.setParentExtension(this);
			handler.handleServerEvent(event);
		}
	}

	public void send(String cmd, ISFSObject params, User recipient) {
		send(cmd, params, recipient, false);
	}

	public void send(String cmd, ISFSObject params, User recipient, boolean useUDP) {
		getApi().sendExtensionResponse(cmd, params, recipient, parentRoom, useUDP);
	}

	public void send(String cmd, ISFSObject params, List<User> recipients, boolean useUDP) {
		for (User user : recipients) {
			send(cmd, params, user, useUDP);
		}
	}
}
