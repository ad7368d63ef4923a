/*
 * Serves as a full-screen canvas base that paints through the PAINT hook, which subclasses
 * override, into a static back buffer and copies that to the display. When toggled on, it draws a
 * see-through keypad over the bottom centre. Touches are turned into key codes by keyAt and passed
 * to keyPressed and keyReleased, so a subclass handles touch and hardware keys the same way. keyAt
 * works from the size saved on the first paint, so touches before then are measured against a 0 by
 * 0 screen.
 */
package solrora;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class encode extends Canvas{
static int screenWidth,screenHeight;
static boolean keypadShown;
static Image backBuffer,keypadImage,keyImage;
static
{
    // The keypad is built once per class load: the pixel whose colour matches pixel 120 becomes
    // fully transparent (alpha 0), and every other pixel has its alpha byte masked with 0x8f, so
    // an opaque pixel ends at alpha 0x8f.
    try{keyImage = Image.createImage("solrora/key.jpg");} catch(Exception e){}
    int width = keyImage.getWidth();
    int height = keyImage.getHeight();
    int[] pixels = new int[width*height];
    int index;
    keyImage.getRGB(pixels,0,width,0,0,width,height);
    // pixel 120 holds the colour that becomes transparent
    int keyColor = pixels[120];
    for(index=pixels.length-1; index>=0; index--)
    {
    	if(pixels[index] == keyColor)
    		pixels[index] = 0xffffff;
    	else
    		pixels[index] &= 0x8fffffff;
    }
    keypadImage = Image.createRGBImage(pixels,width,height,true);
    keyImage = null;
    System.gc();
}
protected void paint(Graphics g)
{
    // The buffer is sized on the first paint only and kept after that, because the field is
    // static.
    if(backBuffer == null)
    {
    	screenWidth = getWidth();
        screenHeight = getHeight();
        backBuffer = Image.createImage(screenWidth,screenHeight); 
    }
    PAINT(backBuffer.getGraphics());
    g.drawImage(backBuffer,0,0,Graphics.TOP | Graphics.LEFT);
    if(keypadShown)
	g.drawImage(keypadImage,screenWidth/2,screenHeight,(Graphics.HCENTER | Graphics.BOTTOM));
}
protected void pointerPressed(int x,int y)
{
	int key;
	// A touch on a key is forwarded as that key; a touch anywhere else shows or hides the keypad.
	if((key = keyAt(x,y)) != 0)
		keyPressed(key);
	else
	{
		keypadShown = !keypadShown;
		repaint();
	}
}
protected void pointerReleased(int x,int y)
{
	int key;
	if((key = keyAt(x,y)) != 0)
		keyReleased(key);
}
protected void PAINT(Graphics g)
{
	
}
// maps a touch on the on-screen keypad to a key code, 0 when no key is hit
static int keyAt(int x,int y)
{
	// Bounds sit relative to the bottom centre, and the tests are strict, so a touch on a boundary
	// hits nothing. Example on 240x320: columns are 0,35,70,100,137,170,205,240 and rows are
	// 182,215,250,284,320, so a touch at (150,230) lies between columns 4 and 5 and rows 1 and 2,
	// giving '2'. keypadShown is not checked, so these areas give keys even while the keypad is
	// hidden.
	int key = 0;
	int[] columns = { screenWidth/2-120,screenWidth/2-85,screenWidth/2-50,screenWidth/2-20,screenWidth/2+17,screenWidth/2+50,screenWidth/2+85,screenWidth/2+120 };
	int[] rows = { screenHeight-138,screenHeight-105,screenHeight-70,screenHeight-36,screenHeight };
	if(x > columns[0] && x < columns[1] && y > rows[0] && y < rows[1]) key = -6; // left soft key
	else if(x > columns[6] && x < columns[7] && y > rows[0] && y < rows[1]) key = -7; // right soft key
	else if(x > columns[3] && x < columns[4] && y > rows[1] && y < rows[2]) key = '1';
	else if(x > columns[4] && x < columns[5] && y > rows[1] && y < rows[2]) key = '2';
	else if(x > columns[5] && x < columns[6] && y > rows[1] && y < rows[2]) key = '3';
	else if(x > columns[6] && x < columns[7] && y > rows[1] && y < rows[2]) key = '*';
	else if(x > columns[3] && x < columns[4] && y > rows[2] && y < rows[3]) key = '4';
	else if(x > columns[4] && x < columns[5] && y > rows[2] && y < rows[3]) key = '5';
	else if(x > columns[5] && x < columns[6] && y > rows[2] && y < rows[3]) key = '6';
	else if(x > columns[6] && x < columns[7] && y > rows[2] && y < rows[3]) key = '0';
	else if(x > columns[3] && x < columns[4] && y > rows[3] && y < rows[4]) key = '7';
	else if(x > columns[4] && x < columns[5] && y > rows[3] && y < rows[4]) key = '8';
	else if(x > columns[5] && x < columns[6] && y > rows[3] && y < rows[4]) key = '9';
	else if(x > columns[6] && x < columns[7] && y > rows[3] && y < rows[4]) key = '#';
	else if(x > columns[0] && x < columns[1] && y > rows[2] && y < rows[3]) key = -3; // left
	else if(x > columns[2] && x < columns[3] && y > rows[2] && y < rows[3]) key = -4; // right
	else if(x > columns[1] && x < columns[2] && y > rows[1] && y < rows[2]) key = -1; // up
	else if(x > columns[1] && x < columns[2] && y > rows[3] && y < rows[4]) key = -2; // down
	else if(x > columns[1] && x < columns[2] && y > rows[2] && y < rows[3]) key = -5; // fire
	return key;
}
public encode()
{
		    setFullScreenMode(true);
		    keypadShown = false;
}
}
