/*
 * Fixed 10240-byte circular byte buffer that passes data from a writer thread to a reader thread.
 * Both sides lock on the buffer itself. read() waits while the buffer is empty and write() waits
 * while it is full. readPos and count mark the data held, with readPos wrapping to 0 at the end of
 * the array. Each side calls notify() only when it ends an empty or full state that the other side
 * may be waiting on.
 */
package com.elravia.battery.control;

final class RingBuffer {

	public RingBuffer(ShellSession shell) {
		owner = shell;

		buffer = new byte[10240];		
	}

	public final int available() {
		synchronized (this) {
			return count;
		}
	}

	/**
	 * Waits for at least one byte, then copies as much as is stored, up to length, so it may
	 * return fewer bytes than asked for.
	 */
	public final int read(byte buffer[], int offset, int length) throws InterruptedException {
		int countRead = 0;

		if (length > buffer.length) {
			throw new IllegalArgumentException(
					"length + offset > buffer.length");
		}
		if (length < 0) {
			throw new IllegalArgumentException(
					"length < 0");
		}
		if (length == 0) {
			return 0;
		}
		synchronized (this) {
			while (count == 0) {
				wait();
			}
			int bufferSize = this.buffer.length;
			// A writer can only be waiting if the buffer was full, so only that case needs a
			// notify.
			boolean wasFull = bufferSize == count;
			while (length > 0 && count > 0) {
				int copySize = Math.min(length, Math.min(bufferSize - readPos,
						count));
				System.arraycopy(this.buffer, readPos, buffer, offset, copySize);
				readPos += copySize;
				if (readPos >= bufferSize) {
					readPos = 0;
				}
				count -= copySize;
				length -= copySize;
				offset += copySize;
				countRead += copySize;
			}
			if (wasFull) {
				notify();
			}
			return countRead;
		}
	}

	public final void write(byte buffer[], int offset, int length) throws InterruptedException {
		if (length > buffer.length) {
			throw new IllegalArgumentException(
					"length + offset > buffer.length");
		}
		if (length <= 0) {
			return;
		}
		synchronized (this) {
			int bufferSize = this.buffer.length;
			// A reader can only be waiting if the buffer was empty before this write.
			boolean wasEmpty = count == 0;

			while (length > 0) {
				// Wait for space to become available
				while (bufferSize == count) {
					wait();
				}
				// Insert after the last stored byte, wrapping around the end
				// of the buffer
				int insertPos = readPos + count;
				int copySize;
				if (insertPos >= bufferSize) {
					insertPos -= bufferSize;
					copySize = readPos - insertPos;
				} else {
					copySize = bufferSize - insertPos;
				}
				copySize = Math.min(copySize, length);
				// Copy from buffer
				System.arraycopy(buffer, offset, this.buffer, insertPos, copySize);

				offset += copySize;
				count += copySize;
				length -= copySize;
			}
			if (wasEmpty) {
				notify();
			}
		}
	}

	/**
	 * Index of the oldest unread byte.
	 */
	private int readPos;
	private byte buffer[];
	/**
	 * Number of bytes stored, from 0 to the buffer length; it tells an empty buffer from a full
	 * one when the positions match.
	 */
	private int count;
	final ShellSession owner;
}
