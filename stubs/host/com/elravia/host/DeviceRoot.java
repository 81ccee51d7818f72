// Stand-in for the phone itself in tests: puts a fresh copy of the device stand-in (stubs/device) in place.
package com.elravia.host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The phone's stand-in folder for tests. The system property battery.device.root names it (surefire
 * points it at the pristine stubs/device); the native library and the stand-in shell resolve every
 * /sys, /proc and /system path inside it.
 */
public final class DeviceRoot {

	private static final String PROPERTY = "battery.device.root";
	/** Holds the pristine folder once a copy has replaced it in battery.device.root. */
	private static final String PRISTINE = "battery.device.pristine";
	/** The folder that stands at the JVM's /sys/block and /sys/class/power_supply, when one does. */
	private static final String SYS = "battery.device.sys";

	private DeviceRoot() {
	}

	/**
	 * Copies the pristine stand-in folder, executable bits included, into a fresh temporary
	 * folder (deleted when the JVM exits) and makes it the device root, ending the shells that
	 * ran on the previous one.
	 */
	public static File useCopy() {
		endShells();
		if (System.getProperty(PRISTINE) == null) {
			System.setProperty(PRISTINE, System.getProperty(PROPERTY));
		}
		Path source = new File(System.getProperty(PRISTINE)).toPath();
		try {
			Path copy = Files.createTempDirectory("device");
			// The folder mounted at the JVM's /sys (stubs/device/jvm) keeps its folders: it gets
			// the pristine files again, and the copy's sys links to it.
			String mounted = System.getProperty(SYS);
			if (mounted != null) {
				try (Stream<Path> files = Files.walk(Paths.get(mounted))) {
					files.filter(Files::isRegularFile).forEach(path -> path.toFile().delete());
				}
				Files.createSymbolicLink(copy.resolve("sys"), Paths.get(mounted));
			}
			try (Stream<Path> files = Files.walk(source)) {
				for (Path path : (Iterable<Path>) files::iterator) {
					Path target = copy.resolve(source.relativize(path).toString());
					if (!Files.isDirectory(path) || !Files.isDirectory(target)) {
						Files.copy(path, target, StandardCopyOption.COPY_ATTRIBUTES, StandardCopyOption.REPLACE_EXISTING);
					}
				}
			}
			Runtime.getRuntime().addShutdownHook(new Thread(() -> delete(copy)));
			System.setProperty(PROPERTY, copy.toString());
			return copy.toFile();
		} catch (IOException e) {
			throw new IllegalStateException("cannot copy the device stand-in " + source, e);
		}
	}

	/**
	 * The stand-in shells end, and what they still answered is handed to the app objects of the
	 * test now, so that none of it reaches the app's next root shell through its static listeners
	 * later.
	 */
	static void endShells() {
		List<ProcessHandle> shells = ProcessHandle.current().children().collect(Collectors.toList());
		for (ProcessHandle shell : shells) {
			shell.destroy();
			try {
				shell.onExit().get(5, TimeUnit.SECONDS);
			} catch (Exception e) {
			}
		}
		// The app's reader threads end at their shells' end of output, once all of it is posted.
		boolean ended = !shells.isEmpty();
		for (Thread reader : Thread.getAllStackTraces().keySet()) {
			if ("Input reader".equals(reader.getName())) {
				ended = true;
				try {
					reader.join(5000);
				} catch (InterruptedException e) {
				}
			}
		}
		if (!ended) {
			return;
		}
		for (int i = 0; i < 10; i++) {
			try {
				shadowOf(Looper.getMainLooper()).idle();
				return;
			} catch (RuntimeException e) {
				// a listener of the previous test failed on its torn-down context
			}
		}
	}

	/** The file of a device path ("/sys/...") in the current root. */
	public static File file(String devicePath) {
		return new File(System.getProperty(PROPERTY), devicePath);
	}

	/** The command lines the stand-in shell received, in order (from its log). */
	public static List<String> commands() {
		File log = file("/data/local/shell.log");
		try {
			return log.exists() ? Files.readAllLines(log.toPath()) : new ArrayList<String>();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void delete(Path folder) {
		try (Stream<Path> files = Files.walk(folder)) {
			files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
		} catch (IOException e) {
		}
	}
}
