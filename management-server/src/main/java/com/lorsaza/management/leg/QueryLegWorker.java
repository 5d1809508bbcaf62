/*
 * Performs one query-then-login job for a single operation. run asks the engine's query performer
 * for the subscriber, falls back to the operation's originally queried data if that query returns
 * null, optionally converts the result with the engine's customizer, then logs the subscriber in
 * through the operation. setup must run before run, because run dereferences the engine, operation
 * and counters, which all start null. User-log messages are written according to the engine's
 * logAll and logFailed flags.
 */
package com.lorsaza.management.leg;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.framework.agent.SyncStatsVar;
import com.lorsaza.management.smm.ExternalPull.ExternalOperation;
import com.lorsaza.management.smm.SubscriberLoginData;

import org.apache.log4j.Logger;

/**
 * Calling ad hoc queries and starting logins
 */
public class QueryLegWorker implements Runnable {
	protected static Logger logcat = Logger.getLogger(QueryLegWorker.class);
	protected QueryLegEngine engine = null;
	protected ExternalOperation operation = null;
	protected String loggingPrefix = "";
	protected SyncStatsVar failedQueries = null;
	protected SyncStatsVar failedCustomization = null;
	protected SyncStatsVar successfulLogins = null;
	protected SyncStatsVar failedLogins = null;
	/**
	 * Prefix for the UserLogMessages keys, for example "QueryLegWorker.queryFailed".
	 */
	protected String USER_LOG_NAME = "QueryLegWorker";

	/**
	 * The counters are handed in rather than created here, so several workers may add to the same
	 * shared totals.
	 */
	public void setup(QueryLegEngine engine, ExternalOperation operation,
			String loggingPrefix, SyncStatsVar failedQueries,
			SyncStatsVar failedCustomization, SyncStatsVar successfulLogins,
			SyncStatsVar failedLogins) {
		this.engine = engine;
		this.operation = operation;
		this.loggingPrefix = loggingPrefix;
		this.failedQueries = failedQueries;
		this.failedCustomization = failedCustomization;
		this.successfulLogins = successfulLogins;
		this.failedLogins = failedLogins;
	}

	public void run() {
		//initial logging (if requested)
		if (engine.isLogAll()) {
			String msg = UserLogMessages.get(USER_LOG_NAME + ".query",
					new String[] { loggingPrefix,
							operation.getQueriedSubData().toString() });
			UserLog.info(UserLogMessages.getCategory(), msg);
		}

		// Without a query performer the job ends here, counted as a failed query, with no login
		// attempt.
		if (engine.getQueryPerformer() == null) {
			// no query performer: counted as a failed query
			failedQueries.increaseCount();
			return;
		}

		SubscriberLoginData queriedData = engine.getQueryPerformer().querySubscriber(null, operation.getQueriedSubData(), loggingPrefix);

		// A null result does not stop the job: the failure is counted, and the login goes ahead
		// with the data the operation was created with.
		if (queriedData == null) {
			//failed query, fall back to the originally queried data
			if (engine.isLogAll() || engine.isLogFailed()) {
				String msg = UserLogMessages.get(USER_LOG_NAME
						+ ".queryFailed", new String[] {
						loggingPrefix,
						operation.getQueriedSubData().toString() });
				UserLog.error(UserLogMessages.getCategory(), msg);
			}
			failedQueries.increaseCount();
			queriedData = operation.getQueriedSubData(); 
		} else {
			//successful query
			if (engine.isLogAll()) {
				String msg = UserLogMessages.get(USER_LOG_NAME
						+ ".querySuccess", new String[] { loggingPrefix,
						queriedData.toString() });
				UserLog.info(UserLogMessages.getCategory(), msg);
			}
		}

		// Customize login data (if requested)
		SubscriberLoginData subToLogin = null;
		if (engine.getCustomizer() != null) {
			subToLogin = engine.getCustomizer().convert(null, queriedData,
					loggingPrefix);

			// A null conversion ends the job before login, so neither login counter changes.
			if (subToLogin == null) {
				//failed customization
				if (engine.isLogAll() || engine.isLogFailed()) {
					String msg = UserLogMessages.get(USER_LOG_NAME
							+ ".convertFail", new String[] { loggingPrefix,
							queriedData.toString() });
					UserLog.error(UserLogMessages.getCategory(), msg);
				}
				failedCustomization.increaseCount();
				return;
			}
		} else {
			// With no customizer, the queried or fallback data is logged in unchanged.
			subToLogin = queriedData;
		}

		//perform login
		try {
			// successfulLogins is increased only after login returns; any exception is caught
			// below, so run does not pass a login failure on to its caller.
			operation.login(subToLogin);
			successfulLogins.increaseCount();
			if (engine.isLogAll()) {
				String msg = UserLogMessages.get(USER_LOG_NAME + ".login",
						new String[] { loggingPrefix, subToLogin.toString() });
				UserLog.info(UserLogMessages.getCategory(), msg);
			}
		} catch (Exception e) {
			failedLogins.increaseCount();
			// Failure messages need either logFailed or logAll, while success messages need
			// logAll.
			if (engine.isLogFailed() || engine.isLogAll()) {
				String msg = UserLogMessages.get(USER_LOG_NAME + ".loginFailed",
						new String[] { loggingPrefix, subToLogin.toString(), Exceptions.getRootMessage(e) }); 
				UserLog.warn(UserLogMessages.getCategory(), msg);
			}
		}

	}

}
