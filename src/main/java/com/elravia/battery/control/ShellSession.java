/*
 * Runs a shell subprocess on a descriptor from BatteryExec and passes its output to a
 * DataListener. start splits the command into at most three arguments, spawns the process, and
 * starts a WaitRunnable watcher thread and a PipeReaderRunnable reader thread that share this
 * session. It then writes an initial line. readOutput moves bytes from the RingBuffer into a fixed
 * buffer for the listener, and release hangs up the process group and closes the descriptor and
 * streams. write has no effect before start, because outputStream is created there.
 */
package com.elravia.battery.control;

import android.os.Handler;

import com.elravia.battery.BatteryExec;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public final class ShellSession {
	
	FileInputStream inputStream;
	FileOutputStream outputStream;
	FileDescriptor ptyFd;
	int pid = 0;
	
	private String shellCommand = "";
	private String initCommand;
	
	private byte[] readBuffer;
	RingBuffer inputReader;
	
	private DataListener outputListener;
	
	private Thread inputThread;
	private Thread watcherThread;
	
	final Handler outputHandler = new RefreshHandler(this);
	Handler uiHandler = new StatusHandler(this);
	
	// Hangs up the shell's process group and closes its descriptor and streams.
	static void release(ShellSession session) {
		// A pid of 0 means no process. Resetting it makes a second release skip the hangup. Each
		// native call is retried once after BatteryExec.getInstance(), and a second failure
		// propagates.
		if (session.pid != 0) {
			try {
				BatteryExec.hangupProcessGroup(session.pid);
			} catch (Throwable t) {
				BatteryExec.getInstance();
				BatteryExec.hangupProcessGroup(session.pid);
			}
			session.pid = 0;
		}
		if (session.ptyFd != null) {
			try {
				BatteryExec.close(session.ptyFd);
			} catch (Throwable t) {
				BatteryExec.getInstance();
				BatteryExec.close(session.ptyFd);
			}
			session.ptyFd = null;
		}
		// Both closes share one try, so if closing inputStream throws, outputStream stays open.
		try {
			if (session.inputStream != null) {
				session.inputStream.close();
			}
			if (session.outputStream != null) {
				session.outputStream.close();
			}
		} catch (Exception e) { }
	}
	
	public final void setOutputListener(DataListener listener) {
		outputListener = listener;
	}
	public final String getShellCommand() {
		return shellCommand;
	}
	/**
	 * Stores the text as shellCommand, which start would later run as the command line. Failures
	 * are swallowed, including a null outputStream before start.
	 */
	public final void write(String command) {
		try {
			shellCommand = command;
			outputStream.write(command.getBytes("UTF-8"));
			outputStream.flush();
		} catch (Exception e) { }
	}
	/**
	 * A null or blank shellCommand starts "/system/bin/sh -".
	 */
	public final void start() {
		int[] processId = new int[1];
		String command = shellCommand;
        if (command == null || command.trim().equals("")) {
            command = "/system/bin/sh -";
        }
        List<String> toks = new ArrayList<String>();
        
        int pos = 0;
        int len = command.length();
        StringBuilder builder = new StringBuilder();
        char c;
        // 0: inside a token, 1: between tokens, 2: inside a quoted token
        int state = 1;
        
        // Quotes may open in the middle of a token, and backslash escapes work only inside quotes.
        // Example: sh -c "echo \"hi\"" yields the tokens sh, -c and echo "hi".
        while (pos < len) {
            c = command.charAt(pos);
            switch (state) {
            case 0:
            	if (Character.isWhitespace(c)) {
            		toks.add(builder.toString());
            		builder.delete(0, builder.length());
            		state = 1;
            	} else if (c == '"') {
            		state = 2;
            	} else {
            		builder.append(c);
            	}
            	break;
            case 1:
            	if (Character.isWhitespace(c)) {
            		// do nothing
            	} else if (c == '"') {
            		state = 2;
            	} else {
            		builder.append(c);
            		state = 0;
            	}
            	break;
            case 2:
            	if (c == '\\') {
            		if ((pos + 1) < len) {
            			builder.append(command.charAt(pos + 1));
            			pos++;
            		}
            	} else if (c == '"') {
            		state = 0;
            	} else {
            		builder.append(c);
            	}
            	break;
            }
            pos++;
        }
        // A final token is added only if it is non-empty.
        if (builder.length() > 0) {
            toks.add(builder.toString());
        }
        
        // Only the first three tokens reach the subprocess; any further tokens are ignored.
        String arg0 = toks.get(0);
        String arg1 = null;
        String arg2 = null;
        if (toks.size() >= 2) {
            arg1 = toks.get(1);
        }
        if (toks.size() >= 3) {
            arg2 = toks.get(2);
        }
		
        try {
    	    ptyFd = BatteryExec.createSubprocess(arg0, arg1, arg2, processId);
        } catch (Throwable t) {
        	BatteryExec.getInstance();
    	    ptyFd = BatteryExec.createSubprocess(arg0, arg1, arg2, processId);
        }
        // createSubprocess reports the child pid through the one-slot array.
        pid = processId[0];
        
        WaitRunnable watcher = new WaitRunnable(this);
        watcherThread = new Thread(watcher);
        watcherThread.setName("Process watcher");
        watcherThread.setPriority(Thread.NORM_PRIORITY);
        watcherThread.start();
        
        // Both streams use the same descriptor, so writes go to the shell and reads come from its
        // output.
        outputStream = new FileOutputStream(ptyFd);
        inputStream = new FileInputStream(ptyFd);
        
        // Caps how much a single readOutput call can deliver.
        readBuffer = new byte[10240];
        inputReader = new RingBuffer(this);
        
        inputThread = new Thread(new PipeReaderRunnable(this));
        inputThread.setName("Input reader");
        inputThread.setPriority(Thread.MAX_PRIORITY);
        inputThread.start();
        
        String init = initCommand;
        // A null or empty initCommand falls back to the PATH export line. write also stores that
        // line as shellCommand.
        if (init == null || init.equals("")) {
            init = "export PATH=/data/local/bin:$PATH";
        }
        if (init.length() > 0) {
            write(init + '\r');
        }
    }
	
	/**
	 * Reads at most min(available, 10240) bytes. Example: with 15000 bytes available, 10240 are
	 * delivered now and the rest on a later call. The same buffer is passed on every call, and an
	 * interrupted read skips the listener.
	 */
	public final void readOutput() {
		int available = inputReader.available();
		int bytesToRead = Math.min(available, readBuffer.length);
		try {
			int bytesRead = inputReader.read(readBuffer, 0, bytesToRead);
			if (outputListener != null) {
				outputListener.onData(readBuffer, bytesRead);
			}
		} catch (InterruptedException e) { }
	}
}
