/*
 * Prefixes each message with the current time, formatted by a SimpleDateFormat pattern, and
 * forwards it to a wrapped listener fixed at construction; the one-argument constructor supplies a
 * default pattern.
 */
package oracle.odi.platformcompiler.support.listener;

import java.text.SimpleDateFormat;
import java.util.Date;

import oracle.odi.platformcompiler.IOdiTechnologySwitchListener;

/**
 * This class allows to add a time stamp to the message.
 *
 */
public class OdiTechnologySwitchListenerAddTimeStamp implements IOdiTechnologySwitchListener {

	private IOdiTechnologySwitchListener mWrappedListener;

	private String mPattern;

	public OdiTechnologySwitchListenerAddTimeStamp(IOdiTechnologySwitchListener pWrappedListener) {
		this(pWrappedListener, "yyyy-MM-dd HH:mm:ss");
	}

	public OdiTechnologySwitchListenerAddTimeStamp(IOdiTechnologySwitchListener pWrappedListener, String pPattern) {
		mWrappedListener = pWrappedListener;
		mPattern = pPattern;
	}

	@Override
	public void message(String pMessage) {
		// Creating a formatter per call means no SimpleDateFormat, which is not thread-safe, is
		// shared between calls.
		SimpleDateFormat sdf = new SimpleDateFormat();
		sdf.applyPattern(mPattern);

		// A tab and dash separate the time stamp from the original text.
		mWrappedListener.message(sdf.format(new Date()) + "\t- " + pMessage);
	}

}
