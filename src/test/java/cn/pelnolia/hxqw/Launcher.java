/*
 * Replays a script of game calls against a real activity and prints the exchange, so call
 * sequences can be tried by hand.
 */
package cn.pelnolia.hxqw;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;

/**
 * Starts MainActivity under Robolectric and plays the game's part: each line of the file named by
 * -Dcalls is a game call "name message". Prints every message the native side sends to the game.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void run() throws Exception {
        // Robolectric's wall clock starts near 0, where the app's "never shown" time 0 lies
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        Robolectric.buildActivity(MainActivity.class).setup();
        int printed = 0;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")), StandardCharsets.UTF_8)) {
            // Blank lines are skipped; the text after the first space is the message, or an empty
            // string when there is no space.
            if (line.trim().isEmpty()) continue;
            int space = line.indexOf(' ');
            String name = space < 0 ? line : line.substring(0, space);
            System.out.println("game> " + line);
            MainActivity.nativeAndroid.gameCall(name, space < 0 ? "" : line.substring(space + 1));
            // Runs queued and delayed tasks until nothing is scheduled on the main looper, so the
            // retries and reloads a call sets off are printed with it.
            do {
                shadowOf(Looper.getMainLooper()).runToEndOfTasks();
            } while (!shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero());
            // printed counts the messages already shown, so each one is printed once without
            // clearing sentToGame.
            for (; printed < MainActivity.nativeAndroid.sentToGame.size(); printed++) {
                System.out.println("native> " + MainActivity.nativeAndroid.sentToGame.get(printed));
            }
        }
    }
}
