/*
 * Background loop that copies bytes from the shell's input stream into owner.inputReader. After
 * each chunk it posts message 1 to owner.outputHandler so the output can be read on that handler's
 * thread. The loop ends when the stream reaches end of file or on an I/O error or interruption.
 */
package com.elravia.battery.control;

import java.io.IOException;

final class PipeReaderRunnable implements Runnable {
    private byte buffer[];
    final ShellSession owner;

    PipeReaderRunnable(ShellSession shell) {
        owner = shell;
        buffer = new byte[10240];
    }

    @Override
    public final void run() {
        try {
            while(true) {
                int len = owner.inputStream.read(buffer);
                // -1: the shell has exited.
                if (len < 0) {
                    return;
                }
                owner.inputReader.write(buffer, 0, len);
                // A short pause before posting gives more output time to arrive before the handler
                // reads it.
                Thread.sleep(10L);
                owner.outputHandler.sendMessage(owner.outputHandler.obtainMessage(1));
            }
        } catch(IOException e) {
            return;
        } catch(InterruptedException e) {
            return;
        }
    }
}
