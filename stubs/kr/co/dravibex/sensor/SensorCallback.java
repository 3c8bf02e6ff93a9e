/*
 * Stand-in for the 3D ad engine's sensor callback, which the vendored AudioLevelSensor and
 * OrientationSensor report to. Ads are not rebuilt.
 */
package kr.co.dravibex.sensor;

public interface SensorCallback {

    void onSensorData(String type, String data);
}
