package com.ibm.uk.greenock.ayudame.protocol.forthv1;

import com.ibm.uk.greenock.ayudame.exceptions.ForthIllegalPacketException;
import com.ibm.uk.greenock.ayudame.lib.IBMDefs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Fixed 12-byte record of six 2-byte words: x, y, action, button, drag x, drag y, at offsets 0, 2,
 * 4, 6, 8, 10.
 */
public class ForthGuidanceData {
	
	//Cons
	public static final int GUIDE_BUTTON_NONE     = 0;
	/**
	 * These are bit values (4, 1, 2), not a sequence, so LEFT is 4 rather than 1.
	 */
	public static final int GUIDE_BUTTON_LEFT     = 4;		
	public static final int GUIDE_BUTTON_RIGHT    = 1;		
	public static final int GUIDE_BUTTON_MIDDLE   = 2;	
	
	/**
	 * Action codes run from 0 to 9 and are carried in actionWord.
	 */
	public static final int GUIDE_MOUSE_MOVE     = 0;
	public static final int GUIDE_CLICK          = 1;
	public static final int GUIDE_DOUBLE_CLICK   = 2;
	public static final int GUIDE_DRAW_MOVE      = 3;
	public static final int GUIDE_DRAW_TO        = 4;
	public static final int GUIDE_HIGH_MOVE      = 5;
	public static final int GUIDE_HIGH_TO        = 6;
	public static final int GUIDE_DRAG_START     = 7;
	public static final int GUIDE_DRAG_END       = 8;
	public static final int GUIDE_CLEAR_SCREEN   = 9;
	
	/**
	 * size is 12
	 */
  	public static final int SIZE = 12; 
    
	/**
	 * <pre>ifguide data</pre>
	 * Must be a word, value is dependant on the screen resolution. Is the main X position
	 * of the mouse (screen position coordinates)
	 */
	private int xWord;

    /**
     * Must be a word, value is dependant on the screen resolution. Is the main Y position
     * of the mouse (screen position coordinates)
     */
	private int yWord;
	
    /**
     * Must be a word: mouse move, click, double click, draw move, draw to, high move
     * , high to, drag start, drag end ; See the constants of this service
     */
	private int actionWord;
	
    /**
     * Must be a word: System.Windows.Forms.MouseButtons format
     */
	private int buttonWord;
	
    /**
     * Must be a word, value is dependant on the screen resolution
     */
	private int xDragWord;

    /**
     * Must be a word, value is dependant on the screen resolution
     */
	private int yDragWord;
	
    // ******** Constructors **********
	public ForthGuidanceData() {
		
	}
	
	 /**
     * In case we use a network buffer , better to use this constructor
     * @param byteArray
     * @param bigEndian
     */
    public ForthGuidanceData(byte[] byteArray, boolean bigEndian) throws ForthIllegalPacketException{
        // Arrays shorter than 12 bytes raise IllegalArgumentException. Any bytes past offset 11
        // are ignored.
        if(byteArray.length < ForthGuidanceData.SIZE)throw new IllegalArgumentException();
        
        byte[] x ,y, action, button, dragx, dragy;
        x = new byte[2];
        y = new byte[2];
        dragx = new byte[2];
        dragy = new byte[2];
        action = new byte[2];
        button = new byte[2];
        
        int i;
        // Word k is taken from bytes 2k and 2k+1. For example, action comes from bytes 4 and 5.
        for(i=0;i<2;i++) {
        	x[i] = byteArray[i];
        	y[i] = byteArray[i+2];
        	action[i] = byteArray[i+4];
        	button[i] = byteArray[i+6];
        	dragx[i] = byteArray[i+8];
        	dragy[i] = byteArray[i+10];
        }
        
        if(bigEndian) {
        	this.xWord = IBMDefs.word_From_Big_Endian(x);
            this.yWord = IBMDefs.word_From_Big_Endian(y);
            this.actionWord = IBMDefs.word_From_Big_Endian(action);
            this.buttonWord = IBMDefs.word_From_Big_Endian(button);
            this.xDragWord = IBMDefs.word_From_Big_Endian(dragx);
            this.yDragWord = IBMDefs.word_From_Big_Endian(dragy);
        }
        else {
        	this.xWord = IBMDefs.word_From_Little_Endian(x);
            this.yWord = IBMDefs.word_From_Little_Endian(y);
            this.actionWord = IBMDefs.word_From_Little_Endian(action);
            this.buttonWord = IBMDefs.word_From_Little_Endian(button);
            this.xDragWord = IBMDefs.word_From_Little_Endian(dragx);
            this.yDragWord = IBMDefs.word_From_Little_Endian(dragy);
        }
        
    }
	
