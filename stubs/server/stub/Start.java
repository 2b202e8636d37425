package stub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start: runs the app under Robolectric as Android would, with the stand-in servers up and the
 * settings pointing at them. It launches StartUp from the manifest's launcher entry, keeps the main
 * looper going, prints the screen that shows and writes it to target/start.png.
 * Run with: mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Host.boot();
        Host.launch();
        Host.run(Long.getLong("start.millis", 3000L));
        System.out.println("Screen: " + Host.top().getClass().getName());
        for (String text : Host.texts()) {
            System.out.println("  " + text);
        }
        Host.screenshot(new File("target/start.png"));
        System.out.println("Picture: target/start.png");
    }
}
