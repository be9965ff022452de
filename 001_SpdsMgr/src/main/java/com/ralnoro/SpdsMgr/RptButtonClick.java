/*
 * Runs on its own thread to click a Swing button repeatedly. It clicks up to `rptCnt` times,
 * optionally sleeping `sleepMilli` between clicks, and stops early once the button turns disabled.
 * After the loop it re-enables `causeAction` if one was given. Each click logs a banner through
 * `DiagDialog`, because `condLog` is fixed to true.
 */
package com.ralnoro.SpdsMgr;

import javax.swing.Action;
import javax.swing.JButton;

public class RptButtonClick extends Thread
{
	private JButton		rptButton = null;
	private int       	rptCnt    = 0;
	private Action		causeAction = null;
	private int 		sleepMilli = 0;
	
	private final  static boolean condLog = true;

	//============================== Constructor ==============================
	public RptButtonClick(JButton rb, int rptNum, Action ca) {
		rptButton    = rb;
		rptCnt       = rptNum;
		causeAction  = ca;
		// Zero means no pause between clicks.
		sleepMilli   = 0;
	}

	//============================== Constructor ==============================
	public RptButtonClick(JButton rb, int rptNum, Action ca, int slp) {
		rptButton    = rb;
		rptCnt       = rptNum;
		causeAction  = ca;
		sleepMilli   = slp;
	}

	//============================== RUN ==============================
	public void run() {
		// If the button is already disabled when the thread starts, nothing is clicked and
		// `causeAction` is left as it was.
		if (rptButton.isEnabled()) {
			for (int i = 0; i < rptCnt; i++) {
				condLog("###################################################");
				condLog("# Repeat Button: " 
									+ rptButton.getText() 
									+ " : " 
									+ i);
				condLog("###################################################");
				rptButton.doClick();
				Thread.yield();
				try {
					if (0 < sleepMilli) {
						sleep(sleepMilli);
					}
				} catch (InterruptedException ie) {}
				// For example, with `rptNum` 10 and the button disabling itself on the third
				// click, exactly 3 clicks happen.
				if (!rptButton.isEnabled()) {
					break;
				}
			}
			if (null != causeAction) {
				causeAction.setEnabled(true);
			}
		}
	}

    //============================== LOGPRINT ==============================
    protected static void logPrint(String s)
    {
        DiagDialog.writeln(s);
    }

    //============================== CONDLOG ==============================
    public static void condLog()
    {
        condLog("");
    }

    //============================== CONDLOG ==============================
    public static void condLog(String s)
    {
        if (condLog) {
            logPrint(s);
        }
    }
}
