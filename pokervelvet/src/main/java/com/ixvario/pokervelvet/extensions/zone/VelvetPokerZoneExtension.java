/*
 * Sets up a SmartFoxServer zone for a poker game: at startup it loads the active room
 * configurations from the database, creates one game room per configuration, publishes the
 * configuration list and invite settings as variables of the Lobby room, and registers the event,
 * request and sign-up handlers. gameConfig maps a config id to its RoomConfig, gameRooms maps each
 * live room id to the config it was built from, and gameConfigCount counts the rooms per config.
 * addGameRoom and removeGameRoom change these maps while the server runs, with the counter kept by
 * two synchronized methods. init must call readGameConfiguration before addInitialGameRooms and
 * getSFSRoomConfig, because both only iterate what gameConfig already holds.
 */
package com.ixvario.pokervelvet.extensions.zone;

import com.ixvario.pokervelvet.common.PokerVelvetConfig;
import com.ixvario.pokervelvet.common.PokerVelvetVersion;
import com.ixvario.pokervelvet.dao.RoomConfigDAO;
import com.ixvario.pokervelvet.dao.entity.RoomConfig;
import com.ixvario.pokervelvet.entity.Status;
import com.ixvario.pokervelvet.entity.UserType;
import com.ixvario.pokervelvet.events.zone.AddBuddyEventHandler;
import com.ixvario.pokervelvet.events.zone.LoginEventHandler;
import com.ixvario.pokervelvet.events.zone.RemoveBuddyEventHandler;
import com.ixvario.pokervelvet.events.zone.SpectatorToPlayerEventHandler;
import com.ixvario.pokervelvet.events.zone.UserDisconnectEventHandler;
import com.ixvario.pokervelvet.events.zone.UserJoinedEventHandler;
import com.ixvario.pokervelvet.events.zone.UserLeavedEventHandler;
import com.ixvario.pokervelvet.events.zone.UserLogoutEventHandler;
import com.ixvario.pokervelvet.events.zone.ZoneJoinEventHandler;
import com.ixvario.pokervelvet.requests.zone.AwardUserOnInviteRequestHandler;
import com.ixvario.pokervelvet.requests.zone.BuyPortfolioRequestHandler;
import com.ixvario.pokervelvet.requests.zone.ChangeNicknameRequestHandler;
import com.ixvario.pokervelvet.requests.zone.InAppPurchaseAndroidRequestHandler;
import com.ixvario.pokervelvet.requests.zone.InAppPurchaseRequestHandler;
import com.ixvario.pokervelvet.requests.zone.JoinSitNGoTurneyRequestHandler;
import com.ixvario.pokervelvet.requests.zone.MigrateGuestAccountRequestHandler;
import com.ixvario.pokervelvet.requests.zone.MoneyTransferRequestHandler;
import com.ixvario.pokervelvet.requests.zone.PingHandler;
import com.ixvario.pokervelvet.requests.zone.ProfileUpdateAvatarHandler;
import com.ixvario.pokervelvet.requests.zone.ProfileUpdateHandler;
import com.ixvario.pokervelvet.requests.zone.ServletRequestHandler;
import com.ixvario.pokervelvet.requests.zone.SetNotificationsReadHandler;
import com.ixvario.pokervelvet.requests.zone.UserSetLocationRequestHandler;
import com.ixvario.pokervelvet.requests.zone.UserSetStatusRequestHandler;
import com.ixvario.pokervelvet.util.Utils;
import com.smartfoxserver.v2.components.signup.ISignUpAssistantPlugin;
import com.smartfoxserver.v2.components.signup.SignUpAssistantComponent;
import com.smartfoxserver.v2.components.signup.SignUpConfiguration;
import com.smartfoxserver.v2.components.signup.SignUpValidationException;
import com.smartfoxserver.v2.core.SFSEventType;
import com.smartfoxserver.v2.entities.Room;
import com.smartfoxserver.v2.entities.User;
import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.variables.RoomVariable;
import com.smartfoxserver.v2.entities.variables.SFSRoomVariable;
import com.smartfoxserver.v2.extensions.ExtensionLogLevel;
import com.smartfoxserver.v2.extensions.SFSExtension;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VelvetPokerZoneExtension extends SFSExtension {

	
	// HashMap containing all the game rooms on the server
	private ConcurrentHashMap<Integer, RoomConfig> gameRooms = null;

	// Empty game room id per game configuration
	private ConcurrentHashMap<Integer, Integer> emptyGameRooms = null;

	// HashMap containing all the active room configuration
	private HashMap<Integer, RoomConfig> gameConfig = null;
	
	// HashMap containing the number of game rooms for a game configuration
	private ConcurrentHashMap<Integer, Integer> gameConfigCount = null;

	// Handler for the user sign-up requests
	private SignUpAssistantComponent suac = null;
	
	// All the active game room configurations
	private ISFSArray roomConfig = null;

	@Override
	public void init() {
		// Prefix placed in front of every trace message of init so its log lines can be told
		// apart.
		final String method = "ZONE VelvetPokerZoneExtension - init() - ";
		trace(method + "start");
		// initialize the data structures used in the extension
		gameConfig = new HashMap<>();
		// gameConfig is a plain HashMap because only readGameConfiguration writes it, and after
		// that it is only read; the other three maps change as rooms are added and removed, so
		// they are ConcurrentHashMaps.
		gameRooms = new ConcurrentHashMap<>();
		gameConfigCount = new ConcurrentHashMap<>();
		emptyGameRooms = new ConcurrentHashMap<>();
		
		trace(method + "loading game room configuration (standard))");
		// read all the active game room configurations from the database and import 
		// them to game configuration hashmap
		readGameConfiguration();
		
		trace(method + "adding initial game rooms (standard)");
		// add initial game room based on the game configuration
		addInitialGameRooms();
		
		// The array is built once here, after gameConfig is filled; getRoomConfig returns this
		// stored array, so it does not follow later changes unless setRoomConfig is called again.
		setRoomConfig(getSFSRoomConfig());
		
		// The zone must define a room named Lobby; the variables set on it carry the game version,
		// the configuration array and the invite-friends texts and chip award to clients.
		Room lobby = getParentZone().getRoomByName("Lobby");
		List<RoomVariable> roomVars = new ArrayList<>();
		roomVars.add(new SFSRoomVariable("gameVersion", PokerVelvetVersion.GAME_VERSION));
		roomVars.add(new SFSRoomVariable("roomConfig", getRoomConfig()));
		roomVars.add(new SFSRoomVariable("inviteFriendsTopic", PokerVelvetConfig.getStringValue("invite.friends.topic")));
		roomVars.add(new SFSRoomVariable("inviteFriendsBody", PokerVelvetConfig.getStringValue("invite.friends.body")));
		roomVars.add(new SFSRoomVariable("inviteAwardChips", PokerVelvetConfig.getIntValue("invite.friends.award.chips")));
		lobby.setVariables(roomVars);

		// add all the event handlers
		addEventHandler(SFSEventType.USER_LOGIN, LoginEventHandler.class);
		// Each SmartFox event type is routed to its own handler class; the framework creates the
		// handler instances.
		addEventHandler(SFSEventType.USER_JOIN_ZONE, ZoneJoinEventHandler.class);
		addEventHandler(SFSEventType.USER_DISCONNECT, UserDisconnectEventHandler.class);
		addEventHandler(SFSEventType.USER_LOGOUT, UserLogoutEventHandler.class);
		addEventHandler(SFSEventType.USER_JOIN_ROOM, UserJoinedEventHandler.class);
		addEventHandler(SFSEventType.USER_LEAVE_ROOM, UserLeavedEventHandler.class);
		addEventHandler(SFSEventType.SPECTATOR_TO_PLAYER, SpectatorToPlayerEventHandler.class);
		addEventHandler(SFSEventType.BUDDY_ADD, AddBuddyEventHandler.class);
		addEventHandler(SFSEventType.BUDDY_REMOVE, RemoveBuddyEventHandler.class);

		// add all the request handlers
		addRequestHandler("InternalRequest", ServletRequestHandler.class);

		// The sign-up component is fully configured before it is registered under "$SignUp"
		// further down.
		suac = new SignUpAssistantComponent();

		// Table containing the data
		suac.getConfig().signUpTable = "users";
		
		// Name of the username and password fields
		suac.getConfig().usernameField = "email";
		// The username column is the email column, so the duplicate check below runs on email
		// values, while the separate email duplicate check is turned off.
		suac.getConfig().passwordField = "password";

		// Email settings
		suac.getConfig().isEmailRequired = false;
		suac.getConfig().checkForDuplicateUserNames = true;
		suac.getConfig().checkForDuplicateEmails = false;

		// Custom fields in signup
		suac.getConfig().extraFields = Arrays.asList("nickname", "chips", "gold", "status", "user_type", "name", "surname", "guest", "facebookUser");

		// Validations
		suac.getConfig().minUserNameLength = 4;
		// Usernames (emails) must be 4 to 30 characters and passwords 8 to 30.
		suac.getConfig().maxUserNameLength = 30;
		suac.getConfig().minPasswordLength = 8;
		suac.getConfig().maxPasswordLength = 30;

		// Customized response email
		suac.getConfig().emailResponse.isActive = true;
		// Sender, subject and template of the confirmation email come from the PokerVelvetConfig
		// settings.
		suac.getConfig().emailResponse.fromAddress = PokerVelvetConfig.getStringValue("registration.email.response.fromAddress");
		suac.getConfig().emailResponse.subject = PokerVelvetConfig.getStringValue("registration.email.response.subject");
		suac.getConfig().emailResponse.template = PokerVelvetConfig.getStringValue("registration.email.response.template");

		// Plug-ins
		suac.getConfig().preProcessPlugin = new ISignUpAssistantPlugin(){

			@Override
			public void execute(User sender, ISFSObject params, SignUpConfiguration signUpConfig) throws SignUpValidationException {
				// The client's registerGuest flag picks between the guest and the registered-user
				// award keys for both chips and gold.
				boolean isGuest = params.getBool("registerGuest");
				int awardedChips = isGuest ? PokerVelvetConfig.getIntValue("registration.guest.award.chips") : PokerVelvetConfig.getIntValue("registration.user.award.chips");
				int awardedGold = isGuest ? PokerVelvetConfig.getIntValue("registration.guest.award.gold") : PokerVelvetConfig.getIntValue("registration.user.award.gold");

				// Fills every extra field: the client's registerNickname becomes nickname, name
				// and surname are blank, the account is active, of type GAME and not a Facebook
				// user.
				params.putUtfString("nickname", params.getUtfString("registerNickname"));
				params.putInt("chips", awardedChips);
				params.putInt("gold", awardedGold);
				params.putInt("status", Status.ACTIVE.getValue());
				params.putInt("user_type", UserType.GAME.getValue());
				params.putUtfString("name", "");
				params.putUtfString("surname", "");
				params.putBool("guest", isGuest);
				params.putBool("facebookUser", false);
			}

		};
		// Runs after the sign-up and supplies the values for the placeholders in the email
		// template.
		suac.getConfig().postProcessPlugin = new EmailPostProcessPlugin();

		// "$SignUp" is the request id clients send to register.
		addRequestHandler("$SignUp", suac);
		
		// add all the custom request handlers
		addRequestHandler("req_UserSetStatus", UserSetStatusRequestHandler.class);
		addRequestHandler("req_ProfileUpdateAvatar", ProfileUpdateAvatarHandler.class);
		addRequestHandler("req_BuyPortfolioItem", BuyPortfolioRequestHandler.class);
		addRequestHandler("req_JoinSitngoTourney", JoinSitNGoTurneyRequestHandler.class);
		addRequestHandler("req_InAppPurchase", InAppPurchaseRequestHandler.class);
		addRequestHandler("req_InAppPurchaseAnd", InAppPurchaseAndroidRequestHandler.class);
		addRequestHandler("req_SetNotificationsRead", SetNotificationsReadHandler.class);
		addRequestHandler("req_ChangeNickname", ChangeNicknameRequestHandler.class);
		addRequestHandler("req_MigrateAccount", MigrateGuestAccountRequestHandler.class);
		addRequestHandler("req_MoneyTransfer", MoneyTransferRequestHandler.class);
		addRequestHandler("req_UserSetLocation", UserSetLocationRequestHandler.class);
		addRequestHandler("req_ProfileUpdate", ProfileUpdateHandler.class);
		addRequestHandler("req_Ping", PingHandler.class);
		addRequestHandler("req_InviteAward", AwardUserOnInviteRequestHandler.class);

		trace(method + "end");
	}

	@Override
	public void destroy() {
		final String method = "ZONE VelvetPokerZoneExtension - destroy() - ";
		trace(method + "start");
		// Lets SFSExtension release the handlers it registered.
		super.destroy();
		trace(method + "finish");
	}
	
	
	/**
	 * Method to read all the active game room configurations from the database and import 
	 * them to game configuration hashmap
	 */
	private void readGameConfiguration() {
		final String method = "ZONE VelvetPokerZoneExtension - readGameConfiguration() - ";
		trace(ExtensionLogLevel.INFO, method + "Reading game room configuration");
		// If the DAO throws, the error is logged and gameConfig keeps whatever was put in before
		// the failure, so init goes on and may create no rooms at all.
		try {
			RoomConfigDAO roomDAO = new RoomConfigDAO();
			List<RoomConfig> roomConfigList = roomDAO.findByStatus(Status.ACTIVE.getValue());
			for (RoomConfig cfg : roomConfigList) {
				gameConfig.put(cfg.getConfigId(), cfg);
			}
		} catch (Exception e) {
			trace(ExtensionLogLevel.ERROR, method + "Exception happened during reading room configuration: " + e.getMessage(), e);
		}
		trace(ExtensionLogLevel.DEBUG, "Game room configuration: " + gameConfig.toString());
	}

	/**
	 * Method to add all the initial game rooms to the game server
	 */
	private void addInitialGameRooms() {
		final String method = "ZONE VelvetPokerZoneExtension - addInitialGameRooms() - ";
		trace(ExtensionLogLevel.INFO, method + "Adding initial game rooms");
		// go through all the game configuration
		for (Integer configId : gameConfig.keySet()) {
			try {
				RoomConfig roomConfig = gameConfig.get(configId);
				// The counter is raised before the room is built, so the first room of each config
				// receives count 1.
				int count = incrementRoomConfigCount(configId);
				Room room = RoomHandling.createRoom(roomConfig, this, false, false, count);
				if (room != null) {
					gameRooms.put(room.getId(), roomConfig);
				}

			} catch (Exception e) {
				trace(ExtensionLogLevel.ERROR, method + e.getMessage() + Utils.getStackTrace(e));
			}
		}
	}

	/**
	 * Method to add additional game room of a certain game room configuration while 
	 * the game is running on the server
	 */
	public Room addGameRoom(int configId) {
		Room room = null;
		final String method = "ZONE VelvetPokerZoneExtension - addGameRoom() - ";
		try {
			// An unknown configId leaves roomConfig null, so the toString call throws, the catch
			// logs it and null is returned without the counter being touched.
			RoomConfig roomConfig = gameConfig.get(configId);
			trace(ExtensionLogLevel.INFO, method + "Adding room with configuration: " + roomConfig.toString());
			
			// The new count is passed to createRoom; for a config that already has 2 rooms this
			// gives 3.
			int count = incrementRoomConfigCount(configId);
			room = RoomHandling.createRoom(roomConfig, this, true, true, count);
			if (room != null) {
				gameRooms.put(room.getId(), roomConfig);				
			}

		} catch (Exception e) {
			trace(ExtensionLogLevel.ERROR, method + e.getMessage() + Utils.getStackTrace(e));
		}
		return room;
	}
	
	/**
	 * Removes the game room from the server
	 * @param room
	 */
	public void removeGameRoom(Room room) {
		final String method = "ZONE VelvetPokerZoneExtension - removeGameRoom() - ";
		try {
			trace(ExtensionLogLevel.INFO, method + "Removing room: " + room.getName().toString() + " with users:" + room.getUserList());
			// decrement the game room count if there could still be at least 2 rooms running
			int configId = room.getVariable("roomTypeId").getIntValue();
			// The count is lowered only while it is 2 or more, so the last room of a config is
			// never removed; for example a count of 2 becomes 1 and the room goes, but a count of
			// 1 returns false and the room stays.
			if (!decrementRoomConfigCount(configId)) {
				trace(ExtensionLogLevel.INFO, "Cannot remove room: " + room.getName().toString() + " last room with the config type " + gameConfig.get(configId));				
				return;
			}
			// The room is removed from the server first and then its entry is dropped from
			// gameRooms, so getRoomConfigByRoomId returns null for it afterwards.
			RoomHandling.removeRoom(room, this, true, true);
			gameRooms.remove(room.getId());
		} catch (Exception e) {
			trace(ExtensionLogLevel.ERROR, method + e.getMessage() + Utils.getStackTrace(e));
		}		
	}

	/**
	 * Method to increment the game room count
	 * @param configId
	 * @return the new game room count
	 */
	private synchronized int incrementRoomConfigCount(Integer configId) {
		// synchronized makes the get-then-put on the counter one step across increment and
		// decrement; the ConcurrentHashMap on its own would not make that pair atomic.
		Integer configCount = gameConfigCount.get(configId);
		if (configCount == null) {
			configCount = 0;
		}
		// Pre-increment stores and returns the new value, so an absent entry becomes 1 and 4
		// becomes 5.
		gameConfigCount.put(configId, ++configCount);
		return configCount;
	}
	
	/**
	 * Method to decrement the game room count
	 * @param configId
	 * @return true if the count was decremented
	 */
	private synchronized boolean decrementRoomConfigCount(Integer configId) {
		Integer configCount = gameConfigCount.get(configId);
		// An absent entry (no room ever counted) or a count of 1 is refused.
		if (configCount == null || configCount < 2) {
			return false;
		}
		gameConfigCount.put(configId, --configCount);
		return true;
	}

	private int getRoomConfigCount(Integer configId) {
		// Reads a single value without locking and reports 0 for a config that has no count.
		Integer configCount = gameConfigCount.get(configId);
		if (configCount == null) {
			return 0;
		}
		return configCount;
	}

	/**
	 * Returns null when no empty room has been recorded for the config; setEmptyGameRoom
	 * overwrites any earlier id, so only one room id is kept per config.
	 */
	public Integer getEmptyGameRoomId(int configId) {
		return emptyGameRooms.get(configId);
	}

	public void setEmptyGameRoom(int configId, int roomId) {
		emptyGameRooms.put(configId, roomId);
	}

	/**
	 * Entries exist only for rooms made by addInitialGameRooms or addGameRoom that have not been
	 * removed.
	 */
	public RoomConfig getRoomConfigByRoomId(int roomId) {
		return gameRooms.get(roomId);
	}

	/**
	 * Builds a new array on each call, one SFSObject per loaded configuration, in the HashMap's
	 * iteration order.
	 */
	public ISFSArray getSFSRoomConfig() {
		ISFSArray array = SFSArray.newInstance();
		for (RoomConfig config : gameConfig.values()) {
			array.addSFSObject(config.toSFSObject());
		}
		return array;
	}

	/**
	 * Returns the array stored during init, not a rebuilt one.
	 */
	public ISFSArray getRoomConfig() {
		return roomConfig;
	}

	/**
	 * @param roomConfig
	 *            the roomConfig to set
	 */
	public void setRoomConfig(ISFSArray roomConfig) {
		this.roomConfig = roomConfig;
	}
	
	public RoomConfig getRoomConfigByConfigId(int configId) {
		return gameConfig.get(configId);
	}

	/**
	 * Reads the registered-user award values for the email, not the guest ones, whatever the
	 * registerGuest flag was.
	 */
	private final class EmailPostProcessPlugin implements ISignUpAssistantPlugin {
		@Override
		public void execute(User sender, ISFSObject params, SignUpConfiguration signUpConfig) throws SignUpValidationException {
			Map<String, String> customMailFields = new HashMap<>();
			// The keys are the literal placeholders that get replaced in the email template.
			customMailFields.put("${chips}", PokerVelvetConfig.getStringValue("registration.user.award.chips"));
			customMailFields.put("${gold}", PokerVelvetConfig.getStringValue("registration.user.award.gold"));
			// A new map replaces the previous one on the shared configuration at every sign-up.
			signUpConfig.emailResponse.customEmailFields = customMailFields;
		}
	}

}
