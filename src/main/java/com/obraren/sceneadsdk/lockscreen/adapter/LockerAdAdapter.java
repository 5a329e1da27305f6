/*
 * Pages through a caller-supplied list of prebuilt views in a ViewPager, attaching each view to
 * the pager container when the pager asks for it and detaching it when the pager drops it. setData
 * replaces the list and removeEmptyViews prunes it. Because getItemPosition always reports
 * POSITION_NONE, every notifyDataSetChanged makes the pager rebuild all of its pages from the
 * current list. Pager state is neither saved nor restored.
 */
package com.obraren.sceneadsdk.lockscreen.adapter;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.obraren.sceneadsdk.adcore.utils.common.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class LockerAdAdapter extends PagerAdapter{

	public List<View> views = new ArrayList<>();

	@Override
	public int getCount() {
		return views == null ? 0 : views.size();
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page object is the View itself, as returned by instantiateItem, so identity
		// comparison is enough.
		return view == object;
	}

	public void addView(View view) {
		views.add(view);
	}
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
	
	public void clearViews() {
		
		if (views != null)
			views.clear();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		// A view can have only one parent, so it is detached from any other parent first; if it
		// already sits in this container, it is not added a second time.
		if(view.getParent() != null && view.getParent() != container){
			ViewUtils.removeParent(view);
		}

		if (view.getParent() == null) {
			container.addView(view);
		}
		return view;
	}

	/**
	 * A null list is ignored and the old views stay. The pager sees the new list only after
	 * notifyDataSetChanged.
	 */
	public void setData(List<View> noticeAdViews) {
		if(null != noticeAdViews){
			views.clear();
			views.addAll(noticeAdViews);
		}
	}
	
	@Override
	public int getItemPosition(@NonNull Object object) {
		// Returning POSITION_NONE for every object makes the pager destroy and recreate every page
		// on each data change.
		return POSITION_NONE;
	}

    public void removeEmptyViews() {

        ListIterator<View> iterator = views.listIterator();
        while (iterator.hasNext()) {

            View next = iterator.next();
            // Only ViewGroups with no children are removed. Plain views and non-empty groups stay.
            if (next instanceof ViewGroup) {
                if (((ViewGroup) next).getChildCount() < 1) {
                    iterator.remove();
                }

            }
        }
        notifyDataSetChanged();
    }
    @Override
    public void finishUpdate(ViewGroup container) {
        try {
            super.finishUpdate(container);
        } catch (Exception e) {

        }
    }

	@Override
	public Parcelable saveState() {
		// Returning null saves nothing, so after recreation the pager starts without adapter
		// state.
		return null;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		// do nothing, not support.
	}
	
}
