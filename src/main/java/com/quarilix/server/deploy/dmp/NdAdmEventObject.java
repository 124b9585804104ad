package com.quarilix.server.deploy.dmp;

/**
 * Marker type for ADM event tasks run by the event logger pool.
 */
public interface NdAdmEventObject extends Runnable {

}
