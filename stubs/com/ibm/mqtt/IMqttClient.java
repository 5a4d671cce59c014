// Stand-in for the IBM wmqtt client's IMqttClient (the calls the app makes); MqttClient hands them
// on to Eclipse Paho.
package com.ibm.mqtt;

public interface IMqttClient {

	void connect(String clientId, boolean cleanStart, short keepAlive) throws MqttException;

	void registerSimpleHandler(MqttSimpleCallback callback);

	int subscribe(String[] topics, int[] qos) throws MqttException;

	boolean isConnected();

	void disconnect() throws MqttPersistenceException;
}
