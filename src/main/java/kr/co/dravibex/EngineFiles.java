/*
 * Runs the engine library removal until one attempt succeeds, recording each outcome under a fixed
 * key in private shared preferences. It also deletes stored resource content with a recursive
 * delete that EngineManager also calls.
 */
package kr.co.dravibex;

import android.content.Context;
import android.content.SharedPreferences;

import com.rentanix.adlib.util.LogUtil;

import java.io.File;

/**
 * EngineFiles
 * 
 * 엔진 파일 관련 클래스
 * 
 *
 */

public final class EngineFiles {
	
	private final String prefsName = "dravibexPref"; //Android 내부 컨텐츠 저장공간 참조 이름
	private static EngineFiles instance;
	
	
	public EngineFiles() {}
	
	public synchronized static EngineFiles getInstance() {
		if (instance == null) instance = new EngineFiles();
		return instance;
	}
	
	
	/**
	 * 엔진 파일을 한 번 삭제하고 그 결과를 기록하는 메서드.
	 * 
	 */
	public void recordEngineCleanup(Context context) {
		// A stored true skips removal for good, while a stored false, a missing key or a read
		// error lets it run again. With a null context the removal returns false and nothing is
		// recorded.
		if (getPrefBoolean(context, "4.515") == false) {
			boolean result = EngineManager.getInstance().removeEngineFiles(context);
			if (context != null) {
				try {
					SharedPreferences dravibexPrefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
					SharedPreferences.Editor prefsEditor = dravibexPrefs.edit();	
					prefsEditor.putBoolean("4.515", result);
					prefsEditor.commit();
				} catch (Exception e) {
					LogUtil.getInstance().a(getClass(), e);
				}
			}	
		}
	}
	
	
	
	/**
	 * 환경설정에 저장된 boolean 값을 읽는다.
	 * 
	 * @param context
	 * @param name
	 * @return 저장된 값, 없거나 오류 시 false
	 */
	synchronized private boolean getPrefBoolean(Context context, String name) {
		if (context != null) {
			try {
				SharedPreferences dravibexPrefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
				return dravibexPrefs.getBoolean(name, false);
			} catch (Exception e) { LogUtil.getInstance().a(getClass(), e); }  
		}
		return false;
	}
	
	
	
	public void deleteResourceFiles(Context context) {
        try {
            final File destination = new File(context.getFilesDir().getPath() + "/resource/tridcontents");
            if (destination.exists()) deleteRecursively(destination); 
        } catch (Exception e) { e.printStackTrace(); }
    }
	
	/**
	 * Success is judged by whether f still exists afterwards, not by delete() results. A path that
	 * never existed yields true, and null yields false.
	 */
	public boolean deleteRecursively(File f) {
		boolean result = false;
		if (f == null) return false;
		if (f.exists()) {
			if (f.isDirectory()) {
				if(f.listFiles().length==0) {
					f.delete();
				} else {
					File[] files = f.listFiles();
					for (File child : files) {
						deleteRecursively(child);
						// Deleting the parent after each child fails while the directory is
						// non-empty, so it succeeds only once the last child is gone.
						f.delete();
					}
				}
			} else {
				f.delete();
			}
		}
		if (f.exists() == false) result = true;
		return result;
	}
	
}
