package com.ibm.webd.client.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/*
  * Reader over an HTTP resource. When an offset is given and the server
  * answers with HTTP/1.1, only the bytes from the offset on are requested
  * with a Range header. The content is always read as latin-1.
  */

public class DBufferedHTTPReader extends Reader {
    public static final String copyright = "(c) Copyright IBM Corporation 2004";

    public long length=0;
    public long total=0;

    protected BufferedReader br;
    protected URL url;
    protected HttpURLConnection httpconn;
    protected long offset=0;
    protected static final int defaultBufferSize=8192;

    /**
     * why is the full URL of the resource to read.
     */
    public DBufferedHTTPReader(String why) throws IOException,MalformedURLException{
        this(why, defaultBufferSize);
    }//end of DBufferedHTTPReader() ######################################

    public DBufferedHTTPReader(String why, int size) throws IOException,MalformedURLException{
        this(why, size, 0);
    }//end of DBufferedHTTPReader()

    public DBufferedHTTPReader(String why, int size, long offset) throws IOException,MalformedURLException{
        url = new URL(why);
        this.offset = offset;
        initbr(size);
    }//end of DBufferedHTTPReader()

    public DBufferedHTTPReader(String protocol, String server, String file) throws IOException,MalformedURLException
    {
        this(protocol,server,file,defaultBufferSize);
    }//end of DBufferedHTTPReader() ######################################

    public DBufferedHTTPReader(String protocol,String server,String file,int size)
        throws IOException,MalformedURLException
    {
        this (protocol,server,file,size,0);
    }//end of DBufferedHTTPReader() #######################################

    public DBufferedHTTPReader(String protocol,String server,String file,int size, long offset)
        throws IOException,MalformedURLException
    {
        url = new URL(protocol,server,file);
        this.offset = offset;
        initbr(size);
    }//end of DBufferedHTTPReader()

    public void close() throws IOException {
        if (null!=br) br.close();
    }//end of close() #####################################################

    public long getOffset(){
        return offset;
    }//end of getOffset() ###############################################


    public BufferedReader getBr() {
        return br;
    }
    /**
     * Opens the connection. With an offset, the server is asked first whether
     * it speaks HTTP/1.1 and nothing is opened if the whole content was
     * already read; otherwise only the rest from the offset is requested.
     * @param size - the buff size.
     * @throws IOException
     */
    private void initbr(int size) throws IOException{
        boolean httpVersion = false;

        // The first connection only probes the length and protocol version, then is dropped.
        if (offset>0){
            httpconn=(HttpURLConnection)url.openConnection();
            httpconn.connect();
            total=httpconn.getContentLength();
            httpVersion = httpconn.getHeaderField(0).toUpperCase().startsWith("HTTP/1.1");
            httpconn.disconnect();
            // If the offset equals the total length, everything was already read and br stays
            // null; readLine then returns null.
            if (this.total==this.offset) return;
        }//end if offset

        httpconn=(HttpURLConnection)url.openConnection();
        // Without HTTP/1.1 the offset is reset to 0 and the whole content is read again from the
        // start.
        if (httpVersion && offset>0){
            httpconn.setRequestProperty("Range","bytes="+offset+"-");
        }else
            offset=0;
        httpconn.connect();
        // 206 Partial Content is accepted because of the Range request.
        if (httpconn.getResponseCode()!=HttpURLConnection.HTTP_OK && httpconn.getResponseCode()!=HttpURLConnection.HTTP_PARTIAL){
            httpconn.disconnect();
            throw new IOException("HTTP response code not OK.  RC = "+httpconn.getResponseCode()+" "+httpconn.getResponseMessage());
        }
        if (httpconn.getResponseCode()==HttpURLConnection.HTTP_OK) offset=0;

        // length is the content length of this response, which with a Range is the remainder after
        // the offset.
        length=httpconn.getContentLength();
        InputStreamReader isr = new InputStreamReader(httpconn.getInputStream(),"ISO8859_1"); //always always latin-1
        br = new BufferedReader(isr,size);
    }//end of initbr ####################################################


    //allow for resume
    public int read(char[]cbuf, int off, int len) throws IOException{
        if (null==br) return -1;
        int n=br.read(cbuf,off,len);
        return n;
    }//end of read() ###############################################

    public String readLine() throws IOException{
        if (null==br) return null;
        String s=br.readLine();
        return s;
    }//end of readLine() ############################################
}//end of class DBufferedHTTPReader
