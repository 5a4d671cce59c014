// Stand-in for the IBM wmqtt client's MqttPersistence: where unsent messages would be kept. The
// stand-in client keeps them in memory whatever is passed (the app passes null).
package com.ibm.mqtt;

public interface MqttPersistence {
}
