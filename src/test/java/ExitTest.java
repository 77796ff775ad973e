/*
 * Ends the MIDlet from its main menu, then reads the settings record saved on the way out to check
 * the sound flag and the top high-score entry.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job 9 ends the MIDlet, so it runs in a JVM of its own. */
public class ExitTest {

    @Test
    public void job09Exit() throws Exception {
        Game.menu();
        // DOWN and FIRE toggle sound on row 1; UP twice goes to row 0 and wraps to row 5, where
        // FIRE exits.
        Game.press(Game.DOWN, Game.FIRE, Game.UP, Game.UP, Game.FIRE);
        assertFalse(SnakoMania.running);
        assertNull(SnakoMania.instance);
        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(
                RecordStore.openRecordStore("SnakeeSettings", false).getRecord(1)));
        assertFalse(saved.readBoolean());
        // Seven bytes between the sound flag and the score count are skipped unread.
        saved.skipBytes(7);
        assertEquals(5, saved.readShort());
        assertEquals(21500, saved.readInt());
        assertEquals("SHARLEY", saved.readUTF());
    }
}
