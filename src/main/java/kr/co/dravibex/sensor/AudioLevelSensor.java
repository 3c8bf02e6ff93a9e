/*
 * Records the microphone into a scratch file so the recorder's peak amplitude can be sampled. It
 * reports that level through SensorCallback as a 0–100 string every 200 ms after a one-second
 * delay. stop releases the recorder, deletes the file and cancels the timer, sharing the instance
 * lock with the sampling task.
 */
package kr.co.dravibex.sensor;

import android.content.Context;
import android.media.MediaRecorder;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public final class AudioLevelSensor {
	
	MediaRecorder 		recorder;
	private Timer 		timer;
	private TimerTask 	levelTask;
	SensorCallback 		callback;
	private String 		dataDir;
	private final String dataFileName = "/dravibex.data";
	private final long maxDuration = 60000;
	
	public AudioLevelSensor (Context context, SensorCallback callback) {
		this.callback = callback;
		this.dataDir = context.getFilesDir().getAbsolutePath().toString();
	}
	
	public void start() {
		File f = new File(dataDir);
		if (!f.exists()) f.mkdirs();
		if (this.recorder == null) {
			try {
				recorder = new MediaRecorder();
				recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);		
				recorder.setMaxDuration((int)maxDuration);
				recorder.setOutputFile(dataDir + dataFileName);
				recorder.prepare();
				recorder.start();		
			} catch (Exception e) { if (recorder != null) recorder.release(); recorder = null; }
		}		
		
		timer = new Timer();
		levelTask = new TimerTask() {
			@Override
			public void run() {
				double amp;
				synchronized (AudioLevelSensor.this) {
					// Reading under the instance lock keeps stop from releasing the recorder
					// mid-read. A null recorder, after failed setup or stop, reads as 0.
					amp =  (recorder != null) ? recorder.getMaxAmplitude() : 0;
				}
				double ref = 0.0002;
				// 진폭을 데시벨로 환산한 뒤 40~75 범위를 0~100 으로 변환
				double db = 20 * Math.log10(amp / 51805.5336 / ref); 
				if(db <= 40) db = 40;
				else if(db >= 75) db = 75;
				callback.onSensorData("MIC", String.valueOf(((db-40)/35)*100));
			}
		};
		timer.schedule(levelTask, 1000, 200);
		
	}
	
	public synchronized void stop() {
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (Exception e) {}
			recorder.release();
			recorder = null;
		}
		File f = new File(dataDir + dataFileName);
		if (f.exists()) f.delete();
		if (timer != null)
			timer.cancel();
	}

}
