import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** One test a job of JOBS.md, each through the running MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {
    static GameCanvas c;

    @BeforeClass
    public static void startMidlet() {
        c = Game.start();
    }

    @After
    public void nothingThrown() {
        Game.assertNoErrors();
    }

    @Test
    public void job01StartAndLoader() {
        assertEquals(12, Game.afterLoader);
        assertEquals(0, Game.loaderGold);
        assertEquals(10, Game.loaderLength);
        assertNotNull(c.soundPromptImage);
        assertNotNull(c.tileImages[92]);
    }

    @Test
    public void job02SoundPrompt() {
        Game.press(Game.RIGHT, Game.FIRE);
        assertFalse(SnakoMania.soundEnabled);
        assertEquals(1, c.screenState);
    }

    @Test
    public void job03Title() {
        if (c.screenState == 12) {
            Game.press(Game.FIRE);
        }
        assertEquals(1, c.screenState);
        Game.press(Game.FIRE);
        assertEquals(2, c.screenState);
    }

    @Test
    public void job04MainMenu() {
        Game.menu();
        Game.press(Game.UP);
        assertEquals(5, c.menuIndex);
        Game.press(Game.DOWN);
        assertEquals(0, c.menuIndex);
        Game.press(Game.DOWN, Game.DOWN);
        assertEquals(2, c.menuIndex);
    }

    @Test
    public void job05SoundToggle() {
        Game.menu();
        boolean before = SnakoMania.soundEnabled;
        Game.press(Game.DOWN, Game.FIRE);
        assertEquals(!before, SnakoMania.soundEnabled);
        Game.press(Game.FIRE);
        assertEquals(before, SnakoMania.soundEnabled);
    }

    @Test
    public void job06HighScores() {
        Game.menu();
        Game.press(Game.DOWN, Game.DOWN, Game.FIRE);
        assertEquals(10, c.screenState);
        assertEquals(-1, c.highlightRow);
        assertEquals(5, SnakoMania.getScoreCount());
        assertEquals("SHARLEY", SnakoMania.getName(0));
        assertEquals(4700, SnakoMania.getScore(4));
        Game.press(Game.SOFT_RIGHT);
        assertEquals(2, c.screenState);
    }

    @Test
    public void job07Help() {
        Game.menu();
        Game.press(Game.UP, Game.UP, Game.UP, Game.FIRE);
        assertEquals(3, c.screenState);
        Game.waitFor("the help text scrolls by itself", () -> Game.privateInt("creditScrollOffset") > 0);
        int before = Game.privateInt("creditScrollOffset");
        Game.press(Game.DOWN);
        int moved = Game.privateInt("creditScrollOffset") - before;
        assertTrue("moved " + moved, moved == 10 || moved == 11);
        Game.press(Game.UP, Game.UP, Game.UP);
        assertTrue(Game.privateInt("creditScrollOffset") <= 1);
        for (int i = 0; i < 60; i++) {
            Game.press(Game.DOWN);
        }
        assertEquals(Game.privateInt("creditMaxScroll"), Game.privateInt("creditScrollOffset"));
        Game.press(Game.FIRE);
        assertEquals(2, c.screenState);
    }

    @Test
    public void job08About() {
        Game.menu();
        Game.press(Game.UP, Game.UP, Game.FIRE);
        assertEquals(4, c.screenState);
        Game.sleep(200);
        Game.press(Game.FIRE);
        assertEquals(2, c.screenState);
    }

    @Test
    public void job10ZoneSelect() {
        Game.menu();
        Game.press(Game.FIRE);
        assertEquals(6, c.screenState);
        Game.press(Game.RIGHT, Game.FIRE);
        assertEquals(6, c.screenState);
        Game.press(Game.DOWN);
        assertEquals(5, c.menuIndex);
        Game.press(Game.SOFT_RIGHT);
        assertEquals(2, c.screenState);
        Game.press(Game.FIRE, Game.FIRE);
        assertEquals(9, c.screenState);
        assertEquals(1, c.zone);
        assertEquals(3, c.lives);
        assertEquals(0, c.score);
    }

    @Test
    public void job11LevelStart() {
        Game.menu();
        Game.press(Game.FIRE, Game.FIRE);
        assertEquals(1, c.levelNumber);
        Game.sleep(1500);
        assertEquals(9, c.screenState);
        Game.waitFor("play starts", () -> c.screenState == 7);
        assertEquals(30 * 20, c.mapData.length);
        assertEquals(144, c.headX);
        assertEquals(70, c.timeLeft);
    }

    @Test
    public void job12Steering() {
        Game.play();
        assertEquals(5, c.viewRow);
        Game.press(Game.LEFT);
        assertFalse(c.turnLeft);
        Game.press(Game.UP);
        Game.waitFor("the snake turns up", () -> c.movingUp);
        c.keyPressed(Game.FIRE);
        Game.waitFor("fire held doubles the speed", () -> c.speed == 6);
        c.keyReleased(Game.FIRE);
        Game.waitFor("the release ends it", () -> c.speed == 3);
        Game.waitFor("the head reaches the top wall", () -> c.headY == 12);
        Game.sleep(300);
        assertEquals(12, c.headY);
        assertTrue(c.movingUp);
        assertEquals(0, c.viewRow);
        Game.press(Game.RIGHT);
        Game.waitFor("the corner turns it down", () -> c.movingDown);
        assertEquals(28 * 12, c.headX);
        assertEquals(18, c.viewCol);
    }

    @Test
    public void job13PickupsAndHud() {
        Game.play();
        Game.waitFor("three gold are eaten", () -> c.headX >= 18 * 12);
        assertEquals(7, c.snakeLength);
        Game.waitFor("the half is eaten", () -> c.headX >= 23 * 12);
        assertEquals(3 * 10 + 10 + 50 + 50, c.score);
        assertEquals(4, c.snakeLength);
        assertTrue("time " + c.timeLeft, c.timeLeft >= 82);
        int time = c.timeLeft;
        Game.waitFor("the clock drops", () -> c.timeLeft == time - 1);
        Game.whilePaused(() -> c.score = 3000);
        Game.waitFor("a life is added", () -> c.lives == 4);
        assertEquals(6000, c.nextExtraLifeScore);
    }

    @Test
    public void job14LevelCleared() {
        Game.play();
        Game.whilePaused(() -> c.goldRemaining = 1);
        Game.waitFor("the last gold is eaten", () -> c.screenState == 8);
        assertTrue(c.enemyCrash);
        assertEquals(10 * (1 - c.goldRemaining) + 200, c.score);
        Game.press(Game.FIRE);
        assertEquals(9, c.screenState);
        assertEquals(2, c.levelNumber);
        Game.waitFor("level 2 starts", () -> c.screenState == 7);
        assertEquals(72, c.timeLeft);
    }

    @Test
    public void job15LoseALife() {
        Game.play();
        Game.press(Game.UP);
        Game.waitFor("the snake waits under the top wall", () -> c.headY == 12);
        Game.press(Game.LEFT);
        Game.waitFor("it turns left", () -> c.movingLeft);
        Game.press(Game.UP);
        Game.waitFor("it runs into the dead end", () -> c.screenState == 8);
        assertTrue(c.wallCrash);
        assertEquals(5 * 12, c.headX);
        Game.press(Game.FIRE);
        assertEquals(2, c.lives);
        Game.waitFor("the level restarts", () -> c.screenState == 7);
        assertEquals(144, c.headX);
    }

    private static void loseTheLastLife() {
        Game.play();
        Game.whilePaused(() -> {
            c.lives = 1;
            c.timeLeft = 1;
        });
        Game.waitFor("the clock runs out", () -> c.screenState == 8);
    }

    @Test
    public void job16GameOver() {
        loseTheLastLife();
        assertTrue(c.levelWon);
        assertFalse(c.timeOutDeath);
        Game.press(Game.FIRE);
        assertEquals(11, c.screenState);
        assertEquals(5, c.highlightRow);
    }

    @Test
    public void job17NameEntry() throws Exception {
        loseTheLastLife();
        Game.press(Game.FIRE, Game.RIGHT, Game.FIRE, Game.LEFT, Game.FIRE, Game.DOWN, Game.FIRE);
        assertEquals(3, c.nameLength);
        Game.press(Game.DOWN, Game.DOWN, Game.UP, Game.FIRE);
        assertEquals(2, c.nameLength);
        Game.press(Game.DOWN, Game.FIRE);
        assertEquals(10, c.screenState);
        assertEquals("BA", SnakoMania.getName(c.highlightRow));
        assertEquals(c.score, SnakoMania.getScore(c.highlightRow));
        byte[] saved = RecordStore.openRecordStore("SnakeeSettings", false).getRecord(1);
        assertTrue(new String(saved, "UTF-8").contains("BA"));
    }

    @Test
    public void job18Pause() {
        Game.play();
        Game.press(Game.SOFT_RIGHT);
        assertEquals(8, c.screenState);
        assertEquals(1, c.menuIndex);
        int x = c.headX;
        Game.sleep(200);
        assertEquals(x, c.headX);
        Game.press(Game.LEFT);
        assertEquals(0, c.menuIndex);
        Game.press(Game.RIGHT, Game.FIRE);
        assertEquals(7, c.screenState);
        Display display = Display.getDisplay(SnakoMania.instance);
        display.setCurrent(new Form("elsewhere"));
        Game.waitFor("hidden play pauses", () -> c.screenState == 8);
        assertEquals(1, c.menuIndex);
        display.setCurrent(c);
        Game.press(Game.LEFT, Game.FIRE);
        assertEquals(2, c.screenState);
    }

    @Test
    public void job20DemoLimit() {
        Game.play();
        Game.whilePaused(() -> c.goldRemaining = 1);
        Game.waitFor("level 1 is cleared", () -> c.screenState == 8);
        Game.press(Game.FIRE);
        Game.waitFor("level 2 starts", () -> c.screenState == 7);
        Game.waitFor("the demo screens start", () -> c.wasPaused);
        assertEquals(2, c.goldRemaining);
        int x = c.headX;
        Game.press(Game.FIRE);
        Game.sleep(200);
        assertEquals(7, c.screenState);
        assertEquals(x, c.headX);
        Game.waitFor("300 demo frames", () -> c.splashFrames > 300);
        Game.press(Game.SOFT_LEFT);
        assertEquals(2, c.screenState);
    }

    @Test
    public void job21ZoneFinish() {
        Game.menu();
        Game.press(Game.FIRE);
        Game.waitFor("zone 2 shows locked", () -> c.zoneIconRows[1] == 1);
        c.zone = 1;
        c.levelNumber = 5;
        c.levelComplete = true;
        c.screenState = 8;
        Game.press(Game.FIRE);
        assertFalse(SnakoMania.flags[1]);
        assertEquals(2, c.zone);
        assertEquals(1, c.levelNumber);
        assertEquals(9, c.screenState);
        // Back to the zone select before the level start asks for a map this demo does not hold.
        c.screenState = 6;
        Game.waitFor("zone 2 shows unlocked", () -> c.zoneIconRows[1] == 0);
        c.zone = 8;
        c.levelNumber = 5;
        c.score = 0;
        c.screenState = 8;
        Game.press(Game.FIRE);
        assertEquals(11, c.screenState);
        assertEquals(SnakoMania.getScoreCount(), c.highlightRow);
    }
}
