/*
 * Checks that pausing during a land-round question freezes its countdown and that restarting
 * resumes it. The test calls pauseApp and startApp through the emulator's MIDlet access and reads
 * the board's private timer. Elapsed time must stay still over two seconds of pause and grow by
 * under a second after restart, with the stage still 15.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class PauseTest extends Phone {

    @Test
    public void pauseStopsTheBoardAndStartGoesOnWhereItWas() throws Exception {
        toMainMenu();
        choose(GameMenus.mainMenuList, 0);
        nameBoxOk("Pali");
        waitForStage(new int[] {15}, 60000);
        final Format clock = (Format) get(GameMenus.board, "timer");
        waitUntil("the countdown", new Check() {
            boolean ok() {
                return clock.elapsed > 0;
            }
        }, 10000);
        MIDletAccess host = MIDletBridge.getMIDletAccess(Conqueror.instance);
        host.pauseApp();
        Thread.sleep(200);
        final long at = clock.elapsed;
        Thread.sleep(2000);
        assertEquals(at, clock.elapsed);
        assertEquals(15, stage());
        host.startApp();
        waitUntil("the countdown going on", new Check() {
            boolean ok() {
                return clock.elapsed > at;
            }
        }, 5000);
        // The paused time does not count against the answer's time.
        assertTrue(clock.elapsed < at + 1000);
        assertEquals(15, stage());
    }
}
