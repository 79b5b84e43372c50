// Stand-in for the signalling server that the app's roomclient talks to: a Socket.IO 2.x server (netty-socketio,
// Engine.IO 3, websocket) on this machine, at the address of the hxb.socket.url setting (by default
// http://localhost:18082). It keeps the connected terminals by the termId of their handshake query
// (token={"termId":"..."}) and emits loginSuccess to each. Every request comes as the event "command" (name, JSON body)
// and is acked with one JSON object. inviteCall makes a room (a 12-digit groupId names a group's room, which later
// callers join) or, from a terminal already in one, invites into it; each invitee gets a session "termId_n" pending in
// sessionsJoin and an InviteNotify, or the code 480 (not connected) or 486 (in another room). inviteNotifyReply moves the
// session into sessionsCall (accept) or drops it, with InviteAccept to those in the call; hangup or a disconnect
// leaves the room with Release to the rest, and a room whose call is empty ends. sync, videoDeviceOpen/Close
// (VideoDeviceOpenEvent/CloseEvent), resPub (ResNotify) and resClose answer from the room.
package standin.signalling;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.JsonParser;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class SignallingServer {
    private static final Map<String, SocketIOClient> TERMINALS = new HashMap<>();
    private static final Map<String, Room> ROOMS = new LinkedHashMap<>();
    private static SocketIOServer server;
    private static int sequence;

    private SignallingServer() {
    }

    private static final class Room {
        final String id;
        final String groupId;
        final long createTime = System.currentTimeMillis();
        final Set<String> join = new LinkedHashSet<>();
        final Set<String> call = new LinkedHashSet<>();
        final Set<String> videoDevices = new LinkedHashSet<>();

        Room(String id, String groupId) {
            this.id = id;
            this.groupId = groupId;
        }

        String session(String termId) {
            for (String s : all()) {
                if (termIdOf(s).equals(termId)) {
                    return s;
                }
            }
            return null;
        }

        List<String> all() {
            List<String> all = new ArrayList<>(call);
            all.addAll(join);
            return all;
        }

        Map<String, Object> bean() {
            return map("id", id, "sessionsJoin", new ArrayList<>(join), "sessionsCall", new ArrayList<>(call),
                    "videoDevices", new ArrayList<>(videoDevices),
                    "audioDevices", new ArrayList<>(), "createTime", createTime, "endTime", 0,
                    "duration", System.currentTimeMillis() - createTime, "stat", 1);
        }
    }

    public static synchronized void start() {
        if (server != null) {
            return;
        }
        URI url = URI.create(System.getProperty("hxb.socket.url", "http://localhost:18082"));
        Configuration config = new Configuration();
        config.setHostname(url.getHost());
        config.setPort(url.getPort());
        config.getSocketConfig().setReuseAddress(true);
        server = new SocketIOServer(config);
        server.addConnectListener(SignallingServer::connected);
        server.addDisconnectListener(SignallingServer::disconnected);
        server.addMultiTypeEventListener("command", (client, args, ack) -> {
            Object reply = command(client.get("termId"), args.first(), args.size() > 1 ? args.second() : null);
            if (ack.isAckRequested()) {
                ack.sendAckData(reply);
            }
        }, String.class, Map.class);
        server.start();
    }

    /** Stops outside the lock: stopping runs the disconnect listeners, which take it. */
    public static void stop() {
        SocketIOServer running;
        synchronized (SignallingServer.class) {
            running = server;
            server = null;
        }
        if (running != null) {
            running.stop();
        }
        synchronized (SignallingServer.class) {
            TERMINALS.clear();
            ROOMS.clear();
        }
    }

    private static synchronized void connected(SocketIOClient client) {
        String termId;
        try {
            termId = JsonParser.parseString(client.getHandshakeData().getSingleUrlParam("token"))
                    .getAsJsonObject().get("termId").getAsString();
        } catch (RuntimeException e) {
            client.disconnect();
            return;
        }
        client.set("termId", termId);
        TERMINALS.put(termId, client);
        client.sendEvent("loginSuccess");
    }

    private static synchronized void disconnected(SocketIOClient client) {
        String termId = client.get("termId");
        if (termId != null && TERMINALS.get(termId) == client) {
            TERMINALS.remove(termId);
            leave(termId);
        }
    }

    @SuppressWarnings("unchecked")
    private static synchronized Object command(String me, String name, Map<String, Object> body) {
        Map<String, Object> b = body == null ? new HashMap<>() : body;
        Room room = roomOf(me);
        switch (name) {
            case "register":
                return map("termStat", termStat(me));
            case "inviteCall":
                return invite(me, (List<String>) b.getOrDefault("termIds", new ArrayList<>()), (String) b.get("groupId"));
            case "inviteNotifyReply":
                return reply(me, (String) b.get("sessionId"), "0".equals(b.get("result")), (String) b.get("errorcode"));
            case "hangup":
                leave(me);
                return map();
            case "sync":
                return map("result", room == null ? "1" : "0", "termIdsCall", termIds(room),
                        "timestamp", System.currentTimeMillis(), "room", room == null ? null : room.bean());
            case "videoDeviceOpen":
            case "videoDeviceClose":
                return videoDevices(me, ROOMS.get(b.get("roomId")), (List<String>) b.get("deviceNames"),
                        name.equals("videoDeviceOpen"));
            case "resPub":
                if (room == null) {
                    return map("result", "1", "errorcode", "4.1");
                }
                if (Integer.valueOf(0).equals(b.getOrDefault("stats", 0))) {
                    emit(room.all(), room.session(me), "ResNotify", map("resStreamId", b.get("streamId")));
                }
                return map("result", "0");
            case "resClose":
                return map("result", room == null ? "1" : "0");
            default:
                return map("result", "1", "errorcode", "unknown command " + name);
        }
    }

    private static Map<String, Object> invite(String me, List<String> termIds, String groupId) {
        Room room = roomOf(me);
        if (room == null) {
            room = groupId == null ? null : ROOMS.get(groupId);
            if (room == null) {
                room = new Room(groupId != null ? groupId : "room" + (++sequence), groupId);
                ROOMS.put(room.id, room);
            }
            String mine = me + "_" + (++sequence);
            room.call.add(mine);
            emit(room.call, mine, "InviteAccept", accepted(room, mine, "200"));
        }
        String mine = room.session(me);
        List<String> codes = new ArrayList<>();
        List<String> invited = new ArrayList<>();
        List<String> invitedTermIds = new ArrayList<>();
        for (String termId : termIds) {
            if (!TERMINALS.containsKey(termId)) {
                codes.add("480");
            } else if (roomOf(termId) != null) {
                codes.add("486");
            } else {
                String session = termId + "_" + (++sequence);
                room.join.add(session);
                invited.add(session);
                invitedTermIds.add(termId);
                codes.add("200");
            }
        }
        if (!invited.isEmpty()) {
            List<String> inCall = new ArrayList<>(termIds(room));
            inCall.remove(me);
            inCall.add(0, me);
            for (String session : invited) {
                emit(List.of(session), null, "InviteNotify", map("roomId", room.id, "termStat", 2, "sessionId", session, "peerId", mine,
                        "otherNotifyTermIds", invitedTermIds, "otherAcceptTermIds", inCall, "groupId", room.groupId,
                        "room", room.bean()));
            }
            emit(room.call, mine, "InviteNotifyNew", map("roomId", room.id, "otherTermIds", invitedTermIds,
                    "otherSessionIds", invited));
        }
        return map("room", room.bean(), "errorcodes", codes, "sessionIdsInvitedToJoin", invited);
    }

    private static Map<String, Object> reply(String me, String session, boolean accept, String errorcode) {
        Room room = roomOf(me);
        if (room == null || session == null || !termIdOf(session).equals(me) || !room.join.remove(session)) {
            return map("result", 1, "errorcode", room == null ? "1.2" : "1.4", "termStat", termStat(me));
        }
        String code = accept ? "200" : errorcode == null ? "487" : errorcode;
        if (accept) {
            room.call.add(session);
        }
        emit(room.call, session, "InviteAccept", accepted(room, session, code));
        return map("result", 0, "errorcode", code, "termStat", termStat(me));
    }

    private static Map<String, Object> accepted(Room room, String session, String code) {
        return map("termStat", "200".equals(code) ? "3" : "1", "otherPeerId", session, "otherErrorcode", code,
                "otherTermId", termIdOf(session), "otherSessionId", session, "room", room.bean());
    }

    /** Hang-up or disconnect: the terminal leaves its room; a room with nobody left in the call ends. */
    private static void leave(String me) {
        Room room = roomOf(me);
        if (room == null) {
            return;
        }
        String session = room.session(me);
        room.join.remove(session);
        room.call.remove(session);
        room.videoDevices.removeIf(device -> termIdOf(device).equals(me));
        if (room.call.isEmpty()) {
            ROOMS.remove(room.id);
        }
        emit(room.all(), session, "Release", map("otherTermId", me, "otherSessionId", session, "room", room.bean()));
        if (room.call.isEmpty()) {
            room.join.clear();
        }
    }

    private static Map<String, Object> videoDevices(String me, Room room, List<String> names, boolean open) {
        if (room == null || room.session(me) == null) {
            return map("result", "1");
        }
        List<String> devices = new ArrayList<>();
        for (String name : names == null ? new ArrayList<String>() : names) {
            devices.add(me + "_" + name);
        }
        if (open) {
            room.videoDevices.addAll(devices);
        } else {
            room.videoDevices.removeAll(devices);
        }
        emit(room.all(), room.session(me), open ? "VideoDeviceOpenEvent" : "VideoDeviceCloseEvent",
                map("room", room.bean(), "deviceNames", devices));
        return map("result", "0");
    }

    /** 1 idle; 2 invited, not answered yet; 3 in a call. */
    private static int termStat(String termId) {
        Room room = roomOf(termId);
        return room == null ? 1 : room.call.contains(room.session(termId)) ? 3 : 2;
    }

    private static Room roomOf(String termId) {
        for (Room room : ROOMS.values()) {
            if (room.session(termId) != null) {
                return room;
            }
        }
        return null;
    }

    private static List<String> termIds(Room room) {
        List<String> termIds = new ArrayList<>();
        if (room != null) {
            for (String s : room.call) {
                termIds.add(termIdOf(s));
            }
        }
        return termIds;
    }

    private static String termIdOf(String sessionOrDevice) {
        return sessionOrDevice.split("_", 2)[0];
    }

    /** Sends the event to the terminals of these sessions, all but the one given. */
    private static void emit(Collection<String> sessions, String except, String event, Object data) {
        for (String session : new ArrayList<>(sessions)) {
            SocketIOClient client = TERMINALS.get(termIdOf(session));
            if (client != null && !session.equals(except)) {
                client.sendEvent(event, data);
            }
        }
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
