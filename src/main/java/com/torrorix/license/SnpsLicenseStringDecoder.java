package com.torrorix.license;

import oracle.odi.license.logging.LicenseLogger;
import oracle.odi.logging.OdiLevels;

/**
 * This class handles the decoding of the strings. The string holds a sequence of
 * commands (xor, and, or, not, jump) that are applied to the resulting bytes one at a time.
 */
public class SnpsLicenseStringDecoder
{
	/**
	 * Operation number for end of file - warning, has to be 0 !
	 */
	protected final static int CMD_EOF = 0;

	/**
	 * Operation number for XOR operations.
	 */
	protected final static int CMD_XOR = CMD_EOF + 1;

	/**
	 * Operation number for "and" operations.
	 */
	protected final static int CMD_AND = CMD_EOF + 2;

	/**
	 * Operation number for "or" operations.
	 */
	protected final static int CMD_OR = CMD_EOF + 3;

	/**
	 * Operation number for "not" operations.
	 */
	protected final static int CMD_NOT = CMD_EOF + 4;

	/**
	 * Operation number for jump operations.
	 */
	protected final static int CMD_JUMP = CMD_EOF + 5;

	/**
	 * Number of bits for the command identity (will support 2^n commands).
	 */
	protected final static int CMD_SIZE = 3;
	
	/**
	 * Number of bits reserved for the length of the operations.
	 */
	protected final static int LENGTH_SIZE = 4;
	
	/**
	 * Number of bits for the offset.
	 */
	protected final static int OFFSET_SIZE = 3;

	/**
	 * Get the string for the command number, used for debug
	 * @return Command string
	 */
	protected String cmdToString(int pCmd)
	{
		return String.valueOf(pCmd);
	}
	
	/**
	 * Decodes and applies a command.
	 * 
	 * @param pCurrent Current value, to work on if need be.
	 * @param pCommand array of boolvalues, to read the command
	 * @param pOffset current offset. Has to be moved as much as need be.
	 * @param pGranul granularity, the number of bits needed to read an int.
	 * @return an array of objects of size 4.<br>
	 * CMD at rez[0]<br>
	 * Current value at rez[1]<br>
	 * Resulting offset at rez[2] (where we are in the boolean array). Its class is Integer.<br>
	 * If we have a jump, it is rez[3]. Its class is Integer.
	 */
	protected Object[] decodeCommand(byte pCurrent, boolean[] pCommand, int pOffset, int pGranul)
	{
		Object[] rez = new Object[4];
		//Determine whether what is the command
		int curCmd = getIntFromBoolArray(pCommand, pOffset, pOffset + CMD_SIZE);
		pOffset += CMD_SIZE;
		if(LicenseLogger.LOGGER.isLoggable(OdiLevels.FINEST))
		{
			LicenseLogger.LOGGER.finest("Decode: " + cmdToString(curCmd));
		}
		
		switch (curCmd)
		{
		// Unknown command codes act like EOF and end decoding.
		default: // EOF, should retun the same line
		case CMD_EOF:
			break;
		case CMD_NOT:
		{
			// NOT is unary therefore does not have the following information
			byte not = 0;
			int b = 1;
			// Inverts all eight bits of the byte.
			for (int i = 0; i < 8; i++)
			{
				if((pCurrent & b) == 0)
				{
					not |= b;
				}
				b <<= 1;
			}
			pCurrent = not;
			break;
		}
		case CMD_JUMP:
			// Determine whether what the new offset is
		{
			// The jump target takes granul bits and is used as an index into the output bytes.
			rez[3] = new Integer(getIntFromBoolArray(pCommand, pOffset, pOffset+pGranul));
			if(LicenseLogger.LOGGER.isLoggable(OdiLevels.FINEST))
			{
				LicenseLogger.LOGGER.finest("New byte: " + rez[3]);
			}
			pOffset += pGranul;
			break;
		}
		case CMD_AND:
		case CMD_XOR:
		case CMD_OR:
		{
			// Read offet and length
			
			int offset = getIntFromBoolArray(pCommand, pOffset, pOffset + OFFSET_SIZE);
			pOffset += OFFSET_SIZE;
			int length = getIntFromBoolArray(pCommand, pOffset, pOffset + LENGTH_SIZE);
			pOffset += LENGTH_SIZE;
			
			// Read flags
			int b = 1 << offset;
			String values = "";
			for (int i = 0; i < length; i++)
			{
				// XOR and OR act on set flags, and AND clears bits on unset flags.
				if(pCommand[pOffset + i])
				{
					values += "1";
					switch(curCmd)
					{
					case CMD_XOR:
						pCurrent ^= b;
						break;
					case CMD_OR:
						pCurrent |= b;
						break;
					}
					
				}
				else
				{
					values += "0";
					switch(curCmd)
					{
					case CMD_AND:
						pCurrent &= b;
						break;
					}
				}
				b <<= 1;
			}
			
			if(LicenseLogger.LOGGER.isLoggable(OdiLevels.FINEST))
			{
				LicenseLogger.LOGGER.finest("Offset: " + offset
					+ ", length="
					+ length
					+ ", values="
					+ values);
			}
			// Skips past the flag bits that were just consumed.
			pOffset += length;
			break;
		
		}
		}
		
		// Every return has the same
		rez[0] = new Integer(curCmd);
		// rez[3] is filled only for jumps.
		rez[2] = new Integer(pOffset);
		rez[1] = new Byte(pCurrent);
		return rez;
	}
	
