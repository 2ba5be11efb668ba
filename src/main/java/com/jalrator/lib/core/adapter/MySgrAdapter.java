package com.jalrator.lib.core.adapter;

import android.support.v7.widget.RecyclerView;

import com.jalrator.lib.core.entity.request.GeneralListRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over its own list. State 1 (refresh) and 2 replace the list on
 * changeList, state 3 (load more) appends to it.
 */
public abstract class MySgrAdapter<E, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
	/** The backing list; changeList copies into it, so it is never a caller's list. */
	protected List<E> arrList = new ArrayList<E>();
	private int state = 1;

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * Copies the elements of list (null counts as empty): appended in state 3, replacing the
	 * content otherwise. The adapter is notified.
	 */
	public void changeList(List<E> list) {
		if (state != 3) {
			arrList.clear();
		}
		if (list != null) {
			arrList.addAll(list);
		}
		notifyDataSetChanged();
	}

	/** The live backing list, never null. */
	public List<E> getList() {
		return arrList;
	}

	/** The element at position, or null when position is out of range. */
	public E getEntity(int position) {
		if (position < 0 || position >= arrList.size()) {
			return null;
		}
		return arrList.get(position);
	}

	/**
	 * Sets the page the request asks for: from the start in states 1 and 2, after the items
	 * already shown in state 3.
	 */
	public void setRequest(GeneralListRequest request) {
		if (state == 3) {
			request.setSkip(String.valueOf(getItemCount()));
		} else {
			request.setSkip("0");
		}
	}

	@Override
	public int getItemCount() {
		return arrList.size();
	}
}
