/*
 * Converts one volume's name and three 64-bit sizes (total, free, free quota) to and from packet
 * bytes. The layout is a big-endian word giving the name's byte count, the name in
 * ForthConstants.ENCODING, then each size as two big-endian dwords with the low half first and the
 * high half second. The byte-array constructor reads this layout in order, advancing one offset,
 * and toBytes writes the same order, so both must change together; equals compares all four
 * fields.
 */
package com.ibm.uk.greenock.ayudame.protocol.forthv2;

import com.ibm.uk.greenock.ayudame.lib.ByteArrayUtils;

import java.io.UnsupportedEncodingException;

public class VolumesInfo {

	private String volumeName;

	private long totalSize;

	private long freeSize;

	private long freeQuotaSize;

	public VolumesInfo(byte[] packetData) {
		// The minimum length allows for the count word and the three sizes with an empty name; on
		// null or shorter input every field keeps its default.
		if (packetData == null
                || packetData.length < (ForthConstants.SIZEOF_WORD + 3 * ForthConstants.SIZEOF_QWORD)) {
            return;
        }
        int offset = 0;
        
        int tmpVolNameByteCnt = ByteArrayUtils.wordFromBEBytes(packetData, offset);
        offset += ForthConstants.SIZEOF_WORD;
        try {
            this.volumeName = new String(packetData, offset, tmpVolNameByteCnt,
                ForthConstants.ENCODING);
        } catch (UnsupportedEncodingException uee) {
            this.volumeName = new String(packetData, offset, tmpVolNameByteCnt);
        }
        // Skipping the name's byte count puts the offset at the first size, whose position depends
        // on the name's encoded length.
        offset += tmpVolNameByteCnt;

        // The first dword read is the low half and the second is the high half, for example low
        // 0x00000001 and high 0x00000002 give 0x0000000200000001, which is 8589934593.
        long tmpInt01 = ByteArrayUtils.dwordFromBEBytes(packetData, offset);
        offset += ForthConstants.SIZEOF_DWORD;
        long tmpInt02 = ByteArrayUtils.dwordFromBEBytes(packetData, offset);
        offset += ForthConstants.SIZEOF_DWORD;
        // 0xFFFFFFFFL is a long mask that keeps only the low 32 bits, so a negative low dword
        // cannot overwrite the high half through the OR.
        tmpInt02 &= 0xFFFFFFFFL;
        // Shifting moves the high dword into the upper 32 bits so the OR below can join it to the
        // low half.
        tmpInt02 <<= 32;
        tmpInt01 &= 0xFFFFFFFFL;
        this.totalSize = tmpInt02 | tmpInt01;

        // Same low-then-high assembly for the free size, read from the next two dwords.
        tmpInt01 = ByteArrayUtils.dwordFromBEBytes(packetData, offset);
        offset += ForthConstants.SIZEOF_DWORD;
        tmpInt02 = ByteArrayUtils.dwordFromBEBytes(packetData, offset);
        offset += ForthConstants.SIZEOF_DWORD;
        tmpInt02 &= 0xFFFFFFFFL;
        tmpInt02 <<= 32;
        tmpInt01 &= 0xFFFFFFFFL;
        this.freeSize = tmpInt02 | tmpInt01;

        // Same assembly again for the free quota size, the last field in the packet.
        tmpInt01 = ByteArrayUtils.dwordFromBEBytes(packetData, offset);
        offset += ForthConstants.SIZEOF_DWORD;
        tmpInt02 = ByteArrayUtils.dwordFromBEBytes(packetData, offset);
        offset += ForthConstants.SIZEOF_DWORD;
        tmpInt02 &= 0xFFFFFFFFL;
        tmpInt02 <<= 32;
        tmpInt01 &= 0xFFFFFFFFL;
        this.freeQuotaSize = tmpInt02 | tmpInt01;		
	}
	
	public VolumesInfo() {
	}
	
