/*
 * Checks the rules the jobs rely on by calling SnakoMania's static table and settings methods
 * directly, or by setting canvas fields during play and watching the result. Each test starts from
 * the main menu or from play, through the shared MIDlet that Game runs.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules that the jobs rest on: ranking, the saved record, pickups, deaths and names. */
public class RulesTest extends Game {
    @Test
    public void rankingAndAddingScores() {
        Game.menu();
        SnakoMania.scoreCount = 0;
        SnakoMania.addScore(300, "A");
        SnakoMania.addScore(200, "B");
        SnakoMania.addScore(100, "C");
        // With 300, 200 and 100 stored, 200 ranks 1, and a tied score is placed above the entry it
        // equals.
        assertEquals(1, SnakoMania.findRank(200));
        SnakoMania.addScore(200, "TIE");
        assertEquals("TIE", SnakoMania.getName(1));
        assertEquals("B", SnakoMania.getName(2));
        for (int score = 50; score > 0; score -= 10) {
            SnakoMania.addScore(score, "LOW");
        }
        SnakoMania.addScore(5, "LAST");
        assertEquals(10, SnakoMania.getScoreCount());
        assertEquals("LAST", SnakoMania.getName(9));
        // The table stops at ten; with 5 last, 4 ranks nowhere and 5 takes row 9, and a new top
        // score pushes the lowest out.
        assertEquals(-1, SnakoMania.findRank(4));
        assertEquals(9, SnakoMania.findRank(5));
        SnakoMania.addScore(400, "TOP");
        assertEquals(10, SnakoMania.getScoreCount());
        assertEquals("TOP", SnakoMania.getName(0));
        assertEquals(10, SnakoMania.getScore(9));
    }

    @Test
    public void recordOneKeepsTheLastSave() {
        Game.menu();
        SnakoMania.saveSettings();
        SnakoMania.soundEnabled = false;
        SnakoMania.zoneLocked[4] = false;
        // The sound and zone changes made before this call come back from loadSettings, so adding
        // a score writes the whole record again.
        SnakoMania.addScore(12345, "SECOND");
        String[] names = SnakoMania.names.clone();
        int[] scores = SnakoMania.scores.clone();
        int count = SnakoMania.getScoreCount();
        SnakoMania.soundEnabled = true;
        SnakoMania.zoneLocked[4] = true;
        SnakoMania.scoreCount = 0;
        SnakoMania.loadSettings();
        assertFalse(SnakoMania.soundEnabled);
        assertFalse(SnakoMania.zoneLocked[4]);
        assertTrue(SnakoMania.zoneLocked[5]);
        assertEquals(count, SnakoMania.getScoreCount());
        assertArrayEquals(names, SnakoMania.names);
        assertArrayEquals(scores, SnakoMania.scores);
    }

    @Test
    public void halfHalvesALongSnake() {
        Game.play();
        Game.whilePaused(() -> canvas.snakeLength = 9);
        Game.waitFor("the half is eaten", () -> canvas.headX >= 23 * 12);
        // The expected length is the halved one, 6.
        assertEquals((9 + 3) / 2, canvas.snakeLength);
    }

    @Test
    public void deathsByTheBodyAndTheClock() {
        Game.play();
        Game.press(Game.UP);
        Game.waitFor("the snake turns up", () -> canvas.movingUp);
        Game.press(Game.LEFT);
        Game.waitFor("it turns left", () -> canvas.movingLeft);
        Game.press(Game.DOWN);
        Game.waitFor("it runs into its body", () -> canvas.screenState == 8);
        assertTrue(canvas.selfCrash);
        assertFalse(canvas.wallCrash);
        Game.press(Game.FIRE);
        Game.waitFor("the level restarts", () -> canvas.screenState == 7);
        Game.whilePaused(() -> canvas.timeLeft = 1);
        Game.waitFor("the clock runs out", () -> canvas.screenState == 8);
        assertTrue(canvas.timeOutDeath);
        // Lives stay at 2 after the clock death because deathPending marks a loss not yet taken,
        // which job15 shows happens on FIRE.
        assertTrue(canvas.deathPending);
        assertEquals(2, canvas.lives);
    }

    @Test
    public void gameOverWithNoPlaceGoesToTheMenu() {
        for (int i = 0; i < 10; i++) {
            // Ten 50000 entries fill the table, so the end score has no place: highlightRow -1 and
            // FIRE goes straight to the menu.
            SnakoMania.addScore(50000, "BEST");
        }
        Game.loseTheLastLife();
        Game.press(Game.FIRE);
        assertEquals(-1, canvas.highlightRow);
        assertEquals(2, canvas.screenState);
    }

    @Test
    public void nameEntryKeepsSevenLettersAndDeletesToEmpty() {
        Game.menu();
        canvas.nameLength = 0;
        // Filling with 100 shows which slots get written; seven FIREs on letter 0 fill all seven,
        // and letter 1 then only replaces the last.
        java.util.Arrays.fill(canvas.nameChars, 100);
        canvas.menuIndex = 0;
        canvas.screenState = 11;
        for (int i = 0; i < 7; i++) {
            Game.press(Game.FIRE);
        }
        Game.press(Game.RIGHT, Game.FIRE);
        assertEquals(7, canvas.nameLength);
        assertArrayEquals(new int[]{0, 0, 0, 0, 0, 0, 1}, canvas.nameChars);
        // Three LEFTs from 1 reach 26, the delete key; eight presses delete to empty, the eighth
        // changes nothing, and every slot reads 100 again.
        Game.press(Game.LEFT, Game.LEFT, Game.LEFT);
        assertEquals(26, canvas.menuIndex);
        for (int i = 0; i < 8; i++) {
            Game.press(Game.FIRE);
        }
        assertEquals(0, canvas.nameLength);
        assertArrayEquals(new int[]{100, 100, 100, 100, 100, 100, 100}, canvas.nameChars);
    }
}
