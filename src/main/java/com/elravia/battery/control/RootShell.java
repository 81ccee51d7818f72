/*
 * Keeps an interactive shell session, collects its output bytes, and when a prompt character
 * arrives near the end of a chunk, hands the collected text to parseOutput. parseOutput treats the
 * first line as the echoed command and the rest as its result, then routes it to listeners. An su
 * result sets rootGranted, the PATH export signals completion, BatteryOptimizer commands go to
 * resultListener, and other commands trigger onUpdate. requestRoot sends su from another thread
 * and connect replaces the session. Output is handled as it arrives, so a listener misses any
 * result that comes before it is set.
 */
package com.elravia.battery.control;

import android.os.Environment;

import com.common.util.DeviceUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;

public final class RootShell implements com.elravia.battery.control.DataListener {
	/**
	 * Compared in onData against the collected text, and prefixed to baseDir to form listPath.
	 */
	private String lsCommand;
	private String baseDir;
	private String listPath;
	private String cmdHead;
	private String cmdArg;
	private String cmdTail;
	private String cmdSuffix;
	private String cmdFlag;
	private String cmdText;
	private boolean busy;
	private java.lang.String cmdPrefix;
	private boolean rootGranted;
	private boolean running;
	/**
	 * Holds the bytes received since the last prompt that closed a block of output.
	 */
	private ByteArrayOutputStream output;
	private ShellSession session;
	private UpdateListener execListener;
	private UpdateListener queueListener;
	private ExtendedListener resultListener;
	private com.elravia.battery.control.Marker mountListener;
	private CompletionListener exitListener;
	private ToggleListener outputListener;
	private File sdcardDir;
	private boolean writable;
	private boolean fallbackStorage;

