/*
 * Encodes and decodes the fixed 394-byte session-start record: three version bytes, then six
 * 64-byte fields (userid, passwd, group, loggedUser, mac, ip), then three two-byte words for OS
 * id, architecture and capabilities, then one mode byte. Objects are filled through the field
 * constructor or the setters, serialized with toBytes or toByteArrayStream, and parsed by the
 * byte-array constructor; both directions use the same field order. The replyBigEndian flag sets
 * the byte order of the three words only, through IBMDefs, while every other field is copied byte
 * for byte.
 */
package com.ibm.uk.greenock.ayudame.protocol.forthv1;

import com.ibm.uk.greenock.ayudame.app.Messages;
import com.ibm.uk.greenock.ayudame.lib.IBMDefs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ForthStartSession {
	/**
	 * Each byte field defaults to 64 zero bytes; the wire offsets only line up when every field
	 * stays exactly 64 bytes long.
	 */
	private byte[] group = new byte[64];
	private byte[] userid = new byte[64];
	private byte[] passwd = new byte[64];
	private byte[] loggedUser = new byte[64];
	private int osIdWord=0;
	private int archWord=0;
	private int caps=0;
	private byte version=0;
	private byte subversion=0;
	private byte revision=0;
	private byte[] ip = new byte[64];
	private byte[] mac = new byte[64];
	private byte mode=0;

	/**
	 * 3 version bytes + 6 × 64 field bytes + 3 × 2 word bytes + 1 mode byte = 394.
	 */
	public static final int START_SESSION_SIZE = 394;

	public ForthStartSession() {
		
	}
	/**
	 * Stores the given arrays by reference, so later changes the caller makes to them show up in
	 * this object and in its serialized bytes.
	 */
	public ForthStartSession(byte[] group, byte[] userid, byte[] passwd,
			byte[] loggedUser, int osIdWord, int archWord, int caps,
			byte version, byte subversion, byte revision, byte[] ip, byte[] mac, byte mode) {
		
		this.group = group;
		this.userid = userid;
		this.passwd = passwd;
		this.loggedUser = loggedUser;
		this.osIdWord = osIdWord;
		this.archWord = archWord;
		this.caps = caps;
		this.version = version;
		this.subversion = subversion;
		this.revision = revision;
		this.ip = ip;
		this.mac = mac;
		this.mode = mode;
	}
	
	/**
	 * Arrays shorter than 394 bytes are rejected up front, so the idx < data.length guards in the
	 * loops below never stop a copy early, and any bytes past 394 are ignored.
	 */
	public ForthStartSession(byte data[], boolean replyBigEndian){
		if(data.length < START_SESSION_SIZE)
			throw new IllegalArgumentException(Messages.getString("ForthStartSession.ExceptionIllegalSize"));
		int idx = 0;
		this.version = data[idx++];
		this.subversion = data[idx++];
		this.revision = data[idx++];
		
		this.group = new byte[64];
		this.userid = new byte[64];
		this.passwd = new byte[64];
		this.loggedUser = new byte[64];
		this.ip = new byte[64];
		this.mac = new byte[64];
		
		int ridx = 0;
		for(int j = 0; j < this.userid.length && idx < data.length; j++, idx++) {
			this.userid[ridx++] = data[idx];
		}
		ridx = 0;
		for(int j = 0; j < this.passwd.length && idx < data.length; j++, idx++) {
			this.passwd[ridx++] = data[idx];
		}
		ridx = 0;
		for(int j = 0; j < this.group.length && idx < data.length; j++, idx++) {
			this.group[ridx++] = data[idx];
		}
		ridx = 0;
		for(int j = 0; j < this.loggedUser.length && idx < data.length; j++, idx++) {
			this.loggedUser[ridx++] = data[idx];
		}
		ridx = 0;
		for(int j = 0; j < this.mac.length && idx < data.length; j++, idx++) {
			this.mac[ridx++] = data[idx];
		}
		ridx = 0;
		for(int j = 0; j < this.ip.length && idx < data.length; j++, idx++) {
			this.ip[ridx++] = data[idx];
		}
		// The three words are gathered as raw two-byte pairs first and only converted once the
		// byte order is known.
		int max = 2;
		byte[] osId = new byte[max];
		byte[] archId = new byte[max];
		byte[] caps_bytes = new byte[max];	
		ridx = 0;
		for (int j = 0; j < max && idx < data.length; ++ j, ++ ridx, ++ idx)
		{
			osId[ridx] = data[idx];
		}
		ridx = 0;
		for (int j = 0; j < max && idx < data.length; ++ j, ++ ridx, ++ idx)
		{
			archId[ridx] = data[idx];
		}
		ridx = 0;
		for (int j = 0; j < max && idx < data.length; ++ j, ++ ridx, ++ idx)
		{
			caps_bytes[ridx] = data[idx];
		}
		if (replyBigEndian) // convert from host big-endian
		{
			this.osIdWord = IBMDefs.word_From_Big_Endian(osId);
			this.archWord = IBMDefs.word_From_Big_Endian(archId);
			this.caps = IBMDefs.word_From_Big_Endian(caps_bytes);
		}
		else // convert from host little-endian
		{
			this.osIdWord = IBMDefs.word_From_Little_Endian(osId);
			this.archWord = IBMDefs.word_From_Little_Endian(archId);
			this.caps = IBMDefs.word_From_Little_Endian(caps_bytes);
		}
		// After the words idx is 393, so the mode is the last byte of the 394-byte record.
		this.mode = data[idx];
		
	}
	/**
	 * Builds a 394-byte array; a zero version, subversion or revision is sent as 1, 5 or 1
	 * respectively, so those bytes never go out as 0.
	 */
	byte[] toBytes(boolean replyBigEndian) { 
		int size = START_SESSION_SIZE;
		byte [] arr = new byte[size];
		int ridx = 0;
		arr[ridx++] = this.version != 0 ? this.version : 1;
		arr[ridx++] = this.subversion != 0 ? this.subversion : 5;
		arr[ridx++] = this.revision != 0 ? this.revision : 1;
		
		// Each loop is capped at arr.length, so a field longer than 64 bytes shifts every field
		// after it, and anything past byte 394 is dropped rather than overflowing.
		for(int j = 0; j < this.userid.length && ridx < arr.length; j++, ridx++) {
			arr[ridx] = this.userid[j];
		}
		for(int j = 0; j < this.passwd.length  && ridx<arr.length; j++, ridx++) {
			arr[ridx] = this.passwd[j];
		}
		for(int j = 0; j < this.group.length  && ridx<arr.length; j++, ridx++) {
			arr[ridx] = this.group[j];
		}
		for(int j = 0; j < this.loggedUser.length  && ridx<arr.length; j++, ridx++) {
			arr[ridx] = this.loggedUser[j];
		}
		for(int j = 0; j < this.mac.length  && ridx<arr.length; j++, ridx++) {
			arr[ridx] = this.mac[j];
		}
		for(int j = 0; j < this.ip.length  && ridx<arr.length; j++, ridx++) {
			arr[ridx] = this.ip[j];
		}
		
		byte[] osId, archId, caps;
		if (replyBigEndian) // convert to host big-endian
		{
			osId = IBMDefs.word_To_Big_Endian(this.osIdWord);
			archId = IBMDefs.word_To_Big_Endian(this.archWord);
			caps = IBMDefs.word_To_Big_Endian(this.caps);
		}
		else // convert to host little-endian
		{
			osId = IBMDefs.word_To_Little_Endian(this.osIdWord);
			archId = IBMDefs.word_To_Little_Endian(this.archWord);
			caps = IBMDefs.word_To_Little_Endian(this.caps);
		}
		// Only the first two bytes of each converted word are copied, matching the two-byte slots
		// the parser reads.
		for (int j = 0; j < 2  && ridx<arr.length; ++ j, ++ ridx)
		{
			arr[ridx] = osId[j];
		}
		for (int j = 0; j < 2  && ridx<arr.length; ++ j, ++ ridx)
		{
			arr[ridx] = archId[j];
		}
		for (int j = 0; j < 2  && ridx<arr.length; ++ j, ++ ridx)
		{
			arr[ridx] = caps[j];
		}
		
		// The guard skips the mode only when earlier fields have overrun the array; with 64-byte
		// fields ridx is 393 here.
		if (ridx < arr.length)
			arr[ridx] = this.mode;
		
		return arr;
		
	}
	// return the number of bytes written to the stream
	public long toByteArrayStream(ByteArrayOutputStream bos, boolean replyBigEndian) throws IOException { 
		byte[] osId, archId, caps;
		if (replyBigEndian) // convert to host big-endian
		{
			osId = IBMDefs.word_To_Big_Endian(this.osIdWord);
			archId = IBMDefs.word_To_Big_Endian(this.archWord);
			caps = IBMDefs.word_To_Big_Endian(this.caps);
		}
		else // convert to host little-endian
		{
			osId = IBMDefs.word_To_Little_Endian(this.osIdWord);
			archId = IBMDefs.word_To_Little_Endian(this.archWord);
			caps = IBMDefs.word_To_Little_Endian(this.caps);
		}
		bos.write(this.version != 0 ? this.version : 1);
		bos.write(this.subversion != 0 ? this.subversion : 5);
		bos.write(this.revision != 0 ? this.revision : 1);
		bos.write(this.userid);
		bos.write(this.passwd);
		bos.write(this.group);
		bos.write(this.loggedUser);
		bos.write(this.mac);
		bos.write(this.ip);
		bos.write(osId);
		bos.write(archId);
		bos.write(caps);
		bos.write(this.mode);
		
		// With every field at 64 bytes this sum is 3 + 128 + 64 + 64 + 6 + 64 + 64 + 1 = 394; it
		// is computed from the array lengths, not from the stream's size.
		return 3 + 2*this.userid.length + this.passwd.length + this.group.length +
				 6 + this.ip.length + this.mac.length + 1;
		
	}
	public int getArchWord() {
		return archWord;
	}
	public void setArchWord(int archWord) {
		this.archWord = archWord;
	}
	public int getCaps() {
		return caps;
	}
	public void setCaps(int caps) {
		this.caps = caps;
	}
	/**
	 * Getters hand back the internal arrays, not copies, so writing into a returned array changes
	 * what gets serialized.
	 */
	public byte[] getGroup() {
		return group;
	}
	public void setGroup(byte[] group) {
		this.group = group;
	}
	/**
	 * getOSIdWord and getOsIdWord below read the same field, as do their setters.
	 */
	public int getOSIdWord() {
		return osIdWord;
	}
	public void setOSIdWord(int osIdWord) {
		this.osIdWord = osIdWord;
	}
	public byte[] getPasswd() {
		return passwd;
	}
	public void setPasswd(byte[] passwd) {
		this.passwd = passwd;
	}
	public byte[] getUserid() {
		return userid;
	}
	public void setUserid(byte[] userid) {
		this.userid = userid;
	}
	public byte getVersion() {
		return version;
	}
	public void setVersion(byte version) {
		this.version = version;
	}
	
	public byte getSubversion() {
		return subversion;
	}
	public void setSubversion(byte subversion) {
		this.subversion = subversion;
	}
	public byte getRevision() {
		return this.revision;
	}
	public void setRevision(byte revision) {
		this.revision = revision;
	}
	public byte[] getIp() {
		return ip;
	}
	public void setIp(byte[] ip) {
		this.ip = ip;
	}
	public byte[] getMac() {
		return mac;
	}
	public void setMac(byte[] mac) {
		this.mac = mac;
	}
	/**
	 * @return the loggedUser
	 */
	public byte[] getLoggedUser() {
		return loggedUser;
	}
	/**
	 * @param user the loggedUser to set
	 */
	public void setLoggedUser(byte[] user) {
		// Unlike the other setters, this one copies into a new 64-byte array: longer input is cut
		// at 64 bytes and shorter input is zero-padded, which keeps the wire layout intact.
		this.loggedUser = new byte[64];
		for (int  j=0; j<user.length && j<this.loggedUser.length; ++j) {
			this.loggedUser[j] = user[j];
		}
	}
	/**
	 * @return the osIdWord
	 */
	public int getOsIdWord() {
		return osIdWord;
	}
	/**
	 * @param osIdWord the osIdWord to set
	 */
	public void setOsIdWord(int osIdWord) {
		this.osIdWord = osIdWord;
	}
	/**
	 * @return the mode
	 */
	public byte getMode() {
		return mode;
	}
	/**
	 * @param mode the mode to set
	 */
	public void setMode(byte mode) {
		this.mode = mode;
	}
	
	
	
}
