// Stand-in for the Nokia UI API's com.nokia.mid.ui.FullCanvas, which no registry serves. It holds
// only what GameCanvas uses: a Canvas that covers the whole display, so the soft keys reach
// keyPressed as raw key codes.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        this.setFullScreenMode(true);
    }
}
