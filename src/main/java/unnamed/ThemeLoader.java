package unnamed;

import com.annimon.stream.Optional;
import com.obraren.callshow.base.base.BaseModel;
import com.obraren.callshow.base.bean.ThemeData;
import com.obraren.callshow.bean.ThemeListData;
import com.obraren.callshow.util.RequestUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The theme list of one classify, loaded from the server; one loader per classify id. Pages
 * register under their page key and hear every load result, refreshes included.
 */
public class ThemeLoader {
    public static final String PATH = "/callshow-account/api/app/material/list";
    private static final Map<String, ThemeLoader> LOADERS = new HashMap<>();

    private final String classifyId;
    private final Map<String, OnLoadListener> listeners = new LinkedHashMap<>();
    private final List<ThemeData> themes = new ArrayList<>();

    public interface OnLoadListener {
        void onLoaded(Optional<ThemeListData> result);
    }

    private ThemeLoader(String classifyId) {
        this.classifyId = classifyId;
    }

    public static synchronized ThemeLoader get(String classifyId) {
        ThemeLoader loader = LOADERS.get(classifyId);
        if (loader == null) {
            loader = new ThemeLoader(classifyId);
            LOADERS.put(classifyId, loader);
        }
        return loader;
    }

    public void register(String pageKey, OnLoadListener listener) {
        listeners.put(pageKey, listener);
    }

    public void unregister(String pageKey) {
        listeners.remove(pageKey);
    }

    /** Asks the server for the list; a good reply replaces the themes, then every page hears the result. */
    public void loadData() {
        RequestUtil.post(PATH, ThemeListData.class, map -> map.put("classifyId", classifyId), result -> {
            boolean failed = result.mapToBoolean(BaseModel::isFailure).orElse(true);
            List<ThemeData> list = result.map(ThemeListData::getData).orElse(null);
            if (!failed && list != null) {
                themes.clear();
                themes.addAll(list);
            }
            for (OnLoadListener listener : new ArrayList<>(listeners.values())) {
                listener.onLoaded(result);
            }
        });
    }

    public List<ThemeData> getThemes() {
        return new ArrayList<>(themes);
    }

    public String getClassifyId() {
        return classifyId;
    }

    /** The page the user is on in this list (nothing here reads it). */
    public void setCurrentPosition(int position) {
    }
}
