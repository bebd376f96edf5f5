/*
 * Grows and shrinks the pool of game rooms kept for each room type in response to zone events.
 * roomResize picks a step from the room's game type and from the class of the event handler passed
 * in. Standard rooms expand when a spectator taking a seat fills the room or when a user joins the
 * spare room. They contract on disconnect, logout or leave. Sit-and-go tournament rooms expand
 * when a join leaves them full. The standard steps share one value held by the extension, the
 * designated empty room id for each roomTypeId, read through getEmptyGameRoomId and replaced
 * through setEmptyGameRoom.
 */
package com.ixvario.pokervelvet.extensions.zone;

import com.ixvario.pokervelvet.entity.GameType;
import com.ixvario.pokervelvet.events.zone.SpectatorToPlayerEventHandler;
import com.ixvario.pokervelvet.events.zone.UserDisconnectEventHandler;
import com.ixvario.pokervelvet.events.zone.UserJoinedEventHandler;
import com.ixvario.pokervelvet.events.zone.UserLeavedEventHandler;
import com.ixvario.pokervelvet.events.zone.UserLogoutEventHandler;
import com.smartfoxserver.v2.entities.Room;
import com.smartfoxserver.v2.entities.User;
import com.smartfoxserver.v2.extensions.BaseServerEventHandler;
import com.smartfoxserver.v2.extensions.ExtensionLogLevel;

/**
 * Holds no state of its own; all pool state lives in the extension passed to each method, so every
 * method can be called from any handler with just the room and user.
 */
public class RoomResizing {

    /**
     * The handler checks are separate ifs rather than else-ifs, so a handler matching more than
     * one instanceof would run every matching step. Game types other than the two cases, and
     * handler classes not listed, do nothing. A null game type would make the enum switch throw
     * NullPointerException.
     */
    public static void roomResize(Room room, User user, BaseServerEventHandler serverEventHandler,
                                  VelvetPokerZoneExtension velvetPokerZoneExtension ) {
        GameType roomType = GameType.getGameType(room);

        switch (roomType) {
            case STANDARD:
                if (serverEventHandler instanceof SpectatorToPlayerEventHandler) {
                    expandOnFull(room, user, velvetPokerZoneExtension );
                }
                if (serverEventHandler instanceof UserJoinedEventHandler) {
                    expandOnJoinEmpty(room, user, velvetPokerZoneExtension );
                }
                if (serverEventHandler instanceof UserDisconnectEventHandler) {
                    contract(room, user, velvetPokerZoneExtension );
                }
                if (serverEventHandler instanceof UserLogoutEventHandler) {
                    contract(room, user, velvetPokerZoneExtension );
                }
                if (serverEventHandler instanceof UserLeavedEventHandler) {
                    contract(room, user, velvetPokerZoneExtension );
                }
                break;
            case SITNGO_TOURNAMENT:
                if (serverEventHandler instanceof UserJoinedEventHandler) {
                    expandTourneyRoom(room, user, velvetPokerZoneExtension );
                }
                break;
            default:
                break;
        }
    }

