/*
 * Turns orientation or rotation-vector sensor events into a "first,second,third" string passed to
 * SensorCallback with the type name. The constructor picks the hardware sensor from the type
 * string, and start registers at the fastest rate only when that sensor exists. stop unregisters,
 * and each event builds a fresh SensorValues.
 */
package kr.co.dravibex.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public final class OrientationSensor implements SensorEventListener {

	private SensorManager 	sensorManager;
	private Sensor 			sensor;
	private SensorCallback 	callback;
	private String sensorType = "ORIENTATION";
	private float[] orientationAngles = new float[3];
	private float[] rotationMatrix = new float[16];
	
	public OrientationSensor(Context context, String type, SensorCallback callback) {
		this.callback = callback;
		this.sensorType = type;		
		// Any type other than "ORIENTATION" selects the rotation vector sensor. Only
		// "ROTATION_VECTOR" is converted in onSensorChanged, so other names report 0.0,0.0,0.0.
		int s = Sensor.TYPE_ORIENTATION;
		if (!sensorType.equals("ORIENTATION"))
			s = Sensor.TYPE_ROTATION_VECTOR;
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// sensor stays null when the device lacks it, and start then registers nothing.
		if (sensorManager.getDefaultSensor(s) != null)	
			sensor = sensorManager.getDefaultSensor(s);
	}
	
	public void start() {
		if (sensorManager != null && sensor != null)
	        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_FASTEST);
	}

	public void stop() {
		sensorManager.unregisterListener(this);
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {} 
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		
		SensorValues result = new SensorValues();
		if (this.sensorType.equals("ORIENTATION")) { 
			
			// Each angle is truncated to whole degrees, divided by its range and truncated to two
			// decimals. For example, roll 45.7 gives 45/180 = 0.25, pitch 30 gives 0.33 then
			// -0.33, and azimuth 200 gives 0.55.
			result.first = (float)((int)((int)event.values[2]/180f*100));
			result.first = (float)result.first/100;
			
			result.second = (float)((int)((int)event.values[1]/90f*100));
			result.second = (float)result.second/100;
			
			result.second = result.second*-1;

			result.third = (float)((int)((int)event.values[0]/360f*100));
			result.third = (float)result.third/100;
			
		} else if (sensorType.equals("ROTATION_VECTOR")) {
			SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
			// getOrientation fills azimuth, pitch and roll in radians. Adding 360 degrees before %
			// 360 maps -90 to 270. Here first is azimuth, but in the other mode it is roll.
			result.first = (float) (Math.toDegrees(SensorManager.getOrientation(rotationMatrix, orientationAngles)[0])+360) % 360;
			result.second = (float) (Math.toDegrees(SensorManager.getOrientation(rotationMatrix, orientationAngles)[1])+360) % 360;
			result.third = (float) (Math.toDegrees(SensorManager.getOrientation(rotationMatrix, orientationAngles)[2])+360) % 360;
		}
		if (callback != null)
			callback.onSensorData(sensorType, result.toString());
	}
	
	final class SensorValues {
		public float first = 0;
		public float second = 0;
		public float third = 0;
		public SensorValues(){}
		@Override
		public String toString() {
			return new StringBuilder(String.valueOf(first)).append(",").append(second).append(",").append(third).toString();
		}
	}
	
}
