/*
 * Groups the app's runtime Android permissions into static tables and asks for them through
 * RxPermissions in one of three ways: as one batch, with one answer per permission, or one entry
 * at a time with a description event posted before each step. The maps built once at class load
 * are the shared source. groupPermissions feeds the batch requests and the denial queries, while
 * primaryPermissions or alternatePermissions, chosen by AppUtils.needPhoneStatePermission, feed
 * the device flow. Sequential runs keep their position and refusal flag in static fields, so one
 * run must finish before another starts. Label and icon lookups turn permissions into dialog text,
 * and initRomMatch hands the auto-permission table to RomMatchManager.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.FragmentActivity;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.test.rommatch.RomMatchConfig;
import com.test.rommatch.RomMatchManager;
import com.test.rommatch.entity.AutoPermission;
import com.obraren.callshow.R;
import com.obraren.callshow.base.CallShowApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class PermissionHelper {

    /**
     * Three tables keyed by a group name or a single permission. groupPermissions holds STORAGE,
     * PHONE and CONTACTS, alternatePermissions holds only STORAGE, and primaryPermissions holds
     * STORAGE plus READ_PHONE_STATE. The maps are public and mutable, and all three share the same
     * storage list object, so adding to it through one map changes the others.
     */
    public static Map<String, List<String>> groupPermissions = new HashMap<>(10), alternatePermissions = new HashMap<>(10), primaryPermissions = new HashMap<>(10);

    /**
     * HTML text keyed by the same strings the sequential flows hold (STORAGE, READ_PHONE_STATE,
     * PHONE, CONTACTS); a lookup with any other key yields null, and that null is what gets
     * posted.
     */
    public static Map<String, String> permissionDescriptions = new HashMap<>(10);

    static {
        // The maps above are declared earlier in the class, so they are already created when this
        // block fills them.
        List<String> storagePermissions = new ArrayList<>();
        storagePermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        storagePermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        groupPermissions.put(Manifest.permission_group.STORAGE, storagePermissions);
        alternatePermissions.put(Manifest.permission_group.STORAGE, storagePermissions);

        List<String> phoneStatePermissions = new ArrayList<>();
        phoneStatePermissions.add(Manifest.permission.READ_PHONE_STATE);
        primaryPermissions.put(Manifest.permission_group.STORAGE, storagePermissions);
        primaryPermissions.put(Manifest.permission.READ_PHONE_STATE, phoneStatePermissions);

        permissionDescriptions.put(Manifest.permission_group.STORAGE, "<b>存储权限使用说明</b><br>用于数据存储，来电秀视频/音乐等保存到手机");
        permissionDescriptions.put(Manifest.permission.READ_PHONE_STATE, "<b>设备信息权限使用说明</b><br>用于设备标识码进行身份验证，以便进行个性化服务等");

        List<String> telPermissions = new ArrayList<>();
        telPermissions.add(Manifest.permission.CALL_PHONE);
        // READ_PHONE_NUMBERS and ANSWER_PHONE_CALLS are added only from API 26, so the PHONE group
        // has three entries there and one entry below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            telPermissions.add(Manifest.permission.READ_PHONE_NUMBERS);
            telPermissions.add(Manifest.permission.ANSWER_PHONE_CALLS);
        }
        groupPermissions.put(Manifest.permission_group.PHONE, telPermissions);
        permissionDescriptions.put(Manifest.permission_group.PHONE, "<b>拨打电话权限使用说明</b><br>用于来电秀功能的接听或挂断等功能");

        List<String> contactPermissions = new ArrayList<>();
        contactPermissions.add(Manifest.permission.GET_ACCOUNTS);
        contactPermissions.add(Manifest.permission.READ_CONTACTS);
        contactPermissions.add(Manifest.permission.WRITE_CONTACTS);
        groupPermissions.put(Manifest.permission_group.CONTACTS, contactPermissions);
        permissionDescriptions.put(Manifest.permission_group.CONTACTS, "<b>通讯录权限使用说明</b><br>用于来电秀音频铃声功能，修改通讯录中联系人的默认铃声");

    }

    /**
     * Read once, when the class is first initialised; later changes to the application's flag are
     * not seen here.
     */
    public static boolean storeCheckHide = CallShowApplication.getCallShowApplication().isStoreCheckHide();

    /**
     * Position of the next entry in a sequential run. It is shared by every run and reset to 0
     * when a run starts.
     */
    public static int currentIndex = 0;

    /** Whether an entry of the run was refused; reset with currentIndex. */
    private static boolean deniedInRun;

    /**
     * The anonymous callbacks in requestPermissionsSequentially read the index through this
     * getter; it is the same static field.
     */
    public static int getCurrentIndex() {
        return currentIndex;
    }

    public static Map getPermissionDescriptions() {
        return permissionDescriptions;
    }

    /**
     * Builds a fresh map on every call, with five entries whose key always equals the entry's
     * type. initRomMatch passes the map to RomMatchConfig.
     */
    public static Map<Integer, AutoPermission> getAutoPermissionMap() {

        Map<Integer, AutoPermission> permissionMap = new HashMap<>();

        AutoPermission floatWindowPermission = new AutoPermission();
        floatWindowPermission.setType(1);
        floatWindowPermission.setIconRes(R.mipmap.ic_permission_floatwindow);
        floatWindowPermission.setTitle("展示来电视频");
        permissionMap.put(1, floatWindowPermission);

        AutoPermission ringPermission = new AutoPermission();
        ringPermission.setType(31);
        ringPermission.setIconRes(R.mipmap.ic_permission_set_ring);
        ringPermission.setTitle("修改手机来电铃声");
        permissionMap.put(31, ringPermission);

        AutoPermission lockPermission = new AutoPermission();
        lockPermission.setType(32);
        lockPermission.setIconRes(R.mipmap.ic_permission_loacksrc);
        lockPermission.setTitle("锁屏展示来电秀");
        permissionMap.put(32, lockPermission);

        AutoPermission backgroundJumpPermission = new AutoPermission();
        backgroundJumpPermission.setType(100);
        backgroundJumpPermission.setIconRes(R.mipmap.ic_permission_background_jump);
        backgroundJumpPermission.setTitle("允许后台弹出界面");
        permissionMap.put(100, backgroundJumpPermission);

        AutoPermission noticePermission = new AutoPermission();
        noticePermission.setType(2);
        noticePermission.setIconRes(R.mipmap.ic_permission_notify);
        noticePermission.setTitle("读取来电通知");
        permissionMap.put(2, noticePermission);

        return permissionMap;
    }

    /**
     * Flattens every group in HashMap key order. That gives 2+3+3 = 8 permissions on API 26 and
     * above, and 2+1+3 = 6 below it.
     */
    public static List<String> getAllPermissions() {
        List<String> allList = new ArrayList<>();
        for (String key : groupPermissions.keySet()) {
            allList.addAll(groupPermissions.get(key));
        }
        return allList;
    }

    /**
     * Returns the stored list itself, so a caller that modifies it changes groupPermissions too.
     */
    public static List<String> getContactsPermissions() {
        return groupPermissions.get(Manifest.permission_group.CONTACTS);
    }

    public static List<String> getPhonePermissions() {
        return groupPermissions.get(Manifest.permission_group.PHONE);
    }

    /**
     * Before API 23 runtime permissions are granted at install time, so the answer is true without
     * a check.
     */
    public static boolean hasPermission(String permission, Context context) {
        PermissionChecker.checkSelfPermission(context, permission);
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED;
    }

    /**
     * Calls the callback at most once, because RxPermissions.request emits a single boolean that
     * is true only when every permission in the array is granted. An unknown or empty group
     * returns before any request and never calls the callback.
     */
    public static void requestGroupPermissions(String groupPermission, FragmentActivity activity, PermissionCallback callback) {
        List<String> permissions = groupPermissions.get(groupPermission);
        if (permissions == null || permissions.isEmpty()) return;
        String[] array = new String[permissions.size()];
        permissions.toArray(array);
        new RxPermissions(activity)
                .request(array)
                .subscribe(granted -> {
                            if (callback != null) {
                                if (granted) {
                                    callback.onGranted();
                                } else {
                                    callback.onDenied();
                                }
                            }
                        },
                        throwable -> {
                            if (callback != null) {
                                callback.onDenied();
                            }
                        });
    }

    /**
     * Flattens either the primary or the alternate table and asks for everything in one dialog.
     * Example: when needPhoneStatePermission is true, the array holds both storage permissions
     * plus READ_PHONE_STATE, and a refusal of any one of them gives onDenied.
     */
    public static void requestPermissionsForActivity(AppCompatActivity activity, PermissionCallback callback) {

        List<String> permissions = new ArrayList<>();
        if (AppUtils.needPhoneStatePermission()) {
            for (String key : primaryPermissions.keySet()) {
                permissions.addAll(primaryPermissions.get(key));
            }
        } else {
            for (String key : alternatePermissions.keySet()) {
                permissions.addAll(alternatePermissions.get(key));
            }
        }

        // If everything is already granted, onGranted is reported without showing a dialog.
        if (permissions.isEmpty() || hasAllPermissions(permissions, activity)) {
            if (callback != null) {
                callback.onGranted();
            }
            return;
        }

        String[] array = new String[permissions.size()];
        permissions.toArray(array);
        new RxPermissions(activity)
                .request(array)
                .subscribe(granted -> {
                            if (callback != null) {
                                if (granted) {
                                    callback.onGranted();
                                } else {
                                    callback.onDenied();
                                }
                            }
                        },
                        throwable -> {
                            if (callback != null) {
                                callback.onDenied();
                            }
                        });
    }

    /**
     * Unlike the other batch methods, this does not check for permissions already held first; it
     * always goes through RxPermissions.
     */
    public static void requestPermissions(String[] permissions, FragmentActivity activity, PermissionCallback callback) {
        new RxPermissions(activity)
                .request(permissions)
                .subscribe(granted -> {
                            if (callback != null) {
                                if (granted) {
                                    callback.onGranted();
                                } else {
                                    callback.onDenied();
                                }
                            }
                        },
                        throwable -> {
                            if (callback != null) {
                                callback.onDenied();
                            }
                        });
    }

    /**
     * Collects the map keys, not the flattened permissions: the STORAGE group name and, when
     * needed, READ_PHONE_STATE. Each key becomes one step in the sequential run.
     */
    public static void requestDevicePermissions(AppCompatActivity activity, PermissionCallback callback) {

        List<String> permissions = new ArrayList<>();
        if (AppUtils.needPhoneStatePermission()) {
            permissions.addAll(primaryPermissions.keySet());
        } else {
            permissions.addAll(alternatePermissions.keySet());
        }

        if (permissions.isEmpty() || hasAllPermissions(permissions, activity)) {
            if (callback != null) {
                callback.onGranted();
            }
            return;
        }

        // Drops entries that are already satisfied. Names containing "group" are checked through
        // isGroupGranted, and plain permissions through hasPermission. Example: with storage
        // granted and phone state not, the list becomes [READ_PHONE_STATE].
        Iterator<String> iterator = permissions.iterator();
        while (iterator.hasNext()) {
            String permission = iterator.next();
            if (permission.contains("group")) {
                if (isGroupGranted(permission, activity)) {
                    iterator.remove();
                }
            } else {
                if (hasPermission(permission, activity)) {
                    iterator.remove();
                }
            }
        }

        // The run state is reset here and not inside requestPermissionsSequentially, because that
        // method recurses and must keep its index and refusal flag between steps.
        currentIndex = 0;
        deniedInRun = false;
        if (permissions.isEmpty()) {
            if (callback != null) {
                callback.onGranted();
            }
            return;
        }
        // Posts the description of the first entry; the callbacks in
        // requestPermissionsSequentially post the description for each later entry just before
        // asking for it.
        EventBus.getDefault().post(new EventMessage(601, permissionDescriptions.get(permissions.get(currentIndex))));

        requestPermissionsSequentially(permissions, activity, callback);
    }

    /**
     * Works through the list one entry at a time. It asks for permissions[currentIndex], advances
     * currentIndex, and on every outcome (grant, denial or error) either posts the next
     * description and recurses or, after the last entry, reports. The caller gets onGranted only
     * when no entry was refused: for [STORAGE group, READ_PHONE_STATE], denying storage and then
     * granting phone state ends in onDenied. The callback must be non-null here, because it is called
     * without a check. currentIndex must be below permissions.size() on entry.
     */
    public static void requestPermissionsSequentially(List<String> permissions, FragmentActivity activity, PermissionCallback callback) {
        // Reads the entry at the current index before advancing it.
        String item = permissions.get(currentIndex);
        if (item == null) { //权限全部申请完毕
            callback.onGranted();
            return;
        }
        // The index is advanced before the asynchronous request, so when a callback runs,
        // currentIndex already points at the next entry. Example with two entries: the first call
        // moves 0 to 1, the callback sees 1 < 2, posts the description for entry 1 and recurses;
        // the second call moves 1 to 2, and the callback sees 2 >= 2 and reports.
        item = permissions.get(currentIndex++);
        // Group keys are expanded by requestGroupPermissions, which asks for all of the group's
        // members in one dialog.
        if (item.contains("group")) {
            requestGroupPermissions(item, activity, new PermissionCallback() {
                @Override
                public void onGranted() {
                    // An index at or past the list size means this was the last entry, so the
                    // run's result is reported instead of recursing.
                    if (getCurrentIndex() >= permissions.size()) {
                        if (deniedInRun) {
                            callback.onDenied();
                        } else {
                            callback.onGranted();
                        }
                    } else {
                        EventBus.getDefault().post(new EventMessage(601, permissionDescriptions.get(permissions.get(getCurrentIndex()))));
                        requestPermissionsSequentially(permissions, activity, callback);
                    }
                }

                @Override
                public void onDenied() {
                    // Setting the flag makes a later grant on the final entry still report
                    // onDenied.
                    deniedInRun = true;
                    if (getCurrentIndex() >= permissions.size()) {
                        callback.onDenied();
                    } else {
                        EventBus.getDefault().post(new EventMessage(601, permissionDescriptions.get(permissions.get(getCurrentIndex()))));
                        requestPermissionsSequentially(permissions, activity, callback);
                    }
                }
            });
        } else {
            // A plain permission is asked for alone; the boolean it emits answers this single
            // entry.
            new RxPermissions(activity)
                    .request(item)
                    .subscribe(granted -> {
                                if (granted) {
                                    // Same end-of-run test as the group branch, read directly from
                                    // the field.
                                    if (currentIndex >= permissions.size()) {
                                        if (deniedInRun) {
                                            callback.onDenied();
                                        } else {
                                            callback.onGranted();
                                        }
                                    } else {
                                        EventBus.getDefault().post(new EventMessage(601, permissionDescriptions.get(permissions.get(currentIndex))));
                                        requestPermissionsSequentially(permissions, activity, callback);
                                    }
                                } else {
                                    // A refusal is recorded and the run continues with the next
                                    // entry rather than stopping.
                                    deniedInRun = true;
                                    if (currentIndex >= permissions.size()) {
                                        callback.onDenied();
                                    } else {
                                        EventBus.getDefault().post(new EventMessage(601, permissionDescriptions.get(permissions.get(currentIndex))));
                                        requestPermissionsSequentially(permissions, activity, callback);
                                    }
                                }
                            },
                            throwable -> {
                                // An error counts as a refusal for the final result.
                                deniedInRun = true;
                                if (currentIndex >= permissions.size()) {
                                    callback.onDenied();
                                } else {
                                    EventBus.getDefault().post(new EventMessage(601, permissionDescriptions.get(permissions.get(currentIndex))));
                                    requestPermissionsSequentially(permissions, activity, callback);
                                }
                            });
        }


    }

    /**
     * Asks for every permission of every group in one dialog; onGranted only when all of them are
     * granted.
     */
    public static void requestAllPermissions(FragmentActivity activity, PermissionCallback callback) {

        List<String> permissions = new ArrayList<>();
        for (String key : groupPermissions.keySet()) {
            permissions.addAll(groupPermissions.get(key));
        }

        if (permissions.isEmpty() || hasAllPermissions(permissions, activity)) {
            if (callback != null) {
                callback.onGranted();
            }
            return;
        }

        String[] array = new String[permissions.size()];
        permissions.toArray(array);
        new RxPermissions(activity)
                .request(array)
                .subscribe(granted -> {
                            if (callback != null) {
                                if (granted) {
                                    callback.onGranted();
                                } else {
                                    callback.onDenied();
                                }
                            }
                        },
                        throwable -> {
                            if (callback != null) {
                                callback.onDenied();
                            }
                        });
    }

    /**
     * Works group by group, using the group names as entries so that each step shows one group's
     * description.
     */
    public static void requestAllPermissionsSequentially(FragmentActivity activity, PermissionCallback callback) {

        List<String> permissions = new ArrayList<>(groupPermissions.keySet());

        // The entries are group names, which are checked here as if they were plain permission
        // names; the per-entry filter below checks them through isGroupGranted.
        if (permissions.isEmpty() || hasAllPermissions(permissions, activity)) {
            if (callback != null) {
                callback.onGranted();
            }
            return;
        }

        // The same filter as in requestDevicePermissions; a group whose members are all held is
        // dropped.
        Iterator<String> iterator = permissions.iterator();
        while (iterator.hasNext()) {
            String permission = iterator.next();
            if (permission.contains("group")) {
                if (isGroupGranted(permission, activity)) {
                    iterator.remove();
                }
            } else {
                if (hasPermission(permission, activity)) {
                    iterator.remove();
                }
            }
        }

        // Reset before the first description is posted, for the same reason as in
        // requestDevicePermissions.
        currentIndex = 0;
        deniedInRun = false;
        if (permissions.isEmpty()) {
            // Unlike the earlier shortcut, this call has no null check, so the callback must be
            // non-null when every group turns out to be granted.
            callback.onGranted();
            return;
        } else {
            EventBus.getDefault().post(new EventMessage(601, permissionDescriptions.get(permissions.get(currentIndex))));
        }

        requestPermissionsSequentially(permissions, activity, callback);
    }

    /**
     * Android returns true only after an earlier refusal without "don't ask again"; it returns
     * false otherwise.
     */
    public static boolean shouldShowRationale(String permission, Activity activity) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * 获取被永久拒绝的权限的名字
     *
     * @param activity activity
     * @return list
     */
    public static List<String> getDeniedPermissionNames(Activity activity) {
        List<String> list = new ArrayList<>();

        // Used as a set: labels are stored as keys with null values, so permissions that share a
        // label appear once. Example: with both storage permissions refused, the result holds a
        // single "存储". The order of the result follows HashMap order.
        HashMap<String, Object> map = new HashMap<>();

        if (activity == null) return list;

        List<String> permissions = PermissionHelper.getAllPermissions();

        for (String permission : permissions) {
            // The grant is checked against the application context, while the rationale check
            // needs the activity.
            if (PermissionChecker.checkSelfPermission(CallShowApplication.getContext(), permission) != PermissionChecker.PERMISSION_GRANTED) {
                //被拒绝了，如果shouldShow返回为false就代表永久拒绝了
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    String label = getPermissionLabel(permission);
                    map.put(label, null);
                }
            }
        }

        // Copies the distinct labels out of the map keys.
        list.addAll(map.keySet());
        return list;
    }

    /**
     * 获取被永久拒绝的权限
     *
     * @param activity activity
     * @return list
     */
    public static List<String> getPermanentlyDeniedPermissions(Activity activity) {
        // Returns raw permission names. Each name occurs once, because getAllPermissions lists
        // each group's members once.
        List<String> list = new ArrayList<>();
        if (activity == null) return list;
        List<String> permissions = PermissionHelper.getAllPermissions();
        for (String permission : permissions) {
            if (PermissionChecker.checkSelfPermission(CallShowApplication.getContext(), permission) != PermissionChecker.PERMISSION_GRANTED) {
                //被拒绝了，如果shouldShow返回为false就代表永久拒绝了
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    list.add(permission);
                }
            }
        }
        return list;
    }

    /**
     * Uses hasPermission, so below API 23 the list is always empty.
     */
    public static List<String> getDeniedPermissions(Context context) {
        List<String> permissions = getAllPermissions();
        List<String> deniedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (!hasPermission(permission, context)) {
                deniedPermissions.add(permission);
            }
        }
        return deniedPermissions;
    }

    /**
     * 是否有永久拒绝的权限
     *
     * @return b
     */
    public static boolean hasPermanentlyDeniedPermissions(Activity activity) {
        // A null activity yields an empty list and so false.
        List<String> permissions = PermissionHelper.getPermanentlyDeniedPermissions(activity);
        return permissions != null && !permissions.isEmpty();
    }

    /**
     * Switching on a null String throws NullPointerException in Java, so callers must pass a
     * non-null name. Any name not listed maps to "未知权限". Several permissions share a label; for
     * example READ_PHONE_STATE, READ_PHONE_NUMBERS and ANSWER_PHONE_CALLS all map to "获取手机信息".
     */
    public static String getPermissionLabel(String permission) {
        String label;
        switch (permission) {
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                label = "存储";
                break;
            case Manifest.permission.READ_PHONE_STATE:
            case Manifest.permission.READ_PHONE_NUMBERS:
            case Manifest.permission.ANSWER_PHONE_CALLS:
                label = "获取手机信息";
                break;
            case Manifest.permission.GET_ACCOUNTS:
                label = "读取手机账户";
                break;
            case Manifest.permission.READ_CONTACTS:
                label = "读取联系人";
                break;
            case Manifest.permission.WRITE_CONTACTS:
                label = "修改联系人";
                break;
            case Manifest.permission.READ_CALENDAR:
            case Manifest.permission.WRITE_CALENDAR:
                label = "访问日历";
                break;
            case Manifest.permission.CAMERA:
                label = "使用相机";
                break;
            case Manifest.permission.RECORD_AUDIO:
                label = "录音";
                break;
            case Manifest.permission.ACCESS_COARSE_LOCATION:
            case Manifest.permission.ACCESS_FINE_LOCATION:
                label = "定位";
                break;
            case Manifest.permission.CALL_PHONE:
                label = "拨打电话";
                break;
            case Manifest.permission.SEND_SMS:
                label = "发送短信";
                break;
            default:
                label = "未知权限";
                break;
        }
        return label;
    }

    /**
     * Takes a label produced by getPermissionLabel, not a permission name. The default icon is the
     * same as the phone icon, so every label other than storage, call log and the two contacts
     * labels gets that icon. Example: "拨打电话" falls through to defaultIcon.
     */
    public static int getPermissionDialogIcon(String permissionLabel) {
        int defaultIcon = R.mipmap.ic_permission_dialog_phone, result;
        switch (permissionLabel) {
            case "存储":
                result = R.mipmap.ic_permission_dialog_storage;
                break;
            case "读写通话记录":
                result = R.mipmap.ic_permission_dialog_call;
                break;
            case "读取联系人":
            case "修改联系人":
                result = R.mipmap.ic_permission_dialog_contract;
                break;
            case "获取手机信息":
                result = R.mipmap.ic_permission_dialog_phone;
                break;
            case "读取手机账户":
            case "发送短信":
            case "拨打电话":
            case "录音":
            case "使用相机":
            case "访问日历":
            case "定位":
            default:
                result = defaultIcon;
        }
        return result;
    }

    /**
     * Stops at the first permission that is missing. An empty list gives true.
     */
    public static boolean hasAllPermissions(List<String> permissions, Context context) {
        for (String permission : permissions) {
            if (!hasPermission(permission, context)) {
                return false;
            }
        }
        return true;
    }

    /**
     * An unknown or empty group counts as granted, so the sequential filters drop it and
     * requestGroupPermissions is never reached with it.
     */
    public static boolean isGroupGranted(String group, Context context) {
        List<String> permissions = groupPermissions.get(group);
        if (permissions == null || permissions.isEmpty()) return true;

        return hasAllPermissions(permissions, context);
    }

    /**
     * Asks for every permission in every group. The group argument only labels the statistics and
     * does not narrow the request. requestEach emits once per permission, so the callback can fire
     * several times in one request.
     */
    public static void requestPermissionWithResult(FragmentActivity activity, String group, ResultCallback callback) {

        List<String> permissions = new ArrayList<>();
        for (String key : groupPermissions.keySet()) {
            permissions.addAll(groupPermissions.get(key));
        }

        // When everything is already held, onGranted receives null instead of a result, so
        // implementations must accept null.
        if (permissions.isEmpty() || hasAllPermissions(permissions, activity)) {
            if (callback != null) {
                callback.onGranted(null);
            }
            return;
        }

        String[] array = new String[permissions.size()];
        permissions.toArray(array);
        // Each emitted Permission is wrapped into a PermissionResult before it reaches the
        // callback.
        new RxPermissions(activity)
                .requestEach(array)
                .map(PermissionResult::new)
                .subscribe(permission -> {
                    if (callback == null) {
                        return;
                    }
                    if (permission.granted) {
                        // `permission.name` is granted.
                        callback.onGranted(permission);
                        // The last two statistics flags are (true, false) for a grant, (false,
                        // false) for a refusal that can be asked again, and (false, true) only in
                        // the "never ask again" branch.
                        PermissionStatistics.trackPermissionResult(group, permission.name, true, false);
                    } else if (permission.shouldShowRequestPermissionRationale) {
                        // Denied permission without ask never again
                        callback.onDenied(permission);
                        PermissionStatistics.trackPermissionResult(group, permission.name, false, false);
                    } else {
                        // Denied permission with ask never again
                        // Need to go to the settings
                        callback.onDenied(permission);
                        PermissionStatistics.trackPermissionResult(group, permission.name, false, true);
                    }

                });
    }

    /**
     * 申请所有的权限
     *
     * @param activity activity
     * @param callback callback
     */
    public static void requestPermissionsWithCount(FragmentActivity activity, FullCallback callback) {

        if (groupPermissions == null) return;

        // 所有权限
        List<String> permissions = new ArrayList<>();
        for (String key : groupPermissions.keySet()) {
            permissions.addAll(groupPermissions.get(key));
        }

        // 已全部授权则直接回调
        if (permissions.isEmpty() || hasAllPermissions(permissions, activity)) {
            if (callback != null) {
                callback.onGranted();
            }
            return;
        }

        // 转数组
        String[] array = new String[permissions.size()];
        permissions.toArray(array);

        // Collects one code per answered permission: 0 for granted, 1 for refused but still
        // askable, -1 for refused with "never ask again".
        HashMap<Permission, Integer> results = new HashMap<>();

        // The decision is delayed until this many results have been stored, that is, until every
        // requested permission has answered.
        int size = array.length;

        new RxPermissions(activity)
                .requestEach(array)
                .subscribe(permission -> {

                            if (permission.granted) {
                                // `permission.name` is granted.
                                results.put(permission, 0);
                            } else if (permission.shouldShowRequestPermissionRationale) {
                                // Denied permission without ask never again
                                results.put(permission, 1);
                            } else {
                                // Denied permission with ask never again
                                // Need to go to the settings
                                results.put(permission, -1);
                            }

                            // 权限回调统一处理
                            // 是否有被永久拒绝的权限
                            if (callback != null && results.size() == size) {
                                // A permanent refusal wins over an ordinary one. Example: codes
                                // [0, 1, -1] give onDeniedPermanently; codes [0, 1, 0] give
                                // onDenied; all zeros give onGranted.
                                boolean permanentlyDenied = false, denied = false;//有任意一个拒绝申请即为拒绝
                                for (int value : results.values()) {
                                    if (value == 1) {
                                        denied = true;
                                    } else if (value == -1) {
                                        permanentlyDenied = true;
                                    }
                                }

                                if (permanentlyDenied) {
                                    callback.onDeniedPermanently();
                                } else if (denied) {
                                    callback.onDenied();
                                } else {
                                    callback.onGranted();
                                }

                            }

                        },
                        throwable -> {
                            // An error reports onDenied, even if some answers were already
                            // collected.
                            if (callback != null) {
                                callback.onDenied();
                            }
                        });
    }

    /**
     * The start screen's request: the device permissions, one entry at a time (see
     * requestDevicePermissions).
     */
    public static void request(AppCompatActivity activity, Callback callback) {
        requestDevicePermissions(activity, callback);
    }

    /**
     * Asks for every permission and reports each answer; source names the page for statistics.
     */
    public static void requestCallShowPermission(AppCompatActivity activity, String source, ResultCallback callback) {
        requestPermissionWithResult(activity, source, callback);
    }

    /**
     * SimpleCallback is a PermissionCallback, so it passes straight through. An unknown group
     * calls nothing back.
     */
    public static void requestPermissionGroup(String group, FragmentActivity activity, SimpleCallback callback) {
        requestGroupPermissions(group, activity, callback);
    }

    /**
     * Every group, one at a time; only the last group's answer reaches the callback.
     */
    public static void requestNecessaryPermissions(FragmentActivity activity, SimpleCallback callback) {
        // requestPermissionsSequentially tracks refusals across the whole run, so the callback
        // hears onDenied if any group in the run was refused.
        requestAllPermissionsSequentially(activity, callback);
    }

    /**
     * Overload resolution picks this version for a SettingsCallback, because that type extends
     * FullCallback and not PermissionCallback.
     */
    public static void requestAllPermissions(FragmentActivity activity, SettingsCallback callback) {
        requestPermissionsWithCount(activity, callback);
    }

    /**
     * 有结果的权限回调
     */
    public interface ResultCallback {
        /**
         * Receives one result per denied permission.
         */
        void onDenied(PermissionResult permission);

        /**
         * Called once per granted permission, or once with null when nothing needed asking.
         */
        void onGranted(PermissionResult permission);
    }

    /**
     * 权限回调
     */
    public interface PermissionCallback {

        /**
         * Called once a request or run has no refusals.
         */
        void onGranted();

        void onDenied();
    }


    /**
     * 多个权限回调
     */
    public interface FullCallback {

        /**
         * Called only when every requested permission is granted.
         */
        void onGranted();

        void onDenied();

        /**
         * Called when at least one answer is "never ask again", whatever the other answers are.
         */
        void onDeniedPermanently();
    }

    public interface Callback extends PermissionCallback {
    }

    public interface SimpleCallback extends PermissionCallback {
    }

    /**
     * Lets implementers write onPermanentlyDenied, which the default method below wires to
     * FullCallback's onDeniedPermanently.
     */
    public interface SettingsCallback extends FullCallback {

        void onPermanentlyDenied();

        @Override
        default void onDeniedPermanently() {
            onPermanentlyDenied();
        }
    }

    /**
     * Runs only once per process state; if the manager is already initialised, the new
     * configuration is never built.
     */
    public static void initRomMatch(Context context) {
        if (RomMatchManager.getInstance().isInitialized()) {
            return;
        }
        // The channel comes from AppUtils, the oaid from the "oaid" preference, and the permission
        // table from getAutoPermissionMap.
        RomMatchConfig config = new RomMatchConfig.Builder()
                .setDebug(false)
                .setEnabled(true)
                .setProductId("YOUR_PRODUCT_ID")
                .setChannel(AppUtils.getChannel())
                .setOaid(PreferenceUtils.getString("oaid"))
                .setMode(0)
                .setPermissions(getAutoPermissionMap())
                .build();
        RomMatchManager.getInstance().init(context, config);
    }

}
