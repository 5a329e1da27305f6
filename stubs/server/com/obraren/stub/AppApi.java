package com.obraren.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import static com.obraren.stub.StubServer.fail;
import static com.obraren.stub.StubServer.ok;

/**
 * Server stand-in, the call-show app's part (paths under /callshow-account): the devices registered, each
 * device's user (new or not, user type, coins, today's coins, the first-set reward, the back award),
 * the feature and shield config, the tab list and config switches (stubs/data/app_tabs.json,
 * app_config.json), the open-screen ECPM reports, the call-show set report and the task coins with
 * their doubling. A device is known by its "deviceId" header.
 */
public class AppApi {
    public static final long FIRST_POINTS = 1000;
    public static final long BACK_AWARD_POINTS = 200;
    public static final long BACK_AWARD_DAYS = 3;

    public static class Device {
        public String deviceId, channel, model, osVersion, imei;
    }

    public static class User {
        public String userType;
        public LocalDate registered = LocalDate.now();
        public long point, todayPoint;
        public LocalDate pointDay = LocalDate.now();
        /** The first call-show set is still to come, and with it the first-set coins. */
        public boolean firstSetCallshow = true, firstPoint = true;
        /** When back_award was last asked (0: never). */
        public long lastVisit;

        public boolean isNew() {
            return registered.equals(LocalDate.now());
        }

        /** Adds coins, counting today's coins from zero on a new day. */
        public synchronized void addPoints(long points) {
            if (!pointDay.equals(LocalDate.now())) {
                pointDay = LocalDate.now();
                todayPoint = 0;
            }
            point += points;
            todayPoint += points;
        }
    }

    public final Map<String, Device> devices = new ConcurrentHashMap<>();
    public final Map<String, User> users = new ConcurrentHashMap<>();
    public final Map<String, List<Double>> ecpmReports = new ConcurrentHashMap<>();
    /**
     * Coins per task type: 1 the new-user task's first call show (FIRST_POINTS, once), 101 a call
     * show, 102 a wallpaper, 103 a ring.
     */
    public final Map<Integer, Long> taskPoints = new ConcurrentHashMap<>();
    /** Coin records the tasks wrote, by id: [owner's device id, points, doubled]. */
    public final Map<Long, Object[]> coinDetails = new ConcurrentHashMap<>();
    public volatile boolean advertShield = true, iconShow = true, ringSetAdSwitch = true, ringSearchAdSwitch = false;
    public JSONObject config, tabs;

