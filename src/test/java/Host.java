import org.microemu.MIDletBridge;
import org.microemu.util.MemoryRecordStoreManager;

/** Test helper: brings up MicroEmulator (the MIDP host) once per test run. */
final class Host
{
    static synchronized void start()
    {
        if (MIDletBridge.getMicroEmulator() != null)
        {
            return;
        }
        org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Basketball"});
    }
}
