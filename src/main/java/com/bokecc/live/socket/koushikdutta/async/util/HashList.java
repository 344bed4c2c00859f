package com.bokecc.live.socket.koushikdutta.async.util;

import java.util.ArrayList;
import java.util.Hashtable;

public class HashList<T>
		extends Hashtable<String, ArrayList<T>>
{
	private static final long	serialVersionUID	= 1L;

	/*
	 * Returns true if the list is non-empty. Returns false otherwise, or if the
	 * key is not present in the list
	 */
	public boolean contains(String key)
	{
		ArrayList<T> list = get(key);
		return list != null && list.size() > 0;
	}

	/**
	 * Creates the key's list on first add; values are appended, so adding the same value twice
	 * keeps both copies.
	 */
	public void add(String key, T tee)
	{
		ArrayList<T> list = this.get(key);
		if (list == null)
		{
			list = new ArrayList<T>();
			put(key, list);
		}
		list.add(tee);
	}
}
