package com.jalvedex.base;

import com.jalvedex.game.GameHttpRequestManager;
import com.jalvedex.utils.LogUtils;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The POTP link: connects to PapayaConfig.POTP_HOST and POTP_PORT and writes each queued packet
 * as one JSON array a line until needquit is set. Packets sent before the connection opens wait
 * in the queue.
 */
public class PapayaThread extends Thread {
  private static final int CONNECT_TIMEOUT = 10000;

  public volatile boolean needquit = false;
  public Socket con;

  private final LinkedBlockingQueue<List> packets = new LinkedBlockingQueue<List>();
  private final List<PotpConnectionDelegate> delegates = new CopyOnWriteArrayList<PotpConnectionDelegate>();

  public PapayaThread() {
    super("PapayaThread");
    setDaemon(true);
  }

  public void addConnectionDelegate(PotpConnectionDelegate delegate) {
    delegates.add(delegate);
  }

  /**
   * Queues the packet [cmd, args...].
   */
  public void send(int cmd, Object... args) {
    List<Object> packet = new ArrayList<Object>(args.length + 1);
    packet.add(cmd);
    packet.addAll(Arrays.asList(args));
    send(packet);
  }

  public void send(List data) {
    packets.offer(data);
  }

  @Override
  public void run() {
    try {
      Socket socket = new Socket();
      socket.connect(new InetSocketAddress(PapayaConfig.POTP_HOST, PapayaConfig.POTP_PORT), CONNECT_TIMEOUT);
      con = socket;
      LogUtils.i("POTP connected to %s:%d", PapayaConfig.POTP_HOST, PapayaConfig.POTP_PORT);
      for (PotpConnectionDelegate d : delegates)
        d.onConnectionEstablished();
      OutputStream out = socket.getOutputStream();
      while (!needquit) {
        List packet = packets.poll(200, TimeUnit.MILLISECONDS);
        if (packet != null) {
          out.write((GameHttpRequestManager.jsonDumps(packet) + "\n").getBytes("UTF-8"));
          out.flush();
        }
      }
    } catch (Exception e) {
      // Closing the connection on quit ends a blocked write; that is no lost connection.
      if (!needquit) {
        LogUtils.w("POTP connection lost: " + e);
        for (PotpConnectionDelegate d : delegates)
          d.onConnectionLost();
      }
    }
  }
}
