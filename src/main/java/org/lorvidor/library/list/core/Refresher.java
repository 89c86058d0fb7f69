package org.lorvidor.library.list.core;

/**
 * The refresher.
 *
 */
public interface Refresher {

    /**
     * @return true: there are no more data on server, false: has more.
     */
    boolean isEnd();

    /**
     * 没有更多数据，停止刷新。
     *
     * @param isEnd 是否结束刷新
     */
    void setEnd(boolean isEnd);

    /**
     * @return 最大页数的个数
     */
    int getMaxPageSize();

    /**
     * Override the default max page size is 10
     *
     * @param maxPageSize 最大页数的个数
     */
    void setMaxPageSize(int maxPageSize);

}
