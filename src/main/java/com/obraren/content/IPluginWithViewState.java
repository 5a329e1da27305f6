package com.obraren.content;

/**
 * A content plugin that reports its loading states to the host's view state.
 */
public interface IPluginWithViewState {
    void setLoading(IPluginViewState viewState);
}
