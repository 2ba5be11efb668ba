package com.jalrator.lib.core.entity.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A page of a list, under the JSON key "list".
 */
public class BaseListEntity<T> implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<T> list;

	public List<T> getList() {
		return list;
	}
}
