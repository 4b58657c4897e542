// Stand-in server: the state every command group shares: users, login tokens' owners and notifications.
// Each group keeps the rest of its own state and registers itself here so the others can reach it.
package standin;

import com.callarix.pb.SollanorProto.BaseUserInfo;
import com.callarix.pb.SollanorProto.SCUserNotify;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class World {
    public final StandInServer server;
    private final Map<Long, User> users = new ConcurrentHashMap<Long, User>();
    private final AtomicLong nextUserId = new AtomicLong(10000);
    private final AtomicLong nextMsgId = new AtomicLong(1);
    private final Map<Long, List<SCUserNotify>> notifications = new HashMap<Long, List<SCUserNotify>>();
    private final Map<Class<?>, Object> groups = new HashMap<Class<?>, Object>();

    World(StandInServer server) {
        this.server = server;
    }

    /** A user as the server knows it: the profile the app edits plus the login data. */
    public static final class User {
        public final long id;
        public String mobile;
        public String passwordHex;
        public String wechatOpenid;
        public String weiboUid;
        public String xgToken;
        public int score;
        public int level = 1;
        public boolean isV;
        public BaseUserInfo.Builder info;

        User(long id) {
            this.id = id;
            this.info = BaseUserInfo.newBuilder().setUserId(id);
        }
    }

    public User newUser() {
        User user = new User(nextUserId.incrementAndGet());
        users.put(user.id, user);
        return user;
    }

    /** The user, or null. */
    public User user(long id) {
        return users.get(id);
    }

    public Collection<User> users() {
        return users.values();
    }

    public synchronized <T> void put(Class<T> group, T instance) {
        groups.put(group, instance);
    }

    public synchronized <T> T get(Class<T> group) {
        return group.cast(groups.get(group));
    }

    /** Keeps a notification for the user (cmd 304 returns them) and pushes it on the long connection (302). */
    public SCUserNotify notifyUser(long userId, SCUserNotify.Builder notify) {
        SCUserNotify n = notify.setMsgid(nextMsgId.getAndIncrement()).setDstUserId(userId).build();
        synchronized (notifications) {
            List<SCUserNotify> list = notifications.get(userId);
            if (list == null) {
                list = new ArrayList<SCUserNotify>();
                notifications.put(userId, list);
            }
            list.add(n);
        }
        server.push(userId, 302, n);
        return n;
    }

    /** The user's notifications after msgid (0 = all). */
    public List<SCUserNotify> notifications(long userId, long afterMsgId) {
        List<SCUserNotify> out = new ArrayList<SCUserNotify>();
        synchronized (notifications) {
            List<SCUserNotify> list = notifications.get(userId);
            if (list != null) {
                for (SCUserNotify n : list) {
                    if (n.getMsgid() > afterMsgId) {
                        out.add(n);
                    }
                }
            }
        }
        return out;
    }
}
