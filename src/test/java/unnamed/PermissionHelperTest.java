/*
 * Robolectric tests of PermissionHelper's request flows. answer() plays the system permission
 * dialog: it runs the main looper, takes the shadow activity's latest permission request, checks
 * that it is new and grants only the names it is given. Rationale flags set on the shadow package
 * manager decide whether a refusal counts as plain or permanent denial. Tips posted on EventBus
 * with what 601 and the callbacks' reports are each recorded in order, so that tests can compare
 * the sequences.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.obraren.callshow.TestSupport;
import com.test.rommatch.RomMatchConfig;
import com.test.rommatch.RomMatchManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/** PermissionHelper's flows against the RxPermissions stand-in, answered as the system dialog would. */
@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {
    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private AppCompatActivity activity;
    /**
     * Holds the request answered last, so answer() can tell whether a new dialog has opened.
     */
    private PermissionsRequest lastRequest;
    private final List<String> tips = new ArrayList<>();
    /** What the callbacks were told, in order. */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(EventMessage message) {
        if (message.getWhat() == 601) tips.add(message.getData());
    }

    /** Answers the dialog now open: the names in {@code granted} are allowed, the others refused. */
    private List<String> answer(String... granted) {
        // Idling the main looper lets a posted launch run, so the request exists before it is
        // read.
        ShadowLooper.idleMainLooper();
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Without this check a flow that opened no new dialog would re-answer the old one and pass
        // by mistake.
        assertNotSame("a new permission dialog", lastRequest, request);
        lastRequest = request;
        TestSupport.answer(activity, request, Arrays.asList(granted)::contains);
        return Arrays.asList(request.requestedPermissions);
    }

    private static Application application() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Calling it with no arguments returns every permission PermissionHelper knows; each refused
     * name is removed.
     */
    private static String[] allBut(String... refused) {
        List<String> all = new ArrayList<>(PermissionHelper.getAllPermissions());
        all.removeAll(Arrays.asList(refused));
        return all.toArray(new String[0]);
    }

    private void rationale(boolean show, String... names) {
        for (String name : names) {
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(name, show);
        }
    }

    /** Tells {@link #calls} what it was told. */
    private class Recorder implements PermissionHelper.SimpleCallback, PermissionHelper.SettingsCallback {
        @Override
        public void onGranted() {
            calls.add("granted");
        }

        @Override
        public void onDenied() {
            calls.add("denied");
        }

        @Override
        public void onPermanentlyDenied() {
            calls.add("permanently");
        }
    }

    @Test
    public void grantingEverythingCallsOnGrantedOnce() {
        // The cast picks the overload that takes a PermissionCallback; Recorder also implements
        // SettingsCallback, which has an overload of its own, used further down.
        PermissionHelper.requestAllPermissions(activity, (PermissionHelper.PermissionCallback) new Recorder());
        List<String> asked = answer(allBut());

        assertTrue(asked.containsAll(PermissionHelper.getAllPermissions()));
        assertEquals(Collections.singletonList("granted"), calls);
    }

    @Test
    public void sequentialRequestGoesOnPastADenialAndReportsIt() {
        PermissionHelper.SimpleCallback callback = new Recorder();
        PermissionHelper.requestNecessaryPermissions(activity, callback);

        // Each group is asked for on its own, after a 601 tip with that group's description.
        List<String> groups = new ArrayList<>();
        String denied = null;
        for (int i = 0; i < 3; i++) {
            // In the first round nothing is granted, and in the later rounds everything is. The
            // flow must still go on to the next two groups.
            List<String> asked = answer(i == 0 ? new String[0] : allBut());
            if (i == 0) denied = group(asked);
            groups.add(group(asked));
            // Tip i must be the description of the group asked for in round i, so each tip comes
            // before its own dialog.
            assertEquals(PermissionHelper.permissionDescriptions.get(group(asked)), tips.get(i));
        }
        assertEquals(3, tips.size());
        // Three distinct group keys show that no group was asked for twice.
        assertEquals(3, new HashSet<>(groups).size());
        // the later grants don't hide the first refusal
        assertEquals(Collections.singletonList("denied"), calls);

        // Run again: only the refused group is left, and allowing it now grants the run.
        tips.clear();
        PermissionHelper.requestNecessaryPermissions(activity, callback);
        // On the second run only the group refused in the first round is asked for; granting it
        // adds "granted" after the earlier "denied".
        assertEquals(denied, group(answer(allBut())));
        assertEquals(Collections.singletonList(PermissionHelper.permissionDescriptions.get(denied)), tips);
        assertEquals(Arrays.asList("denied", "granted"), calls);
    }

    /**
     * Maps a request to a group key only when the requested list equals that group's list exactly,
     * in the same order; anything else fails the test.
     */
    private static String group(List<String> asked) {
        for (String key : PermissionHelper.groupPermissions.keySet()) {
            if (PermissionHelper.groupPermissions.get(key).equals(asked)) return key;
        }
        throw new AssertionError("not one group: " + asked);
    }

    @Test
    public void requestAllPermissionsTellsDeniedFromPermanentlyDenied() {
        PermissionHelper.SettingsCallback callback = new Recorder();
        // While a rationale is still offered, a refusal is expected to report as a plain denial.
        rationale(true, READ, WRITE);
        PermissionHelper.requestAllPermissions(activity, callback);
        answer(allBut(READ, WRITE));
        assertEquals(Collections.singletonList("denied"), calls);

        // Refused again, and the system no longer offers a rationale: "don't ask again".
        rationale(false, READ, WRITE);
        PermissionHelper.requestAllPermissions(activity, callback);
        answer(allBut(READ, WRITE));
        assertEquals(Arrays.asList("denied", "permanently"), calls);
    }

    @Test
    public void requestCallShowPermissionReportsEachAnswer() {
        ShadowLog.clear();
        List<String> granted = new ArrayList<>(), denied = new ArrayList<>();
        // The label given here appears as the group in the logged result line checked below.
        PermissionHelper.requestCallShowPermission(activity, "推荐页", new PermissionHelper.ResultCallback() {
            @Override
            public void onDenied(PermissionResult permission) {
                denied.add(permission.name);
            }

            @Override
            public void onGranted(PermissionResult permission) {
                granted.add(permission.name);
            }
        });
        answer(allBut(READ, WRITE));

        assertEquals(Arrays.asList(READ, WRITE), denied);
        assertEquals(Arrays.asList(allBut(READ, WRITE)), granted);
        // No rationale was set for WRITE in this test, so its refusal is expected to be logged
        // with permanently_denied=true.
        assertTrue(ShadowLog.getLogsForTag("SensorsData").stream().anyMatch(log -> log.msg.equals(
                "permission_result group=推荐页 permission=" + WRITE + " granted=false permanently_denied=true")));
    }

    @Test
    public void deniedNamesListEachLabelOnce() {
        shadowOf(application()).grantPermissions(allBut(READ, WRITE));
        shadowOf(application()).denyPermissions(READ, WRITE);

        // READ and WRITE share one label, so the list holds it only once. Names are listed only
        // for permanent denials, which is why it is empty once a rationale is offered.
        assertEquals(Collections.singletonList("存储"), PermissionHelper.getDeniedPermissionNames(activity));
        assertEquals(Arrays.asList(READ, WRITE), PermissionHelper.getPermanentlyDeniedPermissions(activity));
        assertTrue(PermissionHelper.hasPermanentlyDeniedPermissions(activity));

        // While the system still offers a rationale, the denial is not permanent.
        rationale(true, READ, WRITE);
        assertEquals(Collections.emptyList(), PermissionHelper.getDeniedPermissionNames(activity));
        // getDeniedPermissions still lists both names while the rationale is on; it does not look
        // at permanence.
        assertEquals(Arrays.asList(READ, WRITE), PermissionHelper.getDeniedPermissions(activity));
    }

    @Test
    public void initRomMatchInitialisesOnceAndKeepsTheFirstConfig() throws Exception {
        // Clearing the manager's config lets initRomMatch run as if for the first time in this
        // process.
        TestSupport.set(RomMatchManager.getInstance(), "config", null);
        prefs().putString("oaid", "oaid-1").commit();

        PermissionHelper.initRomMatch(application());
        RomMatchConfig first = RomMatchManager.getInstance().getConfig();
        assertEquals("oaid-1", first.getOaid());
        assertEquals(AppUtils.getChannel(), first.getChannel());
        assertEquals(PermissionHelper.getAutoPermissionMap().keySet(), first.getPermissions().keySet());

        prefs().putString("oaid", "oaid-2").commit();
        // A second init with a new oaid must keep the same config object, still holding the first
        // oaid.
        PermissionHelper.initRomMatch(application());
        assertSame(first, RomMatchManager.getInstance().getConfig());
        assertEquals("oaid-1", RomMatchManager.getInstance().getConfig().getOaid());
    }

    /**
     * An editor on the preferences file named by PreferenceUtils.NAME, where the test places the
     * oaid that initRomMatch reads.
     */
    private static android.content.SharedPreferences.Editor prefs() {
        return application().getSharedPreferences(PreferenceUtils.NAME, Context.MODE_PRIVATE).edit();
    }
}