    public byte[] toBytes() {
        byte[] rtn;
        byte[] tmpVolNameTab;
        
        try {
        	tmpVolNameTab = this.volumeName.getBytes(ForthConstants.ENCODING);
        } catch (UnsupportedEncodingException uee) {
        	tmpVolNameTab = this.volumeName.getBytes();
        }
        
        // Buffer size is the count word, the three sizes and the encoded name bytes, matching what
        // the constructor expects.
        rtn = new byte[ForthConstants.SIZEOF_WORD + 3 * ForthConstants.SIZEOF_QWORD +
            tmpVolNameTab.length]; 
        
        int offset = 0;
        // The count written is the encoded byte length, so the reader's offset arithmetic lands on
        // the first size.
        ByteArrayUtils.wordToBEBytes(tmpVolNameTab.length, rtn, offset);
        offset += ForthConstants.SIZEOF_WORD;
        System.arraycopy(tmpVolNameTab, 0, rtn, offset, tmpVolNameTab.length);
        offset += tmpVolNameTab.length;
        
        long tmpInt01 = this.totalSize >> 32;
        tmpInt01 &= 0xFFFFFFFFL; // this is to fix officious java compiler that
                                 // insists on doing sign extension
        long tmpInt02 = this.totalSize & 0xFFFFFFFFL;
        // The low half is written before the high half, matching the constructor's read order; for
        // totalSize 8589934593 this writes 1 and then 2.
        ByteArrayUtils.dwordToBEBytes(tmpInt02, rtn, offset);
        offset += ForthConstants.SIZEOF_DWORD;
        ByteArrayUtils.dwordToBEBytes(tmpInt01, rtn, offset);
        offset += ForthConstants.SIZEOF_DWORD;

        tmpInt01 = this.freeSize >> 32;
        tmpInt01 &= 0xFFFFFFFFL; // this is to fix officious java compiler that
                                 // insists on doing sign extension
        tmpInt02 = this.freeSize & 0xFFFFFFFFL;
        // Free size is written low half first, the same way.
        ByteArrayUtils.dwordToBEBytes(tmpInt02, rtn, offset);
        offset += ForthConstants.SIZEOF_DWORD;
        ByteArrayUtils.dwordToBEBytes(tmpInt01, rtn, offset);
        offset += ForthConstants.SIZEOF_DWORD;
    
        tmpInt01 = this.freeQuotaSize >> 32;
        tmpInt01 &= 0xFFFFFFFFL; // this is to fix officious java compiler that
                                 // insists on doing sign extension
        tmpInt02 = this.freeQuotaSize & 0xFFFFFFFFL;
        // Free quota size goes last, low half first, ending the buffer exactly.
        ByteArrayUtils.dwordToBEBytes(tmpInt02, rtn, offset);
        offset += ForthConstants.SIZEOF_DWORD;
        ByteArrayUtils.dwordToBEBytes(tmpInt01, rtn, offset);
        offset += ForthConstants.SIZEOF_DWORD;
        
        return rtn;
    }
    
    /**
     * Any non-VolumesInfo argument, including null, gives false before the fields are compared.
     */
    public boolean equals(Object obj) {
        if (! (obj instanceof VolumesInfo)) {
            return false;
        }
        VolumesInfo vi = (VolumesInfo) obj;
        if (! this.volumeName.equals(vi.getVolumeName())) {
            return false;
        }
        if (this.totalSize != vi.getTotalSize()) {
            return false;
        }
        if (this.freeSize != vi.getFreeSize()) {
            return false;
        }
        if (this.freeQuotaSize != vi.getFreeQuotaSize()) {
            return false;
        }
        return true;
    }
    
    public long getFreeQuotaSize() {
        return freeQuotaSize;
    }

    public void setFreeQuotaSize(long freeQuotaSize) {
        this.freeQuotaSize = freeQuotaSize;
    }

    public long getFreeSize() {
        return freeSize;
    }

    public void setFreeSize(long freeSize) {
        this.freeSize = freeSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public String getVolumeName() {
        return volumeName;
    }

    public void setVolumeName(String volumeName) {
        this.volumeName = volumeName;
    }
}
