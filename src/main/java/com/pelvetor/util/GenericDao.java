package com.pelvetor.util;

/** Carries the runtime class of a bean type, taken from one instance of it. */
public class GenericDao<T> {

	private final Class<T> clazz;

	@SuppressWarnings("unchecked")
	public GenericDao(T instance) {
		this.clazz = (Class<T>) instance.getClass();
	}

	public Class<T> getClazz() {
		return clazz;
	}
}