    void register(StubServer server) {
        taskPoints.put(1, FIRST_POINTS);
        taskPoints.put(101, 50L);
        taskPoints.put(102, 30L);
        taskPoints.put(103, 30L);
        config = JSON.parseObject(StubServer.read("app_config.json"));
        tabs = JSON.parseObject(StubServer.read("app_tabs.json"));
        server.route("/callshow-account/api/user/setDeviceInfo", r -> {
            Device device = new Device();
            device.deviceId = deviceId(r);
            device.channel = r.header("channel");
            device.model = r.header("model");
            device.osVersion = r.header("osVersion");
            device.imei = r.header("imei");
            devices.put(device.deviceId, device);
            return ok(device.deviceId);
        });
        server.route("/callshow-account/api/user/userInfo", r -> {
            User user = user(r);
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("new", user.isNew());
            info.put("showNewRedTips", user.isNew() && user.firstPoint);
            user.addPoints(0);
            info.put("todayPoint", user.todayPoint);
            info.put("point", user.point);
            info.put("userType", user.userType);
            return ok(info);
        });
        server.route("/callshow-account/api/video/point/info", r -> {
            User user = user(r);
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("firstPoints", FIRST_POINTS);
            info.put("firstPoint", user.firstPoint);
            info.put("firstSetCallshow", user.firstSetCallshow);
            info.put("point", user.point);
            return ok(info);
        });
        server.route("/callshow-account/openapi/business/back_award", r -> {
            User user = user(r);
            long now = System.currentTimeMillis();
            boolean back;
            synchronized (user) {
                back = user.lastVisit != 0 && now - user.lastVisit >= TimeUnit.DAYS.toMillis(BACK_AWARD_DAYS);
                user.lastVisit = now;
            }
            if (back) {
                user.addPoints(BACK_AWARD_POINTS);
            }
            Map<String, Object> award = new LinkedHashMap<>();
            award.put("status", back);
            award.put("point", back ? BACK_AWARD_POINTS : 0);
            return ok(award);
        });
        server.route("/callshow-account/api/feature/config", r -> {
            Map<String, Object> pop = new LinkedHashMap<>();
            pop.put("pop", user(r).isNew());
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("newUserRedEnvelopePop", pop);
            data.put("ringSetAdSwitch", ringSetAdSwitch);
            data.put("ringSearchAdSwitch", ringSearchAdSwitch);
            return ok(data);
        });
        server.route("/callshow-account/api/feature/shieldConfig", r -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("advertShield", advertShield);
            data.put("iconShow", iconShow);
            return ok(data);
        });
        server.route("/callshow-account/api/app/tab/list", r -> {
            JSONArray list = tabs.getJSONArray(r.json().getString("tabType"));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("mainTab", list == null ? new JSONArray() : list);
            return ok(data);
        });
        server.route("/callshow-account/api/sys/confList", r -> {
            JSONArray keys = r.json().getJSONArray("keyList");
            Map<String, Object> data = new LinkedHashMap<>();
            for (int i = 0; keys != null && i < keys.size(); i++) {
                if (config.containsKey(keys.getString(i))) {
                    data.put(keys.getString(i), config.get(keys.getString(i)));
                }
            }
            return ok(data);
        });
        server.route("/callshow-account/api/user/openScreenECPM", r -> {
            ecpmReports.computeIfAbsent(deviceId(r), k -> new CopyOnWriteArrayList<>()).add(r.json().getDouble("ecpm"));
            return ok(null);
        });
        server.route("/callshow-account/api/user/setCallShow", r -> {
            user(r).firstSetCallshow = false;
            return ok(null);
        });
        server.route("/callshow-account/api/taskCenter/complete", this::completeTask);
        server.route("/callshow-account/api/video/point/double", r -> {
            Object[] detail = coinDetails.get(r.json().getLongValue("coinDetailId"));
            synchronized (this) {
                if (detail == null || !detail[0].equals(deviceId(r)) || (Boolean) detail[2]) {
                    return fail("nothing to double");
                }
                detail[2] = true;
            }
            user(r).addPoints((Long) detail[1]);
            return ok(null);
        });
    }

    /** Awards a task's coins: the new-user task (type 1) pays once, the others every time. */
    private synchronized Object completeTask(StubServer.Request r) {
        User user = user(r);
        int type = r.json().getIntValue("type");
        Long point = taskPoints.get(type);
        if (point == null) {
            return fail("no such task");
        }
        if (type == 1) {
            if (!user.firstPoint) {
                return fail("task done");
            }
            user.firstPoint = false;
        }
        user.addPoints(point);
        long id = coinDetails.size() + 1;
        coinDetails.put(id, new Object[]{deviceId(r), point, false});
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("point", point);
        data.put("coinDetailId", id);
        data.put("coinDetailType", type);
        data.put("doubleBusinessType", 1);
        return ok(data);
    }

    /** The asking device's user; a device seen for the first time gets a new one, typed A and B in turn. */
    public User user(StubServer.Request request) {
        return users.computeIfAbsent(deviceId(request), id -> {
            User user = new User();
            user.userType = users.size() % 2 == 0 ? "A" : "B";
            return user;
        });
    }

    static String deviceId(StubServer.Request request) {
        String id = request.header("deviceId");
        if (id == null || id.isEmpty()) {
            throw new StubServer.Fail(400, "no deviceId header");
        }
        return id;
    }
}
