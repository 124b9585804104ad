/*
 * Provides optional Dropwizard timers for the DMP session and extension steps. The timers are
 * created only inside a DMP component and stay null elsewhere.
 */
package com.quarilix.server.deploy.dmp;

import com.codahale.metrics.Timer;
import com.fico.dmp.context.DMPContext;

public class NdDMPMetricsUtil {
	/**
	 * Outside DMP this returns null without touching the timer, so callers can pair time and close
	 * without checking themselves.
	 */
	public static Timer.Context time (Timer timer) {
		if (NdDMPUtil.isInDmpComponent()) {
			return timer.time();
		} else {
			return null;
		}
	}
	
	/**
	 * Ignores null, which matches the null returned by time outside DMP.
	 */
	public static void close (Timer.Context timerContext) {
		if (timerContext != null) {
			timerContext.close();
		}
	}
	
	public static Timer METRICS_GET_RMA_SESSION = null;
	public static Timer METRICS_GET_RMA_SESSION_CREATE = null;
	public static Timer METRICS_GET_RMA_SESSION_REFRESH_REPO = null;
	public static Timer METRICS_GET_RMA_SESSION_UPDATE_REPO = null;
	public static Timer METRICS_GET_RMA_SESSION_UPDATE_PROJECT = null;
	public static Timer METRICS_BKM_APPLY_EXTENSIONS = null;
	

	static {
		// Checked once at class initialisation, so each of these fields stays null for the life of
		// the class outside DMP.
		if (NdDMPUtil.isInDmpComponent()) {
			METRICS_GET_RMA_SESSION = DMPContext.getContext().getMetricRegistry().timer("blaze.getRmaSession");
			METRICS_GET_RMA_SESSION_CREATE = DMPContext.getContext().getMetricRegistry().timer("blaze.getRmaSession.createSession");
			METRICS_GET_RMA_SESSION_REFRESH_REPO = DMPContext.getContext().getMetricRegistry().timer("blaze.getRmaSession.refreshRepo");
			METRICS_GET_RMA_SESSION_UPDATE_REPO = DMPContext.getContext().getMetricRegistry().timer("blaze.getRmaSession.version.updateRepo");
			METRICS_GET_RMA_SESSION_UPDATE_PROJECT = DMPContext.getContext().getMetricRegistry().timer("blaze.getRmaSession.version.updateProject");
			METRICS_BKM_APPLY_EXTENSIONS = DMPContext.getContext().getMetricRegistry().timer("blaze.bkm.extensions.apply");
		}
	}
	
	private NdDMPMetricsUtil () { }
}
