package com.obraren.content;

/**
 * The host's loading and error view for a content plugin.
 */
public interface IPluginViewState {
    void changeLoading(int state);

    void changeError(int type);
}
