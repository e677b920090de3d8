/*
 * Saves a backup through the frame every five minutes on its own thread until halt is called. halt
 * only sets a volatile flag, which the sleep loop checks every 250 ms, so a halt ends the wait
 * early, but the backup after that wait is still written before the loop stops.
 */
package ixsalin;

/**
 * This class saves a temporary backup of the file in case of power failure, etc.
 */
public class BackupThread extends Thread {

    private static final long SAVE_EVERY = 300000L; // 300000ms = 5 minutes.
    private boolean running = false;
    private volatile boolean halting = false;
    private DRFrame frame;
    
    
    public BackupThread(DRFrame frame) {
        this.frame = frame;
        // The thread starts inside the constructor, so the frame must be able to save from this
        // point on.
        start();
    }
    
    
    public void run() {
        running = true;
        while (running) {
            safeSleep(SAVE_EVERY);
            saveBackup();
            if (halting) {
                running = false;
            }
        }
        running = false;
    }
    
    
    private void safeSleep(long ms) {
        long remaining = ms;
        while (remaining > 0L) {
            try {
                Thread.currentThread().sleep(250L);
            }
            catch (InterruptedException ex) {
            }
            remaining -= 250L;
            if (halting) {
                remaining = 0L;
            }
        }
    }
    

    public void halt() {
        halting = true;
    }
    
    
    private void saveBackup() {
        frame.saveBackup();
    }
    
    
}// END CLASS
