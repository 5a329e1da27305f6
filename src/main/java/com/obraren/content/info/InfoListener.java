package com.obraren.content.info;

import java.util.List;

/**
 * The host's listener for info content: a loader with the channel ids it can show, or the reason
 * none could be loaded.
 */
public interface InfoListener {
    void onLoaded(InfoLoader loader, List<String> channelIds);

    void onLoadedError(String msg);
}
