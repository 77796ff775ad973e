/*
 * Walks the game's screens in name order against the one running MIDlet that Game starts for the
 * class, so each test begins wherever the one before it left the canvas. Most tests first call
 * Game.menu to force the main menu at row 0, but job01 to job03 rely on the start state and must
 * run first. Screens are checked by screenState number: 12 sound prompt, 1 title, 2 main menu, 6
 * zone select, 9 level start, 7 play, 8 stopped, 10 scores and 11 name entry.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** One test a job of JOBS.md, each through the running MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest extends Game {
    /**
     * Checks the values Game.start captured the moment screenState left 0, which only holds while
     * no other test has run yet.
     */
    @Test
    public void job01StartAndLoader() {
        assertEquals(12, Game.afterLoader);
        assertEquals(0, Game.loaderGold);
        assertEquals(10, Game.loaderLength);
        assertNotNull(canvas.soundPromptImage);
        assertNotNull(canvas.tileImages[92]);
    }

    @Test
    public void job02SoundPrompt() {
        // RIGHT moves the prompt to its other choice and FIRE confirms it, leaving sound off and
        // the title shown.
        Game.press(Game.RIGHT, Game.FIRE);
        assertFalse(SnakoMania.soundEnabled);
        assertEquals(1, canvas.screenState);
    }

    @Test
    public void job03Title() {
        // Skipped after job02 has left the prompt, so the test also passes when it runs alone.
        if (canvas.screenState == 12) {
            Game.press(Game.FIRE);
        }
        assertEquals(1, canvas.screenState);
        Game.press(Game.FIRE);
        assertEquals(2, canvas.screenState);
    }

    @Test
    public void job04MainMenu() {
        Game.menu();
        // UP from row 0 wraps to row 5 and DOWN from row 5 wraps back to 0, so the menu cycles
        // through six rows.
        Game.press(Game.UP);
        assertEquals(5, canvas.menuIndex);
        Game.press(Game.DOWN);
        assertEquals(0, canvas.menuIndex);
        Game.press(Game.DOWN, Game.DOWN);
        assertEquals(2, canvas.menuIndex);
    }

    @Test
    public void job05SoundToggle() {
        Game.menu();
        // Compares with the flag's own prior value, since earlier tests may have changed it; FIRE
        // on row 1 twice restores it.
        boolean before = SnakoMania.soundEnabled;
        Game.press(Game.DOWN, Game.FIRE);
        assertEquals(!before, SnakoMania.soundEnabled);
        Game.press(Game.FIRE);
        assertEquals(before, SnakoMania.soundEnabled);
    }

    @Test
    public void job06HighScores() {
        Game.menu();
        // Row 2 opens the score table; highlightRow -1 means no row is marked when the table is
        // opened from the menu.
        Game.press(Game.DOWN, Game.DOWN, Game.FIRE);
        assertEquals(10, canvas.screenState);
        assertEquals(-1, canvas.highlightRow);
        assertEquals(5, SnakoMania.getScoreCount());
        assertEquals("SHARLEY", SnakoMania.getName(0));
        assertEquals(4700, SnakoMania.getScore(4));
        Game.press(Game.SOFT_RIGHT);
        assertEquals(2, canvas.screenState);
    }

    @Test
    public void job07Help() {
        Game.menu();
        // Three UPs go 0, 5, 4, 3 and reach the help row.
        Game.press(Game.UP, Game.UP, Game.UP, Game.FIRE);
        assertEquals(3, canvas.screenState);
        // The offset grows by itself, so one DOWN press is measured as 10 or 11 to allow for one
        // automatic tick between the two reads.
        Game.waitFor("the help text scrolls by itself", () -> Game.privateInt("helpScrollOffset") > 0);
        int before = Game.privateInt("helpScrollOffset");
        Game.press(Game.DOWN);
        int moved = Game.privateInt("helpScrollOffset") - before;
        assertTrue("moved " + moved, moved == 10 || moved == 11);
        // Three UPs take back about 30 units, which stops at or near 0; the bound of 1 again
        // allows one automatic tick.
        Game.press(Game.UP, Game.UP, Game.UP);
        assertTrue(Game.privateInt("helpScrollOffset") <= 1);
        // Sixty presses ask for at least 600 units, and the offset must stop exactly at
        // helpMaxScroll.
        for (int i = 0; i < 60; i++) {
            Game.press(Game.DOWN);
        }
        assertEquals(Game.privateInt("helpMaxScroll"), Game.privateInt("helpScrollOffset"));
        Game.press(Game.FIRE);
        assertEquals(2, canvas.screenState);
    }

    @Test
    public void job08About() {
        Game.menu();
        // UP twice from row 0 wraps through 5 to row 4, the about screen.
        Game.press(Game.UP, Game.UP, Game.FIRE);
        assertEquals(4, canvas.screenState);
        Game.sleep(200);
        Game.press(Game.FIRE);
        assertEquals(2, canvas.screenState);
    }

    @Test
    public void job10ZoneSelect() {
        Game.menu();
        Game.press(Game.FIRE);
        assertEquals(6, canvas.screenState);
        // RIGHT and FIRE pick the second zone, which is locked in a fresh run, so the select
        // screen stays.
        Game.press(Game.RIGHT, Game.FIRE);
        assertEquals(6, canvas.screenState);
        Game.press(Game.DOWN);
        assertEquals(5, canvas.menuIndex);
        Game.press(Game.SOFT_RIGHT);
        assertEquals(2, canvas.screenState);
        // Back on the menu, FIRE opens the zone select and FIRE picks zone 1, starting a new game
        // with 3 lives and score 0.
        Game.press(Game.FIRE, Game.FIRE);
        assertEquals(9, canvas.screenState);
        assertEquals(1, canvas.zone);
        assertEquals(3, canvas.lives);
        assertEquals(0, canvas.score);
    }

    @Test
    public void job11LevelStart() {
        Game.menu();
        Game.press(Game.FIRE, Game.FIRE);
        assertEquals(1, canvas.levelNumber);
        // After 1.5 seconds the level start screen is still up; play begins only after that.
        Game.sleep(1500);
        assertEquals(9, canvas.screenState);
        Game.waitFor("play starts", () -> canvas.screenState == 7);
        // The map holds 30 by 20 cells, the head starts at x 144, which is 12 cells of 12 units,
        // and the clock at 70.
        assertEquals(30 * 20, canvas.mapData.length);
        assertEquals(144, canvas.headX);
        assertEquals(70, canvas.timeLeft);
    }

    @Test
    public void job12Steering() {
        Game.play();
        assertEquals(5, canvas.viewRow);
        // The snake starts heading right, so LEFT, a reversal, is not taken.
        Game.press(Game.LEFT);
        assertFalse(canvas.turnLeft);
        Game.press(Game.UP);
        Game.waitFor("the snake turns up", () -> canvas.movingUp);
        // The key is pressed and released apart, unlike Game.press, so that it stays held while
        // speed is checked at 6 and then back at 3.
        canvas.keyPressed(Game.FIRE);
        Game.waitFor("fire held doubles the speed", () -> canvas.speed == 6);
        canvas.keyReleased(Game.FIRE);
        Game.waitFor("the release ends it", () -> canvas.speed == 3);
        // y 12 is one cell below the top; 300 ms later the head is still there and movingUp still
        // set, so the snake waits at the wall instead of crashing, with the view scrolled to row
        // 0.
        Game.waitFor("the head reaches the top wall", () -> canvas.headY == 12);
        Game.sleep(300);
        assertEquals(12, canvas.headY);
        assertTrue(canvas.movingUp);
        assertEquals(0, canvas.viewRow);
        // After RIGHT the snake ends up moving down in column 28, x 336, with the view scrolled to
        // column 18.
        Game.press(Game.RIGHT);
        Game.waitFor("the corner turns it down", () -> canvas.movingDown);
        assertEquals(28 * 12, canvas.headX);
        assertEquals(18, canvas.viewCol);
    }

    @Test
    public void job13PickupsAndHud() {
        Game.play();
        Game.waitFor("three gold are eaten", () -> canvas.headX >= 18 * 12);
        assertEquals(7, canvas.snakeLength);
        Game.waitFor("the half is eaten", () -> canvas.headX >= 23 * 12);
        // The expected score is written in parts: 3 * 10 for the gold counted at x 18 cells, then
        // 10 + 50 + 50 for pickups eaten before x 23 cells.
        assertEquals(3 * 10 + 10 + 50 + 50, canvas.score);
        assertEquals(4, canvas.snakeLength);
        // Level 1 starts with 70, so at least 12 were added by pickups by this point.
        assertTrue("time " + canvas.timeLeft, canvas.timeLeft >= 82);
        int time = canvas.timeLeft;
        Game.waitFor("the clock drops", () -> canvas.timeLeft == time - 1);
        // Setting score to 3000 while paused adds a life on resume and moves the next threshold on
        // to 6000.
        Game.whilePaused(() -> canvas.score = 3000);
        Game.waitFor("a life is added", () -> canvas.lives == 4);
        assertEquals(6000, canvas.nextExtraLifeScore);
    }

    @Test
    public void job14LevelCleared() {
        Game.play();
        // With one gold left the next gold clears the level; the score is 10 per gold eaten plus
        // 200, here 10 * (1 - 0) + 200 = 210.
        Game.whilePaused(() -> canvas.goldRemaining = 1);
        Game.waitFor("the last gold is eaten", () -> canvas.screenState == 8);
        assertTrue(canvas.levelCleared);
        assertEquals(10 * (1 - canvas.goldRemaining) + 200, canvas.score);
        Game.press(Game.FIRE);
        assertEquals(9, canvas.screenState);
        assertEquals(2, canvas.levelNumber);
        Game.waitFor("level 2 starts", () -> canvas.screenState == 7);
        // Level 2 starts with 72 on the clock, against 70 on level 1.
        assertEquals(72, canvas.timeLeft);
    }

    @Test
    public void job15LoseALife() {
        Game.play();
        // Up to the top wall, left along it, then UP into a dead end at x 5 cells, 60, ends in a
        // wall crash.
        Game.press(Game.UP);
        Game.waitFor("the snake waits under the top wall", () -> canvas.headY == 12);
        Game.press(Game.LEFT);
        Game.waitFor("it turns left", () -> canvas.movingLeft);
        Game.press(Game.UP);
        Game.waitFor("it runs into the dead end", () -> canvas.screenState == 8);
        assertTrue(canvas.wallCrash);
        assertEquals(5 * 12, canvas.headX);
        // The life is taken only on FIRE, 3 to 2, and the level restarts with the head back at
        // 144.
        Game.press(Game.FIRE);
        assertEquals(2, canvas.lives);
        Game.waitFor("the level restarts", () -> canvas.screenState == 7);
        assertEquals(144, canvas.headX);
    }

    @Test
    public void job16GameOver() {
        // The clock death on the last life sets gameOver but not timeOutDeath.
        Game.loseTheLastLife();
        assertTrue(canvas.gameOver);
        assertFalse(canvas.timeOutDeath);
        // FIRE goes to name entry with the score on row 5, below the five entries held at this
        // point in the run.
        Game.press(Game.FIRE);
        assertEquals(11, canvas.screenState);
        assertEquals(5, canvas.highlightRow);
    }

    @Test
    public void job17NameEntry() throws Exception {
        Game.loseTheLastLife();
        // FIRE opens name entry; RIGHT and FIRE enter letter 1, LEFT and FIRE letter 0, and DOWN
        // and FIRE a third key, giving 3.
        Game.press(Game.FIRE, Game.RIGHT, Game.FIRE, Game.LEFT, Game.FIRE, Game.DOWN, Game.FIRE);
        assertEquals(3, canvas.nameLength);
        // The key reached by DOWN, DOWN, UP deletes one character, and the key after one more DOWN
        // ends entry, so the stored name is BA.
        Game.press(Game.DOWN, Game.DOWN, Game.UP, Game.FIRE);
        assertEquals(2, canvas.nameLength);
        Game.press(Game.DOWN, Game.FIRE);
        assertEquals(10, canvas.screenState);
        assertEquals("BA", SnakoMania.getName(canvas.highlightRow));
        assertEquals(canvas.score, SnakoMania.getScore(canvas.highlightRow));
        // The UTF-8 bytes of BA are already in record 1, so finishing a name writes the store at
        // once.
        byte[] saved = RecordStore.openRecordStore("SnakeeSettings", false).getRecord(1);
        assertTrue(new String(saved, "UTF-8").contains("BA"));
    }

    @Test
    public void job18Pause() {
        Game.play();
        // SOFT_RIGHT in play stops it with row 1 selected, and the head does not move for 200 ms.
        Game.press(Game.SOFT_RIGHT);
        assertEquals(8, canvas.screenState);
        assertEquals(1, canvas.menuIndex);
        int x = canvas.headX;
        Game.sleep(200);
        assertEquals(x, canvas.headX);
        Game.press(Game.LEFT);
        assertEquals(0, canvas.menuIndex);
        // Row 1 resumes play; row 0, chosen later with LEFT and FIRE, quits to the main menu.
        Game.press(Game.RIGHT, Game.FIRE);
        assertEquals(7, canvas.screenState);
        Display display = Display.getDisplay(SnakoMania.instance);
        // Showing another screen hides the canvas, which stops play by itself with row 1 selected.
        display.setCurrent(new Form("elsewhere"));
        Game.waitFor("hidden play pauses", () -> canvas.screenState == 8);
        assertEquals(1, canvas.menuIndex);
        display.setCurrent(canvas);
        Game.press(Game.LEFT, Game.FIRE);
        assertEquals(2, canvas.screenState);
    }

    @Test
    public void job20DemoLimit() {
        Game.play();
        Game.whilePaused(() -> canvas.goldRemaining = 1);
        Game.waitFor("level 1 is cleared", () -> canvas.screenState == 8);
        Game.press(Game.FIRE);
        Game.waitFor("level 2 starts", () -> canvas.screenState == 7);
        // On level 2 the demo limit sets wasPaused with 2 gold left; from then on FIRE neither
        // moves the head nor leaves state 7.
        Game.waitFor("the demo screens start", () -> canvas.wasPaused);
        assertEquals(2, canvas.goldRemaining);
        int x = canvas.headX;
        Game.press(Game.FIRE);
        Game.sleep(200);
        assertEquals(7, canvas.screenState);
        assertEquals(x, canvas.headX);
        // After more than 300 splash frames SOFT_LEFT returns to the main menu.
        Game.waitFor("300 demo frames", () -> canvas.splashFrames > 300);
        Game.press(Game.SOFT_LEFT);
        assertEquals(2, canvas.screenState);
    }

    @Test
    public void job21ZoneFinish() {
        Game.menu();
        Game.press(Game.FIRE);
        // Icon row 1 shows zone 2 locked, and row 0 shows it unlocked once the zone is finished.
        Game.waitFor("zone 2 shows locked", () -> canvas.zoneIconRows[1] == 1);
        canvas.zone = 1;
        canvas.levelNumber = 5;
        canvas.zoneComplete = true;
        canvas.screenState = 8;
        // Finishing level 5 of zone 1 unlocks zone 2 and moves to its level 1 at the level start
        // screen.
        Game.press(Game.FIRE);
        assertFalse(SnakoMania.zoneLocked[1]);
        assertEquals(2, canvas.zone);
        assertEquals(1, canvas.levelNumber);
        assertEquals(9, canvas.screenState);
        // Back to the zone select before the level start asks for a map this demo does not hold.
        canvas.screenState = 6;
        Game.waitFor("zone 2 shows unlocked", () -> canvas.zoneIconRows[1] == 0);
        // Finishing level 5 of zone 8 ends the game, and even score 0 reaches name entry, on the
        // row just after the last stored score.
        canvas.zone = 8;
        canvas.levelNumber = 5;
        canvas.score = 0;
        canvas.screenState = 8;
        Game.press(Game.FIRE);
        assertEquals(11, canvas.screenState);
        assertEquals(SnakoMania.getScoreCount(), canvas.highlightRow);
    }
}
