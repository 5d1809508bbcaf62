package com.lorsaza.management.radiusproxy.theorem.radserver;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.Date;

// ----------------------------------------------------------------------
// RADIUSReceiver
// ----------------------------------------------------------------------
// This class receives RADIUS Requests from NAS.
// ----------------------------------------------------------------------

/**
* This class receives RADIUS Requests from a NAS.
*/
class RADIUSReceiver implements Runnable {
  // reference to the G object
  G context;
  private int port; //port to listen
  private boolean singleThread = false; //run as single thread

  /**
  * Instantiates this receiver to receive requests.
  * 
  * @param context reference to the G object
  * @param port local port at which to accept calls
  * @param singleThread run as single thread
  */
  RADIUSReceiver(G context, int port, boolean singleThread) {
    this.singleThread = singleThread;
    this.context = context;
    this.port = port;
    String msg = "RADIUS Receiver Started: listening on port "+port+"\n\n";
    // Once the radiusn date has passed, the whole JVM exits with status 0, not only this receiver,
    // and the start message is never logged.
    if(context.radiusn != null) // expiry check
      if(new Date().after(context.radiusn)) {
        System.exit(0);
      }
    if(context.dbgLog.enabled) {
      context.dbgLog.write(msg);
    }
    // Only bit 1 of svrLog.state is tested for this message.
    if((context.svrLog.state & 1) == 1) {
      context.svrLog.write(msg);
    }
  }

  /**
  * The receiver body: receives requests and hands each one to a session
  * thread. A stop requested through stop() takes effect once the next
  * packet has been received, at which point the socket is closed.
  */
  public void run() {
    DatagramSocket listenSocket = null; //listening socket
    int sessionCount = 0;
    ThreadGroup grp = new ThreadGroup("RADIUS Sessions");
    byte in[];

    try {
      // multihomedAll binds the port on every local address. Otherwise only
      // context.info.targetAddr is bound.
      if(context.multihomedAll) {
      	listenSocket = new DatagramSocket(port);
        context.svrLog.write("Listening on port "+port);
      }
      else {
      	listenSocket = new DatagramSocket(port, context.info.targetAddr);
        context.svrLog.write("Listening on IP "+context.info.targetAddr+" port "+port);
      }
    } catch(IOException e) { //failed to open server socket
      String msg = "Failed to create RADIUS access server socket: "+e;
      context.svrLog.write(msg);
      if(context.dbgLog.enabled) {
        context.dbgLog.write(msg);
      }
      // Without a socket the receiver ends here, and no session is ever started.
      return;
    }

    try { // block without timeout and enlarge the receive buffer
      // With a timeout of 0, receive never times out, so a stop is noticed only after the next
      // datagram arrives.
      listenSocket.setSoTimeout(0); 
      listenSocket.setReceiveBufferSize(65536);
    } catch(SocketException so) {}

    while(true) { // loop to accept clients
      try {
        in = new byte[context.maxPacketSize+1];
        // A fresh buffer is needed for each packet because the packet goes to a session thread
        // that may still read it while the next receive runs. The extra byte makes a datagram
        // longer than maxPacketSize arrive with length maxPacketSize+1, instead of being cut to
        // exactly the limit.
        DatagramPacket dp = new DatagramPacket(in, in.length);

        // update high water
        if (context.sessionMgr.getActiveCount() >
            context.stats.highWaterPackets) {
          // This records the active session count before the coming packet is handed out.
          context.stats.highWaterPackets = context.sessionMgr.getActiveCount();
        }

        listenSocket.receive(dp);

        // wasStopped() clears the flag while reading it. On stopping, the datagram just received
        // is dropped and not counted.
        if (Thread.currentThread().isInterrupted() || wasStopped()) {
          listenSocket.close();
          context.svrLog.write("RADIUS Request receiver quitting. (port numer "+port+")");
          return;
        }

        context.stats.incRecvPackets();
        // create a Client thread to handle it...
        RADIUSSession c = context.sessionMgr.getSessionThread();
        c.setup(listenSocket, dp, port, context);
        c.go();
      } catch(InterruptedIOException e) {
        if(wasStopped()) {
          listenSocket.close();
          context.svrLog.write("RADIUS Request receiver quitting. (port numer "+port+")");
          return;
        }
        String msg = e +": Exception while listening for connections";
        context.svrLog.write(msg);
        if(context.dbgLog.enabled) {
          context.dbgLog.write(msg);
        }
      } catch(IOException e) {
        // This exception could be socket exception which can occur,
        // for example, if the thread was blocked and the other end has
        // gone away.
        String msg = e +": Exception while listening for connections";
        context.svrLog.write(msg);
        if(context.dbgLog.enabled) {
          context.dbgLog.write(msg);
        }
      }
    }
  }

  private int countActiveThreads(ThreadGroup tg ) {
    /*
     * Count the alive threads in the given thread group
     */

    int allThreads = tg.activeCount();
    int aliveThreads = 0;

    Thread[] thc = new Thread [allThreads];
    allThreads = tg.enumerate(thc);

    for (int c= 0; c < allThreads; c++) {
      if (thc[ c ].isAlive() ) {
        aliveThreads++;
      }
    }

    return aliveThreads;
  }

  private boolean stopTheThread = false;

  /**
  * use stop() to terminate this receiver
  */
  public void stop() {
    setStop(true);
  }

  /**
   * Reading the flag resets it to false, so one stop() is consumed by a single check.
   */
  private synchronized boolean wasStopped() {
    boolean stopped = stopTheThread;
    setStop(false);
    return stopped;
  }

  private synchronized void setStop(boolean val) {
    stopTheThread = val;
  }
}
