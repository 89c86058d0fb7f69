/*
 * Base RecyclerView adapter that holds a context, a value list and an optional item click
 * listener. The item count is the number of values plus getExtraItemTypeCount(), which subclasses
 * raise to reserve rows that are not values. addAll and clearAll change the list in place.
 */
package org.lorvidor.library.list.core;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import java.util.List;

/**
 * RecyclerView 的基础用法抽象。
 *
 *  RecyclerView数据更新后要通过notifyDataSetChanged来刷新页面
 *
 * @param <T> 数据实体
 */
public abstract class MlAdapter<T> extends RecyclerView.Adapter<MlHolder> {

    private Context mCtx;
    private List<T> mValues;
    private MlHolder.ItemClickListener mItemClickListener;

    /**
     * 构造函数
     *
     * @param context      上下文
     * @param list         数据集合
     * @param itemListener 点击事件
     */
    public MlAdapter(Context context, List<T> list, MlHolder.ItemClickListener itemListener) {
        mCtx = context;
        // The list is stored as given, so addAll and clearAll also change the caller's list.
        mValues = list;
        mItemClickListener = itemListener;
    }

    /**
     * 添加数据集合
     *
     * @param datas
     * @return
     */
    public boolean addAll(List<T> datas) {
        // Null input adds nothing and returns false.
        if (null == datas) return false;
        boolean addBool;
        if (null == mValues) {
            // With no list yet, the given list itself becomes the value list.
            mValues = datas;
            addBool = true;
        } else {
            addBool = mValues.addAll(datas);
        }
        return addBool;
    }

    /**
     * 清空 List
     */
    public void clearAll() {
        if (null != mValues) mValues.clear();
    }

    protected Context getContext() {
        return mCtx;
    }

    public List<T> getValues() {
        return mValues;
    }

    public MlHolder.ItemClickListener getHolderItemClickListener() {
        return mItemClickListener;
    }

    public int getValuesCount() {
        List<T> values = getValues();
        // A null list counts as empty.
        return null == values ? 0 : values.size();
    }

    @Override
    public int getItemCount() {
        return getValuesCount() + getExtraItemTypeCount();
    }

    /**
     * Number of rows added beyond the values; 0 by default.
     */
    protected int getExtraItemTypeCount() {
        return 0;
    }

}
