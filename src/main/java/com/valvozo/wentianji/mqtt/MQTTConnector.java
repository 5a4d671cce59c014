package com.valvozo.wentianji.mqtt;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ibm.mqtt.IMqttClient;
import com.ibm.mqtt.MqttClient;
import com.ibm.mqtt.MqttException;
import com.ibm.mqtt.MqttPersistence;
import com.ibm.mqtt.MqttPersistenceException;
import com.ibm.mqtt.MqttSimpleCallback;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.sharedpreferences.VersionUpdateInfoKeeper;

import org.simple.eventbus.EventBus;

/**
 * Keeps one MQTT connection: connects on construction, connects again when it is lost, and turns
 * each message into an "mqtt" event plus a notification.
 */
public class MQTTConnector implements MqttSimpleCallback {

	public static final String TAG = "MQTTConnector";
	private Context context;
	
	/** client properties **/
	/** defaults persistence **/
	private static MqttPersistence MQTT_PERSISTENCE = null;
	/** cleans start **/
	private static boolean MQTT_CLEAN_START = true;
	/** keep alive time **/
	private static short MQTT_KEEP_ALIVE = 60 * 10; 
	private static int[] MQTT_QUALITIES_OF_SERVICE = {0,0};
	/** wait before a failed connect is tried again **/
	private static long MQTT_RETRY_DELAY = 30 * 1000;
	
	private String mqttConnSpec;
	
	/** Client Subscribe Topic **/
	private String[] initTopic;
	private String clientId;
	
	IMqttClient mqttClient = null;
	
	public MQTTConnector(Context context, String clientId, String[] initTopic) throws MqttException {
		this.context = context;
		this.clientId = clientId;
		this.initTopic = initTopic;
		
		String mqttConnSpecInit = VersionUpdateInfoKeeper.getVersionResult(context).getAndroid_mqtt_addr();
		if (mqttConnSpecInit != null) {
			String[] details = mqttConnSpecInit.split(":");
			if (details.length == 3) {
				mqttConnSpec = details[0] + ":" + details[1] + "@" + details[2];
			}
		}
		
		connect();
	}
	
	/**
	 * Connect to the MQTT Broker
	 * @throws MqttException
	 */
	private void connect() throws MqttException {
		Log.d(TAG, "MQTT Address: " + mqttConnSpec);
		mqttClient = MqttClient.createMqttClient(mqttConnSpec, MQTT_PERSISTENCE);
		// Android rejects network I/O on the main thread, so connecting runs here. Subscribing
		// needs a live connection, so it comes after connect. A connect that fails is tried again
		// with a fresh client after MQTT_RETRY_DELAY.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					mqttClient.connect(clientId, MQTT_CLEAN_START, MQTT_KEEP_ALIVE);
					Log.d(TAG, "MQTT connected clientId = " + clientId);
					Log.d(TAG, "MQTT connected initTopic = " + initTopic.toString());
					mqttClient.registerSimpleHandler(MQTTConnector.this);
					subscribeToTopic(initTopic);
				} catch (Exception e) {
					e.printStackTrace();
					if (!isConnected()) {
						new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

							@Override
							public void run() {
								reConnect();
							}
						}, MQTT_RETRY_DELAY);
					}
				}
			}
		}).start();
	}
	
	@Override
	public void connectionLost() throws Exception {
		// Builds a fresh client that replaces the lost one.
		connect();
	}

	@Override
	public void publishArrived(String topicName, byte[] payload, int qos, boolean retained) throws Exception {
		// Decoded with the platform default charset.
		String msg = new String(payload);
		EventBus.getDefault().post(msg, "mqtt");
		Log.e(TAG, msg);
		
		String appName = context.getResources().getString(R.string.app_name);
		NotificationCreator.getInstance().show(context, appName, msg);
	}
	
	/**
	 * Subscribe to a Topic on the MQTT Broker
	 * 
	 * @param topic
	 * @throws MqttException
	 */
	private void subscribeToTopic(String[] topic) throws MqttException {
		try {
			// When not connected, the subscription is skipped with only a log line.
			if ((mqttClient != null) && (mqttClient.isConnected())) {
				mqttClient.subscribe(topic, MQTT_QUALITIES_OF_SERVICE);
			} else {
				Log.e(TAG, "client is empty!");
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Disconnect from the MQTT Broker
	 */
	public void disconnect() {
		Thread t = new Thread() {
			@Override
			public void run() {
				try {
					mqttClient.disconnect();
				} catch (MqttPersistenceException e) {}
			}
		};
		
		t.start();
	}
	
	/**
	 * check connection state
	 * @return
	 */
	public boolean isConnected() {
		return mqttClient == null ? false : mqttClient.isConnected();
	}
	
	/**
	 * reConnect
	 */
	public void reConnect() {
		try {
			connect();
		} catch (MqttException e) {
			e.printStackTrace();
		}
	}
}
