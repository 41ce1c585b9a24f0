/*
 * Downloads one file over HTTP into a local directory on a background thread, driven by static
 * calls from a native activity. Callers set the directory and base URL. StartDownLoad then stops
 * and waits out any earlier thread and starts SubThread. SubThread fetches the base URL plus the
 * file name into a .download file, resumes with a Range request when that file already has bytes,
 * and renames it when done. Status and the first error sit in volatile static fields that the
 * getters return as decimal strings.
 */
package jp.co.lanroria.norn9smp;

import android.app.NativeActivity;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DownLoad {

	/*
	 * 共通
	 */
	private static final String LOG_TAG = "RizTest";
	private static final String STATE_OK						= "0";


	/*
	 * ダウンロード関連変数
	 */
	private static final int PROCESS_INIT						= 0;
	private static final int PROCESS_START				 		= 1;
	private static final int PROCESS_STOP				 		= 2;
	private static final int PROCESS_END				 		= 3;
	private static final int PROCESS_ERROR				 		= 4;

	/**
	 * Error codes reported by GetDownLoadError; only the first one set after a reset is kept,
	 * because errorSet writes g_error only while it is NOTHING.
	 */
	private static final int STATE_ERROR_NOTHING				= 0;
	private static final int STATE_ERROR_STORAGE				= 1;
	private static final int STATE_ERROR_ALREADY_EXIT			= 2;
	private static final int STATE_ERROR_REDOWNLOAD				= 3;
	private static final int STATE_ERROR_CAPACITY				= 4;
	private static final int STATE_ERROR_CONNECT				= 5;
	private static final int STATE_ERROR_IO						= 6;
	private static final int STATE_ERROR_PROCESS				= 7;

	private static String g_download_path 	= "";
	private static String g_url 			= "";
	private static String g_file 			= "";

	/**
	 * The copy loop reads this between writes; volatile makes a stop request from another thread
	 * visible to it.
	 */
	private static volatile boolean g_halt_flag = false;

	private static volatile int g_error   = STATE_ERROR_NOTHING;
	private static volatile int g_process = PROCESS_INIT;

	public static String InitDownLoad(NativeActivity act, String path) {
		g_download_path = "";
		g_url  = "";
		g_file = "";
		resetFlag();

		return STATE_OK;
	}

	public static String SetDownLoadPath(NativeActivity act,String path) {
		g_download_path = path;

		return STATE_OK;
	}

	public static String SetDownLoadURL(NativeActivity act,String url) {
		g_url = url;

		return STATE_OK;
	}

	public static String GetDownLoadError(NativeActivity act,String dummy) {
		return String.valueOf(g_error);
	}

	public static String GetDownLoadStatus(NativeActivity act,String dummy) {
		return String.valueOf(g_process);
	}

	/**
	 * Only requests a stop; the thread sets PROCESS_STOP when it next checks the flag in the copy
	 * loop, and the partial .download file stays for a later resume.
	 */
	public static String StopStartDownLoad(NativeActivity act,String dummy) {
		g_halt_flag = true;

		return STATE_OK;
	}

	private static void resetFlag() {
		g_halt_flag = false;
		g_process = PROCESS_INIT;
		g_error = STATE_ERROR_NOTHING;
	}



	/*
	 * スレッド関連
	 */
	public static String StartDownLoad(NativeActivity act,String file) {

		// ダウンロード中の場合、停止させる。
		if (g_process == PROCESS_START) {
			StopStartDownLoad(act,file);
		}

		// サブスレッドの終了を待つ
		if (sub_thread != null) {
			// Spins until the previous thread has ended, so the new thread does not overlap the
			// old one on the shared fields or the same file.
			while(true) {
				if (sub_thread.isAlive() == false) {
					sub_thread = null;
					break;
				}
			}
		}

		// Cleared after the wait, so the stop request above does not halt the new download.
		g_halt_flag = false;

		// クエリ文字列を除いたファイル名
		String[] file_name = file.split("\\?", -1);
		// Keeps the part before the first question mark, e.g. "a.bin?v=2" becomes "a.bin"; with no
		// question mark the whole name is kept.
		g_file = file_name[0];

		sub_thread = new SubThread();
		sub_thread.start();

		return STATE_OK;
	}

	private static SubThread sub_thread = null;

	static class SubThread extends Thread {

		/**
		 * Marks the process as failed but records only the first error code, so a later failure
		 * does not overwrite the cause.
		 */
		private synchronized void errorSet(int error_state) {
			g_process = PROCESS_ERROR;
			if (g_error == STATE_ERROR_NOTHING) {
				g_error = error_state;
			}
		}

        public void run() {

        	g_process = PROCESS_START;

    		// SDカードのチェック
    		String state = Environment.getExternalStorageState();
    		if( !Environment.MEDIA_MOUNTED.equals(state) ){
    			errorSet(STATE_ERROR_STORAGE);
    			return;
    		}

        	try {

        		String filePath = g_download_path + "/"+ g_file;
        		String url =  g_url + "/"+ g_file;
        		URL			urlObj  = new URL(url);

        		HttpURLConnection conn = (HttpURLConnection)urlObj.openConnection();
        		conn.setConnectTimeout(15 * 1000);
        		conn.setReadTimeout(15 * 1000);

    			long downLoadSize = 0;
    			File writeFile = new File(filePath + ".download");

    			// A non-empty .download file left by a stopped or failed run is resumed: with 1000
    			// bytes already saved, the request asks for "bytes=1000-".
    			if (writeFile.length() > 0) {
    				Log.e(LOG_TAG,"resume download?");
    	            // ダウンロード済みのバイト数をセットする(レジュームダウンロード用）
    				downLoadSize = writeFile.length();
    	            conn.setRequestProperty("Range","bytes=" + downLoadSize +"-");
    			} else {
    				downLoadSize = 0L;
    			}

        		// APIコール
        		conn.setDoInput(true);

        		// ステータスチェック
       			int httpStatusCode;
       			httpStatusCode = conn.getResponseCode();
       			// Only 200 and 206 are accepted; any other status deletes the partial file, so the
       			// next attempt starts from zero.
       			if (httpStatusCode != HttpURLConnection.HTTP_OK
       			&&  httpStatusCode != HttpURLConnection.HTTP_PARTIAL) {
       				writeFile.delete();
       				errorSet(STATE_ERROR_CONNECT);
       				return;
       			}

       			// ダウンロードファイルサイズを求める
       			long contentLength;
       			contentLength = conn.getContentLength();

       			// バイト数が０以下の場合は、ヘッダの「X-Content-Length」からバイト数を求める
       			if (contentLength <= 0) {
       				contentLength = conn.getHeaderFieldInt("X-Content-Length", 0);
       			}

       			if (downLoadSize > 0) {
       				// レジュームダウンロードの場合、レンジのチェック
       				String range = conn.getHeaderField("Content-Range");
       				if(range != null) {
	       				// 数値を取り出す（"bytes (数値１)-(数値２)/(数値３)” のフォーマット）
	       				Pattern pattern = Pattern.compile("bytes +([0-9]+)-([0-9]+)/([0-9*]+)");
	       				Matcher matcher = pattern.matcher(range);
	       				// For a resume, a Content-Range whose start differs from the saved byte
	       				// count fails with STATE_ERROR_REDOWNLOAD, e.g. "bytes 0-999/5000" when
	       				// 1000 bytes exist. A missing header skips this check.
	       				if(! matcher.find()|| matcher.groupCount() != 3 || Integer.parseInt(matcher.group(1)) != downLoadSize) {
	        				errorSet(STATE_ERROR_REDOWNLOAD);
	        				return;
	       				}
       				}
       			}

       			// ダウンロードバイト数 > 0 の場合、ダウンロード先のディレクトリの空き容量を確認する。
       			if (contentLength > 0) {
       				// ダウンロード先のStatFsオブジェクトを取得
       				StatFs stat = new StatFs(g_download_path);
       				// ダウンロード先にのこっている空きバイト数を求める
       				long freeBlock = stat.getAvailableBlocks();		// 空きブロック数
       				// Free space is available blocks times block size. It is compared with the
       				// reported length, which for a 206 answer covers only the remaining bytes.
       				long blockSize = stat.getBlockSize();			// ブロックサイズ

       				// ダウンロードに必要なバイト数 > 空きバイト数。
       				if(contentLength > freeBlock * blockSize) {
        				errorSet(STATE_ERROR_CAPACITY);
        				return;
       				}
       			}

       			InputStream in        = conn.getInputStream();
   				BufferedInputStream inb = new BufferedInputStream(in,1048576);
   				// A 206 answer is appended after the bytes already in the file; a 200 answer carries
   				// the whole body and replaces them. Reads and writes use 1 MiB buffers.
   				BufferedOutputStream outb = new BufferedOutputStream(new FileOutputStream(writeFile, httpStatusCode == HttpURLConnection.HTTP_PARTIAL),1048576);
   				byte[] buf = new byte[1048576];
   				try {
   					int size = inb.read(buf);
   					while(size != -1) {
   						// 中断状態の場合、ダウンロード処理を中断します。
   						if (g_halt_flag == true) {
   							g_process = PROCESS_STOP;
   							break;
   						}
   						outb.write(buf,0,size);
   						size = inb.read(buf);
   					}
   				} finally {
   					conn.disconnect();

   					outb.flush();
   					outb.close();

   					inb.close();
   				}

   				// A halted download keeps its .download name so the next StartDownLoad resumes it;
   				// otherwise it is renamed to the target name.
   				if (g_halt_flag == false) {
   					writeFile.renameTo(new File(filePath));
   				}

        	} catch (SocketTimeoutException | FileNotFoundException e) {
        		// Timeouts, file-not-found and other I/O failures all report STATE_ERROR_CONNECT;
        		// any other exception reports STATE_ERROR_PROCESS.
        		errorSet(STATE_ERROR_CONNECT);
        		return;
        	} catch (IOException e) {
        		errorSet(STATE_ERROR_CONNECT);
        		return;
        	} catch (Exception  e) {
        		e.printStackTrace();
        		errorSet(STATE_ERROR_PROCESS);
        		return;
        	}

        	// 終了。
       		if (g_process == PROCESS_START) g_process = PROCESS_END;

        }
   }


}
