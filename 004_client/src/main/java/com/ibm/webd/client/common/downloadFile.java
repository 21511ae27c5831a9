/*
 * Downloads a URL into a local file and resumes after whatever part of that file already exists;
 * it can also fetch the URL's type, date and size with an HTTP HEAD request. doDownload reads
 * through DBufferedHTTPReader, passes the size and running byte count to an optional
 * DownloadMonitor, and stops early if the monitor says it is interrupted. preview fills the type,
 * date and length fields that the getters return. doDownload also overwrites length with the total
 * it reached.
 */
package com.ibm.webd.client.common;

import com.ibm.webd.client.common.log.logable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class downloadFile {
	public static final String copyright = "(c) Copyright IBM Corporation 2004";
	protected logable logobj;
	protected String remoteFileName;
	protected File localFileName;
	protected long length;
	protected String type;
    protected long date;
    
    DownloadMonitor monitor;
    
    /**
     * 1048576 is 1024 × 1024 chars, and the same figure sizes both the char buffer and the
     * reader's buffer.
     */
    final int buffSize = 1048576;		

    public downloadFile(logable logobj, File localFileName, String remoteFileName) {
        this.logobj = logobj;
        this.remoteFileName = remoteFileName;
        this.localFileName = localFileName;
    }

    public downloadFile(File localFileName, String remoteFileName) {
        this.remoteFileName = remoteFileName;
        this.localFileName = localFileName;
    }
    
    public void setDownloadMonitor(DownloadMonitor monitor) {
    	this.monitor = monitor;
    }
    
	public int doDownload() throws Exception {
		char[] buffer = new char[buffSize];
		
		boolean localFileExisted = localFileName.exists();
		// The existing file's size is the resume point. For example, a 500-byte partial file asks
		// the reader to start at offset 500, and a missing file starts at 0.
		long offset = localFileExisted ? localFileName.length() : 0;
        
		URL urlDownload = new URL(remoteFileName);
		DBufferedHTTPReader r = new DBufferedHTTPReader(urlDownload.toString(), buffSize, offset);
        
		// When the reader reports a length of 0, nothing is written. A missing file is created
		// empty so the caller still finds a file, an existing file is left as it is, and the call
		// returns 0.
		if (r.length == 0) {
			if (!localFileExisted)
				try {
					localFileName.createNewFile();
				} catch (IOException ioe) {
				}
			return 0;
		}
			
		if (monitor != null)
			monitor.setFileSize(r.length);
		
		// append only when the reader actually resumes at an offset
		FileOutputStream fo = (r.getOffset() > 0)
				? new FileOutputStream(localFileName.getAbsolutePath(), true)
				: new FileOutputStream(localFileName.getAbsolutePath());
		// ISO8859_1 writes each char from 0 to 255 as exactly one byte, so the chars go out as the
		// same byte values.
		OutputStreamWriter fw = new OutputStreamWriter(fo, "ISO8859_1");
        
		int len = r.read(buffer, 0, buffSize);
		// Progress counts the part already on disk. For example, with offset 500 and a first read
		// of 1000, the monitor first sees 1500.
		long bytesRead = r.getOffset();
		if (len > 0) {
			bytesRead += len;
		}
				
		if (monitor != null)
			monitor.setBytesRead(bytesRead);

        while (len != -1) {
			fw.write(buffer, 0, len);
			
			len = r.read(buffer, 0, buffSize);
			if (len > 0) {
				bytesRead += len;
			}
				
			if (monitor != null) {
				// An interrupt returns -455 before the chunk just read is written, and length is
				// left unchanged.
				if (monitor.isInterrupted()) {
					r.close();
					fw.close();
					
					return -455;
				}
				else
					monitor.setBytesRead(bytesRead);
			}
		}

        // length is the whole file size including the resumed offset, not just the bytes fetched
        // in this call.
        length = bytesRead;
		r.close();
		fw.close();

		return 0;
	}
	
	public int preview() {
		try
		{
			URL urlDownload = new URL(remoteFileName);
			HttpURLConnection httpCon= (HttpURLConnection)urlDownload.openConnection();
			httpCon.setRequestMethod("HEAD");
			httpCon.connect();
			// type, date and length are stored before the status check, so they hold the header
			// values even when the response is not 200. getContentLength gives -1 when the size is
			// unknown.
			type = httpCon.getContentType();//取得型別
			date = httpCon.getLastModified();//上次修改時間
			length =  httpCon.getContentLength();//取得內容長度
			
			if (httpCon.getResponseCode() == httpCon.HTTP_OK) {
				return 0;
			}
			else {
				return httpCon.getResponseCode();
			}
		}catch(Throwable ex){
			// Any failure, including a malformed URL or a connection error, returns 1 and leaves
			// the fields as they were.
			return 1;
		}
		
	}
	
	public String getType() {
		return type;
	}
	
	public long getDate() {
		return date;
	}
	
	public long getLength() {
		return length;
	}
}
