// Stand-in for the IBM wmqtt client's MqttClient: every call is handed on to the served Eclipse
// Paho client (org.eclipse.paho.client.mqttv3), with the wmqtt "tcp://host@port" address turned
// into Paho's "tcp://host:port". Messages are kept in memory.
package com.ibm.mqtt;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MqttClient implements IMqttClient {

	private final String serverUri;
	private org.eclipse.paho.client.mqttv3.MqttClient client;
	private MqttSimpleCallback callback;

	private MqttClient(String serverUri) {
		this.serverUri = serverUri;
	}

	public static IMqttClient createMqttClient(String connSpec, MqttPersistence persistence) throws MqttException {
		if (connSpec == null || !connSpec.contains("@")) {
			throw new MqttException("bad connection spec: " + connSpec);
		}
		int at = connSpec.lastIndexOf('@');
		return new MqttClient(connSpec.substring(0, at) + ":" + connSpec.substring(at + 1));
	}

	@Override
	public void connect(String clientId, boolean cleanStart, short keepAlive) throws MqttException {
		try {
			client = new org.eclipse.paho.client.mqttv3.MqttClient(serverUri, clientId, new MemoryPersistence());
			client.setCallback(new MqttCallback() {
				@Override
				public void connectionLost(Throwable cause) {
					if (callback != null) {
						try {
							callback.connectionLost();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void messageArrived(String topic, MqttMessage message) throws Exception {
					if (callback != null) {
						callback.publishArrived(topic, message.getPayload(), message.getQos(), message.isRetained());
					}
				}

				@Override
				public void deliveryComplete(IMqttDeliveryToken token) {
				}
			});
			MqttConnectOptions options = new MqttConnectOptions();
			options.setCleanSession(cleanStart);
			options.setKeepAliveInterval(keepAlive);
			client.connect(options);
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw new MqttException(e);
		}
	}

	@Override
	public void registerSimpleHandler(MqttSimpleCallback callback) {
		this.callback = callback;
	}

	@Override
	public int subscribe(String[] topics, int[] qos) throws MqttException {
		if (client == null) {
			throw new MqttException("not connected");
		}
		try {
			return client.subscribeWithResponse(topics, qos).getMessageId();
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw new MqttException(e);
		}
	}

	@Override
	public boolean isConnected() {
		return client != null && client.isConnected();
	}

	@Override
	public void disconnect() throws MqttPersistenceException {
		if (client == null) {
			return;
		}
		try {
			if (client.isConnected()) {
				client.disconnect();
			}
			client.close();
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw new MqttPersistenceException(e);
		}
	}
}
