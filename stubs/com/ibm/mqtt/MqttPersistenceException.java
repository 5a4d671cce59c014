// Stand-in for the IBM wmqtt client's MqttPersistenceException (see MqttException).
package com.ibm.mqtt;

public class MqttPersistenceException extends MqttException {

	public MqttPersistenceException(Throwable cause) {
		super(cause);
	}
}
