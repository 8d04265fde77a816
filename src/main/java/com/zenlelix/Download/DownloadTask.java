/*
 * Downloads one URL into a directory over HttpURLConnection, resuming from a partial temp file and
 * reporting start, progress, completion or failure to a ProcessHandler. startProcess drives a run:
 * connect sets a Range header from the temp file's length, writeFile appends the body to the temp
 * file, and complete renames it to the final path and checks an optional MD5. Failures are
 * recorded in errorScope and errorMsg rather than thrown, and startProcess reports them through
 * downloadFailure at the end. downloadedSize and totalFileSize are shared by the transfer loop and
 * the progress getters the handler calls.
 */
package com.zenlelix.Download;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zenlelix.Utils.FileUtil;
import com.zenlelix.Utils.StringUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;

public class DownloadTask extends AsyncTask {
 
	private String downloadFilePath;
    private String downloadFileTempPath;
    private String downloadDirPath;
    private String downloadUrl;
    private String md5Str;
    
    /**
     * downloadedSize starts at the temp file's length and grows with each chunk written.
     */
    private long downloadedSize = 0;
    private long totalFileSize = 0;
    
    /**
     * Stays -1 when connect fails before a status is read.
     */
    private int  responseCode = -1;
    
	private ProcessHandler downloadHandler;
	
	/**
	 * -1 means no error; other values are failure codes, e.g. 0 non-2xx status, 1 unknown length,
	 * 4 size mismatch, 7 MD5 mismatch, 11 socket error.
	 */
	private int errorScope = -1;
	private String errorMsg;
	
	/**
	 * Baseline for getProcessSpeed; each call moves it to the current downloadedSize.
	 */
	private long lastDownloadedSize = 0;
	
	public DownloadTask(String downloadUrl, String md5Str, String downloadDirPath, String fileName, ProcessHandler downloadHandler){
		init(downloadUrl, md5Str, downloadDirPath, fileName, downloadHandler);
	}
	
	private void init(String downloadUrl, String md5Str, String downloadDirPath, String fileName, ProcessHandler downloadHandler){
		this.downloadUrl = downloadUrl;
		this.md5Str = md5Str;
		this.downloadDirPath = downloadDirPath;
		this.downloadHandler = downloadHandler;
		
		setDownloadFileName(downloadUrl, fileName);
		stopFlag = false;
	}
	
	//设置下载文件名
	private void setDownloadFileName(String downloadUrl, String fileName){
		//获取下载文件的路径
		downloadFilePath = FileUtil.getDownloadFilePathByUrl(downloadUrl, fileName, downloadDirPath);
		// The body is written only to the temp path; complete moves it to downloadFilePath.
		downloadFileTempPath = FileUtil.getDownloadTempFile(downloadFilePath);
	}
	
	 //获取文件的现有尺寸
    private long getExistLen(){
    	// Zero when no temp file exists, so configConnect sends no Range header and the download
    	// starts at byte 0.
    	long fileLen = 0;
    	File file = new File(downloadFileTempPath);
    	if(file.exists()){
    		fileLen = file.length();
    	}
    	return fileLen;
    }
    
	@Override
	public void startProcess() {
		HttpURLConnection  conn = connect();
        if(null != conn){
		    writeFile(conn);
        }
        // Also reached when complete fails the MD5 check, or when a download stopped before its
        // last byte leaves errorScope at 4.
        if(-1!=errorScope){
            downloadFailure();
        }
	}
	
