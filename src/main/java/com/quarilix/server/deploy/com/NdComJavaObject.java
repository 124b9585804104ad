/*
 * Base COM wrapper around one Java object. connect stores the wrapped object and the wrapper
 * factory, and the other methods answer from that object, with castTo asking the factory for a
 * wrapper of another class.
 */
package com.quarilix.server.deploy.com;

import com.ms.com._Guid;

public class NdComJavaObject implements NdComWrapper {
	public static final _Guid clsid =
		new _Guid("{3D0E0E76-87D3-4aa5-8C3F-256CE939B3B9}");

	private Object javaImplementation;
	private ComWrapperFactory comWrapperFactory;
	
	protected ComWrapperFactory getComWrapperFactory() {
		return comWrapperFactory;
	}
	
	@Override
	public void connect(Object wrapped, ComWrapperFactory wrapperFactory) {
		this.javaImplementation = wrapped;
		this.comWrapperFactory = wrapperFactory;
	}
	
	@Override
	public NdComWrapper getComWrapper() {
		return this;
	}
	
	@Override
	public Object getJavaImplementation() {
		return javaImplementation;
	}
	
	@Override
	public boolean isInstanceOf(String className) throws ClassNotFoundException {
		// Class.forName loads the class by name, so an unknown name throws ClassNotFoundException,
		// and a null wrapped object gives false.
		return Class.forName(className).isInstance(javaImplementation);
	}
	
	@Override
	public NdComWrapper castTo(String className) throws ClassNotFoundException, ClassCastException {
		Class theClass = Class.forName(className);
		return comWrapperFactory.wrapAs(javaImplementation, theClass);
	}
	
	@Override
	public String getClassName() {
		// Calling this before connect throws NullPointerException, as toString does.
		return javaImplementation.getClass().getName();
	}
	
	@Override
	public String toString() {
		return javaImplementation.toString();
	}
}
