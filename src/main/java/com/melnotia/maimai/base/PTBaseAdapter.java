/*
 * List adapter built on BaseQuickAdapter with load-more support that can map view types to a
 * layout and a holder class. Registered holders are created by reflection, and the library's
 * default creation is used otherwise. onCreateViewHolder also resolves the hosting
 * FragmentActivity context, which convert passes to PTViewHolder subclasses through bindItem.
 * AdapterLoadMoreView supplies a bottom loading layout, and bindToRecyclerView attaches the
 * adapter with item animations turned off.
 */
package com.melnotia.maimai.base;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.loadmore.BaseLoadMoreView;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.List;

import tv.master.common.R;

/**
 * Adapter基类
 */

public abstract class PTBaseAdapter<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> implements LoadMoreModule {
    protected Context mContext;

    public PTBaseAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    /**
     * Passes layout id 0 to the superclass; view types without a registered holder then fall back
     * to default creation with that id.
     */
    public PTBaseAdapter(List<T> data) {
        super(0, data);
    }

    public PTBaseAdapter(int layoutResId) {
        super(layoutResId);
    }

    //注册的ViewHolder类型及其布局
    private SparseArray<Class> mViewHolders;
    private SparseIntArray mLayoutIds;

    /**
     * Registering the same view type again overwrites its previous layout and holder class.
     */
    public void registerViewHolder(int itemViewType, int layoutId, Class viewHolderType) {
        if (mViewHolders == null) {
            mViewHolders = new SparseArray<>();
        }
        if (mLayoutIds == null) {
            mLayoutIds = new SparseIntArray();
        }
        mLayoutIds.put(itemViewType, layoutId);
        mViewHolders.put(itemViewType, viewHolderType);
    }

    private K createRegisterViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Returns null when nothing is registered for the type, which makes onCreateDefViewHolder
        // fall back to the superclass.
        if (mViewHolders != null) {
            Class clazz = mViewHolders.get(viewType);
            if (clazz != null) {
                return this.createRegisterInstance(clazz, this.getItemView(mLayoutIds.get(viewType), parent));
            }
        }
        return null;
    }

    private View getItemView(int layoutResId, ViewGroup parent) {
        return  LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
    }

    private K createRegisterInstance(Class holderClass,View view) {
        try {
            // A non-static member class needs its enclosing adapter as the first constructor
            // argument. The lookup uses this adapter's runtime class, so such a holder must be
            // declared in the concrete adapter class, or the lookup fails and the default holder
            // is used. Any other class needs a constructor that takes a View.
            if (holderClass.isMemberClass() && !Modifier.isStatic(holderClass.getModifiers())){
                Constructor constructor = holderClass.getDeclaredConstructor(getClass(),View.class);
                constructor.setAccessible(true);
                return (K)  constructor.newInstance(this,view);
            } else {
                Constructor constructor = holderClass.getDeclaredConstructor(View.class);
                constructor.setAccessible(true);
                return (K)  constructor.newInstance(view);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    @NonNull
    @Override
    public K onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent context is unwrapped only after the superclass call, so holders get the
        // resolved context through convert, not during creation. The loop stops at the first
        // FragmentActivity or at the first context that is not a ContextWrapper, so mContext can
        // end as a non-activity base context.
        mContext = parent.getContext();
        K k = super.onCreateViewHolder(parent, viewType);
        // 逐层拆开ContextWrapper，直到FragmentActivity为止
        while (mContext instanceof ContextWrapper && !(mContext instanceof FragmentActivity)) {
            ContextWrapper fWrapper = (ContextWrapper) mContext;
            mContext = fWrapper.getBaseContext();
        }
        return k;
    }

    @Override
    protected K onCreateDefViewHolder(@NonNull ViewGroup parent, int viewType) {
        K holder = createRegisterViewHolder(parent, viewType);
        if (holder == null) {
            return super.onCreateDefViewHolder(parent, viewType);
        }
        return holder;
    }

    @Override
    protected void convert(K helper, T item) {
        // Only PTViewHolder instances are bound; for any other holder type this does nothing, so
        // subclasses using plain holders override convert.
        if (helper instanceof PTViewHolder) {
            PTViewHolder<T> holder = (PTViewHolder<T>) helper;
            holder.bindItem(mContext, item);
        }

    }

    public static class AdapterLoadMoreView extends BaseLoadMoreView {

        @NonNull
        @Override
        public View getRootView(@NonNull ViewGroup parent) {
            return  LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_adapter_bottom, parent, false);
        }

        @NonNull
        @Override
        public View getLoadingView(@NonNull BaseViewHolder holder) {
            return holder.getView(R.id.load_more_loading_view);
        }

        @NonNull
        @Override
        public View getLoadComplete(@NonNull BaseViewHolder holder) {
            // The load-complete and load-end states both show the same load_more_load_end_view.
            return holder.getView(R.id.load_more_load_end_view);
        }

        @NonNull
        @Override
        public View getLoadFailView(@NonNull BaseViewHolder holder) {
            return holder.getView(R.id.load_more_load_fail_view);
        }

        @NonNull
        @Override
        public View getLoadEndView(@NonNull BaseViewHolder holder) {
            return holder.getView(R.id.load_more_load_end_view);
        }
    }

    public void bindToRecyclerViewWithLinearLayoutManager(RecyclerView rv) {
        // Replaces any layout manager the view already had with a vertical LinearLayoutManager.
        rv.setLayoutManager(new LinearLayoutManager(rv.getContext()));
        bindToRecyclerView(rv);
    }

    public void bindToRecyclerView(RecyclerView rv) {
        if (rv != null) {
            // Item animations are disabled, and onAttachedToRecyclerView is called before
            // setAdapter; a null view is ignored.
            rv.setItemAnimator(null);
            onAttachedToRecyclerView(rv);
            rv.setAdapter(this);
        }
    }
}