	private HttpURLConnection connect(){
		URL url = null;
	    HttpURLConnection  conn = null;
		try {
			url = new URL(downloadUrl);
			conn = (HttpURLConnection)url.openConnection();
			configConnect(conn);
			conn.connect();
			responseCode = conn.getResponseCode();
			if (HttpURLConnection.HTTP_OK == responseCode && 0L != downloadedSize) {
				// The server ignored the Range header and sends the whole file, so the partial temp
				// file is dropped and the body written from its start.
				removeTempFile();
				downloadedSize = 0;
			}
			// getContentLength is -1 when unknown; for a 206 it counts only the remaining bytes,
			// so 4000 on disk plus 6000 sent gives totalFileSize 10000.
			int responseContentLen = conn.getContentLength();
			totalFileSize = downloadedSize + responseContentLen;
			Log.e(TAG, "startDownload ResponseContentLen: " + responseContentLen);
			if (HttpURLConnection.HTTP_OK == responseCode || HttpURLConnection.HTTP_PARTIAL == responseCode) {
				// Nothing remains to read, so the file is finished here and null keeps
				// startProcess from calling writeFile.
				if(0 == responseContentLen) {
					/*已经下载完*/
					complete();
					conn.disconnect();
					conn = null;
				}
				else if(responseContentLen < 0){
					// An unknown length could not be checked against totalFileSize later, so it
					// becomes failure 1.
					errorMsg = "response Content len is zero";
                    conn.disconnect();
					errorScope = 1;
					conn = null;
		        }
			}
			else{
				// Any status other than 200 or 206, including 416, ends here as failure 0.
				InputStream inputStream = conn.getErrorStream();
				if(null !=inputStream){
					errorMsg = parseConnectErrorStream(inputStream);
					inputStream.close();
				}
				errorScope = 0;
                conn.disconnect();
				conn = null;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			if(null != conn){
				conn.disconnect();
			}
			errorMsg = e.getMessage();
			errorScope = 2;
			conn = null;
		} catch (IOException e) {
			e.printStackTrace();
			if(null != conn){
				conn.disconnect();
			}
			errorMsg = e.getMessage();
			conn = null;
			errorScope = 3;
        }
		return conn;
	}

    private void removeTempFile() {
        File file = new File(downloadFileTempPath);
        if(file.exists()){
            file.delete();
        }
    }

    private void configConnect(HttpURLConnection conn){
		// Runs before connect so the Range header is on the request; with 4000 bytes on disk it is
		// bytes=4000-.
		downloadedSize = getExistLen();
		if(0L != downloadedSize){
			Log.e(TAG, "startDownload exists file " + downloadFileTempPath + ";size:" + downloadedSize);
			//断点续传功能，设置请求头的range参数;  
			conn.addRequestProperty("Range", String.format("bytes=%d-", downloadedSize));
		}
        // A read timeout surfaces in writeFile as failure 11.
        conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
	}

	private boolean writeFile(HttpURLConnection conn){
        InputStream input =null;
        BufferedInputStream bufferedInput = null;
        FileOutputStream fileOutputStream = null;
        BufferedOutputStream bufferOutputStream = null;
        boolean bWriteFinished = false;
        try{
			input = conn.getInputStream();
            if (null != input) {
                bufferedInput = new BufferedInputStream(input);
            } else {
                errorMsg = "download input stream is null";
                errorScope = 5;
                return bWriteFinished;
            }
			// Append mode puts new bytes after the resumed part; connect has already deleted the
			// temp file if the server ignored Range.
			bufferOutputStream = new BufferedOutputStream(fileOutputStream = new FileOutputStream(new File(downloadFileTempPath), true));
			int length;
			byte[] buffer = new byte[8192];
			// 计算总读取量
			length = bufferedInput.read(buffer);
			// handleStart fires after the first read returns, even when that read hits end of
			// stream.
			downloadStart();
			// Stops on end of stream or when the inherited stopFlag is set; progress runs after
			// every chunk of up to 8192 bytes.
			while (length > 0 && !stopFlag) {
				bufferOutputStream.write(buffer, 0, length);
				downloadedSize += length;
				progress();
				length = bufferedInput.read(buffer);
			}
			// Closed before the size check so complete renames and hashes a flushed file; finally
			// closes them again.
			tryCloseFileStream(input, bufferedInput, fileOutputStream, bufferOutputStream);

			//重新回获得的总长度为准（包括本地已下载）;
			if (downloadedSize != totalFileSize) {
				errorMsg = "terminate or download size not equal!";
				errorScope = 4;
				return bWriteFinished;
			}
			Log.d(TAG, "download task complete!");
			complete();
			bWriteFinished = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			errorMsg = e.getMessage();
			errorScope = 6;
        } catch (SocketException  e) {
            // SocketTimeoutException is not a SocketException, so both need their own catch; both
            // map to 11, which downloadFailure may delay.
            e.printStackTrace();
            errorMsg = e.getMessage();
            errorScope = 11;
        } catch (SocketTimeoutException  e) {
            e.printStackTrace();
            errorMsg = e.getMessage();
            errorScope = 11;
        } catch (IOException  e) {
			e.printStackTrace();
			errorMsg = e.getMessage();
			errorScope = 3;
        } catch (Exception  e) {
            e.printStackTrace();
            errorMsg = e.getMessage();
            errorScope = 3;
        } finally{
			 tryCloseFileStream(input, bufferedInput, fileOutputStream, bufferOutputStream);
		}	
		return bWriteFinished;
	}

	@Override
	public long getProcessSpeed(long elapsedTime) {/*根据间隔时间计算下载速度（字节/秒）*/
		// Zero elapsed time returns 0 and keeps the baseline, avoiding a division by zero.
		if(0==elapsedTime) return 0;
		long downloadIntervalSize = downloadedSize - lastDownloadedSize;
		// elapsedTime is in milliseconds: 51200 bytes in 500 ms gives 51200*1000/500 = 102400
		// bytes per second.
		long downloadCurrentSpeed = downloadIntervalSize * 1000 / elapsedTime;
		lastDownloadedSize = downloadedSize;
		return downloadCurrentSpeed;
	}

    private void renameTempFile() {
        File file = new File(downloadFileTempPath);
        if(file.exists()){
            file.renameTo(new File(downloadFilePath));
        }

    }
    
	private void progress(){
		downloadHandler.progress(this);
	}
	
	// 下载完成事件
	private void complete() {
		// Progress goes out first so the handler sees the final byte count before completion or
		// MD5 failure.
		progress();
        renameTempFile();
        if(!StringUtil.isEmptyOrNull(md5Str)){
        	// Exact, case-sensitive string comparison with what FileUtil.fileMD5 returns.
        	if(!FileUtil.fileMD5(downloadFilePath).equals(md5Str)){
        		Log.d(TAG, String.format("verify md5 failure!!url:%s,md5:%s", downloadUrl, md5Str));
            	//删除md5不对的文件
            	FileUtil.deleteFile(downloadFilePath);
            	errorMsg = "md5 verify failure!!!";
				// Failure 7 is left for startProcess to report; the handler's complete is not
				// called.
				errorScope = 7;
				return;
        	}
        }
        downloadHandler.complete(this);
	}
	private void downloadStart(){
		downloadHandler.handleStart(this);
	}

    private void downloadFailure(){
        // Socket errors after a 200 or 206 are reported 5 seconds later on the main thread, as
        // failure 10 if ConnectionStateMonitor reports a Wi-Fi to cellular switch; other failures
        // go out at once on the calling thread.
        if(11 ==errorScope){
            if(HttpURLConnection.HTTP_OK == responseCode || HttpURLConnection.HTTP_PARTIAL == responseCode){
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {/*设置Handler运行在UI线程中,执行Runnable中的方法;经过五秒钟,执行run()方法*/
                    @Override
                    public void run() {
                        if(ConnectionStateMonitor.isWifiChToCellular()){
                            errorScope = 10;
                        }
                        Log.d(TAG, "downloadFailure: start run");
                        downloadHandler.failure(DownloadTask.this, errorScope, errorMsg, responseCode);
                    }
                }, 5000);
                return;
            }
		}
		downloadHandler.failure(this, errorScope, errorMsg, responseCode);
	}