	/**
	 * Output length comes from the first two characters, each holding six bits: nbBytes = (c0 - '
	 * ') + 64 * (c1 - ' ').
	 */
	public byte[] decodeString(String pOrig)
	{
		LicenseLogger.LOGGER.finest("Decoding...");
		// Restore the substituted characters
		pOrig = pOrig.replace('}', '\\');
		pOrig = pOrig.replace('{', '"');
		
		// Read the first 2 characters to know the number of bytes
		int nbBytes = pOrig.charAt(0) - ' ' + 64 * (pOrig.charAt(1) - ' ');
		// Create the bytes
		byte[] rez = new byte[nbBytes];
		
		int rezCursor = 0;
		
		// granul is the bit width needed to hold the value nbBytes, for example 4 bits when
		// nbBytes is 8.
		int granul = (int) (Math.log(nbBytes) / Math.log(2)) + 1;
		boolean[] orig = getStringAsBooleans(pOrig.substring(2));
		int cmdCursor = 0;
		
		// The loop ends only on an EOF command. Reading past the bit array or the output throws an
		// ArrayIndexOutOfBoundsException.
		while (true)
		{
			Object[] ret = decodeCommand(rez[rezCursor], orig, cmdCursor, granul);
			int cmd = ((Integer) ret[0]).intValue();
			
			if(cmd == CMD_EOF)
		    {
            	return rez;
            }
			if(cmd == CMD_JUMP)
			{
				rezCursor = ((Integer) ret[3]).intValue();
			}
			else
			{
				// Every command other than a jump writes its result to the current byte.
				rez[rezCursor] = ((Byte) ret[1]).byteValue();
			}
			cmdCursor = ((Integer) ret[2]).intValue();
		}
	}
	
	private int getIntFromBoolArray(boolean[] pOrig, int begin, int lastExcluded)
	{
		int rez = 0;
		
		int b = 1;
		for (int i = begin; i < lastExcluded; i++)
		{
			if(pOrig[i])
			{
				rez += b;
			}
			b <<= 1;
		}
		
		return rez;
	}
	
	private boolean[] getStringAsBooleans(String pOrig)
	{
		// Create a boolean array long enough
		boolean[] rez = new boolean[pOrig.length() * 6];
		
		for (int i = 0; i < pOrig.length(); i++)
		{
			// Each character carries six bits relative to ' ', stored with the most significant
			// bit first.
			int cur = pOrig.charAt(i) - ' ';
			int b = 1 << 5;
			for (int j = 0; j < 6; j++)
			{
				rez[i * 6 + j] = (cur & b) != 0;
				b >>= 1;
			}
		}
		
		return rez;
	}
	
	protected static final int TRACE = 0;
}
