/*
 * Wraps the MBean server connection of a JMX connector so that each attribute read and operation
 * call runs on a pooled daemon thread, and is waited for no longer than the operation timeout.
 * Each public call packs its connection request into a Callable and hands it to call(). call()
 * turns a timeout or an IOException from the connection into ConnectionDownException. The public
 * method then rethrows the JMX exceptions it declares and passes anything else through
 * unexpected(). The executor and connector are shared by all calls, and logout shuts both down.
 */
package com.lorsaza.management.framework.rpc;

import com.lorsaza.management.framework.client.ConnectionDownException;
import com.lorsaza.management.framework.client.SessionObject;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.management.remote.JMXConnector;

import org.apache.log4j.Logger;

/**
 * A session over the server's JMX remote connector. Each call must be answered within the
 * operation timeout; a call that takes longer fails with ConnectionDownException (the server may
 * still complete it).
 */
public class RpcSessionObjectImpl implements SessionObject
{
	/** Operation timeout of a new session, in milliseconds. */
	public static final long DEFAULT_OPERATION_TIMEOUT = 60000L;

	public RpcSessionObjectImpl(JMXConnector connector) throws IOException
	{
		this.connector = connector;
		// The connection is fetched once here and used by every later call; an IOException from
		// the connector leaves the constructor.
		this.connection = connector.getMBeanServerConnection();
	}

	public long getOperationTimeout()
	{
		return operationTimeout;
	}

	public void setOperationTimeout(long timeoutMs)
	{
		// There is no range check: the value goes straight to Future.get, where zero or a negative
		// value times out at once unless the answer is already there.
		operationTimeout = timeoutMs;
	}

	public Object getAttribute(final ObjectName name, final String attribute)
		throws AttributeNotFoundException, InstanceNotFoundException, MBeanException, ReflectionException
	{
		try
		{
			return call(new Callable<Object>()
			{
				public Object call() throws Exception
				{
					return connection.getAttribute(name, attribute);
				}
			});
		}
		catch (AttributeNotFoundException | InstanceNotFoundException | MBeanException | ReflectionException e)
		{
			// The declared JMX exceptions pass through unchanged; only the broader catch below
			// converts exceptions.
			throw e;
		}
		catch (Exception e)
		{
			// Anything else, such as ConnectionDownException from call(), leaves as a
			// RuntimeException built by unexpected().
			throw unexpected(e);
		}
	}

	public AttributeList getAttributes(final ObjectName name, final String[] attributes)
		throws InstanceNotFoundException, ReflectionException
	{
		try
		{
			// call() returns Object, so the connection's AttributeList is cast back here.
			return (AttributeList) call(new Callable<Object>()
			{
				public Object call() throws Exception
				{
					return connection.getAttributes(name, attributes);
				}
			});
		}
		catch (InstanceNotFoundException | ReflectionException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw unexpected(e);
		}
	}

	public Object invoke(final ObjectName name, final String operation, final Object[] params, final String[] signature)
		throws InstanceNotFoundException, MBeanException, ReflectionException
	{
		try
		{
			return call(new Callable<Object>()
			{
				public Object call() throws Exception
				{
					return connection.invoke(name, operation, params, signature);
				}
			});
		}
		catch (InstanceNotFoundException | MBeanException | ReflectionException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw unexpected(e);
		}
	}

	public void logout()
	{
		// Interrupts the calls still running and makes the executor reject new ones before the
		// connector is closed; a later call's rejection surfaces through unexpected().
		executor.shutdownNow();
		try
		{
			connector.close();
		}
		catch (IOException e)
		{
			// A failed close is only logged, so logout never throws.
			logcat.debug("closing the session", e);
		}
	}

	/**
	 * Runs the call on a thread of the session and waits for it at most the operation timeout; calls of
	 * other threads (a progress indicator) run beside it.
	 */
	private Object call(Callable<Object> call) throws Exception
	{
		Future<Object> answer = executor.submit(call);
		try
		{
			return answer.get(operationTimeout, TimeUnit.MILLISECONDS);
		}
		catch (TimeoutException e)
		{
			// cancel(true) interrupts the worker thread, but the request may already have reached
			// the server and can still complete there.
			answer.cancel(true);
			throw new ConnectionDownException("no answer from the management server within " + operationTimeout + " ms", e);
		}
		catch (ExecutionException e)
		{
			Throwable cause = e.getCause();
			// An IOException in the worker means the connection itself failed, so it is reported
			// the same way as a timeout.
			if (cause instanceof IOException)
				throw new ConnectionDownException("connection to the management server lost: " + cause.getMessage(), cause);
			if (cause instanceof Error)
				throw (Error) cause;
			// Other exceptions, including the checked JMX ones, are rethrown unwrapped so that the
			// public method's catch clauses see their real type.
			throw (Exception) cause;
		}
	}

	private static RuntimeException unexpected(Exception e)
	{
		// For example, an IllegalArgumentException is returned as is, while a checked IOException
		// is wrapped in an IllegalStateException with the same message.
		return e instanceof RuntimeException ? (RuntimeException) e : new IllegalStateException(e.getMessage(), e);
	}

	private final JMXConnector connector;
	private final MBeanServerConnection connection;
	private long operationTimeout = DEFAULT_OPERATION_TIMEOUT;
	/**
	 * The cached pool makes a thread per concurrent call and reuses idle ones; the threads are
	 * daemons so they never keep the JVM alive.
	 */
	private final ExecutorService executor = Executors.newCachedThreadPool(r ->
	{
		Thread t = new Thread(r, "RpcSessionCall");
		t.setDaemon(true);
		return t;
	});

	private static Logger logcat = Logger.getLogger(RpcSessionObjectImpl.class);
}
