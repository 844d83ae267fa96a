/*
 * Entry point for the MIDlet: it hands the screen to the StrikeDisplay singleton, starts it when
 * the application starts and stops it when paused.
 */
package dalbelio.DStrike;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class DStrike extends MIDlet {

    public static DStrike instance;

    public static DStrike getInstance()
    {
        return instance;
    }

    public DStrike()
    {
        // getInstance returns null until the platform has constructed this MIDlet.
        instance = this;
    }
    
    public void startApp()
    {
        Display.getDisplay(this).setCurrent( StrikeDisplay.getInstance() );
        StrikeDisplay.getInstance().start();
    }

    public void pauseApp() {
        StrikeDisplay.getInstance().stop();
    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
