package kr.co.dravibex;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.rentanix.adlib.AdlibConfig;
import com.rentanix.adlib.adrra.trid.TriDBrowser;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;

/**
 * EngineManager
 * 엔진 관리자
 *
 */

public final 	class EngineManager {

	/**
	 * Created eagerly, so the synchronized methods below all lock on this one shared instance.
	 */
	private static EngineManager instance = new EngineManager();
	public static EngineManager getInstance() {
		return instance;
	}

	public EngineInstaller installer = null;
	

	/*** 디바이스가 64bt 지원하는 확인하는 메소드 *****/
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static boolean is64BitSupported() {
	    // True only on API 21 or later when at least one 64-bit ABI is listed. Older devices
	    // always report false.
	    boolean is64BitDevice = false;

	    // 5.0 lollipop is the first Android OS version that supports 64 bits.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	        String[] abis = Build.SUPPORTED_64_BIT_ABIS;
	        if (abis.length > 0) {
	            is64BitDevice = true;
	        }
	    }

	    return is64BitDevice;
	}
	/****************************************************************************************/

	
	/***
	 * 엔진의 정상적인 설치 여부를 확인.
	 * 
	 * @param context
	 * @return engine installed status
	 */
	synchronized public boolean isEngineInstalled(Context context) {
		// Checks only the fixed tridadrra1127 directory, whatever libraryVersion an
		// EngineInstaller was given.
		File engineDir = new File(context.getFilesDir().getAbsolutePath() + "/tridadrra1127");
		if (engineDir.exists() && engineDir.isDirectory()) {
			return verifyEngineFiles(engineDir);
		}
		return false;
	}
	
	
	
	/***
	 * 엔진 파일을 확인
	 * 
	 * @param dir 엔진 파일이 존재하는 디렉터리
	 * @return true = 정상 / false = 비정상
	 */
	private static boolean verifyEngineFiles(File dir) {
		// Needs at least five entries in dir, and subdirectories count toward the five. Only names
		// known to DravibexConstans.EngineFile are size-checked, so other files and subdirectories
		// pass. One known file of the wrong length fails the whole check.
		boolean result = false;
		if (dir.exists()) {
			File[] engineFiles = dir.listFiles();
			int engineFileCount = engineFiles.length;
			if (engineFileCount >= 5) {
				for (int i = 0; i < engineFiles.length; i++) {
					File aFile = engineFiles[i];
					if (aFile.isFile()) {
						long length = aFile.length();
						String name = aFile.getName();
						if (DravibexConstans.EngineFile.isContains(name)) {
							if (length != DravibexConstans.EngineFile.getFileSize(name)) {
								Log.d("DRAVIBEX", "Check Engine Files : false");
								return false;
							}
						}
						
					}
				}
				result = true;
			} else {
				result = false;
			}

		} else {
			result = false;
		}
		Log.d("DRAVIBEX", "Check Engine Files : " + result);
		return result;
	}

	
	
	/**
	 * 엔진 파일을 지우는 메서드.
	 * 
	 * @param context
	 * @return 삭제 성공 여부
	 */
	synchronized public boolean removeEngineFiles(Context context) {
		// Locking on the singleton keeps removal from overlapping isEngineInstalled.
		if (EngineManager.deleteEngineLibrary(context)) { 
			return true; 
		} else return false;
	}
	
	
	/***
	 * 엔진 파일을 지우는 메서드.
	 * 
	 * @param context
	 */
	private static boolean deleteEngineLibrary(Context context) { 

		// A null context or a thrown exception yields false. A missing directory counts as already
		// removed and yields true.
		boolean result = false;
		try {
			if (context != null) {
				File engineLibDir = new File(context.getFilesDir().getAbsolutePath() +
						"/tridadrra" + "1127");
				if(engineLibDir.exists() && engineLibDir.isDirectory()) {
					result = EngineFiles.getInstance().deleteRecursively(engineLibDir);
					Log.d("DRAVIBEX", "Delete engine library files"); 
				} else {
					Log.d("DRAVIBEX", "Not found engine library files "); 
					result = true;
				}
			}
		} catch (Exception e) { Log.d("DRAVIBEX", "Unexpected exception - " + e.getMessage()); }
		
		return result;
	}
	
	
	
	
	/***
	 * 엔진 설치 쓰레드
	 * 
	 * 최신 엔진을 복원하고 구 버전의 엔진의 파일을 지운다.
	 */
	public final class EngineInstaller extends Thread {
		
		private Context context;
		BlockingQueue<String> statusQueue;
		
		private int libraryVersion; 		//최신 엔진 버전
		boolean stopRequested; 		//3초 후 타이머가 true 로 바꾸면 쓰레드 루프를 종료시킴.

		public EngineInstaller(
				Context context, 
				BlockingQueue<String> statusQueue, 
				int library_version) {
			
			this.context 		= context;
			this.statusQueue 	= statusQueue;
			this.stopRequested 	= false;
			this.libraryVersion = library_version;
			
			// As a daemon thread at minimum priority, the installer never keeps the process alive.
			this.setDaemon(true);
			this.setPriority(MIN_PRIORITY);
		}

		
		@Override
		public void run() {

			// count counts only failed verifications. On the pass after the third failure, the
			// installer queues an error and stops.
			int count = 0; File oldLibrary = null;

			// After 3 seconds the timer ends the loop. A run that ends this way adds nothing to
			// statusQueue.
			TimerTask timertask = new TimerTask() {
				
				@Override
				public void run() {
					stopRequested = true;
					Log.d("DRAVIBEX", "Timer load check library");
				}
			};
			Timer timer = new Timer();
			timer.schedule(timertask, 3000);

			while (this.stopRequested == false) {
				
				File engineLibraryDirecroty = new File( 
						context.getFilesDir().getAbsolutePath() + 
						"/tridadrra" + libraryVersion);	
				File engineLibraryfile =  new File ( AdlibConfig.getInstance().a() ); //adrra file

				/* 엔진 압축 파일이 정상적인지 확인해서 아니라면 다시 덮어 씌움. */
				if(!(engineLibraryfile.exists() && engineLibraryfile.length()== 3800101L)) {
					// On every pass, the archive is recopied from assets if it is missing or not
					// exactly 3800101 bytes long.
					copyAssetToFile(engineLibraryfile); 
				}
				
				if(count >= 3) {
					Log.d("DRAVIBEX", "Over count "); 
					statusQueue.add("ERROR - Engine file is not validated"); return;
				}
				
				// An existing directory is verified first. A bad one is deleted, so the next pass
				// unzips it again.
				if (engineLibraryDirecroty.exists() ) { //해당 폴더가 있는 경우
					if(EngineManager.verifyEngineFiles(engineLibraryDirecroty)) { //정파일 확인 메서드
						Log.d("DRAVIBEX", "Successed check");
						statusQueue.add("DONE"); timer.cancel();
						return;
					} else { //아닐 경우
						Log.d("DRAVIBEX", "Deleted library"); 
						EngineManager.deleteEngineLibrary(context);
						count++;
					}
				} else { /*** 해당 폴더가 없는 경우의 압축 해제 메서드 *****/
					if(engineLibraryfile.exists( ) ) {
						FileInputStream 	fis 	= null;
						try {
							
							/***** 압축 복원 ********/
							fis = new FileInputStream(engineLibraryfile.getAbsoluteFile());
							// A successful unzip does not end the loop. The next pass verifies the
							// extracted files before DONE is queued.
							if ( TriDBrowser.unzipFile(fis,	context.getFilesDir().getAbsolutePath(), 
									"/tridadrra" + libraryVersion) ) {
								Log.d("DRAVIBEX", "Successed unzip"); 
							} else {
								statusQueue.add("ERROR - Unsuccessed unzip");
								return;
							}
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							statusQueue.add("ERROR - FileNotFoundException");
							return;
						} catch (Exception e) {
							e.printStackTrace();
							statusQueue.add("ERROR - Unexcepted Exception");
							return;
						} finally {
							if (fis != null) {
								try {
									fis.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
						
					} else {
						statusQueue.add("ERROR - Engine file is not found Exception");
						return;
					}
				}
				
				/**** 버전의 구엔진 파일 폴더 탐색하고 찾으면 삭제. ****/
				for(int i=(libraryVersion-1); i >= 1120; i--) {
					oldLibrary = new File( context.getFilesDir().getAbsolutePath() + "/tridadrra" + i );
					if(oldLibrary.exists()) {
						EngineFiles.getInstance().deleteRecursively(oldLibrary);
					} else {
						continue;
					}
				}
				/******************************************/
			}
		}
		
		
		
		
		/***
		 * 엔진 자산(asset) 추출 메서드
		 * 
		 * @param file
		 */
		private void copyAssetToFile(File file) {

			try {
				
				// Any existing file is deleted before copying. Errors are only printed, so the
				// caller sees a failed copy only when the next pass's size check fails.
				if(file .exists()) file .delete();
				
				String filePath = file.getAbsolutePath();
				// The parent directory is everything before the last '/' and is created if
				// missing, because FileOutputStream cannot create it.
				String directory = filePath.substring(0, filePath.lastIndexOf("/"));
				File mFile = new File (directory);
				if (!mFile.exists()) mFile.mkdirs();

				InputStream inputStream = context.getAssets().open("adlib/trid1127.zip");
				try {
					BufferedInputStream bufferedInput = new BufferedInputStream(inputStream, 1024);
					byte[] buffer = new byte[1024];
					int bytesRead = 0;

					FileOutputStream outputStream = new FileOutputStream(filePath);

					BufferedOutputStream bufferedOutput = new BufferedOutputStream(outputStream, 1024);
					try {
						while (true) {
							bytesRead = bufferedInput.read(buffer, 0, 1024);
							if (bytesRead != -1) {
								bufferedOutput.write(buffer, 0, bytesRead);
							} else {
								break;
							}
						}

						bufferedOutput.flush();
					} finally {
						bufferedOutput.close();
					}
				} finally {
					inputStream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		/**********************************************************************************/

	}
	

}
