package unnamed;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obraren.content.IPluginViewState;
import com.obraren.content.IPluginWithViewState;

import java.util.List;

/**
 * Stand-in for the Baidu info-feed plugin (an outside service, not rebuilt here): a plain view that
 * lists the feed items of the position config it is given under a line naming the channel and the
 * Baidu app id, reports its loading state (LOADED, or EMPTY when there is nothing to list) to the
 * host's view state, and passes key and lifecycle calls to its view.
 */
public class InfoPlugin implements IPluginWithViewState {
    public static final int LOADING = 1;
    public static final int LOADED = 2;
    public static final int EMPTY = 4;
    private static final String TAG = "InfoPlugin";

    private final InfoPluginParams params;
    private ScrollView view;
    private IPluginViewState viewState;
    private int state = LOADING;

    public InfoPlugin(InfoPluginParams params) {
        this.params = params;
    }

    public View createView(Context context) {
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setText("百度资讯 channel " + params.channel + " appsid " + params.appId);
        list.addView(title);
        List<String> items = params.config == null ? null : params.config.getItems();
        if (items != null) {
            for (String item : items) {
                TextView row = new TextView(context);
                row.setText(item);
                list.addView(row);
            }
        }
        view = new ScrollView(context);
        view.addView(list);
        changeState(items == null || items.isEmpty() ? EMPTY : LOADED);
        return view;
    }

    @Override
    public void setLoading(IPluginViewState viewState) {
        this.viewState = viewState;
        changeState(state);
    }

    private void changeState(int newState) {
        state = newState;
        if (viewState != null) {
            viewState.changeLoading(state);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return view != null && view.executeKeyEvent(event);
    }

    public void onResume() {
        Log.d(TAG, "resume");
    }

    public void onPause() {
        Log.d(TAG, "pause");
    }

    public void onDestroy() {
        viewState = null;
        view = null;
    }
}
