/*
 * Extracts a zip archive into a folder on a background thread, reporting byte progress as it goes.
 * The constructor fixes the archive and the target folder, creating the folder if needed.
 * unZipStart then launches a worker that sums the entry sizes, writes each entry to disk through
 * entryTarget, and updates the shared ZipProgressInfo. Callers poll isUnzipWork until it turns
 * true, then check isUnzipFailed, and may call deleteZipFile afterwards.
 */
package com.bravitra.agplove53.y2014.jinjubus.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class UnZipUtil {

	public static String TAG = "UnZipUtil";
	public ZipProgressInfo Info;
	protected final int bufferSize = 536;
	protected File zipFile;
	protected File unzipDir;
	private volatile boolean unzipFinished = false;
	private volatile boolean unzipFailed = false;
	private Thread worker = new Thread();

	/**
	 * 
	 * @param filepath
	 *            : zip 파일의 경로
	 * @param unzipPath
	 *            : 압축을 풀 폴더의 위치 (null 이면 filepath 의 폴더를 사용한다)
	 */
	public UnZipUtil(String filepath, String unzipPath) {
		Logger.info(TAG, "abcd filepath = " + filepath);
		Logger.info(TAG, "abcd unZipPath = " + unzipPath);
		Info = new ZipProgressInfo();
		zipFile = new File(filepath);

		// A null unzipPath extracts into the folder that holds the zip file.
		File file = new File(unzipPath != null ? unzipPath : zipFile.getAbsoluteFile().getParent(), "");
		if (file.exists() == false) {
			file.mkdirs();
		}

		// This is the same folder created above; extraction paths and the escape check in
		// entryTarget are built from it.
		unzipDir = new File( unzipPath != null ? unzipPath : zipFile.getAbsoluteFile().getParent());

		unzipFinished = false;
	}

	public boolean unZipStart() {

		// Returns true as soon as the thread starts; the outcome of the extraction is known only
		// through the two volatile flags.
		worker = new Thread(new Runnable() {
			@Override
			public void run() {
				ZipInputStream zipinputstream = null;
				try {
					FileInputStream fileinputstream = new FileInputStream(zipFile);
					// The total is read up front through ZipFile because the streaming reader may
					// report an entry's size as -1 until its data has been read.
					Info.setTotalsize(totalEntrySize());
					zipinputstream = new ZipInputStream(fileinputstream);
					ZipEntry zipentry = null;
					int count = 0;

					if (unzipDir.isDirectory() == false)
						unzipDir.mkdir();

					byte[] buffer = new byte[bufferSize];
					
					while ( (zipentry = zipinputstream.getNextEntry() ) != null) {
						// Throws IOException for a name that resolves outside unzipDir, which
						// drops into the catch below and fails the whole extraction.
						File target = entryTarget(zipentry.getName());
						if (zipentry.isDirectory()) {
							target.mkdirs();
							continue;
						}
						// An archive may list a file without a prior directory entry, so its
						// parent folders are made here or opening the output stream would fail.
						target.getParentFile().mkdirs();
						FileOutputStream fileoutputstream = new FileOutputStream(target);

						Logger.info(TAG,
								"----------------------------------------------------------------------------------------------");
						Logger.info(TAG, "zipFileInfo = ze.getName()    \t\t= "
								+ unzipDir + "/" + zipentry.getName());
						Logger.info(TAG, "zipFileInfo = ze.getSize()    \t\t= "
								+ zipentry.getSize());
						Logger.info(TAG, "zipFileInfo = ze.getComment() \t\t= "
								+ zipentry.getTime());
						Logger.info(
								TAG,
								"zipFileInfo = ze.getCompressedSize()  = "
										+ zipentry.getCompressedSize());

						// The per-file counters restart for each entry while the total keeps
						// growing across entries.
						Info.setFileUnzipSize(0);
						Info.setFileSize(zipentry.getSize());
						Info.setName(zipentry.getName());

						try {
						// read returns -1 at the end of the current entry, not the archive, so
						// this loop copies just one entry.
						while ((count = zipinputstream.read(buffer)) != -1) {
							fileoutputstream.write(buffer, 0, count);
							Info.setTotalUnzipSize(Info.getTotalUnzipSize()
									+ count);
							Info.setFileUnzipSize(Info.getFileUnzipSize()
									+ count);
						}
						
						fileoutputstream.flush();
						} finally {
							fileoutputstream.close();
						}
						Logger.info(
								TAG,
								"zipFileInfo = Info.getTotalsizePersent()  = "
										+ Info.getTotalsizePersent());
					}
						Logger.info(
								TAG,
								"-------------------------------------------압축해제 완료 ---------------------------------------------------");
						Logger.info(TAG,
								"zipFileInfo = Info.getTotalsize()   \t\t= "
										+ Info.getTotalsize());
						Logger.info(
								TAG,
								"zipFileInfo = Info.getTotalUnzipSize()    = "
										+ Info.getTotalUnzipSize());
					

					unzipFinished = true;
				} catch (Exception e) {
					e.printStackTrace();
					// Set on failure too, so this flag marks the end of the work; isUnzipFailed
					// tells a failure apart.
					unzipFailed = true;
					unzipFinished = true;
				} finally {
					if (zipinputstream != null) {
						try {
							Logger.info(TAG, "kkkkkkkkkkkk2222k");
							zipinputstream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		worker.start();
		return true;
	}

	/**
	 * Builds the entry's path under unzipDir and compares canonical paths against the folder plus
	 * a trailing separator. With unzipDir /data/out, "../evil" resolves to /data/evil and is
	 * rejected, and the separator also rejects a sibling such as /data/out2.
	 */
	private File entryTarget(String name) throws IOException {
		File target = new File(unzipDir + "/" + name);
		String base = new File(unzipDir + "/").getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		if (!target.getCanonicalPath().startsWith(prefix)) {
			throw new IOException("Zip entry is outside of the target dir: " + name);
		}
		return target;
	}

	/**
	 * Sums the uncompressed sizes from the archive's directory, skipping entries whose size is
	 * unknown (-1) so they don't reduce the total.
	 */
	private long totalEntrySize() throws IOException {
		ZipFile zf = new ZipFile(zipFile);
		long total = 0;
		try {
			Enumeration<? extends ZipEntry> entries = zf.entries();
			while (entries.hasMoreElements()) {
				long size = entries.nextElement().getSize();
				if (size > 0)
					total += size;
			}
		} finally {
			zf.close();
		}
		return total;
	}

	// ! zip 파일을 삭제한다
	public void deleteZipFile() {
		if (zipFile.isFile()) {
			zipFile.delete();
		}
	}

	// ! 압축 해제가 끝났는지 여부를 리턴한다
	public boolean isUnzipWork() {

		// True after success and after failure alike, since the catch also sets it.
		return unzipFinished;
	}

	// ! 압축 해제가 실패했는지 여부를 리턴한다
	public boolean isUnzipFailed() {
		return unzipFailed;
	}

	public class ZipProgressInfo {

		/**
		 * Sizes are kept as floats so the percent methods divide without integer truncation; the
		 * getters cast back to long.
		 */
		private float totalSize = 1;
		private float totalUnzipSize = 1;
		private String fileName;
		private float fileSize = 1;
		private float fileUnzipSize = 1;

		public long getTotalsize() {
			return (long) totalSize;
		}

		public void setTotalsize(long totalsize) {
			totalSize = totalsize;
		}

		public long getTotalUnzipSize() {
			return (long) totalUnzipSize;
		}

		public void setTotalUnzipSize(long totalUnzipSize) {
			this.totalUnzipSize = totalUnzipSize;
		}

		public String getName() {
			return fileName;
		}

		public void setName(String name) {
			fileName = name;
		}

		public long getFileSize() {
			return (long) fileSize;
		}

		public void setFileSize(long size) {
			fileSize = size;
		}

		public long getFileUnzipSize() {
			return (long) fileUnzipSize;
		}

		public void setFileUnzipSize(long fileUnzipSize) {
			this.fileUnzipSize = fileUnzipSize;
		}

		public int getTotalsizePersent() {
			int result;
			// Example: 512 bytes of a 2048-byte total gives 0.25 * 100 = 25; the int cast drops
			// any fraction.
			result = (int) ((totalUnzipSize / totalSize) * 100);
			return result;
		}

		public int getFileSizePersent() {
			int result;
			result = (int) ((fileUnzipSize / fileSize) * 100);
			return result;
		}
	}
}
