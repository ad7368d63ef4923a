package solrora;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class encode extends Canvas{
static int screenWidth,screenHeight;
static boolean open;
static Image background,img,key_img;
static
{
    try{key_img = Image.createImage("solrora/key.jpg");} catch(Exception e){}
    int w = key_img.getWidth();
    int h = key_img.getHeight();
    int[] i = new int[w*h];
    int p;
    key_img.getRGB(i,0,w,0,0,w,h);
    // pixel 120 holds the colour that becomes transparent
    int keyColor = i[120];
    for(p=i.length-1; p>=0; p--)
    {
    	if(i[p] == keyColor)
    		i[p] = 0xffffff;
    	else
    		i[p] &= 0x8fffffff;
    }
    img = Image.createRGBImage(i,w,h,true);
    key_img = null;
    System.gc();
}
protected void paint(Graphics g)
{
    if(background == null)
    {
    	screenWidth = getWidth();
        screenHeight = getHeight();
        background = Image.createImage(screenWidth,screenHeight); 
    }
    PAINT(background.getGraphics());
    g.drawImage(background,0,0,20);
    if(open)
	g.drawImage(img,screenWidth/2,screenHeight,(Graphics.HCENTER | Graphics.BOTTOM));
}
protected void pointerPressed(int x,int y)
{
	int i;
	if((i = keyAt(x,y)) != 0)
		keyPressed(i);
	else
	{
		open = !open;
		repaint();
	}
}
protected void pointerReleased(int x,int y)
{
	int i;
	if((i = keyAt(x,y)) != 0)
		keyReleased(i);
}
protected void PAINT(Graphics g)
{
	
}
// maps a touch on the on-screen keypad to a key code, 0 when no key is hit
static int keyAt(int x,int y)
{
	int key = 0;
	int[] w = { screenWidth/2-120,screenWidth/2-85,screenWidth/2-50,screenWidth/2-20,screenWidth/2+17,screenWidth/2+50,screenWidth/2+85,screenWidth/2+120 };
	int[] h = { screenHeight-138,screenHeight-105,screenHeight-70,screenHeight-36,screenHeight };
	if(x > w[0] && x < w[1] && y > h[0] && y < h[1]) key = -6; // left soft key
	else if(x > w[6] && x < w[7] && y > h[0] && y < h[1]) key = -7; // right soft key
	else if(x > w[3] && x < w[4] && y > h[1] && y < h[2]) key = '1';
	else if(x > w[4] && x < w[5] && y > h[1] && y < h[2]) key = '2';
	else if(x > w[5] && x < w[6] && y > h[1] && y < h[2]) key = '3';
	else if(x > w[6] && x < w[7] && y > h[1] && y < h[2]) key = '*';
	else if(x > w[3] && x < w[4] && y > h[2] && y < h[3]) key = '4';
	else if(x > w[4] && x < w[5] && y > h[2] && y < h[3]) key = '5';
	else if(x > w[5] && x < w[6] && y > h[2] && y < h[3]) key = '6';
	else if(x > w[6] && x < w[7] && y > h[2] && y < h[3]) key = '0';
	else if(x > w[3] && x < w[4] && y > h[3] && y < h[4]) key = '7';
	else if(x > w[4] && x < w[5] && y > h[3] && y < h[4]) key = '8';
	else if(x > w[5] && x < w[6] && y > h[3] && y < h[4]) key = '9';
	else if(x > w[6] && x < w[7] && y > h[3] && y < h[4]) key = '#';
	else if(x > w[0] && x < w[1] && y > h[2] && y < h[3]) key = -3; // left
	else if(x > w[2] && x < w[3] && y > h[2] && y < h[3]) key = -4; // right
	else if(x > w[1] && x < w[2] && y > h[1] && y < h[2]) key = -1; // up
	else if(x > w[1] && x < w[2] && y > h[3] && y < h[4]) key = -2; // down
	else if(x > w[1] && x < w[2] && y > h[2] && y < h[3]) key = -5; // fire
	return key;
}
public encode()
{
		    setFullScreenMode(true);
		    open = false;
}
}
