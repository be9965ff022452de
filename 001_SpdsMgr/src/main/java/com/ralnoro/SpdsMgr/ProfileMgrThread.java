package com.ralnoro.SpdsMgr;

import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Polls ProfileUtil broadcasts into a reused vector and hands each result to the table model on
 * the Swing event thread.
 */
public class ProfileMgrThread extends Thread {
    
    private ProfileUtil        profileUtil;      // profiler util
    private ProfileTableModel  profileTblModel;    // profile-table data
	private Vector             currProfileVect;  // current profile vector
    private int                msecDelay;        // delay time between broadcast reads
    
    /**
     * Volatile because stopMe writes it from another thread. 0 loops until stopped, and -1 ends
     * the loop at the next check.
     */
    public volatile int  iterations = 0;    // number of loops to perform (0 loops until stopped)
    
    
    private  static final boolean condLog     = false;
    
    /**
     * Constructor for ProfileMgrThread
     * The thread will be waiting msecDelay mseconds between reads.
     * The thread will perform iterations reads; 0 reads until stopped.
     */
    public ProfileMgrThread(ProfileUtil pu, ProfileTableModel ptm, int mdelay, int iter) {
        super();
        
        profileUtil        = pu;
        profileTblModel    = ptm;
        currProfileVect    = null;
        msecDelay          = mdelay;
        iterations         = iter;
    }
    
    public ProfileMgrThread(ProfileUtil pu, ProfileTableModel ptm) {
        this(pu,ptm,500,0);
        condLog("*** ProfileMgrThread initialized ***\n"); 
    }

    
    /* The method that is run when the thread is started */
    public void run() {  
        currProfileVect = new Vector(0, 1); // HardCode
        
        // With iterations 3 the loop runs i = 0, 1, 2. With 0 it runs until stopMe, because -1
        // makes both conditions false.
        for (int i=0; i<iterations || 0==iterations; i++) {
            condLog("ProfileMgrThread obtaining new data\n");            
            // A true return means failure; the thread ends and the table keeps its last rows.
            if (profileUtil.processPidBroadcast(currProfileVect)) {
                condLog("*** ERROR *** Failure in ProfileUtil.processPidBroadcast.");
                return ;
            }
            condLog("Updating ProfileTableModel with new data: of " + currProfileVect.size() + " records.\n");
            // the table gets its own copy, on the display thread, as the next broadcast refills this one
            final Vector shown = new Vector(currProfileVect);
            SwingUtilities.invokeLater(new Runnable() { public void run() { profileTblModel.setList(shown,false); } });
            try {
                sleep(msecDelay);
                condLog("ProfileMgrThread awake after " + msecDelay + " mseconds\n");            
            } catch(InterruptedException ie) {
                logPrint("Interrupted Exception while sleeping\n    " + ie);
            }
        }
    }
     
    public void  stopMe() { iterations = -1; }
         
    
    //
    // logging utilities
    //
    
    private static void logPrint(String s) { DiagDialog.writeln(s); }

	private void condLog() {condLog(null);}

	private static void condBufPrint(String s, byte[] buf) { 
	}

	private void condLog(String s) {
		if (DiagDialog.getOption(DiagDialog.PROFILETHD)) {
			ProfileMgrThread.logPrint(s);
		}
	}
}
