package org.lorvidor.library.list.core;

/**
 * The Loader for data.
 *
 * @param <T> 数据类型
 */
public interface Loader<T> {
    /**
     * Override
     */
    void load();

    /**
     * Reload it.
     */
    void reload();

    /**
     * Call this to load the results.
     *
     * @param results The loaded result.
     */
    void onLoadDone(T results);
}