    public static void expandOnFull( Room room, User user,
                                     VelvetPokerZoneExtension velvetPokerZoneExtension ) {
        /**
         * Game rooms resizing:
         *  - expand when a room is full and add a new empty room if none is designated
         */
        String LOG_HEADER = "ROOM RoomResizing expandOnFull() RoomId=" +
                room.getId() + ", UserId=" + user.getId() + " - ";
        // Full means the player count, which leaves out spectators, equals maxUsers: with maxUsers
        // 6 the sixth seated player triggers expansion, while a fifth does not.
        if (room.getPlayersList().size() == room.getMaxUsers()) {
            velvetPokerZoneExtension.trace(ExtensionLogLevel.DEBUG,
                    LOG_HEADER + "Game rooms resizing: RoomId : " + room.getId() + " (" +
                            room.getName().toString() + ") is full!"
            );
            // The integer roomTypeId room variable picks which pool is touched; designations are
            // kept per type, so rooms of different types never share a spare.
            int roomTypeId = room.getVariable("roomTypeId").getIntValue();
            Integer designatedEmpty = velvetPokerZoneExtension.getEmptyGameRoomId(roomTypeId);
            // A new room is created only when the type has no designated empty room; if one
            // already exists it already serves as the spare and nothing is added, so filling
            // several rooms in a row does not pile up empty rooms.
            if (designatedEmpty == null) {
                Room emptyGameRoom = velvetPokerZoneExtension.addGameRoom(roomTypeId);
                // addGameRoom may return null; then only an error is logged and the type stays
                // without a designation, so the next room of that type to fill tries again.
                if (emptyGameRoom != null) {
                    velvetPokerZoneExtension.trace(ExtensionLogLevel.DEBUG,
                            LOG_HEADER + "Game rooms resizing: Added new empty game room:" +
                                    emptyGameRoom.getName() + " for configId:" + roomTypeId
                    );
                    designatedEmpty = emptyGameRoom.getId();
                    // The new room becomes the spare that later joins and contractions compare
                    // against.
                    velvetPokerZoneExtension.setEmptyGameRoom(roomTypeId, designatedEmpty);
                    velvetPokerZoneExtension.trace(ExtensionLogLevel.DEBUG
                            , LOG_HEADER + "Game rooms resizing: New game room:" + emptyGameRoom.getName() +
                            " designated as empty:"
                    );
                } else {
                    velvetPokerZoneExtension.trace(ExtensionLogLevel.ERROR,
                            LOG_HEADER + "Game rooms resizing: New game room for configId:" + roomTypeId +
                                    " could not be addded:"
                    );
                }
            } else {
                velvetPokerZoneExtension.trace(ExtensionLogLevel.DEBUG,
                        LOG_HEADER + "Game rooms resizing: Existing empty game room Id:" +
                                designatedEmpty + " for configId:" + roomTypeId
                );

            }
        }
    }
    public static void expandOnJoinEmpty( Room room, User user,
                                     VelvetPokerZoneExtension velvetPokerZoneExtension ) {
        /**
         * Game rooms resizing:
         *  - when the designated empty room has a player joining, designate a different empty room
         */
        String LOG_HEADER = "ROOM RoomResizing expandOnJoinEmpty() RoomId=" +
                room.getId() + ", UserId=" + user.getId() + " - ";
        // Unlike expandOnFull, this step runs on every join without checking how many players the
        // room holds, because joining the spare is what uses it up.
        int roomTypeId = room.getVariable("roomTypeId").getIntValue();
        Integer designatedEmpty = velvetPokerZoneExtension.getEmptyGameRoomId(roomTypeId);
        // The null check must come first: comparing the Integer with the int id unboxes it, which
        // would throw on null. Example: with room 12 designated, a join to room 12 adds and
        // designates a fresh room, while a join to room 15 only logs.
        if (designatedEmpty != null && designatedEmpty == room.getId()) {
            velvetPokerZoneExtension.trace(ExtensionLogLevel.INFO,
                    LOG_HEADER + "Game rooms resizing: Room: " +
                            room.getName().toString() + " was designated as empty !"
            );
            // the room is the empty one
            Room emptyGameRoom =
                    velvetPokerZoneExtension.addGameRoom(roomTypeId);
            // When addGameRoom returns null the designation is left unchanged and only the error
            // is logged.
            if (null != emptyGameRoom) {
                designatedEmpty = emptyGameRoom.getId();
                velvetPokerZoneExtension.trace(ExtensionLogLevel.INFO,
                        LOG_HEADER + "Game rooms resizing: Added new empty game room id: "
                                + emptyGameRoom.getId() + " " +
                                emptyGameRoom.getName() + " for configId:" + roomTypeId
                );
                velvetPokerZoneExtension.setEmptyGameRoom(
                        roomTypeId, designatedEmpty);
            } else {
                velvetPokerZoneExtension.trace(ExtensionLogLevel.ERROR,
                        LOG_HEADER + "Game rooms resizing: New game room for configId:" +
                                roomTypeId + " could not be added:"
                );
            }
        } else {
            velvetPokerZoneExtension.trace(ExtensionLogLevel.INFO,
                    LOG_HEADER + "Game rooms resizing: Room : " +
                            room.getName().toString() + " ignored: was not designated as a empty!"
            );

        }
    }
    public static void contract( Room room, User user,
                                    VelvetPokerZoneExtension velvetPokerZoneExtension ) {
        /**
         * Game rooms resizing:
         * Contract on Disconnect, Logout, Leave Room
         *  - for a room that just became empty - remove other empty, designate as empty
         *  - for a room that is not empty - do nothing
         *  - for a room that is already designated as empty - do nothing
         */
        String LOG_HEADER = "ROOM RoomResizing contract() RoomId=" +
                room.getId() + ", UserId=" + user.getId() + " - ";
        // Contraction starts only when no players are left; spectators are not counted, so a room
        // holding only spectators is treated as empty.
        if (room.getPlayersList().size() == 0) {
            // if the room is empty
            velvetPokerZoneExtension.trace( ExtensionLogLevel.INFO,
                    LOG_HEADER + "Game rooms resizing: Room id:" + room.getId() +
                            " name:" + room.getName().toString() + " is to be empty!"
            );
            Integer roomId = room.getId();
            int roomTypeId = room.getVariable("roomTypeId").getIntValue();
            // The current spare for this type decides the path: none, the emptied room itself, or
            // some other room.
            Integer designatedEmpty = velvetPokerZoneExtension.getEmptyGameRoomId(roomTypeId);
            if (designatedEmpty != null) {
                Room otherEmptyRoom = velvetPokerZoneExtension.getParentZone().getRoomById(designatedEmpty);
                // If the room that just emptied is already the spare, the method returns before
                // any removal, so the designated room is never removed by its own contraction.
                if (otherEmptyRoom.getId() == roomId) {
                    velvetPokerZoneExtension.trace( ExtensionLogLevel.INFO,
                            LOG_HEADER + "Game rooms resizing: Ignoring empty room id:" + room.getId() +
                                    " name:" + room.getName() + " for configId=" + roomTypeId +
                                    " - already designated as empty"
                    );
                    return;
                }
                velvetPokerZoneExtension.trace(ExtensionLogLevel.INFO,
                        LOG_HEADER + "Game rooms resizing: Removing other empty room Id:" +
                                otherEmptyRoom.getId() + " name:" + otherEmptyRoom.getName() +
                                " for configId=" + roomTypeId
                );
                // The previous spare is removed as it stands, with no check of its player count.
                // Example: type 3 has room 12 designated and room 15 loses its last player, so
                // room 12 is removed and room 15 is designated below, leaving one spare instead of
                // two.
                velvetPokerZoneExtension.removeGameRoom(otherEmptyRoom);
            } else {
                velvetPokerZoneExtension.trace( ExtensionLogLevel.INFO,
                        LOG_HEADER + "Game rooms resizing: No designated empty room for configId=" +
                                roomTypeId
                );
            }
            velvetPokerZoneExtension.trace( ExtensionLogLevel.INFO,
                    LOG_HEADER + "Game rooms resizing: Room Id:" +
                            room.getId() + " name:" + room.getName().toString() +
                            " was designated as empty for configId=" + roomTypeId
            );
            // Reached both after removing the old spare and when there was none, so the emptied
            // room becomes the spare in every case except the early return above.
            velvetPokerZoneExtension.setEmptyGameRoom(
                    roomTypeId, roomId);
        }
    }
    public static void expandTourneyRoom(Room room, User user,
                                         VelvetPokerZoneExtension velvetPokerZoneExtension) {
        /**
         * Expand on full: Registering user to a tournament with lobby room
         */
        String LOG_HEADER = "ROOM RoomResizing expandTourneyRoom() RoomId=" +
                room.getId() + ", UserId=" + user.getId() + " - ";
        // The same full test as expandOnFull: the seated player count equals maxUsers.
        if (room.getPlayersList().size() == room.getMaxUsers()) {
            velvetPokerZoneExtension.trace(ExtensionLogLevel.DEBUG,
                    LOG_HEADER + "Game rooms resizing: RoomId : " + room.getId() + " (" +
                            room.getName().toString() + ") is full!"
            );
            // if the lobby for Trny is full, add a new lobby room
            int roomTypeId = room.getVariable("roomTypeId").getIntValue();
            // No designation is read or written on this path: a full tournament room gets a new
            // room of the same type added directly, and when addGameRoom returns null nothing is
            // logged and no retry is made.
            Room emptyGameRoom = velvetPokerZoneExtension.addGameRoom(roomTypeId);
            if (emptyGameRoom != null) {
                velvetPokerZoneExtension.trace(ExtensionLogLevel.DEBUG,
                        LOG_HEADER + "Game rooms resizing: Added new empty game room:"
                                + emptyGameRoom.getName() + " for configId:" + roomTypeId );
            }
        }
    }
}
