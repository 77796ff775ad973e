/*
 * Changes sound, a zone lock and the score table, saves by leaving through the menu's exit row,
 * then restarts the MIDlet through the emulator to check that all three come back from the store.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

/** Job 19 exits and starts the MIDlet again, so it runs in a JVM of its own. */
public class RestartTest {

    @Test
    public void job19SavedSettings() {
        Game.menu();
        Game.press(Game.DOWN, Game.FIRE);
        SnakoMania.zoneLocked[2] = false;
        SnakoMania.addScore(9999, "NEW");
        Game.menu();
        Game.press(Game.UP, Game.FIRE);
        // Set after the exit saved sound off, so only a reload from the store can clear it again.
        SnakoMania.soundEnabled = true;
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        assertFalse(SnakoMania.soundEnabled);
        assertTrue(SnakoMania.zoneLocked[1]);
        assertFalse(SnakoMania.zoneLocked[2]);
        assertEquals(6, SnakoMania.getScoreCount());
        assertEquals("NEW", SnakoMania.getName(2));
        // 9999 ranks third, pushing the old third entry, 9000, down to row 3.
        assertEquals(9000, SnakoMania.getScore(3));
    }
}
