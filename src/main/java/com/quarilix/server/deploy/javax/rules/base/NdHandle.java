/*
 * A javax.rules handle that holds one unique ID, taken from an engine object or given directly;
 * only this package can read or replace it.
 */
package com.quarilix.server.deploy.javax.rules.base;

import com.quarilix.engines.rules.NdObject;
import com.quarilix.util.NdGUID;

import javax.rules.Handle;

public class NdHandle implements Handle {
	private NdGUID id;

	NdHandle(final NdObject object) {
		setId(object.getUniqueID());
	}

	NdHandle(final NdGUID id) {
		this.id = id;
	}

	NdGUID getId() {
		return id;
	}

	void setId(final NdGUID id) {
		this.id = id;
	}
}