	// ******** Methods *************
	public byte[] toBytes() {
		byte[] byteArrayStream;
		
		byteArrayStream = new byte[ForthGuidanceData.SIZE];
		

		byte[] x ,y, action, button, dragx, dragy;
		x = IBMDefs.word_To_Big_Endian(this.xWord);
		y = IBMDefs.word_To_Big_Endian(this.yWord);
		action = IBMDefs.word_To_Big_Endian(this.actionWord);
		button = IBMDefs.word_To_Big_Endian(this.buttonWord);
		dragx = IBMDefs.word_To_Big_Endian(this.xDragWord);
		dragy = IBMDefs.word_To_Big_Endian(this.yDragWord);		

		int i;
        for(i=0;i<2;i++) {
        	byteArrayStream[i] = x[i];
        	byteArrayStream[i+2] = y[i];
        	byteArrayStream[i+4] = action[i];
        	byteArrayStream[i+6] = button[i];
        	byteArrayStream[i+8] = dragx[i];
        	byteArrayStream[i+10] = dragy[i];
        }

    	return byteArrayStream;
	}
	
    /**
     * Writes the words in the same order as the constructor reads them, and always reports SIZE
     * (12) bytes.
     */
    public long toByteArrayStream(ByteArrayOutputStream data_buffer, boolean isBigEndian) throws IOException {
        //This method builds a ByteArrayOutputStream to which data from other streams can be added and then saved
    	
    	byte[] x ,y, action, button, dragx, dragy;
		if(isBigEndian) {
			x = IBMDefs.word_To_Big_Endian(this.xWord);
			y = IBMDefs.word_To_Big_Endian(this.yWord);
			action = IBMDefs.word_To_Big_Endian(this.actionWord);
			button = IBMDefs.word_To_Big_Endian(this.buttonWord);
			dragx = IBMDefs.word_To_Big_Endian(this.xDragWord);
			dragy = IBMDefs.word_To_Big_Endian(this.yDragWord);
		}
		else{
			x = IBMDefs.word_To_Little_Endian(this.xWord);
			y = IBMDefs.word_To_Little_Endian(this.yWord);
			action = IBMDefs.word_To_Little_Endian(this.actionWord);
			button = IBMDefs.word_To_Little_Endian(this.buttonWord);
			dragx = IBMDefs.word_To_Little_Endian(this.xDragWord);
			dragy = IBMDefs.word_To_Little_Endian(this.yDragWord);	
		}

        data_buffer.write(x);
        data_buffer.write(y);
        data_buffer.write(action);
        data_buffer.write(button);
        data_buffer.write(dragx);
        data_buffer.write(dragy);
        
        return ForthGuidanceData.SIZE;
    }
	// ******** getters and setters **********
    /**
     * Must be a word: mouse move, click, double click, draw move, draw to, high move
     * , high to, drag start, drag end ; See the constants of this service
     */
	public int getActionWord() {
		return actionWord;
	}
	
    /**
     * Must be a word: mouse move, click, double click, draw move, draw to, high move
     * , high to, drag start, drag end ; See the constants of this service
     */
	public void setActionWord(int action) {
		this.actionWord = action;
	}
	
	/**
	 * Must be a word: System.Windows.Forms.MouseButtons format
	 */
	public int getButtonWord() {
		return buttonWord;
	}
	
	/**
	 * Must be a word: System.Windows.Forms.MouseButtons format
	 */
	public void setButtonWord(int button) {
		this.buttonWord = button;
	}
	
	/**
	 * Must be a word, value is dependant on the screen resolution
	 */
	public int getXDragWord() {
		return xDragWord;
	}
	
	/**
	 * Must be a word, value is dependant on the screen resolution
	 */
	public void setXDragWord(int xDrag) {
		this.xDragWord = xDrag;
	}
	
	/**
	 * <pre>ifguide data</pre>
	 * Must be a word, value is dependant on the screen resolution. Is the main X position
	 * of the mouse (screen position coordinates)
	 */
	public int getXWord() {
		return xWord;
	}
	
	/**
	 * <pre>ifguide data</pre>
	 * Must be a word, value is dependant on the screen resolution. Is the main X position
	 * of the mouse (screen position coordinates)
	 */
	public void setXWord(int x) {
		this.xWord = x;
	}
	
	/**
	 * Must be a word, value is dependant on the screen resolution
	 */
	public int getYDragWord() {
		return yDragWord;
	}
	
	/**
	 * Must be a word, value is dependant on the screen resolution
	 */
	public void setYDragWord(int yDrag) {
		this.yDragWord = yDrag;
	}
	
	public int getYWord() {
		return yWord;
	}
	
	public void setYWord(int y) {
		this.yWord = y;
	}
}
