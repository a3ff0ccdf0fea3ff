package com.lenovo.service.cchelper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zalnolio.cchelper.lenovo.udp.UdpClient;

import java.lang.reflect.Field;
import java.net.DatagramSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Slip S1: a UDP socket error after connect is reported (it is what moves the voice to another path). */
@RunWith(RobolectricTestRunner.class)
public class UdpTest {

	@Test
	public void udpSocketErrorIsReported() throws Exception {
		final int[] errors = new int[1];
		UdpClient client = new UdpClient();
		client.setListener(new UdpClient.UdpListener() {
			public void onConnected() {
			}

			public void onConnectFailed() {
			}

			public void onSocketException() {
				errors[0]++;
			}

			public void onServerResponded() {
			}

			public void onData(byte[] b) {
			}
		});
		client.connect("127.0.0.12", "device");
		Field socket = UdpClient.class.getDeclaredField("socket");
		socket.setAccessible(true);
		Thread receiving = new Thread(client::receive);
		receiving.start();
		Thread.sleep(200);
		((DatagramSocket) socket.get(client)).close();
		receiving.join(5000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, errors[0]);
		client.release();
	}
}
