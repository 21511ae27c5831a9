/*
 * Holds one mouse event as four 16-bit wire words: action, X, Y and buttons, at byte offsets 0, 2,
 * 4 and 6. The byte-array constructor decodes them from a received body. toBytes and
 * toByteArrayStream encode them back in the same order, each applying the caller's endian flag to
 * every word. A body decoded and then re-encoded with the same flag therefore keeps its field
 * order. The fields can also be set through the value constructor or the setters before encoding.
 */
package com.ibm.uk.greenock.ayudame.protocol.forthv1;

import com.ibm.uk.greenock.ayudame.exceptions.ForthBadParametersException;
import com.ibm.uk.greenock.ayudame.lib.IBMDefs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Class to represent mouse events sent by Forth CMD_MOUSE_EVENTs
 */
public class ForthMouseEvent
{
	private int actionWord; // mouse action
	private int xWord; // mouse X location
	private int yWord; // mouse Y location
	private int buttonsWord; // mouse buttons

	/**
	 * All four fields start at zero, so an untouched event encodes as all-zero words.
	 */
	public ForthMouseEvent()
	{
		this.actionWord = 0;
		this.xWord = 0;
		this.yWord = 0;
		this.buttonsWord = 0;
	}
	
	/**
	 * Constructs a new mouse event with the given parameters
	 * @param action the mouse action
	 * @param mouseX the X location of the mouse
	 * @param mouseY the Y location of the mouse
	 * @param buttons the bitmask of which of the buttons were pressed 
	 */
	public ForthMouseEvent(int action, int mouseX, int mouseY, int buttons)
	{
		this.actionWord = action;
		this.xWord = mouseX;
		this.yWord = mouseY;
		this.buttonsWord = buttons;
	}
	
	/**
	 * Bytes beyond the first eight are ignored. A shorter array is rejected with
	 * ForthBadParametersException, unlike the IllegalArgumentException used by the other body
	 * classes here.
	 */
	public ForthMouseEvent(byte[] rawBytes, boolean isbigEndian) throws ForthBadParametersException
	{
		if (rawBytes.length < 8)
		{
			throw new ForthBadParametersException();
		}
	
		byte[] action = new byte[2];
		byte[] x = new byte[2];
		byte[] y = new byte[2];
		byte[] buttons = new byte[2];

		// Each pass copies byte i of every field at once; for example, i = 1 takes bytes 1, 3, 5
		// and 7.
		for (int i = 0; i < 2; i++)
		{
			action[i] = rawBytes[i];
			x[i] = rawBytes[i+2];
			y[i] = rawBytes[i+4];
			buttons[i] = rawBytes[i+6];
		}

		// The same byte order is applied to all four words.
		if (isbigEndian)
		{
			this.actionWord = (int)IBMDefs.word_From_Big_Endian(action);
			this.xWord = (int)IBMDefs.word_From_Big_Endian(x);
			this.yWord = (int)IBMDefs.word_From_Big_Endian(y);
			this.buttonsWord = (int)IBMDefs.word_From_Big_Endian(buttons);
		}
		else
		{
			this.actionWord = (int)IBMDefs.word_From_Little_Endian(action);
			this.xWord = (int)IBMDefs.word_From_Little_Endian(x);
			this.yWord = (int)IBMDefs.word_From_Little_Endian(y);
			this.buttonsWord = (int)IBMDefs.word_From_Little_Endian(buttons);			
		}
	}
	
	/**
	 * Encodes into a new array sized from the four word arrays, laid out as action, X, Y, buttons.
	 * The result matches what toByteArrayStream writes for the same flag.
	 */
	public byte[] toBytes(boolean isbigEndian)
	{
		byte[] actionBytes;
		byte[] xBytes, yBytes;
		byte[] buttonBytes;
		
		if (isbigEndian)
		{
			actionBytes = IBMDefs.word_To_Big_Endian(this.actionWord);
			xBytes = IBMDefs.word_To_Big_Endian(this.xWord);
			yBytes = IBMDefs.word_To_Big_Endian(this.yWord);
			buttonBytes = IBMDefs.word_To_Big_Endian(this.buttonsWord);
		}
		else
		{
			actionBytes = IBMDefs.word_To_Little_Endian(this.actionWord);
			xBytes = IBMDefs.word_To_Little_Endian(this.xWord);
			yBytes = IBMDefs.word_To_Little_Endian(this.yWord);
			buttonBytes = IBMDefs.word_To_Little_Endian(this.buttonsWord);
		}

		byte[] packetBuffer = new byte[actionBytes.length + 
		                               xBytes.length + 
		                               yBytes.length + 
		                               buttonBytes.length];
		// buffCount carries the write position across the four loops, so each field lands directly
		// after the previous one.
		int buffCount = 0;
		
		// copy 4 items into a byte array
		
		for (int i = 0; i < actionBytes.length; i++)
		{
			packetBuffer [buffCount++] = actionBytes [i];
		}

		for (int i = 0; i < xBytes.length; i++)
		{
			packetBuffer [buffCount++] = xBytes [i];
		}

		for (int i = 0; i < yBytes.length; i++)
		{
			packetBuffer [buffCount++] = yBytes [i];
		}

		for (int i = 0; i < buttonBytes.length; i++)
		{
			packetBuffer [buffCount++] = buttonBytes [i];
		}
		
		return packetBuffer;
	}

	/**
	 * Writes the same four words straight to the stream instead of building an array, and returns
	 * the total byte count of the four words.
	 */
	public long toByteArrayStream(ByteArrayOutputStream out, boolean isbigEndian) throws IOException
	{
		byte[] actionBytes;
		byte[] xBytes, yBytes;
		byte[] buttonBytes;
		
		if (isbigEndian)
		{
			actionBytes = IBMDefs.word_To_Big_Endian(this.actionWord);
			xBytes = IBMDefs.word_To_Big_Endian(this.xWord);
			yBytes = IBMDefs.word_To_Big_Endian(this.yWord);
			buttonBytes = IBMDefs.word_To_Big_Endian(this.buttonsWord);
		}
		else
		{
			actionBytes = IBMDefs.word_To_Little_Endian(this.actionWord);
			xBytes = IBMDefs.word_To_Little_Endian(this.xWord);
			yBytes = IBMDefs.word_To_Little_Endian(this.yWord);
			buttonBytes = IBMDefs.word_To_Little_Endian(this.buttonsWord);
		}
		
		out.write(actionBytes);
		out.write(xBytes);
		out.write(yBytes);
		out.write(buttonBytes);
		
		return actionBytes.length + xBytes.length + yBytes.length + buttonBytes.length;
	}
	
	public int getActionWord()
	{
		return actionWord;
	}
	
	public void setActionWord(int actionWord)
	{
		this.actionWord = actionWord;
	}

	public int getButtonsWord()
	{
		return buttonsWord;
	}

	public void setButtonsWord(int buttonsWord)
	{
		this.buttonsWord = buttonsWord;
	}

	public int getXWord()
	{
		return xWord;
	}

	public void setXWord(int wordWord)
	{
		this.xWord = wordWord;
	}

	public int getYWord()
	{
		return yWord;
	}

	public void setYWord(int wordWord)
	{
		this.yWord = wordWord;
	}
	
}
