/*
 * Runs the MIDP lifecycle: startApp builds the single GameScreen on first start and clears
 * PngRecolor's pause flags, pauseApp resets the screen's rendered steps, and exit may open a
 * platform request before releasing the screen and ending the MIDlet.
 */
package game;

import javax.microedition.midlet.MIDlet;

import unnamed.GameScreen;
import unnamed.PngRecolor;

public class QXZBMIDlet extends MIDlet
{
    public QXZBMIDlet() {}
    public void startApp()
    {
    	// startApp runs again after every pause, so the screen is built only once.
    	if(core == null)
    	{
	    	core = new GameScreen(this);
	    	PngRecolor.pauseShown = false;
	    	PngRecolor.resumePending = false;
    	}
    }
    
    public void pauseApp()
    {
    	if(core != null)
    	{
    		core.renderedSteps = 0;
    		System.gc();
    	}
    	PngRecolor.resumePending = false;
    }

    public void destroyApp(boolean unconditional)
    {
    	core.release();
    }
    public final void exit()
    {
       if(GameScreen.moreGamesRequested) 
      {
    	  try {
			platformRequest("http://go.i139.cn/gcomm1/portal/spchannel.do?url=http://gamepie.i139.cn/wap/s.do?j=3channel");
		} catch (Exception e) {
			e.printStackTrace();
		}
        } 
    	destroyApp(false);
    	notifyDestroyed();
    }
    public GameScreen core;
}
