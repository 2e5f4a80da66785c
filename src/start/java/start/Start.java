package start;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The start: the app as Android would run it, under Robolectric, pointed at the host in -Dhost.
 * Takes a user's actions as typed lines from the file in -Dactions and prints the current
 * activity and the texts on screen after each one (see README, Start).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void run() throws Exception {
        String host = System.getProperty("host", "http://127.0.0.1:8090");
        // -Dapphost (APPHOST of start.sh) starts the app on another host, such as
        // the test screen's pre host, which the phone's proxy setting sends to the stand-in.
        Device device = Device.boot(System.getProperty("apphost", host), host);
        device.print("start");
        String file = System.getProperty("actions", "");
        if (file.isEmpty()) {
            return;
        }
        try (BufferedReader in = new BufferedReader(file.equals("-") ? new InputStreamReader(System.in) : new FileReader(file))) {
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                try {
                    device.perform(line);
                } catch (Throwable t) {
                    System.out.println("!! " + line + ": " + t);
                }
                device.settle(800);
                device.print(line);
            }
        }
    }
}