	// 关闭所有流
	private void tryCloseFileStream(InputStream input,
			BufferedInputStream bufferedInput,
			FileOutputStream fileOutputStream,
			BufferedOutputStream bufferOutputStream) {

		// The buffered stream closes before the FileOutputStream it wraps so its buffer reaches
		// the file; separate try blocks keep one failed close from skipping the rest.
		if (null != bufferOutputStream) {
			try {
				bufferOutputStream.close();
			} catch (Exception e) {
				Log.e(TAG, "tryCloseFileStream Exception:" + e.toString());
			}
		}

		if (null != fileOutputStream) {
			try {
				fileOutputStream.close();
			} catch (Exception e) {
				Log.e(TAG, "tryCloseFileStream Exception:" + e.toString());
			}
		}

		if (null != bufferedInput) {
			try {
				bufferedInput.close();
			} catch (Exception e) {
				Log.e(TAG, "tryCloseFileStream Exception:" + e.toString());
			}
		}

		if (null != input) {
			try {
				input.close();
			} catch (Exception e) {
				Log.e(TAG, "tryCloseFileStream Exception:" + e.toString());
			}
		}

	}

	@Override
	public int getPercent() {
		if (0 == totalFileSize) {
			return 0;
		}
		// Integer division already truncates: 2500 of 10000 bytes gives 25.
		return (int) Math.floor((downloadedSize * 100) / totalFileSize);
	}
	
	/**
	 * Includes bytes already on disk before a resume, not just the response length.
	 */
	public long getTotalSize(){
		return totalFileSize;
	}
	
	public long getDownloadedSize(){
		return downloadedSize;
	}
	
	public String getDownloadUrl(){
		return downloadUrl;
	}
	
	public int getResponseCode(){
		return responseCode;
	}
	
	@Override
	public int getRetryCount(){
		return retryCount;
	}
	
	public String getDownloadFilePath(){
		return downloadFilePath;
	}

    /**
     * Returns the same fixed message whatever the stream holds; connect closes the stream
     * afterwards.
     */
    private String parseConnectErrorStream(InputStream inputStream) {
        return	"unkown parseConnectErrorStream failure!";
    }


}
