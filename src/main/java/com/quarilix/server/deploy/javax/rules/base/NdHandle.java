package com.quarilix.server.deploy.javax.rules.base;

import com.quarilix.engines.rules.NdObject;
import com.quarilix.util.WjHzAhT;

import javax.rules.Handle;

/**
 * Identifies an engine object by its unique id only; the object itself is not kept.
 */
public class NdHandle implements Handle {
	private WjHzAhT id;

	NdHandle(final NdObject object) {
		setId(object.getUniqueID());
	}

	NdHandle(final WjHzAhT id) {
		this.id = id;
	}

	WjHzAhT getId() {
		return id;
	}

	void setId(final WjHzAhT id) {
		this.id = id;
	}
}
