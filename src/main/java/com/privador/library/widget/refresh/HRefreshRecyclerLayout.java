/*
 * Builds a refresh layout that owns a vertical RecyclerView and turns pull-down into getData(true)
 * and load-more into getData(false) on the OnLoadDataListener. List content comes from a
 * DataManager subclass, which supplies the item layout and binds each item. Its adapter is
 * attached to the RecyclerView when the manager is set. Call setTDataManager before addData,
 * replaceData or any other adapter use.
 */
package com.privador.library.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

/**
 * HRefreshLayout的子加载对象，以Recycler为基础的下拉刷新
 */
public class HRefreshRecyclerLayout extends HRefreshLayout {
    private Context mContext;
    private RecyclerView mRecyclerView;
    private DataManager mTDataManager;
    private OnLoadDataListener mOnLoadDataListener;
    private float startX;
    private float startY;
    private boolean isIntercept = false;

    public HRefreshRecyclerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // mContext must be set before init, because init builds the RecyclerView with it.
        mContext = context;
        init();
    }

    public HRefreshRecyclerLayout(Context context) {
        super(context, null);
        mContext = context;
        init();
    }

    /**
     * 是否拦截事件
     */
    public void setIntercept(boolean intercept) {
        isIntercept = intercept;
    }

    public void setOnLoadDataListener(OnLoadDataListener onLoadDataListener) {
        mOnLoadDataListener = onLoadDataListener;
    }

    public DataManager getTDataManager() {
        return mTDataManager;
    }

    public void setTDataManager(DataManager TDataManager) {
        mTDataManager = TDataManager;
        // A null manager throws here; any previous adapter is replaced.
        mRecyclerView.setAdapter(TDataManager.getAdapter());
    }

    /**
     * Runs after the parent constructor has installed its own refresh callbacks, so this listener
     * sits behind them and only translates the two events into getData calls.
     */
    private void init() {
        mRecyclerView = new RecyclerView(mContext);
        mRecyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        addView(mRecyclerView);
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mOnLoadDataListener != null) {
                    mOnLoadDataListener.getData(true);
                }
            }

            @Override
            public void onLoadMore() {
                if (mOnLoadDataListener != null) {
                    mOnLoadDataListener.getData(false);
                }
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public void setRecyclerLayoutManager(RecyclerView.LayoutManager layout) {
        mRecyclerView.setLayoutManager(layout);
    }

    public void setRecyclerItemDecoration(int type, int color, int size) {
        mRecyclerView.addItemDecoration(new ItemDecorationPowerful(type, color, size));
    }

    /**
     * 追加数据
     */
    public void addData(List<?> datas) {
        // Throws if no DataManager was set; the new items are appended after the existing ones.
        mTDataManager.mAdapter.addData(datas);
    }

    /**
     * 重置列表数据
     */
    public void replaceData(List<?> datas) {
        // Replaces all current items with the given list, and also needs a DataManager to be set.
        mTDataManager.mAdapter.setList(datas);
    }

    public abstract static class DataManager<T> {
        /**
         * getItemLayoutId is called while the DataManager base is being constructed, before the
         * subclass's own fields are set, so it should return a value that needs no subclass state.
         */
        public BaseQuickAdapter<T, BaseViewHolder> mAdapter = new BaseQuickAdapter<T, BaseViewHolder>(getItemLayoutId()) {
            @Override
            protected void convert(BaseViewHolder helper, T item) {
                DataManager.this.convertView(helper, item);
            }
        };

        public BaseQuickAdapter<T, BaseViewHolder> getAdapter() {
            return mAdapter;
        }

        public abstract void convertView(BaseViewHolder helper, T item);

        public abstract int getItemLayoutId();

    }

    /**
     * Returns null until a DataManager is set, whereas addData and replaceData throw in that case.
     */
    public BaseQuickAdapter getAdapter() {
        if (mTDataManager != null) {
            return mTDataManager.mAdapter;
        }
        return null;
    }

    public interface OnLoadDataListener {
        /**
         * @param isNew 是否为新的数据。pull：true push：false
         */
        void getData(boolean isNew);
    }
}
