// Stand-in for the IBM wmqtt client's MqttSimpleCallback: hears of lost connections and arriving
// messages.
package com.ibm.mqtt;

public interface MqttSimpleCallback {

	void connectionLost() throws Exception;

	void publishArrived(String topicName, byte[] payload, int qos, boolean retained) throws Exception;
}
