/*
 * Background thread with its own Looper, running a MessageHandler that is created on this thread.
 * handler stays null until run starts. Other threads should await handlerReadyLatch before reading
 * handler.
 */
package app.camera;

import android.os.Looper;

import com.talvaren.talvarenANPRfull.TalvarenANPR;
import com.talvaren.talvarenANPRfull.MessageHandler;

import java.util.concurrent.CountDownLatch;

public final class DecoderThread extends Thread {
	
	public final TalvarenANPR activity;
	
	public final CountDownLatch handlerReadyLatch;

    public MessageHandler handler;

    public DecoderThread(final TalvarenANPR activity) {
        this.activity = activity;
        this.handlerReadyLatch = new CountDownLatch(1);
    }

    @Override
    public final void run() {
        Looper.prepare();
        this.handler = new MessageHandler(this.activity);
        // Counted down after the assignment and before loop, because loop blocks until the Looper
        // quits.
        this.handlerReadyLatch.countDown();
        Looper.loop();
    }
}
