package unnamed;

import com.obraren.callshow.fragment.RecommendShowFragment;

/**
 * The is-set dialog of the call screen's buttons: confirming sets the theme the feed is on, as the
 * set-show button does.
 */
public class SetThemeDialogCallback {
    private final RecommendShowFragment fragment;
    private final int position;

    public SetThemeDialogCallback(RecommendShowFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    public void onConfirm() {
        if (RecommendShowFragment.getFirstVisiblePosition(fragment) != position) {
            return;
        }
        RecommendShowFragment.recordCurrentTheme(fragment);
    }

    public void onCancel() {
    }
}
