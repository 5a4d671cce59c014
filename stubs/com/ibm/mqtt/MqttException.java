// Stand-in for the IBM wmqtt client's MqttException; the calls are handed on to Eclipse Paho, whose
// failures come back wrapped in it.
package com.ibm.mqtt;

public class MqttException extends Exception {

	public MqttException(String message) {
		super(message);
	}

	public MqttException(Throwable cause) {
		super(cause);
	}
}
