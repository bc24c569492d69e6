import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.MethodSorters;
import org.junit.runners.model.InitializationError;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.device.MutableImage;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;
import org.microemu.log.Logger;

/**
 * Runs a test class inside MicroEmulator: the emulator starts the game headless once, on a
 * 128x128 screen with its record stores in memory, and the test class is loaded by the game's
 * MIDlet class loader, so that it reaches the game's classes and resources as the game does.
 */
public class EmulatorRunner extends BlockJUnit4ClassRunner {

	public EmulatorRunner(Class testClass) throws InitializationError {
		super(load(testClass));
	}

	private static MIDletClassLoader loader;

	/**
	 * Synchronized so that test classes loaded at once still start the emulator only once.
	 */
	private static synchronized Class load(Class testClass) throws InitializationError {
		try {
			// The emulator starts once per VM; all test classes share this loader and one MIDlet.
			if (loader == null) {
				Logger.removeAllAppenders();
				Headless.main(new String[] {"--appclassloader", "delegating", "--resizableDevice", "128", "128",
						"--appclasspath", "target/classes" + File.pathSeparator + "target/test-classes", "EgyptQuest"});
				loader = (MIDletClassLoader) MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
				//JUnit's annotations and the emulator's classes that the tests use stay the ones running
				Class[] shared = {Test.class, Test.None.class, Before.class, After.class, RunWith.class,
						FixMethodOrder.class, MethodSorters.class,
						MIDletBridge.class, J2SEDisplayGraphics.class, J2SEMutableImage.class, MutableImage.class};
				// These classes resolve to the runner's own copies, so JUnit's annotations and the
				// emulator's graphics match across both loaders.
				for (int i = 0; i < shared.length; i++) loader.disableClassPreporcessing(shared[i]);
			}
			// The test class as the MIDlet loader defines it, not the one JUnit passed in.
			return loader.loadClass(testClass.getName());
		}
		catch (Exception e) {
			throw new InitializationError(e);
		}
	}
}