	/**
	 * The session starts here, before any listener can be set, so early output reaches only the
	 * listeners that exist at that moment.
	 */
	public RootShell() {
		super();
		this.lsCommand = "ls -l ";
		this.baseDir = "/";
		this.listPath = "/";
		this.cmdHead = "";
		this.cmdArg = "";
		this.cmdTail = "";
		this.cmdSuffix = "";
		this.cmdFlag = "";
		this.cmdText = "";
		this.busy = false;
		this.cmdPrefix = "";
		this.running = true;
		this.output = new ByteArrayOutputStream();
		this.session = new ShellSession();
		this.session.setOutputListener(this);
		this.session.start();
		// When external storage is unavailable, baseDir stays "/" and fallbackStorage records it.
		if (!DeviceUtils.isExternalStorageAvailable()) {
			this.baseDir = "/";
			this.fallbackStorage = true;
		} else {
			this.fallbackStorage = false;
			this.baseDir = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		this.sdcardDir = Environment.getExternalStorageDirectory();
		if (this.sdcardDir == null) {
			this.sdcardDir = new File("/sdcard");
		}
		if(this.listPath == null || this.listPath.startsWith("/")) {
			if(this.listPath == null) {
				this.listPath = "/";
			}
		} else {
			this.listPath = "/" + this.listPath;
		}
		// listPath becomes the listing command for baseDir, such as "ls -l /" in the fallback
		// case.
		this.listPath = this.lsCommand + this.baseDir;
		this.writable = DeviceUtils.isExternalStorageWritable();
	}
	
	/**
	 * The write happens on a new thread, so the caller is not blocked by it.
	 */
	public void requestRoot() {
		new RootProbeThread(this).start();
	}
	
	/**
	 * For "su\nPermission denied", the command is "su" and the result is "Permission denied",
	 * which sets rootGranted to false.
	 */
	private void parseOutput(String cmdOutput) {
        String trimmedCommand = "";
        String trimmedResult = "";

        String remainingOutput = cmdOutput;
        while (remainingOutput != null && !"".equals(remainingOutput)) {
            // Only the text before the first newline counts as the command; without a newline, the
            // whole text is the command and the result is empty.
            int index = remainingOutput.indexOf("\n");
            if (index > 0) {
                trimmedCommand = remainingOutput.substring(0, index);
                remainingOutput = remainingOutput.substring(index + 1);
            } else {
                trimmedCommand = remainingOutput;
                remainingOutput = "";
            }

            if (trimmedCommand != null && !"".equals(trimmedCommand)) {
                remainingOutput = remainingOutput.trim();
                trimmedResult = remainingOutput;
                trimmedCommand = trimmedCommand.trim();

                // A leading prompt marker is stripped, so "$ su" becomes "su"; the replace removes
                // every "$" and "%" on that line.
                if (trimmedCommand.trim().startsWith("%")
                        || trimmedCommand.trim().startsWith("$")
                ) {
                    trimmedCommand = trimmedCommand.replace("$", "")
                            .replace("%", "").trim();
                }

            } else {
                break;
            }

            // the line is followed by an echoed command: move on to the next line
            if (trimmedResult.startsWith("cat /")
                    || trimmedResult.startsWith("echo \"")
            ) {
                continue;
            }

            // An empty result counts as granted. Any of the listed error texts means denied,
            // "Stopped" or "signal" means denied with stopped set, and any other text counts as
            // granted.
            if (trimmedCommand.trim().startsWith("su")
                    || "su".equals(trimmedCommand.trim())) {
                boolean isAllowedSu = false;
                boolean stopped = false;
                if (trimmedResult == null || "".equals(trimmedResult)) {
                    isAllowedSu = true;
                } else {
                    int notAllowedIndex = trimmedResult
                            .indexOf("not allowed to su");
                    int deniedIndex = trimmedResult
                            .indexOf("permission denied");
                    int notFoundIndex = trimmedResult
                            .indexOf("not found");
                    int deniedIndexCap = trimmedResult
                            .indexOf("Permission denied");
                    int suidIndex = trimmedResult
                            .indexOf("must be suid to work properly");
                    int stoppedIndex = trimmedResult.indexOf("Stopped");
                    int signalIndex = trimmedResult.indexOf("signal");
                    if (notAllowedIndex >= 0
                            || deniedIndex >= 0
                            || notFoundIndex >= 0
                            || deniedIndexCap >= 0
                            || suidIndex >= 0
                    ) {
                        isAllowedSu = false;
                    } else if (signalIndex >= 0 || stoppedIndex >= 0) {
                        stopped = true;
                        isAllowedSu = false;
                    } else {
                        isAllowedSu = true;
                    }
                }

                rootGranted = isAllowedSu;

                if (execListener != null) {
                    execListener.onStateChanged(rootGranted,
                            stopped);
                }

                // The registry's data callback is called once and then cleared, so each
                // registration gets a single su result.
                if (com.elravia.battery.control.CallbackRegistry
                        .getInstance().getDataCallback() != null) {
                    com.elravia.battery.control.CallbackRegistry
                            .getInstance().getDataCallback()
                            .onStateChanged(rootGranted, stopped);
                    com.elravia.battery.control.CallbackRegistry
                            .getInstance().setDataCallback(null);
                }

                if (resultListener != null) {
                    resultListener.onEnabledChanged(rootGranted);
                }

                if (outputListener != null) {
                    outputListener.onToggle(rootGranted);
                }
            } else if ("export PATH=/data/local/bin:$PATH"
                    .equals(trimmedCommand)
            ) {
                if (com.elravia.battery.control.CallbackRegistry
                        .getInstance().getCompletionListener() != null) {
                    com.elravia.battery.control.CallbackRegistry
                            .getInstance().getCompletionListener()
                            .onComplete();
                }
                if (exitListener != null) {
                    exitListener.onComplete();
                }
            } else if (com.elravia.battery.control.BatteryOptimizer.getInstance()
                    .getCleanStatsCommand().equals(trimmedCommand)
            ) {
                if (resultListener != null) {
                    resultListener
                            .onMessage(trimmedCommand);
                }
            } else if (com.elravia.battery.control.BatteryOptimizer.getInstance()
                    .getCleanCacheCommand().equals(trimmedCommand)
            ) {
                if (resultListener != null)
                    resultListener
                            .onPairChanged(trimmedCommand,
                                    trimmedResult);
            } else if (outputListener != null
                    && trimmedCommand.startsWith(com.elravia.battery.control.BatteryOptimizer
					.getInstance().getWifiScanProp())
			) {
                outputListener.onText(trimmedCommand);
            } else if ("mount -o remount,rw -t yaffs2 /dev/block/mtdblock3 /system"
                    .equals(trimmedCommand)
            ) {
                if (mountListener != null) {
                    com.elravia.battery.control.Marker listener = mountListener;
                }
            } else {
                // queueListener takes precedence, so execListener's onUpdate runs only when no
                // Service has been registered.
                if (queueListener != null) {
                    queueListener.onUpdate();
                } else if (execListener != null) {
                    execListener.onUpdate();
                }
            }

            // The command fields are reset after each dispatch, and the return ends parsing after
            // the first command that is handled in a block.
            cmdHead = "";
            cmdArg = "";
            cmdTail = "";
            cmdSuffix = "";
            cmdFlag = "";
            cmdText = "";
            cmdPrefix = "";
            return;
        }
    }

	public final void setExitListener(CompletionListener callback) {
		this.exitListener = callback;
	}

	public final boolean isRootGranted() {
		return rootGranted;
	}

	public final void setOutputListener(ToggleListener callback) {
		this.outputListener = callback;
	}

	public final void setCommandListener(ExtendedListener callback) {
		this.resultListener = callback;
	}

	/**
	 * queueListener is only ever set here, so a later non-Service callback replaces execListener
	 * but keeps the earlier Service in queueListener.
	 */
	public final void setShellCallback(UpdateListener callback) {
		this.execListener = callback;
		// The service runs its mode command queue from onUpdate, so command updates stay with it
		// when a screen takes the slot later for the su result.
		if (callback instanceof android.app.Service) {
			this.queueListener = callback;
		}
	}

	/**
	 * Starts a fresh shell session, releasing the old one first when restart is set; what the old
	 * one still sends is dropped. The new session's init "export PATH" echo then reaches the
	 * completion listeners again.
	 */
	public final void connect(boolean restart) {
		if (restart) {
			session.setOutputListener(null);
			ShellSession.release(session);
			// A fresh buffer discards partial bytes collected from the released session.
			output = new ByteArrayOutputStream();
		}
		session = new ShellSession();
		session.setOutputListener(this);
		session.start();
	}

	public final void sendCommand(String command) {
		// The session is replaced only in connect and is never set to null.
		if (session != null) {
			session.write(command);
		}
	}

	public final void setRunning(boolean running) {
		this.running = running;
	}

	/**
	 * Byte 36 is '$' and byte 35 is '#'. A prompt byte at index 0 is dropped, and one at the
	 * second-to-last index closes the block; the final byte then goes into the new buffer. For the
	 * chunk "x# ", the '#' closes "x" and the space starts the next buffer.
	 */
	@Override
	public final void onData(byte[] buffer, int length) {
		for (int index = 0; index < length; index++) {
			byte data = buffer[index + 0];
			// a '$' or '#' prompt near the end of the chunk closes the collected output
			if ((data != 36 && data != 35) || index != length - 2) {
				if (data != 36 && data != 35 || index != 0) {
					output.write(data);
				}
			} else {
				String result = output.toString().trim();
				// Empty text, or text equal to the listing command, is not parsed; the buffer is
				// cleared unless that text matches the session's shell command, in which case
				// bytes keep accumulating.
				if ("".equals(result) || lsCommand.trim().equals(result)) {
					if (!session.getShellCommand().trim().equals(result)) {
						output = new ByteArrayOutputStream();
					}
				} else {
					// The buffer is replaced before parsing, so anything the listeners trigger
					// starts a clean block.
					output = new ByteArrayOutputStream();
					parseOutput(result);
				}
			}
		}
	}

	public final boolean isRunning() {
		return running;
	}

}
