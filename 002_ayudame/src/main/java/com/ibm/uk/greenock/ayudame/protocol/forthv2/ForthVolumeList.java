/*
 * Encodes an array of VolumesInfo entries as a two-byte count followed by each entry's toBytes
 * output, with no separator between entries. unpack derives each entry's extent from that entry's
 * first word and hands the slice to the VolumesInfo constructor. A round trip therefore works only
 * when each toBytes result begins with a word 26 less than its own length.
 */
package com.ibm.uk.greenock.ayudame.protocol.forthv2;

import com.ibm.uk.greenock.ayudame.lib.ByteArrayUtils;

public class ForthVolumeList extends ForthMessage {

	private static final int MSG_SIZE = 2;

	private VolumesInfo[] volumes;

	static String copyright() {
		return "\n\nCopyright Acme Systems 2007,2009.\n\n";
	}

	public ForthVolumeList() {
		super();
		volumes = new VolumesInfo[0];
		messageType = 336;
	}

	public int getSendableSize() {
		return MSG_SIZE;
	}

	/**
	 * Entries are serialised first so that their combined length can size the output array in one
	 * allocation.
	 */
	public byte[] pack() {
		int sendableSize = 0;
		byte[][] list = new byte[volumes.length][];
		for (int i = 0; i < volumes.length; i++) {
			list[i] = volumes[i].toBytes();
			sendableSize += list[i].length;
		}
		byte[] request = new byte[MSG_SIZE + sendableSize];
		int cursor = 0;
		ByteArrayUtils.wordToBEBytes(volumes.length, request, cursor);
		cursor += 2;
		for (int i = 0; i < volumes.length; i++) {
			byte[] volume = list[i];
			System.arraycopy(volume, 0, request, cursor, volume.length);
			cursor += volume.length;
		}
		return request;
	}

	public void unpack(byte[] request) {
		if ((request == null) || (request.length < MSG_SIZE)) {
			throw new IllegalArgumentException("ForthVolumeList");
		}
		int cursor = 0;
		int volumesInfoLength = ByteArrayUtils.wordFromBEBytes(request, cursor);
		cursor += 2;
		volumes = new VolumesInfo[volumesInfoLength];
		for (int i = 0; i < volumesInfoLength; i++) {
			// entry size is its leading length word plus a fixed 26 bytes
			if ((cursor + 2) > request.length) {
				throw new IllegalArgumentException("ForthVolumeList");
			}
			int infoLength = ByteArrayUtils
					.wordFromBEBytes(request, cursor);
			// Example: a leading word of 10 means a 36-byte entry, copied with its length word
			// included, so one such entry needs 2 + 36 = 38 bytes of input.
			infoLength += 26;
			if ((cursor + infoLength) > request.length) {
				throw new IllegalArgumentException("ForthVolumeList");
			}
			byte[] volume = new byte[infoLength];
			System.arraycopy(request, cursor, volume, 0, volume.length);
			volumes[i] = new VolumesInfo(volume);
			cursor += volume.length;
		}
	}

	/**
	 * Order matters: entries are compared pairwise by index using VolumesInfo.equals.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof ForthVolumeList)) {
			return false;
		}
		ForthVolumeList other = (ForthVolumeList) o;
		VolumesInfo[] others = other.getVolumes();
		if (others.length != this.volumes.length) {
			return false;
		}
		for (int i = 0; i < volumes.length; i++) {
			if (!volumes[i].equals(others[i])) {
				return false;
			}
		}
		return true;
	}


	public VolumesInfo[] getVolumes() {
		return volumes;
	}


	public void setVolumes(VolumesInfo[] volumes) {
		this.volumes = volumes;
	}

}
