package com.dravizo.utils;

import java.util.List;

/**
 * A resource made of a list of items.
 */
public interface ListableResource<T> {

	List<T> getList();
}
