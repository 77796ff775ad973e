import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.junit.After;
import org.junit.BeforeClass;
import org.microemu.app.Headless;

/**
 * Starts the real SnakoMania MIDlet once per test JVM in MicroEmulator's headless mode, as the
 * emulator joins it, and drives the real GameCanvas with the emulator's key codes. Test classes
 * that extend it start the MIDlet first and fail a test after which paint has thrown.
 */
public abstract class Game {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static GameCanvas canvas;
    /** Screen state, gold left and snake length seen when the loader handed over. */
    static int afterLoader, loaderGold, loaderLength;
    /** Everything printed to System.err, where MicroEmulator reports exceptions thrown in paint. */
    static final StringBuffer errors = new StringBuffer();

    @BeforeClass
    public static void startMidlet() {
        start();
    }

    @After
    public void nothingThrown() {
        assertNoErrors();
    }

    static GameCanvas start() {
        if (canvas != null) {
            return canvas;
        }
        final PrintStream err = System.err;
        System.setErr(new PrintStream(new OutputStream() {
            public void write(int b) {
                errors.append((char) b);
                err.write(b);
            }
        }, true));
        new Thread(() -> Headless.main(new String[]{"--appclassloader", "system", "SnakoMania"})).start();
        waitFor("the canvas is shown", () -> SnakoMania.instance != null
                && Display.getDisplay(SnakoMania.instance).getCurrent() instanceof GameCanvas);
        canvas = (GameCanvas) Display.getDisplay(SnakoMania.instance).getCurrent();
        waitFor("the loader ends", () -> canvas.screenState != 0);
        afterLoader = canvas.screenState;
        loaderGold = canvas.goldRemaining;
        loaderLength = canvas.snakeLength;
        return canvas;
    }

    static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting until " + what);
            }
            sleep(5);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static void press(int... keys) {
        for (int key : keys) {
            canvas.keyPressed(key);
            canvas.keyReleased(key);
        }
    }

    /** Reads one of the canvas's private fields, for what no public field shows. */
    static int privateInt(String name) {
        try {
            java.lang.reflect.Field field = GameCanvas.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.getInt(canvas);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Fails when paint or the image loader has thrown since the start. */
    static void assertNoErrors() {
        assertFalse(errors.toString(), errors.toString().matches("(?s).*at GameCanvas\\.(paint|load).*"));
    }

    /** From the sound prompt, the title or a stopped screen to the main menu. */
    static void menu() {
        start();
        if (canvas.screenState == 12) {
            press(FIRE);
        }
        if (canvas.screenState == 1) {
            press(FIRE);
        }
        if (canvas.screenState == 7) {
            press(SOFT_LEFT);
        }
        canvas.screenState = 2;
        canvas.menuIndex = 0;
    }

    /** A new game on zone 1, through the menu and the zone select, up to play on level 1. */
    static void play() {
        menu();
        press(FIRE, FIRE);
        waitFor("play starts", () -> canvas.screenState == 7);
    }

    /** Starts play and runs the clock out on the last life. */
    static void loseTheLastLife() {
        play();
        whilePaused(() -> {
            canvas.lives = 1;
            canvas.timeLeft = 1;
        });
        waitFor("the clock runs out", () -> canvas.screenState == 8);
    }

    /** Opens the pause menu, runs the change while play is stopped, then resumes. */
    static void whilePaused(Runnable change) {
        press(SOFT_LEFT);
        sleep(100);
        change.run();
        press(FIRE);
    }
}
