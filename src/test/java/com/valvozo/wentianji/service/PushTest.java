/*
 * Tests push delivery end to end against a Moquette MQTT broker on a free loopback port and a
 * StubServer that is handed that broker's host and port, with TianjiURLCreator.SERVER_URL pointed
 * at the stub. A test logs in as a tourist, lets the home screen run its version check, then
 * builds GetPushService from the intent the app started. The broker's intercept handler records
 * each subscription in subscribed, and a Paho client publishes to the user's topic. The test then
 * checks the notification, the "mqtt" EventBus events gathered in events, and where a tap on the
 * notification leads. tearDown restores the network state, unregisters, stops both servers and
 * switches back to the shared server.
 */
package com.valvozo.wentianji.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;
import com.valvozo.wentianji.MainActivity;
import com.valvozo.wentianji.NewsDetailActivity;
import com.valvozo.wentianji.StartActivity;
import com.valvozo.wentianji.TestApp;
import com.valvozo.wentianji.bean.News;
import com.valvozo.wentianji.http.TianjiURLCreator;
import com.valvozo.wentianji.network.NetworkState;
import com.valvozo.wentianji.receiver.MqttReceiver;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import io.moquette.broker.Server;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptSubscribeMessage;
import server.StubServer;

/**
 * Push: the home screen starts GetPushService, whose MQTTConnector (the com.ibm.mqtt stand-in over
 * Paho) connects to a Moquette broker on loopback, at the address stubs/server's version info gives.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private Application app;
	private Server broker;
	private Properties config;
	private StubServer server;
	/** "clientId:topic" of each subscription the broker has taken. */
	private final List<String> subscribed = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Texts delivered on the "mqtt" tag of the default EventBus; they are added from the bus's
	 * async thread, hence the synchronized list.
	 */
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Port 0 makes the OS pick a free port; the socket is closed so that the broker can bind
		// that same number.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		config = new Properties();
		config.setProperty("host", "127.0.0.1");
		config.setProperty("port", String.valueOf(port));
		// No websocket listener, no persistence so each broker starts with no stored sessions, and
		// Netty on its NIO transport instead of epoll.
		config.setProperty("websocket_port", "disabled");
		config.setProperty("allow_anonymous", "true");
		config.setProperty("persistence_enabled", "false");
		config.setProperty("telemetry_enabled", "false");
		config.setProperty("netty.epoll", "false");
		startBroker();
		// The stub HTTP server takes its own free port and is told the broker's host and port.
		server = new StubServer(0, "127.0.0.1", port);
		server.start();
		TianjiURLCreator.SERVER_URL = server.getUrl();
	}

	/**
	 * Builds a new Server on each call, so connectsOnceTheBrokerIsBack can start a broker again on
	 * the same config after stopServer.
	 */
	private void startBroker() throws Exception {
		broker = new Server();
		broker.startServer(config);
		broker.addInterceptHandler(new AbstractInterceptHandler() {
			public String getID() {
				return "PushTest";
			}

			public void onSubscribe(InterceptSubscribeMessage msg) {
				subscribed.add(msg.getClientID() + ":" + msg.getTopicFilter());
			}

			public void onSessionLoopError(Throwable error) {
			}
		});
	}

	@After
	public void tearDown() {
		// A test may have switched the network off; it is set back to online so that later tests
		// start connected.
		NetworkState.getInstance(app).stateChanged(true);
		// Runs even for tests that never registered this object.
		EventBus.getDefault().unregister(this);
		server.stop();
		broker.stopServer();
		// Back to the shared stubs/server for the tests that follow.
		TestApp.server();
	}

	/**
	 * ASYNC delivery runs on a bus thread, not the test thread, so the test reads events only
	 * after the notification has been waited for.
	 */
	@Subscriber(tag = "mqtt", mode = ThreadMode.ASYNC)
	private void onMqtt(String msg) {
		events.add(msg);
	}

	@Test
	public void publishedMessageBecomesNotificationWhoseTapBringsBackTheApp() throws Exception {
		// The uid is used by the push client both as its MQTT client id and as its personal topic.
		final String uid = login();
		// Registered before the home screen starts, so no push event is missed.
		EventBus.getDefault().register(this);
		Robolectric.buildActivity(MainActivity.class).create().start().resume();
		Intent start = null;
		// Polls up to 200 times with 50 ms sleeps, about 10 s; other started services are taken
		// off the queue and skipped.
		for (int i = 0; i < 200 && start == null; i++) {
			Intent started = shadowOf(app).getNextStartedService();
			if (started == null) {
				Thread.sleep(50);
			} else if (started.getComponent().getClassName().equals(GetPushService.class.getName())) {
				start = started;
			}
		}
		assertNotNull("the home screen starts GetPushService", start);
		// Robolectric only records started services, so the captured intent is used to build and
		// start it here.
		Robolectric.buildService(GetPushService.class, start).create().startCommand(0, 1);
		// Both the broadcast topic "all" and the user's own topic must be subscribed under the uid
		// client id.
		assertTrue(TestApp.waitFor(() -> subscribed.contains(uid + ":all") && subscribed.contains(uid + ":" + uid), 10000));

		publish(uid, "您关注的关键词有新消息");
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(TestApp.waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1, 10000));
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("您关注的关键词有新消息", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Exactly one event, equal to the published text, shows that the service posted each
		// message to the bus once.
		assertEquals(Collections.singletonList("您关注的关键词有新消息"), events);

		// A tap while the app has a task brings MainActivity forward.
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// A fake running task, StartActivity at its base and MainActivity on top, makes the app
		// appear to be running.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = new ComponentName(app, StartActivity.class);
		task.topActivity = new ComponentName(app, MainActivity.class);
		shadowOf(am).setTasks(Collections.singletonList(task));
		n.contentIntent.send();
		TestApp.run(100);
		Intent shown = TestApp.nextStarted();
		assertEquals(MainActivity.class.getName(), shown.getComponent().getClassName());
		// The flags must be exactly CLEAR_TOP and NEW_TASK, with no others.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, shown.getFlags());
	}

	@Test
	public void tapWithTheAppNotRunningStartsIt() {
		// No task list is set here, so the receiver sees no running app and starts StartActivity
		// instead.
		app.sendBroadcast(new Intent(MqttReceiver.ACTION_PUSH_GOT));
		TestApp.run(100);
		assertEquals(StartActivity.class.getName(), TestApp.nextStarted().getComponent().getClassName());
	}

	@Test
	public void connectsOnlyWithTokenAndNetwork() throws Exception {
		// The version check stores the broker's address.
		Robolectric.buildActivity(MainActivity.class).create();
		// The result of waitFor is not asserted; this only gives the version check time to store
		// the broker's address.
		TestApp.waitFor(() -> shadowOf(app).getNextStartedService() != null, 10000);
		// Built without an intent, so each startCommand below re-runs the start logic with a new
		// start id.
		ServiceController<GetPushService> service = Robolectric.buildService(GetPushService.class).create();

		service.startCommand(0, 1);
		// A connection that never happens cannot be awaited, so a fixed 1 s wait is followed by a
		// check on the broker.
		Thread.sleep(1000);
		assertTrue("no token: no connection", broker.listConnectedClients().isEmpty());

		final String uid = login();
		NetworkState.getInstance(app).stateChanged(false);
		service.startCommand(0, 2);
		Thread.sleep(1000);
		assertTrue("offline: no connection", broker.listConnectedClients().isEmpty());

		NetworkState.getInstance(app).stateChanged(true);
		service.startCommand(0, 3);
		// Only the user's own topic is awaited, which is enough to show that a connection was
		// made.
		assertTrue(TestApp.waitFor(() -> subscribed.contains(uid + ":" + uid), 10000));
	}

	@Test
	public void connectsOnceTheBrokerIsBack() throws Exception {
		final String uid = login();
		Robolectric.buildActivity(MainActivity.class).create();
		TestApp.waitFor(() -> shadowOf(app).getNextStartedService() != null, 10000);
		// The broker is down when the service first tries, so that attempt fails; the 30 s wait
		// covers the service's retry after startBroker.
		broker.stopServer();
		Robolectric.buildService(GetPushService.class).create().startCommand(0, 1);
		Thread.sleep(1000);
		startBroker();
		assertTrue(TestApp.waitFor(() -> subscribed.contains(uid + ":" + uid), 30000));
	}

	@Test
	public void tappedUmengPushOpensItsArticle() {
		UMessage msg = new UMessage();
		msg.extra.put("nid", "n01");
		// The click handler's custom action is called directly, with no real Umeng push involved.
		PushAgent.getInstance(app).getNotificationClickHandler().dealWithCustomAction(app, msg);
		assertTrue(TestApp.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 10000));
		Intent intent = TestApp.nextStarted();
		assertEquals(NewsDetailActivity.class.getName(), intent.getComponent().getClassName());
		// The article screen receives "from" = 1, and the News carrying the id from the push's
		// "nid" extra.
		assertEquals(1, intent.getIntExtra("from", -1));
		News news = intent.getParcelableExtra("news");
		assertEquals("n01", news.getId());
		assertEquals("海天科技发布新一代芯片", news.getTitle());
	}

	private void publish(String topic, String text) throws Exception {
		// Client id "server", QoS 0 and not retained, so only clients already subscribed receive
		// it.
		MqttClient publisher = new MqttClient("tcp://127.0.0.1:" + broker.getPort(), "server", new MemoryPersistence());
		publisher.connect();
		publisher.publish(topic, text.getBytes("UTF-8"), 0, false);
		publisher.disconnect();
		publisher.close();
	}

	private String login() {
		// The tourist login must succeed; the uid is then read back from the stored access token.
		assertNotNull(TestApp.touristLogin());
		return AccessTokenKeeper.getAccessToken(app).getUid();
	}
}
