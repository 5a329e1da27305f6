package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.obraren.callshow.fragment.RecommendShowFragment;

/**
 * Storage granted for the ring button: without the "modify system settings" permission its page
 * opens (request 1001); otherwise the ring ad plays once per position, then the ring is set.
 */
public class RingPermissionCallback implements PermissionHelper.SimpleCallback {
    private final RecommendShowFragment fragment;
    private final int position;

    public RingPermissionCallback(RecommendShowFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void onGranted() {
        if (fragment.getActivity() == null) {
            return;
        }
        if (!PermissionUtil.isPermissionGranted(fragment.getActivity())) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                    Uri.fromParts("package", fragment.requireActivity().getPackageName(), null));
            fragment.startActivityForResult(intent, RecommendShowFragment.REQUEST_CODE_PERMISSION);
        } else if (RecommendShowFragment.getRingAdStates(fragment).get(position, false)
                || !ConnectionUtil.isConnected()) {
            RecommendShowFragment.setRingWithClearPrompt(fragment);
        } else {
            RecommendShowFragment.loadRingSetAd(fragment);
        }
    }

    @Override
    public void onDenied() {
        ToastUtils.showToast("需要存储权限才能设置铃声");
    }
}
